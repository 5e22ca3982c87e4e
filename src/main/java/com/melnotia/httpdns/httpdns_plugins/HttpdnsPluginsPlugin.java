/*
 * Bridges a Flutter method channel named "httpdns_plugins" to DNSResolver. "init" configures the
 * resolver with account credentials and optional keep-alive and preload domain lists.
 * "getIpAddress" resolves one host to an IPv4 string on a worker thread. Engine attach installs
 * the channel handler and makes sure a live thread pool exists; engine detach removes the handler
 * and shuts the pool down. The activity callbacks keep mContext pointing at the current activity,
 * so "init" uses whatever mContext holds when it is called, which is null before an activity
 * attaches or after it detaches.
 */
package com.melnotia.httpdns.httpdns_plugins;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.pdns.DNSResolver;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpdnsPluginsPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {
    private static final String TAG = "HttpdnsPluginsPlugin";
    /// The MethodChannel that will the communication between Flutter and native Android
    ///
    /// This local reference serves to register the plugin with the Flutter Engine and unregister it
    /// when the Flutter Engine is detached from the Activity
    private MethodChannel channel;
    private Context mContext;
    /**
     * Lookups run on this pool of five threads. A shut-down executor rejects new tasks, so the
     * pool is replaced on the next engine attach after onDetachedFromEngine has shut it down.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(5);
    /**
     * Bound to the main looper so that replies computed on pool threads are delivered from the
     * main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        // Only a pool already shut down by an earlier detach is replaced; a first attach keeps the
        // pool created with the field.
        if (executor.isShutdown()) {
            executor = Executors.newFixedThreadPool(5);
        }
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "httpdns_plugins");
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (call.method.equals("init")) {
            String accountId = call.argument("accountId");
            String accessKeyId = call.argument("accessKeyId");
            String accessKeySecret = call.argument("accessKeySecret");
            List<String> keepAliveDomains = call.argument("keepAliveDomains");
            List<String> preLoadDomains = call.argument("preLoadDomains");
            // Init runs before the domain lists are applied, so both lists are set on an already
            // configured resolver. Each list is skipped when it is absent or empty, and the call
            // always answers true.
            DNSResolver.Init(mContext, accountId, accessKeyId, accessKeySecret);
            if (keepAliveDomains != null && !keepAliveDomains.isEmpty()) {
                // 设置需要保活的域名
                DNSResolver.setKeepAliveDomains(keepAliveDomains.toArray(new String[0]));
            }
            if (preLoadDomains != null && !preLoadDomains.isEmpty()) {
                DNSResolver.getInstance().preLoadDomains("1", preLoadDomains.toArray(new String[0]));
            }
            result.success(true);
        } else if (call.method.equals("getIpAddress")) {
            String domain = call.argument("resolverName");
            // A missing or empty "resolverName" answers null at once, without submitting anything
            // to the pool.
            if (!TextUtils.isEmpty(domain)) {
                getIpAddress(result, domain);
            } else {
                result.success(null);
            }
        } else {
            result.notImplemented();
        }
    }

    void getIpAddress(MethodChannel.Result result, String domain) {
        // The cached lookup is tried first, and only a null or empty cache result falls through to
        // getIPV4ByHost, so a host with cached entries never triggers a fresh query. For example,
        // if the cache holds two addresses, only the first is sent back.
        executor.execute(() -> {
            try {
                String ip = null;
                String[] ipStrings = DNSResolver.getInstance().getIpv4ByHostFromCache(domain, true);
                if (ipStrings == null || ipStrings.length == 0) {
                    ip = DNSResolver.getInstance().getIPV4ByHost(domain);
                } else {
                    ip = ipStrings[0];
                }

                String finalIp = ip;
                // Flutter results must be answered on the main thread, so the reply is posted to
                // the main looper. Each path replies exactly once, with null when
                // nothing resolved.
                mHandler.post(() -> {
                    // Wrapping the reply in a local Runnable keeps any exception thrown by
                    // result.success inside the posted task, where it is printed instead of
                    // propagating out of it.
                    Runnable dofun = () -> {
                        try {
                            if (finalIp != null) {
                                result.success(finalIp);
                            } else {
                                result.success(null);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    };
                    dofun.run();
                });
            } catch (Exception e) {
                e.printStackTrace();
                // A failure in either lookup still produces a null reply on the main thread, so
                // the Dart side's call always completes.
                Log.e(TAG, "Error resolving IP address", e);
                mHandler.post(() -> {
                    Runnable dofun = () -> {
                        try {
                            result.success(null);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    };

                    dofun.run();
                });
            }
        });
    }


    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        // Clearing the handler stops new calls. Shutdown lets queued lookups finish but refuses
        // new ones until the next attach recreates the pool.
        channel.setMethodCallHandler(null);
        executor.shutdown();
    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        // The activity is the context later passed to DNSResolver.Init.
        mContext = binding.getActivity();
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        // Cleared during a configuration change; onReattachedToActivityForConfigChanges restores
        // it through onAttachedToActivity.
        mContext = null;
    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        onAttachedToActivity(binding);
    }

    @Override
    public void onDetachedFromActivity() {
        mContext = null;
    }
}
