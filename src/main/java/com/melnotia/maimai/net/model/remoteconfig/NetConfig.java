/*
 * Holds heartbeat tuning values read from remote configuration JSON, with Gson mapping each
 * snake_case key to its camelCase field through @SerializedName; toString prints all four values.
 */
package com.melnotia.maimai.net.model.remoteconfig;

import com.google.gson.annotations.SerializedName;

public class NetConfig {

    @SerializedName("heartbeat_max_failure")
    public int heartbeatMaxFailure;
    @SerializedName("heartbeat_timeout")
    public int heartbeatTimeout;
    /**
     * The key string must match the JSON key exactly as spelled, otherwise Gson leaves this field
     * at 0.
     */
    @SerializedName("room_reartbeat_interval")
    public int roomReartbeatInterval;
    @SerializedName("heartbeat_interval")
    public int heartbeatInterval;

    @Override
    public String toString() {
        return "NetConfig{" +
                "heartbeat_max_failure = '" + heartbeatMaxFailure + '\'' +
                ",heartbeat_timeout = '" + heartbeatTimeout + '\'' +
                ",room_reartbeat_interval = '" + roomReartbeatInterval + '\'' +
                ",heartbeat_interval = '" + heartbeatInterval + '\'' +
                "}";
    }
}
