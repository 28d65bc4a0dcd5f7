/*
 * Request body that sends the given contact string under the JSON key "add", stored as passed with
 * no checks.
 */
package com.dortevik.hm.core.models.internal;

import com.dortevik.hm.core.managers.net.models.BaseModel;

import com.google.gson.annotations.SerializedName;

public class AddNotificationContactRequest extends BaseModel {
    @SerializedName("add")
    private String contactToAdd;

    public AddNotificationContactRequest(String contactToAdd) {
        this.contactToAdd = contactToAdd;
    }
}
