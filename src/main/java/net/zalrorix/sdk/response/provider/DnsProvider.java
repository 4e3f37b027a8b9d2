/*
 * Runs one HTTP DNS lookup and always returns a DnsResponse, never throwing. resolve builds the
 * URL from the subclass path, sends the params through the call's network, and hands a 200 body to
 * the subclass parser. Subclasses supply getPath and parse, and may override getParams to add or
 * change request fields.
 */
package net.zalrorix.sdk.response.provider;

import app.config.HttpDnsConfig;
import app.config2.DnsOptions;
import net.zalrorix.call.CallContext;
import net.zalrorix.sdk.net.DnsAnswer;
import net.zalrorix.sdk.net.DnsNetwork;
import net.zalrorix.sdk.response.DnsResponse;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * One HTTP DNS service: its request path and how its answer reads.
 */
public abstract class DnsProvider {

    /**
     * Asks the request's server for its host with the signed params.
     */
    public DnsResponse resolve(CallContext<DnsResponse> call) {
        DnsOptions options = call.getOptions();
        HttpDnsConfig config = call.getConfig();
        try {
            DnsNetwork.Response response = call.getNetwork().get(call, options.getUrl(getPath(config)), getParams(config, options));
            // Any code but 200, including other 2xx codes and the 4xx and 5xx ones that come with
            // an empty body, is a failure carrying that code.
            if (response.code != HttpURLConnection.HTTP_OK) {
                return DnsResponse.failure(response.code, "http dns server answered " + response.code);
            }
            DnsAnswer answer = parse(config, options.getHost(), response.body);
            // An answer with no addresses is also a failure; a null answer would throw
            // NullPointerException, which the catch below reports.
            if (answer.getResults().length == 0) {
                return DnsResponse.failure(response.code, "no ip for " + options.getHost());
            }
            return DnsResponse.success(answer, response.code);
        } catch (IOException | JSONException | RuntimeException e) {
            // Response code 0 marks failures with no usable server answer, such as a timeout or
            // JSON that does not parse.
            return DnsResponse.failure(0, e.toString());
        }
    }

    protected abstract String getPath(HttpDnsConfig config);

    protected Map<String, String> getParams(HttpDnsConfig config, DnsOptions options) {
        return options.getParams();
    }

    protected abstract DnsAnswer parse(HttpDnsConfig config, String host, String body) throws JSONException;

    /**
     * Null gives an empty array; non-string entries are converted by optString, so [1] gives
     * {"1"}.
     */
    static String[] toArray(JSONArray array) {
        String[] items = new String[array == null ? 0 : array.length()];
        for (int i = 0; i < items.length; i++) {
            items[i] = array.optString(i);
        }
        return items;
    }
}
