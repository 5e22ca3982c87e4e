/*
 * Loads the prize tiers, picks one to show in the container and runs a one-second countdown on the
 * main thread. load() fetches the list, and tick() updates the label and posts KitoTaskLeftTime
 * each second. A click on the container hands the current tier and its label to the tier list. The
 * tick, the click and the event subscriber all share current and text. Call destroy() when done:
 * it cancels the countdown and the request, and it unregisters from the event bus the constructor
 * registered with.
 */
package com.melnotia.maimai.module.chatroom.kitotask;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallevex.keke.R;
import com.melnotia.maimai.base.BaseActivity;
import com.melnotia.maimai.base.ResponseCallback;
import com.melnotia.maimai.event.EventBusHelper;
import com.melnotia.maimai.events.KitoTaskLeftTime;
import com.melnotia.maimai.events.KitoTaskRefreshEvent;
import com.melnotia.maimai.module.chatroom.fragment.KitoTaskListFragment;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.room.KitoOnlineItem;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;
import java.util.Locale;

import io.reactivex.disposables.CompositeDisposable;

/**
 * The room's online-time task widget (kito_yue): the current reward tier counts its time down each
 * second, posting KitoTaskLeftTime; a tap opens the tier list (KitoTaskListFragment); a claim there
 * loads the tiers again.
 */
public class RoomAdManager {
    private final BaseActivity activity;
    private final ViewGroup container;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CompositeDisposable disposables = new CompositeDisposable();
    private KitoOnlineItem current;
    private String text = "";
    /**
     * Held as one instance so that removeCallbacks(tick) finds and cancels the posted runnable.
     */
    private final Runnable tick = this::tick;

    public RoomAdManager(BaseActivity activity, ViewGroup container) {
        this.activity = activity;
        this.container = container;
        if (container != null) {
            container.setOnClickListener(v -> {
                if (activity != null && !activity.isFinishing()) {
                    KitoTaskListFragment.Companion.create(current, text)
                            .showAllowingStateLoss(activity.getSupportFragmentManager(), "KitoTaskListFragment");
                }
            });
        }
        EventBusHelper.register(this);
    }

    public void start() {
        load();
    }

    /**
     * Keeps the event-bus registration, so a later KitoTaskRefreshEvent can start loading again;
     * destroy() also unregisters.
     */
    public void stop() {
        handler.removeCallbacks(tick);
        disposables.clear();
    }

    public void destroy() {
        stop();
        EventBusHelper.unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefresh(KitoTaskRefreshEvent event) {
        load();
    }

    private void load() {
        disposables.add(MaiMaiAgent.prizeConfig().subscribeWith(new ResponseCallback<HttpResponse<List<KitoOnlineItem>>>() {
            @Override
            public void onSuccess(HttpResponse<List<KitoOnlineItem>> response) {
                // Reset before the search, so a response with no open tier hides the container and
                // stops the countdown.
                current = null;
                if (response.data != null) {
                    // the first tier not yet claimed: a claimable one, or the one still counting
                    for (KitoOnlineItem item : response.data) {
                        if (item.status == 1 || item.countDownSeconds > 0) {
                            current = item;
                            break;
                        }
                    }
                }
                if (container != null) {
                    container.setVisibility(current == null ? View.GONE : View.VISIBLE);
                }
                // Drops any pending tick first, so that a reload never runs two countdowns at
                // once.
                handler.removeCallbacks(tick);
                tick();
            }
        }));
    }

    private void tick() {
        if (current == null) {
            return;
        }
        // A tier whose time has run out becomes claimable locally, without another request.
        if (current.status != 1 && current.countDownSeconds <= 0) {
            current.status = 1;
        }
        // For example, 125 seconds left shows 02:05 (125 / 60 = 2, 125 % 60 = 5).
        text = current.status == 1 ? activity.getString(R.string.tasks_get)
                : String.format(Locale.US, "%02d:%02d", current.countDownSeconds / 60, current.countDownSeconds % 60);
        TextView time = container == null ? null : container.findViewById(R.id.kito_yue_time);
        if (time != null) {
            time.setText(text);
        }
        EventBusHelper.post(new KitoTaskLeftTime(text, current));
        // The countdown stops once the tier is claimable and starts again only after a new load.
        if (current.status != 1) {
            current.countDownSeconds--;
            handler.postDelayed(tick, 1000);
        }
    }
}
