/*
 * Binds CustomerRecord rows into the customer selection list, turning each record's fields and
 * several static lookups into the text and the icons of the row. items is the list that is shown
 * and is the caller's own list. filteredItems is a copy taken at construction, and filter rebuilds
 * items from it. Each bind builds a RouteVisitRepository and queries CustomerVisitDb,
 * CustomerRepository and DbCommon with this context. An exception anywhere in a bind is logged,
 * and the rest of that row keeps what the recycled holder last showed.
 */
package app.ui2;

import app.db2.DbCommon;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.listeners.CustomerClickListener;
import app.logging.AppLogger;
import app.model2.CustomerRecord;
import app.promotion.RouteRepository;
import app.sales.AppConfig;
import app.sales.CustomerRepository;
import app.sales.CustomerVisitDb;
import app.sales.RouteSettings;
import app.ui.listeners.CustomerSelectionListener;
import app.util.CommonUtils;
import app.util.SyncState;
import app.view.ViewInflater;
import app.visit.RouteVisitRepository;
import com.evdenor.xnappsalesng.activities.BaseNavigationActivity;
import com.evdenor.xnappsalesng.khz.R;

import java.util.ArrayList;
import java.util.Locale;

public final class CustomerListAdapter extends RecyclerView.Adapter {

    /**
     * The list the RecyclerView shows. filter clears and refills it in place, so the caller who
     * passed it in sees the filtered contents too.
     */
    public final ArrayList<CustomerRecord> items;
    /**
     * Snapshot of the customers at construction; filter only reads it. A customer added to the
     * caller's list after construction disappears on the next filter call, because items is
     * cleared and refilled from this snapshot alone.
     */
    public final ArrayList<CustomerRecord> filteredItems;
    /**
     * The CustomerSelectionListener given to the constructor is kept under this type and handed to
     * each row's MandatorySequenceClickListener.
     */
    public final CustomerClickListener listener;
    public final Context context;

    public CustomerListAdapter(FragmentActivity context,
                                    ArrayList<CustomerRecord> customers, CustomerSelectionListener listener) {
        items = customers;
        filteredItems = new ArrayList<>();
        filteredItems.addAll(items);
        this.listener = listener;
        this.context = context;
    }

    /**
     * Counts items, so after filter the count is the number of matches, not the full list.
     */
    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        CustomerViewHolder customerHolder = (CustomerViewHolder) holder;

        // One try block covers the whole bind, so a failure at any step skips every later icon of
        // that row. Those icons keep the visibility and images of the last customer bound to the
        // holder.
        try {
            CustomerRecord job = items.get(position);

            customerHolder.customerCode.setText(job.customerCode);
            customerHolder.customerName.setText(job.customerName);
            String address = "" + job.address1;
            if (!job.address2.isEmpty()) address += "," + job.address2;
            if (!job.address3.isEmpty()) address += "," + job.address3;
            if (!job.address4.isEmpty()) address += "," + job.address4;
            if (!job.address5.isEmpty()) address += "," + job.address5;
            if (!job.address6.isEmpty()) address += "," + job.address6;
            customerHolder.address.setText(address);

            // A new repository is built for each bind; a completed task shows the tick icon, and
            // any other result hides it.
            boolean isTaskCompleted = new RouteVisitRepository(context)
                    .checkTaskCompletedCustomer(job.customerId);
            if (isTaskCompleted) {
                customerHolder.taskIcon.setVisibility(View.VISIBLE);
                customerHolder.taskIcon.setBackgroundResource(R.drawable.tick30);
            } else
                customerHolder.taskIcon.setVisibility(View.GONE);

            int perfectStoreStatus = job.perfectStoreStatus;
            // With showPerfectStore set, status -1 or route type 8 hides the dot; 0, 1 and 2 give
            // red, green and gray. Any other value leaves the dot visible with its current
            // background, which on a recycled row is the previous customer's.
            if (job.showPerfectStore) {
                customerHolder.perfectStoreIcon.setVisibility(View.VISIBLE);
                if (perfectStoreStatus == -1 || RouteRepository.routeType == 8) {
                    customerHolder.perfectStoreIcon.setVisibility(View.GONE);
                } else if (perfectStoreStatus == 0)
                    customerHolder.perfectStoreIcon.setBackgroundResource(R.mipmap.ic_red_dot);
                else if (perfectStoreStatus == 1)
                    customerHolder.perfectStoreIcon.setBackgroundResource(R.mipmap.ic_green_dote);
                else if (perfectStoreStatus == 2)
                    customerHolder.perfectStoreIcon.setBackgroundResource(R.mipmap.ic_gray_dote);
            } else
                customerHolder.perfectStoreIcon.setVisibility(View.GONE);

            if (job.businessType == 1) {
                customerHolder.businessTypeIcon.setVisibility(View.VISIBLE);
                customerHolder.businessTypeIcon.setBackgroundResource(R.mipmap.icon_business_type);
            } else
                customerHolder.businessTypeIcon.setVisibility(View.GONE);

            // This icon's visibility comes from dataComplete, while its image is chosen by
            // visitFlag in the switch below, so the two are set independently.
            if (job.dataComplete)
                customerHolder.geocodeIcon.setVisibility(View.VISIBLE);
            else
                customerHolder.geocodeIcon.setVisibility(View.GONE);

            // Each case sets both the visit icon and the geocode icon: 1 is sales with GPS match,
            // 5 sales with mismatch, 2 no sales with mismatch, and 4 no sales with match. 0, 3 and
            // every other value fall to the unserviced, not-matched pair.
            switch (job.visitFlag) {
                case 0:
                    customerHolder.visitIcon.setBackgroundResource
                            (R.mipmap.ic_visit_status_unserviced);
                    customerHolder.geocodeIcon.setBackgroundResource
                            (R.mipmap.ic_gps_not_match);
                    break;
                case 1:
                    customerHolder.visitIcon.setBackgroundResource
                            (R.mipmap.ic_visit_status_sales);
                    customerHolder.geocodeIcon.setBackgroundResource
                            (R.mipmap.ic_gps_match);
                    break;
                case 2:
                    customerHolder.visitIcon.setBackgroundResource
                            (R.mipmap.ic_visit_status_nosales);
                    customerHolder.geocodeIcon.setBackgroundResource
                            (R.mipmap.ic_gps_mismatch);
                    break;

                case 4:
                    customerHolder.visitIcon.setBackgroundResource
                            (R.mipmap.ic_visit_status_nosales);
                    customerHolder.geocodeIcon.setBackgroundResource
                            (R.mipmap.ic_gps_match);
                    break;

                case 5:
                    customerHolder.visitIcon.setBackgroundResource
                            (R.mipmap.ic_visit_status_sales);
                    customerHolder.geocodeIcon.setBackgroundResource
                            (R.mipmap.ic_gps_mismatch);
                    break;

                default:
                    customerHolder.visitIcon.setBackgroundResource
                            (R.mipmap.ic_visit_status_unserviced);
                    customerHolder.geocodeIcon.setBackgroundResource
                            (R.mipmap.ic_gps_not_match);
                    break;
            }

            // Visit compliance indicator
            switch (AppConfig.visitComplianceMode) {
                // Only mode 1 acts; in every other mode the compliance icon and the perfect-store
                // layout keep their current state. Status 0 or 1 hides both the layout and the
                // compliance icon. Any other status hides the perfect-store dot and shows the
                // compliance icon in its place.
                case 1:
                    if ((job.perfectStoreStatus == 0) || (job.perfectStoreStatus == 1)) {
                        customerHolder.perfectStoreLayout.setVisibility(View.GONE);
                        customerHolder.complianceIcon.setVisibility(View.GONE);
                    } else {
                        customerHolder.perfectStoreIcon.setVisibility(View.GONE);
                        customerHolder.perfectStoreLayout.setVisibility(View.VISIBLE);
                        customerHolder.complianceIcon.setVisibility(View.VISIBLE);
                    }
                    // The three checks run in order and a later hit overwrites an earlier one, so
                    // green (code 1 > 0) beats amber (code 4 > 0), which beats red (code 2 == 0).
                    // If none hits, the icon keeps its previous background. The image is set even
                    // when the icon is hidden.
                    if (CustomerVisitDb.getVisitedAndInvoicedStatus(context, job.customerId, 2) == 0)
                        customerHolder.complianceIcon.setBackgroundResource(R.mipmap.ic_red_dot);
                    if (CustomerVisitDb.getVisitedAndInvoicedStatus(context, job.customerId, 4) > 0)
                        customerHolder.complianceIcon.setBackgroundResource(R.mipmap.ic_perfect_amber);
                    if (CustomerVisitDb.getVisitedAndInvoicedStatus(context, job.customerId, 1) > 0)
                        customerHolder.complianceIcon.setBackgroundResource(R.mipmap.ic_green_dote);
                    break;
            }

            // A customer with any stock-take count above zero shows the stock-take icon; zero
            // hides it.
            if (CustomerVisitDb.getStockTakenCount(context, job.customerId) > 0) {
                customerHolder.stockIcon.setBackgroundResource(R.mipmap.menu_icon_stocktake);
                customerHolder.stockIcon.setVisibility(View.VISIBLE);
            } else customerHolder.stockIcon.setVisibility(View.GONE);

            // This inner catch lets a failure while building the click listener be logged alone,
            // so the remaining icons of the row still bind. The listener gets the record and the
            // position of this bind.
            try {
                customerHolder.itemView.setOnClickListener(
                        new MandatorySequenceClickListener(listener, job, position));
            } catch (Exception e) {
                AppLogger.logException("onItemClick", e, "CustomerSelectionActivity", true);
            }

            // A null or empty sub-type hides the outlet label; otherwise it is shown as a rounded,
            // themed badge.
            if (job.subTypeDescription == null || job.subTypeDescription.isEmpty())
                customerHolder.outletType.setVisibility(View.GONE);
            else {
                customerHolder.outletType.setVisibility(View.VISIBLE);
                customerHolder.outletType.setText(job.subTypeDescription);
                customerHolder.outletType.setTextColor(
                        BaseNavigationActivity.themedResources.getColor(R.color.NG_Default, null));
                customerHolder.outletType.setBackgroundResource(R.drawable.button_bg_theme_round);
                // setPadding takes raw pixels and is not scaled for screen density. It comes after
                // setBackgroundResource because setting a background can replace the view's
                // padding with the drawable's own.
                customerHolder.outletType.setPadding(24, 12, 24, 12);

                // The cast needs the current drawable of button_bg_theme_round to be a
                // GradientDrawable; any other type throws ClassCastException into the outer catch.
                GradientDrawable shape = (GradientDrawable)
                        customerHolder.outletType.getBackground().getCurrent();
                // The shared SyncState themeBackgroundColor is read as a colour string. Empty gives the
                // white overlay. Otherwise Color.parseColor is used, and it throws
                // IllegalArgumentException on an unparseable value, which ends the bind through
                // the outer catch.
                if (SyncState.getInstance().themeBackgroundColor.isEmpty())
                    shape.setColor(BaseNavigationActivity.themedResources.getColor
                            (R.color.white_overlay, null));
                else
                    shape.setColor(Color.parseColor(SyncState.getInstance().themeBackgroundColor));
            }

            // Needs both b2bEnabled equal to 1 and a retailer customer. A B2B document this month
            // gives the green icon, and none gives red.
            if (RouteSettings.b2bEnabled == 1 && job.retailerCustomer) {
                customerHolder.b2bIcon.setVisibility(View.VISIBLE);
                if (CustomerRepository.hasB2BDocumentThisMonth(context, job.customerId))
                    customerHolder.b2bIcon.setBackgroundResource(R.drawable.icon_b2b_green);
                else
                    customerHolder.b2bIcon.setBackgroundResource(R.drawable.icon_b2b_red);
            } else
                customerHolder.b2bIcon.setVisibility(View.GONE);

            // This must run after the B2B block, because the fallback reads the b2bIcon visibility
            // just set for this row. INVISIBLE keeps the icon's space in the layout, while GONE
            // releases it.
            if (job.dayOfWeek == 1) {
                customerHolder.teleCallerIcon.setVisibility(View.VISIBLE);
                customerHolder.teleCallerIcon.setImageResource(R.mipmap.ic_telecaller);
            } else {
                if (customerHolder.b2bIcon.getVisibility() == View.VISIBLE)
                    customerHolder.teleCallerIcon.setVisibility(View.GONE);
                else
                    customerHolder.teleCallerIcon.setVisibility(View.INVISIBLE);
            }

            // Only the value "YES", in any letter case, gives the green check. Any other non-empty
            // value gives the red circle.
            if (job.icPerfectStore == null || job.icPerfectStore.isEmpty())
                customerHolder.icPerfectIcon.setVisibility(View.GONE);
            else {
                customerHolder.icPerfectIcon.setVisibility(View.VISIBLE);
                if (job.icPerfectStore.equalsIgnoreCase("YES"))
                    customerHolder.icPerfectIcon.setBackgroundResource
                            (R.drawable.ic_green_check_circle_outline);
                else
                    customerHolder.icPerfectIcon.setBackgroundResource
                            (R.drawable.ic_outline_red_circle);
            }

            // The && order means the date is parsed only when both settings are active. Math.abs
            // counts past and future dates alike: with purchaseHistoryDays 30, a returned
            // difference of -31 gives 31 > 30 and shows the warning, while 30 or -30 does not.
            if (AppConfig.purchaseHistoryDays > 0 &&
                    Math.abs(CommonUtils.getDateDifferenceFromString(job.lastInvoiceDate)) > AppConfig.purchaseHistoryDays
                    && AppConfig.purchaseHistoryCheck != 0) {
                customerHolder.purchaseHistoryIcon.setVisibility(View.VISIBLE);
                customerHolder.purchaseHistoryIcon.setImageResource(R.drawable.warning);
            } else
                customerHolder.purchaseHistoryIcon.setVisibility(View.GONE);

            // The test is inverted: a surveyStatus of 0 shows the green dot, and any non-zero
            // value hides it.
            if (job.surveyStatus != 0)
                customerHolder.surveyIcon.setVisibility(View.GONE);
            else {
                customerHolder.surveyIcon.setVisibility(View.VISIBLE);
                customerHolder.surveyIcon.setBackgroundResource(R.mipmap.ic_green_dote);
            }

            // A missing date hides the icon without calling DbCommon; otherwise the icon shows
            // only if the date falls in the monthly cycle.
            if (job.historyDocumentDate == null || job.historyDocumentDate.isEmpty())
                customerHolder.monthlyCycleIcon.setVisibility(View.GONE);
            else {
                if (DbCommon.isDocumentDateInMonthlyCycle(job.historyDocumentDate))
                    customerHolder.monthlyCycleIcon.setVisibility(View.VISIBLE);
                else
                    customerHolder.monthlyCycleIcon.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            AppLogger.logException("onBindViewHolder", e, "CustomerSelectionActivity", true);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = ViewInflater.inflate(parent, R.layout.customer_selection_row, parent, false);
        return new CustomerViewHolder(view);
    }

    // Filters the list by customer name, code or search text
    public void filter(String charText) {
        // Lowercases with the default locale, the same way as the fields below, so matching
        // ignores case in that locale. A null charText throws NullPointerException here.
        charText = charText.toLowerCase(Locale.getDefault());

        items.clear();
        // An empty search restores every customer from the snapshot in its original order.
        if (charText.length() == 0) {
            items.addAll(filteredItems);
        } else {
            // A substring match on name, code or local name keeps the item, preserving snapshot
            // order. All three fields must be non-null on every item.
            for (CustomerRecord item : filteredItems) {
                if (item.customerName.toLowerCase(Locale.getDefault()).contains(charText)
                        || item.customerCode.toLowerCase(Locale.getDefault()).contains(charText)
                        || item.localCustomerName.toLowerCase(Locale.getDefault()).contains(charText)) {
                    items.add(item);
                }
            }
        }
        // Rebinds every visible row, which reruns all the per-row lookups in onBindViewHolder.
        notifyDataSetChanged();
    }

    /**
     * Finds each view once per inflated row so binds avoid repeated lookups. An id missing from
     * customer_selection_row leaves that field null, and the bind then fails into its catch.
     */
    public final class CustomerViewHolder extends RecyclerView.ViewHolder {
        public final TextView customerCode, customerName, address;
        public final ImageView perfectStoreIcon, geocodeIcon, taskIcon, visitIcon, complianceIcon;
        public final ImageView stockIcon, b2bIcon;
        public final ImageView businessTypeIcon;
        public final ImageView teleCallerIcon;
        public final ImageView icPerfectIcon;
        public final ImageView purchaseHistoryIcon;
        public final LinearLayout perfectStoreLayout;
        public final TextView outletType;
        public final ImageView surveyIcon;
        public final ImageView monthlyCycleIcon;

        public CustomerViewHolder(View view) {
            super(view);
            customerCode = view.findViewById(R.id.txtCustomerCode);
            customerName = view.findViewById(R.id.txtCustomerName);
            address = view.findViewById(R.id.txtCstAddress);
            perfectStoreIcon = view.findViewById(R.id.imgPerfectStore);
            geocodeIcon = view.findViewById(R.id.imgGeocodeStatus);
            taskIcon = view.findViewById(R.id.imgTaskStatus);
            visitIcon = view.findViewById(R.id.imgVisitStatus);
            outletType = view.findViewById(R.id.tvOutletType);
            complianceIcon = view.findViewById(R.id.imgVisitCompliance);
            stockIcon = view.findViewById(R.id.imgStockIndicator);
            businessTypeIcon = view.findViewById(R.id.imgBusinessTypeIcon);
            teleCallerIcon = view.findViewById(R.id.imgTeleCallerOutlet);
            icPerfectIcon = view.findViewById(R.id.imgICPerfectStore);
            b2bIcon = view.findViewById(R.id.imgB2BOutlet);
            purchaseHistoryIcon = view.findViewById(R.id.ivPurchaseHistoryIndicator);
            surveyIcon = view.findViewById(R.id.ivSurveyStatusIndicator);
            monthlyCycleIcon = view.findViewById(R.id.ivMonthlyCycleIndicator);
            perfectStoreLayout = view.findViewById(R.id.llPerfectStore);
        }
    }
}
