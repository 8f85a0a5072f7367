/*
 * Exercises the credit store screen, PurchaseCredit. It checks the package list, purchases
 * reported by the billing callback, the follow-the-account reward and sale codes. Credit is
 * checked on a HomeActivity built afresh, and repeated purchase tokens, follow rewards and codes
 * must each be refused with their own toast.
 */
package com.jalmerio.kazan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.anjlab.android.iab.v3.PurchaseInfo;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.jalmerio.kazan.activities.HomeActivity;
import com.jalmerio.kazan.dialogs.PurchaseCredit;
import com.jalmerio.kazan.dialogs.SaleDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PurchaseTest extends Phone {

    /**
     * The package list is filled from a server reply, so this waits until the adapter is set
     * before returning.
     */
    private static PurchaseCredit openPurchase() throws Exception {
        launch().findViewById(R.id.ln_buy).performClick();
        PurchaseCredit purchase = next(PurchaseCredit.class);
        ListView list = purchase.findViewById(R.id.listView);
        until(() -> list.getAdapter() != null);
        return purchase;
    }

    private static void assertCreditOnHome(String expected) {
        // A new HomeActivity is built because a screen that is already open would keep the credit
        // it read when it was created.
        assertText(expected, Robolectric.buildActivity(HomeActivity.class).setup().get(), R.id.creditView);
    }

    @Test
    public void packagesAreListedAndOnlyAReportedPurchaseAddsCredit() throws Exception {
        PurchaseCredit purchase = openPurchase();
        ListView list = purchase.findViewById(R.id.listView);
        assertEquals(6, list.getAdapter().getCount());
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("500 Kredi Satın Al", ((TextView) row.findViewById(R.id.tx_credit)).getText().toString());
        // Tapping a package only starts the purchase. No toast means no credit is given before
        // billing reports back.
        list.performItemClick(row, 2, 2);
        settle();
        assertEquals(0, ShadowToast.shownToastCount());

        // Builds the billing result by hand from a product id and purchase token, the two fields
        // the reporting call is given here.
        TransactionDetails details = new TransactionDetails(new PurchaseInfo(
                "{\"productId\":\"sku_kredi3\",\"purchaseToken\":\"token-1\"}", "signature"));
        purchase.onProductPurchased("sku_kredi3", details);
        assertToast("Kredi Eklenmiştir!");
        assertCreditOnHome("520 Kredi");
        // The same details again carry the same token, which must be refused as already used.
        purchase.onProductPurchased("sku_kredi3", details);
        assertToast("Bu satın alma daha önce kullanıldı.");
    }

    @Test
    public void followingTheAccountOpensItAndAddsCreditOnce() throws Exception {
        PurchaseCredit purchase = openPurchase();
        purchase.findViewById(R.id.social).performClick();
        assertEquals("https://social.example/kazan", nextIntent().getDataString());
        assertToast("Kredi Eklenmiştir!");
        assertCreditOnHome("270 Kredi");
        purchase.findViewById(R.id.social).performClick();
        assertToast("Takip kredisini daha önce aldınız.");

        // With the connection refused, a newly built store screen must report the error on the
        // follow tap.
        backendDown(0);
        Robolectric.buildActivity(PurchaseCredit.class).setup().get().findViewById(R.id.social).performClick();
        assertToast("Bir hata meydana geldi!");
    }

    /**
     * Opens SaleDialog, types the code, and submits it with the button whose id is close.
     */
    private static void enterCode(PurchaseCredit purchase, String code) {
        purchase.findViewById(R.id.sale).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SaleDialog);
        type(dialog, R.id.sale_Tx, code);
        dialog.findViewById(R.id.close).performClick();
    }

    @Test
    public void aSaleCodeAddsItsCreditOnce() throws Exception {
        PurchaseCredit purchase = openPurchase();
        enterCode(purchase, "KAZAN50");
        assertToast("Tebrikler! Hesabınıza 50 kredi eklendi.");
        enterCode(purchase, "KAZAN50");
        assertToast("Bu kodu daha önce kullandınız.");
        enterCode(purchase, "YOK100");
        assertToast("Geçersiz kod.");
        int toasts = ShadowToast.shownToastCount();
        // A one-letter code must produce no toast at all, which settle() gives half a second to
        // show.
        enterCode(purchase, "K");
        settle();
        assertEquals(toasts, ShadowToast.shownToastCount());
    }
}
