/*
 * Reads an answer that nests each host's record under data, keyed by host name, and asks a fixed
 * path.
 */
package net.zalrorix.sdk.response.provider;

import app.config.HttpDnsConfig;
import net.zalrorix.sdk.net.DnsAnswer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service answering {"data":{host:{"ip":[..],"ttl":..}}}.
 */
public class BaiduDnsProvider extends DnsProvider {

    @Override
    protected String getPath(HttpDnsConfig config) {
        return "/v6/0010";
    }

    @Override
    protected DnsAnswer parse(HttpDnsConfig config, String host, String body) throws JSONException {
        // getJSONObject throws JSONException when data or this host's record is absent, and
        // resolve turns that into a failure; a missing ip list gives an empty array and a missing
        // ttl gives 0.
        JSONObject record = new JSONObject(body).getJSONObject("data").getJSONObject(host);
        return new DnsAnswer(host, toArray(record.optJSONArray("ip")), record.optLong("ttl"));
    }
}
