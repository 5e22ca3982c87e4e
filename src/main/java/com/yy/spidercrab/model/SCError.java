/*
 * Carries a numeric result code and a text message for reporting outcomes through completions.
 * Code 0 (SUCCEED) means success, and each other constant names a kind of failure. Instances come
 * only from the static factories, and only the message can change afterwards.
 */
package com.yy.spidercrab.model;

public final class SCError {

    /**
     * Codes from 1000 cover parameter, user and local directory or file-operation problems. Codes
     * from 2000 cover RPC, token, upload, file packing, task query and network failures.
     */
    public static final int SUCCEED = 0;
    public static final int PARAM_INVALID = 1000;
    public static final int USER_NOT_EXIST = 1002;
    public static final int FILE_IPERATIONG_ERROR = 1010;
    public static final int CREATE_DIR_FAILED = 1011;
    public static final int CLEAR_DIR_FAILED = 1012;
    public static final int RPC_FAILED = 2000;
    public static final int GET_OSS_TOKEN_FAILED = 2010;
    public static final int GET_OSS_TOKEN_TIMEOUT = 2012;
    public static final int OSS_TOKEN_OBJECT_KEY_INVALID = 2013;
    public static final int OSS_TOKEN_INFO_INVALID = 2014;
    public static final int UPLOAD_TASK_URL_ALREADY_EXIST = 2015;
    public static final int UPLOAD_TASK_IS_DOING = 2016;
    public static final int UPLOAD_FAILED = 2030;
    public static final int QUERY_TASK_STATE_FAILED = 2040;
    public static final int FILE_COMPRESSING_FAILED = 2020;
    public static final int FILE_NOT_EXIST = 2021;
    public static final int FILE_NAME_INVALID = 2022;
    public static final int ZIP_FILE_INVALID = 2023;
    public static final int ZIP_FILE_FAILED = 2024;
    public static final int NETWORK_DISCONNECTED = 2050;


    private int code;
    private String msg;


    private SCError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    /**
     * The default success message is "ok".
     */
    public static SCError ofOk() {
        return ofOk("ok");
    }

    public static SCError ofOk(String msg) {
        return new SCError(SUCCEED, msg);
    }

    /**
     * The code is taken as given; nothing checks it against the constants above.
     */
    public static SCError ofFailed(int code, String msg) {
        return new SCError(code, msg);
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * The only mutator, so a caller can reword the message while the code stays fixed.
     */
    public void setMsg(String msg) {
        this.msg = msg;
    }

    @Override
    public String toString() {
        return "SCError{" +
                "code=" + code +
                ", msg=" + msg +
                "}";
    }
}
