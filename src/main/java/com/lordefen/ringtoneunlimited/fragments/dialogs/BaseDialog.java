/*
 * Base for the app's dialog fragments. It holds OK and cancel click listeners that subclasses wire
 * into their buttons, and offers show overloads that attach the fragment under the tag "dialog".
 * The Activity overload casts to BaseActivity and passes on to the null-checked BaseActivity
 * overload. The StateHandler overload wraps the show call in a Runnable and hands it to
 * stateHandler.run, so when it runs depends on that handler.
 */
package com.lordefen.ringtoneunlimited.fragments.dialogs;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;

import com.lordefen.ringtoneunlimited.activities.BaseActivity;
import com.lordefen.ringtoneunlimited.utils.StateHandler;

public class BaseDialog extends DialogFragment {

    /**
     * Set by subclass builder methods and read when a subclass builds its buttons; either may stay
     * null.
     */
    protected DialogInterface.OnClickListener okListener;
    protected DialogInterface.OnClickListener cancelListener;

    public BaseDialog() {
        super();
    }

    public void show(final FragmentManager fragmentManager, StateHandler stateHandler) {
        stateHandler.run(new Runnable() {
            @Override
            public void run() {
                show(fragmentManager, "dialog");
            }
        });
    }

    public void show(BaseActivity activity) {
        // A null activity is skipped silently, so nothing is shown and no error is raised.
        if (activity != null) {
            FragmentManager fragmentManager = activity.getFragmentManager();
            show(fragmentManager, "dialog");
        }
    }

    public void show(Activity activity) {
        // A non-null activity that is not a BaseActivity throws ClassCastException here. A null
        // one passes the cast and is then skipped.
        BaseActivity baseActivity = (BaseActivity) activity;
        show(baseActivity);
    }
}
