/*
 * Holds the authorization parameters parsed from a JSON response and exposes them through
 * read-only getters. Every field starts as an empty string, so a key missing from the JSON leaves
 * "" in place instead of null.
 */
package com.dortevik.hm.core.nest.models;

import com.google.gson.annotations.SerializedName;

public final class NestAuthInfo
{
    @SerializedName("url")
    private String url = "";

    @SerializedName("scope")
    private String scope = "";

    @SerializedName("response_type")
    private String responseType = "";

    @SerializedName("client_id")
    private String clientId = "";

    @SerializedName("access_type")
    private String accessType = "";

    @SerializedName("consent_prompt")
    private String consentPrompt = "";

    @SerializedName("state")
    private String state = "";

    @SerializedName("redirect_uri")
    private String redirectUri = "";

    public final String getUrl() {
        return url;
    }

    public final String getClientId() {
        return clientId;
    }

    public final String getConsentPrompt() {
        return consentPrompt;
    }

    public final String getResponseType() {
        return responseType;
    }

    public final String getScope() {
        return scope;
    }

    public final String getState() {
        return state;
    }

    public final String getAccessType() {
        return accessType;
    }
}
