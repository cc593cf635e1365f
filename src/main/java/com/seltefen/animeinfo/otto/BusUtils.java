/*
 * Forwards posting, registering and unregistering to the Otto bus returned by
 * MainActivity.getEventBus, which is fetched anew on every call.
 */
package com.seltefen.animeinfo.otto;

import com.seltefen.animeinfo.activity.MainActivity;

/**
 * Posts and registers on the bus of the most recently created MainActivity.
 */
public class BusUtils {

    public static void postToEventBus(Object event) {
        MainActivity.getEventBus().post(event);
    }

    public static void registerToEventBus(Object subscriber) {
        MainActivity.getEventBus().register(subscriber);
    }

    /**
     * Must reach the same bus the subscriber was registered on, so it should run before a newer
     * MainActivity replaces that bus.
     */
    public static void unRegisterFromEventBus(Object subscriber) {
        MainActivity.getEventBus().unregister(subscriber);
    }
}
