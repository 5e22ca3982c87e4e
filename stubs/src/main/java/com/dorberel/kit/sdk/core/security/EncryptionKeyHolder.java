// Stand-in for Snap Kit (core, package renamed com.dorberel.kit.sdk; not served): the key of the secure preferences, and whether it is new (then the old values are unreadable).
package com.dorberel.kit.sdk.core.security;

import java.security.Key;

public class EncryptionKeyHolder {
    private final Key key;
    private final boolean keyChanged;

    EncryptionKeyHolder(Key key, boolean keyChanged) {
        this.key = key;
        this.keyChanged = keyChanged;
    }

    public Key getKey() {
        return key;
    }

    public boolean isKeyChanged() {
        return keyChanged;
    }
}
