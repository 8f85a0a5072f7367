/*
 * Lets the user enter a sale code. Closing the dialog submits the code to saleCode.php when it has
 * more than one character. The dialog is dismissed before the request is queued, so the reply is
 * shown as a toast through the owning activity c rather than through the dialog.
 */
package com.jalmerio.kazan.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jalmerio.kazan.App;
import com.jalmerio.kazan.R;
import com.jalmerio.kazan.models.BaseResponse;
import com.jalmerio.kazan.utils.Constants;
import com.jalmerio.kazan.utils.HttpClient;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class SaleDialog extends Dialog {

    public Activity c;
    public Dialog d;
    public Button close;
    /**
     * Holds the code the user types; it is read only when the close button is pressed.
     */
    public EditText sale_tx;
    public String text;

    public SaleDialog(Activity c) {
        super(c);
        this.c = c;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sale_dialog);
        close = findViewById(R.id.close);
        sale_tx = findViewById(R.id.sale_Tx);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // For example, "A" closes without sending anything, while "AB" is sent. An empty
                // field also closes silently.
                if(sale_tx.getText().toString().length()>1){
                    sendCode(sale_tx.getText().toString());
                }

            }
        });
    }

    public void sendCode(String code){

        HttpClient hc = new HttpClient();
        JsonObject jsonObject = new JsonObject();
        // The user id goes out as the raw preference string, unlike PurchaseCredit, which parses
        // it into a number, so an empty preference still produces a request.
        jsonObject.addProperty("user_id",App.getPreferences().getString("userid",""));
        jsonObject.addProperty("device_id",App.getPreferences().getString("dvcid",""));
        jsonObject.addProperty("code",code);
        Request request = hc.buildRequest("saleCode.php", RequestBody.create(Constants.JSON, jsonObject.toString()), Constants.METHOD.POST);

        Call call = hc.newCall(request);
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, final IOException e) {
                // Error
                Log.e("", "Error: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Reading the body and parsing are both inside the try, so read errors and
                // malformed JSON are caught. The catch posts an empty runnable, so such failures
                // show the user nothing.
                try{
                    String resString = response.body().string();
                    Log.d("",">" + resString);
                    Gson gson = new Gson();
                    Log.d("", resString);
                    final BaseResponse baseResponse = gson.fromJson(resString, BaseResponse.class);
                    c.runOnUiThread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    // String concatenation turns a null message into the text
                                    // "null" instead of throwing.
                                    Toast.makeText(c,""+baseResponse.getMessage(),Toast.LENGTH_SHORT).show();
                                }
                            }
                    );
                }catch (Exception e){
                    c.runOnUiThread(
                            new Runnable() {
                                @Override
                                public void run() {

                                }
                            }
                    );
                }
            }

        });

    }
}
