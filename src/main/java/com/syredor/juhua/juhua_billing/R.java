package com.syredor.juhua.juhua_billing;

public final class R {
    private R() {
    }
}
