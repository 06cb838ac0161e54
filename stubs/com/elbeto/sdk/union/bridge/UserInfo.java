// Stand-in for the union SDK's user, made from a checked channel login.
package com.elbeto.sdk.union.bridge;

public class UserInfo {
    private final String uid;
    private final String token;

    public UserInfo(String uid, String token) {
        this.uid = uid;
        this.token = token;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }
}
