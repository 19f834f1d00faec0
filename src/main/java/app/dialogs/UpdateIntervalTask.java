/*
 * Runs on the UI thread for each countdown tick and writes the current remaining seconds from the
 * shared array into the retry interval label.
 */
package app.dialogs;

public final class UpdateIntervalTask implements Runnable {
    public final RetryCountdown countdown;

    public UpdateIntervalTask(RetryCountdown countdown) {
        this.countdown = countdown;
    }

    @Override
    public void run() {
        countdown.fragment.retryIntervalText.setText("" + countdown.remainingSeconds[0]);
        // here update for the seconds
    }
}
