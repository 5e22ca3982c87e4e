package com.melnotia.maimai.module.gifs;

import android.app.Activity;
import android.app.AlertDialog;

import com.dallevex.keke.R;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.BaseObserver;
import com.blankj.utilcode.util.ActivityUtils;
import com.melnotia.maimai.components.AppRouter;
import com.melnotia.maimai.event.EventBusHelper;
import com.melnotia.maimai.events.GiftEvent;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.jce.GiftDrawTrack;
import com.google.gson.Gson;
import com.melnotia.maimai.net.model.jce.SendMultiGiftRsp;
import com.melnotia.maimai.utils.ToastUtils;
import com.melnotia.maimai.utils.roomManager.RoomManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends gifts in the current room. The server takes their price from the sender's gold and pushes
 * the gift to the room; with too little gold (11000) the user is offered the recharge page. The
 * last gift sent can be sent again at once (the bottom bar's combo button).
 */
public final class GiftManager {
    /** The server's code for a wallet holding too little gold. */
    public static final int NOT_ENOUGH_GOLD = 11000;
    private static final GiftManager INSTANCE = new GiftManager();

    private long lastGiftId;
    private int lastNum;
    private List<Long> lastUids;

    private GiftManager() {
        EventBusHelper.register(this);
    }

    public static GiftManager getInstance() {
        return INSTANCE;
    }

    /** Sends num of the gift to each of the users. */
    public void sendGift(final long giftId, final int num, final List<Long> uids) {
        MaiMaiAgent.sendGift(RoomManager.getRoomId(), giftId, num, uids)
                .subscribe(new BaseObserver<HttpResponse<SendMultiGiftRsp>>() {
                    @Override
                    public void onSuccess(HttpResponse<SendMultiGiftRsp> response) {
                        lastGiftId = giftId;
                        lastNum = num;
                        lastUids = new ArrayList<>(uids);
                        EventBusHelper.post(new GiftEvents.GiftSentEvent());
                        EventBusHelper.post(new GiftEvent.RefreshEvent());
                    }

                    @Override
                    public void onFailure(BaseException e) {
                        if (e.getmErrCode() == NOT_ENOUGH_GOLD) {
                            offerRecharge();
                        } else if (!e.showServerMsg()) {
                            ToastUtils.show(R.string.failed);
                        }
                    }
                });
    }

    /** A gift drawn as a gesture: the room replays the drawing (GiftDrawNotify). */
    public void sendDrawGift(long giftId, GiftDrawTrack track, List<Long> uids) {
        MaiMaiAgent.sendDrawGift(RoomManager.getRoomId(), giftId, new Gson().toJson(track), uids)
                .subscribe(new BaseObserver<HttpResponse<Object>>() {
                    @Override
                    public void onSuccess(HttpResponse<Object> response) {
                        EventBusHelper.post(new GiftEvent.RefreshEvent());
                    }

                    @Override
                    public void onFailure(BaseException e) {
                        if (e.getmErrCode() == NOT_ENOUGH_GOLD) {
                            offerRecharge();
                        } else if (!e.showServerMsg()) {
                            ToastUtils.show(R.string.failed);
                        }
                    }
                });
    }

    /** The combo button: the last gift again, to the same users. */
    public void clickGift() {
        if (lastGiftId != 0 && lastUids != null) {
            sendGift(lastGiftId, lastNum, lastUids);
        }
    }

    /** A seat emoji, sent to the room through the owner. */
    public void send(GiftEvents.GiftSendEvent event) {
        MaiMaiAgent.sendSeatEmoji(RoomManager.getRoomId(), event.emojiId, event.gameType.value())
                .subscribe(new BaseObserver<HttpResponse<Object>>() {
                    @Override
                    public void onFailure(BaseException e) {
                        if (!e.showServerMsg()) {
                            ToastUtils.show(R.string.failed);
                        }
                    }
                });
    }

    /** A gift sent from outside the panel (a vote ...). */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSendGift(GiftEvent.SendGift event) {
        sendGift(event.giftId, event.count, event.targets);
    }

    private void offerRecharge() {
        final Activity activity = ActivityUtils.getTopActivity();
        if (activity == null) {
            ToastUtils.show(R.string.insufficient_golds_recharge_now);
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(R.string.insufficient_golds_recharge_now)
                .setPositiveButton(R.string.recharge, (d, w) -> AppRouter.goRecharge(activity))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
