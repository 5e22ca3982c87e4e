// Stand-in for Snap Kit (core, package renamed com.dorberel.kit.sdk; not served): names the device's key pair; its public data is saved so that a new pair is noticed.
package com.dorberel.kit.sdk.core.security;

import android.content.Context;

import java.security.KeyStore;
import java.util.Objects;
import java.util.UUID;

public class RsaKeyManager {
    private final PublicKeyData publicKeyData;

    public RsaKeyManager(KeyStore keyStore, Context context, PublicKeyData saved) {
        publicKeyData = saved != null ? saved : new PublicKeyData(UUID.randomUUID().toString());
    }

    public PublicKeyData getPublicKeyData() {
        return publicKeyData;
    }

    public static class PublicKeyData {
        private final String id;

        public PublicKeyData(String id) {
            this.id = id;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof PublicKeyData && Objects.equals(id, ((PublicKeyData) o).id);
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(id);
        }
    }
}
