/*
 * Shows a title-less dialog with a message supplied by the caller and a close button. Closing
 * dismisses the dialog, and when type is 1 it also finishes the activity that opened it, so type
 * decides whether the error ends that screen.
 */
package com.jalmerio.kazan.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.jalmerio.kazan.R;

public class NetError extends Dialog {

    public Activity c;
    public Dialog d;
    public Button close;
    public TextView info;
    public String text;
    public int type;

    public NetError(Activity c,String text, int type) {
        super(c);
        this.c = c;
        this.type = type;
        this.text = text;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.error_dialog);
        close = findViewById(R.id.close);
        info = findViewById(R.id.info);
        info.setText(text);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Any other type only dismisses; for example, type 0 leaves the activity running.
                if (type == 1){
                    c.finish();
                }
            }
        });
    }
}
