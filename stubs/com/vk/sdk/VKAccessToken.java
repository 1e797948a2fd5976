// Stand-in for the VK SDK's access token (a sign-in service: plain stand-in).
package com.vk.sdk;

public class VKAccessToken {
    static VKAccessToken current;

    public final String accessToken;
    public final String userId;

    public VKAccessToken(String accessToken, String userId) {
        this.accessToken = accessToken;
        this.userId = userId;
    }

    public static VKAccessToken currentToken() {
        return current;
    }

    @Override
    public String toString() {
        return "VKAccessToken(userId=" + userId + ")";
    }
}
