/*
 * Takes a title and a url as extras, then sets the toolbar title and loads the url into the web
 * view.
 */
package com.lordefen.ringtoneunlimited.activities;

import android.webkit.WebView;

import com.lordefen.ringtoneunlimited.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * Shows one page under a toolbar with the given title.
 */
@EActivity(R.layout.activity_web_view)
public class WebViewActivity extends BaseActivity {

    @Extra protected String title;
    @Extra protected String url;

    @ViewById(R.id.web_view)
    protected WebView webView;

    /**
     * Runs once the layout's views are bound, so the toolbar and webView exist here.
     */
    @AfterViews protected void initWebView() {
        getToolbar().setTitle(title);
        webView.loadUrl(url);
    }
}
