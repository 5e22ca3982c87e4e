// Stand-in for the YY SCLog SDK's log levels.
package com.yy.spidercrab.model;

public enum SCLogLevel {
    VERBOSE(0), DEBUG(1), INFO(2), WARN(3), ERROR(4);

    private final int level;

    SCLogLevel(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }
}
