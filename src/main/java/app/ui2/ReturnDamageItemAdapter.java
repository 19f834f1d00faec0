/*
 * Binds each cursor row of returnable items into a row that shows the item, one quantity field per
 * unit, a reason spinner, date fields and, depending on a route setting, either an RSP field or
 * invoice details. Each bind first reads any held entry for the item and the current customer from
 * RtHeldReturn, so saved quantities, dates, reason and invoice reappear. customKeyBoardOnTouch
 * hides the soft keyboard and calls performOnclick, which wires the activity's keypad buttons to
 * the touched row's holder. Edits end in addDataToDb, which sums the unit fields into a
 * lowest-unit quantity and hands a CartItemData to the listener held by ReturnCartBus. qtyInput,
 * unitInput, keypadTitle and the reason lists live on the adapter, so the last row bound or edited
 * overwrites them.
 */
package app.ui2;

import app.settings.UnitMeasureUtils;
import app.cart.ReturnCartBus;
import com.bumptech.glide.signature.ObjectKey;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.evdenor.xnappsalesng.activities.BaseNavigationActivity;
import com.evdenor.xnappsalesng.activities.OrderHomeActivity;
import com.evdenor.xnappsalesng.activities.ProductListViewPagerActivity;
import com.evdenor.xnappsalesng.khz.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;

import app.logging.AppLogger;
import app.model2.CartItemData;
import app.model2.ReasonEntry;
import app.model2.ItemUnit;
import app.model2.NormImage;
import app.sales.AppConfig;
import app.sales.CustomerVisitDb;
import app.sales.RouteSettings;
import app.sales.SalesQueries;
import app.sync.DescendingRecordComparator;
import app.util.AppPreferences;
import app.util.CommonUtils;
import app.util.DebouncedDialogClickListener;
import app.util.SyncState;
import app.view.ViewInflater;
import app.callbacks.ItemSubmitListener;
import app.approval.ApprovalRepository;

/**
 * bindItem hands each position's holder and cursor to bindRow, which reads the cursor at its
 * current row and does not move it.
 */
public final class ReturnDamageItemAdapter extends CursorRecyclerAdapter {
    /**
     * The same object as context, cast in the constructor, so the adapter must be built with a
     * BaseNavigationActivity or construction throws ClassCastException.
     */
    public final BaseNavigationActivity activity;
    public final Context context;

    /**
     * Declares no methods; ReturnButtonClickListener casts the held listener to
     * ReturnDamageActivity, so whatever is assigned must be that activity for the details action
     * to run.
     */
    public interface ReturnListener {
    }

    /**
     * Set by setFilter and passed, with filterLabel, filterKey and filterValue, to
     * ApprovalRepository.getFilteredCursor in refreshViews.
     */
    public String filterText;
    public String filterLabel;
    public final String filterKey;
    public final String filterValue;
    /**
     * Built by the most recent bind that ran with showAll off; a bind with showAll on reads this
     * shared adapter for the spinner's enabled state.
     */
    public ArrayAdapter reasonAdapter;
    public ReturnListener listener;
    /**
     * The full reason list; each bind keeps only the entries whose list type code is 8 for returns
     * or 51 for damages.
     */
    public final ArrayList<ReasonEntry> allReasons;
    /**
     * Starts at 4 and performOnclick sets it back to 4; actionOnKeyPadUnit wires the unit key only
     * while it is 4.
     */
    public int keypadMode = 4;
    /**
     * Spinner labels, rebuilt per bind: the "Select a Reason" prompt first, then the matching
     * reason descriptions in list order.
     */
    public final ArrayList<String> reasonLabels = new ArrayList<>();
    /**
     * Passed to CommonUtils.showClearQtyDialog when validateReturnQty resets a row.
     */
    public int selectedPosition = 0;
    /**
     * Shared list of the reasons matching the current row's type; bindRow clears it on every bind,
     * which is why each holder keeps its own copy in reasons.
     */
    public final ArrayList<ReasonEntry> filteredReasons = new ArrayList<>();
    /**
     * Slash-joined per-unit quantities, such as "2/5", built by addDataToDb and emptied by
     * bindRow; ReturnButtonClickListener passes it to openItemDetails.
     */
    public String qtyInput;
    /**
     * Slash-joined unit names in the same order as qtyInput, such as "BOX/PC".
     */
    public String unitInput;
    /**
     * Returns or damages label chosen by the latest bind or keypad action.
     */
    public String keypadTitle;
    /**
     * When true, bindRow skips rebuilding the reason lists and spinner adapter; only setFilter
     * changes it.
     */
    public boolean showAll = false;

    /**
     * cursor goes to the base adapter; allReasons is kept as given and filtered on every bind.
     */
    public ReturnDamageItemAdapter(Context context, Cursor cursor, ArrayList<ReasonEntry> allReasons, String key, String value) {
        super(context, cursor);
        this.context = context;
        this.filterKey = key;
        this.filterValue = value;
        this.activity = (BaseNavigationActivity) context;
        this.allReasons = allReasons;
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    @Override
    public long getItemId(int i) {
        return super.getItemId(i);
    }

    /**
     * Every position is its own view type, so RecyclerView only reuses a holder for a row at the
     * same position index.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Because view types follow positions, a new holder is inflated for each position the first
     * time it is shown.
     */
    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(
            @NonNull ViewGroup parent, int viewType) {
        final View itemView = ViewInflater.inflate(parent, R.layout.returndamage_adapter_row, parent, false);
        return new ReturnDamageViewHolder(itemView);
    }

    /**
     * holder is always a ReturnDamageViewHolder, as onCreateViewHolder creates no other type.
     */
    @Override
    public void bindItem(@NonNull RecyclerView.ViewHolder holder, @Nullable Cursor cursor, int position) {
        bindRow((ReturnDamageViewHolder) holder, cursor);
    }

    /**
     * Holds the row's views together with its editable state (quantity, dates, reason, invoice),
     * which loadHeldOrder fills and the row's listeners and addDataToDb read.
     */
    public static final class ReturnDamageViewHolder extends RecyclerView.ViewHolder {
        public final ImageView thumbImage;
        public final ImageView tickImage;
        /**
         * Per-unit prices, price × numerator / denominator, appended once per unit field in
         * bindRow; actionOnKeyPadUnit shows the entry at the touched unit's index. Price 10 with a
         * 12/1 unit gives 120.
         */
        public final ArrayList<Double> qtyValues;
        /**
         * Appended to only when AppConfig.getShowCostFlag() is 1.
         */
        public final ArrayList<Double> unitValues;
        public final TextView itemCodeText;
        public final TextView priceText;
        public final Spinner reasonSpinner;
        public final TextView mrpTitle;
        public final EditText mrpEdit;
        public final TextView descriptionText;
        public final ImageView normImage;
        public final TextView monthTitle;
        public final TextView yearTitle;
        public final EditText monthEdit;
        public final EditText yearEdit;
        public final TextView typeText;
        public final TextView totalPriceText;
        public final LinearLayout unitsLayout;
        public final View divider;
        public final RelativeLayout invoiceLayout;
        public final TextView invoiceNumberText;
        public final TextView cancelInvoiceText;
        public final TextView invoiceLabel;
        public final Button returnButton;
        /**
         * The units shown for the item in field order, each holding its quantity EditText once
         * bound; addDataToDb and the keypad methods read the fields through these entries.
         */
        public final ArrayList<ItemUnit> unitRows;
        public final LinearLayout rspLayout;
        public boolean editing = true;
        /**
         * Holds the description read from the language's description column, not the ItemCode
         * column; it is shown in descriptionText and sent as CartItemData.itemCode.
         */
        public String itemCode = "";
        /**
         * Total in the lowest unit: the sum of each field's value × numerator / denominator.
         */
        public double quantity;
        /**
         * Slash-separated per-unit quantities from the held entry, split by bindRow to refill the
         * fields in order; empty when nothing is held.
         */
        public String displayQty;
        public double price;
        public double conversion;
        public String itemUnit;
        public double totalPrice;
        /**
         * The MRP: read from the cursor, then replaced by the held entry's value when one exists.
         */
        public double amount = 0.0;
        /**
         * Month and year text; "0" when no held entry is found.
         */
        public String month = "";
        public String year = "";
        public String reasonDesc = "";
        public String reasonCode = "";
        /** The reasons that this row's spinner lists, in its order after the prompt. */
        public ArrayList<ReasonEntry> reasons = new ArrayList<>();
        /**
         * 2 for a return and 3 for a damage, from the cursor or forced by the return mode;
         * isReturn also treats 0 as a return.
         */
        public int transactionType;
        public int itemType;
        /**
         * The invoice the return is tied to; the value "others" makes validateReturnQty skip its
         * warning.
         */
        public String documentNumber;
        public int salesLineId;
        /**
         * Key for the held-entry lookup; bindRow sets it before calling loadHeldOrder.
         */
        public int itemNumber;

        /**
         * Looks up the row's fixed views once; the per-unit quantity fields are added later by
         * bindRow.
         */
        public ReturnDamageViewHolder(View itemView) {
            super(itemView);
            thumbImage = itemView.findViewById(R.id.ivProductThumbImage);
            tickImage = itemView.findViewById(R.id.productThumbImageTick);
            descriptionText = itemView.findViewById(R.id.tvProductDescription);
            itemCodeText = itemView.findViewById(R.id.tvItemCode);
            priceText = itemView.findViewById(R.id.tvItemPrice);
            mrpTitle = itemView.findViewById(R.id.tvMRPTitle);
            mrpEdit = itemView.findViewById(R.id.etMRP);
            monthTitle = itemView.findViewById(R.id.tvTitleMonth);
            monthEdit = itemView.findViewById(R.id.etMonth);
            yearTitle = itemView.findViewById(R.id.tvTitleYear);
            yearEdit = itemView.findViewById(R.id.etYear);
            typeText = itemView.findViewById(R.id.tvType);
            totalPriceText = itemView.findViewById(R.id.tvTotalItemPrice);
            unitsLayout = itemView.findViewById(R.id.linInputDisplayUnits);
            LinearLayout priceLayout = itemView.findViewById(R.id.llPrices);
            reasonSpinner = itemView.findViewById(R.id.selectReasonSpinner);
            qtyValues = new ArrayList<>();
            unitValues = new ArrayList<>();
            unitRows = new ArrayList<>();
            rspLayout = itemView.findViewById(R.id.rspLayout);
            invoiceNumberText = itemView.findViewById(R.id.tvInvoiceNumber);
            invoiceLayout = itemView.findViewById(R.id.invoiceLayout);
            returnButton = itemView.findViewById(R.id.btnReturn);
            cancelInvoiceText = itemView.findViewById(R.id.cancelInvoice);
            invoiceLabel = itemView.findViewById(R.id.tvInvoiceNumberText);
            divider = itemView.findViewById(R.id.mView);
            normImage = itemView.findViewById(R.id.ivReturnNormImg);
        }

        /** Type 2, or 0 (a row not yet toggled), is a return; any other type a damage. */
        public boolean isReturn() {
            return transactionType == 0 || transactionType == 2;
        }
    }

    /**
     * Order matters: itemNumber is set before loadHeldOrder, whose quantity, displayQty and dates
     * are then used for the total and to refill fields. Any exception ends the bind at that step
     * and is logged, leaving the rest of the row as it was.
     */
    public final void bindRow(ReturnDamageViewHolder holder, Cursor cursor) {
        try {
            String descriptionColumn = "";
            // English applies when the language is unset, empty or equal to the LblText_English
            // string; the unit-name column below compares with the literal "English" instead.
            if (null != AppPreferences.language && !AppPreferences.language.isEmpty() && !AppPreferences.language.equalsIgnoreCase(context.getString(com.evdenor.xnappsalesng.khz.R.string.LblText_English))) {
                descriptionColumn = "ItemDescriptionAs";
            } else {
                descriptionColumn = "ItemDescriptions";
            }
            holder.itemNumber = cursor.getInt(cursor.getColumnIndex("ItemNumber"));
            final TextView cancelInvoiceText = holder.cancelInvoiceText;
            Button returnButton = holder.returnButton;
            // Kept only when no held entry exists, since loadHeldOrder replaces amount only when
            // it finds one.
            holder.amount = cursor.getDouble(cursor.getColumnIndex("ItemMRP"));
            loadHeldOrder(holder);
            final String itemCodeText = cursor.getString(cursor.getColumnIndex("ItemCode"));
            holder.itemCode = cursor.getString(cursor.getColumnIndex(descriptionColumn));
            final String thumbUrl = cursor.getString(cursor.getColumnIndex("Thumbnail_ProductImageURL"));
            // DisplayItemPrice is the default; a cursor type of 2 switches to ItemReturnsPrice and
            // 3 to ItemDamagePrice.
            holder.price = cursor.getDouble(cursor.getColumnIndex("DisplayItemPrice"));
            double withoutTaxPrice = cursor.getDouble(cursor.getColumnIndex("ItemPrice"));
            holder.itemUnit = cursor.getString(cursor.getColumnIndex("BaseUOM"));
            holder.conversion = cursor.getDouble(cursor.getColumnIndex("Conversion1"));
            if (cursor.getInt(cursor.getColumnIndexOrThrow("TransactionType")) == 2) {
                withoutTaxPrice = cursor.getDouble(cursor.getColumnIndexOrThrow("ItemReturnsPrice"));
                holder.price = cursor.getDouble(cursor.getColumnIndexOrThrow("ItemReturnsPrice"));
            } else if (cursor.getInt(cursor.getColumnIndexOrThrow("TransactionType")) == 3) {
                withoutTaxPrice = cursor.getDouble(cursor.getColumnIndexOrThrow("ItemDamagePrice"));
                holder.price = cursor.getDouble(cursor.getColumnIndexOrThrow("ItemDamagePrice"));
            }

            // May be overwritten further down when the return mode forces a type.
            holder.transactionType = cursor.getInt(cursor.getColumnIndexOrThrow("TransactionType"));
            holder.mrpTitle.setVisibility(View.VISIBLE);
            // A non-zero RSP mode shows the editable field and relabels its title as RSP.
            if (AppConfig.getRspMode() != 0) {
                holder.mrpEdit.setVisibility(View.VISIBLE);
                holder.mrpTitle.setText(context.getString(com.evdenor.xnappsalesng.khz.R.string.LblText_RSP));
            }
            holder.unitRows.clear();
            holder.descriptionText.setText(holder.itemCode);
            if (holder.amount > 0) {
                holder.mrpEdit.setText(String.valueOf(holder.amount));
            } else {
                holder.mrpEdit.setText("0");
            }
            // Date modes 0 and 1 show a single date under an Expiry or Mfg Date title with the
            // year field hidden, so the month field is allowed up to 10 characters.
            if (AppConfig.getDateMode() == 0 || AppConfig.getDateMode() == 1) {
                holder.monthEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
            }
            holder.monthEdit.setText(holder.month);
            holder.yearEdit.setText(holder.year);
            // Rounded to two decimals; a quantity of 6 at price 1.5 gives 9.0.
            holder.totalPrice = CommonUtils.roundDecimal(holder.quantity * holder.price, 2);
            holder.descriptionText.setText(holder.itemCode);
            holder.itemCodeText.setText(cursor.getString(cursor.getColumnIndexOrThrow("ItemCode")));
            String itemHierarchy = cursor.getString(cursor.getColumnIndexOrThrow("HierarchyCode"));
            holder.itemType = cursor.getInt(cursor.getColumnIndexOrThrow("ItemTypeCode"));

            final ArrayList<ItemUnit> sortedUnits = new ArrayList<>();
            int buomItem = cursor.getInt(cursor.getColumnIndexOrThrow("BUOMItemNumber"));
            String languageUom = !TextUtils.isEmpty(AppPreferences.language) && !AppPreferences.language.equalsIgnoreCase("English")
                    ? "UnitsOfMeasureA"
                    : "UnitsOfMeasure";
            // The base unit takes its name and description from the same UnitsOfMeasure column,
            // whatever the language.
            String buomName = cursor.getString(cursor.getColumnIndexOrThrow("UnitsOfMeasure"));
            int buomNum = cursor.getInt(cursor.getColumnIndexOrThrow("Numerator"));
            int buomDen = cursor.getInt(cursor.getColumnIndexOrThrow("Denominator"));
            String buomDesc = cursor.getString(cursor.getColumnIndexOrThrow("UnitsOfMeasure"));
            int isBuom = cursor.getInt(cursor.getColumnIndexOrThrow("IsBUOM"));
            final ItemUnit buomRow = new ItemUnit(buomItem, buomName, buomNum, buomDen, buomDesc);
            // Checks the four alternate unit slots ItemNumber1 to ItemNumber4; an item number of 0
            // marks an empty slot, and a slot equal to the base item number reuses buomRow.
            for (int i = 1; i < 5; i++) {
                int itemNo = cursor.getInt(cursor.getColumnIndexOrThrow("ItemNumber" + i));
                if (itemNo != 0) {
                    String name = cursor.getString(cursor.getColumnIndexOrThrow(languageUom + i));
                    int numerator = cursor.getInt(cursor.getColumnIndexOrThrow("Numerator" + i));
                    int denominator = cursor.getInt(cursor.getColumnIndexOrThrow("Denominator" + i));
                    boolean isBUOM = buomItem == itemNo;
                    final ItemUnit row = isBUOM ? buomRow : new ItemUnit(itemNo, name, numerator, denominator, name);
                    // Filter mode 0 keeps only non-base units, 2 only the base unit, and any other
                    // value keeps all. With base PC and BOX in slot 1, mode 0 gives [BOX], mode 2
                    // gives [PC], mode 1 both.
                    if (AppConfig.getUnitFilterMode() == 0) {
                        if (!isBUOM) {
                            sortedUnits.add(row);
                        }
                    } else if (AppConfig.getUnitFilterMode() == 2) {
                        if (isBUOM) sortedUnits.add(row);
                    } else {
                        sortedUnits.add(row);
                    }
                }
            }
            // Falls back to the base unit so every row has at least one quantity field, which the
            // keypad methods need for unitRows.get(0).
            if (sortedUnits.isEmpty()) {
                sortedUnits.add(buomRow);
            }
            // The order set by DescendingRecordComparator decides the field order and which part
            // of displayQty fills which field.
            Collections.sort(sortedUnits, new DescendingRecordComparator());

            holder.unitRows.addAll(sortedUnits);

            // Clears fields from an earlier bind so a rebind does not add a second set.
            holder.unitsLayout.removeAllViewsInLayout();
            final String[] unitNamesForReference = new String[sortedUnits.size()];
            qtyInput = "";
            unitInput = "";
            // "2/0/5" gives ["2","0","5"]; field i takes part i unless it is "0".
            final String[] displayUnits = holder.displayQty.split("/");
            // Return mode 1 forces a return (2) and mode 2 a damage (3), also setting the type
            // label; any other mode keeps the cursor's type.
            int returnMode = AppConfig.getReturnMode();
            if (returnMode == 1) {
                keypadTitle = context.getString(com.evdenor.xnappsalesng.khz.R.string.Keypad_Returns);
                holder.typeText.setText(keypadTitle);
                holder.transactionType = 2;
            } else if (returnMode == 2) {
                keypadTitle = context.getString(com.evdenor.xnappsalesng.khz.R.string.Keypad_Damages);
                holder.typeText.setText(keypadTitle);
                holder.transactionType = 3;
            } else {
                holder.transactionType = cursor.getInt(cursor.getColumnIndexOrThrow("TransactionType"));
            }

            for (int i = 0; i < holder.unitRows.size(); i++) {
                holder.editing = true;
                final ItemUnit entry = holder.unitRows.get(i);
                final int index = i;
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated without a parent, so layout parameters are set explicitly below.
                @SuppressLint("InflateParams") final View dynamicView = inflater.inflate(com.evdenor.xnappsalesng.khz.R.layout.ll_input_qty, null);
                final LinearLayout row = dynamicView.findViewById(com.evdenor.xnappsalesng.khz.R.id.llQuantity);
                // The unit keeps its EditText so addDataToDb and the keypad methods can reach it
                // later.
                entry.setInputField(dynamicView.findViewById(com.evdenor.xnappsalesng.khz.R.id.etQuantity));
                final TextView unitDescription = dynamicView.findViewById(com.evdenor.xnappsalesng.khz.R.id.txtUnitDesc);
                final TextView unitShortLabel = dynamicView.findViewById(com.evdenor.xnappsalesng.khz.R.id.txtUnitDescSamll);
                try {
                    // The index check covers a displayQty with fewer parts than units; a "0" part
                    // leaves the field empty so its unit description shows.
                    if (index < displayUnits.length && !displayUnits[index].equals("0")) {
                        entry.getInputField().setText(displayUnits[index]);
                    }
                } catch (Exception ex) {
                    AppLogger.logError("onBindViewHolder", ex, "ReturnDamageAdapter");
                }
                // Price 10 for a unit of 12/1 adds 120; the list is indexed like unitRows.
                holder.qtyValues.add(holder.price * entry.getNumerator() / entry.getDenominator());
                if (AppConfig.getShowCostFlag() == 1) {
                    holder.unitValues.add(entry.getNumerator() / entry.getDenominator() * 0.0);
                }
                // Touches on the field or its container go to listeners that open the keypad for
                // this unit index.
                EditTextTouchListener touchListener = new EditTextTouchListener(this, holder, entry, index);
                row.setOnTouchListener(new QuantityTouchListener(this, holder, entry, index));
                entry.getInputField().setOnTouchListener(touchListener);
                entry.getInputField().addTextChangedListener(new ReturnQtyWatcher(this, holder, unitDescription, entry, unitShortLabel));
                // Set on each pass, so the listener from the last unit index is the one that
                // stays.
                holder.itemView.setOnClickListener(new ReturnDamageClickListener(this, holder, index));
                // The full unit description shows while the field is empty or "0"; otherwise the
                // short label shows, and INVISIBLE keeps the hidden label's space.
                int visibility = entry.getInputField().getText().toString().isEmpty() || entry.getInputField().getText().toString().equalsIgnoreCase("0") ? View.VISIBLE : View.GONE;
                unitDescription.setVisibility(visibility);
                unitShortLabel.setVisibility(unitDescription.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
                final ViewGroup.MarginLayoutParams layoutParams;
                // A single unit gets a fixed width from a dimension resource; several units share
                // the width with weight 0.5 each.
                if (holder.unitRows.size() == 1) {
                    int width = (int) context.getResources().getDimension(2131165419);
                    layoutParams = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
                } else {
                    layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f);
                }
                // Converts 10dp to pixels with rounding; at density 2.0 this is 20.5, truncated to
                // 20.
                int px = (int) (context.getResources().getDisplayMetrics().density * 10.0f + 0.5f);
                layoutParams.setMargins(0, 0, px, 2);
                row.setLayoutParams(layoutParams);
                unitDescription.setTextColor(context.getResources().getColor(com.evdenor.xnappsalesng.khz.R.color.black));
                unitShortLabel.setTextColor(context.getResources().getColor(com.evdenor.xnappsalesng.khz.R.color.black));
                unitNamesForReference[i] = entry.getName();
                // Units holding more than one lowest unit show the conversion, formatted by
                // CommonUtils.formatDouble, in parentheses after the name, for example BOX with
                // 12/1.
                unitDescription.setText(entry.getName() + ((entry.getNumerator() / entry.getDenominator() > 1.0) ? ("(" + CommonUtils.formatDouble(entry.getNumerator() / entry.getDenominator()) + ")") : ""));
                unitShortLabel.setText(entry.getName());

                // addView throws IllegalStateException for a view that already has a parent, so
                // the row is first detached from the inflated layout.
                if (row.getParent() != null) {
                    ((ViewGroup) row.getParent()).removeView(row);
                }
                // Removes any click listener; the touch listener set above stays.
                row.setOnClickListener(null);
                holder.unitsLayout.addView(row);
            }

            if (!TextUtils.isEmpty(thumbUrl)) {
                BaseRequestOptions<RequestOptions> options = new RequestOptions();
                options.placeholder(com.evdenor.xnappsalesng.khz.R.drawable.category_default);
                // The ModifiedDateTime signature changes Glide's cache key, so a newer timestamp
                // loads the image again instead of the cached copy.
                options.signature(new ObjectKey(cursor.getString(cursor.getColumnIndex("ModifiedDateTime"))));
                options.centerCrop();
                options.fitCenter();
                Glide.with(context).load(thumbUrl).apply(options).into(holder.thumbImage);
            } else {
                holder.thumbImage.setImageDrawable(context.getResources().getDrawable(com.evdenor.xnappsalesng.khz.R.drawable.category_default));
            }
            holder.itemCodeText.setText(itemCodeText);
            holder.priceText.setText(String.valueOf(CommonUtils.roundDecimal(holder.price, 2)));
            holder.totalPriceText.setText(AppConfig.currencySymbol + " " + CommonUtils.formatDouble(holder.totalPrice));

            // A positive quantity shows the cart tick and zero hides it; a negative quantity
            // leaves it as it was.
            if (holder.quantity > 0) {
                holder.tickImage.setVisibility(View.VISIBLE);
                holder.tickImage.setImageResource(com.evdenor.xnappsalesng.khz.R.mipmap.ic_saleman_cart);
            } else if (holder.quantity == 0) {
                holder.tickImage.setVisibility(View.GONE);
            }
            ArrayList<ReasonEntry> filteredReturnReasons;
            // An alias of the shared filteredReasons, not a copy.
            filteredReturnReasons = filteredReasons;
            // With showAll set, the reason list and adapter from an earlier bind are reused
            if (!showAll) {
                int type;
                ArrayList<String> reasonNames;
                ArrayList<ReasonEntry> reasonList;
                String titleText;
                // Any type other than 0 or 2 lists damage reasons (list type 51); 0 and 2 list
                // return reasons (list type 8).
                if (holder.transactionType != 0 && holder.transactionType != 2) {
                    titleText = context.getString(com.evdenor.xnappsalesng.khz.R.string.Keypad_Damages);
                    keypadTitle = titleText;
                    filteredReturnReasons.clear();
                    reasonLabels.clear();
                    // The prompt sits at spinner index 0, so reason i in the list is spinner index
                    // i + 1.
                    reasonLabels.add("Select a Reason");
                    reasonList = allReasons;
                    type = 51;
                    reasonNames = reasonLabels;
                } else {
                    titleText = context.getString(com.evdenor.xnappsalesng.khz.R.string.Keypad_Returns);
                    keypadTitle = titleText;
                    filteredReturnReasons.clear();
                    reasonLabels.clear();
                    reasonLabels.add("Select a Reason");
                    reasonList = allReasons;
                    type = 8;
                    reasonNames = reasonLabels;
                }

                for (ReasonEntry reason : reasonList) {
                    if (reason.getListTypeCode() == type) {
                        filteredReturnReasons.add(reason);
                        reasonNames.add(reason.getDescription());
                    }
                }

                // Given a copy of the labels so clearing the shared reasonLabels on the next bind
                // does not change this row's spinner.
                reasonAdapter = new ArrayAdapter<>(
                        context, com.evdenor.xnappsalesng.khz.R.layout.spinner_layout, new ArrayList<>(reasonNames));
                // Copied for the same reason, so the spinner listener and the selection below keep
                // this row's reasons.
                holder.reasons = new ArrayList<>(filteredReturnReasons);
                reasonAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                holder.reasonSpinner.setAdapter(reasonAdapter);
            }
            // Enabled only when at least one reason follows the prompt.
            holder.reasonSpinner.setEnabled(reasonAdapter.getCount() > 1);
            holder.reasonSpinner.setOnItemSelectedListener(new ReturnReasonSelectionListener(this, holder));
            // Restores the held reason by case-insensitive description match, adding 1 for the
            // prompt; if several match, the last one wins.
            for (int i = 0; i < holder.reasons.size(); i++) {
                if (holder.reasonDesc.equalsIgnoreCase(holder.reasons.get(i).getDescription())) {
                    holder.reasonSpinner.setSelection(i + 1);
                }
            }
            returnButton.setOnClickListener(new ReturnButtonClickListener(this, holder, cursor));
            cancelInvoiceText.setOnClickListener(new CancelInvoiceClickListener(this, holder, cursor));
            // 0 shows the RSP layout; any other value shows the invoice section instead.
            int confFlag = RouteSettings.getParam359();
            if (confFlag == 0) {
                holder.rspLayout.setVisibility(View.VISIBLE);
                holder.invoiceLayout.setVisibility(View.GONE);
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.rspLayout.setVisibility(View.GONE);
                holder.invoiceLayout.setVisibility(View.VISIBLE);
                holder.divider.setVisibility(View.VISIBLE);
                String documentNumber = cursor.getString(cursor.getColumnIndex("DocumentNumber"));
                TextView invoiceText = holder.invoiceNumberText;
                TextView invoiceLbl = holder.invoiceLabel;

                // With an invoice the number and cancel link show and the return button hides;
                // without one the return button shows and the holder's invoice and sales line are
                // cleared, replacing what loadHeldOrder read.
                if (documentNumber != null && !cursor.getString(cursor.getColumnIndex("DocumentNumber")).isEmpty()) {
                    invoiceText.setVisibility(View.VISIBLE);
                    cancelInvoiceText.setVisibility(View.VISIBLE);
                    invoiceLbl.setVisibility(View.VISIBLE);
                    returnButton.setVisibility(View.GONE);
                    invoiceText.setText(cursor.getString(cursor.getColumnIndex("DocumentNumber")));
                    holder.documentNumber = cursor.getString(cursor.getColumnIndex("DocumentNumber"));
                    holder.salesLineId = cursor.getInt(cursor.getColumnIndex("SalesLineID"));
                    invoiceLbl.setText("Invoice#:");
                } else {
                    invoiceText.setVisibility(View.GONE);
                    cancelInvoiceText.setVisibility(View.GONE);
                    invoiceLbl.setVisibility(View.GONE);
                    returnButton.setVisibility(View.VISIBLE);
                    invoiceLbl.setText("");
                    holder.documentNumber = "";
                    holder.salesLineId = 0;
                }
            }
            // Takes the first NormImage with a non-negative id whose "Norm" + id column is
            // non-zero, such as Norm3 = 1 for id 3; a missing column throws and the outer catch
            // ends the bind here.
            String imagePathNorm = "";
            for (NormImage tag : SyncState.getInstance().getNormImages()) {
                if (tag.getNormId() > -1 && cursor.getInt(cursor.getColumnIndexOrThrow("Norm" + tag.getNormId())) != 0) {
                    imagePathNorm = tag.getImageUrl();
                    break;
                }
            }
            if (imagePathNorm != null && !imagePathNorm.isEmpty()) {
                holder.normImage.setVisibility(View.VISIBLE);
                final BaseRequestOptions<RequestOptions> options = new RequestOptions();
                options.placeholder(com.evdenor.xnappsalesng.khz.R.drawable.category_default);
                options.signature(new ObjectKey(cursor.getString(cursor.getColumnIndex("ModifiedDateTime"))));
                options.centerCrop();
                options.fitCenter();
                Glide.with(context)
                        .load(imagePathNorm)
                        .apply(options)
                        .into(holder.normImage);
            } else {
                holder.normImage.setVisibility(View.GONE);
            }
            // Mode 0 labels the field Expiry Date and mode 1 Mfg Date, both hiding the year; other
            // modes keep both fields and their titles.
            if (AppConfig.getDateMode() == 0) {
                holder.monthTitle.setText(context.getResources().getString(com.evdenor.xnappsalesng.khz.R.string.Lbl_Expiry_Date));
                holder.itemView.findViewById(com.evdenor.xnappsalesng.khz.R.id.llYear).setVisibility(View.GONE);
            } else if (AppConfig.getDateMode() == 1) {
                holder.monthTitle.setText(context.getResources().getString(com.evdenor.xnappsalesng.khz.R.string.Lbl_Mfg_Date));
                holder.itemView.findViewById(com.evdenor.xnappsalesng.khz.R.id.llYear).setVisibility(View.GONE);
            }
            // The month container opens the date picker for this holder.
            holder.itemView.findViewById(com.evdenor.xnappsalesng.khz.R.id.llMonth).setOnClickListener(new DatePickerClickListener(this, holder));
        } catch (Exception ex) {
            AppLogger.logError("ReturnDamageAdapter:onBindViewHolder", ex, "ReturnDamageAdapter");
        }
    }

    @SuppressLint({"NonConstantResourceId", "ClickableViewAccessibility"})
    public final void performOnclick(ReturnDamageViewHolder view, EditText selectedItemTxt, ItemUnit selectedUnit, final int pos) {
        try {
            AppLogger.trace("performOnclick ", "ReturnDamageAdapter", 2, "TRACE", false);
            if (SyncState.getInstance().currentCustomerRecord != null && SyncState.getInstance().currentCustomerRecord.serviceStatus != 0
                    && SyncState.getInstance().currentCustomerRecord.serviceStatus == 2 && CustomerVisitDb.visitKey != 0
            ) {
                keypadMode = 4;
                view.monthTitle.setTypeface(Typeface.DEFAULT);
                view.yearTitle.setTypeface(Typeface.DEFAULT);
                view.mrpTitle.setTypeface(Typeface.DEFAULT);
                activity.menuLayout.setVisibility(View.VISIBLE);
                activity.keypadLayout.setVisibility(View.VISIBLE);
                activity.floatingButton.setVisibility(View.GONE);
                // Draws the keypad above the list rows.
                activity.keypadLayout.bringToFront();
                actionOnKeyPadUnit(view, selectedItemTxt, selectedUnit, pos);
                actionOnKeyPadAvailable(view, selectedItemTxt);
                actionOnKeyPadPrice(view);
                try {
                    AppLogger.trace("actionOnKeyPadBackSpace ", "ReturnDamageAdapter", 2, "TRACE", false);
                    ImageButton clearButton = activity.findViewById(R.id.btnKeyPadBackSpace);
                    // A long press on backspace goes to ClearEntriesLongClickListener for this
                    // holder.
                    clearButton.setOnLongClickListener(new ClearEntriesLongClickListener(this, view));
                } catch (Exception ex) {
                    AppLogger.logException("actionOnKeyPadBackSpace", ex, "ReturnDamageAdapter", true);
                }
                try {
                    AppLogger.trace("", "ReturnDamageAdapter", 2, "TRACE", false);
                    ImageButton okButton = activity.findViewById(R.id.btnKeyPadOk);
                    // The OK key goes to ExpandRowClickListener for this holder.
                    okButton.setOnClickListener(new ExpandRowClickListener(this, view));
                } catch (Exception ex) {
                    AppLogger.logException("", ex, ReturnDamageItemAdapter.class.getSimpleName(), true);
                }
                selectedUnit.inputField.requestFocus();
            } else {
                Toast.makeText(context, R.string.Msg_Start_Visit, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            AppLogger.logException("performOnclick:", ex, "ReturnDamageAdapter", true);
        }
    }

    /**
     * Reads the held entry for the row's item and the current customer; with several matches the
     * last one's values stay. With none, quantities, dates, reason and invoice are reset, but
     * amount keeps the cursor's MRP. If no customer is current the lookup throws, is logged, and
     * the holder keeps its earlier values.
     */
    public static void loadHeldOrder(ReturnDamageViewHolder holder) {
        Cursor cursor = null;
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        try {
            params.put("\\?ItemNumber", String.valueOf(holder.itemNumber));
            params.put("\\?CustomerId", String.valueOf(SyncState.getInstance().currentCustomerRecord.customerId));
            cursor = SyncState.getInstance().getXsdDbAdapter().getRecordsWithParams("SELECT * FROM RtHeldReturn WHERE ItemNumber = ?ItemNumber AND CustomerId = ?CustomerId", params);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    holder.quantity = cursor.getDouble(cursor.getColumnIndex("ItemQuantity"));
                    holder.displayQty = cursor.getString(cursor.getColumnIndex("ItemDisplayQty"));
                    holder.month = cursor.getString(cursor.getColumnIndex("ItemMonth"));
                    holder.year = cursor.getString(cursor.getColumnIndex("ItemYear"));
                    holder.amount = (cursor.getDouble(cursor.getColumnIndex("ItemMRP")));
                    holder.reasonDesc = (cursor.getString(cursor.getColumnIndex("ReasonDesc")));
                    holder.reasonCode = (cursor.getString(cursor.getColumnIndex("ReasonCode")));
                    // The held line's invoice, so that a store made while binding keeps it.
                    String documentNumber = cursor.getString(cursor.getColumnIndex("DocumentNumber"));
                    holder.documentNumber = documentNumber == null ? "" : documentNumber;
                    holder.salesLineId = cursor.getInt(cursor.getColumnIndex("SalesLineID"));
                } while (cursor.moveToNext());
            } else {
                holder.quantity = 0;
                holder.displayQty = "";
                holder.month = "0";
                holder.year = "0";
                holder.reasonDesc = "";
                holder.reasonCode = "";
                holder.documentNumber = "";
                holder.salesLineId = 0;
            }
        } catch (Exception ex) {
            AppLogger.logException("loadHeldOrderData", ex, "ReturnDamageAdapter", true);
        } finally {
            // Closes the lookup cursor on every path, including a failed query.
            params.clear();
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    public static void customKeyBoardOnTouch(ReturnDamageItemAdapter adapter, ReturnDamageViewHolder view, final EditText value, ItemUnit unit, final int pos) {
        try {
            InputMethodManager imm = (InputMethodManager) adapter.context.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            try {
                imm.hideSoftInputFromWindow(value.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                adapter.performOnclick(view, value, unit, pos);
            } catch (Exception ex) {
                AppLogger.logException("customKeyBoardOnTouch ", ex, "OrderHomeDefaultAdapter", true);
            }
        } catch (Exception ex) {
            AppLogger.logException("customKeyBoardOnTouch ", ex, "OrderHomeDefaultAdapter", true);
        }
    }

    /**
     * Labels the price key with the quantity text, gives the first unit field focus and routes the
     * key to PeriodToggleListener; with no unit rows, get(0) throws and is logged.
     */
    public final void actionOnKeyPadPrice(final ReturnDamageViewHolder viewHolder) {
        try {
            AppLogger.trace("actionOnBtnKeyPadPrice ", "ReturnDamageAdapter", 2, "TRACE", false);
            final Button price = activity.findViewById(R.id.btnKeyPadPrice);
            price.setText(context.getResources().getString(R.string.AdvList_Qty));
            viewHolder.unitRows.get(0).inputField.requestFocus();
            price.setBackgroundColor(BaseNavigationActivity.themedResources.getColor(R.color.num_keyPad_clr, null));
            price.setOnClickListener(new PeriodToggleListener(this, price, viewHolder));
        } catch (Exception ex) {
            AppLogger.logException("actionOnKeyPadAvailable", ex, "ReturnDamageAdapter", true);
        }
    }

    /**
     * Points the activity's valueInput at the touched field so keypad keys type into it, with the
     * caret at its end. Action mode 1 fixes the type to returns and 2 to damages, disabling the
     * key; 0 lets ReasonToggleListener switch it; other values leave the key as it was.
     */
    public final void actionOnKeyPadAvailable(final ReturnDamageViewHolder viewHolder, final EditText selectedItemTxt) {
        try {
            AppLogger.trace("actionOnKeyPadAvailable ", "ReturnDamageAdapter", 2, "TRACE", false);
            viewHolder.unitRows.get(0).inputField.clearFocus();
            final Button available = activity.findViewById(R.id.btnKeyPadAvailable);
            available.setBackgroundColor(BaseNavigationActivity.themedResources.getColor(R.color.num_keyPad_clr, null));
            available.setVisibility(View.VISIBLE);
            activity.valueInput = selectedItemTxt;
            selectedItemTxt.setSelection(selectedItemTxt.getText().length());
            switch (AppConfig.actionMode) {
                case 1: {
                    available.setText(context.getString(com.evdenor.xnappsalesng.khz.R.string.Keypad_Returns));
                    keypadTitle = context.getString(com.evdenor.xnappsalesng.khz.R.string.Keypad_Returns);
                    viewHolder.typeText.setText(keypadTitle);
                    available.setEnabled(false);
                    break;
                }
                case 2: {
                    available.setText(context.getString(R.string.Keypad_Damages));
                    keypadTitle = context.getString(R.string.Keypad_Damages);
                    viewHolder.typeText.setText(keypadTitle);
                    available.setEnabled(false);
                    break;
                }
                case 0: {
                    available.setOnClickListener(new ReasonToggleListener(this, available, viewHolder));
                    break;
                }
            }
        } catch (Exception ex) {
            AppLogger.logException("actionOnKeyPadAvailable", ex, "ReturnDamageAdapter", true);
        }
    }

    /**
     * Acts only while keypadMode is 4 and a visit is active. It shows the touched unit's price
     * from qtyValues at pos and labels the unit key with the unit name; the floating button and
     * cart count are hidden only on OrderHomeActivity and ProductListViewPagerActivity.
     */
    public final void actionOnKeyPadUnit(final ReturnDamageViewHolder viewHolder, EditText editText, ItemUnit unitCode, final int pos) {
        try {
            AppLogger.trace("actionOnKeyPadUnit ", "ReturnDamageAdapter", 2, "TRACE", false);
            if (keypadMode == 4) {
                viewHolder.editing = true;
                if (SyncState.getInstance().currentCustomerRecord != null && SyncState.getInstance().currentCustomerRecord.serviceStatus != 0
                        && SyncState.getInstance().currentCustomerRecord.serviceStatus == 2 && CustomerVisitDb.visitKey != 0
                ) {
                    activity.valueInput = editText;
                    editText.setSelection(editText.getText().length());
                    viewHolder.priceText.setText(String.valueOf(CommonUtils.roundDecimal(viewHolder.qtyValues.get(pos), 2)));
                    if (activity instanceof OrderHomeActivity || activity instanceof ProductListViewPagerActivity) {
                        activity.floatingButton.setVisibility(View.GONE);
                        activity.cartCountText.setVisibility(View.GONE);
                    }
                    final Button unit = activity.findViewById(R.id.btnKeyPadUnit);
                    unit.setText(unitCode.name);
                    unit.setBackgroundColor(BaseNavigationActivity.themedResources.getColor(R.color.num_keyPad_clr, null));
                    unit.setOnClickListener(new UnitButtonClickListener(this, unit, viewHolder));
                }
            }
        } catch (Exception ex) {
            AppLogger.logException("actionOnKeyPadUnit", ex, "ReturnDamageAdapter", true);
        }
    }

    /**
     * Each call adds another ItemTextWatcher; earlier watchers on the same field stay attached.
     */
    public static void addTextWatcher(final EditText value, final ReturnDamageViewHolder view, final ReturnDamageItemAdapter cartListAdapter, final int pos) {
        value.addTextChangedListener(new ItemTextWatcher(value, view, cartListAdapter, pos));
    }

    /**
     * Rebuilds the row's totals from its unit fields and submits them. Fields BOX 12/1 with "2"
     * and PC 1/1 with "5" give quantity 2 × 12 + 5 = 29, qtyInput "2/5" and unitInput "BOX/PC". An
     * empty field counts as "0"; non-numeric text makes parseDouble throw, which is logged and
     * nothing is submitted.
     */
    public final void addDataToDb(ReturnDamageViewHolder viewHolder) {
        try {
            AppLogger.trace("addDataToDbOnTextChanger ", "ReturnDamageAdapter", 2, "TRACE", false);
            viewHolder.quantity = 0;
            qtyInput = "";
            unitInput = "";
            CartItemData cartDTO = new CartItemData();
            cartDTO.itemNumber = viewHolder.itemNumber;
            cartDTO.itemCodeText = viewHolder.itemCodeText.getText().toString();
            cartDTO.itemCode = viewHolder.itemCode;
            double actualQuantity = 0d;
            double baseQty = 0d;
            double conversion = 0d;

            for (ItemUnit rowUnit : viewHolder.unitRows) {
                if (rowUnit.inputField != null) {
                    String qty = rowUnit.inputField.getText().toString().isEmpty() ? "0" : rowUnit.inputField.getText().toString();
                    double lowestUomQty = Double.parseDouble(qty) * rowUnit.numerator / rowUnit.denominator;
                    viewHolder.quantity += lowestUomQty;
                    qtyInput = qtyInput + qty;
                    unitInput = unitInput + rowUnit.name;
                    qtyInput = qtyInput + "/";
                    unitInput = unitInput + "/";
                    // Mode 1 takes the base quantity and conversion from the unit named like the
                    // default UOM, mode 2 from the unit named like the holder's itemUnit with the
                    // holder's conversion; otherwise baseQty stays 0 and the cart's baseQty is not
                    // set.
                    float unitPriceMode = AppConfig.unitPriceMode;
                    if (unitPriceMode == 1.0f) {
                        if (rowUnit.name.equalsIgnoreCase(AppPreferences.defaultUom.toUpperCase())) {
                            baseQty = rowUnit.denominator;
                            conversion = rowUnit.numerator;
                        }

                    } else if (unitPriceMode == 2.0f) {
                        if (rowUnit.name.equalsIgnoreCase(viewHolder.itemUnit)) {
                            conversion = viewHolder.conversion;
                            baseQty = 1;
                        }
                    }

                }
            }
            if (baseQty > 0) {
                // With conversion 12 and baseQty 1, a quantity of 29 gives 29 × 1 / 12, about
                // 2.42.
                actualQuantity = viewHolder.quantity * baseQty / conversion;
                cartDTO.baseQty = actualQuantity;
            }
            // Drops the trailing slash; the check covers a row with no unit fields.
            if (!qtyInput.isEmpty()) {
                qtyInput = qtyInput.substring(0, qtyInput.length() - 1);
                unitInput = unitInput.substring(0, unitInput.length() - 1);
            }
            viewHolder.totalPrice = CommonUtils.roundDecimal(viewHolder.quantity * viewHolder.price, 2);
            viewHolder.totalPriceText.setText(AppConfig.currencySymbol + " " + CommonUtils.formatDouble(viewHolder.totalPrice));
            cartDTO.quantity = viewHolder.quantity;
            cartDTO.displayQty = qtyInput;
            cartDTO.displayQtyUom = unitInput;
            cartDTO.discount = 0;
            cartDTO.itemType = viewHolder.itemType;
            cartDTO.reasonDesc = viewHolder.reasonDesc;
            cartDTO.reasonCode = viewHolder.reasonCode;
            cartDTO.month = viewHolder.month;
            cartDTO.year = viewHolder.year;
            cartDTO.amount = viewHolder.amount;
            // Normalises the type: 0 or 2 is sent as 2 (return), anything else as 3 (damage).
            cartDTO.transactionType = viewHolder.isReturn() ? 2 : 3;
            cartDTO.documentNumber = viewHolder.documentNumber;
            cartDTO.salesLineId = viewHolder.salesLineId;
            ItemSubmitListener listener = (ItemSubmitListener) ReturnCartBus.getInstance().listener;
            // With no listener on ReturnCartBus nothing is submitted, though the total shown above
            // is already updated.
            if (listener != null) listener.onItemSubmit(cartDTO);
        } catch (Exception ex) {
            AppLogger.logException("ReturnDamageAdapter:addDataToDbOnTextChanger", ex, "ReturnDamageAdapter", true);
        }
    }

    /**
     * Swaps in a cursor built from the current filter values; a failure is logged and the old
     * cursor stays.
     */
    public final void refreshViews() {
        try {
            changeCursor(ApprovalRepository.getFilteredCursor(filterText, filterLabel, filterKey, filterValue
            ));
        } catch (Exception exp) {
            AppLogger.logException("refreshViews", exp, "OrderHomeFragment", true);
        }
    }

    /**
     * Only stores the values; refreshViews must follow for the list to change.
     */
    public final void setFilter(final String key, final String value, boolean showAll) {
        filterText = key;
        filterLabel = value;
        this.showAll = showAll;
    }

    /**
     * month is the month spinner's 0-based position. February gets 29 days in a leap year by the
     * Gregorian rule (divisible by 4 but not 100, or by 400); other months take Calendar's
     * maximum. The chosen day is kept if it still fits, otherwise the first day is selected: day
     * 31 with April selected falls back to "1". A non-numeric year or day makes parseInt throw,
     * which this method does not catch.
     */
    public static void populateDays(ReturnDamageItemAdapter adapter, Spinner currentDayPicker, Spinner monthPicker, Spinner yearPicker) {
        int year = Integer.parseInt(yearPicker.getSelectedItem().toString());
        int month = monthPicker.getSelectedItemPosition();

        int maxDays;
        if (month == 1 && ((year % 4 == 0 && year % 100 != 0) || (year % 400 == 0))) {
            maxDays = 29;
        } else {
            Calendar cal = Calendar.getInstance();
            cal.set(year, month, 1);
            maxDays = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        }

        int currentDay = -1;
        String currentDayStr = currentDayPicker.getSelectedItem().toString();
        if (!TextUtils.isEmpty(currentDayStr)) {
            currentDay = Integer.parseInt(currentDayStr);
        }

        ArrayList<String> days = new ArrayList<>();
        for (int i = 1; i <= maxDays; i++) {
            days.add(String.valueOf(i));
        }

        ArrayAdapter<String> dayAdapter = new ArrayAdapter<>(adapter.context, android.R.layout.simple_spinner_item, days);
        dayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
        currentDayPicker.setAdapter(dayAdapter);

        if (currentDay > 0 && currentDay <= maxDays) {
            currentDayPicker.setSelection(currentDay - 1);
        } else {
            currentDayPicker.setSelection(0);
        }
    }

    /**
     * month is 1-based text, converted to Calendar's 0-based month: "3" becomes March. Time of day
     * and other fields keep the current clock values.
     */
    public static Date buildDate(ReturnDamageItemAdapter adapter, String day, String month, String year) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, Integer.parseInt(year));
        cal.set(Calendar.MONTH, Integer.parseInt(month) - 1);
        cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day));
        return cal.getTime();
    }

    /**
     * Runs only for a positive quantity. It counts the customer's invoice lines for this item
     * whose available quantity, converted to the lowest unit, is above 0, restricted to the row's
     * invoice when one is set. With no such line and an invoice other than "others", a dialog
     * resets the row; a failed query leaves the count at 0 and so also shows the dialog.
     */
    public final void validateReturnQty(ReturnDamageViewHolder viewHolder) {
        if (viewHolder.quantity > 0) {
            String itemCode = viewHolder.itemCodeText.getText().toString();
            double itemQty = viewHolder.quantity;
            String documentNumber = viewHolder.documentNumber;
            Cursor cursor = null;
            int count = 0;
            // Counts the invoice lines that still allow a return of this item
            try {
                LinkedHashMap<String, String> params = new LinkedHashMap<>();
                params.put("\\?ItemCode", CommonUtils.toSqlString(itemCode));
                params.put("\\?ItemQuantity", String.valueOf(itemQty));
                params.put("\\?CustomerId", String.valueOf(SyncState.getInstance().currentCustomerRecord.customerId));
                // The item code is quoted by CommonUtils.toSqlString and the invoice number by
                // DatabaseUtils.sqlEscapeString before they enter the SQL text.
                String query = SyncState.getInstance().getXsdDbAdapter().replaceTokensQuoted(SalesQueries.availableSalesQtyQuery, params);
                String sql = documentNumber != null && !documentNumber.isEmpty()
                        ? query + " AND SH.DocumentNumber = " + DatabaseUtils.sqlEscapeString(documentNumber) : query;
                cursor = SyncState.getInstance().getXsdDbAdapter().getRecords(sql);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        if (UnitMeasureUtils.getLowestUomQty(context, itemCode,
                                cursor.getInt(cursor.getColumnIndexOrThrow("ItemTypeCode")),
                                cursor.getDouble(cursor.getColumnIndexOrThrow("AvailableQty"))) > 0.0) {
                            count++;
                        }
                    } while (cursor.moveToNext());
                }
            } catch (Exception ex) {
                AppLogger.logException("getCountInvoiceReference", ex, "ReturnDamageAdapter", true);
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }

            if (count == 0 && !viewHolder.documentNumber.equalsIgnoreCase("others")) {
                String message = context.getString(R.string.Msg_ReturnNotMorethanInputQty);
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(context.getString(R.string.Msg_Prompt))
                        .setCancelable(false)
                        .setMessage(message)
                        .setNeutralButton(context.getString(R.string.Msg_Ok), new DebouncedDialogClickListener() {
                            @Override
                            public void handleClick(DialogInterface dialog, int which) {
                                AlertDialog alertDialog = (AlertDialog) dialog;
                                Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
                                // Disabling the button first keeps a second press from running the
                                // reset again.
                                positiveButton.setEnabled(false);
                                viewHolder.invoiceNumberText.setVisibility(View.GONE);
                                viewHolder.cancelInvoiceText.setVisibility(View.GONE);
                                viewHolder.invoiceLabel.setVisibility(View.GONE);
                                viewHolder.returnButton.setVisibility(View.VISIBLE);
                                viewHolder.totalPriceText.setText("0");
                                viewHolder.totalPrice = 0;
                                viewHolder.documentNumber = "";
                                viewHolder.reasonCode = "";
                                CommonUtils.showClearQtyDialog(context, selectedPosition, 1, new ResetFormCallback(viewHolder));
                                // Runs after documentNumber and reasonCode are cleared, so the
                                // submitted entry carries them empty.
                                addDataToDb(viewHolder);
                                alertDialog.cancel();
                            }
                        });

                final AlertDialog dialog = builder.create();
                dialog.show();
                // AlertDialog creates its buttons on show, so the neutral button's colour can only
                // be set after show.
                dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(BaseNavigationActivity.themedResources.getColor(R.color.NeutralBtnColor, null));
            }
        }
    }

}
