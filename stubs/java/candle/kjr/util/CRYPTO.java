/*
 * Stand-in for the outside utility library candle.kjr.util: the password encryption of the .cfg
 * files. "{AES256:<key name>:<base64 of IV and data>}" is AES-256/CBC with a key made from the key
 * name; "{DES:none:a}<base64>" is DES/ECB with a key that the caller gives.
 */
package candle.kjr.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class CRYPTO {

    private static final String AES = "AES256";

    private static final String DES_PREFIX = "{DES:none:a}";

    private CRYPTO() {
    }

    public static String encrypt(byte[] data, String algorithm, String keyName) throws CryptoFailedException {
        if (!AES.equals(algorithm)) {
            throw new CryptoFailedException("Unsupported algorithm: " + algorithm);
        }
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            byte[] encrypted = aes(Cipher.ENCRYPT_MODE, keyName, iv).doFinal(data);
            byte[] all = Arrays.copyOf(iv, iv.length + encrypted.length);
            System.arraycopy(encrypted, 0, all, iv.length, encrypted.length);
            return "{" + AES + ":" + keyName + ":" + Base64.getEncoder().encodeToString(all) + "}";
        } catch (GeneralSecurityException e) {
            throw new CryptoFailedException(e.toString());
        }
    }

    public static byte[] decrypt(String value) throws CryptoFailedException {
        String head = "{" + AES + ":";
        int colon = value.indexOf(':', head.length());
        if (!value.startsWith(head) || !value.endsWith("}") || colon < 0) {
            throw new CryptoFailedException("Not an encrypted value");
        }
        try {
            byte[] all = Base64.getDecoder().decode(value.substring(colon + 1, value.length() - 1));
            Cipher cipher = aes(Cipher.DECRYPT_MODE, value.substring(head.length(), colon), Arrays.copyOf(all, 16));
            return cipher.doFinal(all, 16, all.length - 16);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new CryptoFailedException(e.toString());
        }
    }

    public static byte[] decrypt(String value, byte[] key) throws CryptoFailedException {
        int at = value.indexOf(DES_PREFIX);
        if (at < 0) {
            throw new CryptoFailedException("Not a DES value");
        }
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DES"));
            return cipher.doFinal(Base64.getDecoder().decode(value.substring(at + DES_PREFIX.length())));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new CryptoFailedException(e.toString());
        }
    }

    private static Cipher aes(int mode, String keyName, byte[] iv) throws GeneralSecurityException {
        byte[] key = MessageDigest.getInstance("SHA-256").digest(keyName.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher;
    }
}
