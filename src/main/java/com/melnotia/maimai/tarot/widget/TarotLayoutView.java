/*
 * Lays out the table as up to nine TarotItemView seats found among the inflated children.
 * bindSeats places participants by their 0-based seat index and resets every unmatched seat to
 * empty. playRevealRound starts an independent RxJava chain for each live seat, all on the main
 * thread. Each step of a chain hands a value through an emitter to start the next step: fly-in,
 * pause after the start effect, win effect with flip, safe or death flip, then a break sequence
 * for the revealed player only. Each chain's subscription is given to its seat so detaching that
 * seat stops it. positionCallback receives the revealed player when a chain delivers true.
 */
package com.melnotia.maimai.tarot.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.melnotia.maimai.tarot.R;
import com.melnotia.maimai.tarot.callback.EffectCallback;
import com.melnotia.maimai.tarot.notify.TarotUserInfo;
import com.melnotia.maimai.ui.ScreenUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * TarotLayoutView    座位总view界面
 *
 */
public class TarotLayoutView extends FrameLayout {

    private final int seatCount = 9;
    private TarotItemView[] itemViews;          //9个座位
    private ItemClickListener itemClickListener;
    /**
     * Milliseconds; used both as the fly-in duration and as the pause after start effects.
     */
    private final long animDuration = 1000;
    /**
     * Computed once by getStartCardPoint and cached for all later flights.
     */
    private float[] startCardPoint;             //卡牌飞入座位的起始位置
    private PositionCallback positionCallback;  //揭牌动画结束回调
    public TarotLayoutView(Context context) {
        super(context);
        initView(context, null, 0);
    }

    public TarotLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    public TarotLayoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    private void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.tarot_seat_layout, this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        buildSeats();
    }

    private void buildSeats() {
        // Built on attach, not in initView. The j-th TarotItemView child becomes seat j and is
        // tagged with j for click callbacks. Children beyond nine are ignored; with fewer, the
        // remaining slots stay null. bindSeats and playRevealRound build it if attach has not run yet.
        itemViews = new TarotItemView[seatCount];
        for (int i = 0, j = 0, count = getChildCount(); i < count && j < seatCount; i++) {
            View child = getChildAt(i);
            if (child instanceof TarotItemView) {
                // The boxed index stored here is unboxed as the click position.
                child.setTag(j);
                child.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null)
                            itemClickListener.onItemClick((TarotItemView) v, (Integer) v.getTag());
                    }
                });
                itemViews[j] = (TarotItemView) child;
                j++;
            }
        }
    }

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * 绑定所有的座位
     *
     * @param seats      座位信息
     * @param seatType   座位状态   1、空牌， 2无人座位牌
     */
    public void bindSeats(List<TarotUserInfo> seats, int seatType) {

        // A null list leaves every seat unchanged, while an empty list resets all seats to empty.
        if (seats == null) return;
        if (itemViews == null) buildSeats();

        //初始化信息集合，默认为未绑定状态
        List<Boolean> results = new ArrayList<>(itemViews.length);
        for (int i = 0, count = itemViews.length; i < count; i++) {
            results.add(false);
        }

        //返回的信息中，按照桌位对应绑定数据，并且更新集合状态
        for (int i = 0, count = seats.size(); i < count; i++) {
            TarotUserInfo seat = seats.get(i);
            // Example: stored seats 1 and 4 give indices 0 and 3. Those two seats are bound and
            // the other seven get bindUser(null, seatType). Two participants on one seat leave the
            // later one bound, and indices outside 0 to 8 are ignored.
            int seatPos = seat.getSeat();
            if (seatPos >= 0 && seatPos < itemViews.length) {
                results.set(seatPos, true);
                itemViews[seatPos].bindUser(seat, seatType);
            }
        }

        //根据状态集合，初始化无绑定的座位状态，即空座位
        for (int i = 0, count = results.size(); i < count; i++) {
            if (!results.get(i)) itemViews[i].bindUser(null, seatType);
        }
    }

    //揭牌动画步骤
    public void playRevealRound(final TarotUserInfo revealed) {
        if (itemViews == null) buildSeats();
        for (int i = 0, count = itemViews.length; i < count; i++) {
            final TarotItemView itemView = itemViews[i];
            // Only seats with a live occupant animate; empty and dead seats are skipped.
            if (itemView.getUserInfo() == null || !itemView.getUserInfo().isAlive()) continue;
            itemView.setDisposable(Observable
                    .create(new ObservableOnSubscribe<Boolean>() {
                        @Override
                        public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                            emitter.onNext(true);
                        }
                    })
                    .concatMap(new AnimationStep() {
                        @Override
                        public void execute(Boolean aBoolean, final ObservableEmitter<Boolean> emitter) {
                            //1、 第一步，播放动画飞到座位上
                            itemView.playFlyAnimation(new AnimatorListenerAdapter() {
                                                          @Override
                                                          public void onAnimationEnd(Animator animation) {
                                                              super.onAnimationEnd(animation);
                                                              emitter.onNext(true);
                                                          }
                                                      },
                                    getStartCardPoint(), animDuration);
                        }
                    })
                    .concatMap(new AnimationStep() {
                        @Override
                        public void execute(Boolean aBoolean, final ObservableEmitter<Boolean> emitter) {
                            //2、 第二步，开始发牌特效，动画停顿效果
                            itemView.playStartEffect(true);
                            itemView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    emitter.onNext(true);
                                }
                            }, animDuration);
                        }
                    })
                    .concatMap(new AnimationStep() {
                        @Override
                        public void execute(Boolean aBoolean, final ObservableEmitter<Boolean> emitter) {
                            //3、 第三步，播放中奖特效
                            itemView.playWinEffect(new EffectCallback() {
                                @Override
                                public void onFinished() {
                                    super.onFinished();
                                    emitter.onNext(true);
                                }
                            });
                        }
                    })
                    .concatMap(new AnimationStep() {
                        @Override
                        public void execute(Boolean aBoolean, final ObservableEmitter<Boolean> emitter) {
                            //4、第四步，翻牌特效，被揭示的用户播放死亡翻牌，其余播放安全翻牌
                            if (itemView.getUserInfo().getUid() == revealed.getUid()) {    //死亡用户
                                itemView.playStartEffect(false);
                                itemView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The revealed seat waits animDuration after the death
                                        // flip and passes false, which selects the break sequence
                                        // below.
                                        emitter.onNext(false);
                                    }
                                }, animDuration);
                            } else {
                                itemView.playStartEffect(true);
                                // Safe seats pass true at once, without waiting.
                                emitter.onNext(true);
                            }
                        }
                    })
                    .concatMap(new AnimationStep() {
                        @Override
                        public void execute(Boolean aBoolean, final ObservableEmitter<Boolean> emitter) {
                            //降落，底下破碎
                            if (!aBoolean) {
                                // Marked dead on this TarotUserInfo before the effect plays, so
                                // later rounds skip this seat.
                                itemView.getUserInfo().setAlive(false);
                                itemView.playEndEffect(new EffectCallback() {
                                    @Override
                                    public void onStep(int frame, double percentage) {
                                        super.onStep(frame, percentage);
                                        //底下破碎
                                        if (percentage >= 0.5 && percentage < 0.6) {
                                            itemView.hideCard();
                                        } else if (percentage >= 0.9) {
                                            itemView.showBroken();
                                        }
                                    }

                                    @Override
                                    public void onFinished() {
                                        super.onFinished();
                                        emitter.onNext(true);
                                    }
                                });
                                // The 760 ms shake runs alongside the end effect, not after it.
                                itemView.shakeCard();
                            }
                        }
                    })
                    .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Consumer() {
                        @Override
                        public void accept(Object aBoolean) throws Exception {
                            onResult((Boolean) aBoolean);
                        }

                        public void onResult(Boolean aBoolean) throws Exception {
                            //播放结束后，回调被揭示的用户
                            if (aBoolean && positionCallback != null)
                                positionCallback.onReveal(revealed);
                        }
                    }));
        }
    }

    /**
     * Start point is the screen's right edge at x, and seat 3's y minus the card top margin.
     * Example: width 1080, seat 3 at y 600, margin 30 gives (1080, 570). It is cached after the
     * first call, so later layout changes are not reflected.
     */
    public float[] getStartCardPoint() {
        if (startCardPoint != null) return startCardPoint;
        startCardPoint = new float[2];
        startCardPoint[0] = ScreenUtils.getScreenWidth(getContext());
        startCardPoint[1] = itemViews[3].getY() - getResources().getDimensionPixelOffset(R.dimen.tarot_card_top_margin);
        return startCardPoint;
    }

    public void setOnCallBackPosition(PositionCallback positionCallback){
        this.positionCallback = positionCallback;
    }
    public interface PositionCallback {
        void onReveal(TarotUserInfo revealed);
    }

    /**
     * position is the seat index 0 to 8 taken from the view's tag.
     */
    public interface ItemClickListener {
        void onItemClick(TarotItemView view, int position);
    }
}
