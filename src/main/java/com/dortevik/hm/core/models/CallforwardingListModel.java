/*
 * Gson model for a response that lists call-forwarding entries, each holding one external number
 * read from its own key.
 */
package com.dortevik.hm.core.models;

import com.google.gson.annotations.SerializedName;

import com.dortevik.hm.core.managers.net.models.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class CallforwardingListModel extends BaseModel {

    /**
     * Starts as an empty list so the getter yields a list rather than null when the response omits
     * the key.
     */
    @SerializedName("call_forwarding")
    private List<CallforwardingModel> callForwardings = new ArrayList<>();

    public static class CallforwardingModel {
        @SerializedName("external_number")
        private String externalNumber;

        public String getExternalNumber() {
            return externalNumber;
        }

        public void setExternalNumber(String externalNumber) {
            this.externalNumber = externalNumber;
        }
    }

    public List<CallforwardingModel> getCallForwardings() {
        return callForwardings;
    }
}
