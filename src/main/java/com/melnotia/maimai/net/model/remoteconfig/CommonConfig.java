package com.melnotia.maimai.net.model.remoteconfig;

public class CommonConfig {

    public boolean enableSnapchat;
    public int showExamine;
    /** The room's entry for the monthly card: shown when open, with its icon. */
    public McConf mcConf;
    /** The Quran text archive (a zip of one JSON article list). */
    public String quranContentUrl;

    public static class McConf {
        private boolean open;
        public String icon;

        public boolean isOpen() {
            return open;
        }
    }

}
