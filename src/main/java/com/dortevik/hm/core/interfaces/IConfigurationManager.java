/*
 * Contract for holding a Configuration beside a default one; setConfiguration returns nothing,
 * while applyConfiguration reports a boolean result.
 */
package com.dortevik.hm.core.interfaces;

import com.dortevik.hm.core.models.internal.Configuration;

public interface IConfigurationManager {

    Configuration getConfiguration();

    Configuration getDefaultConfiguration();

    void setConfiguration(Configuration configuration);

    boolean applyConfiguration(Configuration configuration);
}
