// Stand-in for the VK SDK's model list; usersOf reads the users of a users.get or friends.get
// answer ("response" as a list, or as an object with "items").
package com.vk.sdk.api.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

public class VKList<T> extends ArrayList<T> {

    public static VKList<VKApiUserFull> usersOf(JSONObject json) {
        JSONArray items = json.optJSONArray("response");
        if (items == null && json.optJSONObject("response") != null) {
            items = json.optJSONObject("response").optJSONArray("items");
        }
        VKList<VKApiUserFull> users = new VKList<VKApiUserFull>();
        for (int i = 0; items != null && i < items.length(); i++) {
            users.add(new VKApiUserFull(items.optJSONObject(i)));
        }
        return users;
    }
}
