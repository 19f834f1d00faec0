// Stand-in for media3-ui's PlayerControlViewLayoutManager, which the code shrinker merged into this
// package under this name: it shows and hides the player controls on a timer. The served class is
// package-private; app.ui.VisibilityRunnable and BottomNavClickListener call these members.
package app.ui;

import android.animation.Animator;
import android.view.View;

public class SmtpDetails {

    /** The controls that are shown and hidden. */
    public final View controls;
    /** Hides the main bar; delayedAction runs once it has played. */
    public final Animator animator;
    public final Runnable delayedAction;

    public SmtpDetails(View controls, Animator animator, Runnable delayedAction) {
        this.controls = controls;
        this.animator = animator;
        this.delayedAction = delayedAction;
    }

    /** Hides the controls once the timeout has passed. */
    public void onTimeout() {
        controls.setVisibility(View.GONE);
    }

    /** Runs action after delayMs, in place of an earlier schedule of the same action. */
    public void scheduleDelayed(Runnable action, long delayMs) {
        controls.removeCallbacks(action);
        controls.postDelayed(action, delayMs);
    }

    /** A click on the controls shows them again and restarts the timeout. */
    public static void handleViewClick(SmtpDetails details, View clicked) {
        details.controls.setVisibility(View.VISIBLE);
        details.scheduleDelayed(new VisibilityRunnable(details, 0), 3000L);
    }
}
