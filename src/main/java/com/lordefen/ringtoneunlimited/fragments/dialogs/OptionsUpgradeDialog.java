/*
 * Lets the user choose between unlocking one category or everything, using two radio buttons in an
 * inflated layout, and reports the choice as an OptionsType to an OkClickListener. Callers chain
 * setCategoryName, setFullPrice, setBundlePrice and okListener before showing. onCreateDialog
 * builds each button label from a price and text, falls back to string resources when a price is
 * null or empty, and preselects the category option. Cancel only dismisses.
 */
package com.lordefen.ringtoneunlimited.fragments.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatRadioButton;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.lordefen.ringtoneunlimited.R;

public class OptionsUpgradeDialog extends BaseDialog {
    private String categoryName;
    private String fullPrice;
    private String bundlePrice;
    /**
     * A separate listener type from the inherited okListener, because the result is a chosen
     * option rather than a DialogInterface click.
     */
    private OkClickListener okClickListener;

    public OptionsUpgradeDialog() {
        super();
    }

    public enum OptionsType {CATEGORY, ALL}

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // The root is null because AlertDialog places the view itself through setView.
        View view = inflater.inflate(R.layout.dialog_upgrade_options, null);
        final AppCompatRadioButton btnBuyAll = (AppCompatRadioButton) view.findViewById(R.id.btn_buy_all);
        final AppCompatRadioButton btnBuyCategory = (AppCompatRadioButton) view.findViewById(R.id.btn_buy_category);
        // The fallback writes into the field, so a price taken from resources replaces the empty
        // value for any later dialog creation.
        if (TextUtils.isEmpty(fullPrice)) {
            fullPrice = getString(R.string.unlock_all_price);
        }
        if (TextUtils.isEmpty(bundlePrice)) {
            bundlePrice = getString(R.string.unlock_category_price);
        }
        // The category label is price_string formatted with the bundle price, then a space, then
        // unlock_category_name formatted with categoryName.
        String text = String.format(getString(R.string.price_string), bundlePrice) + " " + String.format(getString(R.string.unlock_category_name), categoryName);
        btnBuyCategory.setText(text);
        text = String.format(getString(R.string.price_string), fullPrice) + " " + getString(R.string.unlock_everything);
        btnBuyAll.setText(text);
        // Preselected, so pressing OK without touching the buttons reports CATEGORY.
        btnBuyCategory.setChecked(true);
        Dialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.upgrade_options_dialog_title)
                .setView(view)
                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // With no listener, OK only closes the dialog. ALL is tested first, and if
                        // neither button is checked no callback is made.
                        if (okClickListener != null) {
                            if (btnBuyAll.isChecked()) {
                                okClickListener.onClick(OptionsType.ALL);
                            } else if (btnBuyCategory.isChecked()) {
                                okClickListener.onClick(OptionsType.CATEGORY);
                            }
                        }
                    }
                })
                .setNegativeButton(R.string.btn_cancel, null)
                .create();
        return dialog;
    }

    public OptionsUpgradeDialog setCategoryName(String name) {
        categoryName = name;
        return this;
    }

    public OptionsUpgradeDialog setFullPrice(String price) {
        fullPrice = price;
        return this;
    }

    public OptionsUpgradeDialog setBundlePrice(String price) {
        bundlePrice = price;
        return this;
    }

    public OptionsUpgradeDialog okListener(OkClickListener listener) {
        okClickListener = listener;
        return this;
    }

    public interface OkClickListener {
        void onClick(OptionsType optionsType);
    }
}
