package com.huawei.android.airsharing.api;

/**
 * Stand-in for the cast stack's authentication answer: its type and the code the user typed.
 */
public class AuthenticationInfo {
    private final String authCode;

    public AuthenticationInfo(int authType, String authCode) {
        this.authCode = authCode;
    }

    public String getAuthCode() {
        return authCode;
    }
}
