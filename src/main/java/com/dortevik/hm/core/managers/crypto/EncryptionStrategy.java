/*
 * Pairs encrypt and decrypt so that each reverses the other's string form.
 */
package com.dortevik.hm.core.managers.crypto;

interface EncryptionStrategy {
    String encrypt(String unencryptedValue);
    String decrypt(String encryptedValue);
}
