/*
 * Persistent settings for an HTTP DNS client, saved through BaseConfig under the keys named by
 * each ConfigKey annotation and loaded by the constructor. Lists and maps are stored as JSON or
 * delimited strings and parsed into cached collections, either eagerly by their setters or lazily
 * by the first getter call. lastUpdateTime, expireTime and expireCount together decide whether a
 * refresh is due and whether it runs now or later; markUpdated stamps the time, clears the count
 * and saves. updateState has no ConfigKey and only tracks the fetch flow in memory.
 */
package app.config;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import net.zalrorix.sdk.log.Logger;
import net.zalrorix.sdk.store.BaseConfig;
import net.zalrorix.sdk.util.DomainUtils;

@BaseConfig.ConfigName("http-dns-config")
public class HttpDnsConfig extends BaseConfig {

    // 最后更新时间
    @BaseConfig.ConfigKey("last-update-time")
    private long lastUpdateTime = 0;

    // 服务商
    @ConfigKey("provider")
    private int provider = 1;

    // 缓存时间
    @ConfigKey("cacheTime")
    private int cacheTime = 1;

    // 策略
    @ConfigKey("firstEnable")
    private int firstEnable;

    // 使用http还是https, 1: http, 2: https
    @ConfigKey("scheme")
    private int scheme = 1;

    // httpdns配置过期刷新间隔: min
    @ConfigKey("expireTime")
    private int expireTime;

    // 已经连续多少次表示过期了
    @ConfigKey("expireCount")
    private int expireCount = 0;

    // 表示是否被强制关闭了
    @ConfigKey("forbiden")
    private int forbiden;

    // 监控开关
    @ConfigKey("monitorSwitch")
    private boolean monitorSwitch;

    // 账号accountId
    @ConfigKey(value = "accountId", group = 1)
    private String accountId = "00000";

    // 账号的secret
    @ConfigKey(value = "secret", group = 1)
    private String secret;

    // 账号的token
    @ConfigKey(value = "token", group = 1)
    private String token;

    // httpServerIps
    @ConfigKey("httpServerIps")
    private String httpServerIps;

    // httpsServerIps
    @ConfigKey("httpsServerIps")
    private String httpsServerIps;

    // 抽样比例
    @ConfigKey("SampleRatio")
    private String sampleRatio = "100";

    // 数据版本
    @ConfigKey("dataVersion")
    private String dataVersion;

    // 是否允许仅使用http
    @ConfigKey("allowHttpOnly")
    private boolean allowHttpOnly;

    // 错误IP或正则列表
    @ConfigKey("errorIpsOrRegexs")
    private String errorIpsOrRegexs;

    /**
     * Has no ConfigKey; filled by setErrorIpsOrRegexs or on the first getErrorIps call from the
     * stored string.
     */
    private String[] errorIpsArray;

    @ConfigKey("dispersionDuration")
    private int dispersionDuration;

    // 后备域名
    @ConfigKey("backDomains")
    private String backDomains;

    /**
     * Maps each main domain to a two-item list of the main domain and its backup; filled by
     * setBackDomains or on the first getBackupDomains call.
     */
    private Map<String, List<String>> backupDomainMap;

    // 域名黑名单列表
    @ConfigKey("blackList")
    private String blackListJson;
    /**
     * Parsed cache of blackListJson, filled by setBlackListJson or by the first getBlackListItems
     * call.
     */
    private List<String> blackListItems;


    // 预解析开关
    @ConfigKey("preParseSwitch")
    private boolean preParseSwitch;

    // 预解析域名列表
    @ConfigKey("preParseDomains")
    private String preParseDomainsJson;
    /**
     * Parsed cache of preParseDomainsJson; ConfigUpdater reads it through getPreParseList.
     */
    private List<String> preParseList;


    @ConfigKey("ipDirectGuaranteedEnable")
    private boolean ipDirectGuaranteedEnable;

    // ip直连方式 - 域名与IP的对应关系
    @ConfigKey("ipDirectStrategy")
    private String ipDirectStrategy;
    /**
     * Maps a domain to its ips string, parsed from ipDirectStrategy.
     */
    private Map<String, String> guaranteedIpMap;

    // 延迟更新时间: min
    @ConfigKey("delayTime")
    private int delayTime;

    // 配置拉取状态，0: 未初始化，1: 正在拉取中，2: 已经完成拉取，3: 拉取流程结束
    private volatile int updateState = 0;

    /**
     * 60000 ms, used to turn the minute-based expireTime into milliseconds.
     */
    private static final long oneMinuteMillis = TimeUnit.MINUTES.toMillis(1L);

    /**
     * load(true) fills the annotated fields from storage before anything reads them; the log names
     * the package when no config name was given.
     */
    protected HttpDnsConfig(Context context, String configName) {
        super(context, configName);
        load(true);
        if (Logger.enabled) {
            Logger.info("Config", "load local config [" + (TextUtils.isEmpty(configName) ? context.getPackageName() : configName) + "]: " + this.toString());
        }
    }

    /**
     * A last time of 0 or less means the config was never updated and counts as expired. The
     * difference is taken as an absolute value, so a clock moved back before the last time still
     * counts. Example: last 1000000, gap 1800000, now 2900000 gives a diff of 1900000, which is at
     * least the gap, so expired.
     */
    private boolean isTimeExpired(long lastTime, long timeGap, String func) {
        if (lastTime <= 0) {
            if (Logger.enabled) {
                Logger.debug("Config", "compareTime: " + func + " compare time, update time <= 0!!!");
            }
            return true;
        }
        long current = System.currentTimeMillis();
        long diff = Math.abs(current - lastTime);
        if (Logger.enabled) {
            Logger.info("Config", "compare time of " + func + ", current time: " + current + ", last time: " + lastTime + ", diff time:" + diff + ", timeGap: " + timeGap);
        }
        return diff >= timeGap;
    }

    /**
     * 获取更新态：0：未更新，1：正在更新，2：完成更新，3：更新流程结束
     */
    public int getUpdateState() {
        return updateState;
    }

    /**
     * 获取缓存的策略
     */
    public int getFirstEnable() {
        return firstEnable;
    }

    public String getToken() {
        return this.token;
    }


    /**
     * 获取黑名单列表
     */
    public List<String> getBlackListItems() {
        // Parses once and keeps the result even when empty, so later calls skip parsing; invalid
        // JSON gives an empty list, and the result is never null.
        if (this.blackListItems == null) {
            List<String> list = new ArrayList<>();
            if (!TextUtils.isEmpty(this.blackListJson)) {
                try {
                    JSONArray jsonArray = new JSONArray(this.blackListJson);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        list.add(jsonArray.optString(i));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            this.blackListItems = list;
        }
        return this.blackListItems;
    }

    public boolean isAllowHttpOnly() {
        return this.allowHttpOnly;
    }

    /**
     * "00000" is the default account id and counts as not configured; a non-empty secret is also
     * required.
     */
    public boolean isAccountConfigured() {
        return !this.accountId.equals("00000") && !TextUtils.isEmpty(this.secret);
    }

    /**
     * Any nonzero forbiden value turns the client off.
     */
    public boolean isEnabled() {
        // 强制关闭
        return this.forbiden == 0;
    }

    /**
     * With an account configured, successive calls take the count 0→1, 1→2, 2→3 and return false,
     * then the fourth finds 3, resets it to 0 and returns true. Every path that changes the count
     * saves it.
     */
    public boolean shouldForceUpdate() {
        // 没有配置AccountId，则强制更新
        if (!isAccountConfigured()) {
            return true;
        }

        // 是否连续超过三次没有更新了
        if (this.expireCount >= 3) {
            this.expireCount = 0;
            save();
            return true;
        }
        // 计数增加1
        expireCount += 1;
        save();
        return false;
    }

    /**
     * Only 2 selects https; 1 and any other value mean http.
     */
    public boolean isHttpsScheme() {
        return this.scheme == 2;
    }

    public boolean isIpDirectGuaranteedEnabled() {
        return this.ipDirectGuaranteedEnable;
    }

    public boolean isMonitorEnabled() {
        return this.monitorSwitch;
    }

    public boolean isPreParseEnabled() {
        return this.preParseSwitch;
    }

    /**
     * A negative expireTime always counts as expired; 0 gives a zero gap, which counts as expired
     * as soon as any time has passed. Example: 30 becomes a gap of 1800000 ms.
     */
    public boolean isConfigExpired() {
        if (this.expireTime < 0) {
            return true;
        }
        return isTimeExpired(this.lastUpdateTime, oneMinuteMillis * this.expireTime, "request api config of refresh");
    }

    public HttpDnsConfig setAccountId(String accountId) {
        this.accountId = accountId;
        return this;
    }

    public HttpDnsConfig setAllowHttpOnly(boolean allowHttpOnly) {
        this.allowHttpOnly = allowHttpOnly;
        return this;
    }

    /**
     * Each array element must be an object with mainDomain and backupDomain; a repeated mainDomain
     * keeps the last entry. An empty value, or JSON that fails to parse, leaves any map built
     * earlier in place.
     */
    public HttpDnsConfig setBackDomains(String backDomains) {
        this.backDomains = backDomains;
        if (!TextUtils.isEmpty(backDomains)) {
            try {
                JSONArray jsonArray = new JSONArray(backDomains);
                Map<String, List<String>> map = new HashMap<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    String mainDomain = jsonObject.optString("mainDomain");
                    String backupDomain = jsonObject.optString("backupDomain");

                    List<String> list = new ArrayList<>();
                    list.add(mainDomain);
                    list.add(backupDomain);
                    map.put(mainDomain, list);
                }
                this.backupDomainMap = map;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return this;

    }

    public HttpDnsConfig setCacheTime(int cacheTime) {
        this.cacheTime = cacheTime;
        return this;
    }

    public HttpDnsConfig setDataVersion(String dataVersion) {
        this.dataVersion = dataVersion;
        return this;
    }

    public HttpDnsConfig setDelayTime(int delayTime) {
        this.delayTime = delayTime;
        return this;
    }

    /**
     * Splits eagerly so getErrorIps returns the new array rather than an older cached one.
     */
    public HttpDnsConfig setErrorIpsOrRegexs(String errorIpsOrRegexs) {
        this.errorIpsOrRegexs = errorIpsOrRegexs;
        this.errorIpsArray = DomainUtils.splitToArray(errorIpsOrRegexs);
        return this;
    }

    public HttpDnsConfig setExpireTime(int expireTime) {
        this.expireTime = expireTime;
        return this;
    }

    public HttpDnsConfig setForbiden(int forbiden) {
        this.forbiden = forbiden;
        return this;
    }

    /**
     * Builds a map from domain to ips; a repeated domain keeps its last entry, and an empty or
     * unparsable value leaves any map built earlier unchanged.
     */
    public HttpDnsConfig setIpDirectStrategy(String ipDirectStrategy) {
        this.ipDirectStrategy = ipDirectStrategy;
        if (!TextUtils.isEmpty(ipDirectStrategy)) {
            try {
                JSONArray jsonArray = new JSONArray(ipDirectStrategy);
                Map<String, String> map = new HashMap<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    String domain = jsonObject.optString("domain");
                    String ips = jsonObject.optString("ips");
                    map.put(domain, ips);
                }
                this.guaranteedIpMap = map;
            } catch (JSONException e) {
                Logger.error("Config", "setGuaranteedDomainIps has exception:" + e.getMessage());
            }
        }
        return this;
    }

    public HttpDnsConfig setHttpServerIps(String httpServerIps) {
        this.httpServerIps = httpServerIps;
        return this;
    }

    public HttpDnsConfig setHttpsServerIps(String httpsServerIps) {
        this.httpsServerIps = httpsServerIps;
        return this;
    }

    public HttpDnsConfig setIpDirectGuaranteedEnable(boolean ipDirectGuaranteedEnable) {
        this.ipDirectGuaranteedEnable = ipDirectGuaranteedEnable;
        return this;
    }

    public HttpDnsConfig setMonitorSwitch(boolean monitorSwitch) {
        this.monitorSwitch = monitorSwitch;
        return this;
    }

    /**
     * Replaces the cached list only when the value parses, so an empty value keeps whatever list
     * getPreParseList built earlier.
     */
    public HttpDnsConfig setPreParseDomainsJson(String preParseDomainsJson) {
        this.preParseDomainsJson = preParseDomainsJson;
        if (!TextUtils.isEmpty(preParseDomainsJson)) {
            List<String> list = new ArrayList<>();
            try {
                JSONArray jsonArray = new JSONArray(preParseDomainsJson);
                for (int i = 0; i < jsonArray.length(); i++) {
                    list.add(jsonArray.optString(i));
                }
                this.preParseList = list;
            } catch (JSONException e) {
                Logger.error("Config", "setPreParseDomains has exception:" + e.getMessage());
            }
        }
        return this;
    }

    public HttpDnsConfig setPreParseSwitch(boolean preParseSwitch) {
        this.preParseSwitch = preParseSwitch;
        return this;
    }

    public HttpDnsConfig setProvider(int provider) {
        this.provider = provider;
        return this;
    }

    public HttpDnsConfig setSampleRatio(String sampleRatio) {
        this.sampleRatio = sampleRatio;
        return this;
    }

    public HttpDnsConfig setScheme(int scheme) {
        this.scheme = scheme;
        return this;
    }

    public HttpDnsConfig setSecret(String secret) {
        this.secret = secret;
        return this;
    }

    /**
     * Unlike the other setters this neither returns this nor saves, because updateState is kept
     * only in memory.
     */
    public void setUpdateState(int updateState) {
        this.updateState = updateState;
    }

    public HttpDnsConfig setFirstEnable(int firstEnable) {
        this.firstEnable = firstEnable;
        return this;
    }

    public HttpDnsConfig setToken(String token) {
        this.token = token;
        return this;
    }

    public HttpDnsConfig setLastUpdateTime(long updateTime) {
        this.lastUpdateTime = updateTime;
        return this;
    }

    /**
     * An empty value, or JSON that fails to parse, leaves any previously parsed list in place.
     */
    public HttpDnsConfig setBlackListJson(String blackList) {
        this.blackListJson = blackList;
        if (!TextUtils.isEmpty(blackList)) {
            List<String> list = new ArrayList<>();
            try {
                JSONArray jsonArray = new JSONArray(blackList);
                for (int i = 0; i < jsonArray.length(); i++) {
                    list.add(jsonArray.optString(i));
                }
                this.blackListItems = list;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return this;
    }



    /**
     * 标识是否是初次启动下载配置信息
     *
     * @return true/false
     */
    public boolean isPendingFirstUpdate() {
        // Stays true until an account is configured or a fetch has reached state 2.
        return !this.isAccountConfigured() && this.updateState != 2;
    }

    public String getAccountId() {
        return accountId;
    }

    /**
     * 标识配置信息已经更新完成
     *
     * @return this
     */
    public HttpDnsConfig markUpdated() {
        // Stamping now restarts the expiry window that isConfigExpired measures, and clearing
        // expireCount restarts the counter that shouldForceUpdate uses.
        this.lastUpdateTime = System.currentTimeMillis();
        this.expireCount = 0;
        this.updateState = 2;
        if (Logger.enabled) {
            Logger.info("Config", "update config:" + toString());
        }
        save();
        return this;
    }


    /**
     * 获取指定域名对应的备用域名列表
     */
    @NonNull
    public List<String> getBackupDomains(String domain) {
        // Builds the map on first use. Example:
        // [{"mainDomain":"a.example","backupDomain":"b.example"}] makes
        // getBackupDomains("a.example") return [a.example, b.example]; an unknown domain gets a
        // new empty list. A known domain returns the cached list itself.
        if (this.backupDomainMap == null) {
            this.backupDomainMap = new HashMap<>();
            if (!TextUtils.isEmpty(this.backDomains)) {
                try {
                    JSONArray jsonArray = new JSONArray(this.backDomains);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.optJSONObject(i);
                        String mainDomain = jsonObject.optString("mainDomain");
                        String backupDomain = jsonObject.optString("backupDomain");
                        List<String> list = new ArrayList<>();
                        list.add(mainDomain);
                        list.add(backupDomain);
                        this.backupDomainMap.put(mainDomain, list);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return this.backupDomainMap.get(domain) == null ? new ArrayList<String>() : this.backupDomainMap.get(domain);
    }

    public int getCacheTime() {
        return cacheTime;
    }

    public String getDataVersion() {
        return this.dataVersion;
    }

    public int getDelayTime() {
        return delayTime;
    }

    /**
     * Splits lazily for configs loaded from storage, where no setter has run.
     */
    public String[] getErrorIps() {
        if (errorIpsArray == null) {
            errorIpsArray = DomainUtils.splitToArray(errorIpsOrRegexs);
        }
        return errorIpsArray;
    }

    @NonNull
    public String getGuaranteedIps(String domain) {
        if (this.guaranteedIpMap == null) {
            this.guaranteedIpMap = new HashMap<>();
            if (!TextUtils.isEmpty(this.ipDirectStrategy)) {
                try {
                    JSONArray jsonArray = new JSONArray(this.ipDirectStrategy);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.optJSONObject(i);
                        String listedDomain = jsonObject.optString("domain");
                        String ips = jsonObject.optString("ips");
                        this.guaranteedIpMap.put(listedDomain, ips);
                    }
                } catch (JSONException e) {
                    Logger.error("Config", "getGuaranteedIps has exception:" + e.getMessage());
                }

            }
        }
        return guaranteedIpMap.get(domain) == null ? "" : guaranteedIpMap.get(domain);
    }

    @Override
    public String toString() {
        // A set secret or token prints as *** and an unset one as null; errorIpsArray prints as
        // null until it has been split.
        return "Config{" +
                "updateTime=" + lastUpdateTime +
                ", provider=" + provider +
                ", strategy=" + firstEnable +
                ", cacheTime=" + cacheTime +
                ", scheme=" + scheme +
                ", expireTime=" + expireTime +
                ", expireCount=" + expireCount +
                ", forbiden=" + forbiden +
                ", monitorSwitch=" + monitorSwitch +
                ", accountId='" + accountId + '\'' +
                ", secret='" + (secret == null ? null : "***") + '\'' +
                ", token='" + (token == null ? null : "***") + '\'' +
                ", httpServerIps='" + httpServerIps + '\'' +
                ", httpsServerIps='" + httpsServerIps + '\'' +
                ", dataVersion='" + dataVersion + '\'' +
                ", allowHttpOnly=" + allowHttpOnly +
                ", errorIpsStr='" + errorIpsOrRegexs + '\'' +
                ", dispersionDuration=" + dispersionDuration +
                ", backDomains='" + backDomains + '\'' +
                ", preParseSwitch=" + preParseSwitch +
                ", preParseDomains='" + preParseDomainsJson + '\'' +
                ", ipDirectGuaranteedEnable=" + ipDirectGuaranteedEnable +
                ", directGuaranteedDomainIps='" + ipDirectStrategy + '\'' +
                ", errorIpsOrRegexs=" + Arrays.toString(errorIpsArray) +
                '}';
    }

    public String getHttpServerIps() {
        return httpServerIps;
    }

    public String getHttpsServerIps() {
        return httpsServerIps;
    }

    public List<String> getPreParseList() {
        // Parses once and caches; invalid or missing JSON leaves an empty list, so ConfigUpdater
        // never gets null.
        if (preParseList == null) {
            List<String> list = new ArrayList<>();
            if (!TextUtils.isEmpty(preParseDomainsJson)) {
                try {
                    JSONArray jsonArray = new JSONArray(preParseDomainsJson);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        list.add(jsonArray.optString(i));
                    }
                } catch (JSONException e) {
                    Logger.error("Config", "getPreParseList has exception:" + e.getMessage());
                }
            }
            preParseList = list;
        }
        return preParseList;
    }

    public int getProvider() {
        return this.provider;
    }

    /**
     * Falls back to 100 when the text is not a number: "50" gives 50, while "abc" or a null value
     * gives 100.
     */
    public int getSampleRatio() {
        int ratio = 100;
        try {
            ratio = Integer.parseInt(this.sampleRatio);
        } catch (NumberFormatException e) {
            Logger.error("Config", "getSampleRatio has exception:" + e.getMessage());
        }
        return ratio;
    }

    public String getSecret() {
        return this.secret;
    }
}
