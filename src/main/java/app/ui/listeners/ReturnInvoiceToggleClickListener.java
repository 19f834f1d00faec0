/*
 * Expands or collapses the header card on the return and damage summary screen with a slide
 * animation, and swaps the showinvoice arrow icon. The direction depends on the card's visibility
 * when it is clicked. Unlike the order summary toggle there is no try/catch, so any exception goes
 * up to the caller.
 */
package app.ui.listeners;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.evdenor.xnappsalesng.activities.ReturnDamageSummaryActivity;
import com.evdenor.xnappsalesng.khz.R;

import app.util.DebouncedViewClickListener;

public final class ReturnInvoiceToggleClickListener extends DebouncedViewClickListener {

    public final ReturnDamageSummaryActivity activity;

    /**
     * Constructor
     *
     * Initialize the event Handler
     */
    public ReturnInvoiceToggleClickListener(ReturnDamageSummaryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleClick(View v) {
        final ReturnDamageSummaryActivity activity = this.activity;
        //if header card is visible, hide it and change the icon state
        if (activity.headerCardView.getVisibility() == View.VISIBLE) {

            // When hiding, the card stays visible during the slide-up. Its visibility and the icon
            // change only in onAnimationEnd.
            final Animation myFadeInAnimation = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.anim_slide_out_up);

            activity.headerCardView.startAnimation(myFadeInAnimation);
            // The listener is attached after the animation starts. This still works because the
            // end callback fires on a later frame.
            myFadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
                public final void onAnimationEnd(Animation animation) {
                    activity.headerCardView.setVisibility(View.GONE);
                    activity.findViewById(R.id.showinvoice).setBackgroundResource(R.drawable.down_double_arrow);
                }

                public final void onAnimationRepeat(Animation animation) {

                }

                public final void onAnimationStart(Animation animation) {

                }

            });

        } else if (activity.headerCardView.getVisibility() == View.GONE) {

            final Animation myFadeInAnimation = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.anim_slide_in_down);

            activity.headerCardView.startAnimation(myFadeInAnimation);
            // The card is made visible straight away so the slide-down can be seen, and the up
            // arrow is set at the same time.
            activity.headerCardView.setVisibility(View.VISIBLE);
            activity.findViewById(R.id.showinvoice).setBackgroundResource(R.drawable.up_double_arrow);
        }
    }
}
