/*
 * Checks the monitor events the SDK hands to the analytics tracker after a resolve; the tracker
 * used here keeps every event, so takeEvents can read and clear them. Most tests resolve through
 * Monitor with the monitor switch and sample ratio set in the stored config. The last test builds
 * a DefaultCollector and an IpCall directly, to check that a retried call is not reported.
 */
package analytics.collect.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.vivo.analytics.VivoSDKTracker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import analytics.collect.Monitor;
import analytics.collect.Sdk;
import app.config.HttpDnsConfig;
import app.config2.ConfigContext;
import app.config2.RequestOptions;
import app.params.ParamsImpl;
import net.zalrorix.call.IpCall;
import net.zalrorix.monitor.DnsMonitorListener;
import net.zalrorix.sdk.dispatch.Dispatcher;
import standin.DnsServer;

@RunWith(RobolectricTestRunner.class)
public class DefaultCollectorTest {
    private DnsServer server;

    @After
    public void stop() {
        server.stop();
    }

    private void start(JSONObject config, String host) throws Exception {
        server = new DnsServer(config, Map.of(host, new String[]{"192.0.2.20"}));
        Sdk.store(config.put("httpServerIps", server.getAddress()));
        Sdk.start(0);
        // Discards any event delivered during start, so each test counts only the events from its
        // own resolve.
        VivoSDKTracker.takeEvents();
    }

    @Test
    public void eachResolveDeliversOneEventWithItsSteps() throws Exception {
        start(Sdk.fresh(1, 2).put("monitorSwitch", true).put("SampleRatio", "100"), "mon.test");
        Monitor.resolve("mon.test", null);

        java.util.List<com.vivo.analytics.core.event.Event> events = VivoSDKTracker.takeEvents();
        assertEquals(1, events.size());
        // The whole record is one JSON string under the "monitor" parameter; app version and uid
        // are compared with what ParamsImpl computes from the same context, tag and config.
        JSONObject event = new JSONObject(events.get(0).getParams().get("monitor"));
        ParamsImpl params = new ParamsImpl(Sdk.context(), Sdk.TAG, Sdk.config());
        assertEquals("00001|211", event.getString("event_id"));
        assertEquals(Sdk.TAG, event.getString("app_name"));
        assertEquals(params.getAppVersion(), event.getString("app_version"));
        assertEquals("1800", event.getString("sdk_version"));
        assertEquals(params.getUid(), event.getString("uid"));
        assertEquals(2, event.getInt("dns_strategy"));
        JSONArray steps = event.getJSONArray("data_info");
        // On a first resolve of a name the system resolver does not know, the record holds three
        // steps in order: cache, local, then the HTTP request that succeeded.
        assertEquals(3, steps.length());
        assertEquals("cache", steps.getJSONObject(0).getString("dns_phase"));
        assertEquals("local", steps.getJSONObject(1).getString("dns_phase"));
        JSONObject http = steps.getJSONObject(2);
        assertEquals("http", http.getString("dns_phase"));
        assertEquals("http", http.getString("dns_scheme"));
        // The server IP is the host:port string from the stored config, not a bare address.
        assertEquals(server.getAddress(), http.getString("dns_server_ip"));
        assertEquals(200, http.getInt("dns_response_code"));
        assertTrue(http.getBoolean("dns_status"));
        // Only the HTTP step carries a scheme.
        assertFalse(steps.getJSONObject(0).has("dns_scheme"));
    }

    @Test
    public void monitorSwitchOffOrSampleOutsideRatioDeliversNothing() throws Exception {
        start(Sdk.fresh(1, 2).put("monitorSwitch", false), "off.test");
        Monitor.resolve("off.test", null);
        assertTrue(VivoSDKTracker.takeEvents().isEmpty());
        server.stop();

        // With the switch on, a ratio of -1 still leaves the resolve unreported.
        start(Sdk.fresh(1, 2).put("monitorSwitch", true).put("SampleRatio", "-1"), "sampled.test");
        Monitor.resolve("sampled.test", null);
        assertTrue(VivoSDKTracker.takeEvents().isEmpty());
    }

    @Test
    public void retryCallWhoseLocalStepAnswersReportsNothing() throws Exception {
        start(Sdk.fresh(1, 1).put("monitorSwitch", true).put("cacheTime", 0), "retry.test");
        HttpDnsConfig config = Sdk.config();
        ParamsImpl params = new ParamsImpl(Sdk.context(), Sdk.TAG, config);
        DefaultCollector collector = new DefaultCollector();
        collector.setup(Sdk.context(), config, params);
        // The config uses strategy 1 and cacheTime 0, and the system resolver answers localhost,
        // so the call succeeds on its local step. Because the call is marked as a retry, it must
        // deliver no event even though the monitor switch is on.
        RequestOptions options = new RequestOptions(new ConfigContext(config), 1, params, "localhost", true, false);
        options.setRetry(true);

        assertTrue(new IpCall(new Dispatcher(), options, config, null, null, new DnsMonitorListener(collector)).execute().isSuccess());
        assertTrue(VivoSDKTracker.takeEvents().isEmpty());
    }
}
