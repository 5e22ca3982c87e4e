/*
 * Contract for persisting a bean's values; saveClass takes the bean to store.
 */
package com.melnotia.maimai.preference;

public interface PreferenceSaver {
    <T> void saveClass(T t);
}
