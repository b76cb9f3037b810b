package com.android.awsomedemo;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 替代品：代替产品自带的本地加密库 DemoTool（native，此处无法获得）。
 * 按调用方的用法用 JDK 实现：多个字符串拼接后的摘要（十六进制 MD5）、同一密钥下互逆的
 * 加密/解密（AES-CBC，随机 IV，Base64 文本）、版本号和密钥常量、由 int[] 得到的密码。
 * 应用和替代内容服务器（stubs/src/test/java）共用此类，两端算出的值因此一致。
 */
public class DemoTool {

    private static final String ALPHABET = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final SecureRandom RANDOM = new SecureRandom();

    /** 拼接字符串的摘要（"|" 分隔，null 记为 "null"） */
    public static String socialESona(String[] parts) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) sb.append('|');
            sb.append(parts[i]);
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : md5(sb.toString())) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    /** 加密：Base64(IV + AES-CBC(明文)) */
    public static String socialECaitlyn(String key, String plain) {
        try {
            byte[] iv = new byte[16];
            RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(md5(key), "AES"), new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            byte[] out = Arrays.copyOf(iv, iv.length + body.length);
            System.arraycopy(body, 0, out, iv.length, body.length);
            return Base64.getEncoder().encodeToString(out);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** 解密：socialECaitlyn 的逆运算，密钥不符或密文损坏时抛 IllegalArgumentException */
    public static String socialEJinx(String key, String encrypted) {
        try {
            byte[] in = Base64.getMimeDecoder().decode(encrypted.trim());
            if (in.length < 32) {
                throw new IllegalArgumentException("cipher text too short");
            }
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(md5(key), "AES"), new IvParameterSpec(in, 0, 16));
            return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** 应用版本 */
    public static String socialETeemo() {
        return "2.67.08";
    }

    /** 请求密钥里混入的密钥常量 */
    public static String socialEQuinn() {
        return "q7Nf2kZp";
    }

    /** X-AS 签名的盐 */
    public static String socialEVayne() {
        return "v3Lr8cXe";
    }

    /** 由应用身份（包名）得到的值 */
    public static String socialECassiopeia(Context context) {
        return socialESona(new String[]{context.getPackageName()});
    }

    /** 加密请求的 X-AT / X-CT 标记 */
    public static String socialEMissFortune() {
        return "E1";
    }

    public static String socialEAshe() {
        return "E2";
    }

    /** 明文请求的 X-AT / X-CT 标记 */
    public static String socialESivir() {
        return "P1";
    }

    public static String socialELux() {
        return "P2";
    }

    /** 由一组编码得到密码 */
    public static String socialEIrelia(int[] codes) {
        StringBuilder sb = new StringBuilder();
        for (int code : codes) {
            sb.append(ALPHABET.charAt(Math.abs(code) % ALPHABET.length()));
        }
        return sb.toString();
    }

    /** 微书库缓存数据库的密码 */
    public static String getSearchData(int siteId, String pwd) {
        return socialESona(new String[]{String.valueOf(siteId), pwd, socialEQuinn()});
    }

    private static byte[] md5(String s) {
        try {
            return MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
