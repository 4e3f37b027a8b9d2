/*
 * Fetches the config from the request's server at /config and writes it into the call's config
 * object in place. A non-200 answer or a body that is not JSON ends the call with an IOException,
 * thrown unchecked through rethrow. Only success marks the config updated and sets the result. The
 * chain is never advanced, so no step after this one runs.
 */
package net.zalrorix.sdk.interceptor.request;

import app.config.HttpDnsConfig;
import app.interceptor.Interceptor;
import net.zalrorix.call.CallContext;
import net.zalrorix.sdk.net.DnsNetwork;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the config from the request's server and applies it. A failure leaves intercept as an
 * IOException, which AbstractDnsCall hands to Callback.onFailure.
 */
public class ConnectionInterceptor implements Interceptor<HttpDnsConfig> {

    @Override
    public HttpDnsConfig intercept(Chain<HttpDnsConfig> chain) {
        CallContext<HttpDnsConfig> call = chain.getRequest();
        HttpDnsConfig config = call.getConfig();
        try {
            DnsNetwork.Response response = call.getNetwork().get(call, call.getOptions().getUrl("/config"), call.getOptions().getParams());
            // Any code other than 200, including a redirect or 204, counts as failure before the
            // body is read.
            if (response.code != HttpURLConnection.HTTP_OK) {
                throw new IOException("config server answered " + response.code);
            }
            // The whole body is parsed before apply runs, so a bad body changes no config value.
            apply(config, new JSONObject(response.body));
        } catch (IOException | JSONException e) {
            // A JSONException is wrapped so that callers only ever see an IOException. The throw
            // is only there for the compiler, since rethrow never returns.
            throw ConnectionInterceptor.<RuntimeException>rethrow(e instanceof IOException ? e : new IOException(e));
        }
        config.markUpdated();
        chain.setResult(this, config);
        return config;
    }

    /**
     * Only the keys present are applied; the keys are those the config is stored under.
     */
    private void apply(HttpDnsConfig config, JSONObject json) {
        // Absent keys keep their current values. A present value that cannot be read as a number
        // or boolean sets 0 or false. Keys such as "forbiden" and "SampleRatio" must match exactly
        // as spelled.
        if (json.has("provider")) config.setProvider(json.optInt("provider"));
        if (json.has("cacheTime")) config.setCacheTime(json.optInt("cacheTime"));
        if (json.has("firstEnable")) config.setFirstEnable(json.optInt("firstEnable"));
        if (json.has("scheme")) config.setScheme(json.optInt("scheme"));
        if (json.has("expireTime")) config.setExpireTime(json.optInt("expireTime"));
        if (json.has("forbiden")) config.setForbiden(json.optInt("forbiden"));
        if (json.has("monitorSwitch")) config.setMonitorSwitch(json.optBoolean("monitorSwitch"));
        if (json.has("accountId")) config.setAccountId(json.optString("accountId"));
        if (json.has("secret")) config.setSecret(json.optString("secret"));
        if (json.has("token")) config.setToken(json.optString("token"));
        if (json.has("httpServerIps")) config.setHttpServerIps(json.optString("httpServerIps"));
        if (json.has("httpsServerIps")) config.setHttpsServerIps(json.optString("httpsServerIps"));
        if (json.has("SampleRatio")) config.setSampleRatio(json.optString("SampleRatio"));
        if (json.has("dataVersion")) config.setDataVersion(json.optString("dataVersion"));
        if (json.has("allowHttpOnly")) config.setAllowHttpOnly(json.optBoolean("allowHttpOnly"));
        if (json.has("errorIpsOrRegexs")) config.setErrorIpsOrRegexs(json.optString("errorIpsOrRegexs"));
        if (json.has("backDomains")) config.setBackDomains(json.optString("backDomains"));
        if (json.has("blackList")) config.setBlackListJson(json.optString("blackList"));
        if (json.has("preParseSwitch")) config.setPreParseSwitch(json.optBoolean("preParseSwitch"));
        if (json.has("preParseDomains")) config.setPreParseDomainsJson(json.optString("preParseDomains"));
        if (json.has("ipDirectGuaranteedEnable")) config.setIpDirectGuaranteedEnable(json.optBoolean("ipDirectGuaranteedEnable"));
        if (json.has("ipDirectStrategy")) config.setIpDirectStrategy(json.optString("ipDirectStrategy"));
        if (json.has("delayTime")) config.setDelayTime(json.optInt("delayTime"));
    }

    @SuppressWarnings("unchecked")
    private static <E extends Throwable> E rethrow(Throwable e) throws E {
        throw (E) e;
    }

    @Override
    public String getName() {
        return "connection";
    }
}
