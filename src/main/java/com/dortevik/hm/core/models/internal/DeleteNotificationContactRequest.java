package com.dortevik.hm.core.models.internal;

import com.dortevik.hm.core.managers.net.models.BaseModel;

import h7.c_2;

/**
 * Request body carrying a single contact under the "delete" key.
 */
public class DeleteNotificationContactRequest extends BaseModel {
    @c_2("delete")
    private String contactToDelete;

    public DeleteNotificationContactRequest(String contactToDelete) {
        this.contactToDelete = contactToDelete;
    }
}
