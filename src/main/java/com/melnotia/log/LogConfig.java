package com.melnotia.log;

import android.content.Context;
import android.util.Log;

import java.io.File;

/** What {@link Logger} writes where: the lowest level, the console, and the log file with its size cap. */
public final class LogConfig {

    final File file;
    final boolean console;
    final boolean fileLog;
    /** Size cap of the log file in megabytes; a larger file is started afresh. */
    final long maxSizeMb;
    final int level;

    private LogConfig(Builder builder) {
        file = builder.file;
        console = builder.console;
        fileLog = builder.fileLog;
        maxSizeMb = builder.maxSizeMb;
        level = builder.level;
    }

    public static final class Builder {
        private File file;
        private boolean console = true;
        private boolean fileLog;
        private long maxSizeMb = 50;
        private int level = Log.VERBOSE;

        public Builder(Context context) {
        }

        public Builder file(File file) {
            this.file = file;
            return this;
        }

        public Builder enableConsole(boolean enable) {
            console = enable;
            return this;
        }

        public Builder enableFileLog(boolean enable) {
            fileLog = enable;
            return this;
        }

        public Builder maxSize(long megabytes) {
            maxSizeMb = megabytes;
            return this;
        }

        /** An android.util.Log priority: 2 (VERBOSE) ... 6 (ERROR). */
        public Builder level(int level) {
            this.level = level;
            return this;
        }

        public LogConfig build() {
            return new LogConfig(this);
        }
    }
}
