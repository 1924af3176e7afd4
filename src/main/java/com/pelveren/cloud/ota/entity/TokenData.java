package com.pelveren.cloud.ota.entity;

/**
 * The access token the cloud hands out.
 */
public class TokenData {
    private String token;

    public String getToken() { return token; }
}
