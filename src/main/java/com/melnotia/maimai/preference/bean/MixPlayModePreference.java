/*
 * Singleton subclass of MixPlayMode that keeps the mode in the "AppConfig" store instead of the
 * field. It registers itself as MixPlayMode's saver when the class loads, which the registry
 * triggers by name on the first lookup of MixPlayMode.
 */
package com.melnotia.maimai.preference.bean;

import com.melnotia.maimai.common.storage.PreferenceStore;
import com.melnotia.maimai.preference.PreferenceRegistry;
import com.melnotia.maimai.preference.PreferenceSaver;

public final class MixPlayModePreference extends MixPlayMode implements PreferenceSaver {

    private static MixPlayModePreference sPreference;

    static {
        // sPreference is declared above this block with no initializer, so the instance created by
        // get() here is not reset afterwards.
        PreferenceRegistry.register(MixPlayMode.class, get());
    }

    private MixPlayModePreference() {
    }


    public static MixPlayModePreference get() {
        if (sPreference == null) {
            synchronized (MixPlayModePreference.class) {
                if (sPreference == null) {
                    sPreference = new MixPlayModePreference();
                }
            }
        }
        return sPreference;
    }

    @Override
    public <T> void saveClass(T t) {
        if (!(t instanceof MixPlayMode)) {
            return;
        }
        MixPlayMode bean = (MixPlayMode) t;
        // For a plain bean this reads its own field, and the overridden setter writes that value
        // to storage.
        setMixPlayMode(bean.getMixPlayMode());
    }

    @Override
    void setMixPlayMode(int mixPlayMode) {
        PreferenceStore.put("AppConfig", "mixPlayMode", mixPlayMode);
    }

    @Override
    int getMixPlayMode() {
        // The inherited field is never changed on this instance because the setter is overridden,
        // so the fallback is always MODE_LIST.
        return (int) PreferenceStore.get("AppConfig", "mixPlayMode", super.getMixPlayMode());
    }
}
