/*
 * Runs a deferred step whose work is chosen by type. Type 0 passes the stored time to a
 * ScheduledTarget, and any other type records an activity pause on a MeasurementService. The pause
 * path may schedule a PauseCheckTask two seconds later, cancels the session timer when tracking is
 * on, and marks storage paused unless the screen pause option flag is set.
 */
package app.measurement;

import androidx.appcompat.widget.l_2;

import app.logging.AppLogger;

public final class DelayedTask implements Runnable {

    public final int type;
    public final TaskTarget target;
    /**
     * This time is captured at construction and used as the pause time on the pause path.
     */
    public final long pauseTime;

    public DelayedTask(TaskTarget target, long pauseTime, int type) {
        super();
        this.type = type;
        this.target = target;
        this.pauseTime = pauseTime;
    }

    @Override
    public final void run() {
        int taskType = this.type;
        TaskTarget target = this.target;
        long pausedAt = this.pauseTime;
        // Type 0 forwards the time to the target; any other type records an activity pause.
        switch (taskType) {
            case 0:
                ((ScheduledTarget) target).process(this.pauseTime);
                break;
            default:
                MeasurementService service = (MeasurementService) target;
                // Both checks run before the service's logger and trackers are used on this path.
                service.checkThread();
                service.checkInitialized();
                MeasurementLogger logger = service.logger();
                logger.verbose.log(pausedAt, "Activity paused, time");
                l_2 pauseTracker = service.pauseTracker;
                if (((MeasurementService) pauseTracker.m).config().isEnabled(null, FeatureFlags.DELAYED_PAUSE_CHECK)) {
                    ((AppLogger) ((MeasurementService) pauseTracker.m).clock()).getClass();
                    long currentTimeMillis = System.currentTimeMillis();
                    // The task keeps the current wall-clock time alongside the pause time. It is
                    // stored in the tracker's l field, then posted with a 2000 ms delay.
                    PauseCheckTask task = new PauseCheckTask(pauseTracker, currentTimeMillis, pausedAt);
                    pauseTracker.l = task;
                    ((MeasurementService) pauseTracker.m).handler.postDelayed(task, 2000L);
                }
                if (service.config().isTrackingEnabled()) {
                    service.sessionTracker.timer.cancel();
                }
                ScreenTracker screenTracker = service.screenTracker;
                // The storage paused flag is set only when the screen pause option is off.
                if (!screenTracker.service.config().isEnabled(null, FeatureFlags.SCREEN_PAUSE_OPTION)) {
                    screenTracker.service.storage().pausedFlag.set(true);
                }
                break;
        }
    }
}
