/*
 * Screen for getting credits: by buying a package through in-app billing, by watching a rewarded
 * video, by opening a social link, or through a sale-code dialog. onCreate starts billing, loads
 * an ad and asks the server for the reward amount and social link. The six-package list is filled
 * and attached only when that request succeeds, so the list stays empty until then. Tapping a
 * package starts the billing flow and stores its amount in the static quantity, which
 * onProductPurchased reads back before reporting the purchase to the server. Each server call
 * posts JSON through HttpClient, parses a BaseResponse off the main thread and shows a toast via
 * runOnUiThread.
 */
package com.jalmerio.kazan.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jalmerio.kazan.App;
import com.jalmerio.kazan.R;
import com.jalmerio.kazan.adapters.ItemListAdapter;
import com.jalmerio.kazan.models.BaseResponse;
import com.jalmerio.kazan.models.ItemModel;
import com.jalmerio.kazan.utils.Constants;
import com.jalmerio.kazan.utils.HttpClient;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class PurchaseCredit extends AppCompatActivity implements BillingProcessor.IBillingHandler{
    public Activity activity;
    public Button close;
    /**
     * Created and initialized in onCreate, given first chance at activity results, and released in
     * onDestroy.
     */
    BillingProcessor bp;
    TextView marq;
    ArrayList<ItemModel> items;
    ListView listView;
    TextView marque;
    ImageView closeImg;
    /**
     * Quantity sent per rewarded video. It stays 0 until getRewardAmount succeeds, so a reward
     * earned before then reports 0.
     */
    int rewardAmount;
    /**
     * Stays null until getRewardAmount succeeds; the social click handler checks it.
     */
    String iglink;
    LinearLayout ig,code;
    TextView notice;
    LinearLayout notice_ln;

    /**
     * This callback and the two below have empty bodies, so a failed or cancelled purchase shows
     * nothing and leaves the stored quantity as it was.
     */
    @Override
    public void onBillingError(int errorCode, Throwable error) {

    }

    @Override
    public void onBillingInitialized() {

    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {

        // The SKU and token sent to the server come from the purchase data in TransactionDetails,
        // not from the productId argument.
        String sku_id = details.purchaseInfo.purchaseData.productId;
        String token_id = details.purchaseInfo.purchaseData.purchaseToken;
        // Method 1 marks a paid purchase; addCredit is called with 0 for a video reward and 5 for
        // the social link. For example, tapping the 500 row and then completing payment sends
        // quantity 500.
        addPurchase(1,getQuantity(),sku_id,token_id);
        // Consumption happens right after the request is queued and does not wait for the server's
        // answer, which lets the same SKU be bought again.
        bp.consumePurchase(productId);
    }

    @Override
    public void onPurchaseHistoryRestored() {

    }

    private RewardedVideoAd mRewardedVideoAd;

    private void loadRewardedVideoAd() {
        // The ad unit id comes from the "reward" string resource.
        mRewardedVideoAd.loadAd(getResources().getString(R.string.reward),
                new AdRequest.Builder().build());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.buycredit);
        // The activity serves both as the billing context and as the handler for the callbacks
        // above.
        bp = new BillingProcessor(this, null, this);
        bp.initialize();
        listView = findViewById(R.id.listView);
        activity = this;
        // Mobile Ads is initialized before the rewarded-video instance is requested further down.
        MobileAds.initialize(this, getResources().getString(R.string.app_id));
        items = new ArrayList<>();
        marq = findViewById(R.id.marquee);
        marque = findViewById(R.id.marqueee);
        // A TextView scrolls as a marquee only while it is selected, so both strips are selected
        // right away.
        marque.setSelected(true);
        marq.setSelected(true);
        // This request is asynchronous; its callback fills items and sets the adapter later, after
        // the rest of onCreate has run.
        getRewardAmount();
        notice = findViewById(R.id.notice);
        notice.setSelected(true);
        notice_ln = findViewById(R.id.notice_ln);
        // The notice strip stays hidden unless the saved "pnotice" preference holds text.
        notice_ln.setVisibility(View.GONE);
        notice.setText(App.getPreferences().getString("pnotice",""));
        if(notice.getText().length()>0){
            notice_ln.setVisibility(View.VISIBLE);
        }
        ig = findViewById(R.id.social);
        code = findViewById(R.id.sale);
        ig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link is still null before getReward succeeds or after it fails, so the tap
                // only shows an error toast.
                if (iglink == null) {
                    Toast.makeText(activity, "Bir hata meydana geldi!", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(iglink));
                startActivity(i);
                // iglink and items are set in the same UI-thread runnable, so a non-null link
                // means the list already holds its packages and index 1 exists. The credit sent is
                // the second package's amount, 250, with method 5.
                addCredit(5,items.get(1).getAmount());
            }
        });
        code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SaleDialog sd = new SaleDialog(activity);
                sd.show();
            }
        });
        // FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen bounds, under the system
        // bars, on KitKat and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        loadRewardedVideoAd();


        mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {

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
            public void onRewardedVideoAdClosed() {
            }

            // This is the only ad callback that acts: each earned reward sends rewardAmount as
            // method 0.
            @Override
            public void onRewarded(RewardItem rewardItem) {
                addCredit(0,rewardAmount);
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
            }

            @Override
            public void onRewardedVideoCompleted() {
            }

        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes items directly, because the adapter was built on the same
                // list. The amount is stored statically so onProductPurchased can read it when
                // billing reports back.
                bp.purchase(activity,items.get(i).getSku_id());
                setQuantity(items.get(i).getAmount());

            }
        });
        // This text replaces whatever the layout sets for the second marquee.
        marque.setText("Hesabımızı takip et Kredi Kazan");
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Billing results are consumed by the processor; any other result goes to the superclass.
        if (!bp.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        if (bp != null)
            bp.release();
        super.onDestroy();
    }
    @Override
    public void onBackPressed(){
        finish();
    }

    /**
     * Reports a completed billing purchase to addPurchase.php with the device id, user id, package
     * name, SKU and token. The "userid" preference is parsed here on the calling thread, so an
     * empty or non-numeric value throws NumberFormatException before any request is made.
     */
    public void addPurchase(int method, int quantity, String sku_id,String token){

        HttpClient hc = new HttpClient();
        String device_id = App.getPreferences().getString("dvcid","");
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("device_id",device_id);
        jsonObject.addProperty("method",method);
        jsonObject.addProperty("quantity",quantity);
        jsonObject.addProperty("user_id",Integer.parseInt(App.getPreferences().getString("userid","")));
        jsonObject.addProperty("package_name",getPackageName());
        jsonObject.addProperty("product_id",sku_id);
        jsonObject.addProperty("token",token);
        Request request = hc.buildRequest("addPurchase.php", RequestBody.create(Constants.JSON, jsonObject.toString()), Constants.METHOD.POST);

        Call call = hc.newCall(request);
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, final IOException e) {
                // Error
                Log.e("", "Error: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // OkHttp invokes this on a background thread, so every UI change below is posted
                // with runOnUiThread. The body can be read only once, which is why it is kept in
                // resString.
                String resString = response.body().string();
                Log.d("",">" + resString);
                Gson gson = new Gson();
                Log.d("", resString);
                try{
                    // Gson returns null for an empty body, and getSuccess then throws. That
                    // exception, like malformed JSON, lands in the catch, which shows the support
                    // toast.
                    final BaseResponse baseResponse = gson.fromJson(resString, BaseResponse.class);
                    if (baseResponse.getSuccess()) {
                        runOnUiThread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(PurchaseCredit.this,"Kredi Eklenmiştir!",Toast.LENGTH_SHORT).show();
                                    }
                                }
                        );
                    } else {
                        runOnUiThread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        // baseResponse is final so the runnable can show the
                                        // server's own failure message.
                                        Toast.makeText(PurchaseCredit.this, baseResponse.getMessage(),Toast.LENGTH_LONG).show();
                                    }
                                }
                        );
                    }
                }catch (Exception e){
                    runOnUiThread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(PurchaseCredit.this,"Bir hata meydana geldi! Destek Talebi oluşturun!",Toast.LENGTH_SHORT).show();
                                }
                            }
                    );
                }
            }

        });
    }


    /**
     * Posts the same request shape as addPurchase but without product_id or token, so the method
     * code alone tells the server what kind of credit this is. The user id is parsed the same way
     * and fails in the same way on a bad preference.
     */
    public void addCredit(int method,int quantity){

        HttpClient hc = new HttpClient();
        String device_id = App.getPreferences().getString("dvcid","");
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("device_id",device_id);
        jsonObject.addProperty("method",method);
        jsonObject.addProperty("quantity",quantity);
        jsonObject.addProperty("user_id",Integer.parseInt(App.getPreferences().getString("userid","")));
        jsonObject.addProperty("package_name",getApplicationContext().getPackageName());
        Request request = hc.buildRequest("addPurchase.php", RequestBody.create(Constants.JSON, jsonObject.toString()), Constants.METHOD.POST);

        Call call = hc.newCall(request);
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, final IOException e) {
                // Error
                Log.e("", "Error: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String resString = response.body().string();
                Log.d("",">" + resString);
                Gson gson = new Gson();
                Log.d("", resString);
                try{
                    final BaseResponse baseResponse = gson.fromJson(resString, BaseResponse.class);
                    if (baseResponse.getSuccess()) {
                        // activity holds this screen, so these runnables run on its UI thread just
                        // as in addPurchase.
                        activity.runOnUiThread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(activity,"Kredi Eklenmiştir!",Toast.LENGTH_SHORT).show();
                                    }
                                }
                        );
                    } else {
                        activity.runOnUiThread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(activity, baseResponse.getMessage(),Toast.LENGTH_LONG).show();
                                    }
                                }
                        );
                    }
                }catch (Exception e){
                    activity.runOnUiThread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(activity,"Bir hata meydana geldi! Destek Talebi oluşturun!",Toast.LENGTH_SHORT).show();
                                }
                            }
                    );
                }
            }

        });
    }

    /**
     * Posts an empty JSON object to getReward.php and, on success, loads the link, the reward
     * amount and the package list in one UI-thread step.
     */
    public void getRewardAmount(){

        HttpClient hc = new HttpClient();
        JsonObject jsonObject = new JsonObject();
        Request request = hc.buildRequest("getReward.php", RequestBody.create(Constants.JSON, jsonObject.toString()), Constants.METHOD.POST);

        Call call = hc.newCall(request);
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, final IOException e) {
                // Error
                Log.e("", "Error: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String resString = response.body().string();
                Log.d("",">" + resString);
                Gson gson = new Gson();
                Log.d("", resString);
                try{
                    final BaseResponse baseResponse = gson.fromJson(resString, BaseResponse.class);
                    if (baseResponse.getSuccess()) {
                        activity.runOnUiThread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        // Both fields are assigned on the UI thread, so the click
                                        // and ad callbacks, which also run there, see them
                                        // together with the filled list.
                                        iglink = baseResponse.getIglink();
                                        // A non-numeric reward throws here on the UI thread,
                                        // outside the surrounding try, because the runnable runs
                                        // after that block has returned.
                                        rewardAmount = Integer.parseInt(baseResponse.getReward());
                                        // The six packages are added in this order: the first gets
                                        // no badge, and the others match ItemListAdapter's
                                        // drawables by position. Another successful call would
                                        // append six more.
                                        items.add(new ItemModel("sku_kredi1", "testtest", 100));
                                        items.add(new ItemModel("sku_kredi2", "testtest", 250));
                                        items.add(new ItemModel("sku_kredi3", "testtest", 500));
                                        items.add(new ItemModel("sku_kredi4", "testtest", 1000));
                                        items.add(new ItemModel("sku_kredi5", "testtest", 2000));
                                        items.add(new ItemModel("sku_kredi6", "testtest", 5000));
                                        ItemListAdapter itemListAdapter = new ItemListAdapter(activity, items, activity);
                                        listView.setAdapter(itemListAdapter);
                                    }
                                }
                        );
                    } else {
                        activity.runOnUiThread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(activity, baseResponse.getMessage(),Toast.LENGTH_LONG).show();
                                    }
                                }
                        );
                    }
                }catch (Exception e){
                    activity.runOnUiThread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(activity,"Bir hata meydana geldi!",Toast.LENGTH_SHORT).show();
                                }
                            }
                    );
                }
            }

        });
    }

    /**
     * Asks getAdLimit.php whether this user may watch another video. On success it shows the
     * loaded rewarded video and the server's message; otherwise it shows only the message.
     */
    public void getRewardLimit(){

        HttpClient hc = new HttpClient();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("user_id",Integer.parseInt(App.getPreferences().getString("userid","")));
        Request request = hc.buildRequest("getAdLimit.php", RequestBody.create(Constants.JSON, jsonObject.toString()), Constants.METHOD.POST);

        Call call = hc.newCall(request);
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, final IOException e) {
                // Error
                Log.e("", "Error: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String resString = response.body().string();
                Log.d("",">" + resString);
                Gson gson = new Gson();
                Log.d("", resString);
                try{
                    final BaseResponse baseResponse = gson.fromJson(resString, BaseResponse.class);
                    if (baseResponse.getSuccess()) {
                        activity.runOnUiThread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        mRewardedVideoAd.show();
                                        Toast.makeText(activity,baseResponse.getMessage(),Toast.LENGTH_SHORT).show();
                                    }
                                }
                        );
                    }else{
                        activity.runOnUiThread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(activity,baseResponse.getMessage(),Toast.LENGTH_SHORT).show();
                                    }
                                }
                        );
                    }
                }catch (Exception e){
                    activity.runOnUiThread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(activity,"Bir hata meydana geldi!",Toast.LENGTH_SHORT).show();
                                }
                            }
                    );
                }
            }

        });
    }

    /**
     * The amount of the last package tapped. It is static, so it is shared by every instance in
     * the process and survives until the next tap overwrites it.
     */
    public static int quantity;

    public static int getQuantity() {
        return quantity;
    }

    public static void setQuantity(int quantity) {
        PurchaseCredit.quantity = quantity;
    }
}
