/*
 * Gives tests one way to seed the SDK's stored config, start the SDK and reach its running config.
 * store writes keys into the preferences file the SDK reads for this tag, and start sends an event
 * through Monitor. config() reads the CoreHelper singleton's private updater by reflection, and
 * waitUpdated polls that config until its fetch has settled.
 */
package analytics.collect;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.function.BooleanSupplier;

import analytics.collect.core.CoreHelper;
import app.config.ConfigUpdater;
import app.config.HttpDnsConfig;

/**
 * Test helper: stores a config the way the SDK keeps it, starts the SDK, waits for its threads.
 */
public final class Sdk {
    /**
     * Also names the preferences file, and is the app name that monitor events carry.
     */
    public static final String TAG = "test-app";

    private Sdk() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Writes each value under its config key, typed as the JSON holds it.
     */
    public static void store(JSONObject values) {
        // Keys are added on top of whatever earlier calls wrote; nothing is cleared, so a later
        // store only overrides the keys it names.
        SharedPreferences.Editor editor = context().getSharedPreferences("http-dns-config_" + TAG, 0).edit();
        for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = values.opt(key);
            // The put type follows the Java type org.json keeps: a long timestamp goes in with
            // putLong and an int with putInt, while anything else, including a JSONArray, is
            // stored as its string.
            if (value instanceof Integer) editor.putInt(key, (Integer) value);
            else if (value instanceof Long) editor.putLong(key, (Long) value);
            else if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
            else editor.putString(key, value.toString());
        }
        // commit writes synchronously, so the values are in place before the next Sdk.start reads
        // them.
        editor.commit();
    }

    /**
     * A config that needs no fetch: updated now, for an hour.
     */
    public static JSONObject fresh(int provider, int strategy) throws Exception {
        return new JSONObject().put("provider", provider).put("firstEnable", strategy)
                .put("accountId", "1234").put("secret", "s3cret-key").put("expireTime", 60)
                .put("last-update-time", System.currentTimeMillis());
    }

    public static void start(int flags) {
        Monitor.send(context(), new EventParams.Builder().setTag(TAG).setFlags(flags).build());
    }

    public static ConfigUpdater updater() throws Exception {
        // Reads the private field by name, so renaming it in CoreHelper breaks every test that
        // reads or waits on the config.
        Field field = CoreHelper.class.getDeclaredField("updater");
        field.setAccessible(true);
        return (ConfigUpdater) field.get(CoreHelper.getInstance());
    }

    public static HttpDnsConfig config() throws Exception {
        return updater().getConfig();
    }

    /**
     * Waits for the config fetch that the start began to end.
     */
    public static void waitUpdated() throws InterruptedException {
        waitFor(() -> {
            try {
                // The tests see state 3 in two cases: after a finished fetch, whether it succeeded
                // or failed, and when a fresh stored config needed no fetch. BooleanSupplier
                // cannot throw checked exceptions, so reflective failures are rethrown unchecked,
                // which ends the wait.
                return config().getUpdateState() == 3;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 250 times at 20 ms, about five seconds; the check after the loop lets a
        // condition that turned true during the last sleep still pass.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }
}
