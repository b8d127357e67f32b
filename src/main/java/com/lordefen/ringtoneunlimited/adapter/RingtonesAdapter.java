/*
 * Lists ringtones as rows with a play/pause icon, a circular progress bar and a download button,
 * and tracks which row is playing and which was playing just before. Tapping a row toggles the
 * playing position through setPlayingPosition and reports the result to the
 * RingtoneClickInterface. Tapping download routes to a download or an item click, depending on
 * network and whether the file already exists. A 300 ms gate drops taps that follow each other
 * quickly. animatePlayAction spins the play button and scales the download button, then rebinds
 * all rows so the views match the stored state.
 */
package com.lordefen.ringtoneunlimited.adapter;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordefen.ringtoneunlimited.R;
import com.lordefen.ringtoneunlimited.activities.BaseActivity;
import com.lordefen.ringtoneunlimited.interfaces.RingtoneClickInterface;
import com.lordefen.ringtoneunlimited.model.ContentItem;
import com.lordefen.ringtoneunlimited.utils.EnvUtils;
import com.lordefen.ringtoneunlimited.utils.Prefs;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import java.util.List;

public class RingtonesAdapter extends BaseRecycleAdapter<ContentItem, RingtonesAdapter.ViewHolder>
        implements View.OnClickListener {

    private RingtoneClickInterface ringtoneClickListener;
    private BaseActivity baseActivity;
    /**
     * The row whose ringtone is playing, or -1. That row shows the pause icon, a full-size
     * download button and the progress bar.
     */
    private int playingPosition;
    /**
     * The row that was playing just before it stopped, or -1. It keeps its download button but
     * hides the progress bar.
     */
    private int playedPosition;
    private int downloadBtnResId;
    /**
     * Cleared on each accepted click and set back by clickDelayRunnable 300 ms later.
     */
    private boolean allowClick = true;
    private Runnable clickDelayRunnable;
    /**
     * Applied to the playing row's progress bar on bind, and reset to 0 whenever the playing row
     * changes.
     */
    private int currentProgress;

    public RingtonesAdapter(BaseActivity baseActivity, List<ContentItem> objects, int downloadBtnResId) {
        super(objects);
        this.baseActivity = baseActivity;
        playingPosition = -1;
        playedPosition = -1;
        this.downloadBtnResId = downloadBtnResId;
        this.clickDelayRunnable = new Runnable() {
            @Override
            public void run() {
                allowClick = true;
            }
        };
    }

    public void setRingtoneClickListener(RingtoneClickInterface ringtoneClickListener) {
        this.ringtoneClickListener = ringtoneClickListener;
    }

    /**
     * For example, playingPosition 3 becomes playedPosition 3 and playingPosition becomes -1. Row
     * 3 is then rebound with the play icon and its download button still visible.
     */
    public void clearPlayingState() {
        playedPosition = playingPosition;
        playingPosition = -1;
        notifyDataSetChanged();
    }

    public void setDownloadBtnResId(int downloadBtnResId) {
        this.downloadBtnResId = downloadBtnResId;
        notifyDataSetChanged();
    }

    private void setPlayingPosition(int playingPosition) {
        // A tap on the row that is already playing stops it: with playingPosition 2, a tap on 2
        // gives playedPosition 2 and playingPosition -1. A tap on row 5 makes 5 playing and clears
        // the played row.
        if (this.playingPosition == playingPosition) {
            playedPosition = this.playingPosition;
            this.playingPosition = -1;
        } else {
            this.playingPosition = playingPosition;
            playedPosition = -1;
        }
        currentProgress = 0;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ringtone, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ContentItem item = getItem(position);
        // A null item keeps its slot but is made invisible. Each branch below resets scale,
        // enabled state and progress because holders are reused for other positions.
        if (item != null) {
            holder.root.setVisibility(View.VISIBLE);
            holder.textName.setText(item.getDisplayName());
            holder.root.setOnClickListener(this);
            holder.btnDownload.setOnClickListener(this);
            holder.root.setTag(position);
            holder.btnDownload.setTag(position);
            holder.iconDownload.setImageResource(downloadBtnResId);
            // The rows with playingPosition and playedPosition keep the download button enabled
            // and at full scale. Only the playing row shows progress.
            if (position == playingPosition) {
                holder.iconPlay.setImageResource(R.drawable.ic_pause);
                holder.btnDownload.setScaleX(1);
                holder.btnDownload.setScaleY(1);
                holder.btnDownload.setEnabled(true);
                holder.progressBar.setProgress(currentProgress);
                holder.progressBar.setVisibility(View.VISIBLE);
            } else if (position == playedPosition) {
                holder.iconPlay.setImageResource(R.drawable.ic_play_arrow);
                holder.btnDownload.setScaleX(1);
                holder.btnDownload.setScaleY(1);
                holder.btnDownload.setEnabled(true);
                holder.progressBar.setProgress(0);
                holder.progressBar.setVisibility(View.GONE);
            } else {
                holder.iconPlay.setImageResource(R.drawable.ic_play_arrow);
                // Rows that are neither playing nor just played shrink the download button to
                // nothing and disable it, so it cannot be tapped.
                holder.btnDownload.setScaleX(0);
                holder.btnDownload.setScaleY(0);
                holder.btnDownload.setEnabled(false);
                holder.progressBar.setProgress(0);
                holder.progressBar.setVisibility(View.GONE);
            }
        } else {
            holder.root.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes if its position changes.
        return position;
    }

    @Override
    public void onClick(View v) {
        if (allowClick && ringtoneClickListener != null) {
            // The flag is cleared before the listener runs and restored by the posted runnable, so
            // a second tap within 300 ms on any row is dropped.
            allowClick = false;
            new Handler().postDelayed(clickDelayRunnable, 300);
            ContentItem item = objects.get((int) v.getTag());
            switch (v.getId()) {
                case R.id.btn_download:
                    // Without a network connection, the download button still reports a download
                    // if a file named by the display name plus the stored extension exists.
                    // Otherwise it falls back to the item click.
                    if (EnvUtils.isNetworkConnected() || baseActivity.getDownloadUtils()
                            .isFileExists(item.getDisplayName() + "." + Prefs.getPrefs().getExtension())) {
                        ringtoneClickListener.onDownloadClick(item);
                    } else {
                        ringtoneClickListener.onItemClick(item);
                    }
                    break;
                case R.id.root:
                    setPlayingPosition((int) v.getTag());
                    // The playing flag is read after the toggle, so it is false when the tap
                    // stopped the row that was already playing.
                    ringtoneClickListener.onPlayClick(item, playingPosition >= 0, playingPosition, v);
                    break;
            }
        }
    }

    public void animatePlayAction(View view, boolean hide) {
        View btnDownload = view.findViewById(R.id.btn_download);
        View btnPlay = view.findViewById(R.id.btn_play);

        ObjectAnimator anim = ObjectAnimator.ofFloat(btnPlay, "rotation", 0f, 360f);

        ObjectAnimator animX;
        // With hide false, the download button shrinks from its current scale to 0. With hide
        // true, it grows to 1. The play button turns a full circle in both cases, all over 200 ms.
        if (!hide) {
            animX = ObjectAnimator.ofFloat(btnDownload, "scaleX", btnDownload.getScaleX(), 0f);
        } else {
            animX = ObjectAnimator.ofFloat(btnDownload, "scaleX", btnDownload.getScaleX(), 1f);
        }

        ObjectAnimator animY;
        if (!hide) {
            animY = ObjectAnimator.ofFloat(btnDownload, "scaleY", btnDownload.getScaleY(), 0f);
        } else {
            animY = ObjectAnimator.ofFloat(btnDownload, "scaleY", btnDownload.getScaleY(), 1f);
        }

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(200);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Rebinding at the end makes every row match playingPosition and playedPosition,
                // which the animation itself does not change.
                notifyDataSetChanged();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.playTogether(animX, animY, anim);
        animatorSet.start();
    }

    protected class ViewHolder extends BaseRecycleAdapter.ViewHolder {

        public TextView textName;
        public View root;
        public View btnDownload;
        public View btnPlay;
        public CircularProgressBar progressBar;
        public ImageView iconPlay;
        public ImageView iconDownload;

        public ViewHolder(View view) {
            super(view);
            textName = (TextView) view.findViewById(R.id.text_name);
            root = view.findViewById(R.id.root);
            btnDownload = view.findViewById(R.id.btn_download);
            progressBar = (CircularProgressBar) view.findViewById(R.id.progress);
            iconPlay = (ImageView) view.findViewById(R.id.icon_play);
            iconDownload = (ImageView) view.findViewById(R.id.icon_download);
            btnPlay = view.findViewById(R.id.btn_play);
        }
    }
}
