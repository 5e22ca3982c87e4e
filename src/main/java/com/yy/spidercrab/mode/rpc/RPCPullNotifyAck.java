/*
 * Acknowledges a pull notification for one task by sending the task id and the affected user ids
 * to the "PullNotifyResponse" function of the "svc_sc_logger" service. The acknowledgement always
 * reports code 0 with an empty message. The reply body is only logged, so any reply the channel
 * delivers to onSuccess counts as success for the completion.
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

public class RPCPullNotifyAck implements IChannelMode.RPC {

    private static final String FUNCTION_NAME = "PullNotifyResponse";

    private final long taskId;
    /**
     * Each id becomes one entry of the "uids" array, and an empty set sends an empty array.
     */
    private final Set<String> userIds;
    private final SCCompletion completion;

    public RPCPullNotifyAck(long taskId, Set<String> userIds, SCCompletion completion) {
        this.taskId = taskId;
        this.userIds = userIds;
        this.completion = completion;
    }

    @Override
    public IChannelMode.RPCRequest getRequest() {
        JSONObject requestData = new JSONObject();
        try {
            requestData.put("code", 0);
            requestData.put("msg", "");
            requestData.put("taskId", taskId);
            requestData.put("platform", "Android");
            JSONArray jsonArray = new JSONArray();
            for (String uid : userIds) {
                jsonArray.put(uid);
            }
            requestData.put("uids", jsonArray);
        } catch (JSONException e) {
            SCLog.e("sclog", String.format(Locale.US, "ack pullNotify error: %s", e.getMessage()));
            // Building the body failed, so null is returned in place of a request.
            return null;
        }
        return new IChannelMode.RPCRequest("svc_sc_logger", FUNCTION_NAME, requestData.toString());
    }

    @Override
    public void onSuccess(int reqId, byte[] data) {
        SCLog.i("sclog", "success, response: " + SCLogUtils.getJsonData(data));
        // Unlike the token and task-state calls, the reply is not checked for a non-zero code.
        CompletionUtils.dispatchSuccess(completion);
    }

    @Override
    public void onError(int reqId, int code, String msg) {
        SCLog.e("sclog", String.format(Locale.US, "[RPCPullNotifyAck] onError | error; reqId: %d, code: %d, msg: %s", reqId, code, msg));
        // The RPC layer's own code is only logged; the completion always receives RPC_FAILED with
        // the layer's message.
        CompletionUtils.dispatchFailure(completion, SCError.ofFailed(SCError.RPC_FAILED, msg));
    }
}
