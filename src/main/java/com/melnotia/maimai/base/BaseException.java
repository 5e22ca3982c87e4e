/*
 * IOException subtype that carries an integer error code and the original cause, so callers can
 * handle failures in one way. buildException sorts any Throwable into a code. getMessage swaps in
 * generic localised text for the local error codes. showServerMsg toasts the message for a fixed
 * set of codes and reports whether it did. Negative codes come from the client-side mapping; for
 * the positive codes the constructor message is kept.
 */
package com.melnotia.maimai.base;

import android.net.ParseException;

import com.google.gson.JsonParseException;
import com.google.gson.stream.MalformedJsonException;
import com.melnotia.maimai.common.AppCommon.DensityUtil;
import com.melnotia.maimai.utils.ToastUtils;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;

import javax.net.ssl.SSLHandshakeException;

import org.json.JSONException;

import retrofit2.HttpException;

import tv.master.common.R;

public class BaseException extends IOException {

    // IO
    public static final int ERRCODE_HTTP = -1001;
    public static final int ERRCODE_PARSE = -1002;
    public static final int ERRCODE_NET = -1003;
    public static final int ERRCODE_NET_NO = -1004;
    public static final int ERRCODE_EMPTY = -1005;
    public static final int ERRCODE_UNKONW = -1006;

    //  display  errMsg
    public static final int ERRCODE_ERROR_MSG = 403;
    public static final int ERRCODE_SHOW_SERVER_MSG = 400;
    public static final int ERRCODE_SENSITIVE_WORD = 124;

    protected int mErrCode;

    public int getmErrCode() {
        return mErrCode;
    }

    protected Throwable throwable;

    public Throwable getThrowable() {
        return throwable;
    }

    /**
     * errMsg becomes the IOException message. For exceptions made by buildException it is the
     * cause's toString().
     */
    public BaseException(int errCode, String errMsg,Throwable throwable) {
        super(errMsg);
        mErrCode = errCode;
        this.throwable = throwable;
    }

    @Override
    public String getMessage() {
        String msg = super.getMessage();
        // For example, a SocketTimeoutException becomes code -1003, and this method then returns
        // the no_network text instead of the timeout's toString(). Codes not listed, such as 400,
        // keep the constructor message.
        switch (mErrCode) {
            case ERRCODE_HTTP:
            case ERRCODE_PARSE:
            case ERRCODE_EMPTY:
            case ERRCODE_UNKONW:
                msg = DensityUtil.getStringRes(R.string.something_is_wrong);
                break;
            case ERRCODE_NET:
            case ERRCODE_NET_NO:
                msg = DensityUtil.getStringRes(R.string.no_network);
                break;
            default:
                break;
        }
        return msg;
    }

    /**
     * Returns true after toasting only for codes 403, 400 and 124, which show the stored message
     * unchanged. Any other code returns false without showing anything, leaving the caller to
     * report the error.
     */
    public boolean showServerMsg() {
        switch (mErrCode) {
            case ERRCODE_ERROR_MSG:
            case ERRCODE_SHOW_SERVER_MSG:
            case ERRCODE_SENSITIVE_WORD:
                ToastUtils.showToast(getMessage());
                break;
            default:
                return false;
        }
        return true;
    }


    public static BaseException buildException(Throwable e) {
        // The checks run in order and the first match wins. The listed exception types do not
        // subclass one another, so the order does not change which code a given type gets.
        if (e instanceof HttpException) {
            return new BaseException(ERRCODE_HTTP, e.toString(),e);
        } else if (e instanceof JsonParseException
                || e instanceof JSONException
                || e instanceof ParseException
                || e instanceof MalformedJsonException) {
            return new BaseException(ERRCODE_PARSE, e.toString(),e);

        } else if (e instanceof ConnectException) {
            // A refused connection maps to ERRCODE_NET_NO, while SSL handshake failures and
            // timeouts both map to ERRCODE_NET. getMessage shows all three as the no_network text.
            return new BaseException(ERRCODE_NET_NO, e.toString(),e);

        } else if (e instanceof SSLHandshakeException) {
            return new BaseException(ERRCODE_NET, e.toString(),e);

        } else if (e instanceof SocketTimeoutException) {
            return new BaseException(ERRCODE_NET, e.toString(),e);
        } else if (e instanceof BaseException){
            // An existing BaseException is returned as it is, so passing it through buildException
            // again keeps its original code and cause.
            return (BaseException)e;
        }
        return new BaseException(ERRCODE_UNKONW, e.toString(),e);
    }
}
