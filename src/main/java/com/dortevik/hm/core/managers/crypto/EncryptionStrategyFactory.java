/*
 * Builds an EncryptionStrategy, given a Context for strategies that need one.
 */
package com.dortevik.hm.core.managers.crypto;

import android.content.Context;

interface EncryptionStrategyFactory {
    EncryptionStrategy create(final Context context);
}
