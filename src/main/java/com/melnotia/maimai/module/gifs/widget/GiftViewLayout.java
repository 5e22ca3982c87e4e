/*
 * Shows a chat room's gift effects: a bottom bar of gift items with combo counts, full-size gift
 * animations, user entry broadcasts and a lucky-bag animation. onGiftNotify sends each non-lucky
 * gift to RewardLayout, and also queues it in pendingGifts when it has an effect;
 * onUserInfoBroadcast queues entry broadcasts in the same queue. showNextGift polls one entry and
 * emits it through giftSubject to dispatchGift, and the chosen animation's onStop calls
 * showNextGift again, so queued animations play one after another. onFinishInflate must run before
 * notifications arrive, because it finds the containers and installs the bar adapter. destroy sets
 * released, which stops the queue from advancing.
 */
package com.melnotia.maimai.module.gifs.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallevex.keke.R;
import com.melnotia.log.AppLog;
import com.melnotia.maimai.manager.gift.EquipManager;
import com.melnotia.maimai.data.gift.GiftTypeChecker;
import com.melnotia.maimai.module.gifs.pojo.GiftInfoEntry;
import com.melnotia.maimai.module.gifs.widget.luckybag.MultiGiftAnimation;
import com.melnotia.maimai.net.model.Equip;
import com.melnotia.maimai.net.model.jce.MultiGiftNotify;
import com.melnotia.maimai.net.model.jce.RoomUserInfo;
import com.melnotia.maimai.ui.glide.GlideImageLoader;
import com.melnotia.maimai.common.AppGlobals.ResourceUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayDeque;
import java.util.List;

/**
 * 包含播放礼物动画、进场广播和礼物连击的View
 */

public class GiftViewLayout extends FrameLayout {

    /**
     * Found by id in setupRewardLayout; if the layout has no such child it stays null, and
     * onGiftNotify then ignores every notification.
     */
    private RewardLayout rewardLayout;

    /**
     * Both containers are looked up in onFinishInflate; where one is null, its animations are
     * attached to this layout instead.
     */
    private ViewGroup bigAnimContainer;
    private ViewGroup luckyBagContainer;

    /**
     * Set by destroy and checked before any animation starts or the queue advances, so callbacks
     * that arrive later start nothing new.
     */
    private boolean released = false;
    private Disposable subscription;

    /**
     * Each entry emitted by showNextGift reaches dispatchGift through the subscription made in the
     * constructor, on the calling thread.
     */
    private PublishSubject<GiftInfoEntry> giftSubject = PublishSubject.create();
    /**
     * Non-null while a queued entry is playing. It becomes null only when showNextGift finds the
     * queue empty, which marks the layout as idle for enqueueGift.
     */
    private volatile GiftInfoEntry currentGift = null;

    /**
     * FIFO of effect gifts and entry broadcasts waiting for the current animation to stop.
     */
    private final ArrayDeque<GiftInfoEntry> pendingGifts = new ArrayDeque<>();

    /**
     * The one running lucky-bag animation, kept so that repeats of the same gift id update it; its
     * onStop clears it.
     */
    private MultiGiftAnimation multiGiftAnimation;

    @SuppressWarnings("unused")
    public GiftViewLayout(Context context) {
        super(context);
        // Every constructor subscribes, so dispatchGift is connected however the view is created.
        subscribe();
    }

    @SuppressWarnings("unused")
    public GiftViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        subscribe();
    }

    @SuppressWarnings("unused")
    public GiftViewLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        subscribe();
    }

    private void subscribe() {
        released = false;
        subscription = giftSubject.subscribe(new Consumer<GiftInfoEntry>() {
            @Override
            public void accept(GiftInfoEntry giftInfoEntry) throws Exception {
                dispatchGift(giftInfoEntry);
            }
        });
    }


    /**
     * Binds the bar's item views and tells RewardLayout how to match, copy and animate gift
     * entries.
     */
    private void setupRewardLayout() {

        rewardLayout = (RewardLayout) findViewById(R.id.room_gift_rewardlayout);
        if (rewardLayout == null)
            return;

        RewardLayout.GiftAdapter<GiftInfoEntry> adapter = new RewardLayout.GiftAdapter<GiftInfoEntry>() {

            @Override
            public View bindView(View view, GiftInfoEntry gift) {
                // Every field is cleared first, so a field the new gift leaves unset does not keep
                // an earlier text or image.
                if (view != null && gift != null) {

                    ImageView senderAvatar = (ImageView) view.findViewById(R.id.iv_itemgift_sender_avatar);
                    senderAvatar.setImageDrawable(null);

                    TextView senderName = (TextView) view.findViewById(R.id.tv_itemgift_sender_name);
                    senderName.setText("");

                    ImageView receiverAvatar = (ImageView) view.findViewById(R.id.iv_itemgift_receiver_avatar);
                    receiverAvatar.setImageDrawable(null);

                    TextView reciverName = (TextView) view.findViewById(R.id.tv_itemgift_receiver_name);
                    reciverName.setText("");

                    ImageView giftView = (ImageView) view.findViewById(R.id.iv_itemgift_gift);
                    giftView.setImageDrawable(null);

                    TextView giftNum = (TextView) view.findViewById(R.id.tv_itemgift_numgift);
                    giftNum.setText("");

                    TextView sendGiftCount = (TextView) view.findViewById(R.id.tv_itemgift_numcount);
                    sendGiftCount.setText("");

                    if (gift.getSenderInfo() != null) {
                        GlideImageLoader.load(getContext(), senderAvatar, gift.getSenderInfo().sAvatar, R.drawable.ic_mine_avatar);
                        if (!TextUtils.isEmpty(gift.getSenderInfo().sNickName))
                            senderName.setText(gift.getSenderInfo().sNickName);
                    }

                    // With more than one accepter, the receiver avatar is hidden and the name
                    // shows the "all guests" string, larger and up to 100dp wide. With one
                    // accepter (or a null list) the avatar and a 12sp, 50dp-wide name are used.
                    if (null != gift.getGift().vAccepters && gift.getGift().vAccepters.size() > 1) {
                        receiverAvatar.setVisibility(GONE);
                        reciverName.setTextSize(20);
                        reciverName.setMaxWidth(ResourceUtils.dpToPx(getContext(), 100));
                        reciverName.setText(ResourceUtils.getString(R.string.chatroom_all_guest));

                    } else {
                        receiverAvatar.setVisibility(VISIBLE);
                        reciverName.setTextSize(12);
                        reciverName.setMaxWidth(ResourceUtils.dpToPx(getContext(), 50));
                        if (gift.getAccepterInfo() != null) {
                            GlideImageLoader.load(getContext(), receiverAvatar, gift.getAccepterInfo().sAvatar, R.drawable.ic_mine_avatar);
                            if (!TextUtils.isEmpty(gift.getAccepterInfo().sNickName))
                                reciverName.setText(gift.getAccepterInfo().sNickName);
                        }
                    }

                    GlideImageLoader.load(getContext(), giftView, gift.getGift().getImg());

                    // The quantity label is filled only for multiples: a count of 1 leaves it
                    // blank, a count of 5 shows "5".
                    int n = gift.getTheGiftCount();
                    if (n > 1) {
                        giftNum.setText("" + n);
                    }

                    // The combo counter lives on the entry itself, so the first display counts as
                    // one send (0 becomes 1) and later updates continue from there.
                    gift.setTheSendGiftSize(gift.getTheSendGiftSize() + 1);
                    sendGiftCount.setText("" + gift.getTheSendGiftSize());
                }

                return view;
            }

            @Override
            public View updateView(View view, final GiftInfoEntry newItem, final GiftInfoEntry oldItem) {

                View numlayout = view.findViewById(R.id.ll_itemgift_numlayout);
                TextView tv = (TextView) view.findViewById(R.id.tv_itemgift_numcount);

                // Increments the combo count on newItem, for example from 3 to 4, then bumps the
                // number layout.
                newItem.setTheSendGiftSize(newItem.getTheSendGiftSize() + 1);
                tv.setText("" + newItem.getTheSendGiftSize());

                NumberBumpAnimation animate = new NumberBumpAnimation();
                animate.play(numlayout);

                return view;
            }

            @Override
            public void animateIn(View view) {

                Animation anim_in = AnimationUtils.loadAnimation(getContext(), R.anim.gift_in);
                view.startAnimation(anim_in);
            }

            @Override
            public AnimationSet animateOut() {

                return (AnimationSet) AnimationUtils.loadAnimation(getContext(), R.anim.gift_out);
            }

            @Override
            public boolean isSameGift(GiftInfoEntry newItem, GiftInfoEntry oldItem) {

                // Two entries count as the same only when send type, gift id, per-send count,
                // sender and accepter all match. The same gift sent to another accepter, or in
                // another quantity, is a different item.
                return newItem.getSendGiftType() == oldItem.getSendGiftType()
                        && newItem.getTheGiftId() == oldItem.getTheGiftId()
                        && newItem.getTheGiftCount() == oldItem.getTheGiftCount()
                        && newItem.getTheUserId() == oldItem.getTheUserId()
                        && newItem.getAccepterId() == oldItem.getAccepterId();
            }

            @Override
            public GiftInfoEntry copyEntry(GiftInfoEntry giftInfoEntry) {

                // If clone throws, the stack trace is printed and null is returned to
                // RewardLayout.
                GiftInfoEntry copy = null;

                try {
                    copy = (GiftInfoEntry) giftInfoEntry.clone();
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }

                return copy;
            }

            @Override
            public void onItemAdded(GiftInfoEntry item) {

            }

            @Override
            public void onItemRemoved(GiftInfoEntry item) {

            }
        };

        rewardLayout.setGiftAdapter(adapter);
    }

    //指派下一个礼物
    private void showNextGift() {
        currentGift = pendingGifts.poll();
        if (currentGift != null) {
            giftSubject.onNext(currentGift);
        }
    }

    @Override
    public void clearAnimation() {
        // 停止播放所有动画
        stopAnimations(bigAnimContainer == null ? this : bigAnimContainer);
        stopAnimations(luckyBagContainer == null ? this : luckyBagContainer);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Places the bar just below the sibling guest list once that list has been laid out with a
        // nonzero height. The listener removes itself after that first pass. Example: list top at
        // window y=200 and height 300 gives a topMargin of 500.
        if (getParent() != null) {
            final ViewGroup group = (ViewGroup) getParent();
            final View guestList = group.findViewById(R.id.chat_room_guest_list);
            if (guestList != null) {
                guestList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (guestList.getHeight() > 0) {
                            guestList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            int[] location = new int[2];
                            guestList.getLocationInWindow(location);
                            if (rewardLayout != null) {
                                LayoutParams layoutParams = (LayoutParams) rewardLayout.getLayoutParams();
                                layoutParams.topMargin = location[1] + guestList.getHeight();
                                rewardLayout.setLayoutParams(layoutParams);
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The containers must be found before setupRewardLayout runs and before any gift arrives,
        // or animations fall back to this layout.
        bigAnimContainer = (ViewGroup) findViewById(R.id.room_gift_biganim);
        luckyBagContainer = (ViewGroup) findViewById(R.id.room_gift_luckybag);
        setupRewardLayout();
    }

    /**
     * Entries built from a RoomUserInfo play the entry broadcast, and entries carrying a gift play
     * the big animation.
     */
    private void dispatchGift(GiftInfoEntry giftInfoEntry) {

        // 入场广播动画
        if (giftInfoEntry.getRoomUserInfo() != null) {
            if (giftInfoEntry != null) {
                showEnterAnimation(giftInfoEntry.getRoomUserInfo());
            } else {
                if (!released)
                    showNextGift();
            }

        } else if (giftInfoEntry.getGift() != null) { // 大礼物动画
            showBigGiftAnimation(giftInfoEntry.getGift());

        } else if (!released) {
            // An entry with neither user info nor gift plays nothing, so the queue moves on at
            // once instead of staying busy with currentGift set.
            showNextGift();
        }
    }

    /**
     * Runs outside the queue. A running animation for a different gift id is stopped; for the same
     * id the existing one is updated with the new notification and played again.
     */
    private void showMultiGiftAnimation(final MultiGiftNotify notify) {
        if (released) {
            return;
        }
        if (multiGiftAnimation != null && multiGiftAnimation.getGiftInfo().getTheGiftId() != notify.iGiftId) {
            multiGiftAnimation.stop();
        }
        if (multiGiftAnimation == null) {
            multiGiftAnimation = new MultiGiftAnimation(getContext(), notify);
            multiGiftAnimation.setAnimationListener(new AnimViewCallback() {

                @Override
                public void onStart() {

                }

                @Override
                public void onStop() {
                    // Clearing the field makes the next lucky gift build a new animation instead
                    // of updating a finished one.
                    multiGiftAnimation = null;
                }
            });
        } else {
            multiGiftAnimation.update(notify);
        }
        multiGiftAnimation.play(luckyBagContainer == null ? this : luckyBagContainer);
    }


    // 入队礼物
    private void enqueueGift(GiftInfoEntry entry) {
        // Null entries are ignored, so they never occupy the queue.
        if (entry == null)
            return;

        pendingGifts.offer(entry);

        // 当前为空闲状态，启动播放未播放礼物
        if (currentGift == null) {
            showNextGift();
        }
    }

    /**
     * Looks only at direct children and stops those whose tag is a BaseGiftAnimation; other
     * children are left alone.
     */
    private void stopAnimations(ViewGroup viewGroup) {
        if (viewGroup == null) {
            return;
        }

        for (int i = 0; i < viewGroup.getChildCount(); ++i) {
            View child = viewGroup.getChildAt(i);
            if (child.getTag() instanceof BaseGiftAnimation) {
                ((BaseGiftAnimation) child.getTag()).stop();
            }
        }
    }

    // 动画播放入场动画
    private void showEnterAnimation(final RoomUserInfo roomUserInfo) {

        if (released)
            return;

        // The broadcast plays in bigAnimContainer, the same place as big gift animations, which
        // the queue keeps from overlapping.
        EnterAnimation enterAnimation = new EnterAnimation(getContext(), roomUserInfo);

        enterAnimation.setAnimationListener(new AnimViewCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onStop() {
                AppLog.debug("结束播放进场动画 roomUserInfo=%s", roomUserInfo);
                // The queue advances only after this animation stops, which keeps queued
                // animations playing one at a time.
                if (!released) {
                    showNextGift();
                }
            }
        });

        enterAnimation.play(bigAnimContainer == null ? this : bigAnimContainer);
    }

    // 礼物动画播放
    private void showBigGiftAnimation(final MultiGiftNotify notify) {

        if (released)
            return;

        // A null gift plays nothing, so the next entry is started at once instead of leaving the
        // queue stalled.
        if (notify != null) {

            BigGiftAnimation bigGiftAnimation = new BigGiftAnimation(getContext(), notify);
            bigGiftAnimation.setAnimationListener(new AnimViewCallback() {

                @Override
                public void onStart() {

                }

                @Override
                public void onStop() {
                    AppLog.debug("结束播放大动画 gift=%s", notify);
                    if (!released)
                        showNextGift();
                }
            });

            bigGiftAnimation.play(bigAnimContainer == null ? this : bigAnimContainer);

        } else {
            if (!released)
                showNextGift();
        }
    }

    /**
     * Plays an entry animation straight into this layout, bypassing pendingGifts, currentGift and
     * the released flag; the caller's listener, if any, gets the start and stop callbacks.
     */
    public void playEnterAnimation(RoomUserInfo roomUserInfo, AnimViewCallback animationListener) {
        if (roomUserInfo == null)
            return;

        EnterAnimation enterAnimation = new EnterAnimation(getContext(), roomUserInfo);

        if (animationListener != null)
            enterAnimation.setAnimationListener(animationListener);

        enterAnimation.play(this);
    }

    /**
     * released is set before the animations are stopped, so any onStop callback that runs
     * afterwards sees it and does not call showNextGift. The pending queue and the handler's
     * queued callbacks are also dropped.
     */
    public void destroy() {
        released = true;
        pendingGifts.clear();
        if (subscription != null)
            subscription.dispose();

        if (getHandler() != null) {
            getHandler().removeCallbacksAndMessages(null);
        }
        clearAnimation();
        if (rewardLayout != null) {
            rewardLayout.onDestroy();
        }
    }

    /**
     * Forwards the host's pause and resume to the bar; does nothing if the bar was not found.
     */
    public void pause() {
        if (rewardLayout != null) {
            rewardLayout.onPause();
        }
    }

    public void resume() {
        if (rewardLayout != null) {
            rewardLayout.onResume();
        }
    }

    /**
     * 处理礼物通知：
     * 幸运礼物拆分给各接收者后再次处理，并播放MultiGiftAnimation；
     * 其他礼物进入底部礼物栏，带特效的礼物排队播放动画
     */
    public void onGiftNotify(final MultiGiftNotify msg) {
        // Without a bar nothing is shown, not even lucky-bag or queued animations.
        if (rewardLayout == null) {
            return;
        }
        // 幸运礼物
        if (msg.giftType == 3) {
            // 多人
            if (null != msg.luckyGifts) {
                // Each lucky entry whose uid matches an accepter becomes a one-receiver
                // notification with that entry's gift id, count and send type. It is then fed back
                // through onGiftNotify; entries with an unknown uid are skipped.
                for (MultiGiftNotify.UserLuckyGift userLuckyGift : msg.luckyGifts) {
                    RoomUserInfo accepterInfo = msg.getAccepterByUid(userLuckyGift.uid);
                    if (null == accepterInfo) {
                        continue;
                    }
                    MultiGiftNotify newMsg = new MultiGiftNotify(msg.tSender,
                            accepterInfo, userLuckyGift.giftId, userLuckyGift.giftNum, msg.iAmount);
                    newMsg.sendGiftType = userLuckyGift.sendGiftType;
                    newMsg.evilOrAngel = msg.evilOrAngel;

                    onGiftNotify(newMsg);
                }
            }
            // The whole lucky message drives the lucky-bag animation even when luckyGifts is null.
            showMultiGiftAnimation(msg);

        } else {

            // 入底部礼物快
            rewardLayout.addGift(new GiftInfoEntry(msg));

            // For send type 1, whether the gift has an effect is decided by gift id. Other send
            // types look up the matching Equip and queue it only when it has a non-empty
            // effectUrl. The queue gets its own entry, separate from the one whose combo count the
            // bar changes.
            if (msg.sendGiftType == 1) {
                if (GiftTypeChecker.isEffectGift(msg.iGiftId)) {
                    enqueueGift(new GiftInfoEntry(msg));
                }
            } else {
                Equip equip = EquipManager.getEquip(MultiGiftNotify.toEquipType(msg.sendGiftType), msg.iGiftId);

                if (equip != null && !TextUtils.isEmpty(equip.effectUrl)) {
                    enqueueGift(new GiftInfoEntry(msg));
                }
            }
        }

    }

    // 扔入消息队列处理
    public void onUserInfoBroadcast(RoomUserInfo roomUserInfo) {
        // Broadcasts share the gift queue, so an entry animation waits until any big animation
        // before it has stopped.
        AppLog.debug("收到动画广播 userInfo=%s", roomUserInfo);
        enqueueGift(new GiftInfoEntry(roomUserInfo));
    }
}
