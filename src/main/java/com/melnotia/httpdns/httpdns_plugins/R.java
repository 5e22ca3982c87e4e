package com.melnotia.httpdns.httpdns_plugins;

public final class R {
    private R() {
    }
}
