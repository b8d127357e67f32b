/*
 * Checks the buy flow for locked folders and ringtones against IabHelper, whose launchPurchaseFlow
 * succeeds only for SKUs a test marked with setPaid. Unpaid, the buy dialog offers a folder choice
 * and an all-items choice at fixed prices, and nothing unlocks. With bundle_premium or
 * full_version paid, the same dialog unlocks the folder or everything. The helpers read the latest
 * dialog, press OK then idle, and read a row's download icon by resource id. refund runs after
 * each test because paid SKUs live in a static set.
 */
package com.lordefen.ringtoneunlimited;

import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatRadioButton;
import android.view.View;
import android.widget.ImageView;

import com.cocosw.bottomsheet.BottomSheet;
import com.example.android.trivialdrivesample.util.IabHelper;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PurchaseTest extends AppTestBase {

    @After
    public void refund() {
        // Both SKUs are cleared even when a test set neither; removing an absent SKU from the set
        // does nothing.
        IabHelper.setPaid("bundle_premium", false);
        IabHelper.setPaid("full_version", false);
    }

    private AlertDialog buyDialog() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Asserting the dialog is showing guards against a dismissed earlier dialog being returned
        // as the latest.
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private void pressOk(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private int downloadIcon(String ringtone) {
        // Icons are compared by resource id: ic_shopping_cart marks a locked ringtone and
        // ic_popup_save_file an unlocked one.
        return shadowOf(((ImageView) row(ringtone).findViewById(R.id.icon_download)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void unpaidFolderOffersBothChoicesAtFallbackPricesAndStaysLocked() {
        // Pop Hits shows no buy button; only the locked folder does.
        assertEquals(View.GONE, row("Pop Hits").findViewById(R.id.btn_buy).getVisibility());
        click("Premium Tones", R.id.btn_buy);
        AlertDialog dialog = buyDialog();
        // queryInventory returns an empty price map, so these prices are not supplied by the
        // store.
        assertEquals("($0.99) Unlock Premium Tones",
                ((AppCompatRadioButton) dialog.findViewById(R.id.btn_buy_category)).getText().toString());
        assertEquals("($2.99) Unlock everything",
                ((AppCompatRadioButton) dialog.findViewById(R.id.btn_buy_all)).getText().toString());
        // With nothing paid, launchPurchaseFlow reports failure, so after OK the buy button stays.
        pressOk(dialog);
        assertEquals(View.VISIBLE, row("Premium Tones").findViewById(R.id.btn_buy).getVisibility());

        click("Premium Tones", R.id.root);
        assertEquals(R.drawable.ic_shopping_cart, downloadIcon("Golden Chime"));
        click("Golden Chime", R.id.root);
        // A download tap on a locked ringtone opens the same buy dialog instead of downloading.
        click("Golden Chime", R.id.btn_download);
        pressOk(buyDialog());
        assertEquals(R.drawable.ic_shopping_cart, downloadIcon("Golden Chime"));
    }

    @Test
    public void paidFolderPurchaseRemovesBuyButtonAndOpensUnlocked() {
        // With bundle_premium paid, OK on the folder dialog removes the buy button, and Golden
        // Chime then shows the unlocked icon.
        IabHelper.setPaid("bundle_premium", true);
        click("Premium Tones", R.id.btn_buy);
        pressOk(buyDialog());
        assertEquals(View.GONE, row("Premium Tones").findViewById(R.id.btn_buy).getVisibility());

        click("Premium Tones", R.id.root);
        assertEquals(R.drawable.ic_popup_save_file, downloadIcon("Golden Chime"));
    }

    @Test
    public void fullVersionBoughtInLockedListUnlocksItAndRemovesAdsEntry() {
        IabHelper.setPaid("full_version", true);
        click("Premium Tones", R.id.root);
        click("Crystal Bell", R.id.root);
        click("Crystal Bell", R.id.btn_download);
        AlertDialog dialog = buyDialog();
        // The all-items radio button is picked before OK so the flow is for full_version, the SKU
        // marked paid above.
        dialog.findViewById(R.id.btn_buy_all).performClick();
        pressOk(dialog);

        assertEquals(R.drawable.ic_popup_save_file, downloadIcon("Crystal Bell"));
        // Buying everything also hides the drawer's Remove ads entry, without no_ads being paid.
        assertEquals(View.GONE, activity.findViewById(R.id.item_remove_ads).getVisibility());
        click("Crystal Bell", R.id.btn_download);
        // The next download tap opens a BottomSheet rather than the buy dialog, so the ringtone
        // now counts as unlocked.
        assertTrue(ShadowDialog.getLatestDialog() instanceof BottomSheet);
    }
}
