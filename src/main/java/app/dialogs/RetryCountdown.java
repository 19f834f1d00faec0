/*
 * Runnable ticked each second by DownloadFailedFragment's scheduler: it decrements the shared
 * seconds cell, posts UpdateIntervalTask to the UI thread and, at zero or below, posts
 * RetryEnableTask. Starting from 17, the seventeenth tick shows 0 and enables retry.
 */
package app.dialogs;

import java.util.concurrent.ScheduledExecutorService;

public final class RetryCountdown implements Runnable {
    public final ScheduledExecutorService service;
    public final DownloadFailedFragment fragment;
    public final long[] remainingSeconds;

    public RetryCountdown(DownloadFailedFragment fragment, long[] remainingSeconds, ScheduledExecutorService service) {
        this.fragment = fragment;
        this.remainingSeconds = remainingSeconds;
        this.service = service;
    }

    @Override
    public void run() {
        --remainingSeconds[0];
        // here update for the seconds
        fragment.getActivity().runOnUiThread(new UpdateIntervalTask(this));
        if (remainingSeconds[0] <= 0) {
            //time to retry
            fragment.getActivity().runOnUiThread(new RetryEnableTask(this));
            // Shutting down stops further scheduled ticks, so the count does not go on below zero.
            service.shutdown();
        }
    }
}
