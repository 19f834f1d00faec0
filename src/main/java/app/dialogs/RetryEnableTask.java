/*
 * Runs on the UI thread when the countdown ends: re-enables the retry button, restores white text
 * in place of the grey set while waiting, and hides the countdown row.
 */
package app.dialogs;

import android.graphics.Color;
import android.view.View;

public final class RetryEnableTask implements Runnable {
    public final RetryCountdown countdown;

    public RetryEnableTask(RetryCountdown countdown) {
        this.countdown = countdown;
    }

    @Override
    public void run() {
        countdown.fragment.retryButton.setEnabled(true);
        countdown.fragment.retryButton.setTextColor(Color.WHITE);
        countdown.fragment.retryIntervalLayout.setVisibility(View.GONE);
    }
}
