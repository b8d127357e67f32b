/*
 * Fills the navigation drawer. After view injection it inflates one row per entry of
 * Constants.getAppList, each opening that app's store link. It also wires fixed items that open
 * the help page, a social page, or the store page for rating, or that start the no-ads purchase.
 * Links open through the host's IntentUtils, and the purchase goes through the host cast to
 * MainActivity. setAdItemVisibility lets the host hide the remove-ads row.
 */
package com.lordefen.ringtoneunlimited.fragments;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordefen.ringtoneunlimited.R;
import com.lordefen.ringtoneunlimited.activities.MainActivity;
import com.lordefen.ringtoneunlimited.activities.WebViewActivity_;
import com.lordefen.ringtoneunlimited.app.App;
import com.lordefen.ringtoneunlimited.model.runtime.AdApp;
import com.lordefen.ringtoneunlimited.utils.Constants;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_drawer)
public class DrawerFragment extends BaseFragment  {

    @ViewById(R.id.container)
    protected LinearLayout container;
    @ViewById(R.id.item_remove_ads)
    protected View removeAds;

    @AfterViews protected void initAdAppList() {
        for (final AdApp adApp : Constants.getAppList()) {
            // Inflated with a null parent, so the layout params on the row's XML root are not
            // applied; the minimum height set below keeps each row at the drawer item height.
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_drawer_ad_app, null);
            TextView textTitle = (TextView) view.findViewById(R.id.text_title);
            ImageView imageIcon = (ImageView) view.findViewById(R.id.icon_item);
            textTitle.setText(adApp.getName());
            imageIcon.setImageResource(adApp.getIconResId());
            view.findViewById(R.id.root).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // adApp is final per loop pass, so each row's listener opens its own entry's
                    // link.
                    getBaseActivity().getIntentUtils().openUrl(getActivity(), adApp.getUrlToGooglePlay());
                }
            });
            view.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.drawer_item_height));
            container.addView(view);
        }
    }

    @Click(R.id.item_more)
    public void onItemLikeClick() {
        getBaseActivity().getIntentUtils().openUrl(getActivity(), App.getApp().getString(R.string.facebook_url));
    }

    @Click(R.id.item_rate_us)
    public void onItemRateClick() {
        // The store link is built from the running package name, so it points at whichever package
        // is installed.
        getBaseActivity().getIntentUtils().openUrl(getActivity(),
                "https://play.google.com/store/apps/details?id=" + App.getApp().getPackageName());
    }

    @Click(R.id.item_remove_ads)
    public void onItemRemoveAdsClick() {
        MainActivity activity = (MainActivity) getActivity();
        activity.purchaseItem(getString(R.string.no_ads_version_sku));
    }

    @Click(R.id.item_help)
    public void onItemHelpClick() {
        WebViewActivity_.intent(getActivity())
                .title(getString(R.string.item_help))
                .url(getString(R.string.help_url))
                .start();
    }

    /**
     * GONE rather than INVISIBLE, so a hidden row leaves no empty space in the drawer.
     */
    public void setAdItemVisibility(boolean visible) {
        removeAds.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
