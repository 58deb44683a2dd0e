/*
 * Serializes objects to JSON, GZIP-compresses the UTF-8 bytes and encodes them as Base64 text, and
 * reverses this. compressToString(Object) chains toJson with the string overload, and compression
 * logs the size saving.
 */
package kd.bos.service.ctbotp.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class JsonGzipUtil {
    private static Log log = LogFactory.getLog(JsonGzipUtil.class);

    private static final int BUFFER_SIZE = 8192;

    /**
     * 对象转换为JSON字符串
     * @param obj 需要序列化的对象
     * @return JSON字符串
     */
    public static String toJson(Object obj) {
        return SerializationUtils.toJsonString(obj);
    }

    /**
     * JSON字符串GZIP压缩并编码为Base64
     * @param json JSON字符串
     * @return 压缩后的Base64字符串
     * @throws IOException IO异常
     */
    public static String compressToString(String json) throws IOException {
        // Null or empty input gives an empty string, and decompressToString also maps empty input
        // to an empty string, so the round trip holds for these.
        if (json == null || json.isEmpty()) {
            return "";
        }

        // GZIP压缩
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Closing the GZIP stream at the end of the try block writes the GZIP trailer, which is
        // why baos is read only after the block.
        try (GZIPOutputStream gzos = new GZIPOutputStream(baos)) {
            gzos.write(json.getBytes(StandardCharsets.UTF_8));
            gzos.flush();
        }

        // 转换为Base64字符串
        String compressed = Base64.getEncoder().encodeToString(baos.toByteArray());
        log.info("压缩了："+calculateCompressionRatio(json,compressed));
        return compressed;
    }

    /**
     * 对象转换为GZIP压缩后的Base64字符串
     * @param object 需要处理的对象
     * @return 压缩后的Base64字符串
     * @throws IOException IO异常
     */
    public static String compressToString(Object object) throws IOException {
        String json = toJson(object);
        return compressToString(json);
    }

    /**
     * 解压Base64字符串为JSON字符串
     * @param compressedBase64 压缩后的Base64字符串
     * @return 解压后的JSON字符串
     * @throws IOException IO异常
     */
    public static String decompressToString(String compressedBase64) throws IOException {
        if (compressedBase64 == null || compressedBase64.isEmpty()) {
            return "";
        }

        // Invalid Base64 throws IllegalArgumentException here, outside the try, so it is not
        // wrapped in the IOException below.
        byte[] compressed = Base64.getDecoder().decode(compressedBase64);

        // GZIP解压
        try (ByteArrayInputStream bais = new ByteArrayInputStream(compressed);
             ByteArrayOutputStream baos = new ByteArrayOutputStream();
             GZIPInputStream gzis = new GZIPInputStream(bais)) {

            byte[] buffer = new byte[1024];
            int len;
            // Copies in 1024-byte chunks until the stream ends, then decodes the collected bytes
            // as UTF-8.
            while ((len = gzis.read(buffer)) > 0) {
                baos.write(buffer, 0, len);
            }

            return new String(baos.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException ex) {
            // Any read failure, such as input that is not GZIP data, is rethrown as an IOException
            // with a fixed message.
            throw new IOException("GZIP decompression failed", ex);
        }
    }

    /**
     * 计算压缩率
     * @param original 原始字符串
     * @param compressed 压缩后字符串
     * @return 压缩率百分比
     */
    public static double calculateCompressionRatio(String original, String compressed) {
        // Compares the UTF-8 length of the original with that of the Base64 text: a 1000-byte JSON
        // giving 250 characters yields (1 - 250/1000) * 100 = 75.0, and a longer result gives a
        // negative value.
        if (original == null || original.isEmpty() || compressed == null) {
            return 0.0;
        }

        double originalSize = original.getBytes(StandardCharsets.UTF_8).length;
        double compressedSize = compressed.getBytes(StandardCharsets.UTF_8).length;

        // 计算压缩率百分比
        return (1 - compressedSize / originalSize) * 100;
    }
}
