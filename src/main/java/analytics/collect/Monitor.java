/*
 * Static entry points that forward sending and host resolution to the shared CoreHelper instance.
 */
package analytics.collect;

import android.content.Context;

import analytics.collect.core.CoreHelper;

public final class Monitor {

    public static boolean send(Context context, EventParams params) {
        CoreHelper instance = CoreHelper.getInstance();
        return instance.send(context, params);
    }

    public static String[] resolve(String host, String protocol) {
        return CoreHelper.getInstance().resolve(host, protocol);
    }
}
