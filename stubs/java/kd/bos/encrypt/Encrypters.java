/*
 * Stand-in for the host platform's decoder of stored secrets: the stand-in stores secrets as
 * Base64 text and decodes them here.
 */
package kd.bos.encrypt;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class Encrypters {

    public static String decode(String value) {
        return value == null ? null : new String(Base64.getDecoder().decode(value), StandardCharsets.UTF_8);
    }
}
