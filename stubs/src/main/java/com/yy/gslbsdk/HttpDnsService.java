// Stand-in for the YY GSLB HTTP-DNS SDK (com.yy.gslbsdk), which no registry here serves: names are
// resolved for real through the system resolver; pre-resolved names are looked up in the background.
package com.yy.gslbsdk;

import android.content.Context;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpDnsService {
    private static HttpDnsService service;

    private final ExecutorService background = Executors.newSingleThreadExecutor();

    /**
     * The context and the four string arguments are ignored in this stub, unlike the real SDK,
     * which uses them to set up its HTTP-DNS lookups.
     */
    public static synchronized HttpDnsService getService(Context context, String appId, String userName,
            String encryptId, String crpKey) {
        if (service == null) {
            service = new HttpDnsService();
        }
        return service;
    }

    public static synchronized void destroyService() {
        if (service != null) {
            service.background.shutdown();
            service = null;
        }
    }

    public DnsResultInfo getIpsByHost(String host) {
        DnsResultInfo info = new DnsResultInfo();
        try {
            InetAddress[] addresses = InetAddress.getAllByName(host);
            info.mIps = new String[addresses.length];
            for (int i = 0; i < addresses.length; i++) {
                info.mIps[i] = addresses[i].getHostAddress();
            }
        } catch (UnknownHostException e) {
            info.mErrorCode = DnsResultInfo.NOT_RESOLVED;
        }
        return info;
    }

    public void setPreResolveHosts(ArrayList<String> hosts) {
        for (String host : hosts) {
            background.execute(() -> getIpsByHost(host));
        }
    }
}
