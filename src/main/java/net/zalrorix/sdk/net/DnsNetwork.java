/*
 * Performs one blocking HTTP GET for the DNS providers and returns the status code with the UTF-8
 * body as a Response. The query map is appended to the URL, then the call's TLS settings, the
 * timeouts and the headers are applied before the request goes out. Error codes come back as an
 * empty body rather than an exception, so callers decide on failure from the code. Connection and
 * read failures still surface as IOException.
 */
package net.zalrorix.sdk.net;

import android.net.Uri;

import app.config2.DnsOptions;
import net.zalrorix.call.CallContext;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * Sends the GET requests of the SDK.
 */
public class DnsNetwork {

    /**
     * Holds the HTTP status and decoded body; the body is the empty string for codes of 400 and
     * up.
     */
    public static final class Response {
        public final int code;
        public final String body;

        Response(int code, String body) {
            this.code = code;
            this.body = body;
        }
    }

    /**
     * GETs url with query, using the call's options, socket factory and hostname verifier; the
     * body is read only for a code below 400.
     */
    public Response get(CallContext<?> call, String url, Map<String, String> query) throws IOException {
        DnsOptions options = call.getOptions();
        // Uri.Builder percent-encodes each key and value, so raw hostnames or hex strings can go
        // into the map as they are.
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> entry : query.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        // openConnection does not connect yet; every setting below must be applied before
        // getResponseCode, which sends the request.
        HttpURLConnection connection = (HttpURLConnection) new URL(builder.build().toString()).openConnection();
        try {
            // Only HTTPS connections take the call's socket factory and hostname verifier; plain
            // http URLs go without them.
            if (connection instanceof HttpsURLConnection) {
                ((HttpsURLConnection) connection).setSSLSocketFactory(call.getSocketFactory());
                ((HttpsURLConnection) connection).setHostnameVerifier(call.getHostnameVerifier());
            }
            // The long option values are narrowed to int and passed as the millisecond timeouts
            // the connection expects.
            connection.setConnectTimeout((int) options.getConnectTimeout());
            connection.setReadTimeout((int) options.getReadTimeout());
            for (Map.Entry<String, String> header : options.getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            int code = connection.getResponseCode();
            // For 4xx and 5xx codes the body is never read, since getInputStream throws for them;
            // the code alone reports the failure.
            if (code >= 400) {
                return new Response(code, "");
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // Copies 4096-byte chunks until read signals end of stream with -1.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                // The body is decoded as UTF-8 whatever charset the server names.
                return new Response(code, new String(out.toByteArray(), StandardCharsets.UTF_8));
            }
        } finally {
            // Runs on every exit, including the early error return and thrown exceptions.
            connection.disconnect();
        }
    }
}
