/*
 * Drives the main activity's navigation drawer by clicks and checks where each entry leads. The
 * toolbar button opens the drawer. The ad-app row, More and Rate us start intents whose data URLs
 * are read back from Robolectric's started-activity queue. Remove ads hides only once its SKU is
 * paid, and Help starts a page that loads a bundled asset. The activity and helpers such as idle
 * come from AppTestBase; open is the shared step that clicks a view and returns the intent it
 * started.
 */
package com.lordefen.ringtoneunlimited;

import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.android.trivialdrivesample.util.IabHelper;
import com.lordefen.ringtoneunlimited.activities.WebViewActivity;
import com.lordefen.ringtoneunlimited.activities.WebViewActivity_;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DrawerTest extends AppTestBase {

    /**
     * Clicks the view with this id and pops the next intent the activity started; if the click
     * started nothing this is null, so a caller reading it fails with NullPointerException rather
     * than an assertion message.
     */
    private Intent open(int itemId) {
        activity.findViewById(itemId).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void toolbarOpensDrawerWithOneRowPerAdAppEachOpeningItsStorePage() {
        // The navigation button is taken as the toolbar's first child; its content description
        // confirms it is the menu button before it is clicked.
        ImageButton menu = (ImageButton) activity.getToolbar().getChildAt(0);
        assertEquals("Open menu", menu.getContentDescription());
        menu.performClick();
        idle();
        // Robolectric draws no frames: the test runs the one that ends the slide.
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // computeScroll is called by hand once and idle then runs what it posts; only after both
        // may isDrawerOpen report the start-side drawer as open.
        drawer.computeScroll();
        idle();
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        ViewGroup container = activity.findViewById(R.id.container);
        // Six children are expected, and index 5, the sixth, is the Sound Board ad row, so adding
        // or removing a drawer row above it shifts this index.
        assertEquals(6, container.getChildCount());
        View app = container.getChildAt(5);
        assertEquals("Sound Board", ((TextView) app.findViewById(R.id.text_title)).getText().toString());
        // getCreatedFromResId ties the shown drawable back to the resource it came from, so icons
        // are compared by id rather than by pixels.
        assertEquals(R.drawable.ic_ad_app_soundboard,
                shadowOf(((ImageView) app.findViewById(R.id.icon_item)).getDrawable()).getCreatedFromResId());
        app.performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.lordefen.soundboard", store.getDataString());
    }

    @Test
    public void moreAndRateUsOpenTheirPages() {
        // Each call clicks a different drawer item and checks only the data URL of the intent it
        // started.
        assertEquals("https://www.facebook.com/", open(R.id.item_more).getDataString());
        assertEquals("https://play.google.com/store/apps/details?id=com.lordefen.ringtoneunlimited",
                open(R.id.item_rate_us).getDataString());
    }

    @Test
    public void removeAdsStaysUnpaidAndGoesOncePaid() {
        View removeAds = activity.findViewById(R.id.item_remove_ads);
        // With no SKU paid, the click leaves the entry visible; setPaid then puts no_ads in
        // IabHelper's paid set and the second click hides it.
        removeAds.performClick();
        assertEquals(View.VISIBLE, removeAds.getVisibility());
        IabHelper.setPaid("no_ads", true);
        // The finally block undoes setPaid because IabHelper keeps paid SKUs in a static set
        // shared by every test in the JVM; leaving no_ads paid would hide this entry in later
        // tests.
        try {
            removeAds.performClick();
            assertEquals(View.GONE, removeAds.getVisibility());
        } finally {
            IabHelper.setPaid("no_ads", false);
        }
    }

    @Test
    public void helpShowsTheShippedHelpPageUnderItsTitle() throws Exception {
        Intent help = open(R.id.item_help);
        assertEquals(WebViewActivity_.class.getName(), help.getComponent().getClassName());
        // The page is built from the intent's own component class with the same intent, replaying
        // what the app would start; the assignment shows WebViewActivity_ is a WebViewActivity.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity_.class, help).setup().get();
        assertEquals("Help", page.getToolbar().getTitle().toString());
        String url = shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl();
        assertEquals("file:///android_asset/help.html", url);
        // Opening the asset proves help.html is actually packaged; a missing file throws
        // IOException and fails the test.
        page.getAssets().open("help.html").close();
    }
}
