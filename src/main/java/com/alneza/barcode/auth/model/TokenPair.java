/*
 * Access and refresh tokens with their expiry times, returned inside LoginResultVO and by
 * refreshToken. The expiries are mutable java.util.Date objects stored and returned by reference,
 * so changing a Date obtained from a getter changes this pair.
 */
package com.alneza.barcode.auth.model;

import java.io.Serializable;
import java.util.Date;

public class TokenPair implements Serializable {
    private static final long serialVersionUID = 1L;
    
    private String accessToken;
    /**
     * Null when the server sent no expiry; nothing here compares it with the current time.
     */
    private Date accessTokenExpireTime;
    private String refreshToken;
    private Date refreshTokenExpireTime;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public Date getAccessTokenExpireTime() {
        return accessTokenExpireTime;
    }

    public void setAccessTokenExpireTime(Date accessTokenExpireTime) {
        this.accessTokenExpireTime = accessTokenExpireTime;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public Date getRefreshTokenExpireTime() {
        return refreshTokenExpireTime;
    }

    public void setRefreshTokenExpireTime(Date refreshTokenExpireTime) {
        this.refreshTokenExpireTime = refreshTokenExpireTime;
    }
}
