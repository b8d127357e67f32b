/*
 * Shows the upgrade layout with OK and cancel buttons. OK forwards its click to the okListener set
 * through the chained okListener method, and cancel only dismisses.
 */
package com.lordefen.ringtoneunlimited.fragments.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.lordefen.ringtoneunlimited.R;

public class UpgradeDialog extends BaseDialog {
    public UpgradeDialog() {
        super();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.upgrade_dialog_title)
                .setView(R.layout.dialog_upgrade)
                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    // The null check allows showing the dialog without a listener; OK then just
                    // closes it.
                    public void onClick(DialogInterface dialog, int id) {
                        if (okListener != null) {
                            okListener.onClick(dialog, id);
                        }
                    }
                })
                .setNegativeButton(R.string.btn_cancel, null)
                .create();
        return dialog;
    }

    public UpgradeDialog okListener(DialogInterface.OnClickListener listener) {
        okListener = listener;
        return this;
    }
}
