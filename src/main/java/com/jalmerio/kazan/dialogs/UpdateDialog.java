/*
 * Shows a message and an update button whose action depends on the type passed by the caller. For
 * type 2, link is used as a package name and opened as a market URI, falling back to the web store
 * page when no activity handles that URI. For type 3, link is opened as a full URI. Any other type
 * leaves the button doing nothing.
 */
package com.jalmerio.kazan.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.jalmerio.kazan.R;

public class UpdateDialog extends Dialog {

    public Activity c;
    public Dialog d;
    Button update;
    String text;
    /**
     * Selects the button action: 2 and 3 are handled, and other values do nothing.
     */
    int type;
    String link;
    TextView infoText;

    public UpdateDialog(Activity a, String text, int type, String link) {
        super(a);
        this.c = a;
        this.text = text;
        this.type = type;
        this.link = link;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.update_dialog);
        update = findViewById(R.id.update);
        infoText = findViewById(R.id.info);
        infoText.setText(text);

        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (type) {
                    // store update
                    case 2:
                        Uri uri = Uri.parse("market://details?id=" + link);
                        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        // These flags open the store page in a separate task and keep it out of
                        // the back stack.
                        myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        try {
                            c.startActivity(myAppLinkToMarket);
                        } catch (ActivityNotFoundException e) {
                            // Reached only when no installed app handles the market scheme; the
                            // same package id is then opened as a web page.
                            c.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + link)));
                        }
                        break;
                    // open website
                    case 3:
                        // Here link must be a complete URI, because it is parsed as is rather than
                        // appended to a store address.
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                        c.startActivity(i);
                        break;
                    default:
                        break;
                }
            }
        });
    }
}
