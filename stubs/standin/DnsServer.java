// Stand-in for the config server and the HTTP DNS servers: one loopback HTTP server that serves
// the config it is given, with its own address as the http server list, and answers each
// provider's path from the host table it is given, after checking the request's signature with
// the config's account and secret. Wrong signature: 403; unknown host: 404.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public class DnsServer {
    private final HttpServer server;
    private final String config;
    private final String account;
    private final String secret;
    private final Map<String, String[]> hosts;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    /**
     * config: the JSON to serve; hosts: host to its IPs.
     */
    public DnsServer(JSONObject config, Map<String, String[]> hosts) throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        this.config = new JSONObject(config.toString()).put("httpServerIps", getAddress()).toString();
        this.account = config.optString("accountId");
        this.secret = config.optString("secret");
        this.hosts = hosts;
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * host:port of the server.
     */
    public String getAddress() {
        return server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    /**
     * The path of every request so far, oldest first.
     */
    public List<String> getRequests() {
        return new ArrayList<>(requests);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path);
        Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
        int code = 200;
        String body;
        try {
            if (path.equals("/config")) {
                body = config;
            } else if (path.equals("/resolve")) {
                String host = q.get("host");
                code = signed(account.equals(q.get("account_id")), "SHA-256", host, q.get("timestamp"), q.get("sign"));
                body = json(host);
            } else if (path.equals("/" + account + "/sign_d")) {
                String host = q.get("host");
                code = signed(true, "MD5", host, q.get("t"), q.get("s"));
                body = json(host);
            } else if (path.equals("/v6/0010")) {
                String host = q.get("dn");
                code = signed(account.equals(q.get("account_id")), "MD5", host, q.get("t"), q.get("sign"));
                JSONObject record = new JSONObject().put("ip", new JSONArray(Arrays.asList(ips(host)))).put("ttl", 60);
                body = new JSONObject().put("data", new JSONObject().put(host, record)).toString();
            } else if (path.equals("/d") && "aes".equals(q.get("alg"))) {
                String host = new String(aes(Cipher.DECRYPT_MODE, hex(q.get("dn"))), StandardCharsets.UTF_8);
                code = hosts.containsKey(host) ? 200 : 404;
                body = hex(aes(Cipher.ENCRYPT_MODE, (String.join(";", ips(host)) + ",60").getBytes(StandardCharsets.UTF_8)));
            } else {
                code = 404;
                body = "";
            }
        } catch (Exception e) {
            // a host that does not decrypt under the secret
            code = 403;
            body = "";
        }
        byte[] bytes = (code == 200 ? body : "").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private int signed(boolean account, String algorithm, String host, String time, String sign) throws Exception {
        if (!account || host == null || sign == null || !sign.equals(hex(MessageDigest.getInstance(algorithm)
                .digest((host + "-" + secret + "-" + time).getBytes(StandardCharsets.UTF_8))))) {
            return 403;
        }
        return hosts.containsKey(host) ? 200 : 404;
    }

    private String[] ips(String host) {
        return hosts.containsKey(host) ? hosts.get(host) : new String[0];
    }

    private String json(String host) throws Exception {
        return new JSONObject().put("host", host).put("ips", new JSONArray(Arrays.asList(ips(host)))).put("ttl", 60).toString();
    }

    private byte[] aes(int mode, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(Arrays.copyOf(secret.getBytes(StandardCharsets.UTF_8), 16), "AES"));
        return cipher.doFinal(data);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    private static String hex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format("%02x", b));
        }
        return builder.toString();
    }

    private static byte[] hex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
