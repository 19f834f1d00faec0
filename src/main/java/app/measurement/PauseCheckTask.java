/*
 * Posted after an activity pause, this task defers the actual check by wrapping itself in a type 3
 * TaskRunnable and handing that to the service's scheduler.
 */
package app.measurement;

import androidx.appcompat.widget.l_2;

import tasks.TaskRunnable;

public final class PauseCheckTask implements Runnable {

    public final l_2 owner;
    public final long scheduledTime;
    public final long pauseTime;

    public PauseCheckTask(l_2 pauseTracker, long currentTimeMillis, long pauseTime) {
        super();
        this.owner = pauseTracker;
        this.scheduledTime = currentTimeMillis;
        this.pauseTime = pauseTime;
    }

    @Override
    public final void run() {
        ((MeasurementService) this.owner.m).scheduler().execute(new TaskRunnable(3, this));
    }
}
