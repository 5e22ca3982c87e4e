package com.melnotia.maimai;

import com.melnotia.maimai.net.model.jce.UserInfo;

/** Who this client is: the logged-in user, whose iMMId analytics rows carry. */
public final class ClientContext {

    private ClientContext() {
    }

    public static final class ClientIdHolder {
        private ClientIdHolder() {
        }

        public static UserInfo get() {
            return AppGlobals.userInfoProperty.get();
        }
    }
}
