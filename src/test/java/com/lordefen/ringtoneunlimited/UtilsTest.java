/*
 * Exercises helper classes directly. EnvUtils is checked for screen size, dp conversion, external
 * paths with optional .nomedia markers, device id hashing and the Play Services check.
 * DownloadUtils is checked for finding files and deleting folders, and App's shared MediaPlayer
 * for reset versus release. Tests run against the activity AppTestBase sets up; a Config qualifier
 * fixes the screen where sizes matter.
 */
package com.lordefen.ringtoneunlimited;

import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Environment;
import android.provider.Settings;

import com.lordefen.ringtoneunlimited.app.App;
import com.lordefen.ringtoneunlimited.utils.DownloadUtils;
import com.lordefen.ringtoneunlimited.utils.EnvUtils;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class UtilsTest extends AppTestBase {

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void displaySizeAndDpScaleFollowTheScreen() {
        Point size = EnvUtils.getDisplaySize();
        // At xxhdpi the density is 3, so 360 by 640 dp gives 1080 by 1920 pixels.
        assertEquals(1080, size.x);
        assertEquals(1920, size.y);
        // 10.5 dp times 3 is 31.5; the expected 31 shows the fraction is dropped, not rounded up.
        assertEquals(31, EnvUtils.convertDpToPixel(10.5f));
    }

    @Test
    public void foldersGetNoMediaOnlyWhenAskedUnderTheExternalRoot() {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        // A null subpath yields the external root itself.
        assertEquals(root, EnvUtils.getExternalPath(null));
        String hidden = EnvUtils.getExternalPath("hidden/deep");
        assertEquals(root + "/hidden/deep", hidden);
        // True adds a .nomedia file in the new directory, which media scanners skip; false creates
        // the directory without one.
        EnvUtils.createDirIfNotExist(hidden, true);
        assertTrue(new File(hidden, ".nomedia").exists());
        String shown = EnvUtils.getExternalPath("shown");
        EnvUtils.createDirIfNotExist(shown, false);
        assertTrue(new File(shown).isDirectory());
        assertFalse(new File(shown, ".nomedia").exists());
    }

    @Test
    public void deviceIdIsUpperCaseMd5WithEveryByteInTwoDigits() {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "3c5e9a1f00000000");
        // The expected id is 32 upper-case hex characters, two per byte of a 16-byte MD5, so bytes
        // below 0x10 keep their leading zero.
        assertEquals("A18A4A617712C61D257550D7F83F9C0A", EnvUtils.getDeviceId(activity));
        // Play Services are reported unavailable in this test environment.
        assertFalse(EnvUtils.checkPlayServices(activity));
    }

    @Test
    public void filesAreFoundInRingtonesOrCacheAndFoldersDeleteWhole() throws Exception {
        DownloadUtils downloads = activity.getDownloadUtils();
        // isFileExists finds a name both in the ringtone folder and in the download cache under
        // external storage.
        assertFalse(downloads.isFileExists("a.mp3"));
        write(ringtoneFile("a.mp3"));
        assertTrue(downloads.isFileExists("a.mp3"));
        write(new File(Environment.getExternalStorageDirectory() + Environment.getDownloadCacheDirectory().getPath(), "b.mp3"));
        assertTrue(downloads.isFileExists("b.mp3"));

        File top = new File(Environment.getExternalStorageDirectory(), "top");
        write(new File(top, "inner/c.mp3"));
        // deleteDirectory removes a folder with nested content and returns true; a second call on
        // the now missing folder returns false.
        assertTrue(DownloadUtils.deleteDirectory(top));
        assertFalse(top.exists());
        assertFalse(DownloadUtils.deleteDirectory(top));
    }

    @Test
    public void resetStopsTheSharedPlayerAndReleaseReplacesIt() throws Exception {
        MediaPlayer player = App.getMediaPlayer();
        // The path is made playable before the player is given it, so prepare and start succeed.
        playable("tone.mp3");
        player.setDataSource("tone.mp3");
        player.prepare();
        player.start();
        App.resetPlayer();
        // resetPlayer keeps the same instance but stops it, and it takes a new data source
        // afterwards, since reset returns a player to its idle state.
        assertSame(player, App.getMediaPlayer());
        assertFalse(player.isPlaying());
        player.setDataSource("tone.mp3");

        App.releasePlayer();
        // releasePlayer discards the instance, so getMediaPlayer now returns a new one; a
        // reference kept from before still points at the old player.
        assertNotSame(player, App.getMediaPlayer());
    }
}
