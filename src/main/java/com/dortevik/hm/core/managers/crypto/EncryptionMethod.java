package com.dortevik.hm.core.managers.crypto;

public enum EncryptionMethod {
    AES("aes", context -> new AesEncryptionStrategy()),
    @Deprecated RSA("rsa", RsaEncryptionStrategy::new);

    public static final EncryptionMethod PREFERRED_ENCRYPTION_METHOD = AES;

    final EncryptionStrategyFactory encryptionStrategyFactory;
    public final String id;

    EncryptionMethod(final String id, final EncryptionStrategyFactory encryptionStrategyFactory) {
        this.encryptionStrategyFactory = encryptionStrategyFactory;
        this.id = id;
    }

    /**
     * Attempts to find a {@link EncryptionMethod} matching the given identifier.
     * @param identifier The string identifier of the {@link EncryptionMethod} to find
     * @return If a corresponding {@link EncryptionMethod} could be found, it will be returned. Otherwise, {@link EncryptionMethod#RSA} will be returned.
     */
    public static EncryptionMethod getByIdentifier(final String identifier) {
        for (final EncryptionMethod item : values()) {
            if (item.id.equals(identifier)) {
                return item;
            }
        }

        return RSA;
    }
}
