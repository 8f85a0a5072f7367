/*
 * Places follower orders through ProcessActivity and ServiceDialog and checks how they are
 * charged, refused and listed in the history. Each test starts from Phone's fresh device, and
 * set() changes backend settings before the screens that read them are opened.
 */
package com.jalmerio.kazan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalmerio.kazan.activities.HistoryActivity;
import com.jalmerio.kazan.activities.HomeActivity;
import com.jalmerio.kazan.activities.ProcessActivity;
import com.jalmerio.kazan.activities.SupportActivity;
import com.jalmerio.kazan.dialogs.ServiceDialog;
import com.xw.repo.BubbleSeekBar;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class OrderTest extends Phone {

    /**
     * Launches to Home, taps the first service tile, and starts the ProcessActivity intent that
     * the tap produced.
     */
    private static ProcessActivity openFollowerService() throws Exception {
        launch().findViewById(R.id.service_1).performClick();
        return next(ProcessActivity.class);
    }

    /**
     * Sends key-down events straight to the seek bar, one step per event, as a pointer drag is not
     * simulated.
     */
    private static void press(BubbleSeekBar range, int keyCode, int times) {
        for (int i = 0; i < times; i++) {
            range.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        }
    }

    @Test
    public void anOrderTakesItsCreditAndIsInTheHistory() throws Exception {
        set("startCredit", 1000);
        ProcessActivity process = openFollowerService();
        assertBannerRefreshes(process);
        assertEquals("Takipçi Hizmeti", text(process, R.id.InfoTx));
        assertEquals(R.drawable.follower, shadowOf(((ImageView) process.findViewById(R.id.infoImg)).getDrawable()).getCreatedFromResId());
        BubbleSeekBar range = process.findViewById(R.id.range);
        // Four steps left from 600 land on 200, so each press moves 100. Nine presses right
        // therefore stop at 600, the top of the 100 to 600 range that the dialog enforces.
        press(range, KeyEvent.KEYCODE_DPAD_RIGHT, 9);
        assertEquals("600", text(process, R.id.amount));
        press(range, KeyEvent.KEYCODE_DPAD_LEFT, 4);
        assertEquals("200 Takipçi", text(process, R.id.info_service));
        ((TextView) process.findViewById(R.id.username)).setText("kazan_user");

        process.findViewById(R.id.ln_confirm).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ServiceDialog);
        assertEquals("200", ((TextView) dialog.findViewById(R.id.quantity)).getText().toString());
        dialog.findViewById(R.id.send).performClick();
        assertToast("Gönderim Başarılı! 15 Dakika içerisinde hesabınıza yansıyacak.");
        HomeActivity home = next(HomeActivity.class);
        // 1000 starting credit minus 200 followers leaves 800.
        assertText("800 Kredi", home, R.id.creditView);

        home.findViewById(R.id.history).performClick();
        HistoryActivity history = next(HistoryActivity.class);
        ListView list = history.findViewById(R.id.history_list);
        // The adapter count includes the one header view, so two items mean a single order row, at
        // position 1.
        until(() -> list.getAdapter().getCount() == 2);
        assertEquals(1, list.getHeaderViewsCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("kazan_user", ((TextView) row.findViewById(R.id.tx_url)).getText().toString());
        assertEquals("200", ((TextView) row.findViewById(R.id.tx_credit)).getText().toString());
        row.findViewById(R.id.img_sup).performClick();
        assertEquals("URL: kazan_user", text(next(SupportActivity.class), R.id.url));
    }

    @Test
    public void ordersWaitForCreditAndTheSystemAndTheServerCanRefuse() throws Exception {
        set("system_open", 0);
        openFollowerService().findViewById(R.id.ln_confirm).performClick();
        assertToast("Sistem şuan bakım modundadır. Kredi kazanmaya devam edebilirsiniz. En kısa sürede sistem tekrardan aktif olacaktır!");

        set("system_open", 1);
        openFollowerService().findViewById(R.id.ln_confirm).performClick();
        // The default starting credit from the settings file cannot pay for the order.
        assertToast("Yetersiz kredi!");

        // Resets the settings file and gives a new device id, so the 1000 credit applies to an
        // account with no earlier orders.
        setUpPhone();
        set("startCredit", 1000);
        ProcessActivity process = openFollowerService();
        process.findViewById(R.id.ln_confirm).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        type(dialog, R.id.username, "kazan_user");
        type(dialog, R.id.quantity, "");
        dialog.findViewById(R.id.send).performClick();
        assertToast("Geçerli bir miktar giriniz.");
        type(dialog, R.id.quantity, "5");
        dialog.findViewById(R.id.send).performClick();
        assertToast("Miktar 100 ile 600 arasında olmalıdır.");
        // Takes the Home intent that the app started out of the queue and asserts its type, so
        // later nextIntent calls do not see it.
        next(HomeActivity.class);

        process.findViewById(R.id.ln_confirm).performClick();
        Dialog offline = ShadowDialog.getLatestDialog();
        // The backend goes down after the dialog is open, so only the send request meets a refused
        // connection. The dialog must stay open and the toast must say no credit was taken.
        backendDown(0);
        offline.findViewById(R.id.send).performClick();
        assertToast("Bir hata meydana geldi! Kredinizden düşülmemiştir.");
        assertTrue(offline.isShowing());
    }

    private static void assertHistorySaysSo(View historyButton) {
        historyButton.performClick();
        View info = next(HistoryActivity.class).findViewById(R.id.tx_info);
        // The info text shows only once the history reply, or its failure, has arrived.
        until(() -> info.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, info.getVisibility());
    }

    @Test
    public void historyWithoutOrdersOrWithoutAnAnswerSaysSo() throws Exception {
        View historyButton = launch().findViewById(R.id.history);
        assertHistorySaysSo(historyButton);
        // A 500 answer must lead to the same visible info text as an empty history.
        backendDown(500);
        assertHistorySaysSo(historyButton);
    }
}
