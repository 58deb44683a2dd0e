/*
 * Stand-in for the host platform's decoder of stored secrets: the stand-in stores secrets as
 * plain text, so they are handed back unchanged.
 */
package kd.bos.encrypt;

public class Encrypters {

    public static String decode(String value) {
        return value;
    }
}
