package com.dallevex.keke.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import okhttp3.mockwebserver.MockResponse;

/**
 * Argo, the remote configuration that the media SDK asks for: the configs of the module in the
 * request body, seeded under config.argo. Argo reads its own format, not the app's envelope:
 * {"code":0,"configs":[[module, scope, key, value], ...]}.
 */
final class ArgoEndpoints implements LocalServer.Endpoints {

    @Override
    public void register(LocalServer server) {
        server.route("/argo/config", call -> {
            String module = call.getString("module", "");
            JsonObject seeded = call.state.config.getAsJsonObject("argo").getAsJsonObject(module);
            JsonArray configs = new JsonArray();
            if (seeded != null) {
                for (Map.Entry<String, JsonElement> e : seeded.entrySet()) {
                    JsonArray row = new JsonArray();
                    row.add(module);
                    row.add(call.getString("scope", "all"));
                    row.add(e.getKey());
                    row.add(e.getValue());
                    configs.add(row);
                }
            }
            return new MockResponse().setHeader("Content-Type", "application/json")
                    .setBody(Json.GSON.toJson(Json.obj("code", 0, "configs", configs)));
        });
    }
}
