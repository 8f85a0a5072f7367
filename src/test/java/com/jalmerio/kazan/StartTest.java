/*
 * Launches the app from its manifest launcher activity and checks the start path. A logged-in
 * device reaches Home with its credit and notice, no network shows a blocking error, and the
 * update dialogs follow the backend's version settings.
 */
package com.jalmerio.kazan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;

import com.jalmerio.kazan.activities.HomeActivity;
import com.jalmerio.kazan.activities.SplashActivity;
import com.jalmerio.kazan.dialogs.NetError;
import com.jalmerio.kazan.dialogs.UpdateDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class StartTest extends Phone {

    @Test
    public void splashLogsTheDeviceInAndOpensHomeWithItsCredit() throws Exception {
        Activity front = launch();
        assertTrue(front instanceof HomeActivity);
        // Both texts come from the backend settings file that Phone copies in before each test.
        assertEquals("20 Kredi", text(front, R.id.creditView));
        assertEquals("Hoş geldiniz! Reklam izleyerek her gün kredi kazanabilirsiniz.", text(front, R.id.tx_notice));
        assertBannerRefreshes(front);
    }

    @Test
    public void withoutNetworkNetErrorShowsAndItsButtonClosesTheSplash() throws Exception {
        // With no active network, the splash stays in front, showing NetError instead of calling
        // the backend.
        network(false);
        Activity splash = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof NetError);
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(app.getString(R.string.no_network), ((NetError) dialog).info.getText().toString());
        dialog.findViewById(R.id.close).performClick();
        // The dialog cannot be cancelled, so its close button is the only way out, and it finishes
        // the splash.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void forcedUpdateCannotBeCancelledAndOpensTheStore() throws Exception {
        set("forcedUpdate", 1);
        assertTrue(launch() instanceof SplashActivity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UpdateDialog);
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.findViewById(R.id.update).performClick();
        assertEquals("market://details?id=com.jalmerio.kazan", nextIntent().getDataString());
    }

    @Test
    public void newerVersionCanBeCancelledAndOpensItsLink() throws Exception {
        set("version", 2);
        set("type", 3);
        set("link", "https://kazan.example/indir");
        assertTrue(launch() instanceof SplashActivity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(dialog).isCancelable());
        dialog.findViewById(R.id.update).performClick();
        assertEquals("https://kazan.example/indir", nextIntent().getDataString());
    }
}
