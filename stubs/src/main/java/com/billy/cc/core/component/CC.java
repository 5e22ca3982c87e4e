// Stand-in for the CC component bus (com.billy.android:cc): routes a call by component name and action to the registered IComponent and returns the result it sends.
package com.billy.cc.core.component;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A call to a component. Components are found by name among the classes listed in the resources
 * META-INF/services/com.billy.cc.core.component.IComponent (as the library's build plugin registers
 * them); a listed class missing from the build is skipped.
 */
public class CC {
    private static final String REGISTRY = "META-INF/services/" + IComponent.class.getName();
    private static final long ASYNC_WAIT_MS = 3000;
    private static final AtomicInteger ids = new AtomicInteger();
    private static final Map<String, CCResult> results = new HashMap<>();
    private static Map<String, IComponent> components;

    private final String componentName;
    private final String actionName;
    private final Context context;
    private final Map<String, Object> params;
    private final String callId;

    private CC(Builder b) {
        componentName = b.componentName;
        actionName = b.actionName;
        context = b.context;
        params = b.params;
        callId = componentName + ":" + ids.incrementAndGet();
    }

    public static Builder obtainBuilder(String componentName) {
        return new Builder(componentName);
    }

    /** A component reports the result of a call by its id. */
    public static void sendCCResult(String callId, CCResult result) {
        if (callId == null) return;
        synchronized (results) {
            results.put(callId, result == null ? CCResult.error() : result);
            results.notifyAll();
        }
    }

    public Context getContext() {
        return context;
    }

    public String getActionName() {
        return actionName;
    }

    public String getCallId() {
        return callId;
    }

    @SuppressWarnings("unchecked")
    public <T> T getParamItem(String key) {
        return (T) params.get(key);
    }

    @SuppressWarnings("unchecked")
    public <T> T getParamItem(String key, T defaultValue) {
        Object value = params.get(key);
        return value == null ? defaultValue : (T) value;
    }

    /** Runs the call and returns the component's result, waiting a while for one sent later. */
    public CCResult call() {
        // Components are read from service-list resources rather than the library's build-time
        // registration, and a name that is not found gives a plain error result with no error
        // code.
        IComponent component = components().get(componentName);
        if (component == null) {
            return CCResult.error();
        }
        boolean later = component.onCall(this);
        synchronized (results) {
            long end = System.currentTimeMillis() + ASYNC_WAIT_MS;
            try {
                // The wait for a later result is fixed at ASYNC_WAIT_MS, because the Builder has
                // no setTimeout as the library's has; when it runs out, the result is a plain
                // error rather than a timeout code.
                while (later && !results.containsKey(callId) && System.currentTimeMillis() < end) {
                    results.wait(Math.max(1, end - System.currentTimeMillis()));
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            CCResult result = results.remove(callId);
            return result != null ? result : CCResult.error();
        }
    }

    private static synchronized Map<String, IComponent> components() {
        if (components == null) {
            components = new java.util.concurrent.ConcurrentHashMap<>();
            try {
                Enumeration<URL> lists = CC.class.getClassLoader().getResources(REGISTRY);
                while (lists.hasMoreElements()) {
                    try (BufferedReader in = new BufferedReader(new InputStreamReader(lists.nextElement().openStream(), StandardCharsets.UTF_8))) {
                        for (String line; (line = in.readLine()) != null; ) {
                            line = line.trim();
                            if (line.isEmpty() || line.startsWith("#")) continue;
                            try {
                                IComponent c = (IComponent) Class.forName(line).getDeclaredConstructor().newInstance();
                                components.put(c.getName(), c);
                            } catch (ReflectiveOperationException | LinkageError | ClassCastException ignored) {
                                // a component left out of this build
                            }
                        }
                    }
                }
            } catch (java.io.IOException ignored) {
            }
        }
        return components;
    }

    public static class Builder {
        private final String componentName;
        private String actionName;
        private Context context;
        private final Map<String, Object> params = new HashMap<>();

        private Builder(String componentName) {
            this.componentName = componentName;
        }

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setActionName(String actionName) {
            this.actionName = actionName;
            return this;
        }

        public Builder addParam(String key, Object value) {
            params.put(key, value);
            return this;
        }

        public Builder addParams(Map<String, Object> values) {
            if (values != null) params.putAll(values);
            return this;
        }

        public CC build() {
            return new CC(this);
        }
    }
}
