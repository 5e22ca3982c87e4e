package com.melnotia.maimai.net.model;

import java.io.Serializable;

/** The app's current look, when the server gives one. */
public class AppTheme implements Serializable {
    public String topBackground;

    private static AppTheme current;

    public static AppTheme get() {
        return current;
    }
}
