/*
 * Asks /d with a dn param and reads a plain-text answer of semicolon-separated addresses, then a
 * comma and the ttl. When the caller's params lack dn, the host is AES-encrypted with the secret
 * and sent as hex. When the config scheme is not https, the body is hex-decoded and decrypted with
 * the same key before it is split.
 */
package net.zalrorix.sdk.response.provider;

import app.config.HttpDnsConfig;
import app.config2.DnsOptions;
import net.zalrorix.sdk.net.DnsAnswer;
import net.zalrorix.sdk.util.DomainUtils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Service answering "ip;ip,ttl". Without the host in the params (plain http) the host goes out
 * AES-encrypted under the secret as hex, and the answer comes back the same way.
 */
public class TencentDnsProvider extends DnsProvider {

    @Override
    protected String getPath(HttpDnsConfig config) {
        return "/d";
    }

    @Override
    protected Map<String, String> getParams(HttpDnsConfig config, DnsOptions options) {
        // The options' map is copied, so adding dn here leaves the options' own map unchanged.
        Map<String, String> params = new HashMap<>(options.getParams());
        // A dn already present in the params is sent exactly as given.
        if (!params.containsKey("dn")) {
            params.put("dn", DomainUtils.toHex(crypt(Cipher.ENCRYPT_MODE, config.getSecret(), options.getHost().getBytes(StandardCharsets.UTF_8))));
        }
        return params;
    }

    @Override
    protected DnsAnswer parse(HttpDnsConfig config, String host, String body) {
        String text = body.trim();
        // On a non-https scheme the body is taken as hex ciphertext; a wrong key or bad padding
        // throws IllegalStateException, which resolve reports as a failure.
        if (!config.isHttpsScheme()) {
            text = new String(crypt(Cipher.DECRYPT_MODE, config.getSecret(), fromHex(text)), StandardCharsets.UTF_8);
        }
        int comma = text.lastIndexOf(',');
        String ips = comma < 0 ? text : text.substring(0, comma);
        // A ttl that is not a number throws NumberFormatException, which resolve catches.
        long ttl = comma < 0 ? 0 : Long.parseLong(text.substring(comma + 1).trim());
        return new DnsAnswer(host, ips.isEmpty() ? new String[0] : ips.split(";"), ttl);
    }

    /**
     * AES/ECB/PKCS5Padding keyed with the secret's first 16 bytes, zero padded.
     */
    private static byte[] crypt(int mode, String secret, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // Secret bytes beyond 16 are dropped and shorter secrets are zero-filled, so the key
            // is always 16 bytes, AES-128.
            cipher.init(mode, new SecretKeySpec(Arrays.copyOf(secret.getBytes(StandardCharsets.UTF_8), 16), "AES"));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] fromHex(String hex) {
        // Two hex digits make one byte, and an odd trailing digit is ignored: "0a1" gives the
        // single byte 0x0a.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
