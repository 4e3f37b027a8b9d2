/*
 * Delivers monitoring JSON to an analytics tracker SDK that is reached only through reflection, so
 * this class builds without that SDK on the classpath. init only stores the context. The first
 * reportEvent configures and initialises the tracker under a lock. Every call wraps the JSON under
 * the key monitor in a single-event object and hands it to the tracker's delayed-event method.
 * Reflection failures are caught and logged, so when the tracker classes are absent nothing is
 * reported and the caller is not told.
 */
package analytics.collect.event;

import android.content.Context;
import android.util.Log;

import analytics.collect.BaseCollector;

import static net.zalrorix.sdk.log.Logger.debug;
import static net.zalrorix.sdk.log.Logger.enabled;
import static net.zalrorix.sdk.log.Logger.error;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class DefaultCollector extends BaseCollector {

    /**
     * Becomes true once the one-time tracker setup has been attempted, whether or not that setup
     * succeeded.
     */
    private final AtomicBoolean initStatus = new AtomicBoolean(false);
    private Context context;
    /**
     * Reflective handles are cached after the first successful lookup, so later reports skip
     * Class.forName and getMethod. They stay null while lookup keeps failing, and each report then
     * retries the lookup.
     */
    private Constructor<?> singleEventConstructor = null;
    private Method onDelayEvent = null;

    @Override
    public void init(Context context) {
        this.context = context;
    }

    @Override
    public void reportEvent(String jsonMsg) {
        // Without a context from init the tracker cannot be initialised, so the event is dropped.
        if (null == context) {
            Log.i("DefaultCollector", "report event failed for context is null!");
            return;
        }
        // Double-checked locking: the outer check avoids taking the lock on every report, and the
        // inner check stops two threads that both saw false from running setup twice.
        if (!initStatus.get()) {
            synchronized (initStatus) {
                if (!initStatus.get()) {
                    initSdk();
                    try {
                        // The manual-report call has its own try, so a failure here still lets
                        // initStatus be set and reporting continue.
                        Class<?> tracker = Class.forName("com.vivo.analytics.VivoSDKTracker");
                        Method m = tracker.getMethod("manualReport", String.class);
                        m.invoke(null, "YOUR_APP_ID");
                    } catch (Throwable t) {
                        if (enabled) {
                            error("DefaultCollector", "onEvent manualReport exception:" + t);
                        }
                    }
                    // Set after the attempt whatever the outcome, so a failed setup is not retried
                    // on later events.
                    initStatus.set(true);
                }
            }
        }
        Map<String, String> map = new HashMap<>();
        map.put("monitor", jsonMsg);
        try {
            if (null == singleEventConstructor) {
                Class<?> singleEventClass = Class.forName("com.vivo.analytics.single.SingleEvent");
                singleEventConstructor = singleEventClass.getConstructor(String.class, String.class, String.class, Map.class);
            }
            // A new event object is built for every report; only the constructor is reused.
            Object event = singleEventConstructor.newInstance("00001|YOUR_APP_ID", "", "", map);
            if (null == onDelayEvent) {
                Class<?> tracker = Class.forName("com.vivo.analytics.VivoSDKTracker");
                Class<?> ev = Class.forName("com.vivo.analytics.core.event.Event");
                onDelayEvent = tracker.getMethod("onDelayEvent", String.class, ev);
            }
            onDelayEvent.invoke(null, "YOUR_APP_ID", event);

            if (enabled) {
                debug("DefaultCollector", "monitor event data:" + jsonMsg);
            }
        } catch (Exception e) {
            if (enabled) {
                error("DefaultCollector", "onEvent Exception: " + e);
            }
        }
    }

    /**
     * Builds the tracker's Config through its Builder: four upload endpoints, both identifier
     * options set to 0, and network-change reporting turned off when that setter exists. It then
     * registers the config and calls the tracker's init with the stored context and app id. Each
     * checked reflection exception is logged separately, and setup stops at the first one thrown.
     */
    private void initSdk() {
        //init sdk.
        try {
            Class<?> cb = Class.forName("com.vivo.analytics.config.Config$Builder");
            Object builder = cb.newInstance();
            Method m1 = cb.getMethod("setSingleDelayUrl", String.class);
            m1.setAccessible(true);
            m1.invoke(builder, "https://single-delay.upload.example/client/upload/reportSingleDelay");

            Method m2 = cb.getMethod("setSingleImdUrl", String.class);
            m2.setAccessible(true);
            m2.invoke(builder, "https://single-imd.upload.example/client/upload/reportSingleImd");

            Method m3 = cb.getMethod("setTraceDelayUrl", String.class);
            m3.setAccessible(true);
            m3.invoke(builder, "https://trace-delay.upload.example/client/upload/reportTraceDelay");

            Method m4 = cb.getMethod("setTraceImdUrl", String.class);
            m4.setAccessible(true);
            m4.invoke(builder, "https://trace-imd.upload.example/client/upload/reportTraceImd");

            Method m5 = cb.getMethod("setIdentifiers", int.class);
            m5.setAccessible(true);
            m5.invoke(builder, 0);

            Method m6 = cb.getMethod("setOverseaIdentifiers", int.class);
            m6.setAccessible(true);
            m6.invoke(builder, 0);

            // This setter has its own try, so if it is missing the error is logged and setup
            // continues with the remaining steps.
            try {
                Method m7 = cb.getMethod("setReportEnableWhenNetWorkChange", boolean.class);
                m7.setAccessible(true);
                m7.invoke(builder, false);

                if (enabled) {
                    debug("DefaultCollector", "setReportEnableWhenNetWorkChange");
                }
            } catch (NoSuchMethodException e) {
                error("DefaultCollector", "setReportEnableWhenNetWorkChange NoSuchMethodException:" + e.getMessage());
            }

            Method m9 = cb.getMethod("build");
            m9.setAccessible(true);
            Object config = m9.invoke(builder);
            Class<?> tracker = Class.forName("com.vivo.analytics.VivoSDKTracker");
            Class<?> cc = Class.forName("com.vivo.analytics.config.Config");

            Method m10 = tracker.getMethod("setConfig", String.class, cc);
            m10.invoke(null, "YOUR_APP_ID", config);
            Method m11 = tracker.getMethod("init", Context.class, String.class, String.class);
            m11.invoke(null, context, "YOUR_APP_ID", "1.8.0.0");
            if (enabled) {
                debug("DefaultCollector", "init XingYun sdk config build");
            }
        } catch (ClassNotFoundException e) {
            error("DefaultCollector", "initSdk ClassNotFoundException:" + e.getMessage());
        } catch (NoSuchMethodException e) {
            error("DefaultCollector", "initSdk NoSuchMethodException:" + e.getMessage());
        } catch (InvocationTargetException e) {
            error("DefaultCollector", "initSdk InvocationTargetException:" + e.getMessage());
        } catch (IllegalAccessException e) {
            error("DefaultCollector", "initSdk IllegalAccessException:" + e.getMessage());
        } catch (InstantiationException e) {
            error("DefaultCollector", "initSdk InstantiationException:" + e.getMessage());
        }
    }
}
