/*
 * Reports the outcome of a pull task for a set of users to the "PullResult" function of the
 * "svc_sc_logger" service. The constructor fixes every part of the report, and getRequest turns
 * them into one JSON body. The reply only decides whether the completion gets success or an
 * RPC_FAILED error; its content is logged but not parsed.
 */
package com.yy.spidercrab.mode.rpc;

import com.yy.spidercrab.SCLog;
import com.yy.spidercrab.mode.IChannelMode;
import com.yy.spidercrab.model.SCError;
import com.yy.spidercrab.model.completion.CompletionUtils;
import com.yy.spidercrab.model.completion.SCCompletion;
import com.yy.spidercrab.util.SCLogUtils;

import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RPCPullResultAck implements IChannelMode.RPC {

    private static final String FUNCTION_NAME = "PullResult";

    private final long taskId;
    private final String url;
    private final String fileName;
    private final Set<String> users;
    /**
     * Source of the reported "code" and "msg"; a code of 0 is the success outcome.
     */
    private final SCError error;
    private final SCCompletion completion;

    public RPCPullResultAck(long taskId, String url, String fileName, Set<String> users,
                            SCError error, SCCompletion completion) {
        this.taskId = taskId;
        // A null url is sent as an empty string, so the "url" key always carries a string.
        this.url = url == null ? "" : url;
        this.fileName = fileName;
        this.users = users;
        this.error = error;
        this.completion = completion;
    }

    @Override
    public IChannelMode.RPCRequest getRequest() {
        JSONObject requestData = new JSONObject();
        try {
            requestData.put("code", error.getCode());
            requestData.put("msg", error.getMsg());
            requestData.put("taskId", taskId);
            requestData.put("platform", "Android");
            requestData.put("url", url);
            requestData.put("filename", fileName);
            JSONArray jsonArray = new JSONArray();
            for (String uid : users) {
                jsonArray.put(uid);
            }
            requestData.put("uids", jsonArray);
            // Repeats a failure in readable form. For example, code 2030 with msg "upload failed"
            // gives "code: 2030, msg: upload failed", while a zero code gives an empty string.
            requestData.put("extra", error.getCode() != 0 ? "code: " + error.getCode() + ", msg: " + error.getMsg() : "");
        } catch (JSONException e) {
            SCLog.e("sclog", String.format(Locale.US, "PullResultAck json error: %s", e.getMessage()));
            // Null is returned in place of a request when the body cannot be built.
            return null;
        }
        return new IChannelMode.RPCRequest("svc_sc_logger", FUNCTION_NAME, requestData.toString());
    }

    @Override
    public void onSuccess(int reqId, byte[] data) {
        SCLog.i("sclog", "PullResultAck success, response: " + SCLogUtils.getJsonData(data));
        CompletionUtils.dispatchSuccess(completion);
    }

    @Override
    public void onError(int reqId, int code, String msg) {
        SCLog.i("sclog", String.format(Locale.US, "PullResultAck error; reqId: %d, code: %d, msg: %s", reqId, code, msg));
        // The RPC layer's code is only logged; the completion always gets RPC_FAILED with the
        // layer's message.
        CompletionUtils.dispatchFailure(completion, SCError.ofFailed(SCError.RPC_FAILED, msg));
    }
}
