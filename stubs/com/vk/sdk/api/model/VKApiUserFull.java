// Stand-in for the VK SDK's user model: the fields read here.
package com.vk.sdk.api.model;

import org.json.JSONObject;

public class VKApiUserFull {
    public final int id;
    public final String first_name;
    public final String last_name;
    public final String photo_200;

    public VKApiUserFull(JSONObject json) {
        id = json.optInt("id");
        first_name = json.optString("first_name");
        last_name = json.optString("last_name");
        photo_200 = json.optString("photo_200");
    }
}
