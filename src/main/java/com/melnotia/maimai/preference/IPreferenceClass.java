/*
 * Declares a generic method that accepts an object of any type to save.
 */
package com.melnotia.maimai.preference;

public interface IPreferenceClass {
	public <T> void saveClass(T tClass);
}
