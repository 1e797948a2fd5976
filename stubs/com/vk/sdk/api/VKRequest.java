// Stand-in for the VK SDK's request: an HTTP GET of <vk.api.url>/<method>?<parameters> with the
// current token, run off the main thread; the answer comes back on the main thread.
package com.vk.sdk.api;

import android.net.Uri;
import android.os.AsyncTask;

import com.vk.sdk.VKAccessToken;
import com.vk.sdk.api.model.VKList;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class VKRequest {
    private final String method;
    private final VKParameters parameters;

    /**
     * An interface here, whereas the VK SDK's listener is an abstract class with further callbacks
     * such as attemptFailed and onProgress.
     */
    public interface VKRequestListener {
        void onComplete(VKResponse response);

        void onError(VKError error);
    }

    public VKRequest(String method, VKParameters parameters) {
        this.method = method;
        this.parameters = parameters;
    }

    private String url() {
        // The base address comes from the system property vk.api.url, so requests can be pointed
        // at a local server. The VK SDK also sends an API version parameter, which is never added
        // here.
        Uri.Builder url = Uri.parse(System.getProperty("vk.api.url", "https://api.vk.com/method"))
                .buildUpon().appendPath(method);
        for (Map.Entry<String, Object> parameter : parameters.entrySet()) {
            url.appendQueryParameter(parameter.getKey(), String.valueOf(parameter.getValue()));
        }
        VKAccessToken token = VKAccessToken.currentToken();
        if (token != null) {
            url.appendQueryParameter("access_token", token.accessToken);
        }
        return url.build().toString();
    }

    private JSONObject fetch() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url()).openConnection();
        try {
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            return new JSONObject(body.toString("UTF-8"));
        } finally {
            connection.disconnect();
        }
    }

    public void executeWithListener(final VKRequestListener listener) {
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... nothing) {
                try {
                    return fetch();
                } catch (Exception e) {
                    return new VKError(VKError.VK_REQUEST_FAILED, e.toString());
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                if (result instanceof VKError) {
                    listener.onError((VKError) result);
                    return;
                }
                JSONObject json = (JSONObject) result;
                JSONObject error = json.optJSONObject("error");
                if (error != null) {
                    listener.onError(new VKError(error.optInt("error_code"), error.optString("error_msg")));
                } else {
                    boolean users = method.equals("users.get") || method.equals("friends.get");
                    listener.onComplete(new VKResponse(json, users ? VKList.usersOf(json) : null));
                }
            }
        }.execute();
    }
}
