/*
 * Recording progress bar split into a free-time bar and an extra-time bar, with a current/total
 * time counter. updateProgress gives the free bar the whole position and the extra bar only the
 * seconds past freeTime. It also shows an Extra label for extra seconds not covered by
 * bufferedSeconds, placed at the buffered point once the bar is laid out. setFreeTime instead
 * shows only the free bar and the counter, hiding the extra bar and both labels. All values are in
 * seconds.
 */
package com.garrilor.cheerapplife.utils.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garrilor.cheerapplife.R;

import java.util.Locale;

/**
 * Progressbar component, that contains 2 progressbars (free time & extra time),
 * and show a counter of time
 */
public class VideoProgressBar extends FrameLayout {

    ProgressBar freeTimeBar;
    ProgressBar extraTimeBar;
    CardView timeCounterCard;
    TextView timeCounterText;
    TextView freeTimeText;
    TextView extraTimeText;

    public VideoProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = inflate(context, R.layout.view_video_progress_bar, this);

        this.freeTimeBar = (ProgressBar) view.findViewById(R.id.pgb_free_time);
        this.extraTimeBar = (ProgressBar) view.findViewById(R.id.pgb_extra_time);
        this.timeCounterCard = (CardView) view.findViewById(R.id.card_time_counter_container);
        this.timeCounterText = (TextView) view.findViewById(R.id.txv_time_counter);
        this.freeTimeText = (TextView) view.findViewById(R.id.txv_free_time);
        this.extraTimeText = (TextView) view.findViewById(R.id.txv_extra_time);
    }

    /**
     * All times are in seconds; bufferedSeconds (the extra seconds the user holds, from the
     * profile) is passed through unchanged as the buffered value.
     */
    public void updateProgress(int freeTime, int max, int currentPosition, int bufferedSeconds) {

        this.updateFreeTime(freeTime, currentPosition);

        // if theres is extra time, show the corresponding progressbar
        int extraTimeProgressValue = currentPosition - freeTime;
        // Clamped to 0 while still within the free time; e.g. freeTime 60 and position 45 give
        // -15, shown as no extra progress.
        extraTimeProgressValue = Math.max(extraTimeProgressValue, 0);
        int bufferPosition = bufferedSeconds;

        this.updateExtraTime(freeTime, max, extraTimeProgressValue, bufferPosition);
        this.updateTimeCounter(max, currentPosition);
    }

    public void setFreeTime(int freeTime, int currentPosition) {

        this.freeTimeBar.setMax(freeTime);
        this.freeTimeBar.setProgress(currentPosition);

        this.extraTimeBar.setVisibility(GONE);
        this.freeTimeText.setVisibility(GONE);
        this.extraTimeText.setVisibility(GONE);

        this.updateTimeCounter(freeTime, currentPosition);
    }

    private void updateTimeCounter(int total, int current) {
        // With position 90 and total 180 the counter reads 01:30' / 3'.
        String counterMinutesText = this.formatMinutesSeconds(current);
        String counterText = this.formatMinutes(total);
        String finalText = String.format("%s / %s", counterMinutesText, counterText);
        this.timeCounterText.setText(finalText);
        // Red marks the counter only when current equals total exactly; any other value, including
        // a larger one, shows dark grey.
        if (current == total) {
            // finished
            this.timeCounterCard.setCardBackgroundColor(
                    ContextCompat.getColor(
                            this.getContext(), R.color.cheerappRed));
        } else {
            this.timeCounterCard.setCardBackgroundColor(
                    ContextCompat.getColor(
                            this.getContext(), R.color.dark_dark_grey));
        }
    }

    private void updateFreeTime(int totalFreeTime, int currentProgress) {

        this.freeTimeBar.setMax(totalFreeTime);
        // ProgressBar clamps progress to its max, so the free bar stays full once the position
        // passes freeTime.
        this.freeTimeBar.setProgress(currentProgress);

        String text = this.formatMinutesSeconds(totalFreeTime) + " - Free";
        this.freeTimeText.setText(text);
    }

    private void updateExtraTime(int freeTime, final int max, int current, int buffered) {

        final int extraTimeMaxValue = max - freeTime;
        final int extraTimeProgressValue = current;
        // Buffered seconds are capped at the extra progress; e.g. freeTime 60, max 180, position
        // 90 and buffered 20 give max 120, progress 30 and secondary progress 20.
        final int extraTimeBufferValue = buffered > current ? current : buffered;

        this.extraTimeBar.setMax(extraTimeMaxValue);
        this.extraTimeBar.setProgress(extraTimeProgressValue);
        this.extraTimeBar.setSecondaryProgress(extraTimeBufferValue);

        final int start = extraTimeBufferValue;
        // The label appears only when some extra seconds go beyond the buffer; with the numbers
        // above it reads 00:10' - Extra.
        final boolean showExtraPending = (extraTimeProgressValue > 0
                && extraTimeBufferValue < extraTimeProgressValue);

        if (showExtraPending) {
            String textValue = this.formatMinutesSeconds(
                    extraTimeProgressValue - extraTimeBufferValue) + " - Extra";
            this.extraTimeText.setText(textValue);
            this.extraTimeText.setVisibility(VISIBLE);

            ViewTreeObserver vto = this.extraTimeText.getViewTreeObserver();

            // place the label at the buffered position once the bar is laid out
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    // Removed first so the label is placed once, on the first layout pass after it
                    // was registered.
                    extraTimeText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int pbWidth = extraTimeBar.getWidth();
                    int pbBase = (int) extraTimeBar.getX();
                    // Scales the buffered seconds to pixels along the bar; e.g. 20 of 120 seconds
                    // on a 600 px bar at x 40 puts the label at 140.
                    int offset = start * pbWidth / extraTimeMaxValue + pbBase;
                    extraTimeText.setX(offset);
                }
            });

        } else {
            this.extraTimeText.setVisibility(GONE);
        }
    }

    private String formatMinutesSeconds(int seconds) {
        int _min = seconds / 60;
        int _sec = seconds % 60;
        // e.g. 75 seconds gives 01:15'; minutes are not capped at 59.
        return String.format(Locale.getDefault(), "%02d:%02d'", _min, _sec);
    }

    private String formatMinutes(int seconds) {
        int _min = seconds / 60;
        // Whole minutes only, truncated; e.g. 150 seconds gives 2'.
        return String.format(Locale.getDefault(), "%d'", _min);
    }
}
