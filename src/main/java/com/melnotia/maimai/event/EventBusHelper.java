/*
 * Static shortcuts to greenrobot's default EventBus. post, send and broadcast all make the same
 * plain post. The sticky pair keeps an event for subscribers that register later, or drops it.
 */
package com.melnotia.maimai.event;

import org.greenrobot.eventbus.EventBus;

/** The app's event bus: greenrobot's default bus; registering twice or unregistering a stranger is harmless. */
public final class EventBusHelper {

    private EventBusHelper() {
    }

    public static void post(Object event) {
        EventBus.getDefault().post(event);
    }

    public static void send(Object event) {
        post(event);
    }

    public static void broadcast(Object event) {
        post(event);
    }

    public static void postSticky(Object event) {
        // The event stays as the latest of its type until removeStickyEvent is called with it.
        EventBus.getDefault().postSticky(event);
    }

    public static void removeStickyEvent(Object event) {
        EventBus.getDefault().removeStickyEvent(event);
    }

    public static void register(Object subscriber) {
        // EventBus.register throws if the subscriber is already registered, hence the check.
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public static void unregister(Object subscriber) {
        if (EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().unregister(subscriber);
        }
    }
}
