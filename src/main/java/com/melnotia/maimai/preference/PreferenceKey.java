/*
 * Declares a type that exposes one string key through getKey.
 */
package com.melnotia.maimai.preference;

public interface PreferenceKey {
    String getKey();
}
