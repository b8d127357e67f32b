/*
 * Reads the bundled JSON catalog at creation and stores its base URL and extension in Prefs. It
 * then adds the drawer and a list of the catalog's top items in one transaction. Each folder tap
 * comes back through openCategoriesFragment or openRingtonesFragment, which replace the list, push
 * it on the back stack and mark the move as forward in Prefs; back marks it as backward. The store
 * inventory is queried at creation and again after every successful purchase. Its answer sets the
 * inherited inventory and the price map that each list receives when it is built.
 */
package com.lordefen.ringtoneunlimited.activities;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;

import com.example.android.trivialdrivesample.util.IabHelper;
import com.example.android.trivialdrivesample.util.Inventory;
import com.example.android.trivialdrivesample.util.Price;
import com.google.gson.Gson;
import com.lordefen.ringtoneunlimited.R;
import com.lordefen.ringtoneunlimited.fragments.BaseListFragment;
import com.lordefen.ringtoneunlimited.fragments.CategoriesFragment_;
import com.lordefen.ringtoneunlimited.fragments.DrawerFragment;
import com.lordefen.ringtoneunlimited.fragments.DrawerFragment_;
import com.lordefen.ringtoneunlimited.fragments.RingtonesFragment_;
import com.lordefen.ringtoneunlimited.interfaces.FragmentInterface;
import com.lordefen.ringtoneunlimited.interfaces.PurchaseFlowInterface;
import com.lordefen.ringtoneunlimited.model.Catalog;
import com.lordefen.ringtoneunlimited.model.Content;
import com.lordefen.ringtoneunlimited.model.ContentItem;
import com.lordefen.ringtoneunlimited.model.Item;
import com.lordefen.ringtoneunlimited.utils.Constants;
import com.lordefen.ringtoneunlimited.utils.Prefs;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.List;
import java.util.Map;

/**
 * Launcher: reads the bundled catalog, shows its top folders and hosts the drawer. Folders open
 * forward on a back stack; purchases go through the store helper.
 */
public class MainActivity extends BaseActivity implements FragmentInterface, PurchaseFlowInterface {

    /**
     * Kept so that back presses can close an open drawer before touching the list stack.
     */
    private DrawerLayout drawerLayout;
    private DrawerFragment drawerFragment;
    private IabHelper iabHelper;
    /**
     * Null until the store answers. Each answer replaces it, and a list built before that keeps
     * the null it was given.
     */
    private Map<String, Price> priceMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Binds the toolbar's drawer icon to the drawer; syncState makes the icon match whether
        // the drawer starts open or closed.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, getToolbar(),
                R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        iabHelper = new IabHelper();
        // Asked before any list is built, so the price map is set in time if the answer comes back
        // at once.
        queryInventory();

        // A catalog that cannot be read stops creation with IllegalStateException instead of
        // showing an empty screen.
        Catalog catalog = readCatalog();
        // Stored before any list fragment is added, so they are in place by the time a list can
        // start a download.
        Prefs.getPrefs().setBaseUrl(catalog.getBaseUrl());
        Prefs.getPrefs().setExtension(catalog.getExt());

        drawerFragment = DrawerFragment_.builder().build();
        // The root list is added, not put on the back stack, so the stack count is 0 at the top
        // level and back there leaves the activity.
        getFragmentManager().beginTransaction()
                .add(R.id.drawer_frame, drawerFragment)
                .add(R.id.content_frame, listFragment(CategoriesFragment_.builder().build(), catalog.getItems()))
                .commit();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Recomputed each time the screen becomes visible. Before the store answers, isNoAds is
        // false, so the ad entry shows.
        drawerFragment.setAdItemVisibility(!isNoAds());
    }

    private Catalog readCatalog() {
        // try-with-resources closes the asset stream even when parsing throws, and the asset is
        // decoded as UTF-8.
        try (Reader reader = new InputStreamReader(getAssets().open(Constants.JSON_FILENAME), "UTF-8")) {
            return new Gson().fromJson(reader, Content.class).getCatalog();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void queryInventory() {
        iabHelper.queryInventory(new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(Inventory result) {
                // From here on checkPurchase and isNoAds count the store's owned SKUs; lists
                // already on screen keep their old price map.
                inventory = result;
                priceMap = result.getPriceMap();
            }
        });
    }

    private <T> BaseListFragment<T> listFragment(BaseListFragment<T> fragment, List<T> data) {
        // Every list, including the root, gets its data, this activity as its navigation callback,
        // and the current price map, then is returned itself.
        fragment.setData(data).setFragmentInterface(this).setPriceMap(priceMap);
        return fragment;
    }

    private <T> void openFragment(BaseListFragment<T> fragment, List<T> data) {
        // Set before the transaction commits; onBackPressed sets it back to false, as BrowseTest
        // checks in both directions.
        Prefs.setAnimationLeft(true);
        getFragmentManager().beginTransaction()
                .replace(R.id.content_frame, listFragment(fragment, data))
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void openCategoriesFragment(List<Item> parentFolders, String title) {
        openFragment(CategoriesFragment_.builder().categoryName(title).build(), parentFolders);
    }

    /**
     * CategoriesFragment passes the lock flag, the folder name and the bundle id, in this order.
     */
    @Override
    public void openRingtonesFragment(List<ContentItem> ringtones, boolean locked, String name, String bundleId) {
        // The lock flag becomes the hasInApp argument; BrowseTest reads it, categoryName and
        // bundleId from the fragment's arguments.
        openFragment(RingtonesFragment_.builder().hasInApp(locked).categoryName(name).bundleId(bundleId).build(),
                ringtones);
    }

    @Override
    public void onBackPressed() {
        // The order matters: an open drawer takes the first back press, then each press pops one
        // folder, and only at the root does the activity handle back itself.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (getFragmentManager().getBackStackEntryCount() > 0) {
            Prefs.setAnimationLeft(false);
            getFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Only a completed purchase reaches onPurchaseCompleted, after the inventory is asked again
     * so that lists opened later see the new SKU.
     */
    public void purchaseItem(String sku) {
        iabHelper.launchPurchaseFlow(sku, new IabHelper.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(boolean success, String sku) {
                // A failed or cancelled purchase does nothing: no new query and no list update.
                if (success) {
                    queryInventory();
                    onPurchaseCompleted(sku);
                }
            }
        });
    }

    /**
     * No-ads only hides the drawer entry; any other SKU unlocks content on the current list.
     */
    @Override
    public void onPurchaseCompleted(String sku) {
        Fragment current = getFragmentManager().findFragmentById(R.id.content_frame);
        // The no-ads SKU unlocks no list content, so only other SKUs go to the list that is
        // currently shown, whatever kind it is.
        if (current instanceof BaseListFragment && !sku.equals(getString(R.string.no_ads_version_sku))) {
            ((BaseListFragment) current).updatePurchase(sku);
        }
        // Runs for every completed SKU, so buying the full version also hides the ad entry.
        drawerFragment.setAdItemVisibility(!isNoAds());
    }
}
