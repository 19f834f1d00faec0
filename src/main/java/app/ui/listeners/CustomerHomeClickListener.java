/*
 * Reacts to a tap on a customer-home tile by switching on the tile's blockType. Some types open
 * another activity, with extras where the target needs them, through one startActivity call at the
 * end. Others change the screen in place, either by swapping the tile's fragment between expanded
 * and collapsed or by rebuilding the B2B container. The expanded state is read from and written to
 * the tile label itself, so the label text is the only record of whether the tile is open. The
 * collections tile first checks for a running visit and shows a start-visit dialog when there is
 * none.
 */
package app.ui.listeners;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.logging.AppLogger;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;

import com.evdenor.xnappsalesng.activities.BaseNavigationActivity;
import com.evdenor.xnappsalesng.activities.CollectionsActivity;
import com.evdenor.xnappsalesng.activities.CustomerHomeActivity;
import com.evdenor.xnappsalesng.activities.CustomerProfilePhoto;
import com.evdenor.xnappsalesng.activities.CustomerPromotionListActivity;
import com.evdenor.xnappsalesng.activities.MessageActivity;
import com.evdenor.xnappsalesng.activities.OrderHistoryListActivity;
import com.evdenor.xnappsalesng.activities.QPSAchievementActivity;
import com.evdenor.xnappsalesng.activities.SKUNotPurchase;
import com.evdenor.xnappsalesng.activities.TransactionsActivity;
import com.evdenor.xnappsalesng.khz.R;

import app.fragments.CustomerHomeFragment;
import app.model2.ItemViewHolder;
import app.sales.CustomerVisitDb;

public final class CustomerHomeClickListener implements View.OnClickListener {
    public final CustomerHomeActivity homeActivity;
    public final TextView tileView;
    /**
     * Supplies the block type, the container used for fragment swaps, and the name and limit used
     * to load B2B blocks.
     */
    public final ItemViewHolder tileItem;

    public CustomerHomeClickListener(CustomerHomeActivity activity,
                                     TextView view, ItemViewHolder item) {
        this.homeActivity = activity;
        this.tileView = view;
        this.tileItem = item;
    }

    @Override
    public final void onClick(View item) {

        AppLogger.trace(tileView.getText() + " click at " + tileItem.blockDescription,
            CustomerHomeActivity.class.getSimpleName(), 2, "TRACE", false);

        // Block types with no case fall to default and do nothing.
        int m1 = tileItem.blockType;
        Intent intent = null;
        boolean viewMoreClicked = false;
        switch (m1) {
            case 2: {
                // Case-insensitive match against the localized View More text. When the label says
                // View More, the tile expands and the label flips to View Less; any other text
                // collapses the tile.
                if (tileView.getText().toString().equalsIgnoreCase(
                    homeActivity.getResources().getString(R.string.LblText_ViewMore))) {
                    tileView.setText(homeActivity.getResources().getString(R.string.LblText_ViewLess));
                    tileView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_view_less, 0);
                    homeActivity.blockFragment = CustomerHomeFragment.newInstance(tileItem, true);
                } else {
                    tileView.setText(homeActivity.getResources().getString(R.string.LblText_ViewMore));
                    tileView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_view_more, 0);
                    homeActivity.blockFragment = CustomerHomeFragment.newInstance(tileItem, false);
                }
                FragmentManager supportFragmentManager = homeActivity.getSupportFragmentManager();
                FragmentTransaction transaction = supportFragmentManager.beginTransaction();
                // Replace, not add, keeps one fragment in the tile's container. The new fragment
                // is also stored on tileItem.category as well as on blockFragment.
                transaction.replace(tileItem.container.getId(), homeActivity.blockFragment);
                transaction.commit();
                tileItem.category = homeActivity.blockFragment;
                break;
            }
            case 4: {
                intent = new Intent(homeActivity, TransactionsActivity.class);
                break;
            }
            case 6: {
                intent = new Intent(homeActivity, MessageActivity.class);
                intent.putExtra("customerID", homeActivity.customerRecord.customerId);
                break;
            }
            case 7: {
                // Type 7 leaves the label toggle and its effect to the activity.
                homeActivity.toggleViewMore(tileView, tileItem);
                break;
            }
            case 8: {
                intent = new Intent(homeActivity, OrderHistoryListActivity.class);
                intent.putExtra("com.evdenor.xnappsalesng.intentdata.fromorderhistory", true);
                break;
            }
            case 9: {
                intent = new Intent(homeActivity, CustomerProfilePhoto.class).
                    putExtra("fromWhere", "customerhome");
                break;
            }
            case 10: {
                intent = new Intent(homeActivity, QPSAchievementActivity.class);
                break;
            }
            case 13: {
                // The container is emptied first, so the reload below starts from no views.
                homeActivity.b2bContainer.removeAllViews();
                if (tileView.getText().toString().equalsIgnoreCase(
                    homeActivity.getResources().getString(R.string.LblText_ViewMore))) {
                    viewMoreClicked = true;
                    tileView.setText(homeActivity.getResources().getString(R.string.LblText_ViewLess));
                    tileView.setCompoundDrawablesWithIntrinsicBounds(0,
                        0, R.drawable.ic_view_less, 0);
                } else {
                    tileView.setText(homeActivity.getResources().getString(R.string.LblText_ViewMore));
                    tileView.setCompoundDrawablesWithIntrinsicBounds(0,
                        0, R.drawable.ic_view_more, 0);
                }
                // viewMoreClicked is true only when the label read View More before this tap, and
                // it is passed on as the expanded flag. The tile name is upper-cased and trimmed
                // for the lookup, so " orders " becomes "ORDERS".
                homeActivity.blockList = homeActivity.blockHelper.loadRouteCustomizedData
                    (
                        homeActivity,
                        homeActivity.b2bContainer,
                        tileItem.itemName.toUpperCase().trim(),
                        tileItem.itemLimit,
                        viewMoreClicked
                    );

                // Fall back to the default dashboard when nothing is configured for this tile
                if (homeActivity.blockList != null && homeActivity.blockList.size() == 0) {
                    // Only an empty list falls back, using the same limit and expanded flag. A
                    // null result is not retried.
                    homeActivity.blockList = homeActivity.blockHelper.loadRouteCustomizedData
                        (
                            homeActivity,
                            homeActivity.b2bContainer,
                            "B2B_CUSTOMER_DASHBOARD",
                            tileItem.itemLimit,
                            viewMoreClicked
                        );
                }

                // Runs on whichever list is left, so it can receive null when the first load
                // returned null.
                homeActivity.loadB2bCustomerData(homeActivity.blockList, homeActivity.blockHelper);
                break;
            }
            case 15: {
                intent = new Intent(homeActivity, CustomerPromotionListActivity.class);
                intent.putExtra("isOpenCouponScreen", true);
                break;
            }
            case 16: {
                // A visit counts as started only when both the session customer's visitId and
                // CustomerVisitDb.visitKey are non-zero. If either is 0, the start-visit dialog
                // shows and no activity opens.
                if(homeActivity.sessionState.customer.visitId == 0 || CustomerVisitDb.visitKey == 0){
                    AlertDialog.Builder builder = new AlertDialog.Builder(homeActivity);
                    View dialogView = homeActivity.getLayoutInflater().inflate(R.layout.custom_alert_dlg, null);
                    TextView tvTitle = dialogView.findViewById(R.id.tvTitle);
                    TextView tvMessage = dialogView.findViewById(R.id.tvMessage);
                    tvTitle.setText(homeActivity.getResources().getString(R.string.LblText_alert));
                    tvMessage.setText(homeActivity.getResources().getString(R.string.Msg_Start_Visit));
                    Button startBtn = dialogView.findViewById(R.id.btnOK);
                    Button cancelBtn = dialogView.findViewById(R.id.btnCancel);
                    // These casts need each button background's current drawable to be a
                    // GradientDrawable. Both buttons are recolored with NeutralBtnColor.
                    GradientDrawable bgd = (GradientDrawable) startBtn.getBackground().getCurrent();
                    bgd.setColor(BaseNavigationActivity.appResources.getColor(R.color.NeutralBtnColor, null));
                    GradientDrawable bgd2 = (GradientDrawable) cancelBtn.getBackground().getCurrent();
                    bgd2.setColor(BaseNavigationActivity.appResources.getColor(R.color.NeutralBtnColor, null));
                    builder.setView(dialogView);
                    // Both handlers read homeActivity.cartClearDialog at click time. It is
                    // assigned below, before show, so they dismiss this dialog. Start runs
                    // startVisitOperation before it dismisses.
                    startBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View v) {
                            homeActivity.startVisitOperation();
                            homeActivity.cartClearDialog.dismiss();
                        }
                    });
                    cancelBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View v) {
                            homeActivity.cartClearDialog.dismiss();
                        }
                    });
                    homeActivity.cartClearDialog = builder.create();
                    homeActivity.cartClearDialog.show();

                }else {
                    // With a visit running, the collections screen opens with OVERDUE set to true.
                    intent = new Intent(homeActivity, CollectionsActivity.class);
                    intent.putExtra("OVERDUE", true);
                }
                break;
            }
            case 22: {
                intent = new Intent(homeActivity, SKUNotPurchase.class);
                break;
            }
            default: break;
        }
        // Only branches that built an intent reach this call. In-place tile changes and the
        // start-visit dialog leave intent null.
        if (intent != null) {
            homeActivity.startActivity(intent);
        }
    }
}
