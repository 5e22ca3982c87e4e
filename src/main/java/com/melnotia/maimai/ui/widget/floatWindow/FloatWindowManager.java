/*
 * Keeps one process-wide floating room window built on FloatingView. show does its work only while
 * a room is joined: it registers activity lifecycle callbacks once per application, sets the click
 * handling, has the window created, fills it from RoomManager's room info, subscribes to EventBus
 * and attaches the window to the given screen. While the window exists, the callbacks attach it to
 * each resumed screen and detach it from each paused one. A tap hides it and re-enters the room, a
 * close event hides it, and an exit event asks RoomManager to leave the room.
 */
package com.melnotia.maimai.ui.widget.floatWindow;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import androidx.fragment.app.FragmentActivity;

import com.melnotia.maimai.common.AppGlobals.AppContext;
import com.melnotia.maimai.event.EventBusHelper;
import com.melnotia.maimai.floatingview.FloatingMagnetView;
import com.melnotia.maimai.floatingview.FloatingView;
import com.melnotia.maimai.floatingview.MagnetViewListener;
import com.melnotia.maimai.module.chatroom.ChatRoomNavigator;
import com.melnotia.maimai.net.model.jce.RoomInfo;
import com.melnotia.maimai.ui.widget.floatWindow.event.FloatCloseEvent;
import com.melnotia.maimai.ui.widget.floatWindow.view.FloatSingleLayout;
import com.melnotia.maimai.utils.SimpleActivityLifecycleCallbacks;
import com.melnotia.maimai.utils.roomManager.RoomManager;

import com.melnotia.maimai.floatwindow.FloatWindowEvents;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.lang.ref.WeakReference;

/**
 * The minimised room: a small floating window (FloatSingleLayout) over every screen of the app
 * while the user stays in the room; a tap on it goes back into the room.
 */
public final class FloatWindowManager extends FloatingView {
    /**
     * Created eagerly, and the constructor is private, so getInstance is the only way in.
     */
    private static final FloatWindowManager INSTANCE = new FloatWindowManager();

    /**
     * Assigned in ensureMiniPlayer and set to null in hide.
     */
    private FloatSingleLayout layout;
    /** The application whose screens are watched. */
    private Application watched;
    /**
     * Weak so the static singleton doesn't keep a finished screen in memory; it starts empty and
     * is updated in show and on each resume.
     */
    private WeakReference<Activity> current = new WeakReference<>(null);

    private FloatWindowManager() {
    }

    public static FloatWindowManager getInstance() {
        return INSTANCE;
    }

    /** Shows the current room's window on this screen and on the screens that come next. */
    public void show(Activity activity) {
        // Without a joined room the call does nothing at all, not even registering the callbacks.
        if (!RoomManager.isInRoom()) {
            return;
        }
        // The callbacks are registered before the window exists, so later resumes can attach it.
        watchActivities();
        // Replaced on each show; onRemove ignores removals.
        listener(new MagnetViewListener() {
            @Override
            public void onRemove(FloatingMagnetView magnetView) {
            }

            @Override
            public void onClick(FloatingMagnetView magnetView) {
                // The screen and the room id are read before hide so the tap enters the room the
                // window showed. A cleared reference or a screen that is not a FragmentActivity
                // passes null to enterRoom.
                Activity on = current.get();
                long roomId = RoomManager.getRoomId();
                hide();
                ChatRoomNavigator.enterRoom(on instanceof FragmentActivity ? (FragmentActivity) on : null, roomId);
            }
        });
        // layout is assigned only in ensureMiniPlayer and is used just below, so the window has to
        // exist once add() returns.
        add();
        RoomInfo room = RoomManager.getRoomInfo();
        // Assumes the room info and its owner info are non-null whenever isInRoom is true.
        layout.updateSeat(room.tOwnerInfo.sAvatar, room.tOwnerInfo.sNickName, room.iUsrNum,
                room.tOwnerInfo.lUid, room.lNo, room.tOwnerInfo.seatLightWave);
        // Registered on each show and unregistered in hide, so close and exit events arrive only
        // while the window is up.
        EventBusHelper.register(this);
        // A null activity still creates and fills the window; it is attached when a screen next
        // resumes.
        if (activity != null) {
            current = new WeakReference<>(activity);
            attach(activity);
        }
    }

    public boolean isShowing() {
        // Showing means the floating view exists, whichever screen it is attached to.
        return mEnFloatingView != null;
    }

    public void hide() {
        // Unregistering first stops close and exit events from arriving during teardown.
        EventBusHelper.unregister(this);
        if (layout != null) {
            // The layout's listeners are detached before the view is removed.
            layout.detachListeners();
            layout = null;
        }
        remove();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (mEnFloatingView != null) {
            // Moves the window back to a screen edge after a configuration change, such as a
            // rotation; does nothing while hidden.
            mEnFloatingView.moveToEdge();
        }
    }

    @Override
    protected void ensureMiniPlayer(Context context) {
        // An existing view is reused, so a second show only refills it.
        if (mEnFloatingView != null) {
            return;
        }
        // Built on the application context so the view outlives any single screen and holds no
        // Activity.
        mEnFloatingView = new FloatingMagnetView(context.getApplicationContext());
        layout = new FloatSingleLayout(context.getApplicationContext());
        mEnFloatingView.addView(layout);
        mEnFloatingView.setLayoutParams(getParams());
        addFloatingView(mEnFloatingView);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClose(FloatCloseEvent event) {
        // Runs on the main thread, where views are removed.
        hide();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onExitRoom(FloatWindowEvents.ExitFloatRoom event) {
        // Only leaves the room by its current id; this handler does not hide the window itself.
        RoomManager.leaveRoom(RoomManager.getRoomId());
    }

    private void watchActivities() {
        // AppContext.get() is compared by identity, so the callbacks are registered once per
        // application object and never unregistered.
        if (watched == AppContext.get()) {
            return;
        }
        watched = AppContext.get();
        watched.registerActivityLifecycleCallbacks(new SimpleActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                // Each resumed screen becomes current even while no window shows, so a later show
                // or tap uses the newest screen.
                current = new WeakReference<>(activity);
                if (isShowing()) {
                    attach(activity);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // Detaching on pause keeps the window from staying on a screen that is going away.
                if (isShowing()) {
                    detach(activity);
                }
            }
        });
    }
}
