package app.util;

import android.os.Build;
import android.os.SystemProperties;

import java.util.Locale;

/**
 * Device facts sent with every request.
 */
public final class SystemInfo {

    private SystemInfo() {
    }

    public static String getCountryCode() {
        // Empty when the default locale has no country.
        return Locale.getDefault().getCountry();
    }

    public static String getMarketName() {
        // Build.MODEL when the property is unset.
        return SystemProperties.get("ro.product.marketname", Build.MODEL);
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * Empty unless the device overrides its market name.
     */
    public static String getMarketNameOverride() {
        return SystemProperties.get("persist.sys.marketname", "");
    }
}
