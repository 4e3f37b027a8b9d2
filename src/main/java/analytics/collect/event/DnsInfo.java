/*
 * A mutable record of one DNS lookup attempt, filled through setters that can be chained and
 * serialised to a JSON object for inclusion in an Event. The creation time is captured when the
 * object is built, and order and protocol come from the constructor. toJson decides which fields
 * appear: a base set always, three extra ones only when detailed is set, and two flags only when
 * true.
 */
package analytics.collect.event;

import org.json.JSONException;
import org.json.JSONObject;

public class DnsInfo {

    /**
     * Wall-clock milliseconds at construction; it is read only through getCreatedAt and is not
     * serialised.
     */
    private final long createdAt = System.currentTimeMillis();
    private String dnsPhase;
    private boolean dnsStatus;
    private boolean mainDomain;
    private String dnsHost;
    private long dnsCost;
    /**
     * Kept apart from dnsCost: Event takes the first entry's resolveCost as the total and
     * subtracts the http entry's dnsCost from it. Neither toJson nor toString includes it.
     */
    private long resolveCost;
    private String dnsScheme;
    private String errorInfo;
    private int order;
    private String dnsResultIp;
    private String dnsServerIp;
    private int dnsResponseCode;
    private int dnsStatusCode;
    /**
     * Its only effect is to add the dns_scheme, dns_server_ip and dns_response_code keys in
     * toJson.
     */
    private boolean detailed;
    private boolean httpOnly;
    private boolean retry;
    private String protocol;

    public DnsInfo(int order, String protocol) {
        this.protocol = protocol;
        this.order = order;
    }

    public long getDnsCost() {
        return dnsCost;
    }

    public DnsInfo setDnsResponseCode(int dnsResponseCode) {
        this.dnsResponseCode = dnsResponseCode;
        return this;
    }

    public DnsInfo setDnsCost(long dnsCost) {
        this.dnsCost = dnsCost;
        return this;
    }

    public DnsInfo setDnsHost(String dnsHost) {
        this.dnsHost = dnsHost;
        return this;
    }

    public DnsInfo setDnsStatus(boolean dnsStatus) {
        this.dnsStatus = dnsStatus;
        return this;
    }

    public DnsInfo setDnsStatusCode(int statusCode) {
        this.dnsStatusCode = statusCode;
        return this;
    }

    public DnsInfo setResolveCost(long resolveCost) {
        this.resolveCost = resolveCost;
        return this;
    }

    public DnsInfo setDnsPhase(String phase) {
        this.dnsPhase = phase;
        return this;
    }

    public String getDnsHost() {
        return dnsHost;
    }

    /**
     * Unlike the other setters it returns void, so it cannot sit in a setter chain.
     */
    public void setDetailed(boolean detailed) {
        this.detailed = detailed;
    }

    public DnsInfo setOrder(int order) {
        this.order = order;
        return this;
    }

    public DnsInfo setDnsResultIp(String dnsResultIp) {
        this.dnsResultIp = dnsResultIp;
        return this;
    }

    public DnsInfo setHttpOnly(boolean isHttpOnly) {
        this.httpOnly = isHttpOnly;
        return this;
    }

    public DnsInfo setDnsScheme(String dnsScheme) {
        this.dnsScheme = dnsScheme;
        return this;
    }

    public DnsInfo setMainDomain(boolean mainDomain) {
        this.mainDomain = mainDomain;
        return this;
    }

    public DnsInfo setDnsServerIp(String dnsServerIp) {
        this.dnsServerIp = dnsServerIp;
        return this;
    }

    public DnsInfo setRetry(boolean retry) {
        this.retry = retry;
        return this;
    }

    public DnsInfo setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
        return this;
    }

    public long getResolveCost() {
        return resolveCost;
    }

    public String getProtocol() {
        return protocol;
    }

    /**
     * Debug text; it omits resolveCost, protocol, detailed and createdAt.
     */
    @Override
    public String toString() {
        return "DnsInfo{" +
                "dnsPhase='" + dnsPhase + '\'' +
                ", dnsStatus=" + dnsStatus +
                ", mainDomain=" + mainDomain +
                ", dnsHost='" + dnsHost + '\'' +
                ", dnsCost=" + dnsCost +
                ", dnsScheme='" + dnsScheme + '\'' +
                ", errorInfo='" + errorInfo + '\'' +
                ", order=" + order +
                ", dnsResultIp='" + dnsResultIp + '\'' +
                ", dnsServerIp='" + dnsServerIp + '\'' +
                ", dnsResponseCode=" + dnsResponseCode +
                ", dnsStatusCode=" + dnsStatusCode +
                ", isHttpOnly=" + httpOnly +
                ", isRetry=" + retry +
                '}';
    }

    public long getCreatedAt() {
        return createdAt;
    }

    /**
     * Builds a fresh object on each call with up to nine base keys. Null string fields drop out,
     * because org.json's put removes a key when given null. A detailed entry adds dns_scheme,
     * dns_server_ip and dns_response_code. http_only and is_retry are written only as true and are
     * absent otherwise.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("dns_phase", dnsPhase);
            jsonObject.put("dns_status", dnsStatus);
            jsonObject.put("main_domain", mainDomain);
            jsonObject.put("dns_host", dnsHost);
            jsonObject.put("dns_cost", dnsCost);
            jsonObject.put("order", order);
            jsonObject.put("dns_result_ip", dnsResultIp);
            jsonObject.put("error_info", errorInfo);
            jsonObject.put("dns_status_code", dnsStatusCode);
            if (this.detailed) {
                jsonObject.put("dns_scheme", dnsScheme);
                jsonObject.put("dns_server_ip", dnsServerIp);
                jsonObject.put("dns_response_code", dnsResponseCode);
            }
            if (httpOnly) {
                jsonObject.put("http_only", true);
            }
            if (retry) {
                jsonObject.put("is_retry", true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

}
