/*
 * Shows a dialog for submitting an order for a service, with the link and quantity fields
 * prefilled from constructor arguments. onCreate binds the layout views, starts loading an
 * interstitial ad and wires the send button. A click compares the stored credit balance with the
 * entered quantity before calling sendOrder. sendOrder posts a JSON order asynchronously, and each
 * callback returns to the UI thread through the owning Activity to show a toast, re-enable the
 * button, open HomeActivity or dismiss. The ad loaded in onCreate is offered only after a response
 * body has been parsed.
 */
package com.jalmerio.kazan.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jalmerio.kazan.App;
import com.jalmerio.kazan.R;
import com.jalmerio.kazan.activities.HomeActivity;
import com.jalmerio.kazan.models.BaseResponse;
import com.jalmerio.kazan.models.ServiceModel;
import com.jalmerio.kazan.utils.Constants;
import com.jalmerio.kazan.utils.HttpClient;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ServiceDialog extends Dialog {

    public Activity c;
    public Dialog d;
    public Button create;
    Button send;
    EditText quantity;
    EditText userName;
    EditText playlist_name;
    ServiceModel service;
    TextView serviceName;
    /**
     * Loaded once in onCreate and shown from the response callback; if the request finishes before
     * loading completes, the ad is skipped and only logged.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Initial text for the username field; the entered value, not this one, is what sendOrder
     * posts.
     */
    String link;
    /**
     * Initial quantity, written into the quantity field as text in onCreate.
     */
    int amount;

    /**
     * Only stores the arguments, because the views do not exist until onCreate inflates the
     * layout.
     */
    public ServiceDialog(Activity a, ServiceModel service, String link, int amount) {
        super(a);
        this.c = a;
        this.service = service;
        this.link = link;
        this.amount = amount;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.service_dialog);
        send = findViewById(R.id.send);
        serviceName = findViewById(R.id.serviceName);
        userName = findViewById(R.id.username);
        quantity = findViewById(R.id.quantity);
        send.setClickable(true);


        // Ad setup runs every time the dialog is created, so each dialog instance requests its own
        // interstitial.
        MobileAds.initialize(getContext(), getContext().getString(R.string.app_id));
        mInterstitialAd = new InterstitialAd(getContext());
        mInterstitialAd.setAdUnitId(getContext().getString(R.string.inters));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());


        // Appending an empty string turns the int into text, so 50 becomes "50".
        quantity.setText(amount + "");
        userName.setText(link);

        // Registered after the initial setText, so the button label keeps its layout text until
        // the user first edits the quantity. After an edit to "50", the label becomes the send
        // string, then "(50", the credit string and ")".
        quantity.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

                send.setText(getContext().getText(R.string.g_nder) + "(" + quantity.getText() + getContext().getResources().getString(R.string.credit) + ")");
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });


        // Only the title and hint are guarded against a null service here.
        if (service != null) {
            serviceName.setText(service.getHeader());
            userName.setHint(service.getDialog_text());
        }
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The balance is read as a string under key "userc", defaulting to "0", and
                    // both values are parsed as ints. With a balance of 100 and a quantity of 150,
                    // the insufficient-credit toast is shown. Non-numeric text in either value
                    // throws NumberFormatException, which reaches the catch below.
                    if (Integer.parseInt(App.getPreferences().getString("userc", "0")) >= Integer.parseInt(quantity.getText() + "")) {
                        // For other types, the button is disabled before sending so repeated taps
                        // cannot start a second request; the callbacks re-enable it.
                        if (service.getType() != 6001) {
                            send.setClickable(false);
                            sendOrder(userName.getText() + "");
                        } else {
                            // Type 6001 also needs the quantity to reach the service minimum. With
                            // minLimit 100 and quantity 50, the minimum-credit toasts are shown
                            // and nothing is sent.
                            if (service.getType() == 6001 && Integer.parseInt(quantity.getText() + "") >= service.getMinLimit()) {
                                sendOrder(userName.getText() + "");
                            } else {
                                Toast.makeText(c, "En az " + service.getMinLimit() + " kredi ile işlem yapabilirsiniz." + "Ödüllü reklamlar ile kredi kazanabilirsiniz veya paket satın alabilirsiniz.", Toast.LENGTH_LONG).show();
                                Toast.makeText(c, "En az " + service.getMinLimit() + " kredi ile işlem yapabilirsiniz." + "Ödüllü reklamlar ile kredi kazanabilirsiniz veya paket satın alabilirsiniz.", Toast.LENGTH_LONG).show();

                            }
                        }
                    } else {
                        Toast.makeText(c, "Yetersiz Kredi!", Toast.LENGTH_SHORT).show();
                    }
                } catch (NumberFormatException e) {
                    Toast.makeText(c, "Geçerli bir miktar giriniz.", Toast.LENGTH_SHORT).show();
                }

            }
        });


    }

    /**
     * The url parameter carries the text of the username field, as passed by the click handler.
     */
    public void sendOrder(String url) {
        HttpClient client = new HttpClient();
        // Falls back to an empty device id when key "dvcid" was never stored.
        String device_id = App.getPreferences().getString("dvcid", "");
        JsonObject order = new JsonObject();
        order.addProperty("device_id", device_id);
        order.addProperty("service_id", service.getService_id());
        // Quantity is sent as the field's text, not as the int parsed during the click check.
        order.addProperty("quantity", quantity.getText() + "");
        order.addProperty("url", url);
        order.addProperty("type", service.getType());
        Request request = client.buildRequest("api/api.php", RequestBody.create(Constants.JSON, order.toString()),
                Constants.METHOD.POST);

        // enqueue runs the callbacks off the main thread, which is why every view or toast change
        // below is posted through runOnUiThread.
        client.newCall(
                request
        ).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network-level failure: no response arrived, so the button is re-enabled to allow
                // another try.
                Log.e("", "Error: " + e.getMessage());
                c.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(c, "Bir hata meydana geldi! Kredinizden düşülmemiştir.", Toast.LENGTH_SHORT).show();
                        send.setClickable(true);
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body can be read only once, so it is kept in res for both logging and
                // parsing.
                final String res = response.body().string();
                Log.d("", ">" + res);
                Gson gson = new Gson();
                Log.d("", res);
                try {
                    // Malformed JSON makes Gson throw. A missing success key leaves the Boolean
                    // null, and unboxing it throws; both cases land in the catch below.
                    final BaseResponse baseResponse = gson.fromJson(res, BaseResponse.class);
                    if (baseResponse.getSuccess()) {
                        c.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(c, "Gönderim Başarılı! 15 Dakika içerisinde hesabınıza yansıyacak.", Toast.LENGTH_SHORT).show();
                                send.setClickable(true);
                                // After success, HomeActivity is opened before the dialog is
                                // dismissed.
                                Intent intent = new Intent(getContext(), HomeActivity.class);
                                getContext().startActivity(intent);
                                dismiss();
                            }
                        });
                    } else {
                        c.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // On failure, the server-supplied message is shown, and the flow
                                // still returns to HomeActivity.
                                Toast.makeText(c, baseResponse.getMessage(), Toast.LENGTH_LONG).show();
                                Intent intent = new Intent(getContext(), HomeActivity.class);
                                getContext().startActivity(intent);
                                dismiss();
                            }
                        });
                    }

                    // Posted after the result runnable, so it runs after that runnable on the UI
                    // thread for both success and failure replies.
                    c.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mInterstitialAd.isLoaded()) {
                                mInterstitialAd.show();
                            } else {
                                Log.d("TAG", "The interstitial wasn't loaded yet.");
                            }
                        }
                    });

                } catch (Exception ex) {
                    // Parsing errors get the same toast as a network failure and re-enable the
                    // button.
                    c.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(c, "Bir hata meydana geldi! Kredinizden düşülmemiştir.", Toast.LENGTH_SHORT).show();
                            send.setClickable(true);
                        }
                    });
                }
            }
        });


    }
}
