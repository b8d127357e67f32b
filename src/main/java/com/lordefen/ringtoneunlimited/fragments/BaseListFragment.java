/*
 * Shared base for the list screens. It holds the list data, a vertical LinearLayoutManager, a
 * price map and the callbacks set by the host, and gives subclasses the toolbar title, scroll
 * restore, slide transitions and a purchase dialog. Callers pass data, interface and prices
 * through the chainable setters before the views exist. After view injection, initBaseListFragment
 * builds the layout manager, which subclasses attach to their RecyclerView. onDestroyView saves
 * the first fully visible row, and restoreSelection scrolls back to it when the view is rebuilt.
 */
package com.lordefen.ringtoneunlimited.fragments;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.example.android.trivialdrivesample.util.Price;
import com.lordefen.ringtoneunlimited.R;
import com.lordefen.ringtoneunlimited.activities.MainActivity;
import com.lordefen.ringtoneunlimited.fragments.dialogs.OptionsUpgradeDialog;
import com.lordefen.ringtoneunlimited.interfaces.FragmentInterface;
import com.lordefen.ringtoneunlimited.interfaces.PurchaseFlowInterface;
import com.lordefen.ringtoneunlimited.utils.Prefs;
import com.lordefen.ringtoneunlimited.utils.StringUtils;

import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment
public class BaseListFragment<T> extends BaseFragment {

    @ViewById(R.id.recycler_view) protected RecyclerView recyclerView;

    @FragmentArg protected String categoryName;

    protected List<T> data;
    protected LinearLayoutManager layoutManager;
    protected Map<String, Price> priceMap;

    protected FragmentInterface fragmentInterface;
    protected PurchaseFlowInterface purchaseFlowInterface;
    /**
     * Row index saved in onDestroyView; 0 means nothing to restore, so a list left at its top is
     * not scrolled.
     */
    private int selection = 0;

    public BaseListFragment<T> setData(List<T> data) {
        this.data = data;
        return this;
    }

    /**
     * Builds a fresh layout manager each time the view is created. The title is the category name
     * with emojis removed, or the app name when the name is null or empty, since TextUtils.isEmpty
     * covers both.
     */
    @AfterViews protected void initBaseListFragment() {
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);

        if (!TextUtils.isEmpty(categoryName)) {
            getBaseActivity().getToolbar().setTitle(StringUtils.filterEmojis(categoryName));
        } else {
            getBaseActivity().getToolbar().setTitle(R.string.app_name);
        }
    }

    public BaseListFragment setFragmentInterface(FragmentInterface fragmentInterface) {
        this.fragmentInterface = fragmentInterface;
        return this;
    }

    /**
     * Does nothing here; subclasses override it to react when a bundle has been bought.
     */
    public void updatePurchase(String bundleId) {

    }

    protected void restoreSelection() {
        if (selection != 0) {
            layoutManager.scrollToPosition(selection);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Read from the old layout manager after the view is torn down, so that restoreSelection
        // can return to this row when the view is created again.
        selection = layoutManager.findFirstCompletelyVisibleItemPosition();
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        int animId;
        // Prefs.isAnimationLeft picks the direction. When it is false, an entering fragment slides
        // in from the left and a leaving one slides out to the right; when it is true, both
        // directions are reversed.
        if (!Prefs.isAnimationLeft()) { // if slide rights
            animId = enter ? R.anim.slide_from_left : R.anim.slide_to_right;
        } else {
            animId = enter ? R.anim.slide_from_right : R.anim.slide_to_left;
        }
        Animator anim = AnimatorInflater.loadAnimator(getActivity(), animId);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }
        });
        return anim;
    }

    public BaseListFragment setPriceMap(Map<String, Price> priceMap) {
        this.priceMap = priceMap;
        return this;
    }

    /**
     * Opens the upgrade dialog titled with the current categoryName. Choosing ALL buys the
     * full-version SKU and CATEGORY buys the given bundleId, both through the host cast to
     * MainActivity.
     */
    protected void showBuyDialog(final String bundleId) {
        final OptionsUpgradeDialog dialog = new OptionsUpgradeDialog()
                .setCategoryName(categoryName)
                .okListener(new OptionsUpgradeDialog.OkClickListener() {

                    @Override
                    public void onClick(OptionsUpgradeDialog.OptionsType type) {
                        MainActivity activity = (MainActivity) getActivity();
                        switch (type) {
                            case ALL:
                                activity.purchaseItem(getString(R.string.full_version_sku));
                                break;
                            case CATEGORY:
                                activity.purchaseItem(bundleId);
                                break;
                        }
                    }
                });
        // Prices are set only when a map was given. If the full-version entry is missing, get
        // returns null, the NullPointerException is caught and printed, and neither price is set.
        // If only the bundle entry is missing, the full price is set and the bundle price is not.
        // The dialog is shown in every case.
        if (priceMap != null) {
            try {
                dialog.setFullPrice(priceMap.get(getString(R.string.full_version_sku)).getPrice());
                dialog.setBundlePrice(priceMap.get(bundleId).getPrice());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        dialog.show(getActivity());
    }
}
