package com.dortevik.hm.core.models.internal;

import com.dortevik.hm.core.managers.net.models.BaseModel;

import h7.c_2;

/**
 * Request body carrying a single contact under the "add" key.
 */
public class AddNotificationContactRequest extends BaseModel {
    @c_2("add")
    private String contactToAdd;

    public AddNotificationContactRequest(String contactToAdd) {
        this.contactToAdd = contactToAdd;
    }
}
