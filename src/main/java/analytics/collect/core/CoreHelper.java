package analytics.collect.core;

import android.content.Context;

import analytics.collect.EventParams;
import app.config.ConfigUpdater;
import app.config.HttpDnsConfig;
import app.config2.ConfigContext;
import app.params.ParamsImpl;
import net.zalrorix.sdk.dispatch.CallFactory;
import net.zalrorix.sdk.dispatch.Dispatcher;
import net.zalrorix.sdk.log.Logger;
import net.zalrorix.sdk.response.DnsResponse;

/**
 * Starts the SDK and answers resolves with what the start set up.
 */
public class CoreHelper {
    private static final CoreHelper INSTANCE = new CoreHelper();

    /**
     * resolve needs send to have run first; until then both fields are null.
     */
    private volatile ConfigUpdater updater;
    private volatile Dispatcher dispatcher;

    public static CoreHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Loads the stored config, sets up params and the collector, then refreshes the config when
     * the updater allows it.
     */
    public boolean send(Context context, EventParams eventParams) {
        boolean flagged = eventParams.isFlagged();
        // Every logger level follows the one flag.
        Logger.enabled = flagged;
        Logger.debugEnabled = flagged;
        Logger.warnEnabled = flagged;
        Logger.traceEnabled = flagged;
        Dispatcher engine = new Dispatcher();
        ConfigUpdater configUpdater = new ConfigUpdater(engine);
        boolean result = configUpdater.init(context, eventParams.getTag());
        HttpDnsConfig config = configUpdater.getConfig();
        ParamsImpl params = new ParamsImpl(context, eventParams.getTag(), config);
        eventParams.getCollector().setup(context, config, params);
        engine.setup(new CallFactory(new ConfigContext(config), config, params), eventParams.getCollector());
        // dispatcher is written before updater, so a resolve that sees the new updater also sees
        // this dispatcher.
        dispatcher = engine;
        updater = configUpdater;
        if (configUpdater.checkUpdateConfig()) {
            configUpdater.refreshIfExpired();
        }
        return result;
    }

    /**
     * protocol "local" asks the system resolver only, "http" HTTP DNS only when the config allows
     * it; anything else follows the config's strategy.
     */
    public String[] resolve(String host, String protocol) {
        // "http" without allowHttpOnly in the config falls back to the strategy, like any other
        // protocol.
        boolean httpDnsOnly = "http".equals(protocol) && updater.getConfig().isAllowHttpOnly();
        DnsResponse response = dispatcher.resolve(host, "local".equals(protocol), httpDnsOnly);
        if (response == null || response.getAnswer() == null) {
            return new String[0];
        }
        return response.getAnswer().getResults();
    }
}
