// Stand-in for the YY SCLog SDK's channel: an RPC is a request to a service's function with a JSON
// body, answered with bytes or an error by the app's signalling channel.
package com.yy.spidercrab.mode;

public interface IChannelMode {

    interface RPC {
        RPCRequest getRequest();

        void onSuccess(int reqId, byte[] data);

        void onError(int reqId, int code, String msg);
    }

    final class RPCRequest {
        public final String service;
        public final String function;
        public final String json;

        public RPCRequest(String service, String function, String json) {
            this.service = service;
            this.function = function;
            this.json = json;
        }
    }
}
