// Stand-in for Snap Kit (core and login, package renamed com.dorberel.kit.sdk; not served): the Snapchat OAuth token: ask for one, or drop it.
package com.dorberel.kit.sdk.core.networking;

public interface AuthTokenManager {
    void revokeToken();

    void startTokenGrant();
}
