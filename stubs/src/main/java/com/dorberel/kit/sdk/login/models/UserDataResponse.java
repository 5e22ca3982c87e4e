// Stand-in for Snap Kit (package renamed com.dorberel.kit.sdk; not served): the answer of the user-data query: data.me (externalId, displayName, bitmoji avatar).
package com.dorberel.kit.sdk.login.models;

public class UserDataResponse {
    public Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        public Me me;

        public Me getMe() {
            return me;
        }
    }

    public static class Me {
        public String externalId;
        public String displayName;

        public String getExternalId() {
            return externalId;
        }

        public String getDisplayName() {
            return displayName;
        }
    }
}
