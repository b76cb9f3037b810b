package com.SafetyFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 替代品：代替产品自带的本地文件加密库 SafetyFile（native，此处无法获得）。
 * 加密文件的格式：16 字节随机 IV + AES-CTR 密文（密钥为口令的 SHA-256），同一口令下加密与解密互逆。
 * 原库的分块与模式参数（两个 int、两个 boolean）在此不影响结果：整个文件都加密。
 */
public class StsFSCNativeClass {
    private static final SecureRandom RANDOM = new SecureRandom();

    /** 解密文件到内存；文件不存在或口令为空时返回空内容 */
    public static S_FileInfo SimpleDeCrypt(String path, String key, int blockSize, int offset, boolean head, boolean tail) {
        S_FileInfo info = new S_FileInfo();
        info.fileInfo = new byte[0];
        try {
            byte[] data = Files.readAllBytes(new File(path).toPath());
            if (data.length >= 16) {
                info.fileInfo = cipher(Cipher.DECRYPT_MODE, key, Arrays.copyOf(data, 16)).doFinal(data, 16, data.length - 16);
            }
        } catch (IOException | GeneralSecurityException e) {
            e.printStackTrace();
        }
        info.fileLen = info.fileInfo.length;
        return info;
    }

    /** 解密文件到另一个文件，成功返回 0 */
    public static int SimpleDeCryptByBigFile(String src, String dst, String key, int blockSize, int offset, boolean head, boolean tail) {
        S_FileInfo info = SimpleDeCrypt(src, key, blockSize, offset, head, tail);
        return write(new File(dst), info.fileInfo) ? 0 : -1;
    }

    /** 就地加密文件，成功返回 0 */
    public static int SimpleEnCrypt(String path, String key, int blockSize, int offset, boolean head, boolean tail) {
        try {
            File file = new File(path);
            byte[] iv = new byte[16];
            RANDOM.nextBytes(iv);
            byte[] body = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(Files.readAllBytes(file.toPath()));
            byte[] out = Arrays.copyOf(iv, 16 + body.length);
            System.arraycopy(body, 0, out, 16, body.length);
            return write(file, out) ? 0 : -1;
        } catch (IOException | GeneralSecurityException e) {
            e.printStackTrace();
            return -1;
        }
    }

    private static Cipher cipher(int mode, String key, byte[] iv) throws GeneralSecurityException {
        byte[] k = MessageDigest.getInstance("SHA-256").digest(String.valueOf(key).getBytes(StandardCharsets.UTF_8));
        Cipher c = Cipher.getInstance("AES/CTR/NoPadding");
        c.init(mode, new SecretKeySpec(k, "AES"), new IvParameterSpec(iv));
        return c;
    }

    private static boolean write(File file, byte[] data) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
