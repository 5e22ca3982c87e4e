/*
 * Android support layer for the native Argo code. storeConfigs saves per-module configuration maps
 * as JSON text in SharedPreferences on a background thread, and loadConfigs reads them back.
 * parseRequestBody builds the JSON request body and parseModule turns the server reply into a
 * key-value map. post sends an HTTP POST on a shared fixed pool of five threads and hands the
 * status and body to the native queryCallback on the main thread. getClientId keeps one random
 * identifier, persisted in its own preferences file and cached in a static field.
 */
package com.yy.argo;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Java layer support for Argo: {@link #post(Context, String, String, Map, String) post} sends HTTP requests.
 * <p>
 * Just setup URL and parameter, call the <i>{@link #post(Context, String, String, Map, String) post}</i>
 * method, the response is delivered to the native method <i>{@link #queryCallback(String, Map) queryCallback}</i>
 */
public final class ArgoSupport {
    public static final String TAG = "ArgoSupport";

    /**
     * Keys and expected code read by parseModule; the code must equal "0" as text.
     */
    private static final String CONFIG_CONFIGS = "configs";
    private static final String CONFIG_CODE = "code";
    private static final String CONFIG_SUCCESS_CODE = "0";
    /**
     * Preference file holding one JSON string per module name; the client id is kept in a separate
     * file.
     */
    private static final String SHAREPREFERENCE = "ARGO_PREFRENCE";

    // HTTP success code
    private static final int SUCCESSCODE = 200;

    /**
     * Both the core and the maximum size of the post pool.
     */
    private static final int THREADSIZE = 5;
    /**
     * Created lazily by getCachedThreadPool and shared by every post call.
     */
    private static ExecutorService cachedThreadPool;

    /**
     * Set on the first getClientId call, so the preferences are read only once per process.
     */
    private static String clientId = null;

    /**
     * Synchronized so concurrent first calls cannot create two different ids. It reads the
     * "libargo" preferences (mode 0 is MODE_PRIVATE) and only generates and saves a new random
     * UUID when none is stored; apply writes it in the background while the static field already
     * holds it.
     */
    public static synchronized String getClientId(final Context context) {
        if (clientId == null) {
            SharedPreferences pref = context.getSharedPreferences("libargo", 0x0);
            clientId = pref.getString("clientid", null);
            if (clientId == null) {
                clientId = UUID.randomUUID().toString();
                pref.edit().putString("clientid", clientId).apply();
            }
        }

        return clientId;
    }

    /**
     * All entries go into one JSON object wrapped in a one-element array, e.g. {a=1, b=2} becomes
     * [{"a":"1","b":"2"}]; an entry that JSONObject.put rejects is logged and left out while the
     * rest are kept.
     */
    public static void storeConfigs(final Context context, final String module, final Map<String, String> map) {
        Log.i(TAG, String.format("storeConfigs>, module = %s", module));

        JSONArray mJsonArray = new JSONArray();

        Iterator<Map.Entry<String, String>> mIterator = map.entrySet().iterator();
        JSONObject mJSONObject = new JSONObject();
        while (mIterator.hasNext()) {
            Map.Entry<String, String> mEntry = mIterator.next();
            try {
                mJSONObject.put(mEntry.getKey(), mEntry.getValue());
            } catch (JSONException e) {
                Log.d(TAG, "StoreConfigs error");
            }
        }

        mJsonArray.put(mJSONObject);

        storeConfigsImpl(context, module, mJsonArray);
    }

    /**
     * Writes on a new thread for each call and returns at once, so a loadConfigs made right
     * afterwards may still read the previous value.
     */
    private static void storeConfigsImpl(final Context context, final String module, final JSONArray mJsonArray) {
        Log.i(TAG, String.format("storeConfigs>>, module = %s", module));

        Runnable storeConfig = new Runnable() {
            public void run() {
                Log.i(TAG, String.format("storeConfigs>>>, module = %s", module));

                SharedPreferences preference = context.getSharedPreferences(SHAREPREFERENCE, Context.MODE_PRIVATE);
                SharedPreferences.Editor mEditor = preference.edit();

                // The whole array replaces whatever was stored for this module; commit writes
                // synchronously, here on the background thread.
                mEditor.putString(module, mJsonArray.toString());
                mEditor.commit();
            }
        };
        new Thread(storeConfig).start();
    }

    /**
     * Every object in the stored array is merged into one map: later objects overwrite earlier
     * keys and getString turns non-string values into text. A module never stored reads back as
     * the default, which is not a JSON array, so parsing throws and an empty map is returned, as
     * it is for any malformed data.
     */
    public static Map<String, String> loadConfigs(final Context context, final String module) {
        Log.i(TAG, String.format("loadConfigs(), module = %s", module));

        Map<String, String> loadConfig = null;

        try {
            String configInfo = null;
            JSONArray jsonArray = null;

            SharedPreferences preference = context.getSharedPreferences(SHAREPREFERENCE, Context.MODE_PRIVATE);
            configInfo = preference.getString(module, "");

            jsonArray = new JSONArray(configInfo);

            loadConfig = new HashMap<String, String>(jsonArray.length());

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jbToArray = jsonArray.getJSONObject(i);
                JSONArray names = jbToArray.names();

                if (names != null) {
                    for (int j = 0; j < names.length(); j++) {
                        String name = names.getString(j);
                        loadConfig.put(name, jbToArray.getString(name));
                    }
                }

            }
            return loadConfig;
        } catch (JSONException e) {
            Log.d(TAG, String.format("loadConfigs error, e = %s", e.toString()));
            return new HashMap<String, String>(0);
        }
    }

    /**
     * Create the request body from the Argo module and profiles
     * 
     * @param module
     *            Argo config of moudle
     * @param cache
     *            profiles sent with the request
     * @return The content of Argo
     */
    public static String parseRequestBody(final String module, final Map<String, String> cache) {
        // Double-brace initialisation fills an anonymous HashMap subclass in its initializer and
        // then turns it into a JSON object. For module "m" and cache {k=v} the result is
        // {"scope":"all","module":"m","profiles":{"k":"v"}}, with no guaranteed key order.
        JSONObject jp = new JSONObject(new HashMap<String, Object>(3) {
            {
                put("scope", "all");
                put("module", module);
                put("profiles", new JSONObject(cache));
            }
        });

        return jp.toString();
    }

    /**
     * parse Argo return info form module to HashMap
     * 
     * @param response
     *            format of JSON
     */
    public static Map<String, String> parseModule(final String response) {
        // Errors are returned, not thrown: the map then holds only the key "Error" with a message,
        // so callers tell failure from success by that key.
        Map<String, String> responses = new HashMap<String, String>(1);

        JSONObject parseObj = null;
        JSONArray jsonArray = null;

        // An empty reply is rejected before any JSON parsing.
        if (response.isEmpty()) {
            responses.put("Error", "Response null exception!");
            return responses;
        }

        try {
            parseObj = new JSONObject(response);
        } catch (JSONException e) {
            responses.put("Error", "Init parsing error");
            return responses;
        }

        // Both "configs" and "code" must be present; "configs" is checked first.
        if (!parseObj.has(CONFIG_CONFIGS)) {
            responses.put("Error", "Parsing configs error");
            return responses;
        } else if (!parseObj.has(CONFIG_CODE)) {
            responses.put("Error", "Parsing code error");
            return responses;
        }

        try {
            // The code is compared as text, so only a value whose string form is exactly "0"
            // passes.
            if (!parseObj.getString(CONFIG_CODE).equals(CONFIG_SUCCESS_CODE)) {
                responses.put("Error", "Parsing code value error");
                return responses;
            }

        } catch (JSONException e) {
            responses.put("Error", "Parsing code value exception!");
            return responses;
        }

        try {
            jsonArray = parseObj.getJSONArray(CONFIG_CONFIGS);
        } catch (JSONException e) {
            responses.put("Error", "Parsing configs value exception!");
            return responses;
        }

        Map<String, String> configs = new HashMap<String, String>(jsonArray.length());

        // Each element must itself be an array whose third and fourth entries are the key and
        // value; the first two are ignored. E.g. {"code":"0","configs":[["x","y","k","v"]]} yields
        // {k=v}. One bad element discards everything parsed so far and returns the error map; a
        // repeated key keeps its last value.
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONArray array;
            String key;
            String value;
            try {
                array = jsonArray.getJSONArray(i);
            } catch (JSONException e) {
                responses.put("Error", "Parsing configs array value exception!");
                return responses;
            }
            try {
                key = array.getString(2);
                value = array.getString(3);
                configs.put(key, value);
            } catch (JSONException e) {
                responses.put("Error", "Parsing configs array string value exception!");
                return responses;
            }
        }
        return configs;
    }

    /**
     * Only logs; requests already queued in the pool keep running.
     */
    public static void stop() {
        Log.d(TAG, "Stop Argo");
    }

    /**
     * Entrance for invoke post to connect Argo server
     * 
     * @param context
     *            Context
     * @param traceId
     *            Each HTTP request unique identifier, readback in callback.
     * @param urlString
     *            The URL of the HTTP request
     * @param headers
     *            The key-value pairs of HTTP header info needed in HTTP request.
     * @param body
     *            The body of HTTP request in format of string.
     */
    public static void post(final Context context, final String traceId, final String urlString,
            final Map<String, String> headers, final String body) {
        // Create the only thread pool
        getCachedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection urlConnection = null;
                OutputStream outputStream = null;
                // Gets "code" and "resp" and is captured by the main-thread callback; its capacity
                // of 2 matches those two keys.
                final Map<String, String> result = new HashMap<String, String>(2);

                try {

                    URL url = new URL(urlString);
                    // The connection is wrapped by Firebase Performance instrumentation, then cast
                    // to HttpURLConnection for the POST settings below.
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

                    urlConnection.setRequestMethod("POST");
                    // A read may wait 6 seconds and connecting 10 seconds before a timeout
                    // exception, which the catch turns into code -1000.
                    urlConnection.setReadTimeout(6000);
                    urlConnection.setConnectTimeout(10000);
                    urlConnection.setDoOutput(true);

                    for (Map.Entry<String, String> item : headers.entrySet()) {
                        urlConnection.setRequestProperty(item.getKey(), item.getValue());
                    }

                    outputStream = urlConnection.getOutputStream();
                    // The body is encoded with the platform default charset; closing the stream
                    // finishes the upload before the status is read.
                    outputStream.write(body.getBytes());
                    outputStream.flush();
                    outputStream.close();

                    // Blocks until the server's status line arrives.
                    int responseStatus = urlConnection.getResponseCode();
                    result.put("code", String.valueOf(responseStatus));

                    // Only status 200 counts as success; any other status, including other 2xx
                    // codes, reads the error stream. getErrorStream returns null when there is no
                    // error body; the read then throws and the catch reports -1000 instead of the
                    // status.
                    if (responseStatus == SUCCESSCODE) {
                        result.put("resp", ArgoSupport.getStringFromInputStream(urlConnection.getInputStream()));

                    } else {
                        result.put("resp", ArgoSupport.getStringFromInputStream(urlConnection.getErrorStream()));
                    }

                    // The callback goes to the native layer; post it to the main thread
                    // instead of calling it on the sending thread
                    (new Handler(Looper.getMainLooper())).post(new Runnable() {
                        @Override
                        public void run() {
                            queryCallback(traceId, result);
                        }
                    });
                } catch (Throwable e) {
                    // Any failure ends here, from a bad URL, null headers or body, a timeout or an
                    // I/O error. "-1000" sets it apart from HTTP status codes and overwrites any
                    // code already stored.
                    result.put("code", "-1000");
                    String message = e.getMessage();
                    result.put("resp", message == null ? "Unknown HTTP exception" : message);

                    // The callback goes to the native layer; post it to the main thread
                    // instead of calling it on the sending thread
                    (new Handler(Looper.getMainLooper())).post(new Runnable() {
                        @Override
                        public void run() {
                            queryCallback(traceId, result);
                        }
                    });
                } finally {
                    // Runs after the response is fully read, so disconnecting cannot affect the
                    // callback, which only uses the map.
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }
            }
        });
    }

    /**
     * exchange InputStream to string
     * 
     * @param is
     *            InputStream
     * @return InputStream to String
     * @throws IOException
     *             catch error for exception
     */
    private static String getStringFromInputStream(InputStream is) throws IOException {
        // Copies the stream in 1024-byte chunks until read returns -1, closes it, and decodes the
        // bytes with the platform default charset.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = is.read(buffer)) != -1) {
            outputStream.write(buffer, 0, len);
        }
        is.close();
        String state = outputStream.toString();
        outputStream.close();
        return state;
    }

    /**
     * Starting value for the pool and thread counters, so numbering begins at 1.
     */
    private static final int ATOMICINTEGER = 1;

    /**
     * Synchronized lazy creation so concurrent posts share one pool. Core and maximum size are
     * both five and the LinkedBlockingQueue is unbounded, so a sixth concurrent post waits in the
     * queue instead of being rejected or starting another thread; the zero keep-alive does not
     * apply to core threads.
     */
    private static synchronized ExecutorService getCachedThreadPool() {
        if (cachedThreadPool == null) {
            ThreadFactory threadFactory = new DefaultThreadFactory(5, "argo-pool-d-");
            cachedThreadPool = new ThreadPoolExecutor(THREADSIZE, THREADSIZE, 0, TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue(), threadFactory);
        }
        return cachedThreadPool;
    }

    private static class DefaultThreadFactory implements ThreadFactory {
        /**
         * Static, so each new factory takes the next pool number; only getCachedThreadPool creates
         * one, which gives the prefix "argo-pool-d-1-thread-".
         */
        private static final AtomicInteger POOLNUMBER = new AtomicInteger(ATOMICINTEGER);
        private final ThreadGroup group;
        private final AtomicInteger threadNumber = new AtomicInteger(ATOMICINTEGER);
        private final String namePrefix;
        private final int threadPriority;

        DefaultThreadFactory(int threadPriority, String namePrefix) {
            this.threadPriority = threadPriority;
            group = Thread.currentThread().getThreadGroup();
            this.namePrefix = namePrefix + POOLNUMBER.getAndIncrement() + "-thread-";
        }

        public Thread newThread(Runnable r) {
            // Names run argo-pool-d-1-thread-1, -2 and so on, and a stack size of 0 leaves the
            // choice to the VM. Threads are forced non-daemon and given the passed priority, 5
            // from getCachedThreadPool, which equals Thread.NORM_PRIORITY.
            Thread t = new Thread(group, r, namePrefix + threadNumber.getAndIncrement(), 0);
            if (t.isDaemon())
                t.setDaemon(false);
            t.setPriority(threadPriority);
            return t;
        }
    }

    /**
     * Implemented in native code; post calls it on the main thread with the traceId and a map
     * holding "code" (the HTTP status or "-1000") and "resp" (the body or an error message).
     */
    private static native void queryCallback(final String traceId, final Map<String, String> responses);
}
