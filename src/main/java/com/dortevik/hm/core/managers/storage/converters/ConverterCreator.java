package com.dortevik.hm.core.managers.storage.converters;

/**
 * Hands out the converters between the stored rows and the models.
 */
public final class ConverterCreator {

    private ConverterCreator() {
    }

    public static AccountConverter createAccountConverter() {
        return new AccountConverter();
    }

    public static ConfigurationConverter createConfigurationConverter() {
        return new ConfigurationConverter();
    }

    public static LogConverter createLogConverter() {
        return new LogConverter();
    }
}
