/*
 * Contract for string encryption and decryption, with the EncryptionMethod chosen on each call.
 */
package com.dortevik.hm.core.interfaces;

import com.dortevik.hm.core.managers.crypto.EncryptionMethod;

public interface IEncryptionManager {

    String decryptValue(String value, EncryptionMethod method);

    String encryptValue(String value, EncryptionMethod method);
}
