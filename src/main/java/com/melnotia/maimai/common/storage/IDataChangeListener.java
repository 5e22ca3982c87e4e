/*
 * Listener that receives the SharedPreferences instance and the key whose value changed.
 */
package com.melnotia.maimai.common.storage;

import android.content.SharedPreferences;

public interface IDataChangeListener {

    void onPreferenceChange(SharedPreferences sharedPreferences, String key);
}
