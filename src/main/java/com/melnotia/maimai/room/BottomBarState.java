package com.melnotia.maimai.room;

/** Whether the room's bottom bar has its panel (speaker, sound effect, music ...) open. */
public final class BottomBarState {
    private static boolean expanded;

    private BottomBarState() {
    }

    public static void setExpanded(boolean value) {
        expanded = value;
    }

    public static boolean isExpanded() {
        return expanded;
    }
}
