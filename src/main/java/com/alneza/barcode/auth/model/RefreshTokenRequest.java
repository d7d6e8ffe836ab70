/*
 * Holds one fixed refresh token for the request body and exposes no getter.
 */
package com.alneza.barcode.auth.model;

/**
 * Body of the refreshToken call: the refresh token of the saved pair.
 */
public class RefreshTokenRequest {
    private final String refreshToken;

    public RefreshTokenRequest(String refreshToken) {
        this.refreshToken = refreshToken;
    }
}
