package com.melnotia.maimai;

/** The app's configuration switches that live for one run: the debug mode of the configuration. */
public final class ConfigManager {
    private static final ConfigManager INSTANCE = new ConfigManager();
    private volatile boolean debugMode;

    private ConfigManager() {
    }

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }
}
