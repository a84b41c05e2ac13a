/*
 * Turns JSON text into Base64 ciphertext and back with AES, using as key the MD5 digest of a fixed
 * string. Both public methods go through doFinal, which builds a fresh cipher on each call, so no
 * state is shared between calls. Blank input short-circuits to an empty string in both directions,
 * so an absent file, passed as an empty string, decrypts to empty instead of failing.
 */
package kd.bos.productmodel.encry;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;

/**
 * 黑名单资源文件加解密：导出时加密，运行时读取后解密
 */
public class BlackListEncryHelper {

    private static final String ALGORITHM = "AES";
    private static final String SECRET = "kd.bos.productmodel.blacklist";

    /**
     * 加密文件内容
     *
     * @param content 明文（json）
     * @return Base64 密文
     */
    public static String EncryptContent(String content) {
        if (StringUtils.isBlank(content)) {
            return "";
        }
        // Encoding with UTF-8 here and decoding with UTF-8 in DecryptContent makes the round trip
        // byte-exact for any characters in the JSON.
        byte[] bytes = doFinal(Cipher.ENCRYPT_MODE, content.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(bytes);
    }

    /**
     * 解密文件内容，文件不存在时传入空串
     *
     * @param content Base64 密文
     * @return 明文（json），空内容返回空串
     */
    public static String DecryptContent(String content) {
        if (StringUtils.isBlank(content)) {
            return "";
        }
        // The MIME decoder skips line breaks inside the stored text, and trim drops surrounding
        // whitespace such as a trailing newline in the file, before the bytes reach the cipher.
        byte[] bytes = doFinal(Cipher.DECRYPT_MODE, Base64.getMimeDecoder().decode(content.trim()));
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private static byte[] doFinal(int mode, byte[] input) {
        try {
            // MD5 always yields 16 bytes, which SecretKeySpec takes as an AES-128 key; it is
            // derived again on every call.
            byte[] key = MessageDigest.getInstance("MD5").digest(SECRET.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance(ALGORITHM);
            cipher.init(mode, new SecretKeySpec(key, ALGORITHM));
            return cipher.doFinal(input);
        } catch (GeneralSecurityException e) {
            // Checked cipher and key errors, including padding errors on ciphertext that does not
            // match the key, are rethrown as a KDException with a localized message.
            throw new KDException(e, BosErrorCode.bOS, ResManager.loadKDString("资源文件加解密失败", "BlackListEncryHelper_0",
                    "bos-productmodel-resource", new Object[]{}));
        }
    }
}
