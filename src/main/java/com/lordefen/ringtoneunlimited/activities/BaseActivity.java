package com.lordefen.ringtoneunlimited.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.example.android.trivialdrivesample.util.Inventory;
import com.lordefen.ringtoneunlimited.R;
import com.lordefen.ringtoneunlimited.utils.DownloadUtils;
import com.lordefen.ringtoneunlimited.utils.IntentUtils;

/**
 * Shared host of the screens: toolbar, downloads, intents and what the store says is owned.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Null until the store has answered; nothing counts as owned before that.
     */
    protected Inventory inventory;

    private DownloadUtils downloadUtils;
    private IntentUtils intentUtils;

    public Toolbar getToolbar() {
        return (Toolbar) findViewById(R.id.toolbar);
    }

    public DownloadUtils getDownloadUtils() {
        if (downloadUtils == null) {
            downloadUtils = new DownloadUtils(this);
        }
        return downloadUtils;
    }

    public IntentUtils getIntentUtils() {
        if (intentUtils == null) {
            intentUtils = new IntentUtils(this);
        }
        return intentUtils;
    }

    public Inventory getInventory() {
        return inventory;
    }

    /**
     * A folder is unlocked by its own bundle or by the full version.
     */
    public boolean checkPurchase(String bundleId) {
        return isOwned(bundleId) || isOwned(getString(R.string.full_version_sku));
    }

    /**
     * Ads go with the no-ads version or the full version.
     */
    public boolean isNoAds() {
        return isOwned(getString(R.string.no_ads_version_sku)) || isOwned(getString(R.string.full_version_sku));
    }

    private boolean isOwned(String sku) {
        return inventory != null && inventory.getAllOwnedSkus().contains(sku);
    }

    public ProgressDialog showProgressDialog() {
        return ProgressDialog.show(this, null, getString(R.string.progress_downloading));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getIntentUtils().onActivityResult(requestCode, resultCode, data);
    }
}
