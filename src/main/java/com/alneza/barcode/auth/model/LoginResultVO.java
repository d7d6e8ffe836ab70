/*
 * Data part of a successful login: display fields plus the TokenPair to keep for later
 * authenticated calls and refreshes. Nothing checks for null, so tokenPair is null whenever the
 * response carried none.
 */
package com.alneza.barcode.auth.model;

import java.io.Serializable;

public class LoginResultVO implements Serializable {
    private static final long serialVersionUID = 1L;
    
    private String avatar;
    private String nickname;
    private TokenPair tokenPair;
    private String userNumber;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public TokenPair getTokenPair() {
        return tokenPair;
    }

    public void setTokenPair(TokenPair tokenPair) {
        this.tokenPair = tokenPair;
    }

    public String getUserNumber() {
        return userNumber;
    }

    public void setUserNumber(String userNumber) {
        this.userNumber = userNumber;
    }
}
