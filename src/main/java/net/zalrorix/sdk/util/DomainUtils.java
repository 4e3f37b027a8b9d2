package net.zalrorix.sdk.util;

import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Splitting of config lists and the digests that sign HTTP DNS requests.
 */
public final class DomainUtils {

    private DomainUtils() {
    }

    /**
     * "a, b" gives ["a", "b"]; null or empty gives an empty array.
     */
    public static String[] splitToArray(String value) {
        // A string of only spaces also gives an empty array.
        if (TextUtils.isEmpty(value) || value.trim().isEmpty()) {
            return new String[0];
        }
        // Empty middle entries stay: "a,,b" gives ["a", "", "b"]; split drops trailing empty ones.
        String[] items = value.split(",");
        for (int i = 0; i < items.length; i++) {
            items[i] = items[i].trim();
        }
        return items;
    }

    /**
     * MD5 of the text as hex.
     */
    public static String signKeyA(String text) {
        // 32 hex chars.
        return digest("MD5", text);
    }

    /**
     * SHA-256 of the text as hex.
     */
    public static String signKeyB(String text) {
        // 64 hex chars.
        return digest("SHA-256", text);
    }

    private static String digest(String algorithm, String text) {
        try {
            // The text is hashed as UTF-8.
            return toHex(MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            // Two lowercase digits per byte, negative bytes as unsigned: (byte) -1 gives "ff".
            builder.append(String.format("%02x", b));
        }
        return builder.toString();
    }
}
