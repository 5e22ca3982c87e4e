/*
 * Reports whether a network is up, and of what kind, from ConnectivityManager's active network,
 * and relays connectivity broadcasts to registered observers. The first registerObserver call
 * registers one broadcast receiver on the application context. From then on, each broadcast makes
 * notifyObservers read the state once and call every observer's onNetConnected with the type, or
 * onNetDisConnect. The observer list and the receiver are static, so the whole process shares
 * them.
 */
package com.melnotia.maimai.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.melnotia.maimai.common.AppGlobals.AppContext;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The network's state, and the observers told when a connection comes up or drops. */
public final class NetUtils {

    public enum NetType {
        WIFI, MOBILE, OTHER
    }

    /**
     * A copy-on-write list, so notifyObservers can iterate while observers are added or removed.
     */
    private static final List<NetChangeObserver> observers = new CopyOnWriteArrayList<>();
    /**
     * Created once, by the first registerObserver.
     */
    private static BroadcastReceiver receiver;

    private NetUtils() {
    }

    public static boolean isNetworkAvailable() {
        NetworkInfo info = activeNetwork();
        // Connected needs both an active network and isConnected; with no ConnectivityManager the
        // answer is false.
        return info != null && info.isConnected();
    }

    /**
     * No active network gives OTHER, the same as an unknown type, so pair this with
     * isNetworkAvailable to tell the two apart.
     */
    public static NetType getNetType() {
        NetworkInfo info = activeNetwork();
        if (info == null) {
            return NetType.OTHER;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return NetType.WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return NetType.MOBILE;
            default:
                return NetType.OTHER;
        }
    }

    private static NetworkInfo activeNetwork() {
        // The application context is used, so no activity is held.
        ConnectivityManager cm = (ConnectivityManager) AppContext.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service is treated like having no active network.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /** The observer is told of each change from now on; the first one starts the listening. */
    public static synchronized void registerObserver(NetChangeObserver observer) {
        // An observer already in the list is not added twice, so it is told once per change.
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
        // The receiver is built and registered only once, whatever the number of observers.
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Each connectivity broadcast re-reads the state rather than trusting the
                    // intent's extras.
                    notifyObservers();
                }
            };
            // A receiver registered without a handler gets its broadcasts on the main thread, so
            // the observers are called there.
            AppContext.getContext().registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public static void unregisterObserver(NetChangeObserver observer) {
        observers.remove(observer);
    }

    static void notifyObservers() {
        // The state is read once per broadcast, so every observer hears the same state.
        boolean connected = isNetworkAvailable();
        NetType type = getNetType();
        for (NetChangeObserver observer : observers) {
            if (connected) {
                observer.onNetConnected(type);
            } else {
                observer.onNetDisConnect();
            }
        }
    }
}
