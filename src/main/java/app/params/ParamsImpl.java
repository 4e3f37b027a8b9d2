/*
 * Builds the string maps of request parameters for HTTP DNS and config requests. Device and app
 * values are read once into Defaults when the object is built. getStaticParams copies them into a
 * fresh map, and getCommonParams adds fixed and config-derived entries on top. getSignedParams
 * picks a builder by the config's provider code; each builder adds the host, and the builders for
 * codes 1, 2 and 4 also add an expiry time and a signature when a secret is set. Every insertion
 * goes through MapBuilder, which drops entries with an empty key or value, so a missing value
 * leaves its key out instead of sending a blank.
 */
package app.params;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import app.config.HttpDnsConfig;
import app.config2.DnsOptions;
import net.zalrorix.sdk.log.Logger;
import net.zalrorix.sdk.util.AppUtils;
import net.zalrorix.sdk.util.DomainUtils;
import app.util.SystemInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class ParamsImpl implements Params {
    private final HttpDnsConfig config;
    private final Defaults defaults;

    /**
     * Building Defaults reads device info and the stored uid right away, so the constructor
     * touches SharedPreferences and may write a new uid.
     */
    public ParamsImpl(Context context, String appKey, HttpDnsConfig config) {
        defaults = new Defaults(context, appKey);
        this.config = config;
    }

    /**
     * Used for provider code 1. Query type 0 adds account_id and type 1 adds query=4; any other
     * type adds neither.
     */
    private Map<String, String> buildInHouseParams(DnsOptions options) {
        Map<String, String> result = new HashMap<>();
        MapBuilder builder = new MapBuilder();
        if (options.getQueryType() == 0) {
            builder.addEntry(result, new Param("account_id", config.getAccountId()));
        }
        if (options.getQueryType() == 1) {
            builder.addEntry(result, new Param("query", "4"));
        }
        builder.addEntry(result, new Param("host", options.getHost()));
        // expiry: now plus two hours, in seconds
        String time =  String.valueOf(System.currentTimeMillis() / 1000 + TimeUnit.HOURS.toSeconds(2));
        // Integer division drops the milliseconds: at 1,000,500 ms the value is 1000 + 7200 =
        // 8200.
        builder.addEntry(result, new Param("timestamp", time));
        String secret = config.getSecret();
        // With no secret the map has no sign entry and the request goes unsigned; only a warning
        // is logged.
        if (TextUtils.isEmpty(secret)) {
            if (Logger.warnEnabled) Logger.warn("ParamsImpl", "secret is null");
        } else {
            boolean isDebug = Logger.debugEnabled;
            if (isDebug) Logger.debug("ParamsImpl", "host:" + options.getHost());
            // The signed input joins the host, the secret and the same time string sent as
            // timestamp with hyphens, e.g. "a.com-<secret>-8200". Only this provider uses
            // signKeyB.
            String signKey = DomainUtils.signKeyB(options.getHost() + "-" + config.getSecret() + "-" + time).toLowerCase();
            Param param = new Param("sign", signKey);
            if (isDebug) Logger.debug("ParamsImpl", "signKey:" + signKey);
            builder.addEntry(result, param);
        }
        // forceHttp is added only when true; when it is false the key is left out.
        if (options.isForceHttp()) {
            builder.addEntry(result, new Param("forceHttp", "true"));
        }
        builder.addEntry(result, new Param("from", defaults.appPackage.value));
        return result;
    }

    /**
     * Used for provider code 2: short keys t and s, no account id, and the signature comes from
     * signKeyA over host, secret and time.
     */
    private Map<String, String> buildAliParams(DnsOptions options) {
        Map<String, String> result = new HashMap<>();
        MapBuilder builder = new MapBuilder();
        builder.addEntry(result, new Param("host", options.getHost()));
        String time =  String.valueOf(System.currentTimeMillis() / 1000 + TimeUnit.HOURS.toSeconds(2));
        builder.addEntry(result, new Param("t", time));
        String secret = config.getSecret();
        if (TextUtils.isEmpty(secret)) {
            if (Logger.warnEnabled) Logger.warn("ParamsImpl", "secret is null");
        } else {
            boolean isDebug = Logger.debugEnabled;
            if (isDebug) Logger.debug("ParamsImpl", "host:" + options.getHost());
            String signKey = DomainUtils.signKeyA(options.getHost() + "-" + config.getSecret() + "-" + time).toLowerCase();
            Param param = new Param("s", signKey);
            if (isDebug) Logger.debug("ParamsImpl", "signKey:" + signKey);
            builder.addEntry(result, param);
        }
        return result;
    }

    /**
     * Used for provider code 3. dn and token are added only when the config uses the https scheme;
     * alg and ttl are always sent. There is no timestamp or signature.
     */
    private Map<String, String> buildTencentParams(DnsOptions options) {
        Map<String, String> result = new HashMap<>();
        MapBuilder builder = new MapBuilder();
        if (config.isHttpsScheme()) {
            builder.addEntry(result, new Param("dn", options.getHost()));
            builder.addEntry(result, new Param("token", config.getToken()));
        }
        builder.addEntry(result, new Param("alg", "aes"));
        builder.addEntry(result, new Param("ttl", "1"));
        return result;
    }

    /**
     * Used for provider code 4: same signing as code 2, but with account_id added and the keys dn
     * and sign.
     */
    private Map<String, String> buildBaiduParams(DnsOptions options) {
        Map<String, String> result = new HashMap<>();
        MapBuilder builder = new MapBuilder();
        builder.addEntry(result, new Param("account_id", config.getAccountId()));
        builder.addEntry(result, new Param("dn", options.getHost()));
        String time =  String.valueOf(System.currentTimeMillis() / 1000 + TimeUnit.HOURS.toSeconds(2));
        builder.addEntry(result, new Param("t", time));
        String secret = config.getSecret();
        if (TextUtils.isEmpty(secret)) {
            if (Logger.warnEnabled) Logger.warn("ParamsImpl", "secret is null");
        } else {
            boolean isDebug = Logger.debugEnabled;
            if (isDebug) Logger.debug("ParamsImpl", "host:" + options.getHost());
            String signKey = DomainUtils.signKeyA(options.getHost() + "-" + config.getSecret() + "-" + time).toLowerCase();
            Param param = new Param("sign", signKey);
            if (isDebug) Logger.debug("ParamsImpl", "signKey:" + signKey);
            builder.addEntry(result, param);
        }
        return result;
    }

    @Override
    public String getAppVersion() {
        return defaults.appVersion.getValue();
    }

    @Override
    public void putParam(Map<String, String> map, String key, String value) {
        // A null map is ignored, and an empty key or value is not stored, so this cannot clear an
        // existing entry.
        if (map != null) {
            new MapBuilder().addEntry(map, new Param(key, value));
        }
    }

    @Override
    public Map<String, String> getCommonParams() {
        // Starts from a fresh static map each call. code and encrypt are fixed; dataVersion is
        // left out when the config returns an empty value.
        Map<String, String> params = getStaticParams();
        MapBuilder builder = new MapBuilder();
        builder.add(params, "code", "BC1011");
        builder.add(params, "dataVersion", config.getDataVersion());
        builder.add(params, "uid", getUid());
        builder.add(params, "encrypt", "aes");
        return params;
    }

    @Override
    public Map<String, String> getSignedParams(DnsOptions options) {
        Map<String, String> map = new HashMap<>();
        // Provider codes 1 to 4 select a builder; any other code returns an empty map. Only the
        // code 3 path catches exceptions, logging them and returning the empty map, while errors
        // from the other builders reach the caller.
        if (config.getProvider() == 3) {
            if (Logger.warnEnabled) Logger.debug("ParamsImpl", "provider: 腾讯供应商");
            try {
                map = buildTencentParams(options);
            } catch (Exception e) {
                if (Logger.warnEnabled) Logger.error("ParamsImpl", "get tencent params exception!", e);
            }
        } else if (config.getProvider() == 4) {
            if (Logger.warnEnabled) Logger.debug("ParamsImpl", "provider: 百度供应商");
            map = buildBaiduParams(options);
        } else if (config.getProvider() == 2) {
            if (Logger.warnEnabled) Logger.debug("ParamsImpl", "provider: 阿里供应商");
            map = buildAliParams(options);
        } else if (config.getProvider() == 1) {
            if (Logger.warnEnabled) Logger.debug("ParamsImpl", "provider: Acme自研服务");
            map = buildInHouseParams(options);
        }
        return map;
    }

    @Override
    public String getUid() {
        return defaults.uid.getValue();
    }

    @Override
    public String getAppPackage() {
        return defaults.appPackage.value;
    }

    @Override
    public String getHttpDnsVersion() {
        return defaults.httpDnsVersion.value;
    }

    /**
     * marketName and marketNameOverride share the key strMarketName. The override is added last,
     * so it replaces the market name only when it was set. deviceModel is absent when the model
     * was empty.
     */
    public Map<String, String> getStaticParams() {
        Map<String, String> params = new HashMap<>();
        MapBuilder builder = new MapBuilder();
        builder.addEntry(params, defaults.androidSdkInt);
        builder.addEntry(params, defaults.appVersion);
        builder.addEntry(params, defaults.countryCode);
        builder.addEntry(params, defaults.deviceModel);
        builder.addEntry(params, defaults.marketName);
        builder.addEntry(params, defaults.appPackage);
        builder.addEntry(params, defaults.httpDnsVersion);
        builder.addEntry(params, defaults.marketNameOverride);
        return params;
    }

    /**
     * All insertions funnel into addWithPrefix; add and addEntry pass an empty prefix, so keys are
     * stored unchanged.
     */
    private static class MapBuilder {
        public MapBuilder add(Map<String, String> map, String key, String value) {
            return addWithPrefix(map, key, value, "");
        }

        public MapBuilder addWithPrefix(Map<String, String> map, String key, String value, String prefix) {
            // TextUtils.isEmpty is true for null and "", so a null value skips the put instead of
            // storing null.
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                map.put(prefix + key, value);
            }
            return this;
        }

        public MapBuilder addEntry(Map<String, String> map, Map.Entry<String,String> entry) {
            return addEntryWithPrefix(map, entry, "");
        }

        /**
         * A null map or entry is ignored here, before any key or value is checked.
         */
        public MapBuilder addEntryWithPrefix(Map<String, String> map, Map.Entry<String,String> entry, String prefix) {
            if (map != null && entry != null) {
                addWithPrefix(map, entry.getKey(), entry.getValue(), prefix);
            }
            return this;
        }
    }

    /**
     * Holds the values captured once per ParamsImpl. Each is a Param whose key is the parameter
     * name sent, so getStaticParams can insert them directly.
     */
    public static final class Defaults {
        public final Param appPackage;
        private final Param appVersion;
        private final Param httpDnsVersion;
        private final Param countryCode;
        private final Param androidSdkInt;
        private final Param marketName;
        private final Param deviceModel;
        private final Param marketNameOverride;
        private final Param uid;

        private Defaults(Context context, String appKey) {
            appPackage = new Param("strAppPackage", null);
            appVersion = new Param("nAppVersion", null);
            httpDnsVersion = new Param("nHttpDnsVersion", null);
            countryCode = new Param("strCountryCode", null);
            androidSdkInt = new Param("nAndroidSdkInt", null);
            marketName = new Param("strMarketName", null);
            deviceModel = new Param("strVivoModel", null);
            // This reuses marketName's key, which is why the order of insertion in getStaticParams
            // decides which value is sent.
            marketNameOverride = new Param("strMarketName", null);
            uid = new Param("uid", null);
            appPackage.setValue(AppUtils.getAppKey(context, appKey));
            appVersion.setValue(AppUtils.getVersionCode(context));
            httpDnsVersion.setValue(String.valueOf(1800));
            countryCode.setValue(SystemInfo.getCountryCode());
            androidSdkInt.setValue("" + Build.VERSION.SDK_INT);
            // Concatenating with "" turns a null market name into the string "null", so this entry
            // is never empty and is always sent.
            marketName.setValue("" + SystemInfo.getMarketName());
            String model = SystemInfo.getDeviceModel();
            // The model and override are set only when non-empty; otherwise their value stays null
            // and MapBuilder leaves them out.
            if (!TextUtils.isEmpty(model)) deviceModel.setValue(model);
            String override = SystemInfo.getMarketNameOverride();
            if (!TextUtils.isEmpty(override)) marketNameOverride.setValue(override);
            // the uid is generated once and kept in preferences
            SharedPreferences sp = context.getSharedPreferences("local-uid", 0);
            // A missing key gives "", which triggers creation. apply writes in the background, so
            // the local uid, not a re-read, feeds the Param.
            String uid = sp.getString("uid", "");
            if (TextUtils.isEmpty(uid)) {
                uid = createUid();
                if (Logger.warnEnabled) Logger.debug("ParamsImpl", "uid："+uid);
                sp.edit().putString("uid", uid).apply();
            }
            this.uid.setValue(uid);
        }

        private String createUid() {
            // Builds a name-based UUID (version 3) from a string that includes a random UUID and
            // nanoTime, so each call gives a different id; null fields appear as "null". getBytes
            // uses the platform default charset.
            return UUID.nameUUIDFromBytes((UUID.randomUUID() + ":" +
                    System.nanoTime() + ":" +
                    appPackage.value + ":" +
                    marketNameOverride.value + ":" +
                    marketName.value + ":" +
                    appVersion.value
            ).getBytes()).toString();
        }
    }

    /**
     * A mutable Map.Entry: the key is fixed while the value can change. The value is
     * package-visible, so callers read .value directly instead of calling getValue.
     */
    public static class Param implements Map.Entry<String,String> {
        private final String key;
        String value;


        public Param(final String key, final String value) {
            this.key = key;
            this.value = value;
        }

        private static boolean objectsEqual(Object a, Object b) {
            // Null-safe comparison: two nulls are equal, and a null never equals a non-null value.
            return a == b || (a != null && a.equals(b));
        }

        @Override
        public String getKey() {
            return key;
        }

        @Override
        public String setValue(String newValue) {
            // Returns the replaced value, as the Map.Entry contract requires.
            String previous = value;
            value = newValue;
            return previous;
        }

        @Override
        public String getValue() {
            return value;
        }

        @Override
        public final boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            // Equality holds against any Map.Entry with the same key and value, not just another
            // Param.
            if (o instanceof Map.Entry) {
                Map.Entry<?, ?> e = (Map.Entry<?, ?>) o;
                if (objectsEqual(key, e.getKey()) &&
                        objectsEqual(value, e.getValue())) {
                    return true;
                }
            }
            return false;
        }
    }

}
