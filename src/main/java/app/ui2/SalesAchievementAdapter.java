/*
 * Binds each row of a database cursor to a row of sales-achievement data: item code, description,
 * outlet count, quantity and value. bindItem receives the holder, cursor and position and reads
 * the current cursor row by column name, so the query must return every column named here. Global
 * settings in AppPreferences, AppConfig and SessionLoader decide which description column is used,
 * whether quantity is shown as a default-unit number, a per-unit breakdown or a raw integer, and
 * whether the value is gross or net. formatQtyWithUom builds the per-unit breakdown from two
 * "/"-separated strings.
 */
package app.ui2;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdenor.xnappsalesng.khz.R;

import com.evdenor.xnappsalesng.activities.BaseNavigationActivity;
import app.db2.DbCommon;
import app.logging.AppLogger;
import app.sales.AppConfig;
import app.sales.SessionLoader;
import app.settings.UnitMeasureUtils;
import app.util.AppConstants;
import app.util.AppPreferences;
import app.util.CommonUtils;
import app.view.ViewInflater;

public final class SalesAchievementAdapter extends CursorRecyclerAdapter {

    public final Context context;
    public final DbCommon reportListener;
    public String periodLabel;
    public String regionLabel;

//	CONSTRUCTOR

    public SalesAchievementAdapter(final Context context, final Cursor cursor
            , final DbCommon reportListener, final String periodText, final String region) {
        super(context, cursor);
        this.context = context;
        this.reportListener = reportListener;
        this.periodLabel = periodText;
        this.regionLabel = region;
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    /**
     * Returning the position as the view type gives every position its own type, so a holder is
     * only ever reused for the same position. onCreateViewHolder ignores the type and always
     * inflates the same layout.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View itemView;
        itemView = ViewInflater.inflate(parent, R.layout.sales_achievement_main, parent, false);
        return new SalesAchievementViewHolder(itemView);
    }

    @Override
    public void bindItem(final RecyclerView.ViewHolder holder, final Cursor cursor, final int position) {
        try {

            final SalesAchievementViewHolder rowHolder = (SalesAchievementViewHolder) holder;
            String descCol = "ItemDescription";
            // Any non-empty language that does not match LblText_English (case ignored) uses the
            // alternate description column; a null or empty language keeps ItemDescription.
            if (AppPreferences.language != null && !AppPreferences.language.isEmpty() && AppPreferences.language.equalsIgnoreCase(context.getString(R.string.LblText_English)) == false) {
                descCol = "ItemDescriptionA";
            }

            final String itemCode = cursor.getString(cursor.getColumnIndex("ItemCode"));
            // formatQtyWithUom splits both this unit string and the quantity string below on "/"
            // and pairs the pieces by index.
            final String unitStr = UnitMeasureUtils.getDisplayQtyUom(cursor.getInt(cursor.getColumnIndex("ItemTypeCode")), itemCode, false);
            final String qtyWithUOM = UnitMeasureUtils.getDisplayQty(
                    cursor.getString(cursor.getColumnIndex("ItemCode")),
                    cursor.getDouble(cursor.getColumnIndex("ItemQuantity")),
                    cursor.getInt(cursor.getColumnIndex("ItemNumber")),
                    cursor.getInt(cursor.getColumnIndex("ItemTypeCode")));
            // When defaultUomEnabled is above zero, the quantity is DefaultUOMQuantity rounded to
            // amountDecimals; otherwise it is the per-unit breakdown text.
            final String defaultUOMQty = AppConfig.defaultUomEnabled > 0
                    ? CommonUtils.getFormattedDecimalValue(CommonUtils.getRoundedValue(cursor.getDouble(cursor.getColumnIndex("DefaultUOMQuantity")), SessionLoader.amountDecimals))
                    : formatQtyWithUom(qtyWithUOM, unitStr);
            final double value = cursor.getDouble(cursor.getColumnIndex("TotalValue"));
            rowHolder.itemCode.setText("# " + CommonUtils.getItemCode(cursor.getString(cursor.getColumnIndex("ShortDescription")), cursor.getString(cursor.getColumnIndex("ItemCode"))));
            rowHolder.outletCount.setText(cursor.getInt(cursor.getColumnIndex("OutletCount")) + " " + context.getResources().getString(R.string.LblText_Outlet));

            // viewMode 0, or a positive viewMode with FEATURE_KEY enabled, shows the formatted
            // quantity. Any other case shows ItemQuantity cut to an int by the cast, so 12.9 shows
            // as "12".
            if (AppConfig.viewMode == 0 || (AppConfig.viewMode > 0 && AppConfig.enabledFeatures.contains(AppConstants.FEATURE_KEY))) {
                rowHolder.quantity.setText(defaultUOMQty);
            } else {
                rowHolder.quantity.setText(String.valueOf((int) cursor.getDouble(cursor.getColumnIndex("ItemQuantity"))));
            }

            // netValueMode 1 shows TotalNetValue; any other mode shows TotalValue.
            final double actualValue = AppConfig.netValueMode == 1 ? cursor.getDouble(cursor.getColumnIndex("TotalNetValue")) : value;
            rowHolder.value.setText(AppConfig.currencySymbol + " " + CommonUtils.formatDouble(CommonUtils.getRoundedValue(actualValue, SessionLoader.amountDecimals)));

            rowHolder.itemDesc.setText(cursor.getString(cursor.getColumnIndex(descCol)));
            rowHolder.value.setTextColor(BaseNavigationActivity.themedResources.getColor(R.color.ul_theme_background, null));
        } catch (Resources.NotFoundException e) {
            AppLogger.logException("onBindViewHolder", e, "SalesAchievementReportAdapter", true);
        }
    }

    /**
     * Keeps each quantity piece whose text is not exactly "0" and pairs it with the unit piece at
     * the same index. For example, "2/0/5" with "CS/PK/PC" gives "2 CS | 5 PC". A piece such as
     * "0.0" is kept because only "0" is skipped. Null input is caught and returns "". If there are
     * fewer unit pieces than quantity pieces, the text built so far is returned with its trailing
     * " | " still on it.
     */
    public String formatQtyWithUom(String qtyWithUOM, String unitStr) {
        String formattedVal = "";

        try {
            String subStr[] = qtyWithUOM.split("/");
            String uomSubstr[] = unitStr.split("/");

            for (int i = 0; i < subStr.length; i++) {
                if (subStr[i].equals("0") == false) {
                    formattedVal = formattedVal + subStr[i] + " " + uomSubstr[i] + " | ";
                }
            }

            if (formattedVal.isEmpty() == false) {
                // Only the last separator is cut off, along with anything after it.
                formattedVal = formattedVal.substring(0, formattedVal.lastIndexOf(" | "));
            }
        } catch (Exception e) {
            AppLogger.logException("getDisplayQtyWithUOM", e, "SalesAchievementReportAdapter", true);
        }

        return formattedVal;
    }

//	VIEW HOLDER

    public final class SalesAchievementViewHolder extends RecyclerView.ViewHolder {

//		VIEW ELEMENTS

        public final TextView itemCode, value, outletCount, quantity, itemDesc;

//	CONSTRUCTOR

        public SalesAchievementViewHolder(final View itemView) {
            super(itemView);
            this.itemCode = itemView.findViewById(R.id.tvItemCode);
            this.outletCount = itemView.findViewById(R.id.tvOutletCount);
            this.quantity = itemView.findViewById(R.id.tvQuantity);
            this.value = itemView.findViewById(R.id.tvValue);
            this.itemDesc = itemView.findViewById(R.id.tvItemDesc);
        }

    }
}
