/*
 * Replacement for the utility library's obfuscated signing call, which is not served under this
 * name: b(text, key) is the HMAC-SHA256 of the text under the key, in lower-case hex. An empty key
 * is HMAC's all-zero key.
 */
package com.blankj.utilcode.util;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class i {
    public static String b(String text, String key) {
        try {
            byte[] k = key.getBytes(StandardCharsets.UTF_8);
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(k.length == 0 ? new byte[1] : k, "HmacSHA256"));
            StringBuilder sb = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
