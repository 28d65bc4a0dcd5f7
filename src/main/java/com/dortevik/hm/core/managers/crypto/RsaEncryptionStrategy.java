/*
 * Encrypts and decrypts strings with an RSA key pair kept in the Android keystore under a fixed
 * alias. The constructor loads the keystore and generates a 2048-bit pair only when none exists.
 * encrypt uses the public key from the entry's certificate, and decrypt uses the private key; both
 * first confirm the pair is present. The plaintext is Base64-encoded before RSA and the RSA output
 * is encoded again, so decrypt undoes both layers in reverse order. Failures are logged and
 * produce null.
 */
package com.dortevik.hm.core.managers.crypto;

import android.content.Context;
import android.security.KeyPairGeneratorSpec;
import android.util.Base64;

import com.dortevik.hm.utils.HMLog;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.security.auth.x500.X500Principal;

@Deprecated
class RsaEncryptionStrategy implements EncryptionStrategy {
    private static final String TAG = RsaEncryptionStrategy.class.getSimpleName();
    private static final String ALIAS = "ooma";
    private static final String TYPE = "RSA";
    private static final String API_CIPHER = "RSA/ECB/PKCS1Padding";

    /**
     * Stays null if KeyStore.getInstance fails. hasKeyPair then reports false, so encrypt and
     * decrypt return null.
     */
    private KeyStore keyStore;

    RsaEncryptionStrategy(final Context context) {
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            // Loading with a null stream initialises the Android keystore, which must happen
            // before any alias query.
            keyStore.load(null);

            // Generates keys only when absent, so every instance and app run reuses the same pair;
            // decrypt depends on that to read values written earlier.
            if (!hasKeyPair()) {
                generateKeyPair(context);
            }
        } catch (GeneralSecurityException | IOException e) {
            HMLog.error(TAG, "Creating exception: " + e.getMessage());
        }
    }

    private void generateKeyPair(final Context context) {
        KeyPairGeneratorSpec spec;
        KeyPairGenerator kpg;
        Calendar start;
        Calendar end;

        HMLog.debug(TAG, "Start init KeyStore");
        try {
            start = Calendar.getInstance();
            end = Calendar.getInstance();
            // Certificate validity runs from now until one year ahead.
            end.add(Calendar.YEAR, 1);

            spec = new KeyPairGeneratorSpec.Builder(context)
                    .setAlias(ALIAS)
                    .setKeyType(TYPE)
                    .setKeySize(2048)
                    .setSubject(new X500Principal("CN=sample"))
                    .setSerialNumber(BigInteger.ONE)
                    .setStartDate(start.getTime())
                    .setEndDate(end.getTime())
                    .build();

            kpg = KeyPairGenerator.getInstance(TYPE, "AndroidKeyStore");
            kpg.initialize(spec);
            // The pair is stored in the keystore under ALIAS as it is generated, so the returned
            // object is not kept.
            kpg.generateKeyPair();
        } catch (GeneralSecurityException | IllegalStateException e) {
            HMLog.error(TAG, "Init keystore exception: " + e.getMessage());
        }

        HMLog.debug(TAG, "End init KeyStore");
    }

    private boolean hasKeyPair() {
        try {
            if (keyStore != null) {
                Certificate[] certificates = keyStore.getCertificateChain(ALIAS);

                // Needs both the alias and a certificate chain, because encrypt takes the public
                // key from the entry's certificate.
                return keyStore.containsAlias(ALIAS) && certificates != null;
            }
        } catch (GeneralSecurityException e) {
            HMLog.error(TAG, "Init keystore exception: " + e.getMessage());
        }

        return false;
    }

    @Override
    public String encrypt(String unencryptedValue) {
        HMLog.debug(TAG, "Start encrypting data");

        String result = null;

        // Without a key pair, no encryption is attempted and null is returned.
        if (hasKeyPair()) {
            try {
                KeyStore.PrivateKeyEntry object = (KeyStore.PrivateKeyEntry) keyStore.getEntry(ALIAS, null);
                Cipher c = Cipher.getInstance(API_CIPHER);

                c.init(Cipher.ENCRYPT_MODE, object.getCertificate().getPublicKey());

                final byte[] unencryptedBytes = unencryptedValue.getBytes(StandardCharsets.UTF_8);
                // Base64 output is about four thirds of the input, plus newlines added by DEFAULT,
                // and must fit the 245-byte PKCS#1 limit of a 2048-bit key. Longer input makes
                // doFinal throw, and the method returns null.
                final byte[] encoded = Base64.encode(unencryptedBytes, Base64.DEFAULT);
                final byte[] encrypted = c.doFinal(encoded);

                result = Base64.encodeToString(encrypted, Base64.DEFAULT);
            } catch (GeneralSecurityException e) {
                HMLog.error(TAG, "Encrypting exception: " + e.getMessage());
            }
        }

        HMLog.debug(TAG, "End encrypting data");
        return result;
    }

    @Override
    public String decrypt(String encryptedValue) {
        HMLog.debug(TAG, "Start decrypting data");

        String result = null;

        // With no key pair present, decryption is skipped and null is returned.
        if (hasKeyPair()) {
            try {
                KeyStore store = keyStore;
                KeyStore.PrivateKeyEntry object;
                Cipher cipher;
                byte[] encryptedBytes;
                byte[] decrypted;
                byte[] decoded;

                object = (KeyStore.PrivateKeyEntry) store.getEntry(ALIAS, null);
                cipher = Cipher.getInstance(API_CIPHER);
                cipher.init(Cipher.DECRYPT_MODE, object.getPrivateKey());

                // Reverses the outer Base64 that encrypt applied to the RSA output.
                encryptedBytes = Base64.decode(encryptedValue.getBytes(), Base64.DEFAULT);
                decrypted = cipher.doFinal(encryptedBytes);
                // Reverses the inner Base64 that encrypt applied before RSA, giving back the
                // original UTF-8 bytes.
                decoded = Base64.decode(decrypted, Base64.DEFAULT);

                result = new String(decoded, StandardCharsets.UTF_8);
            } catch (GeneralSecurityException e) {
                HMLog.error(TAG, "Decrypting exception: " + e.getMessage());
            }
        }

        HMLog.debug(TAG, "End decrypting data");
        return result;
    }
}
