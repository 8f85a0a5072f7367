/*
 * Shows the privacy layout as a title-less dialog whose accept button records consent in the app
 * preferences and closes the dialog.
 */
package com.jalmerio.kazan.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.jalmerio.kazan.App;
import com.jalmerio.kazan.R;
import com.jalmerio.kazan.utils.Constants;

public class PrivacyDialog extends Dialog {

    public Activity c;
    public Button accept;

    public PrivacyDialog(Activity c) {
        super(c);
        this.c = c;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView on the next line, or Android
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.privacy_dialog);
        accept = findViewById(R.id.accept);
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores 1 under Constants.confirmed; apply() updates the in-memory preferences at
                // once and writes to disk in the background.
                App.getPreferences().edit().putInt(Constants.confirmed, 1).apply();
                dismiss();
            }
        });
    }
}
