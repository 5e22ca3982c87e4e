/*
 * Tracks the airdrop of the current room in one shared instance that holds a hosting activity,
 * three airdrop fields and a floating view. attach binds an activity and registers for pushes, and
 * enterRoom clears the fields and asks the server for the room's airdrop. The three push handlers
 * ignore other rooms, then store leaveSecond, hasDraw and recordId and show the floating view, or
 * clear it through reset. Clicking the view leads to showAirdropDetails, which fetches the record
 * and picks a toast, a dialog or a reset. A countdown timer sets leaveSecond to 0 and redraws the
 * view when time runs out.
 */
package com.melnotia.maimai.airdrop.utils;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.melnotia.maimai.AppGlobals;
import com.melnotia.maimai.UserSessionHelper;
import com.melnotia.maimai.event.EventBusHelper;
import com.melnotia.maimai.notify.NotifyIds;
import com.melnotia.maimai.notify.NotifyRegistry;
import com.melnotia.maimai.airdrop.api.AirdropRepository;
import com.melnotia.maimai.airdrop.R;
import com.melnotia.maimai.airdrop.model.AirdropDetailsModel;
import com.melnotia.maimai.airdrop.model.AirdropEnterNotify;
import com.melnotia.maimai.airdrop.model.AirdropReceiveNotify;
import com.melnotia.maimai.airdrop.model.AirdropSendNotify;
import com.melnotia.maimai.airdrop.ui.AirDropDetailsDialog;
import com.melnotia.maimai.airdrop.ui.AirdropFloatingManager;
import com.melnotia.maimai.airdrop.ui.AirdropSendSvgaDialog;
import com.melnotia.maimai.base.BaseActivity;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.BaseObserver;
import com.melnotia.maimai.common.AppCommon;
import com.melnotia.maimai.floatingview.FloatingMagnetView;
import com.melnotia.maimai.floatingview.MagnetViewListener;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.ui.glide.ImageLoader;
import com.melnotia.maimai.utils.DateUtils;
import com.melnotia.maimai.utils.ToastUtils;
import com.melnotia.maimai.utils.roomManager.RoomManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AirdropManager {

    /**
     * Created eagerly, so every caller of getInstance shares the same fields, timer and
     * disposables.
     */
    static AirdropManager instance = new AirdropManager();

    private boolean hasDraw;

    /**
     * -1 means no airdrop is held, a positive value is the seconds left before it can be claimed,
     * and 0 is set when the countdown ends.
     */
    private int leaveSecond = -1;

    /**
     * -1 means no airdrop, so receive pushes and details responses for any real record id never
     * match it.
     */
    private long recordId = -1;

    /**
     * Keeps register() from registering twice, and only reset(true) sets it back to false.
     */
    private boolean registered = false;

    AirDropDetailsDialog detailsDialog;

    private TextView statusText;

    private ImageView svgaView;

    /**
     * Hosts the floating view and dialogs, and is set back to null when that activity is
     * destroyed.
     */
    private FragmentActivity activity;

    public static AirdropManager getInstance() {
        return instance;
    }

    public void attach(FragmentActivity activity) {
        this.activity = activity;
        // Each attach adds its own observer, and the identity check means a destroyed old activity
        // does not clear a newer one. For example, after attaching A and then B, destroying A
        // leaves B in place.
        activity.getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY && AirdropManager.this.activity == activity) {
                    AirdropFloatingManager.getInstance().detach(activity);
                    AirdropManager.this.activity = null;
                    svgaView = null;
                    statusText = null;
                }
            }
        });
        register();
    }

    /**
     * Called by the room once its config is in: listens for the room's airdrop pushes and asks the
     * server to push the room's current airdrop (if any) to this user.
     */
    public void enterRoom(long roomId) {
        // With false, the event registration and pending requests survive, and only the fields,
        // timer and view are cleared.
        reset(false);
        register();
        receiveAirdrop(roomId);
    }

    public void receiveAirdrop(long roomId) {
        // The response is ignored: the airdrop comes as push 110001. Adding the request here lets
        // reset(true) cancel it.
        addDisposable(AirdropRepository.getNotify(roomId).subscribeWith(new BaseObserver() {
            @Override
            public void onSuccess(Object o) {
                handleResponse((HttpResponse) o);
            }

            public void handleResponse(HttpResponse<Object> response) {

            }

            @Override
            public void onFailure(BaseException e) {
            }
        }));
    }

    /**
     * Also maps each airdrop push id to its model class, which is what lets the bus hand these
     * models to the handlers below.
     */
    private void register() {
        if (registered) {
            return;
        }
        registered = true;
        EventBusHelper.register(this);
        // message ids of the airdrop push notifications
        NotifyRegistry.register(NotifyIds.AIRDROP_ENTER, AirdropEnterNotify.class);
        NotifyRegistry.register(NotifyIds.AIRDROP_SEND, AirdropSendNotify.class);
        NotifyRegistry.register(NotifyIds.AIRDROP_RECEIVE, AirdropReceiveNotify.class);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEnterNotify(AirdropEnterNotify notify) {
        if (notify.getRoomId() != RoomManager.getRoomId()) {
            return;
        }
        // Status 2 clears the airdrop, and status 1 shows it only if this user has not drawn it
        // yet. Any other status, including 1 when already drawn, also clears it.
        if (notify.getStatus() == 2) {
            reset(false);
        } else if (notify.getStatus() == 1 && !notify.isHasDraw()) {
            // Has no effect while already registered, because the flag check returns early.
            register();
            leaveSecond = notify.getLeaveSecond();
            hasDraw = notify.isHasDraw();
            recordId = notify.getRecordId();
            showFloatingView();
        } else {
            reset(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirdropReceiveNotify(AirdropReceiveNotify notify) {
        if (notify.getRoomId() != RoomManager.getRoomId()) {
            return;
        }
        // Pushes for a different record are dropped, so only a draw of the airdrop now shown can
        // remove it.
        if (recordId != notify.getRecordId()) {
            return;
        }
        // A draw by another user leaves the view as it is, and only this user's own draw clears
        // it.
        if (notify.getDrawUser().getUserid() == UserSessionHelper.getUid2()) {
            reset(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirdropSendNotify(AirdropSendNotify notify) {
        if (notify.getRoomId() != RoomManager.getRoomId()) {
            return;
        }
        // Without an activity the animation is skipped, and the activity must be a BaseActivity or
        // the cast throws.
        if (activity != null) {
            AirdropSendSvgaDialog dialog = new AirdropSendSvgaDialog();
            dialog.showAllowingStateLoss(((BaseActivity) activity).getSupportFragmentManager(), "AirdropSendSvgaDialog");
        }
    }


    /**
     * Runs when the countdown ends, after leaveSecond has become 0, so the svga switches from the
     * ready file to the done file. The status text is styled by hasDraw.
     */
    private void refreshViews() {

        if (svgaView != null) {
            ImageLoader.loadSvga(activity, svgaView, leaveSecond > 0 ? "airdrop/air_ready.svga" : "airdrop/air_done.svga");
        }

        if (statusText != null) {
            statusText.setBackgroundResource(hasDraw ? R.drawable.shape_air_drop_receive2_bg : R.drawable.shape_air_drop_receive_bg);
            statusText.setTextColor(hasDraw ? activity.getResources().getColor(R.color.receive_text_color) : activity.getResources().getColor(R.color.white));
            statusText.setText(AppCommon.DensityUtil.getString(R.string.air_drop_rec));
        }

    }


    public void showFloatingView() {
        // With the feature off or no activity attached, no view is shown, although the caller has
        // already stored the fields.
        if (!AppGlobals.airdropEnabled || activity == null) {
            return;
        }

        // The listener reads hasDraw and recordId at click time, so it follows any later change to
        // the fields.
        AirdropFloatingManager.getInstance().add();
        FloatingMagnetView view = AirdropFloatingManager.getInstance().getView();
        AirdropFloatingManager.getInstance().listener(new MagnetViewListener() {
                     @Override
                     public void onClick(FloatingMagnetView magnetView) {
                if(hasDraw){
                    ToastUtils.show(AppCommon.DensityUtil.getString(R.string.air_drop_received));
                }else {
                    showAirdropDetails(activity, recordId, RoomManager.getRoomId());
                }

            }

            @Override
            public void onRemove(FloatingMagnetView magnetView) {

            }
        });

        // These views are kept in fields so refreshViews and the timer can update them later, and
        // on destroy they are set back to null.
        svgaView = view.findViewById(R.id.air_drop_svga_iv);
        statusText = view.findViewById(R.id.air_drop_status_tv);
        ImageLoader.loadSvga(activity, svgaView, leaveSecond > 0 ? "airdrop/air_ready.svga" : "airdrop/air_done.svga");
        AirdropFloatingManager.getInstance().attach(activity);

        // Three states are set here: counting down (not drawn, time left), ready to claim (not
        // drawn, no time left), and drawn. With leaveSecond 90, the text starts a countdown from
        // 01:30.
        if(!hasDraw&&leaveSecond>0){
            statusText.setTextColor(AppCommon.DensityUtil.getColor(R.color.white));
            statusText.setBackgroundResource(R.drawable.shape_air_drop_countdown_bg);
            startCountDown(statusText,leaveSecond);
        }else if(!hasDraw){
            statusText.setTextColor(Color.parseColor("#FDE993"));
            statusText.setBackgroundResource(R.drawable.shape_air_drop_count_down_rec_bg);
            statusText.setText(AppCommon.DensityUtil.getString(R.string.air_drop_rec));
        }else {
            statusText.setTextColor(AppCommon.DensityUtil.getColor(R.color.white));
            statusText.setBackgroundResource(R.drawable.shape_air_drop_countdown_received_bg);
            statusText.setText(AppCommon.DensityUtil.getString(R.string.air_drop_rec));
        }

    }

    // When the flag is set, also unregisters from events and disposes pending requests
    public void reset(boolean justReset) {
        // Puts the fields back to their no-airdrop values, so a stale timer or click cannot act on
        // the old record.
        leaveSecond = -1;
        hasDraw = false;
        recordId = -1;
        cancelCountDown();
        if (justReset) {
            EventBusHelper.unregister(this);
            registered = false;
            clearDisposables();
        }
        // The view is removed even with no activity, but detaching needs the activity.
        AirdropFloatingManager.getInstance().remove();
        if (activity != null) {
            AirdropFloatingManager.getInstance().detach(activity);
        }
    }

    public long getRecordId() {
        return recordId;
    }

    /**
     * Holds at most one running timer, since startCountDown cancels the previous one first.
     */
    CountDownTimer countDownTimer = null;

    private void startCountDown(TextView textView, long leaveSecond) {
        cancelCountDown();
        // Counts down in milliseconds with a one-second tick. For example, 90 seconds runs 90000
        // ms.
        countDownTimer = new CountDownTimer(leaveSecond * 1000, 1000) {
            @Override
            public void onTick(long l) {

                // Formatting in GMT keeps the remaining milliseconds from being shifted by the
                // local zone, so 65000 ms shows as 01:05.
                String time = DateUtils.format(l,"mm:ss",DateUtils.TIME_ZONE_GMT);
                if (textView != null) {
                    textView.setText(time);
                }
            }

            @Override
            public void onFinish() {
                // Must come before refreshViews, which picks the done svga from leaveSecond.
                AirdropManager.this.leaveSecond = 0;
                refreshViews();
            }
        };
        countDownTimer.start();
    }

    private void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }


    io.reactivex.disposables.CompositeDisposable disposables;

    /**
     * A disposed CompositeDisposable disposes at once anything added to it, so a new one is
     * created after clearDisposables.
     */
    public void addDisposable(io.reactivex.disposables.Disposable disposable) {
        if (disposables == null || disposables.isDisposed()) {
            disposables = new io.reactivex.disposables.CompositeDisposable();
        }
        disposables.add(disposable);
    }

    public void clearDisposables() {
        if (disposables != null) {
            // dispose, not clear, leaves the composite disposed, and the next addDisposable or
            // getDisposables replaces it.
            disposables.dispose();
        }
    }

    public io.reactivex.disposables.CompositeDisposable getDisposables() {
        if (disposables == null || disposables.isDisposed()) {
            disposables = new io.reactivex.disposables.CompositeDisposable();
        }
        return disposables;
    }


    public void showAirdropDetails(FragmentActivity activity, long id, long roomId) {
        // Closes a dialog that is still showing, so a repeated click does not stack two of them.
        if (detailsDialog != null && detailsDialog.isVisible()) {
            detailsDialog.dismiss();
        }
        addDisposable(AirdropRepository.getAirdropInfo(id, roomId).subscribeWith(new BaseObserver() {
            @Override
            public void onSuccess(Object o) {
                handleResponse((HttpResponse) o);
            }

            public void handleResponse(HttpResponse<AirdropDetailsModel> response) {
                AirdropDetailsModel detailsModel = response.data;
                // Without data, nothing is shown at all.
                if (detailsModel == null) {
                    return;
                }
                // Status 0 means queuing, 2 means already taken and 3 means expired, and anything
                // else opens the dialog or says it was received.
                if (detailsModel.getStatus() == 0) {
                    ToastUtils.show(AppCommon.DensityUtil.getString(R.string.air_drop_queuing));
                } else if (detailsModel.getStatus() == 2) {
                    ToastUtils.show(AppCommon.DensityUtil.getString(R.string.air_drop_been));
                    // Only resets if the fetched id is still the one held, so a late reply for an
                    // older record leaves the current airdrop alone.
                    if (id == recordId) {
                        reset(false);
                    }
                } else if (detailsModel.getStatus() == 3) {
                    if (id == recordId) {
                        reset(false);
                    }
                    ToastUtils.show(AppCommon.DensityUtil.getString(R.string.air_drop_expired));
                } else {

                    if (detailsModel.isHasDraw()) {
                        ToastUtils.show(AppCommon.DensityUtil.getString(R.string.air_drop_received));
                    } else {
                        detailsDialog = new AirDropDetailsDialog(detailsModel, recordId, RoomManager.getRoomId());
                        detailsDialog.showAllowingStateLoss(activity.getSupportFragmentManager(), "AirDropDetailsDialog");
                    }
                }
            }

            @Override
            public void onFailure(BaseException e) {
                // Any failed request shows the same generic toast.
                ToastUtils.show(R.string.failed);
            }
        }));
    }

}
