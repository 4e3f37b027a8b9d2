/*
 * Checks how the SDK's config updater fetches, keeps and refreshes the config that DnsServer
 * serves at /config. Tests seed the stored config through Sdk.store, start the SDK and count
 * /config requests. Robolectric's ShadowSystemClock drives the delays the updater waits on, while
 * real sleeps give its background threads time to act.
 */
package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import analytics.collect.Monitor;
import analytics.collect.Sdk;
import standin.DnsServer;

@RunWith(RobolectricTestRunner.class)
public class ConfigUpdaterTest {
    private DnsServer server;

    @After
    public void stop() {
        server.stop();
    }

    /**
     * The first test stores only an address, so every value it reads back can only have come from
     * this fetch; DnsServer swaps its own address into httpServerIps when serving.
     */
    private static JSONObject served() throws Exception {
        return new JSONObject().put("provider", 4).put("accountId", "9876").put("secret", "served-secret")
                .put("firstEnable", 2).put("httpsServerIps", "192.0.2.5:443").put("monitorSwitch", true)
                .put("allowHttpOnly", true).put("expireTime", 60);
    }

    private long fetches() {
        return server.getRequests().stream().filter("/config"::equals).count();
    }

    @Test
    public void firstStartFetchesAndKeepsTheConfig() throws Exception {
        server = new DnsServer(served(), new HashMap<>());
        Sdk.store(new JSONObject().put("httpServerIps", server.getAddress()));
        Sdk.start(0);
        Sdk.waitUpdated();
        assertEquals(1, fetches());

        // A second start finds the stored config fresh and does not fetch again, so the count
        // stays at one.
        Sdk.start(0);
        HttpDnsConfig config = Sdk.config();
        assertEquals(4, config.getProvider());
        assertEquals("9876", config.getAccountId());
        assertEquals("served-secret", config.getSecret());
        assertEquals(2, config.getFirstEnable());
        // httpServerIps is the server's own address, because DnsServer writes it into what it
        // serves.
        assertEquals(server.getAddress(), config.getHttpServerIps());
        assertEquals("192.0.2.5:443", config.getHttpsServerIps());
        assertTrue(config.isMonitorEnabled() && config.isAllowHttpOnly());
        assertFalse(config.isConfigExpired());
        assertEquals(3, config.getUpdateState());
        assertEquals(1, fetches());
    }

    @Test
    public void unreachableServerEndsTheFetchAsFailed() throws Exception {
        server = new DnsServer(served(), new HashMap<>());
        // Stopping the server before the start leaves an address that refuses connections, so the
        // fetch fails; waitUpdated still returns because a failed fetch also settles the state.
        server.stop();
        Sdk.store(new JSONObject().put("httpServerIps", server.getAddress()));
        Sdk.start(0);
        Sdk.waitUpdated();
        assertFalse(Sdk.config().isAccountConfigured());
        assertTrue(Sdk.config().isConfigExpired());
    }

    @Test
    public void runtimeErrorInTheFetchEndsItAsFailed() throws Exception {
        server = new DnsServer(served(), new HashMap<>());
        // The port is beyond the 16-bit range, so the fetch fails with an exception rather than a
        // refused connection; the test expects that failure to settle the state too and leave the
        // config expired.
        Sdk.store(new JSONObject().put("httpServerIps", "127.0.0.1:70000"));
        Sdk.start(0);
        Sdk.waitUpdated();
        assertTrue(Sdk.config().isConfigExpired());
    }

    @Test
    public void expiredConfigWithAccountIsForcedEveryFourthCheckElseDelayed() throws Exception {
        server = new DnsServer(served(), new HashMap<>());
        // This object is reused: each put changes it in place, and each store writes all of its
        // keys again.
        JSONObject stored = new JSONObject().put("httpServerIps", server.getAddress()).put("accountId", "1")
                .put("secret", "s").put("expireTime", 60).put("delayTime", 2);
        // A current timestamp with expireTime 60 is fresh, so the start settles at state 3 without
        // any request.
        Sdk.store(stored.put("last-update-time", System.currentTimeMillis()));
        Sdk.start(0);
        assertEquals(3, Sdk.config().getUpdateState());

        // 1L keeps the timestamp a Long, stored with putLong like the current one; a time this old
        // is expired, and with expireCount 3 this check fetches at once.
        Sdk.store(stored.put("last-update-time", 1L).put("expireCount", 3));
        Sdk.start(0);
        Sdk.waitUpdated();
        assertEquals(1, fetches());

        // With expireCount 0, the expired config is fetched only after a delay. The state is 1
        // while it waits, there is still no request at 119 seconds on the Robolectric clock, and
        // the request comes once a full 120 seconds have passed.
        Sdk.store(stored.put("last-update-time", 1L).put("expireCount", 0));
        Sdk.start(0);
        Thread.sleep(300);
        assertEquals(1, Sdk.config().getUpdateState());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(119));
        Thread.sleep(300);
        assertEquals(1, fetches());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        Sdk.waitUpdated();
        assertEquals(2, fetches());
    }

    @Test
    public void preParseResolvesTheFirstTenDomainsAfterHalfASecond() throws Exception {
        // Eleven domains, each with its own address, so the eleventh shows whether the pre-resolve
        // stops at ten.
        JSONArray domains = new JSONArray();
        Map<String, String[]> hosts = new HashMap<>();
        for (int i = 0; i < 11; i++) {
            domains.put("pre" + i + ".test");
            hosts.put("pre" + i + ".test", new String[]{"198.51.100." + i});
        }
        server = new DnsServer(served().put("preParseSwitch", true).put("preParseDomains", domains), hosts);
        Sdk.store(new JSONObject().put("httpServerIps", server.getAddress()));
        Sdk.start(0);
        Sdk.waitUpdated();
        Thread.sleep(200);
        // So far there is only the config fetch: the pre-resolve waits for half a second on the
        // Robolectric clock, which the real sleep does not advance.
        assertEquals(1, server.getRequests().size());
        ShadowSystemClock.advanceBy(Duration.ofMillis(500));
        Sdk.waitFor(() -> server.getRequests().size() == 11);
        Thread.sleep(200);
        // The extra sleep gives any late request time to arrive, so a count of 11 means exactly
        // the first ten domains were asked and pre10.test was not.
        assertEquals(11, server.getRequests().size());

        // pre3.test is answered from what the pre-resolve stored, without a new request.
        assertEquals("198.51.100.3", Monitor.resolve("pre3.test", null)[0]);
        assertEquals(11, server.getRequests().size());
    }
}
