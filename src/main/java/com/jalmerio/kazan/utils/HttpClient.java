/*
 * Turns a relative path, body and method into an OkHttp request against the configured base
 * address, with Basic credentials from stored preferences and the device's Android ID as headers;
 * callers still have to execute it.
 */
package com.jalmerio.kazan.utils;

import android.provider.Settings;

import com.jalmerio.kazan.App;

import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class HttpClient extends OkHttpClient {

    private String TAG = getClass().getSimpleName();

    // Builds an authenticated request for the given path; it does not send it.
    public Request buildRequest(String requestUrl, RequestBody body, Constants.METHOD method) {

        String url = Constants.BASE_URL + requestUrl;

        // A missing user id or token falls back to an empty string, so the header is still sent.
        String credential = Credentials.basic(App.getPreferences().getString(Constants.USER_ID, ""), App.getPreferences().getString(Constants.TOKEN, ""));

        Request.Builder request;

        request = new Request.Builder().addHeader("Authorization", credential).addHeader("X-DEVICE-UDID", Settings.Secure.getString(App.getApp().getContentResolver(), Settings.Secure.ANDROID_ID)).url(url);

        // GET has no case, so it keeps the builder's default GET method and any body passed in is
        // dropped.
        switch (method) {
            case POST:
                request.post(body);
                break;
            case PUT:
                request.put(body);
                break;
            case DELETE:
                if (body != null) {
                    request.delete(body);
                } else {
                    request.delete();
                }
                break;
        }
        return request.build();
    }

}
