/*
 * Runs a two-row scrolling banner of ActivityRank entries on a single Handler loop. Entries arrive
 * through setNewInstance or setFirstData as MSG_SET_DATA messages and wait in a queue of capacity
 * 10. Once layout gives the view a height, the rows are built and the MSG_SCROLL tick starts. Each
 * tick, advanceDanmus moves every active DanmuView and recycles those past the far edge. For each
 * row whose last item has moved clear of the start edge, it posts MSG_ADD_DANMU, which launches a
 * pooled or new view just outside that edge.
 */
package com.melnotia.maimai.luckynumber.danmu;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.core.util.Pools;

import com.melnotia.maimai.luckynumber.bean.ActivityRank;
import com.melnotia.maimai.utils.BoundedRankQueue;
import com.melnotia.maimai.utils.RtlUtils;
import com.melnotia.maimai.utils.RankQueue;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 两行式弹幕
 */
public class DanmuLayout extends FrameLayout {
    /**
     * Number of rows; createChannels builds exactly this many and every tick scans all of them.
     */
    private static final int CHANNEL_COUNT = 2;

    /**
     * Views that have been launched and are moving; advanceDanmus walks and prunes this list on
     * each tick, and pooled views are not in it.
     */
    private List<DanmuView> activeViews;
    /**
     * Pending entries; each MSG_ADD_DANMU takes one, and init caps the queue at 10.
     */
    private RankQueue<ActivityRank> rankQueue;
    /**
     * Row slots indexed by channel.index; the entries stay null until the first layout with a
     * positive height.
     */
    private DanmuChannel[] channels;
    /**
     * Created with no looper argument, so every message below runs on the looper of the thread
     * that built this view.
     */
    private DanmuHandler handler;

    /**
     * Recycled views waiting for reuse; they remain children of this layout, so reusing one skips
     * addView.
     */
    private DanmuViewPool viewPool;
    /**
     * Caps the pool size, and addDanmu also uses it to stop creating new views.
     */
    private static final int MAX_CHILD_COUNT = 15;

    /**
     * While false, advanceDanmus does not schedule its next tick.
     */
    private boolean scrolling = false;
    /**
     * Pixels moved per tick; init overwrites this default with 1dp.
     */
    private float scrollSpeed = 5.0f;
    /**
     * While any danmu is moving, the next frame is posted with this delay (one frame, 16 ms);
     * when idle, 200 ms.
     */
    private int busyDelay = 16;
    /**
     * Per-tick scratch map where true means the row may take a new item and false means an item is
     * still too close to the start edge.
     */
    private SparseBooleanArray channelOccupied;
    /**
     * Distance (39dp after init) an item must travel from the start edge before its row accepts
     * the next item.
     */
    private float edgeGap;
    private static final String TAG = "DanmuLayout";

    /**
     * Scroll direction: true moves items rightward from the left edge, false moves them leftward
     * from the right edge.
     */
    private boolean leftToRight = true;


    /** 弹幕行信息数据 */
    public static class DanmuChannel {
        /** 通道index */
        public int index = -1;
        /** top 位子 */
        public float top;
        /** 是否空闲 */
        public boolean free = true;
    }

    public DanmuLayout(Context context) {
        super(context);
        init(context);
    }

    public DanmuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DanmuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Builds the pool, queue, handler and an empty row array, and converts the gap and speed to
     * pixels. Row creation and the first tick are left to the layout listener. Clipping is off so
     * that items partly outside the bounds still draw.
     */
    private void init(Context context) {
        viewPool = new DanmuViewPool(MAX_CHILD_COUNT);
        activeViews = new ArrayList<>();
        rankQueue = new BoundedRankQueue<>(10);
        handler = new DanmuHandler();
        channels = new DanmuChannel[CHANNEL_COUNT];
        edgeGap = dpToPx(39);
        scrollSpeed = dpToPx(1);
        leftToRight = RtlUtils.isLeftToRight();
        setClipChildren(false);
        setClipToPadding(false);
        addLayoutListener();
    }

    /**
     * Waits for the first layout pass that has a positive height, then unregisters itself so rows
     * are built only once, and starts the scroll loop.
     */
    public void addLayoutListener() {
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (getHeight() > 0) {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    createChannels();
                    scrolling = true;
                    handler.sendEmptyMessage(MSG_SCROLL);
                }
            }
        });
    }

    /**
     * Stacks rows from the top with a 10dp gap above each one: row 0 sits at 10dp and row 1 at 10
     * + 26 + 10 = 46dp.
     */
    private void createChannels() {
        float padding = dpToPx(10);
        float itemHeight = dpToPx(26);
        for (int i = 0; i < CHANNEL_COUNT; i++) {
            DanmuChannel channel = new DanmuChannel();
            channel.index = i;
            channel.free = true;
            channel.top = (i + 1) * padding + i * itemHeight;
            channels[i] = channel;
        }
    }

    /** 暂停滚动 */
    public void pause() {
        // Clearing the flag stops rescheduling, and removing the pending tick halts motion at
        // once; MSG_ADD_DANMU messages already queued still run.
        scrolling = false;
        if (handler != null) {
            handler.removeMessages(MSG_SCROLL);
        }
    }

    /** 恢复 */
    public void resume() {
        // Posts a tick even if one is already pending; advanceDanmus removes pending MSG_SCROLL
        // before reposting, so the loop does not double up.
        scrolling = true;
        if (handler != null) {
            handler.sendEmptyMessage(MSG_SCROLL);
        }
    }

    /** 初始化设置弹幕数据 */
    public void setNewInstance(List<ActivityRank> list) {
        // Sent through the handler so the queue is only touched on its thread; ARG_LIST marks a
        // list payload.
        postMessage(MSG_SET_DATA, ARG_LIST, list);
    }

    /** 设置第一条广播数据 */
    public void setFirstData(ActivityRank data) {
        postMessage(MSG_SET_DATA, ARG_FIRST, data);
    }

    /**
     * Uses a recycled Message; when handler is null the message is not sent.
     */
    private void postMessage(int msg, int argType, Object obj) {
        Message message = Message.obtain();
        message.what = msg;
        message.arg1 = argType;
        message.obj = obj;
        if (handler != null) {
            handler.sendMessage(message);
        }
    }

    /**
     * Handles one MSG_ADD_DANMU: takes the next entry, picks the first free row, and gets a view
     * from the pool or creates one. The entry is polled before the row check, so if no row is free
     * this entry is not shown.
     */
    private void addDanmu() {
        ActivityRank rank = rankQueue.poll();
        if (rank == null) {
            return;
        }
        DanmuChannel channel = getEmptyChannel();
        if (channel == null) {
            return;
        }
        DanmuView view = viewPool.acquire();
        if (view == null) {
            // With an empty pool, a new view is made only while the layout holds at most 15
            // children; otherwise this entry is not shown.
            if (getChildCount() > MAX_CHILD_COUNT) {
                return;
            }
            view = new DanmuView(getContext());
        }
        // A new view has no parent, so it is added invisible and launched only after its first
        // layout, when getDanmuWidth returns a measured width. The row is looked up again at that
        // point, and a null row sends the view back to the pool.
        if (view.getParent() == null) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            addView(view, lp);
            view.setVisibility(INVISIBLE);
            DanmuView boundView = view;
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    boundView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    DanmuChannel channel = getEmptyChannel();
                    launchDanmu(boundView, channel, rank);
                }
            });
        } else {
            // Pooled views are still children here, so they launch at once in the row found above.
            launchDanmu(view, channel, rank);
        }
    }

    /**
     * Marks the row busy, binds the data and places the view just outside the start edge; its Y
     * position and visibility are set on the next tick.
     */
    private void launchDanmu(DanmuView view, DanmuChannel channel, ActivityRank rank) {
        if (view == null) {
            return;
        }
        if (channel == null || rank == null) {
            recycleView(view);
            return;
        }
        channel.free = false;
        view.setDanmuChannel(channel);
        view.setData(rank);
        view.active = true;
        // Example: a 200px-wide item starts at x = -200 when moving left to right, with its right
        // edge touching the left border, or at x = getWidth() when moving right to left.
        view.setX(leftToRight ? -view.getDanmuWidth() : getWidth());
        activeViews.add(view);
    }

    /**
     * One scroll tick. Every row starts as free; each active view moves by scrollSpeed, is
     * recycled once fully past the far edge, and marks its row busy while within edgeGap of the
     * start edge. A free row posts MSG_ADD_DANMU on every tick, even when the queue is empty.
     */
    private void advanceDanmus() {
        boolean hasActive = false;
        if (channelOccupied == null) {
            channelOccupied = new SparseBooleanArray(channels.length);
        }
        int length = channels.length;
        for (int i = 0; i < length; i++) {
            channelOccupied.append(i, true);
        }
        Iterator<DanmuView> iterator = activeViews.iterator();
        while (iterator.hasNext()) {
            DanmuView itemView = iterator.next();
            if (itemView.getDanmuChannel() != null && itemView.active) {
                // Shows views that addDanmu added invisible, and pins Y to their row's top.
                itemView.setVisibility(VISIBLE);
                itemView.setY(itemView.getDanmuChannel().top);
                if (leftToRight) {
                    itemView.setX(itemView.getX() + scrollSpeed);
                } else {
                    itemView.setX(itemView.getX() - scrollSpeed);
                }
                int channelIndex = itemView.channel.index;
                boolean gone;
                // An item is gone left to right when its left edge reaches the right border, and
                // right to left when its right edge passes x = 0.
                if (leftToRight) {
                    gone = itemView.getX() >= getWidth();
                } else {
                    gone = itemView.getX() <= -itemView.getDanmuWidth();
                }
                if (gone) {
                    iterator.remove();
                    recycleView(itemView);
                }
                // Example with edgeGap 39dp moving left to right: an item launched at -width keeps
                // its row busy until its left edge passes 39dp, so the next item, entering at
                // minus its own width, trails by more than 39dp.
                if (leftToRight) {
                    if (itemView.getX() <= edgeGap) {
                        channelOccupied.append(channelIndex, false);
                    }
                } else {
                    // Right-to-left mirror: the row stays busy while the item's right edge is
                    // within edgeGap of the right border.
                    if (itemView.getX() + itemView.getDanmuWidth() + edgeGap >= getWidth()) {
                        channelOccupied.append(channelIndex, false);
                    }
                }
                hasActive = true;
            }
        }
        length = channels.length;
        for (int i = 0; i < length; i++) {
            DanmuChannel channel = channels[i];
            if (channel != null) {
                // Rows with no active item, or whose items have all moved clear, become free here.
                channel.free = channelOccupied.get(i);
                if (channel.free) {
                    handler.sendEmptyMessage(MSG_ADD_DANMU);
                }
            }
        }
        // Removing first leaves a single pending tick even after resume() has posted another; the
        // delay is 16 ms while items move and 200 ms when idle.
        if (scrolling) {
            handler.removeMessages(MSG_SCROLL);
            handler.sendEmptyMessageDelayed(MSG_SCROLL, hasActive ? busyDelay : 200);
        }
    }

    /**
     * Returns the lowest-index free row, so row 0 fills before row 1; returns null when both rows
     * are busy.
     */
    private DanmuChannel getEmptyChannel() {
        int length = channels.length;
        for (int i = 0; i < length; i++) {
            DanmuChannel channel = channels[i];
            if (channel.free) {
                return channel;
            }
        }
        return null;
    }

    /**
     * Unbinds the row and data and clears active so ticks skip the view; it stays attached and
     * goes back to the pool.
     */
    private void recycleView(DanmuView view) {
        if (view == null) {
            return;
        }
        view.setDanmuChannel(null);
        view.setData(null);
        view.active = false;
        if (viewPool != null) {
            viewPool.releaseSafely(view);
        }
    }

    /**
     * Detaching cancels all pending messages, so the loop stays stopped until resume() posts a new
     * tick.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        reset();
    }

    private float dpToPx(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    /**
     * SimplePool holding at most MAX_CHILD_COUNT views; release is routed through releaseSafely.
     */
    private class DanmuViewPool extends Pools.SimplePool<DanmuView> {

        /**
         * Creates a new instance.
         *
         * @param maxPoolSize The max pool size.
         * @throws IllegalArgumentException If the max pool size is less than zero.
         */
        public DanmuViewPool(int maxPoolSize) {
            super(maxPoolSize);
        }

        @Override
        public boolean release(DanmuView instance) {
            return releaseSafely(instance);
        }

        /** 放回池中，忽略异常，始终返回 false */
        public boolean releaseSafely(DanmuView instance) {
            try {
                try {
                    super.release(instance);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Throwable e) {
            }
            return false;
        }
    }

    /**
     * Message types for DanmuHandler; the ARG_ values go in arg1 of MSG_SET_DATA to tell a list
     * from a single entry.
     */
    private static final int MSG_SCROLL = 1;
    private static final int MSG_SET_DATA = 2;
    private static final int MSG_ADD_DANMU = 3;

    private static final int ARG_LIST = 1;
    private static final int ARG_FIRST = 2;

    /**
     * Dispatches all three message types on its looper; a MSG_SET_DATA whose arg1 and obj type
     * don't match is ignored.
     */
    private class DanmuHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SET_DATA:
                    if (msg.arg1 == ARG_LIST && msg.obj instanceof List) {
                        List<ActivityRank> list = (List<ActivityRank>) msg.obj;
                        rankQueue.addAll(list);
                    } else if (msg.arg1 == ARG_FIRST && msg.obj instanceof ActivityRank) {
                        ActivityRank data = (ActivityRank) msg.obj;
                        rankQueue.add(data);
                    }
                    break;
                case MSG_SCROLL:
                    advanceDanmus();
                    break;
                case MSG_ADD_DANMU:
                    addDanmu();
                    break;
            }
        }
    }

    /**
     * Cancels every pending message, including the scroll loop, and empties the queue and the
     * active list; child views are not removed from the layout.
     */
    public void reset() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (rankQueue != null) {
            rankQueue.clear();
        }
        if(activeViews != null) {
            activeViews.clear();
        }
    }
}
