package com.melnotia.maimai.net.model.jce;

/** A relation between two users, as userRelationUpdate takes it. */
public enum ERelaType {
    ERelaAttention(1);

    private final int value;

    ERelaType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
