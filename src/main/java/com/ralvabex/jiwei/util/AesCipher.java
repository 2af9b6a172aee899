package com.ralvabex.jiwei.util;

import android.util.Base64;

import java.security.Key;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Holds one AES/CBC cipher with a fixed key and IV. Each encrypt or decrypt call re-initialises
 * the shared Cipher, so one instance must not be used from two threads at once.
 */
public class AesCipher {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final IvParameterSpec ZERO_IV = new IvParameterSpec(
            new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                         0, 0, 0, 0, 0, 0 });
    private static final String ALGORITHM = "AES";
    private Key key;
    private Cipher cipher;
    private IvParameterSpec iv;

    /**
     * @param algorithm
     *            the name of algorithm to compute digest
     * @param text
     *            UTF8 string used to compute message digest
     * @return computed message digest
     * @see #hash(String, byte[])
     */
    private static byte[] hash(String algorithm, String text) {
        // UTF-8 is fixed so the same text always gives the same digest, whatever the platform
        // default charset is.
        try {
            return hash(algorithm, text.getBytes("UTF-8"));
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * @param algorithm
     *            the name of algorithm to compute digest
     * @param data
     *            the data to be digested
     * @return computed message digest
     * @see #hash(String, String)
     */
    private static byte[] hash(String algorithm, byte[] data) {
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            digest.update(data);
            return digest.digest();
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    private void initCipher() {
        try {
            cipher = Cipher.getInstance(TRANSFORMATION);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Calls {@link #AesCipher(String, int)} with key length 128.
     *
     * <p>
     * The <tt>TRANSFORMATION</tt> is "AES/CBC/PKCS5Padding". IV (initial
     * vector) is ZERO.
     *
     * @see #AesCipher(String, int, String)
     */
    public AesCipher(String keyMaterial) {
        this(keyMaterial, 128);
    }

    /**
     * Calls {@link #AesCipher(String, int, String)} with IV set to ZERO.
     */
    public AesCipher(String keyMaterial, int keyLength) {
        this(keyMaterial, keyLength, null);
    }

    /**
     * Keys spec:
     *
     * <li>256 bits key: The SHA-256 of <tt>keyMaterial</tt> computed using UTF-8 is
     * used as key.
     *
     * <li>Any other key length: {@link SecretKeySpec} instance using the bytes of
     * <tt>keyMaterial</tt>.
     *
     * @param keyLength
     *            256 hashes the key material, any other value uses its raw bytes
     * @param iv
     *            the IV in string, if <tt>null</tt> ZERO is used
     */
    public AesCipher(String keyMaterial, int keyLength, String iv) {
        // keyLength only chooses how the key is made. 256 gives the 32-byte SHA-256 digest. Any
        // other value uses the raw bytes of keyMaterial, which must be 16, 24 or 32 bytes long, or
        // init throws.
        if (keyLength == 256) {
            key = new SecretKeySpec(hash("SHA-256", keyMaterial), ALGORITHM);
        } else {
            key = new SecretKeySpec(keyMaterial.getBytes(), ALGORITHM);
        }
        // The IV string's bytes must be exactly 16, the AES block size, or every encrypt or
        // decrypt call throws.
        if (iv != null) {
            this.iv = new IvParameterSpec(iv.getBytes());
        } else {
            this.iv = ZERO_IV;
        }
        initCipher();
    }

    /**
     * Calls {@link #encrypt(byte[])}
     */
    public String encrypt(String content) {
        try {
            return encrypt(content.getBytes("UTF-8"));
        } catch (Exception x) {
            throw new RuntimeException(x.getMessage());
        }
    }

    /**
     * Returns base64 encoded AES encrypted data.
     *
     * <p>
     * Any exception is rethrown as <tt>RuntimeException</tt> with the
     * exception's detail message.
     *
     * @return AES encrypted base64 encoded string
     */
    public String encrypt(byte[] rawData) {
        try {
            // The cipher is re-initialised before every call, so state left by an earlier or
            // failed doFinal never carries over.
            cipher.init(Cipher.ENCRYPT_MODE, key, iv);
            byte[] encrypted = cipher.doFinal(rawData);
            // Base64.DEFAULT wraps lines at 76 characters and appends a newline. decrypt(String)
            // decodes with the same flag and accepts them.
            return Base64.encodeToString(encrypted, Base64.DEFAULT);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Calls {@link #decrypt(byte[])}
     */
    public String decrypt(String content) {
        try {
            return decrypt(Base64.decode(content, Base64.DEFAULT));
        } catch (Exception x) {
            throw new RuntimeException(x.getMessage());
        }
    }

    /**
     * A wrong key, a wrong IV or corrupted input usually fails as a padding error. It is rethrown
     * as a RuntimeException that carries only the message.
     */
    public String decrypt(byte[] encryptedData) {
        try {
            cipher.init(Cipher.DECRYPT_MODE, key, iv);
            byte[] raw = cipher.doFinal(encryptedData);
            return new String(raw, "UTF-8");
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }
}
