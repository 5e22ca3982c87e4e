/*
 * Fetches temporary object-storage credentials from the "svc_sc_logger" service and passes them to
 * a completion callback. getRequest supplies the call, and the channel then calls onSuccess or
 * onError with the request id. Each of those paths ends in exactly one dispatch to the completion:
 * either a parsed AliOSSToken or an SCError.
 */
package com.yy.spidercrab.mode.rpc;

import com.yy.spidercrab.SCLog;
import com.yy.spidercrab.mode.IChannelMode;
import com.yy.spidercrab.model.SCError;
import com.yy.spidercrab.model.completion.CompletionUtils;
import com.yy.spidercrab.model.completion.SCCompletionArg;
import com.yy.spidercrab.util.SCLogUtils;
import com.yy.spidercrab.util.upload.YYaliOSS.AliOSSToken;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class RPCGetOSSToken implements IChannelMode.RPC {

    private static final String FUNCTION_NAME = "GetOssToken";

    /**
     * Receives either the parsed token or an SCError, and is fixed for the life of this object.
     */
    private final SCCompletionArg<AliOSSToken> completion;

    public RPCGetOSSToken(SCCompletionArg<AliOSSToken> completion) {
        this.completion = completion;
    }

    @Override
    public IChannelMode.RPCRequest getRequest() {
        // The call takes no parameters, so the body is an empty JSON object.
        return new IChannelMode.RPCRequest("svc_sc_logger", FUNCTION_NAME, "{}");
    }

    @Override
    public void onSuccess(int reqId, byte[] data) {
        // A reply with a non-zero "code" is a refusal from the server. A reply that is not JSON,
        // or lacks a field, ends in the JSONException branch below.
        String response = SCLogUtils.getJsonData(data);
        try {
            JSONObject object = new JSONObject(response);
            int code = object.getInt("code");
            if (code != 0) {
                // If the refusal carries no "msg", getString throws, and the caller gets the
                // generic "json error" failure instead of the server text.
                String msg = object.getString("msg");
                SCLog.i("sclog", String.format(Locale.US, "GetOSSToken error, code: %d, msg: %s, reqId: %d", code, msg, reqId));
                CompletionUtils.dispatchFailure(completion, SCError.ofFailed(SCError.GET_OSS_TOKEN_FAILED, msg));
            } else {
                // All seven fields are required. One missing key, or a non-numeric "expiration",
                // aborts the whole token with a JSONException.
                AliOSSToken aliOSSToken = new AliOSSToken(
                        object.getString("accessKeyId"),
                        object.getString("accessKeySecret"),
                        object.getString("securityToken"),
                        object.getString("bucketName"),
                        object.getString("bucketDns"),
                        object.getString("endpoint"),
                        object.getLong("expiration")
                );
                CompletionUtils.dispatchSuccess(completion, aliOSSToken);
            }
        } catch (JSONException e) {
            SCLog.e("sclog", String.format(Locale.US, "GetOSSToken json parse error, msg: %s, reqId: %d", e.getMessage(), reqId));
            // The parser's own message goes only to the log, and the completion sees the fixed
            // text "json error".
            CompletionUtils.dispatchFailure(completion, SCError.ofFailed(SCError.GET_OSS_TOKEN_FAILED, "json error"));
        }
    }

    @Override
    public void onError(int reqId, int code, String msg) {
        SCLog.i("sclog", String.format(Locale.US, "GetOSSToken error; reqId: %d, code: %d, msg: %s", reqId, code, msg));
        // Transport failures use RPC_FAILED. This keeps them apart from GET_OSS_TOKEN_FAILED,
        // which marks a reply that arrived but was refused or unreadable.
        CompletionUtils.dispatchFailure(completion, SCError.ofFailed(SCError.RPC_FAILED, msg));
    }
}
