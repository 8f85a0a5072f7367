/*
 * Runs the main screen. It fetches the service list, syncs the user's credit record, and routes
 * taps to service ordering, history, support, purchase, rating and the rewarded-ad flow.
 * checkCredit runs on create, on resume and on swipe-to-refresh, and stores credit, device id,
 * user id and verify flag in the shared preferences. The other requests read userid and dvcid back
 * from there, so they depend on an earlier successful check. Each request is enqueued on OkHttp,
 * and UI changes go back through runOnUiThread. Earning credit goes win tap, getRewardLimit, ad
 * shown, onRewarded, then addCredit.
 */
package com.jalmerio.kazan.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jalmerio.kazan.App;
import com.jalmerio.kazan.R;
import com.jalmerio.kazan.dialogs.PrivacyDialog;
import com.jalmerio.kazan.dialogs.PurchaseCredit;
import com.jalmerio.kazan.models.BaseResponse;
import com.jalmerio.kazan.models.HistoryModel;
import com.jalmerio.kazan.models.ServiceModel;
import com.jalmerio.kazan.models.User;
import com.jalmerio.kazan.utils.Constants;
import com.jalmerio.kazan.utils.HttpClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The activity serves as the click listener only for the three service tiles; every other view
 * gets its own anonymous listener.
 */
public class HomeActivity extends AppCompatActivity implements View.OnClickListener {

    TextView creditView;
    TextView noticeView;
    /**
     * service_1, service_2 and service_3 map to indexes 0, 1 and 2 of services; ad_container stays
     * gone until the banner loads.
     */
    LinearLayout service_1,service_2,service_3,ad_container;
    SwipeRefreshLayout swipeContainer;
    /**
     * Filled asynchronously by getServices and null until that reply arrives, which onClick guards
     * against.
     */
    ArrayList<ServiceModel> services;
    Context context;
    LinearLayout contact,ln_buy, win,history;
    ImageView rate, exit;
    public Activity activity;
    public HomeActivity homeActivity;
    /**
     * Rewarded-video ad shared by the win button and the reward listener; a tap that finds it not
     * ready triggers a reload.
     */
    private RewardedVideoAd mRewardedVideoAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.testlayout);
        // Enqueued before the views are bound; its reply only assigns the services field, so it
        // needs no views.
        getServices();
        ad_container  = findViewById(R.id.ad_container);
        ad_container.setVisibility(View.GONE);
        service_1 = findViewById(R.id.service_1);
        service_2 = findViewById(R.id.service_2);
        service_3 = findViewById(R.id.service_3);
        creditView = findViewById(R.id.creditView);
        // Shows the credit cached by the last successful checkCredit, or 0 before any, until the
        // fresh value arrives.
        creditView.setText(App.getPreferences().getString("userc", "0") + " Kredi");
        service_1.setOnClickListener(this);
        service_2.setOnClickListener(this);
        service_3.setOnClickListener(this);
        history = findViewById(R.id.history);
        contact = findViewById(R.id.contact);
        win = findViewById(R.id.ln_win);
        rate =  findViewById(R.id.img_rate);
        exit = findViewById(R.id.exit);
        final TextView privacy = findViewById(R.id.privacy);
        privacy.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                 Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://privacy-policy.example/app"));
                startActivity(browserIntent);
            }
        });
        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tries the store app's market URI first and falls back to the web store page when
                // no activity can handle it.
                Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
                }
            }
        });
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.exit(1);
            }
        });
        win.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a ready ad leads to asking the server whether the user may still watch one;
                // the ad itself is shown only if that reply succeeds.
                if(mRewardedVideoAd.isLoaded()) {
                    getRewardLimit();
                }
                else{
                    // Starts a new load so a later tap can find the ad ready, and tells the user
                    // it is not available yet.
                    loadRewardedVideoAd();
                    Toast.makeText(context,"Reklam yüklenemedi.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Assigned after the listeners above, which read context only when clicked, after onCreate
        // has finished.
        context = this;
        history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeActivity.this, HistoryActivity.class);
                startActivity(intent);
            }
        });

        contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar c = Calendar.getInstance();
                Date l_date = c.getTime();
                // Packs this device's ANDROID_ID, the stored user id and the current time into a
                // HistoryModel with fixed numeric fields, then passes it to SupportActivity as the
                // history extra. The user id must already be stored, since parseInt throws on the
                // empty default.
                HistoryModel model = new HistoryModel(1000, Settings.Secure.getString(HomeActivity.this.getContentResolver(), Settings.Secure.ANDROID_ID),10000
                        ,0, Integer.parseInt(App.getPreferences().getString("userid","")),"",l_date.toString());
                Intent supportIntent = new Intent(context, SupportActivity.class);
                supportIntent.putExtra("history",model);
                context.startActivity(supportIntent);
            }
        });

        noticeView = findViewById(R.id.tx_notice);
        noticeView.setText(App.getPreferences().getString("notice", ""));
        // Read once and captured by the refresh listener, so the initial check and every swipe
        // send the same device id.
        final String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        swipeContainer = findViewById(R.id.swipe);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Each refresh re-runs the credit check; every outcome of that call turns the
                // refresh spinner off.
                checkCredit(android_id);
            }

        });
        checkCredit(android_id);
        ln_buy = findViewById(R.id.ln_buy);
        ln_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), PurchaseCredit.class);
                startActivity(intent);
            }
        });
        // Shows the non-cancelable privacy dialog while the confirmed value in preferences is
        // still 0.
        checkConfirmed();
        // The ad instance is created after the click listeners are set; the win listener touches
        // it only on a click, by which time onCreate has assigned it.
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
        loadRewardedVideoAd();
        // Only onRewarded acts, calling addCredit(0, 7) so the server is sent method 0 and
        // quantity 7; the other callbacks are empty.
        mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {

            @Override
            public void onRewarded(RewardItem rewardItem) {
                addCredit(0,7);
            }

            @Override
            public void onRewardedVideoAdClosed() {
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
            }

            @Override
            public void onRewardedVideoAdLoaded() {
            }

            @Override
            public void onRewardedVideoAdOpened() {
            }

            @Override
            public void onRewardedVideoStarted() {
            }

            @Override
            public void onRewardedVideoCompleted() {

            }
        });
        // The banner is built in code and attached to ad_container only once it loads.
        final AdView adView = new AdView(this);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(getResources().getString(R.string.banner));
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdFailedToLoad(int i) {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLoaded() {
                ad_container.setVisibility(View.VISIBLE);
                // The parent check keeps a repeated onAdLoaded from adding the same view again,
                // which Android rejects with an exception for a view that already has a parent.
                if (adView.getParent() == null) {
                    ad_container.addView(adView);
                }
            }

            @Override
            public void onAdClicked() {
            }
        });
    }
    private void loadRewardedVideoAd() {
        // Loads with the reward ad unit id from resources; results arrive through the listener set
        // in onCreate.
        mRewardedVideoAd.loadAd(context.getResources().getString(R.string.reward),
                new AdRequest.Builder().build());
    }
    @Override
    protected void onResume() {
        // Re-syncs credit every time the screen returns, for example after a purchase or an ad
        // shown in another activity.
        super.onResume();
        checkCredit(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    @Override
    public void onClick(View v) {
        // Maps the tapped view to a list index: service_1 gives 0, service_2 gives 1, any other id
        // gives 2.
        int index = v.getId() == R.id.service_1 ? 0 : v.getId() == R.id.service_2 ? 1 : 2;
        // Guards against a missing or short service list. For example, with two services, tapping
        // service_3 gives index 2, and since 2 <= 2 a toast is shown instead of reading past the
        // end.
        if (services == null || services.size() <= index) {
            Toast.makeText(context, "Hizmetler yüklenemedi.", Toast.LENGTH_SHORT).show();
            return;
        }
        // Each case sends the same extras taken from its own service entry, plus that entry's
        // position as id.
        switch (v.getId()){
            case R.id.service_1: {
                Intent intent = new Intent(getApplicationContext(), ProcessActivity.class);
                intent.putExtra("service_id", services.get(0).getService_id());
                intent.putExtra("text", services.get(0).getDialog_text());
                intent.putExtra("minLimit",services.get(0).getMinLimit());
                intent.putExtra("maxLimit",services.get(0).getMaxLimit());
                intent.putExtra("header",services.get(0).getName());
                intent.putExtra("id",0);
                startActivity(intent);
                break;
            }
            case R.id.service_2:
            {
                Intent intent = new Intent(getApplicationContext(), ProcessActivity.class);
                intent.putExtra("service_id", services.get(1).getService_id());
                intent.putExtra("text", services.get(1).getDialog_text());
                intent.putExtra("minLimit",services.get(1).getMinLimit());
                intent.putExtra("maxLimit",services.get(1).getMaxLimit());
                intent.putExtra("header",services.get(1).getName());
                intent.putExtra("id",1);
                startActivity(intent);
                break;
            }
            case R.id.service_3:
            {
                Intent intent = new Intent(getApplicationContext(), ProcessActivity.class);
                intent.putExtra("service_id", services.get(2).getService_id());
                intent.putExtra("text", services.get(2).getDialog_text());
                intent.putExtra("minLimit",services.get(2).getMinLimit());
                intent.putExtra("maxLimit",services.get(2).getMaxLimit());
                intent.putExtra("header",services.get(2).getName());
                intent.putExtra("id",2);
                startActivity(intent);
                break;
            }
        }


    }

    public void getServices(){
        HttpClient client = new HttpClient();
        JsonObject json = new JsonObject();
        // Posts an empty JSON object; the reply carries the whole service list.
        client.newCall(client.buildRequest("services.php", RequestBody.create(Constants.JSON, json.toString()), Constants.METHOD.POST)).
                enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.e("", "Error: " + e.getMessage());
                    }
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String resString = response.body().string();
                        Log.d("", ">" + resString);
                        Gson gson = new Gson();
                        Log.d("", resString);
                        // A parse failure is routed to onFailure, which only logs, so services
                        // keeps its previous value (null on first load).
                        try {
                            final BaseResponse baseResponse = gson.fromJson(resString, BaseResponse.class);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Assigned on the UI thread, the same thread onClick reads it
                                    // on.
                                    if (baseResponse != null && baseResponse.services != null) {
                                        services = baseResponse.services;
                                    }
                                }
                            });
                        }
                        catch (Exception e){
                            onFailure(call, new IOException(e));
                        }
                    }
                });
    }
    public void getRewardLimit(){
        HttpClient client = new HttpClient();
        JsonObject json = new JsonObject();
        // Here the id is sent as a number; parseInt runs on the UI thread at tap time and throws
        // if userid was never stored.
        json.addProperty("user_id", Integer.parseInt(App.getPreferences().getString("userid","")));
        client.newCall(client.buildRequest("getAdLimit.php", RequestBody.create(Constants.JSON, json.toString()), Constants.METHOD.POST)).
                enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.e("", "Error: " + e.getMessage());
                    }
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String resString = response.body().string();
                        Log.d("", ">" + resString);
                        Gson gson = new Gson();
                        Log.d("", resString);
                        try {
                            final BaseResponse baseResponse = gson.fromJson(resString, BaseResponse.class);
                            // A success shows the loaded ad together with the server message; any
                            // other reply shows only the message. A null parse result throws
                            // inside the try and leads to the generic error toast.
                            if(baseResponse.getSuccess()) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mRewardedVideoAd.show();
                                        Toast.makeText(context, baseResponse.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                            else{
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(context, baseResponse.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                        catch (Exception e){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context,"Bir hata meydana geldi!", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                    }
                });
    }
    public void checkCredit(final String android_id){
        HttpClient client = new HttpClient();
        final JsonObject json = new JsonObject();
        // Identifies the user by the device's ANDROID_ID; this call is what stores userid and
        // dvcid for the other requests.
        json.addProperty("device_id", android_id);
        client.newCall(client.buildRequest("checkID.php", RequestBody.create(Constants.JSON, json.toString()), Constants.METHOD.POST)).
                enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.e("", "Error: " + e.getMessage());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                swipeContainer.setRefreshing(false);
                            }
                        });
                    }
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String resString = response.body().string();
                        Log.d("", ">" + resString);
                        Gson gson = new Gson();
                        Log.d("", resString);
                        try {
                            final BaseResponse baseResponse = gson.fromJson(resString, BaseResponse.class);
                            if(baseResponse.getSuccess()) {
                                User user = baseResponse.getUser();
                                // Caches the user record, with verify stored as an int. parseInt
                                // runs while the edit is being built, so a non-numeric isVerify
                                // throws before apply and none of the fields are saved. The catch
                                // then shows the error toast and stops the spinner.
                                App.getPreferences().edit().putString("userc", user.getCredit()).putString("dvcid",user.getDevice_id()).putString("userid",user.getId()).
                                        putInt("verify",Integer.parseInt(user.getIsVerify())).apply();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Reads back the value just applied; apply updates the
                                        // in-memory preferences at once, so the new credit is what
                                        // gets shown.
                                        if (App.getPreferences().getBoolean("first_season", true)) {
                                            creditView.setText(App.getPreferences().getString("userc", "0") + " Kredi");
                                        } else {
                                            creditView.setText(App.getPreferences().getString("userc", "0") + " Kredi");
                                        }
                                        swipeContainer.setRefreshing(false);
                                    }
                                });
                            }
                            else{
                                // A rejected check shows the server message and still stops the
                                // spinner.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(HomeActivity.this, baseResponse.getMessage(), Toast.LENGTH_SHORT).show();
                                        swipeContainer.setRefreshing(false);
                                    }
                                });
                            }
                        }
                        catch (Exception e){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context,"Bir hata meydana geldi!", Toast.LENGTH_SHORT).show();
                                    swipeContainer.setRefreshing(false);
                                }
                            });
                        }
                    }
                });
    }
    /**
     * Records a store purchase at addPurchase.php with the cached device id and user id, the
     * package name, and the product id and purchase token from the store.
     */
    public void addPurchase(int method, int quantity, String sku_id, String token) {
        HttpClient client = new HttpClient();
        SharedPreferences preferences = App.getPreferences();
        // The device id is the value cached by checkCredit, not read from Settings.
        String android_id = preferences.getString("dvcid", "");
        JsonObject json = new JsonObject();
        json.addProperty("device_id", android_id);
        json.addProperty("method", method);
        json.addProperty("quantity", quantity);
        json.addProperty("user_id", Integer.parseInt(preferences.getString("userid", "")));
        json.addProperty("package_name",getPackageName());
        json.addProperty("product_id",sku_id);
        json.addProperty("token",token);
        client.newCall(client.buildRequest("addPurchase.php", RequestBody.create(Constants.JSON, json.toString()), Constants.METHOD.POST)).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("", "Error: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String resString = response.body().string();
                Log.d("", ">" + resString);
                Gson gson = new Gson();
                Log.d("", resString);
                try {
                    final BaseResponse baseResponse = gson.fromJson(resString, BaseResponse.class);
                    // Success shows a fixed confirmation; a rejection shows the server message for
                    // longer; a parse error asks the user to open a support request.
                    if (baseResponse.getSuccess()) {
                        homeActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(homeActivity, "Kredi Eklenmiştir!", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        homeActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(homeActivity, baseResponse.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }catch (Exception e){
                    homeActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(homeActivity, "Bir hata meydana geldi! Destek Talebi oluşturun!", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    public void checkConfirmed() {
        SharedPreferences preferences = App.getPreferences();
        // 0 is the default, so the dialog appears on every start until a nonzero confirmed value
        // is stored.
        if(preferences.getInt("confirmed",0) == 0) {
            PrivacyDialog privacyDialog = new PrivacyDialog(this);
            privacyDialog.setCancelable(false);
            privacyDialog.show();
        }
    }

    /**
     * Sends a credit grant to the same addPurchase.php endpoint as addPurchase, but without
     * product id or token. The reward listener calls it as addCredit(0, 7), so the body carries
     * method 0, quantity 7, and the cached device and user ids.
     */
    public void addCredit(int method, int quantity) {
        HttpClient client = new HttpClient();
        SharedPreferences preferences = App.getPreferences();
        String android_id = preferences.getString("dvcid", "");
        JsonObject json = new JsonObject();
        json.addProperty("device_id", android_id);
        json.addProperty("method", method);
        json.addProperty("quantity", quantity);
        // Runs inside the reward callback; parseInt throws there if userid was never stored by
        // checkCredit.
        json.addProperty("user_id", Integer.parseInt(preferences.getString("userid", "")));
        json.addProperty("package_name",context.getPackageName());
        client.newCall(client.buildRequest("addPurchase.php", RequestBody.create(Constants.JSON, json.toString()), Constants.METHOD.POST)).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("", "Error: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String resString = response.body().string();
                Log.d("", ">" + resString);
                Gson gson = new Gson();
                Log.d("", resString);
                try {
                    final BaseResponse baseResponse = gson.fromJson(resString, BaseResponse.class);
                    // Same outcome handling as addPurchase, but the toasts go through this
                    // activity's context.
                    if (baseResponse.getSuccess()) {
                        HomeActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, "Kredi Eklenmiştir!", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        HomeActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, baseResponse.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }catch (Exception e){
                    HomeActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, "Bir hata meydana geldi! Destek Talebi oluşturun!", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }
}
