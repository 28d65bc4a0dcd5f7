package com.dortevik.hm.core.models.internal;

import h7.c_2;

/**
 * Holds the tier name read from "newTierName".
 */
public class NewTier {

    @c_2("newTierName")
    private String newTierName;

    public String getNewTierName() {
        return newTierName;
    }
}
