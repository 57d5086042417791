package model;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.util.logging.Logger;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * T3yptor
 * Cryptography class module
 * Example: byte[] cipherText = new T3yptor(keyBytes).encrypt(plainText);
 * Example: byte[] plainText = new T3yptor(keyBytes).decrypt(cipherText);
 */
public class T3yptor {

    private SecretKey key;
    private Cipher cipher;
    private GCMParameterSpec spec;
    private final SecureRandom nonceRandom = new SecureRandom();

    // AES has 3 key sizes: 128, 192, 256
    public static final int AES_KEY_SIZE = 128;
    // GCM parameters recommended for AES
    // 12 bytes i.e. 96 bits recommended for efficiency 
    public static final int GCM_NONCE_LENGTH = 12;
    // 128 bits i.e. 16 bytes recommended for maximum security
    public static final int GCM_TAG_LENGTH = 16;
    
    /**
     * A null keyBytes makes a fresh random 128-bit key that is never exposed, so only this instance
     * can decrypt what it encrypts. Otherwise the bytes become the AES key, and AES accepts only
     * 16, 24 or 32 bytes.
     */
    public T3yptor(byte[] keyBytes) {
        if (keyBytes == null) {
            SecureRandom random = null;
            try {
                random = SecureRandom.getInstanceStrong();
            } catch (NoSuchAlgorithmException ex) {
                Logger.getLogger(T3yptor.class.getSimpleName()).severe(ex.getMessage());
            }
            KeyGenerator keyGen = null;
            try {
                keyGen = KeyGenerator.getInstance("AES");
            } catch (NoSuchAlgorithmException ex) {
                Logger.getLogger(T3yptor.class.getSimpleName()).severe(ex.getMessage());
            }
            if (keyGen == null) throw new NullPointerException();
            keyGen.init(AES_KEY_SIZE, random);
            key = keyGen.generateKey();
        } else {
            key = new SecretKeySpec(keyBytes, "AES");
        }
        try {
            // AES in GCM mode needs no padding; the SunJCE provider is requested explicitly.
            cipher = Cipher.getInstance("AES/GCM/NoPadding", "SunJCE");
        } catch (NoSuchAlgorithmException | NoSuchProviderException | NoSuchPaddingException ex) {
            Logger.getLogger(T3yptor.class.getSimpleName()).severe(ex.getMessage());
        }
    }
    
    /**
     * Returns nonce, then cipher text, then the 16-byte tag, or null on failure. A 5-byte input
     * gives 12 + 5 + 16 = 33 bytes.
     */
    public byte[] encrypt(byte[] input) {
        // Fresh random nonce for every encryption; it is stored in front of the cipher text
        byte[] nonce = new byte[GCM_NONCE_LENGTH];
        nonceRandom.nextBytes(nonce);
        // Spec for the Cipher (authentication tag length, nonce bytes)
        spec = new GCMParameterSpec(GCM_TAG_LENGTH * 8, nonce);
        try {
            // Re-initialised on every call with the new nonce, because GCM under one key must
            // never encrypt twice with the same nonce.
            cipher.init(Cipher.ENCRYPT_MODE, key, spec);
        } catch (InvalidKeyException | InvalidAlgorithmParameterException ex) {
            Logger.getLogger(T3yptor.class.getSimpleName()).severe(ex.getMessage());
            return null;
        }
        byte[] cipherText = null;
        try {
            cipherText = cipher.doFinal(input);
        } catch (IllegalBlockSizeException | BadPaddingException ex) {
            Logger.getLogger(T3yptor.class.getSimpleName()).severe(ex.getMessage());
        }
        if (cipherText == null) {
            return null;
        }
        byte[] output = new byte[GCM_NONCE_LENGTH + cipherText.length];
        System.arraycopy(nonce, 0, output, 0, GCM_NONCE_LENGTH);
        System.arraycopy(cipherText, 0, output, GCM_NONCE_LENGTH, cipherText.length);
        return output;
    }
    
    /**
     * Expects the layout produced by encrypt; the key must match.
     */
    public byte[] decrypt(byte[] cipherText) {
        // Fewer than 12 bytes cannot even hold the nonce.
        if (cipherText == null || cipherText.length < GCM_NONCE_LENGTH) {
            Logger.getLogger(T3yptor.class.getSimpleName()).severe("Cipher text too short");
            return null;
        }
        // The nonce is stored in front of the cipher text
        spec = new GCMParameterSpec(GCM_TAG_LENGTH * 8, cipherText, 0, GCM_NONCE_LENGTH);
        try {
            cipher.init(Cipher.DECRYPT_MODE, key, spec);
        } catch (InvalidKeyException | InvalidAlgorithmParameterException ex) {
            Logger.getLogger(T3yptor.class.getSimpleName()).severe(ex.getMessage());
            return null;
        }
        byte[] plainText = null;
        try {
            // GCM checks the tag here; a wrong key or altered bytes raise AEADBadTagException, a
            // BadPaddingException, so null is returned.
            plainText = cipher.doFinal(cipherText, GCM_NONCE_LENGTH, cipherText.length - GCM_NONCE_LENGTH);
        } catch (IllegalBlockSizeException | BadPaddingException ex) {
            Logger.getLogger(T3yptor.class.getSimpleName()).severe(ex.getMessage());
        }
        return plainText;
    }
}
