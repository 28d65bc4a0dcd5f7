/*
 * Holds the error code and message that an API response may include; response classes inherit
 * these JSON fields, and fromApiErrorStatus builds one from an ApiErrorStatusModel.
 */
package com.dortevik.hm.core.managers.net.models;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class BaseModel {
    @SerializedName("errorCode")
    private String errorCode;

    /**
     * Filled from "errorMessage", or from "error_message" or "error" when one of those keys
     * appears instead; when several are present, Gson keeps the one it reads last.
     */
    @SerializedName(value = "errorMessage",
            alternate = {"error_message", "error",})
    private String errorMessage;

    public static BaseModel fromApiErrorStatus(ApiErrorStatusModel model) {
        BaseModel baseModel = new BaseModel();
        // The integer code is stored as text, e.g. 404 becomes "404".
        baseModel.setErrorCode(String.valueOf(model.getCode()));
        baseModel.setErrorMessage(model.getMessage());
        return baseModel;
    }

    public String getErrorCode() {
        // Both null and empty come back as an empty string, so callers of either getter never
        // receive null.
        return TextUtils.isEmpty(errorCode) ? "" : errorCode;
    }

    public String getErrorMessage() {
        return TextUtils.isEmpty(errorMessage) ? "" : errorMessage;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
