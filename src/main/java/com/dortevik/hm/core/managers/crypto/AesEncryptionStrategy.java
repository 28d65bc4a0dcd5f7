/*
 * Encrypts strings with AES in CBC mode under a key that PBKDF2 derives from a fixed password and
 * a fresh random 1024-byte salt, and decrypts them again. encrypt packs salt, IV and ciphertext
 * into one buffer and Base64-encodes it. decrypt splits the decoded bytes at the same offsets,
 * derives the key again from the stored salt, and decrypts the rest. Both log a crypto failure and
 * return null, and both zero their working arrays afterwards.
 */
package com.dortevik.hm.core.managers.crypto;

import android.util.Base64;

import com.dortevik.hm.utils.HMLog;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

class AesEncryptionStrategy implements EncryptionStrategy {
    private static final String TAG = AesEncryptionStrategy.class.getSimpleName();
    private final char[] PASSWORD = {'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R'};

    private SecretKey deriveKey(final char[] password, final byte[] salt) throws NoSuchAlgorithmException, InvalidKeySpecException {
        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        // PBKDF2 with 10000 iterations and a 256-bit output. The raw bytes are rewrapped as an AES
        // key so Cipher accepts them. The same password and salt always yield the same key, which
        // is what lets decrypt rebuild it from the salt stored in the buffer.
        KeySpec spec = new PBEKeySpec(password, salt, 10000, 256);
        Key key = factory.generateSecret(spec);
        return new SecretKeySpec(key.getEncoded(), "AES");
    }

    /**
     * Returns the cipher's IV when it reports one, otherwise a zeroed array of blockSize bytes.
     * Either way the packed output has an IV slot exactly one block long, and decrypt reads it at
     * that size.
     */
    private byte[] getIvOrZeroed(final int blockSize, final byte[] iv) {
        if (iv != null) {
            return iv;
        }

        final byte[] array = new byte[blockSize];

        clearBytes(array);
        return array;
    }

    private void clearBytes(final byte[] array) {
        Arrays.fill(array, (byte) 0);
    }

    @Override
    public String encrypt(String unencryptedValue) {
        HMLog.debug(TAG, "Start encrypting data");

        String result;
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");

            final SecureRandom secureRandom = new SecureRandom();
            final byte[] salt = new byte[1024];
            secureRandom.nextBytes(salt);

            // No IV is passed, so the provider generates one for CBC; getIV reads it back after
            // doFinal.
            cipher.init(Cipher.ENCRYPT_MODE, deriveKey(PASSWORD, salt));

            final byte[] messageBytes = unencryptedValue.getBytes(StandardCharsets.UTF_8);
            final byte[] encryptedValue = cipher.doFinal(messageBytes);
            final byte[] iv = getIvOrZeroed(cipher.getBlockSize(), cipher.getIV());
            // Layout is salt, then IV, then ciphertext. For a 5-byte message and 16-byte blocks,
            // PKCS7 pads the message to 16 bytes, so the buffer is 1024 + 16 + 16 = 1056 bytes
            // before Base64.
            final int arraySize = salt.length + iv.length + encryptedValue.length;
            final byte[] array = new byte[arraySize];

            System.arraycopy(salt, 0, array, 0, salt.length);
            System.arraycopy(iv, 0, array, salt.length, iv.length);
            System.arraycopy(encryptedValue, 0, array, salt.length + iv.length, encryptedValue.length);

            // Only the temporary pieces are wiped; their contents already live in the packed
            // array.
            clearBytes(salt);
            clearBytes(iv);
            clearBytes(encryptedValue);

            result = Base64.encodeToString(array, Base64.DEFAULT);
        } catch (GeneralSecurityException e) {
            result = null;
            HMLog.error(TAG, "Encrypting exception: " + e.getMessage());
        }

        HMLog.debug(TAG, "End encrypting data");
        return result;
    }

    @Override
    public String decrypt(String encryptedValue) {
        HMLog.debug(TAG, "Start decrypting data");

        if (encryptedValue == null) {
            return null;
        }

        String result = null;
        final byte[] encryptedBytes = Base64.decode(encryptedValue, Base64.DEFAULT);
        byte[] salt = new byte[1024];

        try {
            final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");

            // The input must hold at least one byte past salt and IV. With 16-byte blocks that
            // means more than 1040 decoded bytes. Shorter input skips decryption and returns null
            // without logging an error.
            if (encryptedBytes.length > salt.length + cipher.getBlockSize()) {
                final byte[] decodedValue;

                System.arraycopy(encryptedBytes, 0, salt, 0, salt.length);
                // The IV comes from the bytes right after the salt (offsets 1024 to 1039 for
                // 16-byte blocks), matching the order encrypt wrote them.
                cipher.init(Cipher.DECRYPT_MODE, deriveKey(PASSWORD, salt), new IvParameterSpec(encryptedBytes, salt.length, cipher.getBlockSize()));
                // The ciphertext runs from offset salt + block size to the end of the buffer; a
                // wrong key or corrupted data fails the padding check here.
                decodedValue = cipher.doFinal(encryptedBytes, salt.length + cipher.getBlockSize(), encryptedBytes.length - salt.length - cipher.getBlockSize());
                result = new String(decodedValue, StandardCharsets.UTF_8);

                clearBytes(decodedValue);
            }
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            result = null;
            HMLog.error(TAG, "Decrypting exception: " + e.getMessage());
        }

        HMLog.debug(TAG, "End decrypting data");

        clearBytes(encryptedBytes);
        clearBytes(salt);

        return result;
    }
}
