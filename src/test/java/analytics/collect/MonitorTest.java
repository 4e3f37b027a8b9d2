/*
 * Drives the SDK's resolve path from start to finish against a local DnsServer that serves both
 * the config and the HTTP DNS answers. Each test stores a config, starts the SDK, calls
 * Monitor.resolve, and then checks two things: the returned addresses and how many HTTP DNS
 * requests reached the server. start() must run before any resolve, because the server's port is
 * known only once it exists, and the stored config has to carry that port.
 */
package analytics.collect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import standin.DnsServer;

@RunWith(RobolectricTestRunner.class)
public class MonitorTest {
    /**
     * Every host in a test's table answers with these two addresses, so an HTTP DNS answer can be
     * told apart from the system resolver's loopback answer for localhost.
     */
    private static final String[] IPS = {"192.0.2.10", "192.0.2.11"};
    private DnsServer server;

    @After
    public void stop() {
        // Tests that swap servers stop each server they replace; this stops the last one.
        server.stop();
    }

    /**
     * The server is built before the store because its port is chosen when it binds; config.put
     * then adds that address to the same object, after DnsServer has already taken its own copy of
     * it.
     */
    private void start(JSONObject config, String... hosts) throws Exception {
        Map<String, String[]> table = new HashMap<>();
        for (String host : hosts) {
            table.put(host, IPS);
        }
        server = new DnsServer(config, table);
        Sdk.store(config.put("httpServerIps", server.getAddress()));
        Sdk.start(0);
    }

    /**
     * Counts HTTP DNS queries: every request except the config fetch, on any provider's path.
     */
    private long asked() {
        return server.getRequests().stream().filter(path -> !path.equals("/config")).count();
    }

    @Test
    public void startFetchesConfigThenResolvesThroughHttpDns() throws Exception {
        server = new DnsServer(new JSONObject().put("accountId", "1234").put("secret", "s3cret-key")
                .put("firstEnable", 1).put("expireTime", 60), Map.of("job.test", IPS));
        Sdk.store(new JSONObject().put("httpServerIps", server.getAddress()));
        Sdk.start(2);
        Sdk.waitUpdated();

        assertArrayEquals(IPS, Monitor.resolve("job.test", null));
    }

    @Test
    public void everyProviderAnswersWithSignedParamsAndCodeZeroAsksNothing() throws Exception {
        for (int provider = 1; provider <= 4; provider++) {
            String host = "p" + provider + ".test";
            start(Sdk.fresh(provider, 2), host);
            assertArrayEquals("provider " + provider, IPS, Monitor.resolve(host, null));
            server.stop();
            // a client signing with another secret gets no answer
            server = new DnsServer(Sdk.fresh(provider, 2).put("secret", "other-secret"), Map.of("x" + host, IPS));
            // Only the address is overwritten here. The fresh timestamp and secret from the
            // earlier store stay in the preferences, so no config is fetched and the client keeps
            // signing with the old secret. This server rejects that signature with 403, even
            // though the host is in its table.
            Sdk.store(new JSONObject().put("httpServerIps", server.getAddress()));
            Sdk.start(0);
            assertEquals("provider " + provider, 0, Monitor.resolve("x" + host, null).length);
            server.stop();
        }
        // Provider 0 gives an empty answer without sending any HTTP DNS request.
        start(Sdk.fresh(0, 2), "p0.test");
        assertEquals(0, Monitor.resolve("p0.test", null).length);
        assertEquals(0, asked());
    }

    @Test
    public void strategiesAndProtocolsChooseTheResolver() throws Exception {
        // strategy 0: the system resolver only
        start(Sdk.fresh(1, 0), "s0.test");
        // s0.test is only in the server's table, so the system resolver finds nothing, and
        // strategy 0 never falls back to HTTP DNS.
        assertEquals(0, Monitor.resolve("s0.test", null).length);
        assertEquals(0, asked());
        server.stop();
        // strategy 1: local first, HTTP DNS when it fails; "http" asks HTTP DNS only when allowed
        start(Sdk.fresh(1, 1).put("allowHttpOnly", true).put("cacheTime", 0), "s1.test", "localhost");
        assertArrayEquals(new String[]{"127.0.0.1"}, Monitor.resolve("localhost", null));
        assertEquals(0, asked());
        // The system resolver fails for s1.test, so strategy 1 falls back and gets the table's
        // addresses.
        assertArrayEquals(IPS, Monitor.resolve("s1.test", null));
        // Because allowHttpOnly is on, "http" forces HTTP DNS even for a name the system resolver
        // answers.
        assertArrayEquals(IPS, Monitor.resolve("localhost", "http"));
        server.stop();
        start(Sdk.fresh(1, 1).put("allowHttpOnly", false).put("cacheTime", 0), "localhost");
        // With allowHttpOnly off, the same "http" request is answered locally.
        assertArrayEquals(new String[]{"127.0.0.1"}, Monitor.resolve("localhost", "http"));
        server.stop();
        // strategy 2: HTTP DNS first; "local" asks the system resolver only
        start(Sdk.fresh(1, 2).put("cacheTime", 0), "localhost");
        // Strategy 2 asks HTTP DNS first, so even localhost gets the table's addresses.
        assertArrayEquals(IPS, Monitor.resolve("localhost", null));
        assertArrayEquals(new String[]{"127.0.0.1"}, Monitor.resolve("localhost", "local"));
    }

    @Test
    public void cacheAnswersTheSecondResolve() throws Exception {
        start(Sdk.fresh(1, 2), "cached.test");
        Monitor.resolve("cached.test", null);
        assertArrayEquals(IPS, Monitor.resolve("cached.test", null));
        // Only the first resolve reached the server; the second was answered from the cache.
        assertEquals(1, asked());
    }

    @Test
    public void errorIpsAreDroppedAndBlackListedHostsNeverAsked() throws Exception {
        // The pattern matches the second entry of IPS but not the first, so only the first
        // survives; the blacklist is stored as a JSON array string.
        start(Sdk.fresh(1, 2).put("errorIpsOrRegexs", "192\\.0\\.2\\.1[1-9]")
                .put("blackList", new JSONArray().put("black.test").toString()), "err.test", "black.test");
        assertArrayEquals(new String[]{"192.0.2.10"}, Monitor.resolve("err.test", null));
        assertEquals(0, Monitor.resolve("black.test", null).length);
        // The one request is err.test's; black.test was answered empty without any request,
        // although it is in the table.
        assertEquals(1, asked());
    }

    @Test
    public void failedAnswerIsRetriedThenGuaranteedIpsAnswer() throws Exception {
        start(Sdk.fresh(1, 1), "known.test");
        // gone.test is in no table, so the server answers 404; the two requests counted for this
        // single resolve show that the failed HTTP DNS answer is asked for once more.
        assertEquals(0, Monitor.resolve("gone.test", null).length);
        assertEquals(2, asked());
        server.stop();
        JSONArray direct = new JSONArray().put(new JSONObject().put("domain", "gone2.test").put("ips", "198.51.100.7"));
        // No host is in this server's table, so HTTP DNS fails, and the address can only come from
        // the ipDirectStrategy list.
        start(Sdk.fresh(1, 2).put("ipDirectGuaranteedEnable", true).put("ipDirectStrategy", direct.toString()));
        assertArrayEquals(new String[]{"198.51.100.7"}, Monitor.resolve("gone2.test", null));
        assertFalse(server.getRequests().isEmpty());
        // Requests were made, all of them to /resolve, so provider 1 queries that path; the fresh
        // config caused no /config fetch.
        assertTrue(server.getRequests().stream().allMatch(path -> path.equals("/resolve")));
    }
}
