/*
 * Sends support requests from SupportActivity and checks the validation of its fields, a server
 * error, and the screen closing after a successful send.
 */
package com.jalmerio.kazan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.jalmerio.kazan.activities.SupportActivity;

import org.junit.Test;

public class SupportTest extends Phone {

    /**
     * Fills the mail and message fields and taps send.
     */
    private static void send(SupportActivity support, String mail, String message) {
        ((TextView) support.findViewById(R.id.tx_mail)).setText(mail);
        ((TextView) support.findViewById(R.id.tx_msg)).setText(message);
        support.findViewById(R.id.btn_send).performClick();
    }

    @Test
    public void aRequestNeedsAMessageAndAMailAndIsSent() throws Exception {
        launch().findViewById(R.id.contact).performClick();
        SupportActivity support = next(SupportActivity.class);
        assertEquals("ID: " + App.getPreferences().getString("userid", ""), text(support, R.id.user_id));

        // A one-word message is refused with the same toast as an empty mail, and neither closes
        // the screen.
        send(support, "kullanici@kazan.example", "Kredi");
        assertToast("Tüm Alanları Doldurunuz.");
        send(support, "", "Kredim hesabıma geçmedi.");
        assertToast("Tüm Alanları Doldurunuz.");
        settle();
        assertFalse(support.isFinishing());

        backendDown(500);
        // A 500 answer keeps the screen open, so the user can send again.
        send(support, "kullanici@kazan.example", "Kredim hesabıma geçmedi.");
        assertToast("Bağlantı Kurulamadı!");
        assertFalse(support.isFinishing());

        // Restarts the backend that backendDown stopped, so the same screen's next send succeeds
        // and finishes the activity.
        setUpPhone();
        send(support, "kullanici@kazan.example", "Kredim hesabıma geçmedi.");
        assertToast("Destek Bildiriminiz Gönderilmiştir, En kısa sürede dönüş yapılacaktır.");
        assertTrue(support.isFinishing());
    }
}
