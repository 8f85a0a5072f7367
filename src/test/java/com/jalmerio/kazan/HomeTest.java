/*
 * Drives HomeActivity through launch() against the backend server that Phone starts. It checks the
 * privacy consent, refreshing credit by pull, service tiles without services, the daily limit on
 * rewarded ads and the rate link. Tests that change backend settings call set() before launch so
 * the app reads them on start.
 */
package com.jalmerio.kazan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.google.gson.JsonArray;
import com.jalmerio.kazan.activities.HomeActivity;
import com.jalmerio.kazan.dialogs.PrivacyDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

public class HomeTest extends Phone {

    @Test
    public void privacyIsAskedUntilAcceptedAndItsTextOpensThePolicy() throws Exception {
        HomeActivity home = (HomeActivity) launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The first launch on a fresh device must show the privacy dialog, and it must not be
        // dismissable without accepting.
        assertTrue(dialog instanceof PrivacyDialog && dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.findViewById(R.id.accept).performClick();
        assertFalse(dialog.isShowing());
        // A second HomeActivity opens no new dialog, because the consent stored by the accept
        // click is still there.
        int shown = ShadowDialog.getShownDialogs().size();
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        home.findViewById(R.id.privacy).performClick();
        assertEquals("https://privacy-policy.example/app", nextIntent().getDataString());
    }

    /** The user's pull: the spinner turns and the layout's listener is called. */
    private static SwipeRefreshLayout pull(HomeActivity home) throws Exception {
        SwipeRefreshLayout swipe = home.findViewById(R.id.swipe);
        swipe.setRefreshing(true);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        return swipe;
    }

    @Test
    public void pullToRefreshShowsTheCreditTheServerNowHas() throws Exception {
        HomeActivity home = (HomeActivity) launch();
        home.findViewById(R.id.ln_win).performClick();
        assertToast("Kredi Eklenmiştir!");
        // The home screen shows the reward at once. It moves to the server's value only on a pull,
        // which the next assertion waits for.
        assertEquals("20 Kredi", text(home, R.id.creditView));
        pull(home);
        assertText("27 Kredi", home, R.id.creditView);

        backendDown(500);
        // With every request answered 500, the pull must both toast the error and stop the
        // spinner, or it would turn for ever.
        SwipeRefreshLayout swipe = pull(home);
        assertToast("Bir hata meydana geldi!");
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void aServiceTileWithoutItsServiceSaysSo() throws Exception {
        set("services", new JsonArray());
        launch().findViewById(R.id.service_3).performClick();
        assertToast("Hizmetler yüklenemedi.");

        backendDown(500);
        // The activity is built directly after the backend goes down, and settle() lets its failed
        // reply arrive before the tile is tapped.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle();
        home.findViewById(R.id.service_1).performClick();
        assertToast("Hizmetler yüklenemedi.");
    }

    @Test
    public void rewardedAdAddsCreditUntilTheDailyLimit() throws Exception {
        set("dailyAdLimit", 1);
        View win = launch().findViewById(R.id.ln_win);
        // With a limit of one, the first tap rewards. The second, right after it, finds no loaded
        // ad. The third hits the limit.
        win.performClick();
        assertToast("Kredi Eklenmiştir!");
        win.performClick();
        assertToast("Reklam yüklenemedi.");
        win.performClick();
        assertToast("Günlük reklam limitinize ulaştınız. Yarın tekrar deneyin.");
    }

    @Test
    public void rateOpensTheStorePage() throws Exception {
        launch().findViewById(R.id.img_rate).performClick();
        assertEquals("market://details?id=com.jalmerio.kazan", nextIntent().getDataString());
    }
}
