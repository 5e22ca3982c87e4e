package com.dallevex.keke.server;

/** A refusal: the envelope's code and message (the client maps known codes to its own texts). */
public final class ApiError extends RuntimeException {
    public static final int NOT_LOGGED_IN = 2;
    public static final int PERMISSION_DENIED = 111;
    public static final int WRONG_PASSWORD = 112;
    public static final int SEAT_TAKEN = 114;
    public static final int NOT_IN_ROOM = 151;
    public static final int NOT_ENOUGH_GOLD = 11000;

    public static final int BANNED = 59;
    public static final int WRONG_SMS_CODE = 400;
    /** A refusal whose message the app shows as it is. */
    public static final int SHOW_MESSAGE = 400;

    public final int code;
    /** The envelope's data, for a refusal that carries some (a ban's seconds left). */
    public final Object data;

    public ApiError(int code, String message) {
        this(code, message, null);
    }

    public ApiError(int code, String message, Object data) {
        super(message);
        this.code = code;
        this.data = data;
    }
}
