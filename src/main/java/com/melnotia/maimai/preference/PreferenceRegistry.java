/*
 * Maps a bean class to the object that stores it, through static methods over one shared map.
 * getPreference returns a registered object if there is one; otherwise it loads the class named by
 * appending "Preference" to the bean's canonical name, whose static initializer calls register. If
 * that still finds nothing, it builds a plain instance by reflection. save sends a bean to the
 * saver found for its runtime class.
 */
package com.melnotia.maimai.preference;

import java.util.HashMap;
import java.util.Map;

public final class PreferenceRegistry {

    private static PreferenceRegistry instance;

    private static Map<Class, PreferenceSaver> preferences;

    /**
     * Creates the shared map; init runs this once, so the map exists only after init has been
     * called.
     */
    private PreferenceRegistry() {
        preferences = new HashMap<>();
    }

    /**
     * The first registration for a class wins, and later calls for the same class are ignored.
     */
    public static void register(Class clazz, PreferenceSaver saver) {
        init();
        if (preferences.containsKey(clazz)) {
            return;
        }
        preferences.put(clazz, saver);
    }

    public static void init() {
        if (instance == null) {
            instance = new PreferenceRegistry();
        }
    }

    public static <T> T getPreference(Class<T> clazz) {
        init();
        if (preferences.containsKey(clazz)) {
            return (T) preferences.get(clazz);
        }

        // Loading the generated "<Name>Preference" class registers it through its static initializer
        try {
            Class.forName(clazz.getCanonicalName() + "Preference");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        if (preferences.containsKey(clazz)) {
            return (T) preferences.get(clazz);
        }

        // This fallback is never stored in the map, so each call returns a new instance; it
        // returns null if reflective construction fails.
        try {
            return clazz.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static <T> T get(Class<T> clazz) {
        return getPreference(clazz);
    }

    public static <T> void save(T preference) {
        if (preference == null) {
            return;
        }
        // Lookup uses the runtime class, so a plain MixPlayMode bean finds the saver registered
        // under MixPlayMode.class.
        Object object = getPreference(preference.getClass());
        // A plain fallback instance is not a saver, so the bean is dropped without being written.
        if (object == null || !(object instanceof PreferenceSaver)) {
            return;
        }
        ((PreferenceSaver) object).saveClass(preference);
    }
}
