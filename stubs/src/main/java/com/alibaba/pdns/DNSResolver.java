// Stand-in for Alibaba Cloud's public-DNS SDK (com.alibaba.pdns), which no registry here serves:
// names are resolved for real through the system resolver and their IPv4 addresses kept for a minute.
package com.alibaba.pdns;

import android.content.Context;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DNSResolver {
    private static final long TTL_MILLIS = 60_000;
    private static final DNSResolver INSTANCE = new DNSResolver();
    private static final Set<String> KEEP_ALIVE = new HashSet<>();

    private final Map<String, String[]> cache = new ConcurrentHashMap<>();
    private final Map<String, Long> resolvedAt = new ConcurrentHashMap<>();
    private final ExecutorService background = Executors.newSingleThreadExecutor();

    /** The account of the cloud service; lookups here need none. */
    public static void Init(Context context, String accountId, String accessKeyId, String accessKeySecret) {
    }

    public static DNSResolver getInstance() {
        return INSTANCE;
    }

    /** These names are looked up again in the background whenever their addresses expire. */
    public static synchronized void setKeepAliveDomains(String[] domains) {
        KEEP_ALIVE.addAll(Arrays.asList(domains));
    }

    public void preLoadDomains(String qType, String[] domains) {
        for (String domain : domains) {
            background.execute(() -> getIPV4ByHost(domain));
        }
    }

    /** The cached addresses; expired ones only when allowExpired. Null when there are none. */
    public String[] getIpv4ByHostFromCache(String host, boolean allowExpired) {
        String[] ips = cache.get(host);
        if (ips == null) {
            return null;
        }
        boolean expired = System.currentTimeMillis() - resolvedAt.get(host) > TTL_MILLIS;
        if (expired && KEEP_ALIVE.contains(host)) {
            background.execute(() -> getIPV4ByHost(host));
        }
        return expired && !allowExpired ? null : ips;
    }

    /** Looks the name up now; its first IPv4 address, or null when it has none. */
    public String getIPV4ByHost(String host) {
        List<String> ips = new ArrayList<>();
        try {
            for (InetAddress address : InetAddress.getAllByName(host)) {
                if (address instanceof Inet4Address) {
                    ips.add(address.getHostAddress());
                }
            }
        } catch (UnknownHostException e) {
            return null;
        }
        if (ips.isEmpty()) {
            return null;
        }
        resolvedAt.put(host, System.currentTimeMillis());
        cache.put(host, ips.toArray(new String[0]));
        return ips.get(0);
    }
}
