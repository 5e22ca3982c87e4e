package com.melnotia.maimai.net.model.jce;

/**
 * A relation between two users, as userRelationUpdate takes it. Following is 3, the value the user
 * card reads as followed; 1 is the blacklist (ReportActivity's block switch).
 */
public enum ERelaType {
    ERelaAttention(3);

    private final int value;

    ERelaType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
