/*
 * Persists WeekRankSwitch values through PreferenceStore under the "WeekRankSwitch" group, using
 * one instance that is registered with PreferenceRegistry when the class loads. The getters read
 * from the store and fall back to the parent's values, while the setters write only to the store.
 * saveClass copies show and url from any WeekRankSwitch into storage and ignores other types.
 */
package com.melnotia.maimai.net.model.room;

import com.melnotia.maimai.common.storage.PreferenceStore;
import com.melnotia.maimai.preference.PreferenceSaver;
import com.melnotia.maimai.preference.PreferenceRegistry;

public final class WeekRankSwitchPreference extends WeekRankSwitch implements PreferenceSaver {
    private WeekRankSwitchPreference() {
    }

    private static WeekRankSwitchPreference sPreference;

    static {
        // Calling get() here creates the instance during class initialisation, so the registry
        // receives it before any outside caller can reach get().
        PreferenceRegistry.register(WeekRankSwitch.class, get());
    }

    /**
     * The null check inside the lock stops two threads that race past the outer check from
     * building two instances.
     */
    public static WeekRankSwitchPreference get() {
        if (sPreference == null) {
            synchronized (WeekRankSwitchPreference.class) {
                if (sPreference == null) {
                    sPreference = new WeekRankSwitchPreference();
                }
            }
        }
        return sPreference;
    }

    @Override
    public <T> void saveClass(T data) {
        // Anything that is not a WeekRankSwitch, including null, is ignored without writing.
        if (!(data instanceof WeekRankSwitch)) {
            return;
        }
        WeekRankSwitch ws = (WeekRankSwitch) data;
        setShow(ws.isShow());
        setUrl(ws.getUrl());
    }

    @Override
    public void setShow(boolean z) {
        // Writes only to the store and does not call the parent setter.
        PreferenceStore.put("WeekRankSwitch", "show", Boolean.valueOf(z));
    }

    @Override
    public boolean isShow() {
        // When no value is stored yet, the parent's isShow result is used as the default.
        return ((Boolean) PreferenceStore.get("WeekRankSwitch", "show", Boolean.valueOf(super.isShow()))).booleanValue();
    }

    @Override
    public void setUrl(String str) {
        PreferenceStore.put("WeekRankSwitch", "url", str);
    }

    @Override
    public String getUrl() {
        // When no url is stored yet, the parent's getUrl result is returned instead.
        return (String) PreferenceStore.get("WeekRankSwitch", "url", super.getUrl());
    }
}
