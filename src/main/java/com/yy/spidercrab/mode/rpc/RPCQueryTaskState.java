/*
 * Asks the "svc_sc_logger" service, through its "QueryTaskState" function, for the tasks of a set
 * of user ids, and delivers them as a list of Task objects. getRequest sends the ids with the
 * platform name. onSuccess checks the reply code, then maps each element of the "tasks" array to a
 * Task. A non-zero reply code, malformed JSON and a transport error all reach the completion as
 * QUERY_TASK_STATE_FAILED, so the code alone does not tell these cases apart.
 */
package com.yy.spidercrab.mode.rpc;

import com.yy.spidercrab.SCLog;
import com.yy.spidercrab.mode.IChannelMode;
import com.yy.spidercrab.model.SCError;
import com.yy.spidercrab.model.Task;
import com.yy.spidercrab.model.completion.CompletionUtils;
import com.yy.spidercrab.model.completion.SCCompletionArg;
import com.yy.spidercrab.util.SCLogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RPCQueryTaskState implements IChannelMode.RPC {

    private static final String FUNCTION_NAME = "QueryTaskState";

    /**
     * Ids to query, read once when the request body is built.
     */
    private final Set<String> users;
    private final SCCompletionArg<List<Task>> completion;

    public RPCQueryTaskState(Set<String> users, SCCompletionArg<List<Task>> arg) {
        this.users = users;
        this.completion = arg;
    }

    @Override
    public IChannelMode.RPCRequest getRequest() {
        JSONObject requestData = new JSONObject();
        try {
            JSONArray jsonArray = new JSONArray();
            for (String uid : users) {
                jsonArray.put(uid);
            }
            requestData.put("uids", jsonArray);
            requestData.put("platform", "Android");
            // No extra data is sent, but the key is still present with an empty value.
            requestData.put("extra", "");
        } catch (JSONException e) {
            SCLog.e("sclog", String.format(Locale.US, "QueryTaskState error: %s", e.getMessage()));
            return null;
        }
        return new IChannelMode.RPCRequest("svc_sc_logger", FUNCTION_NAME, requestData.toString());
    }

    @Override
    public void onSuccess(int reqId, byte[] data) {
        String response = SCLogUtils.getJsonData(data);
        try {
            JSONObject object = new JSONObject(response);
            int code = object.getInt("code");
            // A non-zero code ends the call before "tasks" is read, so a refused reply needs no
            // task array.
            if (code != 0) {
                String msg = object.getString("msg");
                SCLog.i("sclog", String.format(Locale.US, "QueryTaskState error, code: %d, msg: %s, reqId: %d", code, msg, reqId));
                CompletionUtils.dispatchFailure(completion, SCError.ofFailed(SCError.QUERY_TASK_STATE_FAILED, msg));
                return;
            }
            List<Task> tasks = new ArrayList<>();
            JSONArray taskArray = object.getJSONArray("tasks");
            // An empty array still counts as success and yields an empty list rather than a
            // failure.
            if (taskArray.length() < 1) {
                CompletionUtils.dispatchSuccess(completion, tasks);
                return;
            }

            // Entries keep the server's order, and each must carry "uid", "taskId" and
            // "taskState". One bad entry throws past the success dispatch below, so the tasks
            // already parsed are discarded and a failure is sent instead.
            for (int i = 0; i < taskArray.length(); i++) {
                JSONObject jsonObject = taskArray.getJSONObject(i);
                Task task = new Task(
                        jsonObject.getString("uid"),
                        jsonObject.getLong("taskId"),
                        jsonObject.getInt("taskState")
                );
                tasks.add(task);
            }
            CompletionUtils.dispatchSuccess(completion, tasks);
        } catch (JSONException e) {
            SCLog.e("sclog", String.format(Locale.US, "QueryTaskState json parse error, msg: %s, reqId: %d", e.getMessage(), reqId));
            // Parser detail stays in the log; the completion gets the fixed text "json error".
            CompletionUtils.dispatchFailure(completion, SCError.ofFailed(SCError.QUERY_TASK_STATE_FAILED, "json error"));
        }
    }

    @Override
    public void onError(int reqId, int code, String msg) {
        SCLog.e(String.format(Locale.US, "RPCQueryTaskState | QueryTaskState error; reqId: %d, code: %d, msg: %s", reqId, code, msg));
        // Unlike the other RPC classes here, a transport error uses the query's own error code
        // rather than RPC_FAILED.
        CompletionUtils.dispatchFailure(completion, SCError.ofFailed(SCError.QUERY_TASK_STATE_FAILED, msg));
    }
}
