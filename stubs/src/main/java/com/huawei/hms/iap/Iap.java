// Stand-in for HMS IAP's entry point (com.huawei.hms.iap), which no registry here serves.
package com.huawei.hms.iap;

import android.content.Context;

public final class Iap {
    private static final IapClient CLIENT = new IapClient();

    private Iap() {
    }

    /** One store for the whole app, as on a device. */
    public static IapClient getIapClient(Context context) {
        return CLIENT;
    }
}
