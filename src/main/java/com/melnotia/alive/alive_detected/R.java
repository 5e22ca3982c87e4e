package com.melnotia.alive.alive_detected;

public final class R {
    private R() {
    }

    public static final class id {
        private id() {
        }

        public static int sf_fl = 2131230953;
        public static int surface_view = 2131230974;
    }

    public static final class layout {
        private layout() {
        }

        public static int alive_detected_view = 2131427359;
    }
}
