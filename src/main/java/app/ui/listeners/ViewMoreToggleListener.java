/*
 * Toggles a dashboard block between its full and its summary fragment. For rows of view type 10,
 * 11 or 12, the button's label decides the direction. The listener swaps the label and end icon,
 * builds the matching IncentiveHomeFragment and puts it into the row's container. The new fragment
 * is stored in both activity.blockFragment and routeRow.model. Other view types only log the
 * click.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.TextView;

import app.logging.AppLogger;
import app.fragments.IncentiveHomeFragment;
import app.model2.ItemView;
import com.evdenor.xnappsalesng.activities.IncentiveDashboardActivity;
import com.evdenor.xnappsalesng.khz.R;

public final class ViewMoreToggleListener implements View.OnClickListener {

    public final IncentiveDashboardActivity activity;
    public final TextView button;
    /**
     * Row whose viewType, title and container this listener reads and whose model it overwrites.
     */
    public final ItemView routeRow;
    /**
     * Used only when building the summary fragment.
     */
    public final String routeKey;

    public ViewMoreToggleListener(IncentiveDashboardActivity activity,
                                  TextView button,
                                  ItemView routeRow,
                                  String routeKey) {
        this.activity = activity;
        this.button = button;
        this.routeRow = routeRow;
        this.routeKey = routeKey;
    }

    @Override
    public void onClick(View v) {

        AppLogger.trace(
                button.getText() +
                        " click at " +
                        routeRow.title,
                "IncentiveHomeActivity",
                2,
                "TRACE",
                false
        );

        // Only types 10, 11 and 12 act; any other viewType leaves the switch after the trace
        // above.
        switch (routeRow.viewType) {

            case 10:
            case 11:
            case 12:

                IncentiveHomeFragment mInfoFragment;

                // The label itself is the state. Text equal to "view more", ignoring case, expands
                // the block; any other text, such as "view less" or an unexpected label, collapses
                // it.
                boolean expand =
                        button.getText()
                                .toString()
                                .equalsIgnoreCase(
                                        activity.getResources()
                                                .getString(
                                                        R.string.LblText_ViewMore
                                                )
                                );

                if (expand) {

                    AppLogger.trace(
                            "view more click at " +
                                    routeRow.title,
                            "RouteHomeActivity",
                            2,
                            "TRACE",
                            false
                    );

                    button.setText(
                            activity.getResources()
                                    .getString(
                                            R.string.LblText_ViewLess
                                    )
                    );

                    button.setCompoundDrawablesWithIntrinsicBounds(
                            0,
                            0,
                            R.drawable.ic_view_less,
                            0
                    );

                    // The full fragment is built from the row and true, while the summary fragment
                    // below is built from the row and routeKey.
                    mInfoFragment =
                            IncentiveHomeFragment.newInstanceWithFullData(
                                    routeRow,
                                    true
                            );

                } else {

                    AppLogger.trace(
                            "view less click at " +
                                    routeRow.title,
                            "RouteHomeActivity",
                            2,
                            "TRACE",
                            false
                    );

                    button.setText(
                            activity.getResources()
                                    .getString(
                                            R.string.LblText_ViewMore
                                    )
                    );

                    button.setCompoundDrawablesWithIntrinsicBounds(
                            0,
                            0,
                            R.drawable.ic_view_more,
                            0
                    );

                    mInfoFragment =
                            IncentiveHomeFragment.newInstanceWithType(
                                    routeRow,
                                    routeKey
                            );
                }

                activity.blockFragment = mInfoFragment;

                androidx.fragment.app.FragmentTransaction fragmentTransaction =
                        activity.getSupportFragmentManager().beginTransaction();

                // replace removes whatever fragment is in the container with routeRow.container's
                // id. commit schedules the change rather than applying it at once, and it throws
                // IllegalStateException if the activity has already saved its state.
                fragmentTransaction.replace(
                        routeRow.container.getId(),
                        activity.blockFragment
                );

                fragmentTransaction.commit();

                // Set right after commit, so the row refers to the new fragment even before the
                // transaction has executed.
                routeRow.model =
                        activity.blockFragment;

                break;
        }
    }
}
