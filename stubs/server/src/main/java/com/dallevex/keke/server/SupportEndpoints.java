package com.dallevex.keke.server;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

/**
 * Support: the client's error reports and network trace lines are kept in the state; the update
 * check answers the release of the seed's config "appRelease" (version, file, notice, force,
 * showOfficeDownload), to be noticed when it is newer than the version that asks.
 */
final class SupportEndpoints implements LocalServer.Endpoints {

    @Override
    public void register(LocalServer server) {
        server.route("/support/report/clientError", call -> {
            call.state.clientErrors.add(call.params);
            return "";
        });
        server.route("/support/report/traceInfo", call -> {
            for (String line : new String(call.body, StandardCharsets.UTF_8).split("\n")) {
                if (!line.isEmpty()) {
                    call.state.traceLines.add(line);
                }
            }
            return "";
        });
        server.route("/support/app/getAppUpInfo", call -> {
            JsonObject release = call.state.config.getAsJsonObject("appRelease");
            String version = release.get("version").getAsString();
            return Json.obj("sVersion", version,
                    "sUrl", call.server.url("/app/" + release.get("file").getAsString()),
                    "sNotice", release.get("notice").getAsString(),
                    "isForce", release.get("force").getAsBoolean(),
                    "isNeedNotice", compare(version, call.getString("version", "")) > 0,
                    "showOfficeDownload", release.get("showOfficeDownload").getAsBoolean());
        });
    }

    /** Compares dotted version numbers part by part; a missing or non-numeric part counts as 0. */
    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(part(x, i), part(y, i));
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
