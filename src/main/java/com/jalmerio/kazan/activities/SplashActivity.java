/*
 * Acts as the startup gate. When a network is connected, it first asks the server whether an
 * update is needed and gets the notices and system-open flag. Only after that does it log the
 * device in by its ANDROID_ID and open HomeActivity. Both requests are posted asynchronously
 * through HttpClient. Their callbacks run off the main thread and switch to it with runOnUiThread
 * before touching views, dialogs or activities. login runs only from the last branch of
 * checkSystemAvailable, so an update dialog stops the flow there. With no network, a
 * non-cancelable NetError dialog is shown instead.
 */
package com.jalmerio.kazan.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jalmerio.kazan.App;
import com.jalmerio.kazan.R;
import com.jalmerio.kazan.dialogs.NetError;
import com.jalmerio.kazan.dialogs.UpdateDialog;
import com.jalmerio.kazan.models.BaseResponse;
import com.jalmerio.kazan.models.User;
import com.jalmerio.kazan.utils.Constants;
import com.jalmerio.kazan.utils.HttpClient;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.RequestBody;
import okhttp3.Response;

public class SplashActivity extends AppCompatActivity {

    Context context;
    Activity activity;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // context holds the application context, while activity is this screen. The UpdateDialog
        // gets the activity because a dialog needs an activity window, and the toasts use
        // SplashActivity.this.
        context = getApplicationContext();
        activity = this;
        if (isNetworkAvailable()) {
            checkSystemAvailable();
        } else {
            NetError errorDialog = new NetError(this, getResources().getString(R.string.no_network), 1);
            errorDialog.setCancelable(false);
            errorDialog.show();
        }
        // On API 19 and later, the window may lay out past the system bars. This only changes the
        // window and does not wait on the request already started.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    /**
     * Posts {"device_id": deviceId} to checkID.php. On success it stores the returned user's
     * credit, device id and user id, which other screens read back from preferences.
     */
    public void login(String deviceId) {
        HttpClient client = new HttpClient();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("device_id", deviceId);
        Call httpCall = client.newCall(client.buildRequest("checkID.php", RequestBody.create(Constants.JSON, jsonObject.toString()), Constants.METHOD.POST));
        httpCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("", "Error: " + e.getMessage());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(SplashActivity.this, "Bağlantı Kurulamadı!", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The OkHttp body can be read only once, so it is taken as a string here and
                // reused for logging and parsing.
                final String myResponse = response.body().string();
                Log.d("", ">" + myResponse);
                Gson gson = new Gson();
                Log.d("", myResponse);
                try {
                    // If Gson returns null for an empty body, or the JSON does not match, the next
                    // call throws. The catch below then handles it.
                    BaseResponse baseResponse = gson.fromJson(myResponse, BaseResponse.class);
                    if (baseResponse.getSuccess()) {
                        User user = baseResponse.getUser();
                        // apply() writes to disk in the background, but the new values are visible
                        // at once to later getString calls in this process.
                        App.getPreferences().edit().putString("userc", user.getCredit()).putString("dvcid", user.getDevice_id()).putString("userid", user.getId()).apply();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // "first_season" is absent on the first run, so the default of
                                // true selects this branch. After starting HomeActivity, it stores
                                // false with a synchronous commit, so later launches take the else
                                // branch.
                                if (App.getPreferences().getBoolean("first_season", true)) {
                                    Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    startActivity(new Intent(getApplicationContext(), HomeActivity.class));
                                    App.getPreferences().edit().putBoolean("first_season", false).commit();
                                    finish();
                                } else {
                                    Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // On a false success flag, the server's own message is shown and
                                // the splash stays open.
                                Toast.makeText(SplashActivity.this, baseResponse.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        });

                    }
                } catch (Exception e) {
                    // Any parse or null error is wrapped and passed to onFailure, so the user gets
                    // the same connection toast as for a network error.
                    onFailure(call, new IOException(e));
                }
            }
        });
    }

    /**
     * This only reports that some network is active and connected. It says nothing about whether
     * the server can be reached.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public void checkSystemAvailable() {
        HttpClient client = new HttpClient();
        JsonObject jsonObject = new JsonObject();
        // The request body is an empty JSON object, "{}". The server answers with version, update
        // and notice data.
        Call httpCall = client.newCall(client.buildRequest("getSystemAvailable.php", RequestBody.create(Constants.JSON, jsonObject.toString()), Constants.METHOD.POST));
        // ANDROID_ID is read here on the main thread and captured, so the callback can hand it to
        // login.
        final String android_id = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        httpCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("", "Error: " + e.getMessage());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(SplashActivity.this, "Bağlantı Kurulamadı!", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String myResponse = response.body().string();
                Log.d("", ">" + myResponse);
                Gson gson = new Gson();
                Log.d("", myResponse);
                try {
                    final BaseResponse baseResponse = gson.fromJson(myResponse, BaseResponse.class);
                    // A response with success false shows nothing and leaves the splash on screen.
                    if (baseResponse.getSuccess()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A forced update shows a dialog that cannot be dismissed, and
                                // login never runs. Otherwise a server version above the built-in
                                // literal 1 shows a cancelable update dialog, which also stops
                                // here. For example, version 2 shows the dialog and version 1
                                // continues. Only the last branch stores the notices, sets the
                                // flag and logs in.
                                if (baseResponse.getForcedUpdate() == 1) {
                                    UpdateDialog versionDialog = new UpdateDialog(activity, baseResponse.updateNote, baseResponse.getType(), baseResponse.getLink());
                                    versionDialog.setCancelable(false);
                                    versionDialog.show();
                                } else if (1 < baseResponse.getVersion()) {
                                    UpdateDialog versionDialog = new UpdateDialog(activity, baseResponse.updateNote, baseResponse.getType(), baseResponse.getLink());
                                    versionDialog.show();
                                } else {

                                    App.getPreferences().edit().putString("notice", baseResponse.getNotice()).apply();
                                    App.getPreferences().edit().putString("pnotice", baseResponse.getPnotice()).apply();
                                    // The system-open flag is set before login, so
                                    // ProcessActivity's confirm check sees the server's value.
                                    Constants.setSystem_open(baseResponse.system_open);
                                    login(android_id);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    onFailure(call, new IOException(e));
                }

            }
        });
    }
}
