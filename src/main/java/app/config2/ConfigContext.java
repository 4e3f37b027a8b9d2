package app.config2;

import app.config.HttpDnsConfig;
import net.zalrorix.sdk.util.DomainUtils;

/**
 * Tells a request which server it goes to: the first of the config's servers for the scheme, or
 * the bootstrap address while the config names none.
 */
public class ConfigContext {
    static final String BOOTSTRAP_ADDRESS = "config.httpdns.example";

    private final HttpDnsConfig config;

    public ConfigContext(HttpDnsConfig config) {
        this.config = config;
    }

    /**
     * scheme 1 is http, 2 https.
     */
    public String getServerIp(int scheme) {
        String[] servers = DomainUtils.splitToArray(scheme == 2 ? config.getHttpsServerIps() : config.getHttpServerIps());
        // Only the first server is used. An empty list gives the bootstrap host name, which is not
        // an IP.
        return servers.length > 0 ? servers[0] : BOOTSTRAP_ADDRESS;
    }
}
