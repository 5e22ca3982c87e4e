/*
 * Draws one banner item, an avatar and a line of text, for DanmuLayout, which sets its public
 * channel and active fields. setData fills or clears the two child views. getDanmuWidth gives the
 * layout a width for placing the item off-screen, even before the view has been measured.
 */
package com.melnotia.maimai.luckynumber.danmu;

import android.content.Context;
import android.graphics.Color;
import android.text.Layout;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnotia.maimai.common.AppCommon.DensityUtil;
import com.melnotia.maimai.luckynumber.R;
import com.melnotia.maimai.luckynumber.bean.ActivityRank;
import com.melnotia.maimai.net.model.DanmakuItem;
import com.melnotia.maimai.ui.glide.ImageLoader;
import com.melnotia.maimai.utils.AmountFormatter;

/**
 * 弹幕view
 */
public class DanmuView extends FrameLayout {
    /**
     * Row this view moves in; null while the view sits in the pool.
     */
    public DanmuLayout.DanmuChannel channel;
    /**
     * DanmuLayout ticks move only views with this flag set.
     */
    public boolean active;
    private ImageView avatarView;
    private TextView contentText;

    public DanmuView(Context context) {
        super(context);
        init(context);
    }

    public DanmuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DanmuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setClipChildren(false);
        setClipToPadding(false);
        LayoutInflater.from(context).inflate(R.layout.luckynumber_danmuview, this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.UNSPECIFIED);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Child lookups are cached on the first call. Both children are cleared before binding so a
     * recycled view shows no old content, and a null rank leaves them empty.
     */
    public void setData(ActivityRank rank) {
        if (avatarView == null) {
            avatarView = findViewById(R.id.iv_avatar);
        }
        if (contentText == null) {
            contentText = findViewById(R.id.tv_content);
        }
        avatarView.setImageDrawable(null);
        contentText.setText("");
        if (rank == null) {
            return;
        }
        ImageLoader.load(getContext(), avatarView, rank.avatar, R.drawable.ic_mine_avatar);
        // A room's danmaku shows its text.
        if (rank instanceof DanmakuItem) {
            contentText.setText(((DanmakuItem) rank).text);
            return;
        }
        // The amount is divided by 100 as a float, so 1250 gives "12.5" and 100 gives "1.0". The
        // same string is put into the template and then highlighted inside it.
        String win = String.valueOf(rank.amount / 100.0f);
        String roll = DensityUtil.getString(R.string.win_x_golds, win);
        CharSequence text = AmountFormatter.highlightText(roll, win, Color.parseColor("#FAF7A0"));
        contentText.setText(text);
    }

    /**
     * Before the first layout getWidth() is 0, so the width is estimated as the text's desired
     * width plus 32.5dp. If contentText was never bound, that 0 is returned.
     */
    public int getDanmuWidth() {
        int width = getWidth();
        if (width <= 0 && contentText != null) {
            float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32.5f,
                    getResources().getDisplayMetrics());
            width = (int) (Layout.getDesiredWidth(contentText.getText(), contentText.getPaint()) + padding);
        }
        return width;
    }

    public void setDanmuChannel(DanmuLayout.DanmuChannel channel) {
        this.channel = channel;
    }

    public DanmuLayout.DanmuChannel getDanmuChannel() {
        return channel;
    }
}
