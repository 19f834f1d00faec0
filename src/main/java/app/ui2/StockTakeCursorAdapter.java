/*
 * Fills stock-take rows from a database cursor: onCreateViewHolder inflates stocktake_adapter_row
 * into a StockTakeRowHolder, and bindItem reads the current cursor row to set item text, prices,
 * expiry date, up to four location quantities, one quantity block per unit, a stock status image
 * and two Glide-loaded images. Column choice and unit source depend on the static
 * AppPreferences.language and AppConfig.hierarchyMode settings. The units field is rebuilt on
 * every bind and zeroQuantityText reads it, so that helper reflects the row bound most recently.
 * Clicks on the expiry field, unit quantities, unit list and whole row go to separate listener
 * objects built from this adapter or the click callback.
 */
package app.ui2;

import android.app.DatePickerDialog;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.imaging.ImageOptions;
import app.image.ImageOptionsBase;
import app.logging.AppLogger;
import app.model2.ItemUnit;
import app.model2.NormImage;
import app.sales.AppConfig;
import app.settings.UnitMeasureUtils;
import app.callbacks.ItemClickCallback;
import app.ui.listeners.StockItemClickListener;
import app.view.ViewInflater;
import app.util.AppPreferences;
import app.util.CommonUtils;
import app.util.SyncState;

import com.bumptech.glide.Glide;
import com.evdenor.xnappsalesng.activities.StockTakeScreenActivity;
import com.evdenor.xnappsalesng.khz.R;

import java.util.ArrayList;

public final class StockTakeCursorAdapter extends CursorRecyclerAdapter
{
    /**
     * Location titles in fixed order: index 0 shelf, 1 display, 2 store, 3 end cap; a null or
     * shorter list hides the rows past its size.
     */
    public final ArrayList<String> titles;
    public final StockTakeScreenActivity activity;
    /**
     * Replaced on every bindItem call and read by zeroQuantityText, so its contents belong to the
     * last bound row only.
     */
    public ArrayList<ItemUnit> units;
    public final ItemClickCallback clickHandler;
    public DatePickerDialog datePicker = null;

    public StockTakeCursorAdapter(StockTakeScreenActivity activity, Cursor cursor, ArrayList<String> titles, StockItemClickListener itemClickListener)
    {
        super(activity, cursor);
        this.activity = activity;
        this.titles = titles;
        this.clickHandler = itemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        var itemView = ViewInflater.inflate(parent, R.layout.stocktake_adapter_row, parent, false);
        return new StockTakeRowHolder(itemView);
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, Cursor cursor, int position)
    {
        // The cast holds because onCreateViewHolder only creates StockTakeRowHolder instances.
        var viewHolder = (StockTakeRowHolder) holder;
        try
        {
            var language = AppPreferences.language;
            // A non-empty language that differs from the English label string selects the columns
            // ending in "A"; hierarchyMode 1 selects the Hierarchy_Name pair, any other mode the
            // ItemDescription pair, so a non-English language in mode 1 reads "Hierarchy_NameA".
            var searchColumnName = (language != null && language.length() != 0 && !AppPreferences.language.equalsIgnoreCase(activity.getString((R.string.LblText_English)))) ?
                                    (AppConfig.hierarchyMode == 1) ? "Hierarchy_NameA" :
                                    "ItemDescriptionA" :
                                    (AppConfig.hierarchyMode == 1) ? "Hierarchy_Name" :
                                    "ItemDescription";
            var itemCode = cursor.getString(cursor.getColumnIndexOrThrow("ItemCode"));
            var stockAvailable = cursor.getInt(cursor.getColumnIndexOrThrow("StockAvailable"));
            var itemPrice = cursor.getDouble(cursor.getColumnIndexOrThrow("ItemPrice"));
            var totalQuantity = cursor.getDouble(cursor.getColumnIndexOrThrow("TotalQuantity"));
            // Stored on the holder on every bind, so a recycled holder always carries the item
            // number of the row it now shows.
            viewHolder.itemNumber = cursor.getInt(cursor.getColumnIndexOrThrow("ItemNumber"));

            LinearLayout linearLayoutList = viewHolder.unitsLayout;
            // The else branch only sets text, so once hidden in hierarchy mode 1 the code view is
            // not made visible again by this method.
            if (AppConfig.hierarchyMode == 1) viewHolder.itemCodeView.setVisibility(View.GONE);
            else viewHolder.itemCodeView.setText(itemCode);

            viewHolder.priceView.setText(String.valueOf(CommonUtils.roundDecimal(itemPrice, 2)));
            // Total is quantity times price rounded to two places, for example 3 times 2.5 shows
            // the currency symbol, a space and 7.5.
            viewHolder.totalPriceView.setText(AppConfig.currencySymbol + " " + CommonUtils.roundDecimal(totalQuantity * itemPrice, 2));
            viewHolder.descriptionView.setText(cursor.getString(cursor.getColumnIndexOrThrow(searchColumnName)));

            String strExpiryDate = cursor.getString(cursor.getColumnIndexOrThrow("ExpiryDate"));
            String displayDate;
            // The stored "yyyy-MM-dd" value is shown as "dd-MM-yyyy"; a null or empty value clears
            // the field so a recycled row does not keep an earlier date.
            if(strExpiryDate != null && !strExpiryDate.isEmpty()){
                displayDate = CommonUtils.convertDateFormat(strExpiryDate, "yyyy-MM-dd", "dd-MM-yyyy");
                viewHolder.expiryDateField.setText(displayDate);
            }
            else{
                viewHolder.expiryDateField.setText("");
            }
            viewHolder.expiryDateField.setOnClickListener(new HeldStockExpiryClickListener(this, viewHolder));

            // Each location row depends on the title count, for example two titles show shelf and
            // display and hide store and end cap.
            if (null != titles && titles.size() >= 1) {
                viewHolder.shelfTitle.setText(titles.get(0));
                viewHolder.shelfRow.setVisibility(View.VISIBLE);
            } else {
                viewHolder.shelfRow.setVisibility(View.GONE);
            }

            if (null != titles && titles.size() >= 2) {
                viewHolder.displayTitle.setText(titles.get(1));
                viewHolder.displayRow.setVisibility(View.VISIBLE);
            } else {
                viewHolder.displayRow.setVisibility(View.GONE);
            }

            if (null != titles && titles.size() >= 3) {
                viewHolder.storeRow.setVisibility(View.VISIBLE);
                viewHolder.storeTitle.setText(titles.get(2));
            } else {
                viewHolder.storeRow.setVisibility(View.GONE);
            }

            if (null != titles && titles.size() >= 4) {
                viewHolder.endCapRow.setVisibility(View.VISIBLE);
                viewHolder.endCapTitle.setText(titles.get(3));
            } else {
                viewHolder.endCapRow.setVisibility(View.GONE);
            }

            // Clears unit blocks added to a recycled holder by an earlier bind; without it the
            // blocks would pile up.
            linearLayoutList.removeAllViewsInLayout();
            units = new ArrayList<>();
            // In hierarchy mode 1 with a non-empty display quantity parameter, units come from the
            // item code and the DisplayTotalQty column; otherwise they are read from the cursor
            // row.
            if (AppConfig.hierarchyMode == 1 && !AppConfig.displayTotalQtyParam.equals(""))
            {
                units = UnitMeasureUtils.getUnitDetailsByItemCodeStockTake(itemCode, cursor.getString(cursor.getColumnIndexOrThrow("DisplayTotalQty")));
            }
            else
            {
                units = UnitMeasureUtils.getUnitDetails(cursor);
            }
            for (int pos = 0, unitsSize = units.size(); pos < unitsSize; pos++) {
                ItemUnit unit = units.get(pos);
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View unitView = inflater.inflate(R.layout.ll_input_qty, null);
                LinearLayout inputLayout = unitView.findViewById(R.id.llQuantity);
                inputLayout.setBackgroundResource(0);
                // Each block is read-only: the edit box is hidden and the plain quantity text is
                // shown instead.
                unitView.findViewById(R.id.etQuantity).setVisibility(View.GONE);
                TextView quantity = unitView.findViewById(R.id.tvQuantity);
                quantity.setVisibility(View.VISIBLE);
                // The unit's typeName is shown as the quantity text, and a null typeName shows
                // "0".
                String qty = (unit.typeName != null) ? unit.typeName : "0";
                quantity.setText(qty);
                TextView unitDesc = ((TextView) unitView.findViewById(R.id.txtUnitDesc));
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f);
                // Converts 5 dp to pixels with rounding, for example density 2.0 gives 10.5,
                // truncated to 10 pixels.
                int spacing = (int)(activity.getResources().getDisplayMetrics().density * 5.0f + 0.5f);
                layoutParams.setMargins(0, 0, spacing, spacing);
                inputLayout.setLayoutParams(layoutParams);
                unitDesc.setTextColor(activity.getResources().getColor(R.color.black));
                unitDesc.setText(unit.name);
                // inputLayout still belongs to the inflated unitView; a view can have only one
                // parent, so it must be detached before addView or Android throws
                // IllegalStateException.
                if (inputLayout.getParent() != null) {
                    ((ViewGroup) inputLayout.getParent()).removeView(inputLayout);
                }

                quantity.setOnClickListener(new StockTakeQuantityClickListener(this, cursor, position));
                // Set once per unit on the same list view, so the listener from the last unit is
                // the one that remains.
                linearLayoutList.setOnClickListener(new StockTakeListClickListener(this, cursor, position));

                linearLayoutList.addView(inputLayout, layoutParams);
            }

            viewHolder.itemView.setOnClickListener(new StockTakeRowClickListener(clickHandler, cursor, position));

            // Status 0 shows the out-of-stock image and 2 the tick; any other value shows the tick
            // only when TotalQuantity converts to more than 0, so "0" hides it.
            if (stockAvailable == 0) {
                viewHolder.tickImage.setVisibility(View.VISIBLE);
                viewHolder.tickImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.lv_oos));
            } else if (stockAvailable == 2) {
                viewHolder.tickImage.setVisibility(View.VISIBLE);
                viewHolder.tickImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.tick30));
            } else {
                viewHolder.tickImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.tick30));
                viewHolder.tickImage.setVisibility(CommonUtils.stringToInt(cursor.getString(cursor.getColumnIndexOrThrow("TotalQuantity"))) > 0 ? View.VISIBLE : View.GONE);
            }

            String shelfText = cursor.getString(cursor.getColumnIndexOrThrow("DisplayItemQuantity1"));
            String displayText = cursor.getString(cursor.getColumnIndexOrThrow("DisplayItemQuantity2"));
            String storeText = cursor.getString(cursor.getColumnIndexOrThrow("DisplayItemQuantity3"));
            String endCapText = cursor.getString(cursor.getColumnIndexOrThrow("DisplayItemQuantity4"));

            // Empty values fall back to zeroQuantityText, which counts the units built above, for
            // example two units give "0", the separator and "0".
            viewHolder.shelfView.setText((shelfText.isEmpty()) ? zeroQuantityText() : shelfText);
            viewHolder.displayView.setText((displayText.isEmpty()) ? zeroQuantityText() : displayText);
            viewHolder.storeView.setText((storeText.isEmpty()) ? zeroQuantityText() : storeText);
            viewHolder.endCapView.setText((endCapText.isEmpty()) ? zeroQuantityText() : endCapText);

            String thumbnailURL = cursor.getString(cursor.getColumnIndexOrThrow("Thumbnail_ProductImageURL"));

            // A non-empty URL is loaded with a placeholder; otherwise the default image is set
            // directly so a recycled row does not keep an earlier thumbnail.
            if(thumbnailURL != null && !thumbnailURL.isEmpty()) {
                ImageOptionsBase<ImageOptions> options = new ImageOptions();
                options.placeholder(R.drawable.category_default);
                options.centerCrop();
                options.fitCenter();
                Glide.with(activity).load(thumbnailURL).apply(options).into(viewHolder.thumbImage);
            } else{
                viewHolder.thumbImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.category_default));
            }
            // The first norm flagged on this item supplies the norm image
            String normImageURL = "";
            // Entries with normId of -1 or below are skipped; others map to a column named "Norm"
            // plus the id, for example id 3 reads "Norm3", and list order decides which match
            // wins. A missing column throws into the catch.
            for(NormImage normTag : SyncState.getInstance().normImages){
                if(normTag.normId <= -1) continue;
                if(cursor.getInt(cursor.getColumnIndexOrThrow("Norm" + normTag.normId)) != 0){
                    normImageURL = normTag.imageUrl;
                    break;
                }
            }
            // With no flagged norm the URL stays empty and the norm image is hidden.
            if(normImageURL != null && !normImageURL.isEmpty()){
                viewHolder.normImage.setVisibility(View.VISIBLE);
                ImageOptionsBase<ImageOptions> options = new ImageOptions();
                options.placeholder(R.drawable.category_default);
                options.centerCrop();
                options.fitCenter();
                Glide.with(activity).load(normImageURL).apply(options).into(viewHolder.normImage);
            }else{
                viewHolder.normImage.setVisibility(View.GONE);
            }
        }
        catch (Exception e)
        {
            // A failure is logged and every later step is skipped, so the row keeps whatever an
            // earlier bind left in the remaining views.
            AppLogger.logException("onBindViewHolder", e, "StockTakeCursorAdapter", true);
        }
    }

    // Zero quantity text with one entry per unit
    public String zeroQuantityText()
    {
        // Starts with one "0" and appends the separator plus "0" for each unit after the first, so
        // three units give three zeros and an empty list gives "0"; a null units list throws, is
        // swallowed, and "0" is returned.
        String msg = "0";
        try
        {
            for (int pos = 0, unitsSize = units.size(); pos < unitsSize; pos++)
            {
                if (pos > 0)
                {
                    msg += AppConfig.getPathSeparator() + "0";
                }
            }
        }
        catch (Exception e)
        {
            ;
        }
        return msg;
    }

    /**
     * Looks up every subview once when the holder is created; bindItem rewrites them and
     * itemNumber on each bind.
     */
    public final class StockTakeRowHolder extends RecyclerView.ViewHolder
    {
        public final ImageView thumbImage;
        public final TextView descriptionView;
        public final TextView priceView;
        public final TextView totalPriceView;
        public final TextView shelfView;
        public final TextView displayView;
        public final TextView storeView;
        public final TextView endCapView;
        public final TextView shelfTitle;
        public final TextView displayTitle;
        public final TextView storeTitle;
        public final TextView endCapTitle;
        public final ImageView tickImage;
        public final TextView itemCodeView;
        public final LinearLayout shelfRow;
        public final LinearLayout displayRow;
        public final LinearLayout storeRow;
        public final LinearLayout endCapRow;
        public final LinearLayout unitsLayout;
        public final ImageView normImage;
        public final EditText expiryDateField;
        public int itemNumber;

        public StockTakeRowHolder(View view)
        {
            super(view);
            thumbImage = view.findViewById(R.id.ivStkProductThumbImage);
            tickImage = view.findViewById(R.id.productThumbImageTick);
            descriptionView = view.findViewById(R.id.tvStkProductDescription);
            itemCodeView = view.findViewById(R.id.tvStkItemCode);

            priceView = view.findViewById(R.id.tvItemPrice);
            totalPriceView = view.findViewById(R.id.tvTotalItemPrice);

            endCapView = view.findViewById(R.id.tvEndCap);
            storeView = view.findViewById(R.id.tvStore);
            displayView = view.findViewById(R.id.tvDisplay);
            shelfView = view.findViewById(R.id.tvShelf);

            shelfTitle = view.findViewById(R.id.tvTitleShelf);
            displayTitle = view.findViewById(R.id.tvTitleDisplay);
            storeTitle = view.findViewById(R.id.tvTitleStore);
            endCapTitle = view.findViewById(R.id.tvTitleEndCap);

            shelfRow = view.findViewById(R.id.llShelf);
            displayRow = view.findViewById(R.id.llDisplay);
            storeRow = view.findViewById(R.id.llStore);
            endCapRow = view.findViewById(R.id.llEndCap);

            unitsLayout = view.findViewById(R.id.linInputDisplayUnits);
            normImage = view.findViewById(R.id.ivStockNormImg);
            expiryDateField = view.findViewById(R.id.etExpiryDate);
        }
    }
}
