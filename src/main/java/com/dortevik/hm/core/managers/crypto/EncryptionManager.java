/*
 * Routes encrypt and decrypt requests to a strategy chosen by EncryptionMethod. The manager builds
 * each strategy on first use through that method's factory, passing its Context, and keeps it in a
 * map. Later calls with the same method reuse that instance, so the RSA constructor's keystore
 * setup runs once per manager.
 */
package com.dortevik.hm.core.managers.crypto;

import android.content.Context;

import com.dortevik.hm.core.interfaces.IEncryptionManager;
import com.dortevik.hm.core.managers.AbsManager;

import java.util.HashMap;
import java.util.Map;

public class EncryptionManager extends AbsManager implements IEncryptionManager {
    /**
     * Holds at most one strategy per method. Nothing in this class ever removes an entry.
     */
    private final Map<EncryptionMethod, EncryptionStrategy> strategyCache;

    public EncryptionManager(final Context context) {
        super(context);

        strategyCache = new HashMap<>();
    }

    private EncryptionStrategy getStrategy(final EncryptionMethod encryptionMethod) {
        EncryptionStrategy strategy = strategyCache.get(encryptionMethod);

        if (strategy != null) {
            return strategy;
        }

        strategy = encryptionMethod.encryptionStrategyFactory.create(getContext());
        strategyCache.put(encryptionMethod, strategy);

        return strategy;
    }

    @Override
    public String encryptValue(final String unencryptedValue, final EncryptionMethod encryptionMethod) {
        return getStrategy(encryptionMethod).encrypt(unencryptedValue);
    }

    @Override
    public String decryptValue(final String encryptedValue, final EncryptionMethod encryptionMethod) {
        return getStrategy(encryptionMethod).decrypt(encryptedValue);
    }
}
