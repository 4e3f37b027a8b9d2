package net.zalrorix.sdk.response.provider;

import app.config.HttpDnsConfig;

/**
 * Account-path service; its answer reads like the in-house one.
 */
public class AliDnsProvider extends InHouseDnsProvider {

    @Override
    protected String getPath(HttpDnsConfig config) {
        // The account id goes into the path: account 123 gives "/123/sign_d".
        return "/" + config.getAccountId() + "/sign_d";
    }
}
