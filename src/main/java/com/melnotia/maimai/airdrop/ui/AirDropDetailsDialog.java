/*
 * Shows one airdrop's sender, an animation and a status line that is either a live countdown or a
 * "can receive" label, and lets the user draw the airdrop from that status line. The model can be
 * passed in ready-made. If it is null, it is fetched by airdrop and sender id, and showDetails
 * runs once the fetch succeeds. The model field is shared state: the click handler reads it, and
 * both the fetch and the timer's finish update it. The timer is cancelled before a new one starts
 * and again on dismiss.
 */
package com.melnotia.maimai.airdrop.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnotia.maimai.airdrop.R;
import com.melnotia.maimai.airdrop.api.AirdropRepository;
import com.melnotia.maimai.airdrop.model.AirdropDetailsModel;
import com.melnotia.maimai.airdrop.utils.AirdropManager;
import com.melnotia.maimai.base.BaseDialog;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.BaseObserver;
import com.melnotia.maimai.common.AppCommon.DensityUtil;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.ui.glide.ImageLoader;
import com.melnotia.maimai.ui.widget.SafeImageView;
import com.melnotia.maimai.utils.ToastUtils;
import com.melnotia.maimai.utils.DateUtils;

public class AirDropDetailsDialog extends BaseDialog {

    /**
     * airdropId serves twice: with senderId it keys the details fetch, and on its own it is the
     * record id sent to drawAirdrop.
     */
    private long airdropId, senderId;
    private AirdropDetailsModel model;
    private SafeImageView avatarView;
    private TextView nameView, statusView;
    private ImageView svgaView;
    /**
     * Holds the running timer so cancelCountdown can stop it before a replacement starts or when
     * the dialog closes; null means no timer is running.
     */
    CountDownTimer countDownTimer = null;
    private ImageView closeView;

    public AirDropDetailsDialog(AirdropDetailsModel model, long airdropId, long senderId) {
        this.model = model;
        this.airdropId = airdropId;
        this.senderId = senderId;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_air_drop_details;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews();
        // A null model means nothing was handed in, so the view stays empty until loadDetails
        // succeeds and calls showDetails.
        if (model == null) {
            loadDetails();
        } else {
            showDetails();
        }
    }

    private void bindViews() {
        avatarView = (SafeImageView) findViewById(R.id.iv_avatar);
        nameView = (TextView) findViewById(R.id.tv_name);
        svgaView = (ImageView) findViewById(R.id.dialog_details_airdrop_iv);
        statusView = (TextView) findViewById(R.id.tv_status);

        closeView = (ImageView) findViewById(R.id.iv_close);
        closeView.setOnClickListener(this::onCloseClick);
        statusView.setOnClickListener(this::onReceiveClick);
    }
    private void onCloseClick(View view) {
        dismiss();
    }
    private void onReceiveClick(View view) {
        AirdropDetailsModel model = this.model;
        // An already drawn airdrop only shows a toast and returns, so it is never drawn twice from
        // this dialog.
        if (model != null
                && model.isHasDraw()) {
            ToastUtils.show(DensityUtil.getString(R.string.air_drop_received));
            return;
        }
        // A draw is sent only once the remaining seconds reach zero or below; taps during the
        // countdown, or before the model exists, do nothing.
        model = this.model;
        if (model != null
                && !model.isHasDraw()
                && model.getLeaveSecond() <= 0) {
            receiveAirdrop(airdropId);
        }
    }

    /**
     * 显示详情的数据
     */
    private void showDetails() {
        if (model == null) return;
        ImageLoader.loadImage(getContext(), avatarView, model.getUser().getAvatar(), R.drawable.ic_chat_room_user_avatar);
        // Example: leaveSecond 30 plays the ready animation and starts a 30-second countdown,
        // while 0 plays the done animation and shows the receive label.
        if(model.getLeaveSecond() > 0){
            ImageLoader.loadSvga(mActivity, svgaView, "airdrop/air_ready.svga");
        }else {
            ImageLoader.loadSvga(mActivity, svgaView, "airdrop/air_done.svga");
        }
        nameView.setText(model.getUser().getNick());
        if (model.getLeaveSecond() > 0) {
            startCountdown(statusView, model.getLeaveSecond());
        } else {
            statusView.setText(DensityUtil.getString(R.string.air_drop_rec));
        }
    }
    /**
     * 获取天降信息
     */
    private void loadDetails() {
        addObserver(AirdropRepository.getAirdropInfo(airdropId, senderId)
                .subscribeWith(new BaseObserver<HttpResponse<AirdropDetailsModel>>() {
                    @Override
                    public void onSuccess(HttpResponse<AirdropDetailsModel> response) {
                        // If response.data is null, showDetails returns at its null check and the
                        // dialog stays blank with no toast.
                        model = response.data;
                        showDetails();
                    }
                    @Override
                    public void onFailure(BaseException throwable) {
                        ToastUtils.show(R.string.failed);
                    }
                }));
    }
    /**
     * 启动倒计时
     */
    private void startCountdown(TextView statusView, long leaveSecond) {
        // Cancelling first keeps a second showDetails call from leaving two timers writing to the
        // same TextView.
        cancelCountdown();
        // Example: leaveSecond 90 gives a 90000 ms timer with 1000 ms ticks, and each tick
        // rewrites the label with the remaining time in mm:ss format.
        countDownTimer = new CountDownTimer(leaveSecond * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                String time = DateUtils.format(millisUntilFinished, "mm:ss", DateUtils.TIME_ZONE);
                if (statusView != null) {
                    statusView.setText(time + DensityUtil.getString(R.string.air_drop_can_rec));
                }
            }
            @Override
            public void onFinish() {
                if (model != null) {
                    // Zeroing leaveSecond here is what lets onReceiveClick pass its leaveSecond <=
                    // 0 check once the countdown ends.
                    model.setLeaveSecond(0);
                    statusView.setText(DensityUtil.getString(R.string.air_drop_rec));
                }
            }
        };
        countDownTimer.start();
    }
    /**
     * 提取天降礼物
     */
    private void receiveAirdrop(long recordId) {
        addObserver(AirdropRepository.drawAirdrop(recordId)
                .subscribeWith(new BaseObserver<HttpResponse<Object>>() {
                    @Override
                    public void onSuccess(HttpResponse<Object> response) {
                        // The manager is reset only when its current record is this one, so a
                        // different airdrop it is tracking is left alone.
                        if (AirdropManager.getInstance().getRecordId() == recordId) {
                            AirdropManager.getInstance().reset(false);
                        }
                        dismiss();
                    }
                    @Override
                    public void onFailure(BaseException throwable) {
                        ToastUtils.show(throwable.getMessage());
                        // The dialog closes on failure as well, after showing the server message.
                        dismiss();
                    }
                }));
    }

    private void cancelCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
    @Override
    public void onDismiss(DialogInterface dialog) {
        // Stopping the timer before the base dismiss keeps ticks from updating views after the
        // dialog has closed.
        cancelCountdown();
        super.onDismiss(dialog);
    }
}
