/*
 * Provides hashing helpers and AES encryption keyed by a string from native code, and exposes
 * other values that native code supplies. Every entry point that calls a native method first loads
 * the ndkMethods library, because native methods cannot run before their library is loaded; the
 * runtime ignores repeated loads of the same library. Callers use either a lazily created shared
 * instance or the static methods.
 */
package il.co.calrivia.base;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class BaseEncryption {
    private static BaseEncryption baseEncryption;
    private static String KEY_SHA = "SHA1";
    private static String KEY_MD  = "MD5";

    private BaseEncryption() {
    }

    public static BaseEncryption getInstance() {
        if (baseEncryption == null) {
            baseEncryption = new BaseEncryption();
        }

        return baseEncryption;
    }

    /**
     * True when the native encryption key is non-empty.
     */
    public static boolean isInitialized() {
        System.loadLibrary("ndkMethods");

        return !encryptionKey().isEmpty();
    }

    /**
     * Uses the UTF-8 bytes of the native key as the AES key, so the key must be 16, 24 or 32 bytes
     * long or init throws. Output is Base64 without line breaks, and any failure propagates to the
     * caller.
     */
    public String encryptAesString(String text) throws Exception {
        System.loadLibrary("ndkMethods");

        final String AES = "AES";

        // Get Cipher Instance
        final String cipherTransformation = "AES/ECB/PKCS5Padding";
        Cipher cipher = Cipher.getInstance(cipherTransformation);

        // Create SecretKeySpec
        SecretKeySpec keySpec = new SecretKeySpec(encryptionKey().getBytes("UTF-8"), AES);

        // Initialize Cipher for ENCRYPT_MODE
        cipher.init(Cipher.ENCRYPT_MODE, keySpec);

        // Encrypt the Text
        byte[] encryptedBytes = cipher.doFinal(text.getBytes("UTF-8"));

        return new String(android.util.Base64.encodeToString(encryptedBytes, Base64.NO_WRAP));
    }

    /**
     * Builds lowercase hex, two digits per byte from the high and low nibbles, giving 32
     * characters. Input is encoded with the platform default charset, and null is returned if MD5
     * is unavailable.
     */
    public String md5(String plainText) {
        String digest;

        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.reset();
            messageDigest.update(plainText.getBytes());
            byte[] bytes = messageDigest.digest();
            StringBuilder builder = new StringBuilder(bytes.length << 1);
            for (byte aByte : bytes) {
                builder.append(Character.forDigit((aByte & 0xf0) >> 4, 16));
                builder.append(Character.forDigit(aByte & 0xf, 16));
            }
            digest = builder.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }

        return digest;
    }
    private String getHash(String txt, String hashType) {
        try {
            java.security.MessageDigest md = java.security.MessageDigest.getInstance(hashType);
            byte[] array = md.digest(txt.getBytes());
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < array.length; ++i) {
                // OR-ing with 0x100 forces three hex digits, so the substring keeps two, including
                // any leading zero: byte 0x0A becomes 0x10A, then "10a", then "0a".
                sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(1,3));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            return null;
        }
    }
    /**
     * Produces the same lowercase hex string as md5 for the same input.
     */
    public String getHashMD5(String txt){
        return getHash(txt,KEY_MD);
    }
    public String getHashSHA1(String txt){
        return getHash(txt,KEY_SHA);
    }

    public static String getAccessKeyId() {
        System.loadLibrary("ndkMethods");

        return accessKeyId();
    }

    public static String getSecretKey() {
        System.loadLibrary("ndkMethods");

        return secretKey();
    }

    public static String getBucketName() {
        System.loadLibrary("ndkMethods");

        return bucketName();
    }

    public static native String encryptionKey();
    public static native String accessKeyId();
    public static native String secretKey();
    public static native String bucketName();
}
