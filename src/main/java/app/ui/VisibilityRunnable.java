/*
 * Runnable that either calls onTimeout on an SmtpDetails, for action 0, or, for any other action,
 * starts its animator and schedules its delayedAction with a delay of 2000.
 */
package app.ui;

public final class VisibilityRunnable implements Runnable {
    public final int action;
    public final SmtpDetails controller;

    public VisibilityRunnable(SmtpDetails controller, int action) {
        this.action = action;
        this.controller = controller;
    }

    @Override
    public void run() {
        switch (action) {
            case 0:
                controller.onTimeout();
                break;

            default:
                SmtpDetails smtpDetails = controller;
                smtpDetails.animator.start();
                // The animator starts before the delayed action is queued, and each run of this
                // branch queues delayedAction again.
                smtpDetails.scheduleDelayed(smtpDetails.delayedAction, 2000L);
                break;
        }
    }
}
