package com.melnotia.maimai.net.model.jce;

/** The kind of an emoji game sent in a room; 0 is a plain emoji. */
public enum EGameType {
    NONE(0), GAME(1);

    private final int value;

    EGameType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    public static EGameType convert(int value) {
        for (EGameType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return value == 0 ? NONE : GAME;
    }
}
