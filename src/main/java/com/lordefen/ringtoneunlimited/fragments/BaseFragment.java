/*
 * Base for the app's fragments: AndroidAnnotations injects the view with id root and a Prefs bean,
 * and getBaseActivity returns the host as a BaseActivity, or null when the host is of another
 * type.
 */
package com.lordefen.ringtoneunlimited.fragments;

import android.app.Fragment;
import android.view.View;

import com.lordefen.ringtoneunlimited.R;
import com.lordefen.ringtoneunlimited.activities.BaseActivity;
import com.lordefen.ringtoneunlimited.utils.Prefs;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment
public class BaseFragment extends Fragment {

    @ViewById(R.id.root)
    protected View root;

    @Bean
    protected Prefs prefs;

    public BaseActivity getBaseActivity() {
        if (getActivity() instanceof BaseActivity) {
            return (BaseActivity) getActivity();
        }
        return null;
    }
}
