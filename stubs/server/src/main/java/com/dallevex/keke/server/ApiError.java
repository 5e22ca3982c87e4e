package com.dallevex.keke.server;

/** A refusal: the envelope's code and message (the client maps known codes to its own texts). */
public final class ApiError extends RuntimeException {
    public static final int NOT_LOGGED_IN = 2;
    public static final int PERMISSION_DENIED = 111;
    public static final int WRONG_PASSWORD = 112;
    public static final int SEAT_TAKEN = 114;
    public static final int NOT_IN_ROOM = 151;
    public static final int NOT_ENOUGH_GOLD = 11000;

    public final int code;

    public ApiError(int code, String message) {
        super(message);
        this.code = code;
    }
}
