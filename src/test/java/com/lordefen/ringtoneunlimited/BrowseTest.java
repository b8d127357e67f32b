/*
 * Walks the bundled catalog by tapping rows. It checks the toolbar title, the visible rows and the
 * direction flag going forward and back, and that a ringtone folder's fragment gets its name,
 * bundle id and lock flag as arguments.
 */
package com.lordefen.ringtoneunlimited;

import android.app.Fragment;

import com.lordefen.ringtoneunlimited.fragments.RingtonesFragment;
import com.lordefen.ringtoneunlimited.utils.Prefs;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class BrowseTest extends AppTestBase {

    @Test
    public void nestedFoldersOpenForwardAndBackReturns() {
        click("Classics", R.id.root);
        assertEquals("Classics", title());
        assertEquals(Arrays.asList("Piano", "Strings"), rows());
        assertTrue(Prefs.isAnimationLeft());

        click("Piano", R.id.root);
        assertEquals("Piano", title());
        assertEquals(Arrays.asList("Moonlight Keys", "Soft Etude"), rows());

        // One back press pops one folder and marks the move as backward.
        activity.onBackPressed();
        idle();
        assertFalse(Prefs.isAnimationLeft());
        assertEquals("Classics", title());
        assertEquals(Arrays.asList("Piano", "Strings"), rows());

        activity.onBackPressed();
        idle();
        // The second back press returns to the root list, which has no back stack entry under it.
        assertEquals("Ringtone Unlimited", title());
        assertEquals(Arrays.asList("Pop Hits", "Classics", "Premium Tones"), rows());
    }

    @Test
    public void ringtoneFolderGetsNameLockAndBundleAsArguments() {
        click("Premium Tones", R.id.root);
        Fragment list = activity.getFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(list instanceof RingtonesFragment);
        assertEquals("Premium Tones", list.getArguments().getString("categoryName"));
        assertEquals("bundle_premium", list.getArguments().getString("bundleId"));
        assertTrue(list.getArguments().getBoolean("hasInApp"));
        assertEquals(Arrays.asList("Golden Chime", "Crystal Bell"), rows());
    }
}
