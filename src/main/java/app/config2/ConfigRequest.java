/*
 * Sets up a configuration request with connect and read timeouts fixed at 10,000 ms each. It
 * stores the common parameter map from Params in the inherited params field, and the overridden
 * getters report the two timeouts.
 */
package app.config2;

import net.zalrorix.sdk.log.Logger;
import app.params.Params;

import java.util.concurrent.TimeUnit;

public class ConfigRequest extends DnsOptions {
    private final long connectTimeout;
    private final long readTimeout;

    public ConfigRequest(ConfigContext context, int scheme, Params params) {
        super(context, scheme);
        connectTimeout = TimeUnit.SECONDS.toMillis(10);
        readTimeout = TimeUnit.SECONDS.toMillis(10);
        // A new common map is built on every construction, so it holds the uid and data version
        // current at that moment.
        this.params = params.getCommonParams();
        if (Logger.warnEnabled) {
            Logger.debug("ConfigRequest", "ConfigRequest params : " + this.params.toString());
        }
    }

    @Override
    public long getConnectTimeout() {
        return connectTimeout;
    }

    @Override
    public long getReadTimeout() {
        return readTimeout;
    }

}
