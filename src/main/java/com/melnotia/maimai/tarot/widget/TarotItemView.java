/*
 * Draws one seat card on the tarot table: a flip view with a card face on the front and a gift
 * image on the back, plus the occupant's avatar and name. bindUser chooses the face, gift, name
 * text and colours from the occupant and the seat type. The play and shake methods animate the
 * card and overlay SVGA effects. Overlays are created on first use, reused on later calls, and
 * added to the parent captured in onAttachedToWindow, so these methods need the view to be
 * attached. The disposable handed in by TarotLayoutView is disposed on detach, which ends that
 * seat's reveal chain.
 */
package com.melnotia.maimai.tarot.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.opensource.svgaplayer.SVGAImageView;
import com.melnotia.maimai.common.AppCommon.DensityUtil;
import com.melnotia.maimai.tarot.R;
import com.melnotia.maimai.tarot.bean.Gift;
import com.melnotia.maimai.tarot.bean.TarotInfo;
import com.melnotia.maimai.tarot.callback.EffectCallback;
import com.melnotia.maimai.tarot.effect.TarotEffectManager;
import com.melnotia.maimai.tarot.gift.GiftCache;
import com.melnotia.maimai.tarot.notify.TarotUserInfo;
import com.melnotia.maimai.ui.ScreenUtils;
import com.melnotia.maimai.ui.glide.ImageLoader;
import com.melnotia.maimai.ui.widget.EasyFlipView;
import com.melnotia.maimai.ui.widget.SafeImageView;
import com.melnotia.maimai.ui.ScreenUtils;

import io.reactivex.disposables.Disposable;

import java.util.Random;

public class TarotItemView extends FrameLayout {
    private EasyFlipView flipView;      //双面翻转牌，正面牌种类，背面礼物
    private ImageView frontGiftView;    //普通卡牌，即默认牌
    private ImageView backGiftView;     //礼物牌
    private ImageView avatarView;       //头像
    private TextView  nameView;         //姓名
    /**
     * Set on attach. The flying card and the three effect views are added to this parent so they
     * can draw beyond this seat's bounds and share its coordinate space.
     */
    private ViewGroup parentLayout;

    /**
     * Created on the first playFlyAnimation call and reused by every later flight.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private ImageView  seatOnView;         //动画view，落座是从上方翻牌飞入座位的view，跟底下座位卡牌，重叠

    private TarotUserInfo userInfo;     //该座位信息
    private SVGAImageView startEffectView;      //开始effect
    private SVGAImageView winEffectView;        //中奖effect
    private SVGAImageView endEffectView;        //死亡effect

    /**
     * Only the subscription most recently passed to setDisposable is disposed on detach.
     */
    private Disposable disposable;            //动画倒计时需要停止用

    /**
     * Last seat type given to bindUser; compared against TarotInfo.STATE_CREATED.
     */
    private int seatType;

    private int screenWidth;

    @SuppressWarnings("FieldCanBeLocal")
    private boolean isRtl;

    public TarotItemView(Context context) {
        super(context);
        initView(context, null, 0);
    }

    public TarotItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    public TarotItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    private void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        // Inflates the seat layout as children of this FrameLayout; the findViewById lookups below
        // rely on its ids.
        LayoutInflater.from(context).inflate(R.layout.tarot_item_seat_layout, this);

        flipView = findViewById(R.id.easyFlipView);
        flipView.setFlipEnabled(true);
        frontGiftView = findViewById(R.id.iv_item_tarot_front_gift);
        backGiftView = findViewById(R.id.iv_item_tarot_back_gift);
        avatarView = findViewById(R.id.iv_item_hamster_avatar);
        nameView = findViewById(R.id.tv_item_hamster_name);

        screenWidth = ScreenUtils.getScreenWidth(getContext());
        isRtl = ScreenUtils.isRtl();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // getX and getY of this seat are in this parent's coordinates, which is why the overlays
        // can be placed from them.
        parentLayout = (ViewGroup) getParent();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Ends the reveal chain from TarotLayoutView so no further steps start after detach.
        if (disposable != null) disposable.dispose();
    }

    //停止座位的倒计时
    public void setDisposable(Disposable disposable) {
        this.disposable = disposable;
    }

    //向可自由移动的抽牌view，发出位移动画，结束后，显示遮挡flipView在底下的空牌
    public void playFlyAnimation(AnimatorListenerAdapter listener, float[] startPoint, long duration) {
        // Flies the overlay card from startPoint to this seat's x and y plus the card top margin.
        // Example: startPoint {1080, 300}, seat at (100, 500), margin 20: the card flies from
        // (1080, 300) to (100, 520). It accelerates over the given duration.
        resetFlip();
        frontGiftView.setImageResource(R.mipmap.tarot_ic_seat_default);

        //创建一个最上层view层，可以自由飞动
        if (seatOnView == null) {
            seatOnView = new SafeImageView(getContext());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(DensityUtil.dp2px(getContext(), 67), DensityUtil.dp2px(getContext(), 100));
            seatOnView.setLayoutParams(params);
            seatOnView.setImageResource(R.mipmap.tarot_ic_seat_on);

            parentLayout.addView(seatOnView);

            //抵住现有该view的Y值
            seatOnView.setY(getY() + getResources().getDimensionPixelOffset(R.dimen.tarot_card_top_margin));
        }
        seatOnView.setVisibility(VISIBLE);

        //创建属性动画参数
        PropertyValuesHolder p1 = PropertyValuesHolder.ofFloat("x", startPoint[0], getX());       //x属性动画
        PropertyValuesHolder p2 = PropertyValuesHolder.ofFloat("y", startPoint[1], getY() + getResources().getDimensionPixelOffset(R.dimen.tarot_card_top_margin));       //y属性动画，本view位置加上本view与flipView之间的距离
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(seatOnView, p1, p2);
        animator.setDuration(duration);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // The front now shows the same image as the overlay, so hiding the overlay next
                // leaves the card apparently in place.
                frontGiftView.setImageResource(R.mipmap.tarot_ic_seat_on);  //此时前置牌墩还未更新数据，先暂时遮住
                seatOnView.setVisibility(GONE);

                // Only onAnimationEnd of the passed listener is called, and only after the swap.
                // Its other callbacks never fire, because the listener is not attached to the
                // animator.
                if (listener != null) listener.onAnimationEnd(animation);
            }
        });
        animator.start();
    }

    /**
     * Plays the safe or the death flip effect once, depending on isSafety. If loading the effect
     * throws, the error is printed and startAnimation still runs. There is no callback, so callers
     * pace the next step themselves.
     */
    public void playStartEffect(boolean isSafety) {
        if (startEffectView == null) {
            startEffectView = new SVGAImageView(getContext());
            int w = DensityUtil.dp2px(getContext(), 155);
            int h = DensityUtil.dp2px(getContext(), 275);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h);
            // Centres the effect on this seat. Example: seat at x 100 and 200 px wide, effect 465
            // px wide (155 dp at density 3): x = 100 - 132.5 = -32.5, and the int cast makes
            // leftMargin -32. The y centres on the flip view's front plus the card top margin.
            // Position is fixed when the view is first created.
            float x = getX() - (w - getWidth()) / 2f;
            float y = getY() - (h - flipView.getFrontLayout().getHeight()) / 2f + getResources().getDimensionPixelOffset(R.dimen.tarot_card_top_margin);
            // Uses END gravity under RTL, but the offsets are still written to leftMargin and
            // topMargin in both cases.
            params.gravity = isRtl ? Gravity.END : Gravity.START;
            params.leftMargin = (int) x;
            params.topMargin = (int) y;
            parentLayout.addView(startEffectView, params);
        }
        startEffectView.setLoops(1);
        try {
            startEffectView.setVideoItem(isSafety ? TarotEffectManager.getInstance().getSafeFlipEffect() : TarotEffectManager.getInstance().getDeathFlipEffect());
        } catch (Exception e) {
            e.printStackTrace();
        }
        startEffectView.startAnimation();
    }

    /**
     * Plays the win effect once and flips the card to its gift side as the effect starts; callback
     * fires when the effect finishes. If loading the effect throws, the card is flipped and
     * callback is called at once, so a waiting chain still advances.
     */
    public void playWinEffect(final EffectCallback callback) {
        if (winEffectView == null) {
            winEffectView = new SVGAImageView(getContext());
            int w = DensityUtil.dp2px(getContext(), 155);
            int h = DensityUtil.dp2px(getContext(), 275);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h);
            float x = getX() - (w - getWidth()) / 2f;
            float y = getY() - (h - flipView.getFrontLayout().getHeight()) / 2f + getResources().getDimensionPixelOffset(R.dimen.tarot_card_top_margin);
            params.gravity = isRtl ? Gravity.END : Gravity.START;
            params.leftMargin = (int) x;
            params.topMargin = (int) y;
            parentLayout.addView(winEffectView, params);
        }
        winEffectView.setLoops(1);
        try {
            winEffectView.setVideoItem(TarotEffectManager.getInstance().getWinEffect());
        } catch (Exception e) {
            e.printStackTrace();
            flipView.flip();
            if (callback != null) callback.onFinished();
            return;
        }
        // Only onFinished is forwarded to the caller here.
        winEffectView.setCallback(new EffectCallback() {
            @Override
            public void onFinished() {
                super.onFinished();
                if (callback != null) callback.onFinished();
            }
        });
        winEffectView.startAnimation();

        flipView.flip();
    }

    /**
     * Jitters the flip view over 20 keyframes in 760 ms. The first 19 keyframes offset each axis
     * by nextInt(20) - 10, that is -10 to +9 px. The last keyframe returns the card to its
     * starting x and y, so it comes to rest where it began.
     */
    public void shakeCard() {
        float x = flipView.getX();
        float y = flipView.getY();
        float[] arrayX = new float[20];
        for (int i = 0; i < 19; i ++) {
            arrayX[i] = x + new Random().nextInt(20) - 10;
        }
        arrayX[19] = x;
        float[] arrayY = new float[20];
        for (int i = 0; i < 19; i ++) {
            arrayY[i] = y + new Random().nextInt(20) - 10;
        }
        arrayY[19] = y;
        PropertyValuesHolder p1 = PropertyValuesHolder.ofFloat("x", arrayX);
        PropertyValuesHolder p2 = PropertyValuesHolder.ofFloat("y", arrayY);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(flipView, p1, p2);
        animator.setDuration(760);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.start();
    }

    /**
     * Plays the larger end effect, cropped to fill 365 x 636 dp, and forwards both onStep and
     * onFinished. If loading fails, only onFinished is called, right away, so a caller relying on
     * onStep percentages never sees them.
     */
    public void playEndEffect(final EffectCallback callback) {
        if (endEffectView == null) {
            endEffectView = new SVGAImageView(getContext());
            endEffectView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            int w = DensityUtil.dp2px(getContext(), 365);
            int h = DensityUtil.dp2px(getContext(), 636);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h);
            float x = getX() - (w - getWidth()) / 2f;
            float y = getY() - (h - flipView.getFrontLayout().getHeight()) / 2f + getResources().getDimensionPixelOffset(R.dimen.tarot_card_top_margin);
            params.gravity = isRtl ? Gravity.END : Gravity.START;
            params.leftMargin = (int) x;
            params.topMargin = (int) y;
            parentLayout.addView(endEffectView, params);
        }
        endEffectView.setLoops(1);
        try {
            endEffectView.setVideoItem(TarotEffectManager.getInstance().getEndEffect());
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) callback.onFinished();
            return;
        }
        endEffectView.setCallback(new EffectCallback() {
            @Override
            public void onFinished() {
                super.onFinished();
                if (callback != null) callback.onFinished();
            }

            @Override
            public void onStep(int frame, double percentage) {
                super.onStep(frame, percentage);
                if (callback != null) callback.onStep(frame, percentage);
            }
        });
        endEffectView.startAnimation();
    }

    /**
     * Also flips the card back to its front, so a later showBroken draws the broken face rather
     * than the gift side.
     */
    public void hideCard() {
        flipView.setVisibility(INVISIBLE);
        resetFlip();
    }

    public void showBroken() {
        frontGiftView.setImageResource(R.mipmap.tarot_ic_seat_broken);
        flipView.setVisibility(VISIBLE);
    }

    /**
     * Cases: no occupant with seat type STATE_CREATED shows the yellow join prompt on the default
     * face. No occupant with any other type shows the half face and no name. A dead occupant shows
     * the broken face. A live occupant gets the default face with its gift loaded on the back.
     * Every occupied seat also loads the avatar and shows the nickname.
     */
    public void bindUser(TarotUserInfo info, int s) {
        userInfo = info;
        seatType = s;

        if (info == null) {     //显示：底部空牌或无人座位牌，头像隐藏

            if (seatType == TarotInfo.STATE_CREATED) {      //空牌
                avatarView.setVisibility(GONE);
                nameView.setVisibility(VISIBLE);
                nameView.setText(DensityUtil.getString(R.string.join));
                nameView.setTextColor(getResources().getColor(R.color.color_fdff55));

                resetFlip();
                frontGiftView.setImageResource(R.mipmap.tarot_ic_seat_default);
            } else {                                        //无人座位牌
                avatarView.setVisibility(GONE);
                nameView.setVisibility(GONE);
                resetFlip();
                frontGiftView.setImageResource(R.mipmap.tarot_ic_seat_half);
            }

        } else {
            resetFlip();
            if (!info.isAlive()) {
                frontGiftView.setImageResource(R.mipmap.tarot_ic_seat_broken);
                nameView.setTextColor(getResources().getColor(R.color.color_b1ad78));
            } else {

                // A nonzero obtained gift id wins over the display id. Example: obtain 0, display
                // 12 looks up gift 12; obtain 7, display 12 looks up gift 7.
                Gift gift = GiftCache.getGift(info.getObtainGiftId()== 0 ? info.getDisplayGiftId() : info.getObtainGiftId());
                // Without a cached gift or URL, the back is cleared.
                if (gift != null && !TextUtils.isEmpty(gift.getUrl()))
                    ImageLoader.load(getContext(), backGiftView, gift.getUrl());
                else
                    backGiftView.setImageDrawable(null);
                frontGiftView.setImageResource(R.mipmap.tarot_ic_seat_default);
                nameView.setTextColor(getResources().getColor(R.color.color_55d5ff));


            }

            avatarView.setVisibility(VISIBLE);
            // Both listener methods return false, which in Glide lets the load result also reach
            // the request's target.
            ImageLoader.loadBitmap(getContext(), info.getAvatar(), true, new RequestListener<android.graphics.Bitmap>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<android.graphics.Bitmap> target, boolean isFirstResource) {
                    // Replaces any avatar shown from an earlier bind with the default.
                    avatarView.setImageResource(R.mipmap.tarot_ic_default_avatar);
                    return false;
                }

                @Override
                public boolean onResourceReady(android.graphics.Bitmap resource, Object model, Target<android.graphics.Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                    // A null or recycled bitmap is not shown; the default avatar is used instead.
                    if (resource == null || resource.isRecycled()) {
                        avatarView.setImageResource(R.mipmap.tarot_ic_default_avatar);
                    } else {
                        avatarView.setImageBitmap(resource);
                    }
                    return false;
                }
            });

            nameView.setVisibility(VISIBLE);
            nameView.setText(info.getNickname());
        }
    }

    /**
     * Flips only when the back is showing, so calling it on a card already showing its front does
     * nothing.
     */
    public void resetFlip() {
        if (flipView != null && flipView.isBackSide()) flipView.flip();
    }

    /**
     * Null for a seat bound with no occupant; TarotLayoutView skips such seats in reveal rounds.
     */
    public TarotUserInfo getUserInfo() {
        return userInfo;
    }
}
