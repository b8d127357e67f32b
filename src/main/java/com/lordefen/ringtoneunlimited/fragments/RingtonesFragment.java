/*
 * Lists ringtones with preview playback, download and set-as actions, and interstitial ads. A play
 * click caches the file through the host's DownloadUtils and plays it in the shared App media
 * player. While it plays, a Runnable posted on a Handler about every 10 ms writes the playback
 * percent into the row's circular progress bar. A download click opens the purchase dialog for
 * locked content, shows a loaded interstitial and defers the action menu to onResume, or opens the
 * menu at once. A menu choice downloads the file and then sets it as ringtone, notification or
 * alarm, saves it, or asks the host to pick a contact.
 */
package com.lordefen.ringtoneunlimited.fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.view.MenuItem;
import android.view.View;

import com.cocosw.bottomsheet.BottomSheet;
import com.lordefen.ringtoneunlimited.R;
import com.lordefen.ringtoneunlimited.adapter.RingtonesAdapter;
import com.lordefen.ringtoneunlimited.app.App;
import com.lordefen.ringtoneunlimited.fragments.dialogs.MessageDialog;
import com.lordefen.ringtoneunlimited.fragments.dialogs.RateDialog;
import com.lordefen.ringtoneunlimited.interfaces.IntentUtilsListener;
import com.lordefen.ringtoneunlimited.interfaces.RingtoneClickInterface;
import com.lordefen.ringtoneunlimited.model.ContentItem;
import com.lordefen.ringtoneunlimited.utils.DownloadUtils;
import com.lordefen.ringtoneunlimited.utils.EnvUtils;
import com.lordefen.ringtoneunlimited.utils.RingtoneUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import java.io.IOException;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;

@EFragment(R.layout.fragment_list)
public class RingtonesFragment extends BaseListFragment<ContentItem>
        implements RingtoneClickInterface, IntentUtilsListener {

    /**
     * True when the items are locked behind bundleId; it switches the download button to a cart
     * and sends download clicks to the buy dialog.
     */
    @FragmentArg protected boolean hasInApp;
    @FragmentArg protected String bundleId;

    protected int downloadBtnResId = R.drawable.ic_popup_save_file;

    private RingtonesAdapter adapter;
    private InterstitialAd interstitialAd;

    /**
     * Set when playback completes, so updateProgress stops rescheduling itself; cleared again in
     * onPrepared for the next track.
     */
    private boolean stopProgressUpdates = false;
    /**
     * Set when an interstitial is shown for a download click; onResume then opens the menu for
     * currentPickedItem and clears the flag.
     */
    private boolean isAdShown = false;
    /**
     * True only after a track's listeners are set; the completion listener clears the adapter's
     * playing state only while it is true.
     */
    private boolean isPlaying = false;
    private int duration;
    /**
     * Adapter position of the row being previewed; its item view receives the progress updates.
     */
    private int currentPosition;
    /**
     * Path of the last successful download, read when the picked contact comes back in
     * onContactPicked.
     */
    private String currentFilepath;
    private ContentItem currentPickedItem;
    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment, so
     * posted runs can touch views when that is the main thread.
     */
    private Handler handler = new Handler();

    private Runnable updateProgress = new Runnable() {
        @Override
        public void run() {
            // Guards the division below, since duration is 0 until onPrepared sets it and dividing
            // by zero would throw ArithmeticException.
            if (duration == 0) {
                duration = 1;
            }
            if (currentPosition >= 0) {
                // Null when the row is scrolled off screen; that tick then skips the bar but keeps
                // the loop running.
                View view = layoutManager.findViewByPosition(currentPosition);
                if (view != null) {
                    CircularProgressBar progress = (CircularProgressBar) view.findViewById(R.id.progress);
                    // Percent of the track played, in integer math: at 1500 ms of a 3000 ms track,
                    // 1500 * 100 / 3000 = 50.
                    progress.setProgress(
                            App.getMediaPlayer().getCurrentPosition() * 100 / duration);
                }
            }
            // Each run schedules the next, until the completion listener sets stopProgressUpdates or
            // a stop or pause removes the pending run.
            if (!stopProgressUpdates) {
                handler.postDelayed(updateProgress, 10L);
            }
        }
    };

    @AfterViews protected void initFragment() {
        if (data != null && recyclerView != null) {

            // The cart icon marks locked items; updatePurchase later switches it back to save.
            downloadBtnResId = hasInApp ? R.drawable.ic_shopping_cart : R.drawable.ic_popup_save_file;

            adapter = new RingtonesAdapter(getBaseActivity(), data, downloadBtnResId);
            adapter.setHasStableIds(true);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
            restoreSelection();

            adapter.setRingtoneClickListener(this);
            // Registers this fragment to receive onContactPicked from the host's IntentUtils.
            getBaseActivity().getIntentUtils().setIntentUtilsListener(this);

            prepareInterstetial();
        }
    }

    @Override
    public void onPlayClick(final ContentItem item, final boolean play, final int position, final View viewItem) {
        // The shared player is reset and the pending progress run removed before anything else, so
        // a new click never leaves two tracks or two loops running.
        currentPosition = position;
        App.resetPlayer();
        handler.removeCallbacks(updateProgress);
        // Playing offline is allowed only when DownloadUtils reports that the file named display
        // name plus extension already exists. Otherwise a snackbar offers Retry, which calls this
        // method again with the same arguments.
        if (!EnvUtils.isNetworkConnected() &&
                !getBaseActivity().getDownloadUtils().isFileExists(item.getDisplayName() + "." + prefs.getExtension())) {
            Snackbar.make(root, getString(R.string.snackbar_no_internet_error), Snackbar.LENGTH_LONG)
                    .setAction(R.string.retry, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onPlayClick(item, play, position, viewItem);
                        }
                    })
                    .show();
        } else if (play) {
            // Stays false until the listeners below are set, so a failed download or corrupt file
            // leaves it false.
            isPlaying = false;
            // The file name is URL-encoded and appended to the base URL from Prefs; for example,
            // uri "a b" with extension "mp3" becomes the base URL followed by "a%20b.mp3".
            final String url = prefs.getBaseUrl() + Uri.encode(item.getUri() + "." + prefs.getExtension());
            final ProgressDialog progressDialog = getBaseActivity().showProgressDialog();
            adapter.animatePlayAction(viewItem, true);
            // The file is cached under its display name, which is the name the offline check above
            // looks for.
            getBaseActivity().getDownloadUtils().cache(getActivity(), url,
                    item.getDisplayName() + "." + prefs.getExtension(),
                    new DownloadUtils.OnDownloadCompletionListener() {
                        @Override
                        public void onDownloadComplete(boolean isSuccess, String filePath) {
                            progressDialog.dismiss();
                            if (!isSuccess) {
                                adapter.clearPlayingState();
                                Snackbar.make(root, getString(R.string.snackbar_ringtone_downloading_error),
                                        Snackbar.LENGTH_SHORT).show();
                            } else {
                                try {
                                    App.getMediaPlayer().setDataSource(filePath);
                                    // prepareAsync returns at once; playback and the progress loop
                                    // start only in onPrepared.
                                    App.getMediaPlayer().prepareAsync();
                                    App.getMediaPlayer()
                                            .setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                                @Override
                                                public void onPrepared(MediaPlayer mp) {
                                                    stopProgressUpdates = false;
                                                    // Duration in milliseconds, the divisor used by
                                                    // updateProgress.
                                                    duration = mp.getDuration();
                                                    mp.start();
                                                    handler.post(updateProgress);
                                                }
                                            });
                                    App.getMediaPlayer().setOnCompletionListener(
                                            new MediaPlayer.OnCompletionListener() {
                                                @Override
                                                public void onCompletion(MediaPlayer mp) {
                                                    stopProgressUpdates = true;
                                                    if (isPlaying) {
                                                        adapter.clearPlayingState();
                                                        isPlaying = false;
                                                    }
                                                }
                                            });
                                    isPlaying = true;
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    new MessageDialog()
                                            .message(R.string.alert_ringtone_corrupted)
                                            .okListener(new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    adapter.clearPlayingState();
                                                }
                                            })
                                            .setCancelableState(false)
                                            .show(getActivity());
                                }
                            }
                        }
                    });
        } else {
            // A stop click only animates the row back, because the player was already reset at the
            // top of this method.
            adapter.animatePlayAction(viewItem, false);
        }
    }

    @Override
    public void updatePurchase(String bundleId) {
        // Unlocks the whole list for the rest of this fragment's life: download clicks skip the
        // buy dialog from now on and the button shows save again.
        hasInApp = false;
        downloadBtnResId = R.drawable.ic_popup_save_file;
        if (adapter != null) {
            adapter.setDownloadBtnResId(downloadBtnResId);
        }
    }

    /**
     * The interstitial is built only when the host is not in no-ads mode; otherwise interstitialAd
     * stays null, which the show and download paths check before using it.
     */
    private void prepareInterstetial() {
        if (!getBaseActivity().isNoAds()) {
            interstitialAd = new InterstitialAd(getActivity());
            interstitialAd.setAdUnitId(getString(R.string.admon_interstetial_id));
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    // A fresh ad is loaded after each close so that one can be ready for the next
                    // download click.
                    requestNewInterstetialAd();
                }
            });
            requestNewInterstetialAd();
        }
    }

    private void showInterstetialAd() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    private void requestNewInterstetialAd() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        interstitialAd.loadAd(adRequest);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the preview and its progress loop whenever the fragment leaves the foreground,
        // including while an interstitial covers it.
        App.resetPlayer();
        handler.removeCallbacks(updateProgress);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Showing an interstitial pauses the fragment; when the user returns, the deferred menu
        // for the saved item opens here.
        if (isAdShown) {
            showBottomMenu(currentPickedItem);
        }
        isAdShown = false;
    }

    @Override
    public void onItemClick(ContentItem item) {

    }

    @Override
    public void onDownloadClick(final ContentItem contentItem) {
        // Saved first because on the ad path the menu is opened later, from onResume, and needs
        // this item.
        currentPickedItem = contentItem;
        if (hasInApp) {
            showBuyDialog(bundleId);
        } else if (!getBaseActivity().isNoAds() && interstitialAd != null && interstitialAd.isLoaded()) {
            // the menu is shown in onResume once the ad is closed
            showInterstetialAd();
            isAdShown = true;
        } else {
            showBottomMenu(contentItem);
        }
    }

    private void showBottomMenu(final ContentItem contentItem) {
        new BottomSheet.Builder(getActivity())
                .sheet(R.menu.options_popup_menu)
                .listener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(final MenuItem item) {
                        // Cancel does nothing. Every other choice first downloads the file, then
                        // acts on it in the completion callback according to the chosen menu id.
                        if (item.getItemId() != R.id.miCancel) {
                            final String url = prefs.getBaseUrl()
                                    + Uri.encode(contentItem.getUri() + "." + prefs.getExtension());
                            final ProgressDialog dialog = getBaseActivity().showProgressDialog();
                            getBaseActivity().getDownloadUtils().download(getActivity(), url,
                                    contentItem.getDisplayName() + "." + prefs.getExtension(),
                                    new DownloadUtils.OnDownloadCompletionListener() {
                                        @Override
                                        public void onDownloadComplete(boolean isSuccess, String filePath) {
                                            dialog.dismiss();
                                            if (!isSuccess) {
                                                Snackbar.make(root,
                                                        getString(R.string.snackbar_ringtone_downloading_error),
                                                        Snackbar.LENGTH_SHORT).show();
                                            } else {
                                                // Kept for onContactPicked, which arrives only after
                                                // the contact picker returns.
                                                RingtonesFragment.this.currentFilepath = filePath;
                                                // Counted only for successful downloads, before the
                                                // chosen action runs.
                                                prefs.incDownloadsCount();
                                                switch (item.getItemId()) {
                                                    case R.id.miSetRingtone:
                                                        RingtoneUtils.setDefaultRingtone(getActivity(),
                                                                filePath, currentPickedItem.getDisplayName());
                                                        Snackbar.make(root,
                                                                getString(R.string.snackbar_ringtone_set_as_default),
                                                                Snackbar.LENGTH_SHORT)
                                                                .show();
                                                        break;
                                                    case R.id.miAssignToContact:
                                                        // Only opens the picker; the ringtone is assigned
                                                        // when the host calls onContactPicked.
                                                        getBaseActivity().getIntentUtils().pickContact();
                                                        break;
                                                    case R.id.miSetAsDefaultNotification:
                                                        RingtoneUtils.setDefaultNotification(getActivity(),
                                                                filePath, currentPickedItem.getDisplayName());
                                                        Snackbar.make(
                                                                root,
                                                                getString(R.string.snackbar_set_as_default_notofication),
                                                                Snackbar.LENGTH_SHORT).show();
                                                        break;
                                                    case R.id.miSetAlarm:
                                                        RingtoneUtils.setDefaultAlarm(getActivity(), filePath,
                                                                currentPickedItem.getDisplayName());
                                                        Snackbar.make(root,
                                                                getString(R.string.snackbar_set_as_default_alarm),
                                                                Snackbar.LENGTH_SHORT).show();
                                                        break;
                                                    case R.id.miSaveFile:
                                                        Snackbar.make(root,
                                                                getString(R.string.snackbar_ringtone_saved),
                                                                Snackbar.LENGTH_SHORT).show();
                                                        break;
                                                }
                                            }
                                        }
                                    });
                            // Runs as soon as the download has been started, without waiting for
                            // it to finish.
                            RateDialog.showIfNeeded(getActivity());
                        }
                        return true;
                    }
                })
                .show();
    }

    @Override
    public void onContactPicked(Uri contactUri) {
        // Assigns the file from the last successful download to the picked contact.
        RingtoneUtils.assignContactRingtone(getActivity(), contactUri, currentFilepath);
        Snackbar.make(root, getString(R.string.alert_ringtone_changed), Snackbar.LENGTH_SHORT).show();
    }
}
