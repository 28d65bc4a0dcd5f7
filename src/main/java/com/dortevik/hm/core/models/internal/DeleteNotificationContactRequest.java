/*
 * Request body that sends the given contact string under the JSON key "delete", unchanged and
 * unchecked; it has no getter.
 */
package com.dortevik.hm.core.models.internal;

import com.dortevik.hm.core.managers.net.models.BaseModel;

import com.google.gson.annotations.SerializedName;

public class DeleteNotificationContactRequest extends BaseModel {
    @SerializedName("delete")
    private String contactToDelete;

    public DeleteNotificationContactRequest(String contactToDelete) {
        this.contactToDelete = contactToDelete;
    }
}
