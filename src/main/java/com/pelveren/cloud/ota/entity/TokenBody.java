/*
 * Carries the app id and access key of a token request and turns them into a JSON object with the
 * keys appId and accessKey.
 */
package com.pelveren.cloud.ota.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The body of the token request.
 */
public class TokenBody {
    private final String appId;
    private final String accessKey;

    public TokenBody(String appId, String accessKey) {
        this.appId = appId;
        this.accessKey = accessKey;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("appId", appId);
            json.put("accessKey", accessKey);
        } catch (JSONException e) {
            // The keys are literals, so this is not expected; a null value just leaves its key
            // out.
            throw new IllegalStateException(e);
        }
        return json;
    }
}
