/*
 * Reacts to a tap on a route-home tile by switching on the tile's rank. Several ranks open a
 * report or list activity through one startActivity call at the end. Ranks 2, 9 and 20 swap the
 * tile's fragment between expanded and collapsed, and rank 14 rebuilds the B2B layout. The
 * expanded state is kept only in the tile label, which is compared with the localized View More
 * text. Rank 3 is the one launch that expects a result, and it refreshes the route week and day
 * before opening customer selection.
 */
package app.ui.listeners;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import app.logging.AppLogger;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;

import app.db2.DbCommon;
import app.fragments.RouteHomeFragment;
import app.model2.PanelHolder;
import app.promotion.RouteRepository;
import app.util.SyncState;

import com.evdenor.xnappsalesng.activities.CustomerPromotionListActivity;
import com.evdenor.xnappsalesng.activities.CustomerSelectionActivity;
import com.evdenor.xnappsalesng.activities.DailyReportActivity;
import com.evdenor.xnappsalesng.activities.DeliveryInfoActivity;
import com.evdenor.xnappsalesng.activities.MessageActivity;
import com.evdenor.xnappsalesng.activities.OutletBalanceReportActivity;
import com.evdenor.xnappsalesng.activities.RouteHomeActivity;
import com.evdenor.xnappsalesng.activities.RouteTransactionsActivity;
import com.evdenor.xnappsalesng.khz.R;

public final class RouteHomeClickListener implements View.OnClickListener {
    public final RouteHomeActivity routeActivity;
    public final TextView tileView;
    /**
     * Supplies the rank, the container used for fragment swaps, and the title and row count used
     * for B2B loading.
     */
    public final PanelHolder tileItem;

    public RouteHomeClickListener(RouteHomeActivity activity,
                                  TextView view, PanelHolder panelItem) {
        this.routeActivity = activity;
        this.tileView = view;
        this.tileItem = panelItem;
    }

    @Override
    public final void onClick(View item) {

        AppLogger.trace(tileView.getText() + " click at " + tileItem.subtitle,
            RouteHomeActivity.class.getSimpleName(), 2, "TRACE", false);

        // There is no default case, so ranks with no case do nothing.
        int m1 = tileItem.rank;
        Intent intent = null;
        boolean viewMoreClicked = false;

        switch (m1) {
            case 2:
            case 9:
                // Case-insensitive compare. Only the View More text expands the tile; any other
                // label collapses it and resets the label to View More.
                if (tileView.getText().toString().equalsIgnoreCase(routeActivity.getResources().getString(R.string.LblText_ViewMore))) {
                    AppLogger.trace("view more click at " + tileItem.subtitle, RouteHomeActivity.class.getSimpleName(), 2, "TRACE", false);
                    tileView.setText(routeActivity.getResources().getString(R.string.LblText_ViewLess));
                    tileView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_view_less, 0);
                    routeActivity.blockFragment = RouteHomeFragment.newInstance(tileItem, true);
                } else {
                    AppLogger.trace("view less click at " + tileItem.subtitle, RouteHomeActivity.class.getSimpleName(), 2, "TRACE", false);
                    tileView.setText(routeActivity.getResources().getString(R.string.LblText_ViewMore));
                    tileView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_view_more, 0);
                    routeActivity.blockFragment = RouteHomeFragment.newInstance(tileItem, false);
                }
                FragmentManager supportFragmentManager = routeActivity.getSupportFragmentManager();
                FragmentTransaction transaction = supportFragmentManager.beginTransaction();
                // Replace keeps a single fragment in the container. The new fragment is stored in
                // both blockFragment and tileItem.panel.
                transaction.replace(tileItem.container.getId(), routeActivity.blockFragment);
                transaction.commit();
                tileItem.panel = routeActivity.blockFragment;
                break;

            case 3:
                // Called before RouteRepository's static week, day and status are read below.
                new RouteRepository(routeActivity.appContext4, 4).setWeekAndDay();

                if (RouteRepository.routeWeek != 0 && RouteRepository.routeDay != 0) {
                    // The beat id is refreshed only when week and day are both non-zero; otherwise
                    // the earlier RouteRepository.beatId stays.
                    RouteRepository.beatId = DbCommon.getCurrentBeatId();
                }



                intent = new Intent(routeActivity, CustomerSelectionActivity.class);
                intent.putExtra("WeekNumber", RouteRepository.routeWeek);
                intent.putExtra("DayNumber", RouteRepository.routeDay);
                intent.putExtra("WorkingDay", RouteRepository.routeKeyStatus);
                // Launched for a result with refreshRequestCode. The return that follows stops the
                // shared startActivity below from opening the screen a second time.
                routeActivity.startActivityForResult(intent, routeActivity.refreshRequestCode);
                return;

            case 4:
                intent = new Intent(routeActivity, RouteTransactionsActivity.class);
                break;
            case 5:
                intent = new Intent(routeActivity, DailyReportActivity.class);

                break;
            case 6:
                intent = new Intent(routeActivity, MessageActivity.class);
                break;
            case 7:
                intent = new Intent(routeActivity, CustomerPromotionListActivity.class);
                // The shared SyncState instance is flagged for a full sync before the promotion
                // list opens.
                SyncState.getInstance().fullSync = true;
                break;

            case 8:
                intent = new Intent(routeActivity, OutletBalanceReportActivity.class);
                break;
            case 14:
                // The layout is cleared first, so the reload fills an empty container.
                routeActivity.b2bLayout.removeAllViews();
                viewMoreClicked = false;
                if (tileView.getText().toString().equalsIgnoreCase(
                    routeActivity.getResources().getString(R.string.LblText_ViewMore))) {
                    viewMoreClicked = true;
                    tileView.setText(routeActivity.getResources().getString(R.string.LblText_ViewLess));
                    tileView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_view_less, 0);
                } else {
                    tileView.setText(routeActivity.getResources().getString(R.string.LblText_ViewMore));
                    tileView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_view_more, 0);
                }
                // viewMoreClicked is true only when the label read View More before this tap. The
                // title is upper-cased and trimmed for the lookup, so " sales " becomes "SALES".
                routeActivity.b2bRouteItems = routeActivity.b2bRouteRenderer.loadRouteCustomizedData
                    (
                        routeActivity,
                        routeActivity.b2bLayout,
                        tileItem.title.toUpperCase().trim(),
                        tileItem.rowCount,
                        viewMoreClicked
                    );
                // Fall back to the default dashboard when nothing is configured for this tile
                if(routeActivity.b2bRouteItems != null && routeActivity.b2bRouteItems.size() == 0) {
                    // Only an empty list falls back to the default dashboard, with the same row
                    // count and flag. A null result is passed on unchanged.
                    routeActivity.b2bRouteItems = routeActivity.b2bRouteRenderer.loadRouteCustomizedData
                        (
                            routeActivity,
                            routeActivity.b2bLayout,
                            "B2B_ROUTE_DASHBOARD",
                            tileItem.rowCount,
                            viewMoreClicked
                        );
                }
                // Receives the final list, which can be null when the first load returned null.
                routeActivity.loadB2bRouteData(routeActivity.b2bRouteItems, routeActivity.b2bRouteRenderer);
                break;

            case 17:
                intent = new Intent(routeActivity, DeliveryInfoActivity.class);
                break;

            case 20:
                // Rank 20 repeats the rank 2 and 9 toggle, without the view more and view less
                // traces.
                if (tileView.getText().toString().equalsIgnoreCase(
                    routeActivity.getResources().getString(R.string.LblText_ViewMore))) {
                    tileView.setText(routeActivity.getResources().getString(R.string.LblText_ViewLess));
                    tileView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_view_less, 0);
                    routeActivity.blockFragment = RouteHomeFragment.newInstance(tileItem, true);
                } else {
                    tileView.setText(routeActivity.getResources().getString(R.string.LblText_ViewMore));
                    tileView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_view_more, 0);
                    routeActivity.blockFragment = RouteHomeFragment.newInstance(tileItem, false);
                }
                FragmentManager supportFragmentManagerSales = routeActivity.getSupportFragmentManager();
                FragmentTransaction transactionSales = supportFragmentManagerSales.beginTransaction();
                transactionSales.replace(tileItem.container.getId(), routeActivity.blockFragment);
                transactionSales.commit();
                tileItem.panel = routeActivity.blockFragment;
                break;
        }

        // Fragment and layout branches leave intent null, so nothing is started for them.
        if (intent != null) {
            routeActivity.startActivity(intent);
        }
    }
}
