/*
 * Expands or collapses the order summary's extra layout with a slide animation and swaps the arrow
 * icon on the showinvoice view to match. Which way it goes depends on the layout's visibility at
 * the time of the click. Exceptions are logged, not thrown.
 */
package app.ui.listeners;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.evdenor.xnappsalesng.activities.OrderSummaryActivity;
import com.evdenor.xnappsalesng.khz.R;

import app.util.DebouncedViewClickListener;
import app.logging.AppLogger;

public final class InvoiceToggleClickListener extends DebouncedViewClickListener {

    public final OrderSummaryActivity activity;

    /**
     * Constructor
     *
     * Initialize the event Handler
     */
    public InvoiceToggleClickListener(OrderSummaryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleClick(View v) {
        OrderSummaryActivity activity = this.activity;
        try {
            //if extra layout is visible, hide it and change the icon state
            if (activity.extraLayout.getVisibility() == View.VISIBLE) {

                // When hiding, the layout stays visible while it slides up and is set to GONE only
                // when the animation ends. The icon changes at the same moment.
                Animation myFadeInAnimation = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.anim_slide_out_up);

                activity.extraLayout.startAnimation(myFadeInAnimation);
                // Setting the listener right after startAnimation still catches the end, because
                // the animation only moves on later frames.
                myFadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
                    public final void onAnimationEnd(Animation animation) {
                        activity.extraLayout.setVisibility(View.GONE);
                        activity.findViewById(R.id.showinvoice).setBackgroundResource(R.drawable.down_double_arrow);
                    }

                    public final void onAnimationRepeat(Animation animation) {

                    }

                    public final void onAnimationStart(Animation animation) {

                    }
                });
            } else if (activity.extraLayout.getVisibility() == View.GONE) {

                Animation myFadeInAnimation = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.anim_slide_in_down);

                activity.extraLayout.startAnimation(myFadeInAnimation);
                // When showing, the layout is made visible at once so the slide-down can be seen.
                // The icon switches straight away instead of waiting for the animation.
                activity.extraLayout.setVisibility(View.VISIBLE);
                activity.findViewById(R.id.showinvoice).setBackgroundResource(R.drawable.up_double_arrow);
            }
        } catch (Exception ex) {
            AppLogger.logException("showinvoiceDown OnClick", ex, "OrderSummaryActivity", true);
        }
    }
}
