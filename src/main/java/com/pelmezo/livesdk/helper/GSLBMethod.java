/*
 * Wraps the GSLB HttpDnsService for HTTP-based DNS lookups. initService creates the service and
 * destroyService tears it down. In between, hosts are resolved into a text result returned as
 * bytes, and a host list can be registered for pre-resolution. While mService is null, both lookup
 * methods only log and return.
 */
package com.pelmezo.livesdk.helper;

import android.content.Context;

import com.pelmezo.livesdk.log.ThunderLog;
import com.yy.gslbsdk.DnsResultInfo;
import com.yy.gslbsdk.HttpDnsService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GSLBMethod {

    private static final String TAG = "GSLBMethod";

    private HttpDnsService mService = null;

    public void init() {
    }

    /**
     * The argument must be an android Context, or the cast throws ClassCastException.
     */
    public void initService(Object applicationContext) {
        String appId = "YOUR_GSLB_APP_ID";
        String userName = null;
        String encryptId = null;
        String crpKey = null;
        mService = HttpDnsService.getService((Context)applicationContext, appId, userName, encryptId, crpKey);

        ThunderLog.warn(TAG, "initService %s", mService);
    }

    public void destroyService() {
        ThunderLog.warn(TAG, "destroyService");

        HttpDnsService.destroyService();
        // Clearing the field sends later lookups down the not-initialised path.
        mService = null;
    }

    public byte[] dnsGetByNameWithHost(String host) {
        String result = new String();
        if (mService == null) {
            ThunderLog.warn(TAG, "dnsGetByNameWithHost GSLB service not init");
            return result.getBytes();
        }

        if (ThunderLog.isInfoValid()) {
            ThunderLog.info(TAG, "dnsGetByNameWithHost host=%s", host);
        }

        DnsResultInfo dnri = mService.getIpsByHost(host);

        if (dnri.mErrorCode == 0) // 请求成功
        {
            result += "success|";
            for (String ip : dnri.mIps) {
                result += ip + ",";
            }
        }
        else
        {
            result += "fail|" + dnri.mErrorCode;
        }

        ThunderLog.release(TAG, "dnsGetByNameWithHost ret=%s", result);

        return result.getBytes();
    }

    public void dnsSetPreResolveHosts(String hostString) {
        if (mService == null) {
            ThunderLog.warn(TAG, "dnsSetPreResolveHosts GSLB service not init");
            return;
        }
        // Hosts are separated by "|", so "a.com|b.com" becomes two entries; the fixed-size
        // Arrays.asList view is copied into an ArrayList before it is handed over.
        List<String> hosts = Arrays.asList(hostString.split("\\|"));
        mService.setPreResolveHosts(new ArrayList<String>(hosts));

        if (ThunderLog.isInfoValid()) {
            ThunderLog.info(TAG, "dnsSetPreResolveHosts host=%s", hostString);
        }
    }
}
