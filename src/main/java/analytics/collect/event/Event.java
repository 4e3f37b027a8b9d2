/*
 * Bundles the DNS attempts of one resolution into a single report and renders it as the JSON
 * string that BaseCollector.collect passes on. create fixes the id, the timestamp and the total
 * cost from the attempt list. collect later fills the app, uid and strategy fields through the
 * setters before calling toJson. With tracing on, create also logs the total and splits it into
 * http DNS time and the remaining SDK time.
 */
package analytics.collect.event;

import static net.zalrorix.sdk.log.Logger.enabled;
import static net.zalrorix.sdk.log.Logger.error;
import static net.zalrorix.sdk.log.Logger.traceEnabled;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Event {

    private String eventId;
    private String eventTime;
    private String clientIp;
    private String uid;
    private int dnsStrategy;
    private String appName;
    private String appVersion;
    private String sdkVersion;
    private long totalCost;
    private List<DnsInfo> dnsInfos;

    /**
     * Private, so instances come only from create, which always sets the timestamp and an empty
     * client IP.
     */
    private Event() {
    }

    public static Event create(String eventName, List<DnsInfo> dnsInfos) {
        Event event = new Event();
        event.eventId = eventName;
        // Stored as the decimal text of epoch milliseconds, so it serialises as a JSON string
        // rather than a number.
        event.eventTime = String.valueOf(System.currentTimeMillis());
        event.clientIp = "";
        // A null or empty list leaves totalCost at 0 and dnsInfos null, and toJson turns that into
        // an empty data_info array.
        if (null != dnsInfos && !dnsInfos.isEmpty()) {
            // The first entry's resolveCost is taken as the whole resolution time. The list is
            // stored by reference, so later changes to it show up in toJson.
            long total = dnsInfos.get(0).getResolveCost();
            String host = dnsInfos.get(0).getDnsHost();
            if (traceEnabled) {
                error("Event", "dns result: host=" + host + ", total cost=" + total + " 毫秒");
            }
            event.totalCost = total;
            event.dnsInfos = dnsInfos;
            if (traceEnabled) {
                // Only the first entry whose protocol is exactly http is used. With a total of 120
                // and a dnsCost of 80, the logs show 80 for http DNS and 40 for the rest.
                for (DnsInfo info : dnsInfos) {
                    if ("http".equals(info.getProtocol())) {
                        error("Event", "dns result: host=" + host + ", http dns cost=" + info.getDnsCost() + " 毫秒");
                        error("Event", "dns result: host=" + host + ", sdk dns cost=" + (total - info.getDnsCost()) + " 毫秒");
                        break;
                    }
                }
            }
        }
        return event;
    }

    public void setDnsStrategy(int dnsStrategy) {
        this.dnsStrategy = dnsStrategy;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Each DnsInfo adds its own object, so data_info follows the list order. Null string fields
     * such as uid drop out, because org.json removes keys put with null.
     */
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("event_id", eventId);
            jsonObject.put("event_time", eventTime);
            jsonObject.put("client_ip", clientIp);
            jsonObject.put("uid", uid);
            jsonObject.put("dns_strategy", dnsStrategy);
            jsonObject.put("app_name", appName);
            jsonObject.put("app_version", appVersion);
            jsonObject.put("sdk_version", sdkVersion);
            jsonObject.put("total_cost", totalCost);
            JSONArray array = new JSONArray();
            if (null != this.dnsInfos) {
                for (DnsInfo info : dnsInfos) {
                    array.put(info.toJson());
                }
            }
            jsonObject.put("data_info", array);
        } catch (JSONException e) {
            if (enabled) {
                error("Event", "event to Json exception!", e);
            }
        }
        return jsonObject.toString();
    }

    @Override
    public String toString() {
        return "Event{" +
                "event_id='" + eventId + '\'' +
                ", event_time='" + eventTime + '\'' +
                ", clientIp='" + clientIp + '\'' +
                ", uid='" + uid + '\'' +
                ", strategy=" + dnsStrategy +
                ", appName='" + appName + '\'' +
                ", appVersion='" + appVersion + '\'' +
                ", sdk_version='" + sdkVersion + '\'' +
                ", totalCost=" + totalCost +
                ", dnsInfos=" + dnsInfos +
                '}';
    }
}
