package com.selsatra.morecross.core.utils;

import android.util.Base64;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * 字符编码工具：把文本按指定编码重新编码后，返回可由 OutputStreamWriter 写出的文本形式。
 * Text that the charset can't hold comes back with '?' in its place (ascii, latin1); hex, binary
 * and base64 give the digits of the text's UTF-8 bytes. Null text (a file FileUtils.readFile could
 * not read) throws, so the caller reports a fail.
 */
public class CharsetUtil {

    /**
     * Candidates for getEncoding, smallest first.
     */
    private static final String[] ENCODINGS = {"ISO-8859-1", "GBK", "UTF-8"};

    public static String toASCII(String str) {
        return changeCharset(str, StandardCharsets.US_ASCII);
    }

    public static String toISO_8859_1(String str) {
        return changeCharset(str, StandardCharsets.ISO_8859_1);
    }

    public static String toUTF_8(String str) {
        return changeCharset(str, StandardCharsets.UTF_8);
    }

    public static String toUTF_16LE(String str) {
        return changeCharset(str, StandardCharsets.UTF_16LE);
    }

    /**
     * Base64 of the UTF-8 bytes, without line breaks: "ab" gives "YWI=".
     */
    public static String base64Encode(String str) {
        return Base64.encodeToString(str.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * Eight binary digits per UTF-8 byte: "a" gives "01100001".
     */
    public static String toBinary(String str) {
        byte[] bytes = str.getBytes(StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder(bytes.length * 8);
        for (byte b : bytes) {
            for (int i = 7; i >= 0; i--) {
                sb.append((b >> i) & 1);
            }
        }
        return sb.toString();
    }

    /**
     * Two lowercase hex digits per byte: {0x0a, (byte) 0xff} gives "0aff".
     */
    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) return null;
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xF, 16));
            sb.append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }

    /**
     * Name of the first charset of ISO-8859-1, GBK and UTF-8 that holds the text unchanged
     * ("abc" gives "ISO-8859-1", "中文" gives "GBK"). Null or text none of them holds gives "".
     */
    public static String getEncoding(String str) {
        if (str == null) return "";
        for (String encoding : ENCODINGS) {
            Charset charset = Charset.forName(encoding);
            if (str.equals(new String(str.getBytes(charset), charset))) {
                return encoding;
            }
        }
        return "";
    }

    private static String changeCharset(String str, Charset charset) {
        return new String(str.getBytes(charset), charset);
    }
}
