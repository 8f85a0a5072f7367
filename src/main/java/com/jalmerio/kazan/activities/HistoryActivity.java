/*
 * Shows the current user's past orders. On creation it posts the stored user id to
 * checkHistory.php and parses the reply into a BaseResponse. It then fills the list with a
 * HistoryListAdapter over the reply's history entries. A non-empty history fills the list. A
 * network failure, a parse error, or an empty or missing history instead reveals the info text,
 * which starts invisible.
 */
package com.jalmerio.kazan.activities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jalmerio.kazan.App;
import com.jalmerio.kazan.R;
import com.jalmerio.kazan.adapters.HistoryListAdapter;
import com.jalmerio.kazan.models.BaseResponse;
import com.jalmerio.kazan.models.HistoryModel;
import com.jalmerio.kazan.utils.Constants;
import com.jalmerio.kazan.utils.HttpClient;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HistoryActivity extends AppCompatActivity {

    /**
     * Created only after a reply with at least one entry arrives; until then the list has no
     * adapter and shows only its header.
     */
    HistoryListAdapter historyListAdapter;
    ArrayList<HistoryModel> historyModels;
    ListView history_list;
    Context context;
    Activity activity;
    Toolbar toolbar;
    TextView tx_info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        historyModels = new ArrayList<>();
        history_list = findViewById(R.id.history_list);
        context = this;
        activity = this;
        // The request is enqueued asynchronously and its callbacks post UI work with
        // runOnUiThread, so that work runs only after onCreate returns and tx_info has been found
        // and hidden.
        getHistory();
        LayoutInflater inflater = getLayoutInflater();
        toolbar = findViewById(R.id.my_toolbar);
        tx_info = findViewById(R.id.tx_info);
        // Stays hidden until a request outcome shows there is nothing to list.
        tx_info.setVisibility(View.INVISIBLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        // The header is inflated with the list as parent only for layout params, not attached,
        // then added as a non-selectable header before any adapter is set, as older ListView
        // versions require.
        ViewGroup headerContainer = (ViewGroup) inflater.inflate(R.layout.orders, history_list, false);
        history_list.addHeaderView(headerContainer, null, false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    public void getHistory() {
        HttpClient client = new HttpClient();
        JsonObject json = new JsonObject();
        final SharedPreferences preferences = App.getPreferences();
        // The id is sent as a JSON string; if no id has been stored yet, the empty default is
        // sent.
        json.addProperty("user_id", preferences.getString("userid", ""));
        client.newCall(client.buildRequest("checkHistory.php", RequestBody.create(Constants.JSON, json.toString()), Constants.METHOD.POST)).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("", "Error: " + e.getMessage());
                // OkHttp calls onFailure on a background thread, so the view change is posted to
                // the UI thread.
                HistoryActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tx_info.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String resString = response.body().string();
                    Log.d("", ">" + resString);
                    Gson gson = new Gson();
                    Log.d("", resString);
                    // Gson returns null for an empty body, which the null check on the UI thread
                    // covers.
                    final BaseResponse baseResponse = gson.fromJson(resString, BaseResponse.class);
                    HistoryActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Example: a reply with two history entries installs an adapter over
                            // those two; a reply whose history is empty or absent shows tx_info
                            // instead.
                            if (baseResponse != null && baseResponse.history != null && baseResponse.history.size() > 0) {
                                historyModels = baseResponse.history;
                                historyListAdapter = new HistoryListAdapter(context, historyModels,activity);
                                history_list.setAdapter(historyListAdapter);
                            }
                            else{
                                tx_info.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
                catch (Exception e){
                    // Any exception while reading or parsing the body, such as malformed JSON, is
                    // reported the same way as a failed request.
                    HistoryActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tx_info.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        });
    }

}
