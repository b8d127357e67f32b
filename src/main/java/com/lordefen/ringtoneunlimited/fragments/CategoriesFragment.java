/*
 * Shows the folders of one category level. After view injection an AsyncTask turns the Item data
 * into Folders with emojis stripped from their names off the main thread, then binds a
 * CategoriesAdapter, marks owned SKUs from the host's inventory and routes clicks. The folder list
 * and adapter live in fields, so when the view is recreated they are reused and only rebound. A
 * folder with content items opens the ringtone list, a folder with sub-items opens another
 * categories list, and a buy click opens the purchase dialog.
 */
package com.lordefen.ringtoneunlimited.fragments;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import com.example.android.trivialdrivesample.util.Inventory;
import com.lordefen.ringtoneunlimited.R;
import com.lordefen.ringtoneunlimited.adapter.CategoriesAdapter;
import com.lordefen.ringtoneunlimited.interfaces.FolderClickInterface;
import com.lordefen.ringtoneunlimited.model.Folder;
import com.lordefen.ringtoneunlimited.model.Item;
import com.lordefen.ringtoneunlimited.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_list)
public class CategoriesFragment extends BaseListFragment<Item> {

    @ViewById(R.id.progress)
    protected ProgressBar progress;

    private List<Folder> list;
    private CategoriesAdapter adapter;

    /**
     * With no data set, nothing is loaded and the list stays empty.
     */
    @AfterViews protected void initFragment() {
        if (data != null && recyclerView != null) {
            new EmojiFilter().execute();
        }
    }

    @Override
    public void updatePurchase(String bundleId) {
        if (adapter != null) {
            adapter.updateBundle(bundleId);
        }
    }

    /**
     * Sets the emoji-free name on each folder returned by getFolder, one folder per item in order.
     * data must not be null here.
     */
    public List<Folder> getFolders() {
        List<Folder> result = new ArrayList<>();
        for (Item item : data) {
            Folder folder = item.getFolder();
            folder.setName(StringUtils.filterEmojis(folder.getName()));
            result.add(folder);
        }
        return result;
    }

    private class EmojiFilter extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Built only on the first run; later runs, such as after the view is recreated, reuse
            // the same list.
            if (list == null) {
                list = getFolders();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progress.setVisibility(View.GONE);
            if (adapter == null) {
                adapter = new CategoriesAdapter(list);
            }
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
            restoreSelection();
            // Owned SKUs are passed to the adapter only when the host exists and has an inventory
            // loaded.
            if (getBaseActivity() != null) {
                Inventory inventory = getBaseActivity().getInventory();
                if (inventory != null) {
                    adapter.setPurchasedItems(inventory.getAllOwnedSkus());
                }
            }

            adapter.setFolderClickInterface(new FolderClickInterface() {
                @Override
                public void onBuyClick(Folder folder) {
                    // categoryName is overwritten so that the buy dialog shows this folder's name.
                    categoryName = folder.getName();
                    showBuyDialog(folder.getBundleId());
                }

                @Override
                public void onItemClick(Folder item) {
                    if (fragmentInterface != null) {
                        if (item.getContentItems() != null) {
                            // Items are locked in the ringtone list only when the folder has a
                            // bundle id and the host reports that bundle as not purchased; a
                            // folder without a bundle id is always open.
                            fragmentInterface.openRingtonesFragment(item.getContentItems(),
                                    item.getBundleId() != null && !getBaseActivity().checkPurchase(item.getBundleId()),
                                    item.getName(), item.getBundleId());

                        } else if (item.getItems() != null) {
                            fragmentInterface.openCategoriesFragment(item.getItems(), item.getName());
                        }
                    }
                }
            });
        }
    }
}
