/*
 * One click listener serves several screens, and its mode picks which action runs on target, cast
 * each time to the type that mode expects. Mode 0 calls c_2.a, mode 1 clears text-track overrides
 * on the player behind an i_2, mode 2 passes the click to SmtpDetails.handleViewClick, and mode 3
 * calls InputClickHandler.handleClick. Any other mode treats target as a BaseNavigationActivity.
 * It recolours the bottom bar items, then routes the clicked view id to a screen, gated on
 * attendance, an open visit and, for some items, a start geocode. A target that does not match its
 * mode throws ClassCastException on the click.
 */
package app.ui;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.db2.DbCommon;
import app.input.InputClickHandler;
import app.logging.AppLogger;
import app.model2.RowEntry;
import app.sales.AppConfig;
import app.sales.CustomerRepository;
import app.sales.CustomerVisitDb;
import app.util.AppPreferences;
import app.util.SyncState;
import app.visit.RouteVisitRepository;

import com.evdenor.xnappsalesng.activities.BaseNavigationActivity;
import com.evdenor.xnappsalesng.activities.SurveyHomeActivity;
import com.evdenor.xnappsalesng.activities.TaskList;
import com.evdenor.xnappsalesng.khz.R;

import java.util.ArrayList;

import androidx.media3.common.Player;
import androidx.media3.common.C;
import androidx.media3.common.TrackSelectionParameters;

public final class BottomNavClickListener implements View.OnClickListener {

    /**
     * Fixed at construction and must match the runtime type of target, because each case casts
     * target without checking it.
     */
    public final int mode;
    public final Object target;

    public BottomNavClickListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0:
                androidx.media3.ui.c_2.a((androidx.media3.ui.c_2) target);
                break;

            case 1:
                // Clear the overrides of text tracks and close the settings window
                final androidx.media3.ui.c_2 outer = ((androidx.media3.ui.c_2.i_2) target).this$0$;
                // With no player, or when that command is unavailable, nothing changes and the
                // window stays open.
                if (outer.t0 != null
                        && outer.t0.isCommandAvailable(Player.COMMAND_SET_TRACK_SELECTION_PARAMETERS)) {
                    TrackSelectionParameters parameters = outer.t0.getTrackSelectionParameters();
                    // The current parameters are rebuilt, so only the text overrides and the
                    // ignored flags change and every other setting carries over. Ignoring every
                    // text selection flag except forced stops default-flagged subtitles from being
                    // picked, while forced ones can still be selected.
                    outer.t0.setTrackSelectionParameters(
                            parameters
                                    .buildUpon()
                                    .clearOverridesOfType(C.TRACK_TYPE_TEXT)
                                    .setIgnoredTextSelectionFlags(~C.SELECTION_FLAG_FORCED)
                                    .build());
                    // Reached only after the new parameters are set, so the window closes only
                    // when the change was made.
                    outer.u.dismiss();
                }
                break;

            case 2:
                SmtpDetails.handleViewClick((SmtpDetails) target, v);
                break;

            case 3:
                ((InputClickHandler) target).handleClick();
                break;

            default:
                // Bottom navigation base activity
                final BaseNavigationActivity a = (BaseNavigationActivity) target;
                // Has no effect except throwing NullPointerException when target is null, before
                // any database or UI work.
                a.getClass();

                // Both gates are read once, before the switch, so every branch below sees the same
                // values for this click.
                final boolean isAttendanceMarked = DbCommon.isAttendanceMarked();
                // The geocode gate counts only when the config flag is exactly 1; any other value
                // leaves it false, so collection, return and stock take open without the geocode
                // check.
                final boolean isStartGeoCodeMissing = AppConfig.geoCodeCheckEnabled == 1 && BaseNavigationActivity.isStartGeoCodeMissing();

                // Handling for text color
                int id = v.getId();
                // Any failure while recolouring is logged and swallowed, so the navigation switch
                // below still runs.
                try {
                    int color;
                    AppLogger.trace("selectBottomNavigationBarItem ", "BaseNavigation", 2, "TRACE", false);

                    ArrayList<LinearLayout> viewList = (ArrayList<LinearLayout>) a.bottomMenuLayouts;
                    for (LinearLayout view : viewList) {
                        // Each item layout must hold its label TextView at child index 1; any
                        // other shape makes this cast throw, and the catch logs it.
                        TextView tv = (TextView) view.getChildAt(1);
                        if (view.getId() == id) {
                            // The clicked item takes the SyncState accent colour when that string
                            // is non-empty, otherwise the txt_blue resource. A malformed accent
                            // string makes Color.parseColor throw, and the catch logs it.
                            color = !SyncState.getInstance().accentColor.isEmpty() ? Color.parseColor(SyncState.getInstance().accentColor) : a.getResources().getColor(R.color.txt_blue);
                            tv.setTextColor(color);
                        } else {
                            // Disabled items other than the clicked one keep their current colour;
                            // only enabled ones are reset to black.
                            if (!view.isEnabled()) {
                                continue;
                            }
                            color = a.getResources().getColor(R.color.black);
                            tv.setTextColor(color);
                        }
                    }
                } catch (Exception e) {
                    AppLogger.logException("selectBottomNavigationBarItem", e, "BaseNavigation", true);
                }

                // -1 means no geocode failure. A branch sets a code only when a visit is open but
                // the start geocode is missing, and the dialog is shown once, after the switch.
                int gpsCode = -1;
                switch (v.getId()) {
                    case R.id.next:
                        a.showExpandedMenu();
                        break;

                    case R.id.previous:
                        a.showCollapsedMenu();
                        break;

                    case R.id.menu_asset:
                        AppLogger.info("Bottom Menu onNavigationItemSelected: Asset", "BaseNavigation");
                        // Shared gate pattern: with no attendance, the user is sent to daily
                        // attendance; with attendance but visitKey 0, a start-visit dialog names
                        // the screen; otherwise the screen opens.
                        if (isAttendanceMarked) {
                            if (CustomerVisitDb.visitKey != 0) {
                                a.startAssetTracking();
                            } else {
                                a.showStartVisitDialog(a.getResources().getString(R.string.title_activity_Asset_Tracking));
                            }
                        } else {
                            a.startDailyAttendance();
                        }
                        break;

                    case R.id.menu_order:
                        // pendingTag is set before either branch, so it holds the order label
                        // whether the clear-cart dialog or the order flow follows.
                        a.pendingTag = a.getString(R.string.LblText_Order);
                        // The held order type for CustomerRepository.customerId is stored and then
                        // read back at once. A stored 1, together with held items for the session
                        // customer's key, asks to clear the cart first.
                        AppPreferences.writeIntPreference("isSampleOrder", DbCommon.getHeldOrderType(CustomerRepository.customerId));
                        if (AppPreferences.readIntPreference(a, "isSampleOrder") == 1 && new RouteVisitRepository(a).getHeldOrderItemCount(a.sessionState.customer.customerKey) > 0) {
                            a.showClearCartDialog();
                        } else {
                            a.handleOrderClick();
                        }
                        break;

                    case R.id.menu_empties:
                        AppLogger.info("Bottom Menu onNavigationItemSelected: Empties", "BaseNavigation");
                        if (isAttendanceMarked) {
                            if (CustomerVisitDb.visitKey != 0) {
                                // The next menu item is enabled only when online, but the no-data
                                // toast shows in both cases.
                                if (a.isOnline) {
                                    a.enableNextMenuItem(R.id.menu_empties);
                                }
                                Toast.makeText(a.getApplicationContext(), a.getResources().getString(R.string.Msg_No_Data_Available), Toast.LENGTH_LONG).show();
                            } else {
                                a.showStartVisitDialog(a.getResources().getString(R.string.LblText_Empties));
                            }
                        } else {
                            a.startDailyAttendance();
                        }
                        break;

                    case R.id.menu_collection:
                        AppLogger.info("Bottom Menu onNavigationItemSelected: Collection", "BaseNavigation");
                        if (isAttendanceMarked) {
                            if (CustomerVisitDb.visitKey != 0) {
                                // With the gate on and the start geocode missing, no screen opens;
                                // code 8 is kept for the failure dialog, and return and stock take
                                // use 9 and 7 the same way.
                                if (!isStartGeoCodeMissing) {
                                    a.openCollections();
                                } else {
                                    gpsCode = 8;
                                }
                            } else {
                                a.showStartVisitDialog(a.getResources().getString(R.string.LblText_Collection));
                            }
                        } else {
                            a.startDailyAttendance();
                        }
                        break;

                    case R.id.menu_return:
                        AppLogger.info("Bottom Menu onNavigationItemSelected: Return", "BaseNavigation");
                        if (isAttendanceMarked) {
                            if (CustomerVisitDb.visitKey != 0) {
                                if (!isStartGeoCodeMissing) {
                                    a.openReturnActivity();
                                } else {
                                    gpsCode = 9;
                                }
                            } else {
                                a.showStartVisitDialog(a.getResources().getString(R.string.LblText_Return));
                            }
                        } else {
                            a.startDailyAttendance();
                        }
                        break;

                    case R.id.menu_stock:
                        AppLogger.info("Bottom Menu onNavigationItemSelected: StockTake", "BaseNavigation");
                        if (isAttendanceMarked) {
                            if (CustomerVisitDb.visitKey != 0) {
                                if (!isStartGeoCodeMissing) {
                                    a.openStockTake();
                                } else {
                                    gpsCode = 7;
                                }
                            } else {
                                a.showStartVisitDialog(a.getResources().getString(R.string.LblText_Stock_Take));
                            }
                        } else {
                            a.startDailyAttendance();
                        }
                        break;

                    case R.id.menu_task:
                        AppLogger.info("Bottom Menu onNavigationItemSelected: Task", "BaseNavigation");
                        if (isAttendanceMarked) {
                            if (CustomerVisitDb.visitKey != 0) {
                                // Started for a result under request code 8, while the survey uses
                                // 5; the next item is enabled only when online.
                                a.startActivityForResult(new Intent(a, TaskList.class), 8);
                                if (a.isOnline) {
                                    a.enableNextMenuItem(R.id.menu_task);
                                }
                            } else {
                                a.showStartVisitDialog(a.getResources().getString(R.string.LblText_Task));
                            }
                        } else {
                            a.startDailyAttendance();
                        }
                        break;

                    case R.id.menu_survey:
                        AppLogger.info("Bottom Menu onNavigationItemSelected: Survey", "BaseNavigation");
                        if (isAttendanceMarked) {
                            if (CustomerVisitDb.visitKey != 0) {
                                a.startActivityForResult(new Intent(a, SurveyHomeActivity.class), 5);
                                if (a.isOnline) {
                                    a.enableNextMenuItem(R.id.menu_survey);
                                }
                            } else {
                                a.showStartVisitDialog(a.getResources().getString(R.string.LblText_Survey));
                            }
                        } else {
                            a.startDailyAttendance();
                        }
                        break;
                }
                // Example: Collection with an open visit, the gate flag at 1 and no start geocode
                // leaves gpsCode at 8, so the dialog opens with 8 and false.
                if (gpsCode != -1) {
                    a.showGeoCodeFailedDialog(gpsCode, false);
                }
                // Online mode counts counterItems and offline mode counts bottomMenuLayouts, and
                // the same list supplies the item at index 4 below.
                int length = (a.isOnline ? a.counterItems : a.bottomMenuLayouts).size();
                // With more than five items, a click on the item at index 4 also expands the menu.
                // For example, with 7 items and the clicked id equal to that item's id,
                // showExpandedMenu runs after the switch; with five or fewer items it never runs
                // here.
                if (length > 5) {
                    View lLay = (a.isOnline ? ((RowEntry) a.counterItems.get(4)).rowView : (LinearLayout) a.bottomMenuLayouts.get(4));
                    if (lLay.getId() == v.getId()) {
                        a.showExpandedMenu();
                    }
                }
                break;
        }
    }
}
