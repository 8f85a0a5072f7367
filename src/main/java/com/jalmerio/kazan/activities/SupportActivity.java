/*
 * Shows one past order and lets the user send a support message about it. The order arrives as a
 * Serializable HistoryModel under the "history" extra, and its date, quantity, user id and URL
 * fill four labels. The send button checks the two input fields and then calls sendReport.
 * sendReport posts the order fields, the message, the mail and the stored user id to
 * addSupport.php. Whether the server answers with success or failure, the screen shows a toast and
 * closes. A network or parse error only shows a toast and keeps the screen open.
 */
package com.jalmerio.kazan.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jalmerio.kazan.App;
import com.jalmerio.kazan.R;
import com.jalmerio.kazan.models.BaseResponse;
import com.jalmerio.kazan.models.HistoryModel;
import com.jalmerio.kazan.utils.Constants;
import com.jalmerio.kazan.utils.HttpClient;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.RequestBody;
import okhttp3.Response;

public class SupportActivity extends AppCompatActivity {
    TextView tx_date, tx_quantity, tx_userId, tx_url;
    EditText tx_mail, tx_msg;
    HistoryModel historyModel;
    Context context;
    Button btn_send;

    @Override
    protected void onCreate( @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.support_layout);
        tx_date = findViewById(R.id.datetime);
        tx_quantity = findViewById(R.id.quantity);
        tx_url = findViewById(R.id.url);
        tx_userId = findViewById(R.id.user_id);
        tx_mail = findViewById(R.id.tx_mail);
        tx_msg = findViewById(R.id.tx_msg);
        // The launching Intent must carry a "history" extra. Without it, historyModel is null when
        // the getters below are called.
        historyModel = (HistoryModel) getIntent().getSerializableExtra("history");
        context = this;
        btn_send = findViewById(R.id.btn_send);
        tx_date.setText("Tarih: " + historyModel.getDatetime());
        tx_quantity.setText("Miktar " + historyModel.getQuantity());
        tx_userId.setText("ID: " + historyModel.getUser_id());
        tx_url.setText("URL: " + historyModel.getUrl());
        btn_send.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The message needs more than 5 characters: "Hello" is rejected and
                        // "Hello!" passes. The mail only has to be non-empty, and its format is
                        // not checked.
                        if(tx_msg.getText().toString().length()>5 && tx_mail.getText().toString().length()>0){
                            sendReport();
                        }else{
                            Toast.makeText(context, "Tüm Alanları Doldurunuz.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        );
    }


    public void sendReport(){
        HttpClient client = new HttpClient();
        JsonObject jsonObject = new JsonObject();
        // Prefixing "" turns the Editable into its plain String text before it is stored in the
        // JSON.
        jsonObject.addProperty("message", "" + tx_msg.getText());
        jsonObject.addProperty("order_id", historyModel.getId());
        jsonObject.addProperty("quantity", historyModel.getQuantity());
        jsonObject.addProperty("url", historyModel.getUrl());
        jsonObject.addProperty("service_id", historyModel.getService_id());
        jsonObject.addProperty( "mail", "" + tx_mail.getText());
        // The user id is the one saved by the splash login, or an empty string if none was ever
        // stored.
        jsonObject.addProperty("user_id", App.getPreferences().getString("userid", ""));
        jsonObject.addProperty("datetime", historyModel.getDatetime());
        Call httpCall = client.newCall(client.buildRequest("addSupport.php", RequestBody.create(Constants.JSON, jsonObject.toString()), Constants.METHOD.POST));
        httpCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("", "Error: " + e.getMessage());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "Bağlantı Kurulamadı!", Toast.LENGTH_SHORT).show();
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
                    BaseResponse baseResponse = gson.fromJson(myResponse, BaseResponse.class);
                    // Both outcomes finish the activity. A success shows the long confirmation,
                    // and a false success flag shows the connection toast.
                    if (baseResponse.getSuccess()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, "Destek Bildiriminiz Gönderilmiştir, En kısa sürede dönüş yapılacaktır.", Toast.LENGTH_LONG).show();
                                finish();
                            }
                        });
                    }else{
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, "Bağlantı Kurulamadı!", Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        });
                    }
                } catch (Exception e) {
                    // Parse or null errors reach onFailure, which only shows a toast. Unlike a
                    // server reply, this leaves the form open so the user can retry.
                    onFailure(call, new IOException(e));
                }
            }
        });
    }
}
