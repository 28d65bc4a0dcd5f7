package com.dortevik.hm.core.nest.models;

import json.JsonFieldName;

/**
 * Parameters for building the Nest authorization URL; every field defaults to an empty string when
 * it is absent from the JSON.
 */
public final class NestAuthInfo
{
    @JsonFieldName("url")
    private String url = "";

    @JsonFieldName("scope")
    private String scope = "";

    @JsonFieldName("response_type")
    private String responseType = "";

    @JsonFieldName("client_id")
    private String clientId = "";

    @JsonFieldName("access_type")
    private String accessType = "";

    @JsonFieldName("consent_prompt")
    private String consentPrompt = "";

    @JsonFieldName("state")
    private String state = "";

    /**
     * No getter reads this field, so it is parsed but not used by the shown code.
     */
    @JsonFieldName("redirect_uri")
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
