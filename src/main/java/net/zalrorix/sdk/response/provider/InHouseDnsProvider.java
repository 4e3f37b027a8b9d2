/*
 * Asks /resolve and reads a flat JSON answer; subclasses can keep this parse and change only the
 * path.
 */
package net.zalrorix.sdk.response.provider;

import app.config.HttpDnsConfig;
import net.zalrorix.sdk.net.DnsAnswer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The in-house service: {"host":..,"ips":[..],"ttl":..}.
 */
public class InHouseDnsProvider extends DnsProvider {

    @Override
    protected String getPath(HttpDnsConfig config) {
        return "/resolve";
    }

    @Override
    protected DnsAnswer parse(HttpDnsConfig config, String host, String body) throws JSONException {
        JSONObject json = new JSONObject(body);
        // Missing ips gives an empty array, which resolve reports as a failure, and missing ttl
        // reads as 0; the host passed in is used, not one from the body.
        return new DnsAnswer(host, toArray(json.optJSONArray("ips")), json.optLong("ttl"));
    }
}
