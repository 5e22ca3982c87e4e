package com.melnotia.maimai.preference;

/**
 * Provides the file name of a preferences object.
 */
public interface IPreference {
	/**
	 * Specifies the file name of a preferences object.
	 * @return filename
	 */
    String fileName();
}
