// Stand-in for the VK SDK's response: the JSON answer and, for user lists, its parsed model.
package com.vk.sdk.api;

import org.json.JSONObject;

public class VKResponse {
    public final JSONObject json;
    public final Object parsedModel;

    public VKResponse(JSONObject json, Object parsedModel) {
        this.json = json;
        this.parsedModel = parsedModel;
    }
}
