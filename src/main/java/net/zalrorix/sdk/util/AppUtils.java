package net.zalrorix.sdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * Reads what the SDK needs to know about the host app.
 */
public final class AppUtils {

    private AppUtils() {
    }

    public static ApplicationInfo getApplicationInfo(Context context) {
        return context.getApplicationInfo();
    }

    /**
     * The stored config is kept per account; without one it is the app's own.
     */
    public static String getConfigName(Context context, String accountId) {
        // A null or empty account id falls back to the package name.
        return TextUtils.isEmpty(accountId) ? context.getPackageName() : accountId;
    }

    public static String getAppKey(Context context, String appKey) {
        // A null or empty app key falls back to the package name.
        return TextUtils.isEmpty(appKey) ? context.getPackageName() : appKey;
    }

    public static String getVersionCode(Context context) {
        try {
            // Returns "0" when the package cannot be found.
            return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode());
        } catch (PackageManager.NameNotFoundException e) {
            return "0";
        }
    }
}
