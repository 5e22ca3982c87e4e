package com.dallevex.keke.server;

import com.google.gson.JsonObject;

/** Feedback and reports of users: each is kept in the state; one without content (or reasons) is refused. */
final class ReportEndpoints implements LocalServer.Endpoints {

    @Override
    public void register(LocalServer server) {
        server.route("/support/feedback/submit", call -> {
            call.uid();
            if (call.getString("content", "").trim().isEmpty()) {
                throw new ApiError(400, "the feedback is empty");
            }
            call.state.feedbacks.add(call.params);
            return "";
        });
        server.route("/support/accusation/accuse", call -> {
            long reporter = call.uid();
            call.state.user(call.requireLong("uid"));
            if (call.getString("reasons", "").isEmpty()) {
                throw new ApiError(400, "choose a reason");
            }
            JsonObject report = call.params.deepCopy();
            report.addProperty("reporter", reporter);
            call.state.accusations.add(report);
            return "";
        });
    }
}
