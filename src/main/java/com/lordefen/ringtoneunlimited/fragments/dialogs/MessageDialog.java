/*
 * Builds a plain alert dialog from settings chained onto a new MessageDialog before it is shown:
 * message, optional title, button labels and the listeners inherited from BaseDialog.
 * onCreateDialog reads these fields only when the fragment creates its dialog, so they must be set
 * before showing.
 */
package com.lordefen.ringtoneunlimited.fragments.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.lordefen.ringtoneunlimited.R;
import com.lordefen.ringtoneunlimited.app.App;

public class MessageDialog extends BaseDialog {
    private String message;
    /**
     * The OK label has a default, so the positive button is always added even if okButton is never
     * called.
     */
    private int okStrId = R.string.btn_ok;
    /**
     * Zero means unset. The cancel button and the title are added only when these hold a nonzero
     * resource id.
     */
    private int cancelStrId = 0;
    private int titleId = 0;

    public MessageDialog() {
        super();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // A null okListener is allowed; the button then only dismisses the dialog.
        builder.setMessage(message)
                .setPositiveButton(okStrId, okListener);
        // For example, cancelButton(R.string.btn_cancel) adds a negative button wired to
        // cancelListener, while leaving the default 0 gives a dialog with OK only.
        if (cancelStrId != 0) {
            builder.setNegativeButton(cancelStrId, cancelListener);
        }
        if (titleId != 0) {
            builder.setTitle(getString(titleId));
        }
        return builder.create();
    }

    public MessageDialog title(int strId) {
        titleId = strId;
        return this;
    }

    public MessageDialog message(String str) {
        message = str;
        return this;
    }

    public MessageDialog message(int strId) {
        // Resolves the text at call time through App.getApp() resources and stores the string
        // rather than the id, so it does not need the fragment to be attached.
        message = App.getApp().getResources().getString(strId);
        return this;
    }

    public MessageDialog okButton(int strId) {
        okStrId = strId;
        return this;
    }

    public MessageDialog cancelButton(int strId) {
        cancelStrId = strId;
        return this;
    }

    public MessageDialog okListener(DialogInterface.OnClickListener listener) {
        okListener = listener;
        return this;
    }

    public MessageDialog cancelListener(DialogInterface.OnClickListener listener) {
        cancelListener = listener;
        return this;
    }

    /**
     * Wraps DialogFragment.setCancelable so the call can sit in the builder chain.
     */
    public MessageDialog setCancelableState(boolean flag) {
        setCancelable(flag);
        return this;
    }
}
