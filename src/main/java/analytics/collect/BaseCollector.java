/*
 * Filters and enriches monitoring events, then hands them to a subclass for delivery. setup must
 * run first: it stores the config and device parameters, then calls the subclass init. collect
 * drops the event when the config is missing, when monitoring is off, or when the random draw
 * falls outside the sample ratio. Otherwise it stamps the app, SDK, uid and strategy fields and
 * passes the JSON text to reportEvent.
 */
package analytics.collect;

import android.content.Context;

import analytics.collect.event.Event;
import app.config.HttpDnsConfig;
import app.params.Params;

import static net.zalrorix.sdk.log.Logger.debug;
import static net.zalrorix.sdk.log.Logger.enabled;
import static net.zalrorix.sdk.log.Logger.info;

import java.util.Random;

public abstract class BaseCollector {

    private HttpDnsConfig config;
    private Params deviceInfo;

    public void setup(Context context, HttpDnsConfig config, Params params) {
        this.config = config;
        this.deviceInfo = params;
        init(context);
    }

    public void collect(Event event) {
        if (null == config) {
            if (enabled) {
                info("BaseCollector", "monitor data is disabled for empty config!");
            }
            return;
        }
        if (!config.isMonitorEnabled()) {
            if (enabled) {
                info("BaseCollector", "monitor data is disabled by config!");
            }
            return;
        }
        // nextInt(100) yields 0..99, and the event is kept when the draw is not above the ratio. A
        // ratio of 30 keeps draws 0 through 30, which is 31 in 100, and a ratio of 99 or more
        // keeps every event.
        int random = new Random().nextInt(100);
        if (enabled) {
            debug("BaseCollector", "random:" + random + ", sample ratio:" + config.getSampleRatio());
        }
        if (random > config.getSampleRatio()) {
            if (enabled) {
                debug("BaseCollector", "this Event is out of sampling range");
            }
            return;
        }
        // Device fields are optional; without params the event is still sent with those fields
        // unset.
        if (null != deviceInfo) {
            event.setAppName(deviceInfo.getAppPackage());
            event.setAppVersion(deviceInfo.getAppVersion());
            event.setSdkVersion(deviceInfo.getHttpDnsVersion());
            event.setUid(deviceInfo.getUid());
        }
        event.setDnsStrategy(config.getFirstEnable());
        reportEvent(event.toJson());
    }

    public abstract void reportEvent(String jsonMsg);

    public abstract void init(Context context);
}
