package com.melnotia.plugins;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The host's part that a Flutter engine plays for a plug-in: attaches it with the application's
 * context and an activity, sends calls on its channels as the Dart side would, and prints each
 * answer and each call that the plug-in sends back.
 */
public final class PluginHost implements BinaryMessenger, ActivityPluginBinding {
    /** How long the host waits for one answer. */
    private static final long ANSWER_MILLIS = 5000;

    private final Activity activity;
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new LinkedHashMap<>();
    private final List<PluginRegistry.ActivityResultListener> resultListeners = new ArrayList<>();
    /** The calls that the plug-in sent to the host, in order. */
    public final List<MethodCall> received = new CopyOnWriteArrayList<>();

    public PluginHost(Activity activity) {
        this.activity = activity;
    }

    public void attach(FlutterPlugin plugin) {
        plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(activity.getApplicationContext(), this));
        if (plugin instanceof ActivityAware) {
            ((ActivityAware) plugin).onAttachedToActivity(this);
        }
        System.out.println("attached " + plugin.getClass().getSimpleName() + ", channels " + handlers.keySet());
    }

    /** The channels that attached plug-ins answer on. */
    public List<String> channels() {
        return new ArrayList<>(handlers.keySet());
    }

    /** Sends a call and runs the main thread until its one answer comes; the answer, or the error's code. */
    public Object call(String channel, String method, Object arguments) throws InterruptedException {
        Answer answer = new Answer();
        handlers.get(channel).onMethodCall(new MethodCall(method, arguments), answer);
        long end = System.currentTimeMillis() + ANSWER_MILLIS;
        while (!answer.done && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        System.out.println(channel + " " + method + "(" + arguments + ") -> "
                + (answer.done ? answer.value : "no answer"));
        return answer.value;
    }

    /** Runs the main thread for a while, so that the plug-in's later calls arrive. */
    public void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The arguments of the plug-in's calls of that method, in order. */
    public List<Object> receivedArguments(String method) {
        List<Object> out = new ArrayList<>();
        for (MethodCall call : received) {
            if (call.method.equals(method)) {
                out.add(call.arguments);
            }
        }
        return out;
    }

    @Override
    public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    @Override
    public void send(String channel, MethodCall call) {
        received.add(call);
        System.out.println(channel + " <- " + call.method + "(" + call.arguments + ")");
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public void addActivityResultListener(PluginRegistry.ActivityResultListener listener) {
        resultListeners.add(listener);
    }

    @Override
    public void removeActivityResultListener(PluginRegistry.ActivityResultListener listener) {
        resultListeners.remove(listener);
    }

    /** Error answers are given as "error:" and their code. */
    private static final class Answer implements MethodChannel.Result {
        volatile boolean done;
        volatile Object value;

        @Override
        public void success(Object result) {
            finish(result);
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            finish("error:" + errorCode + " " + errorMessage);
        }

        @Override
        public void notImplemented() {
            finish("notImplemented");
        }

        private void finish(Object result) {
            if (done) {
                throw new IllegalStateException("answered twice");
            }
            value = result;
            done = true;
        }
    }
}
