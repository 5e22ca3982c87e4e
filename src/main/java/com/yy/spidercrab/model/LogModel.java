/*
 * Holds one log message together with its module and a token, all fixed at construction.
 */
package com.yy.spidercrab.model;

public class LogModel {
    private String token;
    private String logMsg;
    private String module;

    /**
     * Arguments come in the order module, token, message, which differs from the field order.
     */
    public LogModel(String module, String token, String logMsg) {
        this.token = token;
        this.logMsg = logMsg;
        this.module = module;
    }

    public String getLogMsg() {
        return logMsg;
    }

    public String getToken() {
        return token;
    }

    public String getModule() {
        return module;
    }
}
