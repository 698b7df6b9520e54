/*
 * Encrypts and decrypts strings with AES and returns Base64 text, in two separate pairs.
 * encryptAES and decryptAES use CBC with no padding and the shared iv field. They fill the
 * plaintext with zero bytes up to a whole block and strip trailing NUL characters after
 * decryption. Both catch every exception and return null. encrypt and decrypt first lengthen the
 * key to 16 characters through toMakeKey. They Base64 the text both before and after ciphering
 * through getBytes, and decrypt undoes these layers in reverse order.
 */
package com.selsatra.elight.util;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESUtil {
    private static final int KEY_LENGTH = 16;
    private static final String DEFAULT_VALUE = "0";
    /**
     * Both CBC methods use this value as the IV; its bytes must number 16, the AES block size, or
     * cipher.init throws.
     */
    static String iv = "0123456789abcdef";//偏移量-必须16字节

/**
* AES加密 零字节补位方式（AES/CBC/NOPadding）
*/
public static String encryptAES(String data, String key) throws Exception {
try {
byte[] srcBuff = data.getBytes();
Cipher cipher = Cipher.getInstance("AES/CBC/NOPadding");

int blockSize = cipher.getBlockSize();//获取加密块大小

//计算需要填充的长度，不足一个块时手动补0
if (srcBuff.length % blockSize != 0) {
int plaintextLength = srcBuff.length;
if (plaintextLength % blockSize != 0) {
plaintextLength = plaintextLength + (blockSize - (plaintextLength % blockSize));
}
byte[] plaintext = new byte[plaintextLength];//新建补位后的数组
System.arraycopy(srcBuff, 0, plaintext, 0, srcBuff.length);
srcBuff = plaintext ;
}

//Cipher.ENCRYPT_MODE 为加密模式，如果使用解密这里就用Cipher.DECRYPT_MODE
SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), "AES");
IvParameterSpec ivSpec = new IvParameterSpec(iv.getBytes());
cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);

byte[] encrypted = cipher.doFinal(srcBuff);
String base64 = new String(Base64.encodeToString(encrypted, Base64.NO_WRAP));

return base64;//返回BASE64编码后的密文
} catch (Exception e) {
e.printStackTrace();
return null;
}
}

/**
* AES解密
*/
public static String decryptAES(String data, String key) throws Exception {
try {
byte[] encrypted1 = Base64.decode(data,Base64.NO_WRAP);//先用base64解码

Cipher cipher = Cipher.getInstance("AES/CBC/NOPadding");

SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), "AES");
IvParameterSpec ivSpec = new IvParameterSpec(iv.getBytes());
cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
byte[] original = cipher.doFinal(encrypted1);
// Removes the zero fill added by encryptAES; a plaintext that itself ended in NUL characters loses
// them too.
String originalString = new String(original).replaceAll("\\x00+$", "");

return originalString;
} catch (Exception ex) {
ex.printStackTrace();
return null;
}
}

    /**
     * 生成密匙str
     * @param key 密钥(字符串)
     * @param keyLength 密钥要求的长度
     * @param defaultValue 位数不足时补充的字符串
     */
    private static String toMakeKey(String key, int keyLength, String defaultValue) {
        // Only lengthens the key: a key shorter than keyLength gets defaultValue appended once per
        // missing character, so "abc" with 16 becomes "abc" plus thirteen "0". A longer key is
        // returned unchanged, and lengths are counted in chars, not bytes.
        int strLen = key.length();
        if (strLen < keyLength) {
            StringBuffer buffer = new StringBuffer();
            buffer.append(key);
            for (int i = 0; i < keyLength - strLen; i++) {
                buffer.append(defaultValue);
            }

            key = buffer.toString();
        }

        return key;
    }

    /**
     * 使用密钥对数据进行加密或解密
     * @param keyBytes 密钥、
     * @param src 原文、
     * @param mode 模式：加密或解密
     * @throws NoSuchAlgorithmException
     * @throws NoSuchPaddingException
     * @throws InvalidKeyException
     * @throws InvalidAlgorithmParameterException
     * @throws IllegalBlockSizeException
     * @throws BadPaddingException
     */
    private static byte[] getBytes(byte[] keyBytes, byte[] src, int mode) throws
            NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException,
            InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {


        SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");

        // The bare "AES" transformation leaves mode and padding to the provider default, and init
        // receives only the key.
        Cipher cipher = Cipher.getInstance("AES");//ECB加密
        IvParameterSpec ivSpec = new IvParameterSpec(new byte[cipher.getBlockSize()]);

        cipher.init(mode, keySpec);
        byte[] cipherText = cipher.doFinal(src);//加密或解密
        return cipherText;
    }

    /**
     * AES加密
     *
     * @param key 密钥
     * @param content 原文
     * @return Base64编码后的密文
     */
    public static String encrypt(String key, String content)
            throws Exception {
        // The first Base64 layer makes the ciphered bytes ASCII; DEFAULT inserts line breaks,
        // which the matching decode in decrypt accepts.
        content = Base64.encodeToString(content.getBytes(), Base64.DEFAULT);//先Base64编码

        byte[] key_ = toMakeKey(key, KEY_LENGTH, DEFAULT_VALUE).getBytes();
        byte[] content_ = content.getBytes("utf-8");
        byte[] encrypt_ = getBytes(key_, content_, Cipher.ENCRYPT_MODE);//密钥加密

        encrypt_ = Base64.encode(encrypt_, Base64.DEFAULT);//再Base64编码
        return new String(encrypt_, Charset.defaultCharset());
    }

    /**
     * AES解密
     *
     * @param key 密钥
     * @param content Base64编码的密文
     * @return 原文
     */
    public static String decrypt(String key, String content)
            throws Exception {

        // Undoes encrypt in reverse order: outer Base64, then AES with the same padded key, then
        // inner Base64, then UTF-8.
        byte[] key_ = toMakeKey(key, KEY_LENGTH, DEFAULT_VALUE).getBytes();
        byte[] decrypt_ = Base64.decode(content.getBytes(Charset.defaultCharset()), Base64.DEFAULT);//先Base64解码
        byte[] decrypt = getBytes(key_, decrypt_, Cipher.DECRYPT_MODE);//密钥解密
        decrypt = Base64.decode(decrypt, Base64.DEFAULT);//再Base64解码
        return new String(decrypt, "utf-8");

    }

}
