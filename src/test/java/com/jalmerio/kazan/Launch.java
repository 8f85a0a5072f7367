package com.jalmerio.kazan;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: `mvn -q test -Dtest=Launch` starts the app as a phone would, against the backend
 * stand-in, and prints what the user then sees. Surefire does not pick it up by itself.
 */
public class Launch extends Phone {

    @Test
    public void start() throws Exception {
        Activity front = launch();
        StringBuilder seen = new StringBuilder("In front: " + front.getClass().getSimpleName() + "\n");
        texts(front.getWindow().getDecorView(), seen);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            seen.append("Dialog:\n");
            texts(dialog.getWindow().getDecorView(), seen);
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            seen.append("Toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        System.out.print(seen);
    }

    private static void texts(View view, StringBuilder seen) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            seen.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), seen);
            }
        }
    }
}
