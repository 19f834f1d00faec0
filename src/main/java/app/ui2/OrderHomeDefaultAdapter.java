/*
 * Binds each product row of an order-entry cursor into an ItemViewHolder: cursor columns go into
 * holder fields, stock, history, price and status sections are drawn, and one quantity input is
 * inflated per unit of measure. Touching an input or tapping a row reaches performClick through
 * customKeyBoardOnTouch or the row click listener, which stores the row as selectedHolder and
 * points the activity's keypad at that input. Each text change runs the row's watcher, which sums
 * every unit input into holder.quantity in base units and sends the result as a CartItem. When the
 * keypad moves to another row, the row being left has its inputs rewritten by updateAutoUom. On a
 * touch it is first checked against its limits by validateOrderQuantity, which may open
 * showAlertDialog. Static helpers run scalar queries on the SyncState database for held orders and
 * customer inventory, and setSoqIcon turns a row's quantities into star and MOQ status icons.
 */
package app.ui2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.evdenor.xnappsalesng.activities.BaseNavigationActivity;
import com.evdenor.xnappsalesng.activities.CustomerPromotionDetailsActivity;
import com.evdenor.xnappsalesng.activities.OrderHomeActivity;
import com.evdenor.xnappsalesng.activities.PremiumOrder;
import com.evdenor.xnappsalesng.activities.ProductListViewPagerActivity;
import com.evdenor.xnappsalesng.khz.R;

import app.features.RouteDataHelper;
import app.dialogs.ImageViewDialogFragment;
import app.fragments.ProductDetailsLauncher;
import app.fragments.OrderHomeFragment;
import app.history.HistoryUtils;
import app.listeners.ProductClickListener;
import app.logging.AppLogger;
import app.model2.CartItem;
import app.customer.CustomerInfo;
import app.model2.NormImage;
import app.model2.NormDefinition;
import app.model2.OrderHomeBlock;
import app.model2.TransactionItem;
import app.model2.ItemUnit;
import app.promotion.TaxCalculator;
import app.sales.AppConfig;
import app.sales.CustomerVisitDb;
import app.sales.DbOrderTransaction;
import app.sales.SessionLoader;
import app.sales.SalesDbAdapter;
import app.sync.DescendingRecordComparator;
import app.settings.UnitMeasureUtils;
import app.util.AppPreferences;
import app.util.CommonUtils;
import app.util.DebouncedViewClickListener;
import app.util.SyncState;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Cursor-backed adapter for the order home list. Each row has one quantity input per unit of
 * measure, typed on the activity's keypad, and edits are dispatched through RouteDataHelper as CartItem
 * updates.
 */
public final class OrderHomeDefaultAdapter extends CursorRecyclerAdapter<OrderHomeDefaultAdapter.ItemViewHolder> {
    public String title;
    /**
     * Scratch value shared by all rows. bindItem resets it to empty, and the quantity watcher
     * fills it with the auto-UOM text of the edited row's quantity just before copying it into the
     * CartItem.
     */
    public String displayQty;
    /**
     * Slash-joined unit names built by the quantity watcher, one entry per unit that has an input
     * field, with the trailing slash trimmed. For units named A and B it ends as "A/B".
     */
    public String uomList;
    /**
     * Row the keypad is currently editing, set by performClick. Before another row takes the
     * keypad, the touch and click handlers use it to validate and rewrite the row being left.
     */
    public ItemViewHolder selectedHolder;
    /**
     * Holds the min/max quantity dialog. showAlertDialog dismisses the one stored here before
     * creating the next, and both dialog buttons dismiss it through this field.
     */
    public AlertDialog alertDialog;
    public String searchText = "";
    public String filterText = "";
    /**
     * Order-entry mode read by bindItem and performClick. -2 collapses rows past position 4. In
     * read-only sessions, -2 and -7 hide the entry sections, and on promotion visits they block
     * entry. -5 and -6 prefill the inputs from the SO and RO display quantities.
     */
    public int orderMode = 0;
    public String categoryCode = "";
    /**
     * Chooses the entryMode that the quantity watcher puts on each CartItem: 1 when false, 5 when
     * true.
     */
    public boolean editMode = false;
    public String sortOrder = "";
    public int coverageIndicator = 0;
    /**
     * The product query the screens run again for this list (OrderHomeFragment, the product pager):
     * hierarchy and parent hierarchy codes, the chosen filter, item list, filter clause, search
     * keyword, whether filters are applied, and the page type. The adapter itself does not read them.
     */
    public String hierarchyCode = "";
    public String parentHierarchyCode = "";
    public String filterSelected = "";
    public String pendingText = "";
    public String emptyText = "";
    public String emptyTextAlt = "";
    public String emptyHint = "";
    public String defaultText = "";
    public boolean sampleFlag;
    public int visibleMode;
    /**
     * When true, keypad touches and row clicks return without doing anything, while bindItem still
     * renders the row in full.
     */
    public boolean readOnly;
    /**
     * The activity passed to the constructor. bindItem, performClick, showAlertDialog and
     * onItemClickedFromSummary cast it to BaseNavigationActivity, and those casts fail for any
     * other activity type.
     */
    public final Context context;
    /**
     * Final and set from the constructor's ProductDetailsLauncher argument, which is why the image
     * click handler and the summary click handler can cast it back to that type.
     */
    public final ProductClickListener productClickListener;
    /**
     * Card this list belongs to, possibly null. rank 100 turns rows into summary rows that open
     * product details and show an Add button. sequence 1 selects the tile layout (with layoutMode
     * 0) and makes bindItem skip the stock and SO section.
     */
    public OrderHomeBlock block;
    /**
     * Layout choice from the constructor. Only the value 0, together with a block of sequence 1,
     * selects the tile row layout in onCreateViewHolder.
     */
    public final int layoutMode;
    /**
     * Net SO per hierarchy code, filled lazily in bindItem. getNetSo's inventory query therefore
     * runs once per code rather than once for every row of that hierarchy.
     */
    public final HashMap<String, Double> netSoCache;

    /**
     * Stores the activity as context; the later casts to BaseNavigationActivity make that type a
     * requirement for callers. netSoCache starts empty for every new adapter.
     */
    public OrderHomeDefaultAdapter(FragmentActivity activity, Cursor cursor, ProductDetailsLauncher clickHandler,
            OrderHomeBlock block, int layoutMode, boolean readOnly) {
        super(activity, cursor);
        this.readOnly = false;
        this.context = activity;
        this.productClickListener = clickHandler;
        this.block = block;
        this.layoutMode = layoutMode;
        this.readOnly = readOnly;
        this.netSoCache = new HashMap<>();
    }

    /**
     * Handles a touch on a unit input or its surrounding layout. The order matters. The system
     * keyboard is hidden first because the activity's own keypad is used. Then the row being left
     * is checked and rewritten. Only after that does the touched input take focus and become the
     * keypad target through performClick.
     */
    public static void customKeyBoardOnTouch(OrderHomeDefaultAdapter adapter, ItemViewHolder holder, EditText text,
            ItemUnit unit, int unitIndex) {
        Context context = adapter.context;
        if (!adapter.readOnly) {
            try {
                // Exact class comparison, so subclasses of these four activities do not get keypad
                // entry from touches, and every other host ignores the touch.
                if (context.getClass().equals(CustomerPromotionDetailsActivity.class)
                        || context.getClass().equals(OrderHomeActivity.class)
                        || context.getClass().equals(ProductListViewPagerActivity.class)
                        || context.getClass().equals(PremiumOrder.class)) {
                    InputMethodManager inputMethodManager = (InputMethodManager) context.getApplicationContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    try {
                        // Flag 2 is InputMethodManager.HIDE_NOT_ALWAYS. The soft keyboard is
                        // closed so it does not open over the custom keypad.
                        inputMethodManager.hideSoftInputFromWindow(text.getWindowToken(), 2);
                        ItemViewHolder selected = adapter.selectedHolder;
                        // Touching another input on the same row skips this step. Moving to a
                        // different row first runs the min/max check on the old row, which may
                        // open a dialog, and then rewrites that row's inputs from its stored
                        // quantity.
                        if (selected != null && selected != holder) {
                            adapter.validateOrderQuantity(selected);
                            adapter.updateAutoUom(adapter.selectedHolder);
                        }
                        text.requestFocus();
                        adapter.performClick(holder, text, unit, unitIndex);
                    } catch (Exception e) {
                        AppLogger.logException("customKeyBoardOnTouch ", e, "OrderHomeDefaultAdapter", true);
                    }
                }
            } catch (Exception e) {
                AppLogger.logException("customKeyBoardOnTouch ", e, "OrderHomeDefaultAdapter", true);
            }
        }
    }

    /**
     * Returns whether a row counts as covered under AppConfig.coverageIndicatorMode. Mode 1 needs
     * a coverage norm and some achieved quantity. Modes 2 and 3 also accept a sale within 30 or 60
     * days of documentDate. Mode 4 needs achieved to reach a positive suggested quantity. Any
     * other mode, mode 1 without the norm, and any exception give false.
     */
    public static boolean isCoverageAchieved(double achieved, double suggested, int normFlag, String documentDate) {
        try {
            int mode = AppConfig.coverageIndicatorMode;
            // In mode 1, a row without the norm (normFlag 0) matches none of the later branches
            // and ends as false.
            if (mode == 1 && normFlag == 1) {
                return achieved > 0.0;
            }
            if (mode == 2) {
                if (normFlag == 1 && achieved > 0.0) {
                    return true;
                }
                // Reached only when the norm check failed. An item sold 20 days ago passes in mode
                // 2 (limit 30); one sold 45 days ago fails.
                if (isItemSoldOnDate(documentDate, 30)) {
                    return true;
                }
                return false;
            }
            if (mode == 3) {
                if (normFlag == 1 && achieved > 0.0) {
                    return true;
                }
                if (isItemSoldOnDate(documentDate, 60)) {
                    return true;
                }
                return false;
            }
            if (mode == 4) {
                // Example: suggested 10 with achieved 12 gives true, and achieved 8 gives false.
                // Suggested 0 gives false whatever was achieved.
                return normFlag == 1 && suggested > 0.0 && achieved >= suggested;
            }
        } catch (Exception e) {
            AppLogger.logException("OrderHomeDefaultAdapter:setCoverageIndicator", e, "OrderHomeDefaultAdapter", true);
        }
        return false;
    }

    /**
     * Computes the outstanding suggested order for the row's hierarchy: soOrder minus the stock
     * the customer already holds in that hierarchy for the current visit, clamped to zero when
     * negative. The wholesale-unit settings pick which stock query runs. Any failure, including a
     * null customer, is logged and yields 0.
     */
    public static double getNetSo(ItemViewHolder holder) {
        double soOrder = holder.soOrder;
        try {
            double fallback = 0.0;
            try {
                String itemCode = holder.itemCode;
                int index = 0;
                // Finds the unit named by AppConfig.usuallyWholesaledUom. If none matches,
                // numerator and denominator fall back to 1, so the conversion in the query leaves
                // the stock sum unchanged.
                ArrayList<ItemUnit> units = DbOrderTransaction.getUomDetails(itemCode, 0, "UnitsOfMeasure");
                double numerator;
                double denominator;
                while (true) {
                    if (index >= units.size()) {
                        numerator = 1.0;
                        denominator = 1.0;
                        break;
                    }
                    ItemUnit unit = units.get(index);
                    if (AppConfig.usuallyWholesaledUom.equals(unit.name)) {
                        numerator = unit.numerator;
                        denominator = unit.denominator;
                        break;
                    }
                    index++;
                }
                LinkedHashMap<String, String> map = new LinkedHashMap<>();
                map.put("\\?Denominator", String.valueOf(denominator));
                map.put("\\?Numerator", String.valueOf(numerator));
                map.put("\\?CustomerId", String.valueOf(SyncState.getInstance().customer.customerId));
                // A null hierarchy code is put in as an empty string, so the map never holds null
                // for this key.
                String hierarchyCode = holder.hierarchyCode;
                map.put("\\?HierarchyCode", hierarchyCode == null ? "" : hierarchyCode);
                map.put("\\?VisitKey", String.valueOf(CustomerVisitDb.visitKey));
                String sql;
                // Three inventory sums are possible. Without a wholesale unit, the case columns
                // are added as stored. When the wholesale unit is the box unit, the alternate-unit
                // columns are added as stored. Otherwise the alternate-unit sum is multiplied by
                // the denominator and divided by the numerator; 24 with denominator 1 and
                // numerator 12 gives 2.
                if (!AppConfig.usuallyWholesaledUom.equals("")) {
                    if (AppConfig.boxUnitType.equals(AppConfig.usuallyWholesaledUom)) {
                        sql = "SELECT COALESCE(SUM(COALESCE(CI.QtyLoc1AltUOM,0) + COALESCE(CI.QtyLoc2AltUOM,0) + COALESCE(CI.QtyLoc3AltUOM,0) + COALESCE(CI.QtyShelfAltUOM,0)),0) AS CSQ FROM RtCustomerInventory AS CI   WHERE CI.VisitKey = ?VisitKey  AND CI.ProductHierarchyCode = '?HierarchyCode' ";
                    } else {
                        sql = "SELECT COALESCE((SUM(COALESCE(CI.QtyLoc1AltUOM,0) + COALESCE(CI.QtyLoc2AltUOM,0) + COALESCE(CI.QtyLoc3AltUOM,0) + COALESCE(CI.QtyShelfAltUOM,0)) * ?Denominator)/?Numerator,0) AS CSQ FROM RtCustomerInventory AS CI   WHERE CI.VisitKey = ?VisitKey AND  CI.ProductHierarchyCode = '?HierarchyCode' ";
                    }
                } else {
                    sql = "SELECT COALESCE(SUM(COALESCE(CI.QtyLoc1Case,0) + COALESCE(CI.QtyLoc2Case,0) + COALESCE(CI.QtyLoc3Case,0) + COALESCE(CI.ShelfStockCase,0)),0) AS CSQ FROM RtCustomerInventory AS CI   WHERE CI.VisitKey = ?VisitKey AND  CI.ProductHierarchyCode = '?HierarchyCode' ";
                }
                String query = SalesDbAdapter.replaceTokensQuoted(sql, map);
                // Example: soOrder 12 with 5 in customer stock gives 7. With 15 in stock the
                // difference is -3, and the method returns 0 instead.
                double netSo = soOrder - CommonUtils.stringToInt(SyncState.getInstance().getDatabase().executeScalarString(query));
                return !(netSo < 0.0) ? netSo : fallback;
            } catch (Exception e) {
                AppLogger.logException("getNetSO", e, "OrderHomeDefaultAdapter", true);
                return 0.0;
            }
        } catch (Throwable ignored) {
        }
        return 0.0;
    }

    /**
     * Sums the held-order quantity for the current customer over all products whose HierarchyCode
     * equals the row's hierarchy code, so every row of one hierarchy gets the same total. Errors,
     * including a null customer, are logged and give 0.
     */
    public static int getTotalItemQuantity(ItemViewHolder holder) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        try {
            try {
                map.put("\\?CustomerId", String.valueOf(SyncState.getInstance().customer.customerId));
                String hierarchyCode = holder.hierarchyCode;
                map.put("\\?HierarchyCode", hierarchyCode == null ? "" : hierarchyCode);
                String query = SalesDbAdapter.replaceTokensQuoted("SELECT COALESCE(SUM(ItemQuantity), 0) FROM RtHeldOrder AS HO INNER JOIN RtProduct AS P ON HO.ItemNumber = P.ItemNumber WHERE HO.CustomerId = ?CustomerId AND P.HierarchyCode = '?HierarchyCode' ",
                        map);
                return CommonUtils.stringToInt(SyncState.getInstance().getDatabase().executeScalarString(query));
            } catch (Exception e) {
                AppLogger.logException("getTotalItemQuantity", e, "OrderHomeDefaultAdapter", true);
                return 0;
            }
        } catch (Throwable ignored) {
        }
        return 0;
    }

    /**
     * Like getTotalItemQuantity, but each held quantity is converted into the wholesale unit by
     * multiplying by its denominator and dividing by its numerator. Unit details come from
     * UnitMeasureUtils here rather than from DbOrderTransaction as in getNetSo. Example: held
     * quantities 24 and 12, with numerator 12 and denominator 1, give 2 + 1 = 3.
     */
    public static int getTotalItemQuantityForSuggestedOrderUom(ItemViewHolder holder) {
        String empty = "";
        try {
            try {
                ArrayList units = UnitMeasureUtils.getUnitDetailsByItemCodeStockTake(holder.itemCode, "");
                int index = 0;
                double numerator;
                double denominator;
                // If no unit matches the wholesale name, the 1/1 ratio remains, so the query sums
                // the held quantities unchanged.
                while (true) {
                    if (index >= units.size()) {
                        numerator = 1.0;
                        denominator = 1.0;
                        break;
                    }
                    ItemUnit unit = (ItemUnit) units.get(index);
                    if (AppConfig.usuallyWholesaledUom.equals(unit.name)) {
                        numerator = unit.numerator;
                        denominator = unit.denominator;
                        break;
                    }
                    index++;
                }
                LinkedHashMap<String, String> map = new LinkedHashMap<>();
                map.put("\\?Denominator", String.valueOf(denominator));
                map.put("\\?Numerator", String.valueOf(numerator));
                map.put("\\?CustomerId", String.valueOf(SyncState.getInstance().customer.customerId));
                String hierarchyCode = holder.hierarchyCode;
                map.put("\\?HierarchyCode", hierarchyCode != null ? hierarchyCode : empty);
                String query = SalesDbAdapter.replaceTokensQuoted("SELECT COALESCE(SUM((ItemQuantity *?Denominator)/?Numerator), 0) AS TotalQty FROM RtHeldOrder AS HO INNER JOIN RtProduct AS P ON HO.ItemNumber = P.ItemNumber WHERE HO.CustomerId = ?CustomerId AND P.HierarchyCode = '?HierarchyCode' ",
                        map);
                return CommonUtils.stringToInt(SyncState.getInstance().getDatabase().executeScalarString(query));
            } catch (Exception e) {
                AppLogger.logException("getTotalItemQuantityForSuggestedOrderUOM", e, "OrderHomeDefaultAdapter", true);
                return 0;
            }
        } catch (Throwable ignored) {
        }
        return 0;
    }

    /**
     * Returns true when documentDate, read as yyyy-MM-dd, is at most days whole days before today.
     * Today is formatted and parsed again so that both values start at midnight. A date 45 days
     * back fails a 30-day check. A future date gives a negative difference and passes. Null, empty
     * or unparsable input gives false.
     */
    public static boolean isItemSoldOnDate(String documentDate, int days) {
        try {
            if (documentDate != null && !documentDate.isEmpty()) {
                Calendar instance = Calendar.getInstance();
                String today = new SimpleDateFormat("yyyy-MM-dd").format(instance.getTime());
                DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                Date todayDate = format.parse(today);
                Date soldDate = format.parse(documentDate);
                // Difference in whole days
                if ((int) ((todayDate.getTime() - soldDate.getTime()) / 86400000L) <= days) {
                    return true;
                }
            }
        } catch (Exception e) {
            AppLogger.logException("OrderHomeDefaultAdapter:isItemSoldOnDate", e, "OrderHomeDefaultAdapter", true);
        }
        return false;
    }

    /**
     * Loads the held-order quantity, UOM1 quantity and display text for this row's item and the
     * current customer into the holder; a null customer is queried as id 0. With several matching
     * rows the loop leaves the last row's values. With none, the fields are zeroed and the display
     * text emptied. An opened cursor is closed in the finally block.
     */
    public static void loadHeldOrderData(ItemViewHolder holder) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        Cursor cursor = null;
        try {
            map.put("\\?ItemNumber", String.valueOf(holder.itemNumber));
            map.put("\\?CustomerId", String.valueOf(SyncState.getInstance().customer == null ? 0
                    : SyncState.getInstance().customer.customerId));
            cursor = SyncState.getInstance().getDatabase()
                    .getRecordsWithParams("SELECT ItemQuantity,ItemDisplayQty, ItemQuantityUOM1 From RtHeldOrder Where ItemNumber = ?ItemNumber AND CustomerId = ?CustomerId",
                    map);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    holder.quantity = cursor.getDouble(cursor.getColumnIndexOrThrow("ItemQuantity"));
                    holder.quantityUom1 = cursor.getDouble(cursor.getColumnIndexOrThrow("ItemQuantityUOM1"));
                    holder.heldOrderDisplayQty = cursor.getString(cursor.getColumnIndexOrThrow("ItemDisplayQty"));
                } while (cursor.moveToNext());
            } else {
                holder.quantity = 0.0;
                holder.quantityUom1 = 0.0;
                holder.heldOrderDisplayQty = "";
            }
        } catch (Exception e) {
            AppLogger.logException("loadHeldOrderData", e, "OrderHomeDefaultAdapter", true);
        } finally {
            map.clear();
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Fills one recycled holder from the cursor row at position. Holders are recycled, so a
     * visibility or text set for one item stays unless this bind sets it again. The order matters:
     * held-order data loads before the quantity and input texts use it, and the unit list is built
     * before any display quantity is split by unit. The cursor is also moved back to position
     * after peeking at the previous row. Any exception stops the bind midway and is logged,
     * leaving the row partly updated.
     */
    @Override
    public final void bindItem(ItemViewHolder holder, Cursor cursor, int position) {
        View notesLayout = holder.notesLayout;
        try {
            // These four are stored first. The item-number check below needs them, and the early
            // return for collapsed rows skips everything that follows.
            ItemViewHolder.setItemNumber(cursor.getInt(cursor.getColumnIndexOrThrow("ItemNumber")), holder);
            ItemViewHolder.setTaxId(cursor.getInt(cursor.getColumnIndexOrThrow("TaxID")), holder);
            ItemViewHolder.setMinOrderQty(holder, cursor.getDouble(cursor.getColumnIndexOrThrow("MinOrderQty")));
            ItemViewHolder.setMaxOrderQty(holder, cursor.getDouble(cursor.getColumnIndexOrThrow("MaxOrderQty")));
            int rowItemNumber = ItemViewHolder.getItemNumber(holder);
            View itemView = holder.itemView;
            // Rows without an item, and rows after the fifth in promotion mode, are collapsed
            if (rowItemNumber == 0 || (this.orderMode == -2 && position > 4)) {
                itemView.setVisibility(View.GONE);
                itemView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
                return;
            }
            // Restores the normal size and visibility, because a recycled holder may arrive
            // collapsed to 0x0 from an earlier bind.
            itemView.setVisibility(View.VISIBLE);
            itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            // Must run before the total price and the input texts below, which read
            // holder.quantity and heldOrderDisplayQty.
            loadHeldOrderData(holder);
            String language = AppPreferences.language;
            Context context = this.context;
            String descriptionColumn;
            // A non-empty language other than the app's English label selects the alternate
            // description column. A null or empty language uses ItemDescriptions.
            if (language != null && language.length() != 0
                    && !AppPreferences.language.equalsIgnoreCase(context.getString(R.string.LblText_English))) {
                descriptionColumn = "ItemDescriptionAs";
            } else {
                descriptionColumn = "ItemDescriptions";
            }
            String description = cursor.getString(cursor.getColumnIndexOrThrow(descriptionColumn));
            ItemViewHolder.getProductDescription(holder).setText(description);
            ItemViewHolder.setProductImageUrl(holder, cursor.getString(cursor.getColumnIndexOrThrow("ProductImageURL")));
            String[] thumbnails;
            String thumbnailUrl;
            // The column holds semicolon-separated URLs, and only the first is used as the
            // thumbnail. Spaces around separators are dropped, so "a.jpg ; b.jpg" gives "a.jpg". A
            // null column or an empty first entry shows the default image instead.
            if (cursor.getString(cursor.getColumnIndexOrThrow("Thumbnail_ProductImageURL")) != null
                    && (thumbnails = cursor.getString(cursor.getColumnIndexOrThrow("Thumbnail_ProductImageURL"))
                    .split("\\s*;\\s*")).length > 0 && !thumbnails[0].isEmpty()) {
                thumbnailUrl = thumbnails[0];
            } else {
                thumbnailUrl = "";
            }
            if (thumbnailUrl != null && !thumbnailUrl.isEmpty()) {
                BaseRequestOptions<RequestOptions> options = new RequestOptions();
                options.placeholder(R.drawable.category_default);
                // Using ModifiedDateTime as the Glide cache signature makes a changed product
                // record load a fresh image rather than the cached one.
                options.signature(new ObjectKey(cursor.getString(cursor.getColumnIndexOrThrow("ModifiedDateTime"))));
                options.centerCrop();
                options.fitCenter();
                Glide.with(context).load(thumbnailUrl).apply(options).into(ItemViewHolder.getProductThumbImage(holder));
            } else {
                ItemViewHolder.getProductThumbImage(holder)
                        .setImageDrawable(context.getResources().getDrawable(R.drawable.category_default));
            }
            // The isSampleOrder preference set to 1 forces the displayed price here, and the item
            // price further down, to 0.
            ItemViewHolder.setUnitPrice(holder,
                    AppPreferences.readIntPreference(context, "isSampleOrder") == 1 ? 0.0
                    : cursor.getDouble(cursor.getColumnIndexOrThrow("DisplayItemPrice")));
            ItemViewHolder.getItemPriceText(holder).setText(AppConfig.currencySymbol + " "
                    + String.valueOf(CommonUtils.roundDecimal(ItemViewHolder.getUnitPrice(holder), 2)));
            ItemViewHolder.setRoQuantity(holder, cursor.getDouble(cursor.getColumnIndexOrThrow("RoItemQuantity")));
            ItemViewHolder.setRoDisplayQty(holder, cursor.getString(cursor.getColumnIndexOrThrow("RoItemDisplayQty")));
            ItemViewHolder.setOhQuantity(holder, cursor.getDouble(cursor.getColumnIndexOrThrow("OHItemQuantity")));
            double mrp = cursor.getDouble(cursor.getColumnIndexOrThrow("MRP"));
            // Line total from the held quantity loaded above, rounded to two decimals; 3 x 12.50
            // gives 37.50.
            ItemViewHolder.setTotalPrice(holder,
                    CommonUtils.roundDecimal(ItemViewHolder.getQuantity(holder) * ItemViewHolder.getUnitPrice(holder), 2));
            ItemViewHolder.setSoOrder(holder, cursor.getDouble(cursor.getColumnIndexOrThrow("SoOrder")));
            double lastSalesQuantity = cursor.getDouble(cursor.getColumnIndexOrThrow("LastSalesQuantity"));
            int itemTypeCode = cursor.getInt(cursor.getColumnIndexOrThrow("ItemTypeCode"));
            double warehouseStock = cursor.getDouble(cursor.getColumnIndexOrThrow("Qty"));
            int cursorItemNumber = cursor.getInt(cursor.getColumnIndexOrThrow("ItemNumber"));
            // Customer stock is the sum of the shelf column and the three location case columns.
            // It is shown later as the current-stock text.
            double customerStock = cursor.getDouble(cursor.getColumnIndexOrThrow("ShelfStockCase"))
                    + cursor.getDouble(cursor.getColumnIndexOrThrow("QtyLoc1Case"))
                    + cursor.getDouble(cursor.getColumnIndexOrThrow("QtyLoc2Case"))
                    + cursor.getDouble(cursor.getColumnIndexOrThrow("QtyLoc3Case"));
            ItemViewHolder.setItemCode(holder, cursor.getString(cursor.getColumnIndexOrThrow("ItemCode")));
            double itemPrice;
            if (AppPreferences.readIntPreference(context, "isSampleOrder") == 1) {
                itemPrice = 0.0;
            } else {
                itemPrice = cursor.getDouble(cursor.getColumnIndexOrThrow("ItemPrice"));
            }
            ItemViewHolder.setItemPrice(holder, itemPrice);
            // Kept for the stock-display modes, which subtract it from warehouse stock or show it
            // beside warehouse stock.
            double soQuantity = cursor.getDouble(cursor.getColumnIndexOrThrow("SOQuantity"));
            ItemViewHolder.setBuildToQty(holder, cursor.getDouble(cursor.getColumnIndexOrThrow("BuildToQty")));
            ItemViewHolder.setCurrentStockQty(holder, cursor.getDouble(cursor.getColumnIndexOrThrow("CSQ")));
            String norm0 = cursor.getString(cursor.getColumnIndexOrThrow("Norm0"));
            // hasNorms is false only when all sixteen columns, Norm0 to Norm15, are null.
            // setSoqIcon relies on it in its norm-based modes.
            if (norm0 == null
                    && cursor.getString(cursor.getColumnIndexOrThrow("Norm1")) == null
                    && cursor.getString(cursor.getColumnIndexOrThrow("Norm2")) == null
                    && cursor.getString(cursor.getColumnIndexOrThrow("Norm3")) == null
                    && cursor.getString(cursor.getColumnIndexOrThrow("Norm4")) == null
                    && cursor.getString(cursor.getColumnIndexOrThrow("Norm5")) == null
                    && cursor.getString(cursor.getColumnIndexOrThrow("Norm6")) == null
                    && cursor.getString(cursor.getColumnIndexOrThrow("Norm7")) == null
                    && cursor.getString(cursor.getColumnIndexOrThrow("Norm8")) == null
                    && cursor.getString(cursor.getColumnIndexOrThrow("Norm9")) == null
                    && cursor.getString(cursor.getColumnIndexOrThrow("Norm10")) == null
                    && cursor.getString(cursor.getColumnIndexOrThrow("Norm11")) == null
                    && cursor.getString(cursor.getColumnIndexOrThrow("Norm12")) == null
                    && cursor.getString(cursor.getColumnIndexOrThrow("Norm13")) == null
                    && cursor.getString(cursor.getColumnIndexOrThrow("Norm14")) == null
                    && cursor.getString(cursor.getColumnIndexOrThrow("Norm15")) == null) {
                ItemViewHolder.setHasNorms(holder, false);
            } else {
                ItemViewHolder.setHasNorms(holder, true);
            }
            new ArrayList<>();
            // The holder's unit list is cleared before rebuilding, so a recycled holder does not
            // keep the units of the item it showed before.
            ItemViewHolder.getUnits(holder).clear();
            ItemViewHolder.getProductDescription(holder).setText(description);
            ArrayList<ItemUnit> unitList = new ArrayList<>();
            // The base unit is built from the unnumbered columns. It is reused, as the same
            // object, for any numbered column that carries the base item number.
            int baseUomItemNumber = cursor.getInt(cursor.getColumnIndexOrThrow("BUOMItemNumber"));
            String unitLanguage = AppPreferences.language;
            String unitColumn;
            if (unitLanguage != null && unitLanguage.length() != 0 && !AppPreferences.language.equalsIgnoreCase("English")) {
                unitColumn = "UnitsOfMeasureA";
            } else {
                unitColumn = "UnitsOfMeasure";
            }
            String baseUnitCode = cursor.getString(cursor.getColumnIndexOrThrow("UnitsOfMeasure"));
            int baseNumerator = cursor.getInt(cursor.getColumnIndexOrThrow("Numerator"));
            int baseDenominator = cursor.getInt(cursor.getColumnIndexOrThrow("Denominator"));
            String baseUnitDescription = cursor.getString(cursor.getColumnIndexOrThrow("UnitsOfMeasure"));
            cursor.getInt(cursor.getColumnIndexOrThrow("IsBUOM"));
            ItemUnit baseUnit = new ItemUnit(baseUomItemNumber, baseUnitCode, baseNumerator, baseDenominator,
                    baseUnitDescription);
            // Alternate units come from the numbered columns 1..4
            for (int unitNumber = 1; unitNumber < 5; unitNumber++) {
                int unitItemNumber = cursor.getInt(cursor.getColumnIndexOrThrow("ItemNumber" + unitNumber));
                if (unitItemNumber != 0) {
                    String unitCode = cursor.getString(cursor.getColumnIndexOrThrow(unitColumn + unitNumber));
                    int numerator = cursor.getInt(cursor.getColumnIndexOrThrow("Numerator" + unitNumber));
                    int denominator = cursor.getInt(cursor.getColumnIndexOrThrow("Denominator" + unitNumber));
                    boolean isBaseUnit = baseUomItemNumber == unitItemNumber;
                    ItemUnit unit;
                    if (isBaseUnit) {
                        unit = baseUnit;
                    } else {
                        unit = new ItemUnit(unitItemNumber, unitCode, numerator, denominator, unitCode);
                    }
                    if (AppConfig.getBaseUomMode() == 0) {
                        if (!isBaseUnit) {
                            unitList.add(unit);
                        }
                    } else if (AppConfig.getBaseUomMode() != 2 || isBaseUnit) {
                        unitList.add(unit);
                    }
                }
            }
            // If the mode filtered every unit out, the base unit is added so each row keeps at
            // least one input. For example, mode 0 filters everything when only the base unit
            // exists.
            if (unitList.isEmpty()) {
                unitList.add(baseUnit);
            }
            // The sorted order becomes the unit index for the rest of the code. Part i of each
            // slash-separated display quantity, unitPrices[i], and the unitIndex passed to
            // performClick are all matched to units[i].
            Collections.sort(unitList, new DescendingRecordComparator());
            ItemViewHolder.getUnits(holder).addAll(unitList);
            // Removes the input views left from the previous bind; the loop below adds new ones,
            // one per unit.
            ItemViewHolder.getInputDisplayUnits(holder).removeAllViewsInLayout();
            String[] unitDescriptions = new String[unitList.size()];
            this.displayQty = "";
            uomList = "";
            ItemViewHolder.getItemCodeText(holder).setText(cursor.getString(cursor.getColumnIndexOrThrow("ItemCode")));
            ItemViewHolder.setVideoUrl(holder, cursor.getString(cursor.getColumnIndexOrThrow("VideoURL")));
            ItemViewHolder.setModifiedDateTime(holder, cursor.getString(cursor.getColumnIndexOrThrow("ModifiedDateTime")));
            ItemViewHolder.setHierarchyCode(holder, cursor.getString(cursor.getColumnIndexOrThrow("HierarchyCode")));
            ItemViewHolder.setItemTypeCode(cursor.getInt(cursor.getColumnIndexOrThrow("ItemTypeCode")), holder);
            ItemViewHolder.setSourceOfData(cursor.getInt(cursor.getColumnIndexOrThrow("SourceOfData")), holder);
            ItemViewHolder.setEnableForRetailer(cursor.getInt(cursor.getColumnIndexOrThrow("EnableForRetailer")), holder);
            ItemViewHolder.setPromoEnabled(holder, cursor.getString(cursor.getColumnIndexOrThrow("IsPromoEnabled")));
            ItemViewHolder.setPromotionPlanNumber(cursor.getInt(cursor.getColumnIndexOrThrow("PromotionPlanNumber")), holder);
            ItemViewHolder.setBaseUom(holder, cursor.getString(cursor.getColumnIndexOrThrow("BaseUOM")));
            ItemViewHolder.setConversion1(holder, cursor.getInt(cursor.getColumnIndexOrThrow("Conversion1")));
            ItemViewHolder.setTargetAchieved(holder, cursor.getDouble(cursor.getColumnIndexOrThrow("TargetAchieved")));
            ItemViewHolder.setSuggestedOrder(holder, cursor.getDouble(cursor.getColumnIndexOrThrow("SuggestedOrder")));
            // getDisplayQty turns a base quantity into slash-separated per-unit parts, and the
            // splits below are matched to units by index. itemCodeText still holds the item code
            // at this point, because the short-description swap happens near the end of the bind.
            ItemViewHolder.setOhDisplayQty(holder, UnitMeasureUtils.getDisplayQty(
                    ItemViewHolder.getItemCodeText(holder).getText().toString(), ItemViewHolder.getOhQuantity(holder),
                    cursorItemNumber, itemTypeCode));
            // heldOrderDisplayQty is empty when no held order exists, and an empty string splits
            // into a single empty part. That part is not "0", so the first input is set to empty
            // text.
            String[] heldOrderQtyParts = ItemViewHolder.getHeldOrderDisplayQty(holder).split("/");
            String[] ohQtyParts = ItemViewHolder.getOhDisplayQty(holder).split("/");
            String[] roQtyParts = ItemViewHolder.getRoDisplayQty(holder).split("/");
            ItemViewHolder.setSoDisplayQty(holder, UnitMeasureUtils.getDisplayQty(ItemViewHolder.getItemCode(holder),
                    ItemViewHolder.getSoOrder(holder), cursorItemNumber, itemTypeCode));
            ItemViewHolder.setAverageSales(cursor.getInt(cursor.getColumnIndexOrThrow("AverageSales")), holder);
            ItemViewHolder.setAverageSalesDisplayQty(holder, UnitMeasureUtils.getDisplayQty(
                    ItemViewHolder.getItemCodeText(holder).getText().toString(), ItemViewHolder.getAverageSales(holder),
                    cursorItemNumber, itemTypeCode));
            String[] averageSalesParts = ItemViewHolder.getAverageSalesDisplayQty(holder).split("/");
            // The LPAT price section shows when either the LPAT flag or its display mode is 1, and
            // is hidden when neither is.
            int lpatEnabled = AppConfig.getLpatEnabled();
            TextView lpatValueText = holder.inclTaxLpatValueText;
            View lpatLayout = holder.inclTaxLpatLayout;
            if (lpatEnabled != 1 && AppConfig.getLpatDisplayMode() != 1) {
                lpatLayout.setVisibility(View.GONE);
                holder.inclTaxLpatText.setVisibility(View.GONE);
                lpatValueText.setVisibility(View.GONE);
            } else {
                lpatLayout.setVisibility(View.VISIBLE);
                holder.inclTaxLpatText.setVisibility(View.VISIBLE);
                lpatValueText.setVisibility(View.VISIBLE);
                TaxCalculator taxCalculator = new TaxCalculator();
                // Promotion price mode 1 applies ItemTotalPromotion to the item price. Any other
                // mode uses TaxCalculator.getDisplayTax.
                if (AppConfig.getPromotionPriceMode() != 1) {
                    ItemViewHolder.setLpatPrice(holder,
                            TaxCalculator.getDisplayTax(ItemViewHolder.getItemPrice(holder),
                            cursor.getInt(cursor.getColumnIndexOrThrow("TaxID")),
                            cursor.getString(cursor.getColumnIndexOrThrow("TaxGroupCode")),
                            cursor.getInt(cursor.getColumnIndexOrThrow("ItemNumber")),
                            cursor.getDouble(cursor.getColumnIndexOrThrow("UnitCost")),
                            false));
                } else {
                    ItemViewHolder.setLpatPrice(holder,
                            taxCalculator.calculateDisplayTax(ItemViewHolder.getItemPrice(holder),
                            cursor.getDouble(cursor.getColumnIndexOrThrow("ItemTotalPromotion"))));
                }
                // Shown rounded to SessionLoader.amountDecimals places. When per-unit LPAT is
                // enabled, performClick replaces it with the chosen unit's value.
                lpatValueText.setText(CommonUtils.formatDouble(
                        CommonUtils.roundDecimal(ItemViewHolder.getLpatPrice(holder), SessionLoader.amountDecimals)));
            }
            // With MOQ mode 1, the minimum order quantity is shown in auto-UOM form. Otherwise the
            // MOQ views are hidden only for a non-summary block; with no block they are left as
            // they are.
            if (AppConfig.getMoqMode() == 1) {
                TransactionItem record = new TransactionItem();
                record.setMinOrderDisplay(UnitMeasureUtils.getAutoUomForQty(context,
                        ItemViewHolder.getItemCodeText(holder).getText().toString(), ItemViewHolder.getMinOrderQty(holder)));
                ItemViewHolder.getMoqText(holder).setText(record.getMinOrderDisplay());
                ItemViewHolder.getMoqSeparator(holder).setVisibility(View.VISIBLE);
                ItemViewHolder.getMoqLayout(holder).setVisibility(View.VISIBLE);
            } else {
                OrderHomeBlock card = this.block;
                if (card != null && card.rank != 100) {
                    ItemViewHolder.getMoqSeparator(holder).setVisibility(View.GONE);
                    ItemViewHolder.getMoqLayout(holder).setVisibility(View.GONE);
                }
            }
            // MOQ icon mode 1 shows the icon, and setSoqIcon with soIcon false colors it from
            // minOrderQty.
            if (AppConfig.getMoqIconMode() == 1) {
                ItemViewHolder.getMoqImage(holder).setVisibility(View.VISIBLE);
                setSoqIcon(holder, false);
            } else {
                OrderHomeBlock card = this.block;
                if (card != null && card.rank != 100) {
                    ItemViewHolder.getMoqImage(holder).setVisibility(View.GONE);
                }
            }
            // RSP mode 0 hides the MRP caption and value. Any other mode sets the caption to the
            // RSP label, and the value is filled in the stock section below.
            if (AppConfig.getRspMode() == 0) {
                ItemViewHolder.getMrpTitleText(holder).setVisibility(View.GONE);
                ItemViewHolder.getMrpText(holder).setVisibility(View.GONE);
            } else {
                ItemViewHolder.getMrpTitleText(holder).setVisibility(View.VISIBLE);
                ItemViewHolder.getMrpText(holder).setVisibility(View.VISIBLE);
                ItemViewHolder.getMrpTitleText(holder).setText(context.getString(R.string.LblText_RSP));
            }
            OrderHomeBlock card = this.block;
            View consumedStockLayout = holder.consumedStockLayout;
            // Tile cards (sequence 1) skip this whole section. Their SO, stock, MRP value,
            // last-sales and lag views are left as inflated, or as a previous bind set them.
            if (card == null || card.getSequence() != 1) {
                // SO target mode 1 replaces the plain SO balance with three values, each in auto
                // display units: the suggested order, the target achieved and the SO balance.
                if (AppConfig.getSoTargetMode() != 1) {
                    ItemViewHolder.getSoBalanceText(holder).setText(ItemViewHolder.getSoDisplayQty(holder));
                } else {
                    ItemViewHolder.getSoBalanceText(holder).setVisibility(View.GONE);
                    ItemViewHolder.getStarIcon(holder).setVisibility(View.GONE);
                    ItemViewHolder.getTargetAchievedLayout(holder).setVisibility(View.VISIBLE);
                    ItemViewHolder.getSoTargetText(holder).setText(UnitMeasureUtils.getDisplayQty(
                            ItemViewHolder.getItemCode(holder), ItemViewHolder.getSuggestedOrder(holder), cursorItemNumber,
                            itemTypeCode));
                    ItemViewHolder.getTargetAchievedText(holder).setText(UnitMeasureUtils.getDisplayQty(
                            ItemViewHolder.getItemCode(holder), ItemViewHolder.getTargetAchieved(holder), cursorItemNumber,
                            itemTypeCode));
                    ItemViewHolder.getSoTargetBalanceText(holder).setText(ItemViewHolder.getSoDisplayQty(holder));
                }
                // Stock display mode 2 shows warehouse stock minus SO quantity, so Qty 50 with
                // SOQuantity 20 shows 30. Mode 1 shows warehouse stock plus a separate consumed
                // line. Other modes show warehouse stock alone and hide the consumed line.
                if (AppConfig.getStockDisplayMode() == 2) {
                    String stockText = UnitMeasureUtils.getAutoUomByItemCode(context, ItemViewHolder.getItemCode(holder),
                            warehouseStock - soQuantity);
                    ItemViewHolder.getWhStockText(holder).setText(stockText);
                    consumedStockLayout.setVisibility(View.GONE);
                } else if (AppConfig.getStockDisplayMode() != 1) {
                    String stockText = UnitMeasureUtils.getAutoUomByItemCode(context, ItemViewHolder.getItemCode(holder),
                            warehouseStock);
                    ItemViewHolder.getWhStockText(holder).setText(stockText);
                    consumedStockLayout.setVisibility(View.GONE);
                } else {
                    String stockText = UnitMeasureUtils.getAutoUomByItemCode(context, ItemViewHolder.getItemCode(holder),
                            warehouseStock);
                    String consumedText = UnitMeasureUtils.getAutoUomByItemCode(context, ItemViewHolder.getItemCode(holder),
                            soQuantity);
                    ItemViewHolder.getWhStockText(holder).setText(stockText);
                    consumedStockLayout.setVisibility(View.VISIBLE);
                    ItemViewHolder.getConsumedStockText(holder).setText(consumedText);
                }
                ItemViewHolder.getMrpText(holder).setText(AppConfig.currencySymbol + " " + CommonUtils.roundDecimal(mrp, 2));
                if (AppConfig.getLastSalesMode() != 0) {
                    ItemViewHolder.getLastSalesQuantityLayout(holder).setVisibility(View.VISIBLE);
                    String lastSalesText = UnitMeasureUtils.getAutoUomByItemCode(context, ItemViewHolder.getItemCode(holder),
                            lastSalesQuantity);
                    ItemViewHolder.getLastSalesQuantityText(holder).setText(lastSalesText);
                } else {
                    ItemViewHolder.getLastSalesQuantityLayout(holder).setVisibility(View.GONE);
                }
                // In a read-only session, orderMode -2 and -7 rows hide the stock, input, lag,
                // last-sales and price views.
                if (SyncState.getInstance().isReadOnly()) {
                    int mode = this.orderMode;
                    if (mode == -2 || mode == -7) {
                        ItemViewHolder.getCurrentStockLayout(holder).setVisibility(View.GONE);
                        ItemViewHolder.getInputDisplayUnits(holder).setVisibility(View.GONE);
                        ItemViewHolder.getLagInDaysLayout(holder).setVisibility(View.GONE);
                        ItemViewHolder.getLagSeparator(holder).setVisibility(View.GONE);
                        ItemViewHolder.getLagText(holder).setText("");
                        ItemViewHolder.getLastSalesQuantityLayout(holder).setVisibility(View.GONE);
                        ItemViewHolder.getTotalItemPriceText(holder).setVisibility(View.GONE);
                        ItemViewHolder.getItemPriceText(holder).setVisibility(View.GONE);
                        ItemViewHolder.getUnitPriceImage(holder).setVisibility(View.GONE);
                        lpatLayout.setVisibility(View.GONE);
                    }
                }
                ItemViewHolder.getCurrentStockText(holder)
                        .setText(UnitMeasureUtils.getAutoUomByItemCode(context, ItemViewHolder.getItemCode(holder), customerStock));
                // 8 is View.GONE and 0 is View.VISIBLE: the star is hidden when there is no SO
                // display quantity.
                ItemViewHolder.getStarIcon(holder).setVisibility(ItemViewHolder.getSoDisplayQty(holder).isEmpty() ? 8 : 0);
                int lagDaysMode = AppConfig.getLagDaysMode();
                // Lag days show unless lag mode is 1 or the session is read-only. A null LagDays
                // reads as 0, and any value not above 0, such as -3, is shown as 0. A non-numeric
                // value throws, and the bind ends in the outer catch.
                if (lagDaysMode != 1 && !SyncState.getInstance().isReadOnly()) {
                    ItemViewHolder.getLagInDaysLayout(holder).setVisibility(View.VISIBLE);
                    ItemViewHolder.getLagSeparator(holder).setVisibility(View.VISIBLE);
                    ItemViewHolder.getLagText(holder)
                            .setText(Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("LagDays"))
                            == null ? "0"
                            : cursor.getString(cursor.getColumnIndexOrThrow("LagDays"))) > 0
                            ? cursor.getString(cursor.getColumnIndexOrThrow("LagDays")) : "0");
                }
            }
            // Both per-unit price lists are rebuilt in unit order during the loop. They are
            // cleared first so a recycled holder does not keep earlier entries ahead of the new
            // ones.
            ItemViewHolder.getUnitPrices(holder).clear();
            ItemViewHolder.getUnitLpatPrices(holder).clear();
            String ohText = "";
            String averageSalesText = "";
            String roText = "";
            for (int index = 0; index < ItemViewHolder.getUnits(holder).size(); index++) {
                // Each pass inflates a new EditText, so watchers from earlier binds are not
                // carried over. The held quantity text below is set before the watcher is
                // attached, so filling it does not dispatch a CartItem.
                ItemViewHolder.setTrackChanges(holder, true);
                ItemUnit unit = ItemViewHolder.getUnits(holder).get(index);
                View inputView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.ll_input_qty, null);
                LinearLayout quantityLayout = inputView.findViewById(R.id.llQuantity);
                unit.setInputField((EditText) inputView.findViewById(R.id.etQuantity));
                TextView unitDescriptionText = inputView.findViewById(R.id.txtUnitDesc);
                TextView unitDescriptionSmallText = inputView.findViewById(R.id.txtUnitDescSamll);
                try {
                    // A "0" part is left out, so the input stays empty and its hint shows instead.
                    if (index < heldOrderQtyParts.length && !heldOrderQtyParts[index].equals("0")) {
                        unit.getInputField().setText(heldOrderQtyParts[index]);
                    }
                    if (index < ohQtyParts.length && !ohQtyParts[index].equals("0")) {
                        // Non-zero parts are collected as value, unit note and slash. With parts
                        // 2/0/5 and notes X, Y, Z this builds "2X/5Z/", and the trailing slash is
                        // trimmed after the loop.
                        ohText = new StringBuilder().append(ohText).append(ohQtyParts[index])
                                .append(unit.note).append("/").toString();
                    }
                    if (index < roQtyParts.length && !roQtyParts[index].equals("0")) {
                        roText = new StringBuilder().append(roText).append(roQtyParts[index])
                                .append(unit.note).append("/").toString();
                    }
                    if (index < averageSalesParts.length && !averageSalesParts[index].equals("0")) {
                        averageSalesText = averageSalesText + averageSalesParts[index] + unit.note + "/";
                    }
                } catch (Exception e) {
                    AppLogger.logError("onBindViewHolder", e, "OrderHomeDefaultAdapter");
                }
                // Unit price scaled by the unit ratio: base price 2.50 for a unit with numerator
                // 12 and denominator 1 gives 30.00. performClick shows this entry for the chosen
                // unit.
                ItemViewHolder.getUnitPrices(holder)
                        .add(Double.valueOf(ItemViewHolder.getUnitPrice(holder) * unit.getNumerator() / unit.getDenominator()));
                // The LPAT list is filled only in per-unit mode 1; performClick checks that it is
                // non-empty before reading from it.
                if (AppConfig.getLpatPerUnitMode() == 1) {
                    ArrayList<Double> lpatPrices = ItemViewHolder.getUnitLpatPrices(holder);
                    double lpatPrice = ItemViewHolder.getLpatPrice(holder);
                    lpatPrices.add(Double.valueOf(unit.getNumerator() / unit.getDenominator() * lpatPrice));
                }
                // Copies the loop index into a local that the listeners below can capture.
                int unitIndex = index;
                // Both the input and its surrounding layout route touches to
                // customKeyBoardOnTouch. Returning true consumes the event, so the EditText's own
                // touch handling does not run.
                View.OnTouchListener touchListener = new View.OnTouchListener() {
                    @Override
                    public final boolean onTouch(View view, MotionEvent event) {
                        ItemUnit touchedUnit = unit;
                        EditText input = touchedUnit.inputField;
                        OrderHomeDefaultAdapter.customKeyBoardOnTouch(OrderHomeDefaultAdapter.this, holder, input,
                                touchedUnit, unitIndex);
                        return true;
                    }
                };
                quantityLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public final boolean onTouch(View view, MotionEvent event) {
                        ItemUnit touchedUnit = unit;
                        EditText input = touchedUnit.inputField;
                        OrderHomeDefaultAdapter.customKeyBoardOnTouch(OrderHomeDefaultAdapter.this, holder, input,
                                touchedUnit, unitIndex);
                        return true;
                    }
                });
                unit.getInputField().setOnTouchListener(touchListener);
                TextView quantityInput = unit.getInputField();
                quantityInput.addTextChangedListener(new TextWatcher() {
                    @Override
                    public final void afterTextChanged(Editable editable) {
                        ItemViewHolder item = holder;
                        if (item.trackChanges) {
                            item.quantity = 0.0;
                            item.quantityUom1 = 0.0;
                            OrderHomeDefaultAdapter adapter = OrderHomeDefaultAdapter.this;
                            adapter.displayQty = "";
                            adapter.uomList = "";
                            CartItem cartItem = new CartItem();
                            cartItem.itemNumber = item.itemNumber;
                            cartItem.itemCode = item.itemCodeText.getText().toString();
                            cartItem.description = description;
                            boolean noUom1 = AppConfig.quantityUom1.equals("");
                            ArrayList<ItemUnit> units = item.units;
                            double uom1Numerator = 0.0;
                            double uom1Denominator = 0.0;
                            // Looks up the ratio of the configured UOM1 unit. If it is not
                            // configured or not among the row's units, both values stay 0, and
                            // quantityUom1 is not accumulated below.
                            if (!noUom1) {
                                for (ItemUnit candidate : units) {
                                    if (candidate.name.equals(AppConfig.quantityUom1)) {
                                        uom1Numerator = candidate.numerator;
                                        uom1Denominator = candidate.denominator;
                                        break;
                                    }
                                }
                            }
                            double wholesaleNumerator = 0.0;
                            double wholesaleDenominator = 0.0;
                            Context adapterContext = adapter.context;
                            for (ItemUnit entry : units) {
                                // An empty input counts as 0, so clearing a field removes its
                                // share from the total.
                                String enteredText = "0";
                                EditText input = entry.inputField;
                                if (input != null) {
                                    if (!input.getText().toString().isEmpty()) {
                                        enteredText = entry.inputField.getText().toString();
                                    }
                                    try {
                                        // Entries longer than five characters, such as 123456,
                                        // raise a non-cancelable prompt whose button is handled by
                                        // QuantityDialogOkListener for this unit. The entry is
                                        // still parsed and counted in this pass.
                                        if (enteredText.length() > 5) {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(adapterContext);
                                            builder.setTitle(adapterContext.getResources()
                                                    .getString(R.string.Msg_Prompt))
                                                    .setMessage(adapterContext.getResources()
                                                    .getString(R.string.Msg_Invalid_Quantity))
                                                    .setCancelable(false)
                                                    .setNeutralButton(adapterContext.getResources()
                                                    .getString(R.string.Msg_Ok),
                                                    new QuantityDialogOkListener(entry));
                                            builder.create().show();
                                        }
                                    } catch (Exception e) {
                                        AppLogger.logException("Validate quantity ", e, "OrderHomeDefaultAdapter", true);
                                    }
                                    // Converts the entry to base units. Example: unit X (numerator
                                    // 12, denominator 1) holding "2" and unit Y (1/1) holding "5"
                                    // give 24 + 5 = 29.
                                    double entered = Double.parseDouble(enteredText);
                                    double baseQuantity = entry.numerator * entered / entry.denominator;
                                    item.quantity += baseQuantity;
                                    // UOM1 total: entries in the UOM1 unit are added as typed, and
                                    // others are converted from base units. With UOM1 = X (12/1),
                                    // "2" in X adds 2, and "5" in Y adds 5 x 1 / 12, about 0.417.
                                    if (!AppConfig.quantityUom1.equals("") && uom1Numerator != 0.0
                                            || uom1Denominator != 0.0 && uom1Numerator != 0.0) {
                                        if (!AppConfig.quantityUom1.equals(entry.name)) {
                                            entered = baseQuantity * uom1Denominator / uom1Numerator;
                                        }
                                        item.quantityUom1 += entered;
                                    }
                                    String unitCode = entry.name;
                                    // Every unit with an input adds its name, whether or not a
                                    // value was typed into it.
                                    adapter.uomList = adapter.uomList + unitCode;
                                    adapter.uomList = adapter.uomList + "/";
                                    // Wholesale quantity mode 1 uses the unit named by the default
                                    // UOM preference. Mode 2 uses the base unit, with conversion1
                                    // as numerator and 1 as denominator. With no match the ratio
                                    // stays 0, and wholesaleQty is not set.
                                    float wholesaleMode = AppConfig.wholesaleQtyMode;
                                    if (wholesaleMode == 1.0F) {
                                        if (entry.name.equalsIgnoreCase(AppPreferences.defaultUom.toUpperCase())) {
                                            wholesaleDenominator = entry.denominator;
                                            wholesaleNumerator = entry.numerator;
                                        }
                                    } else if (wholesaleMode == 2.0F && entry.name.equalsIgnoreCase(item.baseUom)) {
                                        wholesaleNumerator = item.conversion1;
                                        wholesaleDenominator = 1.0;
                                    }
                                }
                            }
                            if (wholesaleDenominator > 0.0) {
                                // Example for mode 2: quantity 29 with conversion1 12 gives 29 x 1
                                // / 12, about 2.417.
                                cartItem.wholesaleQty = item.quantity * wholesaleDenominator / wholesaleNumerator;
                            }
                            // The display text is regenerated from the base quantity, so it
                            // follows how UnitMeasureUtils splits the total rather than exactly
                            // what was typed.
                            adapter.displayQty = UnitMeasureUtils.getAutoUomByItemCode(adapterContext, item.itemCode, item.quantity);
                            if (!adapter.uomList.isEmpty()) {
                                String uoms = adapter.uomList;
                                adapter.uomList = uoms.substring(0, uoms.length() - 1);
                            }
                            StringBuilder builder;
                            double amount;
                            if (AppConfig.lpatEnabled == 1) {
                                TaxCalculator taxCalculator = new TaxCalculator();
                                int promotionMode = AppConfig.promotionPriceMode;
                                // The cursor captured from bindItem is moved to this row's
                                // position before the tax columns are read. The cursor may have
                                // been moved after this bind, including by the previous-row peek
                                // at the end of bindItem.
                                Cursor rowCursor = cursor;
                                rowCursor.moveToPosition(position);
                                item.lpatPrice = promotionMode == 1
                                        ? taxCalculator.calculateDisplayTax(item.itemPrice,
                                        rowCursor.getDouble(rowCursor.getColumnIndexOrThrow("ItemTotalPromotion")))
                                        : TaxCalculator.getDisplayTax(item.itemPrice,
                                        rowCursor.getInt(rowCursor.getColumnIndexOrThrow("TaxID")),
                                        rowCursor.getString(rowCursor.getColumnIndexOrThrow("TaxGroupCode")),
                                        rowCursor.getInt(rowCursor.getColumnIndexOrThrow("ItemNumber")),
                                        rowCursor.getDouble(rowCursor.getColumnIndexOrThrow("UnitCost")),
                                        false);
                                builder = new StringBuilder();
                                builder.append(AppConfig.currencySymbol);
                                builder.append(" ");
                                // With LPAT enabled, the total is the tax-inclusive unit price
                                // times quantity, formatted without rounding first. Otherwise
                                // totalPrice is rounded to two decimals and stored on the holder.
                                amount = item.lpatPrice * item.quantity;
                            } else {
                                item.totalPrice = CommonUtils.roundDecimal(item.quantity * item.unitPrice, 2);
                                builder = new StringBuilder();
                                builder.append(AppConfig.currencySymbol);
                                builder.append(" ");
                                amount = item.totalPrice;
                            }
                            String totalText = builder.append(CommonUtils.formatDouble(amount)).toString();
                            item.totalItemPriceText.setText(totalText);
                            ItemUnit editedUnit = unit;
                            // 8 is GONE and 0 is VISIBLE. Once a non-zero value is typed, the full
                            // unit label hides and the small label takes its place. When the full
                            // label is visible, the small one is made INVISIBLE (4), so it still
                            // keeps its space.
                            int descriptionVisibility = !editedUnit.inputField.getText().toString().isEmpty()
                                    && !editedUnit.inputField.getText().toString().equalsIgnoreCase("0") ? 8
                                    : 0;
                            View descriptionView = unitDescriptionText;
                            descriptionView.setVisibility(descriptionVisibility);
                            int smallVisibility = descriptionView.getVisibility() == 0 ? 4 : 0;
                            unitDescriptionSmallText.setVisibility(smallVisibility);
                            // A new long-click listener bound to this holder is attached on each
                            // change.
                            OrderItemLongClickListener longClickListener = new OrderItemLongClickListener(item, item);
                            item.itemView.setOnLongClickListener(longClickListener);
                            cartItem.quantity = item.quantity;
                            cartItem.displayQty = adapter.displayQty;
                            cartItem.uomList = adapter.uomList;
                            cartItem.discount = 0.0;
                            cartItem.itemTypeCode = item.itemTypeCode;
                            cartItem.entryMode = !adapter.editMode ? 1 : 5;
                            cartItem.taxId = item.taxId;
                            cartItem.quantityUom1 = item.quantityUom1;
                            cartItem.baseUom = item.baseUom;
                            cartItem.minOrderQty = item.minOrderQty;
                            cartItem.maxOrderQty = item.maxOrderQty;
                            // Every change that reaches this point dispatches a CartItem,
                            // including one that brings the quantity to 0.
                            RouteDataHelper.getInstance().dispatchEvent(cartItem);
                            // With the MOQ icon enabled, the MOQ status is refreshed first; the SO
                            // star is refreshed in every case.
                            if (AppConfig.moqIconEnabled == 1) {
                                adapter.setSoqIcon(item, false);
                            }
                            adapter.setSoqIcon(item, true);
                            // 8 is GONE and 0 is VISIBLE: the cart tick shows only for a positive
                            // quantity.
                            item.productThumbImageTick.setVisibility(!(item.quantity > 0.0) ? 8 : 0);
                            // A typed "0" is cleared and shown as a hint instead. Clearing fires
                            // this watcher again with an empty field, which counts as 0, so the
                            // totals come out the same and the second pass does not reach this
                            // branch.
                            if (editedUnit.inputField.getText().toString().equalsIgnoreCase("0")) {
                                editedUnit.inputField.getText().clear();
                                editedUnit.inputField.setHint("0");
                            }
                        }
                    }

                    @Override
                    public final void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
                    }

                    @Override
                    public final void onTextChanged(CharSequence sequence, int start, int before, int count) {
                    }
                });
                // Tapping the row body on a summary card opens product details. Otherwise the row
                // being left is rewritten from its quantity, and the keypad moves to this row's
                // first unit.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        AppLogger.log("onClick ", "OrderHomeDefaultAdapter", 2, "TRACE", false);
                        OrderHomeDefaultAdapter adapter = OrderHomeDefaultAdapter.this;
                        if (!adapter.readOnly) {
                            try {
                                OrderHomeBlock clickCard = adapter.block;
                                ItemViewHolder item = holder;
                                if (clickCard != null && clickCard.rank == 100) {
                                    item.onItemClickedFromSummary(item);
                                    return;
                                }
                                ItemViewHolder selected = adapter.selectedHolder;
                                if (selected != item) {
                                    adapter.updateAutoUom(selected);
                                }
                                item.units.get(0).inputField.requestFocus();
                                ArrayList<ItemUnit> units = item.units;
                                adapter.performClick(item, units.get(0).inputField, units.get(0), 0);
                            } catch (Exception e) {
                                AppLogger.logException("onClick ", e, "OrderHomeDefaultAdapter", true);
                            }
                        }
                    }
                });
                // The enlarged image reads ProductImageURL from the owning fragment's
                // productAdapter cursor at this position, not from this adapter's cursor, and
                // passes every semicolon-separated URL. An empty first URL shows a long toast
                // instead.
                ItemViewHolder.getProductThumbImage(holder).setOnClickListener(new DebouncedViewClickListener() {
                    @Override
                    public final void handleClick(View view) {
                        OrderHomeFragment fragment = ((ProductDetailsLauncher) OrderHomeDefaultAdapter.this.productClickListener).owner;
                        // If that cursor cannot move to the position, the tap does nothing.
                        if (fragment.productAdapter.cursor.moveToPosition(position)) {
                            try {
                                Cursor imageCursor = fragment.productAdapter.cursor;
                                String[] imageUrls = imageCursor.getString(imageCursor.getColumnIndex("ProductImageURL"))
                                        .split("\\s*;\\s*");
                                if (imageUrls != null && !imageUrls[0].equalsIgnoreCase("")) {
                                    Cursor dateCursor = fragment.productAdapter.cursor;
                                    String modifiedDateTime = dateCursor.getString(dateCursor.getColumnIndexOrThrow("ModifiedDateTime"));
                                    FragmentManager fragmentManager = fragment.getActivity().getSupportFragmentManager();
                                    DialogFragment dialog = ImageViewDialogFragment.newInstance(imageUrls, modifiedDateTime);
                                    dialog.setStyle(DialogFragment.STYLE_NO_FRAME, 0);
                                    dialog.show(fragmentManager, "ImageViewDlg");
                                } else {
                                    Toast.makeText(fragment.getActivity(),
                                            fragment.getResources().getString(R.string.TextMsg_For_EnlargedImag),
                                            1).show();
                                }
                            } catch (Exception e) {
                                AppLogger.logException("onImageClickClick", e, "OrderHomeFragment", true);
                            }
                        }
                    }
                });
                int descriptionVisibility;
                // The initial label state mirrors the watcher: a held quantity other than 0 hides
                // the full label and shows the small one.
                if (!unit.getInputField().getText().toString().isEmpty()
                        && !unit.getInputField().getText().toString().equalsIgnoreCase("0")) {
                    descriptionVisibility = 8;
                } else {
                    descriptionVisibility = 0;
                }
                unitDescriptionText.setVisibility(descriptionVisibility);
                unitDescriptionSmallText.setVisibility(unitDescriptionText.getVisibility() == 0 ? 4 : 0);
                ViewGroup.MarginLayoutParams params;
                // A single unit gets a fixed width from a dimension resource; several units share
                // the row with weight 0.5 each.
                if (ItemViewHolder.getUnits(holder).size() == 1) {
                    int width = (int) context.getResources().getDimension(2131165419);
                    params = new LinearLayout.LayoutParams(width, -2);
                } else {
                    params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5F);
                }
                // 10dp margin in pixels
                int margin = (int) (context.getResources().getDisplayMetrics().density * 10.0F + 0.5F);
                // Example: at density 2.0, 10 x 2 + 0.5 = 20.5 truncates to 20 px, so the 0.5
                // rounds to the nearest pixel. The margin is applied on the right and bottom only.
                params.setMargins(0, 0, margin, margin);
                quantityLayout.setLayoutParams(params);
                unitDescriptionText.setTextColor(context.getResources().getColor(R.color.black));
                unitDescriptionSmallText.setTextColor(context.getResources().getColor(R.color.black));
                unitDescriptions[unitIndex] = unit.note;
                // The full label appends the unit ratio when it exceeds 1, so a unit noted X with
                // numerator 12 and denominator 1 reads "X(12)". A ratio of 1 or less shows the
                // note alone.
                unitDescriptionText.setText(new StringBuilder().append(unit.note)
                        .append(unit.getNumerator() / unit.getDenominator() > 1.0
                        ? "(" + CommonUtils.formatDouble(unit.getNumerator() / unit.getDenominator()) + ")" : "")
                        .toString());
                unitDescriptionSmallText.setText(unit.note);
                // A view that already has a parent cannot be added to another; addView would throw
                // IllegalStateException, so the view is detached first.
                if (quantityLayout.getParent() != null) {
                    ((ViewGroup) quantityLayout.getParent()).removeView(quantityLayout);
                }
                quantityLayout.setOnClickListener(null);
                ItemViewHolder.getInputDisplayUnits(holder).addView(quantityLayout);
            }
            // Drops the trailing slash left by the accumulation loop, so "2X/5Z/" becomes "2X/5Z".
            if (!ohText.isEmpty()) {
                ohText = ohText.substring(0, ohText.length() - 1);
            }
            if (!averageSalesText.isEmpty()) {
                averageSalesText = averageSalesText.substring(0, averageSalesText.length() - 1);
            }
            if (!roText.isEmpty()) {
                roText = roText.substring(0, roText.length() - 1);
            }
            // Order history shows only for a positive OH quantity. SourceOfData 0 and 1 each pick
            // their own icon, and every other value uses the third. The since text is the history
            // quantity followed by a relative time with one-minute resolution.
            if (!(ItemViewHolder.getOhQuantity(holder) > 0.0)) {
                ItemViewHolder.getOrderHistoryLayout(holder).setVisibility(View.GONE);
            } else {
                ItemViewHolder.getOrderHistoryLayout(holder).setVisibility(View.VISIBLE);
                if (ItemViewHolder.getSourceOfData(holder) == 0) {
                    ItemViewHolder.getDocumentSourceImage(holder).setImageResource(R.mipmap.ic_salesman);
                } else if (ItemViewHolder.getSourceOfData(holder) == 1) {
                    ItemViewHolder.getDocumentSourceImage(holder).setImageResource(R.mipmap.ic_retailer);
                } else {
                    ItemViewHolder.getDocumentSourceImage(holder).setImageResource(R.mipmap.ic_telecaller);
                }
                ItemViewHolder.getSinceText(holder)
                        .setText(ohText + " about "
                        + DateUtils.getRelativeTimeSpanString(CommonUtils.parseDateTime(cursor.getString(cursor.getColumnIndexOrThrow("DocumentDate"))),
                        System.currentTimeMillis(), 60000L));
            }
            // Average sales show only when positive, with the period from AppConfig placed between
            // two labels.
            if (ItemViewHolder.getAverageSales(holder) <= 0) {
                ItemViewHolder.getAverageSalesLayout(holder).setVisibility(View.GONE);
            } else {
                ItemViewHolder.getAverageSalesLayout(holder).setVisibility(View.VISIBLE);
                ItemViewHolder.getAverageSalesText(holder)
                        .setText(averageSalesText + " " + context.getString(R.string.Lbl_Suggest_Avg) + " "
                        + AppConfig.getAverageSalesPeriod() + " " + context.getString(R.string.Lbl_Inv));
            }
            // The held-order line shows only for a positive RO quantity, using the trimmed
            // per-unit text built in the loop.
            if (!(ItemViewHolder.getRoQuantity(holder) > 0.0)) {
                ItemViewHolder.getXoHeldOrderLayout(holder).setVisibility(View.GONE);
            } else {
                ItemViewHolder.getXoHeldOrderLayout(holder).setVisibility(View.VISIBLE);
                ItemViewHolder.getXoHeldOrderQuantityText(holder).setText(roText);
            }
            // findViewById returns null when the inflated layout lacks the view, so the optional
            // icons are checked for null before use.
            if (ItemViewHolder.getPromotionImage(holder) != null) {
                if (ItemViewHolder.getPromotionPlanNumber(holder) != 0) {
                    ItemViewHolder.getPromotionImage(holder).setVisibility(View.VISIBLE);
                    ItemViewHolder.getPromotionImage(holder).setBackgroundResource(R.mipmap.rv_row_promotion);
                } else {
                    ItemViewHolder.getPromotionImage(holder).setVisibility(View.GONE);
                }
            }
            ItemViewHolder.setHistoryQuantity(holder,
                    cursor.getDouble(cursor.getColumnIndexOrThrow("HistoryItemQuantity")));
            if (ItemViewHolder.getMocHistoryIcon(holder) != null) {
                // MOC history icon visibility comes from HistoryUtils.hasMocHistory, given the
                // row's units and HistoryItemQuantity.
                if (HistoryUtils.hasMocHistory(ItemViewHolder.getUnits(holder), ItemViewHolder.getHistoryQuantity(holder))) {
                    ItemViewHolder.getMocHistoryIcon(holder).setVisibility(View.VISIBLE);
                    ItemViewHolder.getMocHistoryIcon(holder).setBackgroundResource(R.mipmap.rv_row_moc_history);
                } else {
                    ItemViewHolder.getMocHistoryIcon(holder).setVisibility(View.GONE);
                }
            }
            // Short description mode 1 replaces the item code caption. This runs after the
            // display-quantity lookups above that read itemCodeText, so those lookups used the
            // item code set earlier.
            if (AppConfig.getShortDescriptionMode() != 1) {
                ItemViewHolder.getItemCodeText(holder).setText(ItemViewHolder.getItemCode(holder));
            } else {
                ItemViewHolder.setShortDescription(holder,
                        cursor.getString(cursor.getColumnIndexOrThrow("ShortDescription")));
                ItemViewHolder.getItemCodeText(holder).setText(ItemViewHolder.getShortDescription(holder));
            }
            // Without LPAT, the line total uses the totalPrice computed from the held quantity.
            // With LPAT, the tax-inclusive price is computed again, separately from the LPAT
            // display section, and multiplied by the held quantity.
            if (AppConfig.getLpatEnabled() != 1) {
                ItemViewHolder.getTotalItemPriceText(holder).setText(AppConfig.currencySymbol + " "
                        + CommonUtils.formatDouble(ItemViewHolder.getTotalPrice(holder)));
            } else {
                TaxCalculator taxCalculator = new TaxCalculator();
                ItemViewHolder.setLpatPrice(holder,
                        AppConfig.getPromotionPriceMode() == 1
                        ? taxCalculator.calculateDisplayTax(ItemViewHolder.getItemPrice(holder),
                        cursor.getDouble(cursor.getColumnIndexOrThrow("ItemTotalPromotion")))
                        : TaxCalculator.getDisplayTax(ItemViewHolder.getItemPrice(holder),
                        cursor.getInt(cursor.getColumnIndexOrThrow("TaxID")),
                        cursor.getString(cursor.getColumnIndexOrThrow("TaxGroupCode")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("ItemNumber")),
                        cursor.getDouble(cursor.getColumnIndexOrThrow("UnitCost")),
                        false));
                ItemViewHolder.getTotalItemPriceText(holder).setText(AppConfig.currencySymbol + " "
                        + CommonUtils.formatDouble(ItemViewHolder.getLpatPrice(holder) * ItemViewHolder.getQuantity(holder)));
            }
            ItemViewHolder.getItemPriceText(holder)
                    .setText(String.valueOf(CommonUtils.roundDecimal(ItemViewHolder.getUnitPrice(holder), 2)));
            itemView.setOnLongClickListener(new OrderItemLongClickListener(holder, holder));
            // Mode -5 prefills inputs from the SO display quantity and mode -6 from the RO display
            // quantity. Either happens only when at least one part is neither empty nor "0".
            int mode = this.orderMode;
            if (mode == -5) {
                String[] soParts = ItemViewHolder.getSoDisplayQty(holder).split("/");
                boolean hasQuantity = false;
                for (String part : soParts) {
                    if (!part.equals("0") && !part.isEmpty()) {
                        hasQuantity = true;
                    }
                }
                if (hasQuantity) {
                    for (int index = 0; index < ItemViewHolder.getUnits(holder).size(); index++) {
                        if (index < soParts.length) {
                            // trackChanges is set false so the prefill does not make the watcher
                            // dispatch. performClick sets it back to true when this row gets the
                            // keypad. The cursor is placed at the end of each prefilled value.
                            ItemViewHolder.setTrackChanges(holder, false);
                            ItemViewHolder.getUnits(holder).get(index).getInputField().setText(soParts[index]);
                            ItemViewHolder.getUnits(holder).get(index).getInputField()
                                    .setSelection(ItemViewHolder.getUnits(holder).get(index).getInputField()
                                    .getText().length());
                        }
                    }
                }
            } else if (mode == -6) {
                String[] roParts = ItemViewHolder.getRoDisplayQty(holder).split("/");
                boolean hasQuantity = false;
                for (String part : roParts) {
                    if (!part.equals("0") && !part.isEmpty()) {
                        hasQuantity = true;
                    }
                }
                if (hasQuantity) {
                    for (int index = 0; index < ItemViewHolder.getUnits(holder).size(); index++) {
                        if (index < roParts.length) {
                            ItemViewHolder.setTrackChanges(holder, false);
                            ItemViewHolder.getUnits(holder).get(index).getInputField().setText(roParts[index]);
                            ItemViewHolder.getUnits(holder).get(index).getInputField()
                                    .setSelection(ItemViewHolder.getUnits(holder).get(index).getInputField()
                                    .getText().length());
                        }
                    }
                }
            }
            // Keeps a recycled holder consistent: the tick is shown for a positive held quantity
            // and hidden at exactly 0.
            if (ItemViewHolder.getQuantity(holder) > 0.0) {
                ItemViewHolder.getProductThumbImageTick(holder).setVisibility(View.VISIBLE);
                ItemViewHolder.getProductThumbImageTick(holder).setImageResource(R.mipmap.ic_saleman_cart);
            } else if (ItemViewHolder.getQuantity(holder) == 0.0) {
                ItemViewHolder.getProductThumbImageTick(holder).setVisibility(View.GONE);
            }
            if (ItemViewHolder.getRetailerProductImage(holder) != null) {
                if (ItemViewHolder.getEnableForRetailer(holder) != 0) {
                    ItemViewHolder.getRetailerProductImage(holder).setVisibility(View.VISIBLE);
                } else {
                    ItemViewHolder.getRetailerProductImage(holder).setVisibility(View.GONE);
                }
            }
            // Out-of-stock mode 1 marks rows whose InventoryStock is exactly 0: the label shows
            // and the thumbnail is dimmed. Otherwise the color filter and alpha are reset, since a
            // recycled holder may still be dimmed. outOfStock later makes performClick hide the
            // keypad layout.
            if (AppConfig.getOutOfStockMode() != 1) {
                ItemViewHolder.getOutOfStockText(holder).setVisibility(View.GONE);
                ImageView thumbnail = ItemViewHolder.getProductThumbImage(holder);
                try {
                    thumbnail.setColorFilter(null);
                    thumbnail.setAlpha(255);
                } catch (Exception ignored) {
                }
                ItemViewHolder.setOutOfStock(holder, false);
            } else {
                boolean outOfStock;
                if (cursor.getDouble(cursor.getColumnIndexOrThrow("InventoryStock")) == 0.0) {
                    ItemViewHolder.getOutOfStockText(holder).setVisibility(View.VISIBLE);
                    CommonUtils.dimImage(ItemViewHolder.getProductThumbImage(holder));
                    outOfStock = true;
                } else {
                    ItemViewHolder.getOutOfStockText(holder).setVisibility(View.GONE);
                    ImageView thumbnail = ItemViewHolder.getProductThumbImage(holder);
                    try {
                        thumbnail.setColorFilter(null);
                        thumbnail.setAlpha(255);
                    } catch (Exception ignored) {
                    }
                    outOfStock = false;
                }
                ItemViewHolder.setOutOfStock(holder, outOfStock);
            }
            // Recomputes the SO star once the quantity, SO and norm fields are all set for this
            // row.
            setSoqIcon(holder, true);
            int coverageMode = AppConfig.getCoverageMode();
            OrderHomeBlock coverageCard = this.block;
            // Coverage icons appear when coverage mode is non-zero and the card is not a tile
            // card. normFlag is 1 when any norm definition with coverageIndicator 1 has its Norm
            // column set to 1 for this row, and 0 otherwise.
            if (coverageMode != 0 && (coverageCard == null || coverageCard.getSequence() != 1)) {
                ItemViewHolder.getCoverageIndicator(holder).setVisibility(View.VISIBLE);
                Iterator<NormDefinition> norms = SyncState.getInstance().normDefinitions.iterator();
                int normFlag;
                while (true) {
                    if (!norms.hasNext()) {
                        normFlag = 0;
                        break;
                    }
                    NormDefinition norm = norms.next();
                    if (norm.coverageIndicator == 1
                            && cursor.getInt(cursor.getColumnIndexOrThrow("Norm" + norm.binaryPosition)) == 1) {
                        normFlag = norm.coverageIndicator;
                        break;
                    }
                }
                String documentDate = cursor.getString(cursor.getColumnIndexOrThrow("DocumentDate"));
                RecyclerView.LayoutParams rowParams = null;
                if (isCoverageAchieved(ItemViewHolder.getTargetAchieved(holder), ItemViewHolder.getSuggestedOrder(holder),
                        normFlag, documentDate)) {
                    ItemViewHolder.getCoverageIndicator(holder)
                            .setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_perfect_green));
                    // coverageIndicator 1 keeps only achieved rows and 2 keeps only rows not
                    // achieved. Any other value leaves rowParams null, so visibility and params
                    // stay as set earlier.
                    int filter = this.coverageIndicator;
                    if (filter == 1) {
                        itemView.setVisibility(View.VISIBLE);
                        rowParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
                    } else if (filter == 2) {
                        itemView.setVisibility(View.GONE);
                        rowParams = new RecyclerView.LayoutParams(0, 0);
                    }
                } else {
                    ItemViewHolder.getCoverageIndicator(holder)
                            .setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_perfect_red));
                    int filter = this.coverageIndicator;
                    if (filter == 1) {
                        itemView.setVisibility(View.GONE);
                        rowParams = new RecyclerView.LayoutParams(0, 0);
                    } else if (filter == 2) {
                        itemView.setVisibility(View.VISIBLE);
                        rowParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
                    }
                }
                if (rowParams != null) {
                    itemView.setLayoutParams(rowParams);
                }
            } else {
                ItemViewHolder.getCoverageIndicator(holder).setVisibility(View.GONE);
            }
            // Uses the image of the first NormImage whose normId is 0 or more and whose Norm
            // column is non-zero for this row. A missing column throws, and that entry is skipped.
            // If nothing matches, the image view is hidden.
            Iterator<NormImage> normImages = SyncState.getInstance().getNormImages().iterator();
            String normImageUrl;
            while (true) {
                if (!normImages.hasNext()) {
                    normImageUrl = "";
                    break;
                }
                NormImage normImage = normImages.next();
                try {
                    if (normImage.getNormId() <= -1
                            || cursor.getInt(cursor.getColumnIndexOrThrow("Norm" + normImage.getNormId())) == 0) {
                        continue;
                    }
                    normImageUrl = normImage.getImageUrl();
                } catch (Exception e) {
                    continue;
                }
                break;
            }
            if (normImageUrl != null && !normImageUrl.isEmpty()) {
                ItemViewHolder.getOrderNormImage(holder).setVisibility(View.VISIBLE);
                BaseRequestOptions<RequestOptions> options = new RequestOptions();
                options.placeholder(R.drawable.category_default);
                options.signature(new ObjectKey(cursor.getString(cursor.getColumnIndexOrThrow("ModifiedDateTime"))));
                options.centerCrop();
                options.fitCenter();
                Glide.with(context).load(normImageUrl).apply(options).into(ItemViewHolder.getOrderNormImage(holder));
            } else {
                ItemViewHolder.getOrderNormImage(holder).setVisibility(View.GONE);
            }
            // Peeks at the previous row's hierarchy code and then moves back, because later reads
            // use the cursor at position. At position 0 the row is compared with itself, which is
            // why the checks below also require position > 0.
            cursor.moveToPosition(position > 0 ? position - 1 : 0);
            String previousHierarchyCode = cursor.getString(cursor.getColumnIndex("HierarchyCode"));
            cursor.moveToPosition(position);
            String currentHierarchyCode = cursor.getString(cursor.getColumnIndexOrThrow("HierarchyCode"));
            // Grouping mode 1 changes the main layout margins only when both hierarchy codes are
            // known. Rows that start a hierarchy get the normal divider margin on the top and both
            // sides.
            if (AppConfig.getHierarchyGroupingMode() == 1) {
                ViewGroup.MarginLayoutParams layoutParams = (LinearLayout.LayoutParams) ItemViewHolder.getMainLayout(holder)
                        .getLayoutParams();
                int dividerMargin = (int) context.getResources()
                        .getDimension(R.dimen.list_view_main_row_divider_margin_v2);
                int dividerHeight = (int) context.getResources()
                        .getDimension(R.dimen.list_view_main_row_divider_height_v2);
                if (previousHierarchyCode != null && currentHierarchyCode != null) {
                    // Rows of the same hierarchy are joined by pulling them up over the divider
                    if (currentHierarchyCode.equals(previousHierarchyCode) && position > 0) {
                        layoutParams.setMargins(dividerMargin, -dividerHeight, dividerMargin, 0);
                    } else {
                        layoutParams.setMargins(dividerMargin, dividerMargin, dividerMargin, 0);
                    }
                }
            }
            // With hierarchy SO mode 1, each hierarchy's net SO is computed once through getNetSo,
            // and later rows with the same code read it from netSoCache. Otherwise the row's own
            // SO order is used as netSo.
            if (AppConfig.getHierarchySoMode() == 1 && ItemViewHolder.getHierarchyCode(holder) != null) {
                HashMap<String, Double> cache = this.netSoCache;
                double netSo;
                if (cache != null && !cache.containsKey(ItemViewHolder.getHierarchyCode(holder))) {
                    netSo = getNetSo(holder);
                    cache.put(ItemViewHolder.getHierarchyCode(holder), netSo);
                } else {
                    netSo = cache.get(ItemViewHolder.getHierarchyCode(holder));
                }
                ItemViewHolder.setNetSo(holder, netSo);
            } else {
                ItemViewHolder.setNetSo(holder, ItemViewHolder.getSoOrder(holder));
            }
            // The first row of each hierarchy group carries the group header, and following rows
            // hide it. With hierarchy SO mode 1, the per-row SO balance is hidden, and the header
            // shows the hierarchy name and the net SO rounded to amountDecimals.
            if (previousHierarchyCode != null && currentHierarchyCode != null) {
                if (currentHierarchyCode.equals(previousHierarchyCode) && position > 0) {
                    ItemViewHolder.getHierarchyHeader(holder).setVisibility(View.GONE);
                    if (AppConfig.getHierarchySoMode() == 1) {
                        ItemViewHolder.getSoBalanceText(holder).setVisibility(View.GONE);
                    }
                } else if (AppConfig.getHierarchySoMode() == 1) {
                    ItemViewHolder.getSoBalanceText(holder).setVisibility(View.GONE);
                    ItemViewHolder.getHierarchyHeader(holder).setVisibility(View.VISIBLE);
                    double netSo = ItemViewHolder.getNetSo(holder);
                    // A positive net SO refreshes the star. setSoqIcon reads its target from netSo
                    // when a wholesale unit is set and hierarchy SO is enabled.
                    if (netSo > 0.0) {
                        setSoqIcon(holder, true);
                    }
                    ItemViewHolder.getHierarchyNameText(holder).setText(getHierarchyName(currentHierarchyCode));
                    ItemViewHolder.getNetSoQtyText(holder)
                            .setText(CommonUtils.formatDouble(CommonUtils.roundDecimal(netSo, SessionLoader.amountDecimals)));
                }
            }
            // TrendIndicator values 1 to 4 pick the up, down, neutral and unstable icons. A value
            // of 0, or a missing column that throws, hides the indicator.
            if (ItemViewHolder.getSalesTrendIndicator(holder) != null) {
                int trend;
                try {
                    trend = cursor.getInt(cursor.getColumnIndexOrThrow("TrendIndicator"));
                } catch (Exception e) {
                    AppLogger.logError("OrderHomeDefaultAdapter:onBindViewHolder", e, "OrderHomeDefaultAdapter");
                    trend = 0;
                }
                if (trend != 0) {
                    ItemViewHolder.getSalesTrendIndicator(holder).setVisibility(View.VISIBLE);
                    Drawable drawable;
                    if (trend == 1) {
                        drawable = context.getResources().getDrawable(R.mipmap.ic_sales_trend_up);
                        ItemViewHolder.getSalesTrendIndicator(holder).setImageDrawable(drawable);
                    } else if (trend == 2) {
                        drawable = context.getResources().getDrawable(R.mipmap.ic_sales_trend_down);
                        ItemViewHolder.getSalesTrendIndicator(holder).setImageDrawable(drawable);
                    } else if (trend == 3) {
                        drawable = context.getResources().getDrawable(R.mipmap.ic_sales_trend_neutral);
                        ItemViewHolder.getSalesTrendIndicator(holder).setImageDrawable(drawable);
                    } else if (trend == 4) {
                        drawable = context.getResources().getDrawable(R.mipmap.ic_sales_trend_unstable);
                        ItemViewHolder.getSalesTrendIndicator(holder).setImageDrawable(drawable);
                    }
                } else {
                    ItemViewHolder.getSalesTrendIndicator(holder).setVisibility(View.GONE);
                }
            }
            // Summary cards (rank 100) hide the entry, price, stock and lag parts and show the Add
            // button, whose click goes to ItemDetailClickListener.
            OrderHomeBlock summaryCard = this.block;
            if (summaryCard != null && summaryCard.rank == 100) {
                ItemViewHolder.getInputDisplayUnits(holder).setVisibility(View.GONE);
                lpatLayout.setVisibility(View.GONE);
                ItemViewHolder.getCurrentStockLayout(holder).setVisibility(View.GONE);
                ItemViewHolder.getLagInDaysLayout(holder).setVisibility(View.GONE);
                ItemViewHolder.getLagSeparator(holder).setVisibility(View.GONE);
                ItemViewHolder.getLagText(holder).setText("");
                holder.whStockLayout.setVisibility(View.GONE);
                holder.bottomStockDetailLayout.setVisibility(View.GONE);
                holder.addButton.setVisibility(View.VISIBLE);
            }
            holder.addButton.setOnClickListener(new ItemDetailClickListener(holder));
            ItemViewHolder.setNotes(holder, cursor.getString(cursor.getColumnIndexOrThrow("Notes")));
            // The notes text is kept to one line while notes are visible and the activity's keypad
            // is hidden (8 is GONE). performClick turns single-line off when the row gets the
            // keypad.
            if (notesLayout.getVisibility() == 0
                    && ((BaseNavigationActivity) context).keypadLayout.getVisibility() == 8) {
                holder.productNotesText.setSingleLine(true);
            }
            // Notes show only when the Notes column is non-null and non-empty.
            if (ItemViewHolder.getNotes(holder) != null && !ItemViewHolder.getNotes(holder).isEmpty()) {
                notesLayout.setVisibility(View.VISIBLE);
                holder.productNotesText.setText(ItemViewHolder.getNotes(holder));
            } else {
                notesLayout.setVisibility(View.GONE);
            }
            // Separators follow the visibility of the section they belong to
            ItemViewHolder.getWhStockSeparator(holder).setVisibility(holder.whStockLayout.getVisibility() == 0 ? 0 : 8);
            ItemViewHolder.getConsumedStockSeparator(holder).setVisibility(consumedStockLayout.getVisibility() == 0 ? 0 : 8);
            ItemViewHolder.getCurrentStockSeparator(holder)
                    .setVisibility(ItemViewHolder.getCurrentStockLayout(holder).getVisibility() == 0 ? 0 : 8);
            ItemViewHolder.getLagSeparator(holder)
                    .setVisibility(ItemViewHolder.getLagInDaysLayout(holder).getVisibility() == 0 ? 0 : 8);
            ItemViewHolder.getMoqSeparator(holder)
                    .setVisibility(ItemViewHolder.getMoqSeparator(holder).getVisibility() == 0 ? 0 : 8);
            ItemViewHolder.getInclTaxLpatSeparator(holder).setVisibility(lpatLayout.getVisibility() == 0 ? 0 : 8);
            ItemViewHolder.getLastSalesSeparator(holder)
                    .setVisibility(ItemViewHolder.getLastSalesQuantityLayout(holder).getVisibility() == 0 ? 0 : 8);
        } catch (Exception e) {
            AppLogger.logError("OrderHomeDefaultAdapter:onBindViewHolder", e, "OrderHomeDefaultAdapter");
        }
    }

    /**
     * Makes this row's input the keypad target. The row becomes selectedHolder with trackChanges
     * on before any check, so even a blocked attempt leaves it selected. Entry is refused with a
     * toast when no visit is active, or on a promotion visit in modes -2 and -7. Otherwise the
     * activity's keypad buttons are rewired to this holder and shown.
     */
    public final void performClick(ItemViewHolder holder, EditText text, ItemUnit unit, int unitIndex) {
        holder.trackChanges = true;
        this.selectedHolder = holder;
        try {
            if (holder.notesLayout.getVisibility() == 0) {
                holder.productNotesText.setSingleLine(false);
            }
            CustomerInfo customer = SyncState.getInstance().customer;
            Context context = this.context;
            Toast toast;
            // No customer, a visit status of 0 or a visit key of 0 means no visit is running. The
            // promotion message replaces the start-visit one only on a promotion visit in modes -2
            // or -7.
            if (customer == null || SyncState.getInstance().customer.visitStatus == 0 || CustomerVisitDb.visitKey == 0) {
                if (SyncState.getInstance().promotionVisit) {
                    int mode = this.orderMode;
                    if (mode == -2 || mode == -7) {
                        toast = Toast.makeText(context, R.string.Msg_INFO_Promo, Toast.LENGTH_SHORT);
                    } else {
                        toast = Toast.makeText(context, R.string.Msg_Start_Visit, Toast.LENGTH_SHORT);
                    }
                } else {
                    toast = Toast.makeText(context, R.string.Msg_Start_Visit, Toast.LENGTH_SHORT);
                }
                toast.show();
                return;
            }
            int mode = this.orderMode;
            if ((mode == -2 || mode == -7) && SyncState.getInstance().promotionVisit) {
                toast = Toast.makeText(context, R.string.Msg_INFO_Promo, Toast.LENGTH_SHORT);
                toast.show();
                return;
            }
            BaseNavigationActivity activity = (BaseNavigationActivity) context;
            // The activity's keypad writes into valueInput, so this assignment makes keypad
            // presses edit this unit's field. The cursor is then put at the end of its text.
            activity.valueInput = text;
            text.setSelection(text.getText().length());
            // The price caption switches to the chosen unit's price, read from unitPrices by the
            // unit index built in bindItem.
            holder.itemPriceText.setText(String.valueOf(CommonUtils.roundDecimal(holder.unitPrices.get(unitIndex).doubleValue(), 2)));
            if (AppConfig.lpatPerUnitEnabled == 1) {
                ArrayList<Double> lpatPrices = holder.unitLpatPrices;
                if (lpatPrices.size() > 0) {
                    holder.inclTaxLpatValueText.setText(CommonUtils.formatDouble(
                            CommonUtils.roundDecimal(lpatPrices.get(unitIndex).doubleValue(), SessionLoader.amountDecimals)));
                }
            }
            // Only these two activity types hide the FAB and bottom bar here.
            // onItemClickedFromSummary shows the FAB again when it closes an open keypad.
            if (activity instanceof OrderHomeActivity || activity instanceof ProductListViewPagerActivity) {
                activity.floatingButton.setVisibility(View.GONE);
                if (activity.bottomBar != null) {
                    activity.bottomBar.setVisibility(View.GONE);
                }
            }
            // The keypad has large and small variants of the unit and copy buttons. Copy HO shows
            // only when this row's order history is visible, and copy RO only when the RO quantity
            // is positive. With RO positive, the small copy SO is used, and the small unit button
            // is used only when history is also visible. Without RO, the small copy SO is used
            // when history is visible and the large one otherwise.
            View copyHoButton = (ImageButton) activity.findViewById(R.id.btnKeyPadCopyHoSmall);
            Button unitButton = activity.findViewById(R.id.btnKeyPadUnit);
            View okButton = (ImageButton) activity.findViewById(R.id.btnKeyPadOk);
            View backSpaceButton = (ImageButton) activity.findViewById(R.id.btnKeyPadBackSpace);
            activity.multiplyButton.setBackgroundColor(BaseNavigationActivity.appResources.getColor(R.color.num_keyPad_clr, null));
            // The multiply key is tinted and forwarded to a LongClickForwarder bound to this
            // holder.
            activity.multiplyButton.setOnClickListener(new LongClickForwarder(holder));
            double roQuantity = holder.roQuantity;
            View orderHistoryLayout = holder.orderHistoryLayout;
            View copySoButton;
            if (roQuantity > 0.0) {
                if (orderHistoryLayout.getVisibility() == 0) {
                    unitButton = (Button) activity.findViewById(R.id.btnKeyPadUnitSmall);
                    activity.findViewById(R.id.btnKeyPadUnit).setVisibility(View.GONE);
                    copyHoButton.setVisibility(View.VISIBLE);
                } else {
                    copyHoButton.setVisibility(View.GONE);
                    unitButton = (Button) activity.findViewById(R.id.btnKeyPadUnit);
                    activity.findViewById(R.id.btnKeyPadUnitSmall).setVisibility(View.GONE);
                }
                unitButton.setVisibility(View.VISIBLE);
                copySoButton = (ImageButton) activity.findViewById(R.id.btnKeyPadCopySoSmall);
                copySoButton.setVisibility(View.VISIBLE);
                View copyRoButton = (ImageButton) activity.findViewById(R.id.btnKeyPadCopyRoSmall);
                copyRoButton.setVisibility(View.VISIBLE);
                copyRoButton.setBackgroundColor(BaseNavigationActivity.appResources.getColor(R.color.num_keyPad_clr,
                        null));
                activity.findViewById(R.id.btnKeyPadSoCopy).setVisibility(View.GONE);
                // The copy RO listener is set only in this branch; in the other branch that button
                // is hidden.
                copyRoButton.setOnClickListener(new CopyRoClickListener(holder));
            } else {
                View soCopyButton = (ImageButton) activity.findViewById(R.id.btnKeyPadSoCopy);
                soCopyButton.setVisibility(View.VISIBLE);
                soCopyButton.setBackgroundColor(BaseNavigationActivity.appResources.getColor(R.color.num_keyPad_clr,
                        null));
                activity.findViewById(R.id.btnKeyPadCopySoSmall).setVisibility(View.GONE);
                View hiddenButton;
                if (orderHistoryLayout.getVisibility() == 0) {
                    copyHoButton.setVisibility(View.VISIBLE);
                    copySoButton = (ImageButton) activity.findViewById(R.id.btnKeyPadCopySoSmall);
                    hiddenButton = activity.findViewById(R.id.btnKeyPadSoCopy);
                } else {
                    copyHoButton.setVisibility(View.GONE);
                    copySoButton = (ImageButton) activity.findViewById(R.id.btnKeyPadSoCopy);
                    hiddenButton = activity.findViewById(R.id.btnKeyPadCopySoSmall);
                }
                hiddenButton.setVisibility(View.GONE);
                unitButton.setVisibility(View.VISIBLE);
                copySoButton.setVisibility(View.VISIBLE);
                activity.findViewById(R.id.btnKeyPadUnitSmall).setVisibility(View.GONE);
                activity.findViewById(R.id.btnKeyPadCopyRoSmall).setVisibility(View.GONE);
            }
            // Each keypad action gets a new listener object tied to this holder, replacing the
            // listeners set for the previously selected row.
            copySoButton.setOnClickListener(new CopySoClickListener(holder));
            copyHoButton.setOnClickListener(new CopyHoClickListener(holder));
            okButton.setOnClickListener(new KeypadOkClickListener(this, holder, activity));
            backSpaceButton.setOnLongClickListener(new KeypadBackSpaceLongClickListener(this, holder));
            // Out-of-stock rows hide the keypad layout here, before showKeyPad and bringToFront
            // run.
            if (holder.outOfStock) {
                activity.keypadLayout.setVisibility(View.GONE);
            } else {
                activity.keypadLayout.setVisibility(View.VISIBLE);
            }
            unitButton.setText(unit.name);
            unitButton.setBackgroundColor(BaseNavigationActivity.appResources.getColor(R.color.num_keyPad_clr, null));
            copyHoButton.setBackgroundColor(BaseNavigationActivity.appResources.getColor(R.color.num_keyPad_clr, null));
            copySoButton.setBackgroundColor(BaseNavigationActivity.appResources.getColor(R.color.num_keyPad_clr, null));
            activity.menuLayout.setVisibility(View.VISIBLE);
            activity.showKeyPad();
            activity.keypadLayout.bringToFront();
            // The unit button shows the chosen unit's name, and its listener is bound to this
            // holder and activity.
            unitButton.setOnClickListener(new OrderUnitButtonClickListener(unitButton, holder, activity));
        } catch (Exception e) {
            AppLogger.logException("performClick", e, "OrderHomeDefaultAdapter", true);
        }
    }

    /**
     * Computes a status for the row and draws it. With soIcon true, the target is the SO quantity:
     * netSo when a wholesale unit is set and hierarchy SO is enabled, else soOrder. That result
     * goes to the star or the hierarchy header icon when a star view exists. With soIcon false,
     * the target is minOrderQty, and the result goes to the MOQ image.
     */
    public final void setSoqIcon(ItemViewHolder holder, boolean soIcon) {
        double target;
        if (soIcon) {
            if (!AppConfig.usuallyWholesaledUom.equals("") && AppConfig.hierarchySoEnabled == 1) {
                target = holder.netSo;
            } else {
                target = holder.soOrder;
            }
        } else {
            target = holder.minOrderQty;
        }
        int status;
        try {
            int soqMode = AppConfig.soqMode;
            status = -1;
            int computed;
            // soqMode 0 looks only at this row. A positive quantity reaching a positive target
            // gives 1, for example target 10 and quantity 12. With build-to enabled, a row below
            // target also gives 1 when buildToQty is positive and current stock already covers it,
            // for example build-to 20 with 25 in stock.
            if (soqMode == 0) {
                double quantity = holder.quantity;
                if (quantity > 0.0) {
                    if (AppConfig.buildToQtyEnabled == 0) {
                        if (target > 0.0 && quantity >= target) {
                            computed = 1;
                        } else {
                            computed = 0;
                        }
                    } else if (target > 0.0 && quantity >= target) {
                        computed = 1;
                    } else {
                        double buildToQty = holder.buildToQty;
                        if (buildToQty > 0.0 && buildToQty - holder.currentStockQty <= 0.0) {
                            computed = 1;
                        } else {
                            computed = 0;
                        }
                    }
                } else {
                    computed = 0;
                }
            } else if (!holder.hasNorms) {
                computed = -1;
            } else {
                // Total for the hierarchy from held orders, in the wholesale unit when hierarchy
                // SO applies; a row without a hierarchy code uses its own quantity. Each call runs
                // a database query, and this method runs on every bind and on every keystroke.
                double totalQuantity;
                if (!AppConfig.usuallyWholesaledUom.equals("") && AppConfig.hierarchySoEnabled == 1) {
                    if (holder.hierarchyCode == null) {
                        totalQuantity = holder.quantity;
                    } else {
                        totalQuantity = getTotalItemQuantityForSuggestedOrderUom(holder);
                    }
                } else {
                    totalQuantity = getTotalItemQuantity(holder);
                }
                if (AppConfig.buildToQtyEnabled == 0) {
                    if (!AppConfig.usuallyWholesaledUom.equals("") && AppConfig.hierarchySoEnabled == 1) {
                        // Hierarchy SO case with target 5: a total of 3 or 0 gives 0, exactly 5
                        // gives 1, and 7 gives 2.
                        if (!(totalQuantity < target) && totalQuantity != 0.0) {
                            if (totalQuantity > 0.0 && totalQuantity == target) {
                                computed = 1;
                            } else {
                                computed = 2;
                            }
                        } else {
                            computed = 0;
                        }
                    } else if (holder.quantity >= target || totalQuantity >= target) {
                        computed = 1;
                    } else {
                        computed = 0;
                    }
                } else if (holder.quantity >= target || totalQuantity >= target
                        || holder.buildToQty - holder.currentStockQty <= 0.0) {
                    computed = 1;
                } else {
                    computed = 0;
                }
            }
            // A target of exactly -1 leaves status at -1, so no colored icon is chosen for it.
            if (target != -1.0) {
                status = computed;
            }
            ImageView starIcon = holder.starIcon;
            if (starIcon != null && soIcon) {
                // Star mode 0 uses the row's star: gray for 0, yellow for 1, hidden otherwise. Any
                // other star mode hides the row star and colors the hierarchy header image gray,
                // green or red for 0, 1 and 2, clearing it for any other status.
                if (AppConfig.starIconMode == 0) {
                    if (status == 0) {
                        starIcon.setImageResource(R.mipmap.ic_gray_star);
                        return;
                    }
                    if (status == 1) {
                        starIcon.setImageResource(R.mipmap.ic_yellow_star);
                        return;
                    }
                    starIcon.setVisibility(View.GONE);
                    return;
                }
                starIcon.setVisibility(View.GONE);
                ImageView headerIcon = holder.soAchievedHeaderImage;
                if (status == 0) {
                    headerIcon.setImageResource(R.mipmap.ic_gray_star);
                } else if (status == 1) {
                    headerIcon.setImageResource(R.mipmap.ic_green_star);
                } else if (status == 2) {
                    headerIcon.setImageResource(R.mipmap.ic_red_star);
                } else {
                    headerIcon.setImageDrawable(null);
                }
                return;
            }
        } catch (Exception e) {
            AppLogger.logException("setSOQIcon", e, "OrderHomeDefaultAdapter", true);
            return;
        }
        // MOQ image: status 0 shows the default icon and 1 the green one. Any other status hides
        // it for a non-summary block and leaves it as it is for a summary card or when there is no
        // block.
        Context context = this.context;
        ImageView moqImage = holder.moqImage;
        try {
            Drawable drawable;
            if (status == 0) {
                drawable = context.getResources().getDrawable(R.mipmap.icon_perfect_default);
            } else {
                if (status != 1) {
                    OrderHomeBlock card = this.block;
                    if (card != null && card.rank != 100) {
                        moqImage.setVisibility(View.GONE);
                    }
                    return;
                }
                drawable = context.getResources().getDrawable(R.mipmap.icon_perfect_green);
            }
            moqImage.setImageDrawable(drawable);
        } catch (Exception e) {
            AppLogger.logException("setSOQIcon", e, "OrderHomeDefaultAdapter", true);
        }
    }

    /**
     * Shows the minimum (type 4) or maximum (type 5) quantity dialog for a row, with a message
     * built from the limit, the base unit and the description. Any other type shows the dialog
     * with an empty message. OK clamps the quantity to the violated limit, rewrites the inputs and
     * presses the keypad OK. Cancel empties the unit inputs.
     */
    public final void showAlertDialog(int type, ItemViewHolder holder) {
        Context context = this.context;
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            View view = LayoutInflater.from(context).inflate(R.layout.custom_alert_dlg, null);
            TextView titleText = view.findViewById(R.id.tvTitle);
            TextView messageText = view.findViewById(R.id.tvMessage);
            titleText.setText(context.getString(R.string.Msg_Title_Alert));
            Button okButton = view.findViewById(R.id.btnOK);
            View cancelButton = (Button) view.findViewById(R.id.btnCancel);
            ((GradientDrawable) okButton.getBackground().getCurrent())
                    .setColor(BaseNavigationActivity.appResources.getColor(R.color.NeutralBtnColor, null));
            ((GradientDrawable) cancelButton.getBackground().getCurrent())
                    .setColor(BaseNavigationActivity.appResources.getColor(R.color.NeutralBtnColor, null));
            builder.setView(view);
            BaseNavigationActivity activity = (BaseNavigationActivity) context;
            String message;
            if (type == 4) {
                okButton.setText(context.getResources().getString(R.string.MenuTxt_Add));
                // The limit is cast to int for the message, so a minimum of 5.5 reads as 5.
                message = String.format(context.getResources().getString(R.string.Msg_MinimumOQ),
                        Integer.valueOf((int) holder.minOrderQty), holder.baseUom,
                        holder.productDescription.getText().toString());
                messageText.setText(message);
            } else if (type == 5) {
                okButton.setText(context.getResources().getString(R.string.LblText_Remove));
                message = String.format(context.getResources().getString(R.string.Msg_MaxOQ),
                        Integer.valueOf((int) holder.maxOrderQty), holder.baseUom,
                        holder.productDescription.getText().toString());
                messageText.setText(message);
            }
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View clicked) {
                    ItemViewHolder item = holder;
                    double limit = item.minOrderQty;
                    double quantity = item.quantity;
                    // Clamp the quantity to the violated limit
                    if (limit > quantity || (limit = item.maxOrderQty) < quantity) {
                        // Example: min 6 with quantity 4 sets 6; min 6, max 20 and quantity 25
                        // sets 20. The second comparison runs only when the first is false, and it
                        // reuses limit to hold the max.
                        item.quantity = limit;
                    }
                    OrderHomeDefaultAdapter adapter = OrderHomeDefaultAdapter.this;
                    // updateAutoUom rewrites the inputs from the clamped quantity. With
                    // trackChanges on, the watcher recomputes the quantity from them and
                    // dispatches it before the keypad OK runs.
                    adapter.updateAutoUom(item);
                    activity.btnKeyPadOk(clicked);
                    adapter.alertDialog.dismiss();
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View clicked) {
                    OrderHomeDefaultAdapter adapter = OrderHomeDefaultAdapter.this;
                    Context adapterContext = adapter.context;
                    ItemViewHolder item = holder;
                    String[] parts = UnitMeasureUtils.getAutoUomByItemCode(adapterContext, item.itemCode, item.quantity).split("/");
                    int index = 0;
                    while (true) {
                        ArrayList<ItemUnit> units = item.units;
                        if (index >= units.size()) {
                            break;
                        }
                        if (parts.length != index) {
                            units.get(index).inputField.getText().clear();
                            units.get(index).inputField.setSelection(units.get(index).inputField.getText().length());
                        }
                        index++;
                    }
                    adapter.alertDialog.dismiss();
                }
            });
            // Only one such dialog is kept: an older one is dismissed before the new one is
            // created and stored.
            Dialog dialog = this.alertDialog;
            if (dialog != null) {
                dialog.dismiss();
            }
            (this.alertDialog = builder.create()).show();
            if (!this.alertDialog.isShowing()) {
                return;
            }
            // The back key and outside taps cannot close it, so one of the two buttons has to be
            // used.
            this.alertDialog.setCancelable(false);
        } catch (Exception e) {
            AppLogger.logException("showAlertDialog : MinOQ/MaxOQ", e, "OrderHomeActivity", true);
        }
    }

    /**
     * Rewrites the unit inputs from holder.quantity, split by UnitMeasureUtils.getAutoUomByItemCode into
     * one part per unit and matched by position. While trackChanges is set, each setText re-runs
     * the quantity watcher.
     */
    public final void updateAutoUom(ItemViewHolder holder) {
        try {
            // Example: a quantity split as "2/5" sets the first input to 2 and the second to 5,
            // each with the cursor at the end.
            String[] parts = UnitMeasureUtils.getAutoUomByItemCode(context, holder.itemCode, holder.quantity).split("/");
            for (int index = 0; index < holder.units.size(); index++) {
                ArrayList<ItemUnit> units = holder.units;
                if (parts.length != index) {
                    units.get(index).inputField.setText(parts[index]);
                    units.get(index).inputField.setSelection(units.get(index).inputField.getText().length());
                }
            }
        } catch (Exception e) {
            AppLogger.logException("updateAutoUOM", e, "OrderHomeDefaultAdapter", true);
        }
    }

    @Override
    public final int getItemCount() {
        return super.getItemCount();
    }

    @Override
    public final long getItemId(int position) {
        return super.getItemId(position);
    }

    /**
     * Each position is its own view type, so RecyclerView only reuses a holder for the position it
     * was created for; onCreateViewHolder ignores the type value.
     */
    @Override
    public final int getItemViewType(int position) {
        return position;
    }

    @Override
    public final ItemViewHolder onCreateViewHolder(ViewGroup view, int viewType) {
        OrderHomeBlock card = this.block;
        LayoutInflater inflater;
        int layout;
        // The tile row is used only for a sequence-1 block with layoutMode 0; every other case,
        // including a null block, uses the default row layout.
        if (card != null && card.sequence == 1 && layoutMode == 0) {
            inflater = LayoutInflater.from(view.getContext());
            layout = R.layout.orderhome_default_tile_row;
        } else {
            inflater = LayoutInflater.from(view.getContext());
            layout = R.layout.orderhome_default_row;
        }
        View rowView = inflater.inflate(layout, view, false);
        return new ItemViewHolder(rowView);
    }

    /**
     * Looks up the hierarchy name in the language-specific column, for rows whose Parent_Hierarchy
     * equals the code or starts with it. Failures are logged and give an empty string.
     */
    public final String getHierarchyName(String hierarchyCode) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        String name;
        try {
            String language = AppPreferences.language;
            map.put("\\?ColumnName",
                    language != null && language.length() > 0
                    && !AppPreferences.language.equalsIgnoreCase(context.getString(R.string.LblText_English))
                    ? "Hierarchy_NameA" : "Hierarchy_Name");
            map.put("\\?HierarchyCode", hierarchyCode);
            String query = SalesDbAdapter.replaceTokensQuoted("SELECT ?ColumnName FROM xdProductHierarchy WHERE Parent_Hierarchy LIKE '?HierarchyCode' OR Parent_Hierarchy LIKE '?HierarchyCode'||'%'",
                    map);
            name = SyncState.getInstance().getDatabase().executeScalarString(query);
        } catch (Exception e) {
            AppLogger.logException("getHierarchyName", e, "OrderHomeDefaultAdapter", true);
            name = "";
        }
        return name;
    }

    /**
     * Opens the limit dialog for a positive quantity outside the row's bounds. The minimum is
     * checked first, and a zero minimum or maximum disables that bound. Example: min 6, max 0 and
     * quantity 50 shows nothing; min 6 with quantity 4 shows type 4.
     */
    public final void validateOrderQuantity(ItemViewHolder holder) {
        double quantity = holder.quantity;
        if (quantity != 0.0 && quantity > 0.0) {
            double minOrderQty = holder.minOrderQty;
            int type;
            if (minOrderQty > 0.0 && quantity < minOrderQty) {
                type = 4;
            } else {
                double maxOrderQty = holder.maxOrderQty;
                if (!(maxOrderQty > 0.0) || !(quantity > maxOrderQty)) {
                    return;
                }
                type = 5;
            }
            showAlertDialog(type, holder);
        }
    }

    /**
     * Per-row state copied from the cursor in bindItem, plus the row's views. Values are kept as
     * plain fields because the keypad listeners, the watcher and setSoqIcon read and change them
     * after binding. View fields are null when the inflated layout lacks their id.
     */
    public final class ItemViewHolder extends RecyclerView.ViewHolder {
        /** The adapter that binds this row; listeners made outside the adapter reach it here. */
        public final OrderHomeDefaultAdapter adapter = OrderHomeDefaultAdapter.this;
        /**
         * Ordered quantity in base units: the sum over units of numerator x entered / denominator.
         * It is set from held orders in bindItem and rebuilt by the watcher.
         */
        public double quantity;
        public double totalPrice;
        public double roQuantity;
        public double ohQuantity;
        public double soOrder;
        public double lpatPrice;
        public double itemPrice;
        public double buildToQty;
        public double currentStockQty;
        /**
         * Quantity expressed in the configured UOM1 unit, accumulated by the watcher only when
         * that unit is among the row's units.
         */
        public double quantityUom1;
        public double conversion1;
        /**
         * Net SO for the row's hierarchy when hierarchy SO mode is on, otherwise a copy of
         * soOrder. setSoqIcon uses it as the star target when a wholesale unit is set.
         */
        public double netSo;
        public double targetAchieved;
        public double suggestedOrder;
        public String roDisplayQty;
        public String ohDisplayQty;
        public String videoUrl;
        public int enableForRetailer;
        public String productImageUrl;
        public String modifiedDateTime;
        public String promoEnabled;
        public boolean outOfStock;
        public int promotionPlanNumber;
        public String hierarchyCode;
        public String soDisplayQty;
        /**
         * Slash-separated per-unit text of the held order, matched to units by index when bindItem
         * fills the inputs.
         */
        public String heldOrderDisplayQty;
        public String itemCode;
        public String shortDescription;
        public String baseUom;
        public int taxId;
        public double minOrderQty;
        public double maxOrderQty;
        public int averageSales;
        public String averageSalesDisplayQty;
        public double historyQuantity;
        public String notes;
        public int itemNumber;
        public int itemTypeCode;
        public int sourceOfData;
        /**
         * True when any of the columns Norm0 to Norm15 is non-null. In non-zero soqModes, a false
         * value gives status -1.
         */
        public boolean hasNorms;
        public double unitPrice;
        /**
         * Gate for the quantity watcher. It is true by default and is set true in bindItem's unit
         * loop and in performClick. The SO and RO prefills set it false.
         */
        public boolean trackChanges = true;
        public final ImageView productThumbImage;
        public final ImageView productThumbImageTick;
        public final TextView productDescription;
        public final TextView itemCodeText;
        public final TextView itemPriceText;
        public final TextView whStockText;
        public final TextView lastSalesQuantityText;
        public final TextView soBalanceText;
        public final TextView mrpTitleText;
        public final TextView mrpText;
        public final TextView totalItemPriceText;
        public final LinearLayout inputDisplayUnits;
        public final ImageView promotionImage;
        /**
         * Per-unit prices in the same order as units, filled in bindItem; performClick reads them
         * with the unit index.
         */
        public final ArrayList<Double> unitPrices;
        public final ArrayList<Double> unitLpatPrices;
        /**
         * Units sorted by DescendingRecordComparator in bindItem; each entry holds the EditText
         * inflated for it in that bind.
         */
        public final ArrayList<ItemUnit> units;
        public final LinearLayout orderHistoryLayout;
        public final LinearLayout xoHeldOrderLayout;
        public final TextView sinceText;
        public final TextView xoHeldOrderQuantityText;
        public final ImageView documentSourceImage;
        public final ImageView retailerProductImage;
        public final TextView currentStockText;
        public final LinearLayout inclTaxLpatLayout;
        public final LinearLayout whStockLayout;
        public final LinearLayout bottomStockDetailLayout;
        public final Button addButton;
        public final TextView inclTaxLpatText;
        public final TextView inclTaxLpatValueText;
        public final ImageView starIcon;
        public final TextView outOfStockText;
        public final LinearLayout lagInDaysLayout;
        public final TextView lagText;
        public final View lagSeparator;
        public final ImageView coverageIndicator;
        public final ImageView orderNormImage;
        public final LinearLayout moqLayout;
        public final TextView moqText;
        public final ImageView moqImage;
        public final LinearLayout lastSalesQuantityLayout;
        public final LinearLayout mainLayout;
        public final ImageView salesTrendIndicator;
        public final LinearLayout hierarchyHeader;
        public final ImageView soAchievedHeaderImage;
        public final TextView netSoQtyText;
        public final TextView hierarchyNameText;
        public final LinearLayout currentStockLayout;
        public final ImageView unitPriceImage;
        public final TextView consumedStockText;
        public final LinearLayout consumedStockLayout;
        public final TextView soTargetText;
        public final TextView targetAchievedText;
        public final TextView soTargetBalanceText;
        public final LinearLayout targetAchievedLayout;
        public final LinearLayout averageSalesLayout;
        public final TextView averageSalesText;
        public final ImageView mocHistoryIcon;
        public final View whStockSeparator;
        public final View consumedStockSeparator;
        public final View currentStockSeparator;
        public final View moqSeparator;
        public final View inclTaxLpatSeparator;
        public final View lastSalesSeparator;
        public final RelativeLayout notesLayout;
        public final TextView productNotesText;

        public ItemViewHolder(View view) {
            super(view);
            productThumbImage = (ImageView) view.findViewById(R.id.ivProductThumbImage);
            productThumbImageTick = (ImageView) view.findViewById(R.id.productThumbImageTick);
            productDescription = (TextView) view.findViewById(R.id.tvProductDescription);
            itemCodeText = (TextView) view.findViewById(R.id.tvItemCode);
            itemPriceText = (TextView) view.findViewById(R.id.tvItemPrice);
            whStockText = (TextView) view.findViewById(R.id.tvWhStock);
            lastSalesQuantityText = (TextView) view.findViewById(R.id.tvLastSalesQuantity);
            soBalanceText = (TextView) view.findViewById(R.id.tvSoBalance);
            mrpTitleText = (TextView) view.findViewById(R.id.tvMRPTitle);
            mrpText = (TextView) view.findViewById(R.id.tvMRP);
            totalItemPriceText = (TextView) view.findViewById(R.id.tvTotalItemPrice);
            inputDisplayUnits = (LinearLayout) view.findViewById(R.id.linInputDisplayUnits);
            LinearLayout pricesLayout = view.findViewById(R.id.llPrices);
            promotionImage = (ImageView) view.findViewById(R.id.ivPromotion);
            unitPrices = new ArrayList<>();
            unitLpatPrices = new ArrayList<>();
            units = new ArrayList<>();
            orderHistoryLayout = (LinearLayout) view.findViewById(R.id.linOrderHistory);
            xoHeldOrderLayout = (LinearLayout) view.findViewById(R.id.linXoHeldOrder);
            sinceText = (TextView) view.findViewById(R.id.tvSince);
            xoHeldOrderQuantityText = (TextView) view.findViewById(R.id.tvXoHeldOrderQuantity);
            documentSourceImage = (ImageView) view.findViewById(R.id.ivDocumentSource);
            retailerProductImage = (ImageView) view.findViewById(R.id.ivIsRetailerProduct);
            currentStockText = (TextView) view.findViewById(R.id.tvCurrentStock);
            inclTaxLpatLayout = (LinearLayout) view.findViewById(R.id.LinInclvTaxLPAT);
            whStockLayout = (LinearLayout) view.findViewById(R.id.llWhStock);
            bottomStockDetailLayout = (LinearLayout) view.findViewById(R.id.llBottomStockDetailView);
            addButton = (Button) view.findViewById(R.id.btnAdd);
            inclTaxLpatText = (TextView) view.findViewById(R.id.tvInclvTaxLPAT);
            inclTaxLpatValueText = (TextView) view.findViewById(R.id.tvInclvTaxLPATValue);
            starIcon = (ImageView) view.findViewById(R.id.ivStarIcon);
            outOfStockText = (TextView) view.findViewById(R.id.tv_outOfStock);
            lagInDaysLayout = (LinearLayout) view.findViewById(R.id.llLagInDays);
            lagText = (TextView) view.findViewById(R.id.tvLag);
            lagSeparator = view.findViewById(R.id.lagSeparator);
            coverageIndicator = (ImageView) view.findViewById(R.id.imgCoverageIndicator);
            orderNormImage = (ImageView) view.findViewById(R.id.ivOrderNormImg);
            moqLayout = (LinearLayout) view.findViewById(R.id.llMoq);
            moqText = (TextView) view.findViewById(R.id.tvMoq);
            moqImage = (ImageView) view.findViewById(R.id.imgMoq);
            lastSalesQuantityLayout = (LinearLayout) view.findViewById(R.id.llLastSalesQuantity);
            mainLayout = (LinearLayout) view.findViewById(R.id.linMainLayout1);
            salesTrendIndicator = (ImageView) view.findViewById(R.id.ivSalesTrendIndicator);
            hierarchyHeader = (LinearLayout) view.findViewById(R.id.linHierarchyHeader);
            soAchievedHeaderImage = (ImageView) view.findViewById(R.id.imgSOAchievedHeader);
            netSoQtyText = (TextView) view.findViewById(R.id.tvNetSOQty);
            hierarchyNameText = (TextView) view.findViewById(R.id.tvHierarchyName);
            currentStockLayout = (LinearLayout) view.findViewById(R.id.llCurStk);
            unitPriceImage = (ImageView) view.findViewById(R.id.imgUnitPrice);
            consumedStockText = (TextView) view.findViewById(R.id.tvConsumedStock);
            consumedStockLayout = (LinearLayout) view.findViewById(R.id.llConsStk);
            soTargetText = (TextView) view.findViewById(R.id.tvSOTarget);
            targetAchievedText = (TextView) view.findViewById(R.id.tvTargetAchieved);
            soTargetBalanceText = (TextView) view.findViewById(R.id.tvSOTargetBalance);
            targetAchievedLayout = (LinearLayout) view.findViewById(R.id.linTargetAchieved);
            averageSalesLayout = (LinearLayout) view.findViewById(R.id.linAverageSales);
            averageSalesText = (TextView) view.findViewById(R.id.tvAverageSales);
            mocHistoryIcon = (ImageView) view.findViewById(R.id.ivMOCHistoryIcon);
            ImageView notesProductImage = view.findViewById(R.id.ivIsNotesProduct);
            whStockSeparator = view.findViewById(R.id.WHStockSeparator);
            consumedStockSeparator = view.findViewById(R.id.ConsStkSeparator);
            currentStockSeparator = view.findViewById(R.id.CurStkSeparator);
            moqSeparator = view.findViewById(R.id.moqSeparator);
            inclTaxLpatSeparator = view.findViewById(R.id.InclvTaxLPATSeparator);
            lastSalesSeparator = view.findViewById(R.id.LastSalesSeparotor);
            notesLayout = (RelativeLayout) view.findViewById(R.id.rlnotesLayout);
            productNotesText = (TextView) view.findViewById(R.id.tvProductNotes);
        }

        /**
         * Static accessors take the holder as an argument. bindItem goes through them, while the
         * listeners read the same fields directly, so both paths share one state.
         */
        public static String getNotes(ItemViewHolder holder) {
            return holder.notes;
        }

        public static String getAverageSalesDisplayQty(ItemViewHolder holder) {
            return holder.averageSalesDisplayQty;
        }

        public static ImageView getRetailerProductImage(ItemViewHolder holder) {
            return holder.retailerProductImage;
        }

        public static void setNotes(ItemViewHolder holder, String notes) {
            holder.notes = notes;
        }

        public static void setAverageSalesDisplayQty(ItemViewHolder holder, String averageSalesDisplayQty) {
            holder.averageSalesDisplayQty = averageSalesDisplayQty;
        }

        public static TextView getOutOfStockText(ItemViewHolder holder) {
            return holder.outOfStockText;
        }

        public static View getWhStockSeparator(ItemViewHolder holder) {
            return holder.whStockSeparator;
        }

        public static TextView getProductDescription(ItemViewHolder holder) {
            return holder.productDescription;
        }

        public static void setOutOfStock(ItemViewHolder holder, boolean outOfStock) {
            holder.outOfStock = outOfStock;
        }

        public static View getConsumedStockSeparator(ItemViewHolder holder) {
            return holder.consumedStockSeparator;
        }

        public static double getLpatPrice(ItemViewHolder holder) {
            return holder.lpatPrice;
        }

        public static ImageView getCoverageIndicator(ItemViewHolder holder) {
            return holder.coverageIndicator;
        }

        public static View getCurrentStockSeparator(ItemViewHolder holder) {
            return holder.currentStockSeparator;
        }

        public static void setLpatPrice(ItemViewHolder holder, double lpatPrice) {
            holder.lpatPrice = lpatPrice;
        }

        public static ImageView getOrderNormImage(ItemViewHolder holder) {
            return holder.orderNormImage;
        }

        public static View getInclTaxLpatSeparator(ItemViewHolder holder) {
            return holder.inclTaxLpatSeparator;
        }

        public static TextView getMoqText(ItemViewHolder holder) {
            return holder.moqText;
        }

        public static LinearLayout getMainLayout(ItemViewHolder holder) {
            return holder.mainLayout;
        }

        public static View getLastSalesSeparator(ItemViewHolder holder) {
            return holder.lastSalesSeparator;
        }

        public static View getMoqSeparator(ItemViewHolder holder) {
            return holder.moqSeparator;
        }

        public static double getNetSo(ItemViewHolder holder) {
            return holder.netSo;
        }

        public static double getOhQuantity(ItemViewHolder holder) {
            return holder.ohQuantity;
        }

        public static LinearLayout getMoqLayout(ItemViewHolder holder) {
            return holder.moqLayout;
        }

        public static void setNetSo(ItemViewHolder holder, double netSo) {
            holder.netSo = netSo;
        }

        public static void setOhQuantity(ItemViewHolder holder, double ohQuantity) {
            holder.ohQuantity = ohQuantity;
        }

        public static ImageView getMoqImage(ItemViewHolder holder) {
            return holder.moqImage;
        }

        public static double getTotalPrice(ItemViewHolder holder) {
            return holder.totalPrice;
        }

        public static TextView getMrpTitleText(ItemViewHolder holder) {
            return holder.mrpTitleText;
        }

        public static void setTotalPrice(ItemViewHolder holder, double totalPrice) {
            holder.totalPrice = totalPrice;
        }

        public static TextView getMrpText(ItemViewHolder holder) {
            return holder.mrpText;
        }

        public static double getQuantity(ItemViewHolder holder) {
            return holder.quantity;
        }

        public static TextView getSoBalanceText(ItemViewHolder holder) {
            return holder.soBalanceText;
        }

        public static double getSoOrder(ItemViewHolder holder) {
            return holder.soOrder;
        }

        public static ImageView getStarIcon(ItemViewHolder holder) {
            return holder.starIcon;
        }

        public static void setSoOrder(ItemViewHolder holder, double soOrder) {
            holder.soOrder = soOrder;
        }

        public static LinearLayout getTargetAchievedLayout(ItemViewHolder holder) {
            return holder.targetAchievedLayout;
        }

        public static String getItemCode(ItemViewHolder holder) {
            return holder.itemCode;
        }

        public static TextView getSoTargetText(ItemViewHolder holder) {
            return holder.soTargetText;
        }

        public static void setItemCode(ItemViewHolder holder, String itemCode) {
            holder.itemCode = itemCode;
        }

        public static void setProductImageUrl(ItemViewHolder holder, String productImageUrl) {
            holder.productImageUrl = productImageUrl;
        }

        public static double getItemPrice(ItemViewHolder holder) {
            return holder.itemPrice;
        }

        public static TextView getTargetAchievedText(ItemViewHolder holder) {
            return holder.targetAchievedText;
        }

        public static void setItemPrice(ItemViewHolder holder, double itemPrice) {
            holder.itemPrice = itemPrice;
        }

        public static TextView getSoTargetBalanceText(ItemViewHolder holder) {
            return holder.soTargetBalanceText;
        }

        public static void setBuildToQty(ItemViewHolder holder, double buildToQty) {
            holder.buildToQty = buildToQty;
        }

        public static TextView getWhStockText(ItemViewHolder holder) {
            return holder.whStockText;
        }

        public static void setCurrentStockQty(ItemViewHolder holder, double currentStockQty) {
            holder.currentStockQty = currentStockQty;
        }

        public static TextView getConsumedStockText(ItemViewHolder holder) {
            return holder.consumedStockText;
        }

        public static void setHasNorms(ItemViewHolder holder, boolean hasNorms) {
            holder.hasNorms = hasNorms;
        }

        public static LinearLayout getLastSalesQuantityLayout(ItemViewHolder holder) {
            return holder.lastSalesQuantityLayout;
        }

        public static double getMinOrderQty(ItemViewHolder holder) {
            return holder.minOrderQty;
        }

        public static TextView getLastSalesQuantityText(ItemViewHolder holder) {
            return holder.lastSalesQuantityText;
        }

        public static ArrayList<ItemUnit> getUnits(ItemViewHolder holder) {
            return holder.units;
        }

        public static LinearLayout getCurrentStockLayout(ItemViewHolder holder) {
            return holder.currentStockLayout;
        }

        public static void setMinOrderQty(ItemViewHolder holder, double minOrderQty) {
            holder.minOrderQty = minOrderQty;
        }

        public static LinearLayout getLagInDaysLayout(ItemViewHolder holder) {
            return holder.lagInDaysLayout;
        }

        public static LinearLayout getInputDisplayUnits(ItemViewHolder holder) {
            return holder.inputDisplayUnits;
        }

        public static View getLagSeparator(ItemViewHolder holder) {
            return holder.lagSeparator;
        }

        public static TextView getItemCodeText(ItemViewHolder holder) {
            return holder.itemCodeText;
        }

        public static ImageView getProductThumbImage(ItemViewHolder holder) {
            return holder.productThumbImage;
        }

        public static void setVideoUrl(ItemViewHolder holder, String videoUrl) {
            holder.videoUrl = videoUrl;
        }

        public static TextView getLagText(ItemViewHolder holder) {
            return holder.lagText;
        }

        public static void setModifiedDateTime(ItemViewHolder holder, String modifiedDateTime) {
            holder.modifiedDateTime = modifiedDateTime;
        }

        public static TextView getTotalItemPriceText(ItemViewHolder holder) {
            return holder.totalItemPriceText;
        }

        public static String getHierarchyCode(ItemViewHolder holder) {
            return holder.hierarchyCode;
        }

        public static ImageView getUnitPriceImage(ItemViewHolder holder) {
            return holder.unitPriceImage;
        }

        public static void setHierarchyCode(ItemViewHolder holder, String hierarchyCode) {
            holder.hierarchyCode = hierarchyCode;
        }

        public static TextView getCurrentStockText(ItemViewHolder holder) {
            return holder.currentStockText;
        }

        public static void setItemTypeCode(int itemTypeCode, ItemViewHolder holder) {
            holder.itemTypeCode = itemTypeCode;
        }

        public static ArrayList<Double> getUnitPrices(ItemViewHolder holder) {
            return holder.unitPrices;
        }

        public static int getSourceOfData(ItemViewHolder holder) {
            return holder.sourceOfData;
        }

        public static ArrayList<Double> getUnitLpatPrices(ItemViewHolder holder) {
            return holder.unitLpatPrices;
        }

        public static void setSourceOfData(int sourceOfData, ItemViewHolder holder) {
            holder.sourceOfData = sourceOfData;
        }

        public static void setTrackChanges(ItemViewHolder holder, boolean trackChanges) {
            holder.trackChanges = trackChanges;
        }

        public static int getEnableForRetailer(ItemViewHolder holder) {
            return holder.enableForRetailer;
        }

        public static double getUnitPrice(ItemViewHolder holder) {
            return holder.unitPrice;
        }

        public static void setEnableForRetailer(int enableForRetailer, ItemViewHolder holder) {
            holder.enableForRetailer = enableForRetailer;
        }

        public static void setUnitPrice(ItemViewHolder holder, double unitPrice) {
            holder.unitPrice = unitPrice;
        }

        public static void setPromoEnabled(ItemViewHolder holder, String promoEnabled) {
            holder.promoEnabled = promoEnabled;
        }

        public static ImageView getProductThumbImageTick(ItemViewHolder holder) {
            return holder.productThumbImageTick;
        }

        public static int getPromotionPlanNumber(ItemViewHolder holder) {
            return holder.promotionPlanNumber;
        }

        public static TextView getItemPriceText(ItemViewHolder holder) {
            return holder.itemPriceText;
        }

        public static void setPromotionPlanNumber(int promotionPlanNumber, ItemViewHolder holder) {
            holder.promotionPlanNumber = promotionPlanNumber;
        }

        public static LinearLayout getOrderHistoryLayout(ItemViewHolder holder) {
            return holder.orderHistoryLayout;
        }

        public static void setMaxOrderQty(ItemViewHolder holder, double maxOrderQty) {
            holder.maxOrderQty = maxOrderQty;
        }

        public static ImageView getDocumentSourceImage(ItemViewHolder holder) {
            return holder.documentSourceImage;
        }

        public static void setBaseUom(ItemViewHolder holder, String baseUom) {
            holder.baseUom = baseUom;
        }

        public static TextView getSinceText(ItemViewHolder holder) {
            return holder.sinceText;
        }

        public static void setConversion1(ItemViewHolder holder, double conversion1) {
            holder.conversion1 = conversion1;
        }

        public static LinearLayout getAverageSalesLayout(ItemViewHolder holder) {
            return holder.averageSalesLayout;
        }

        public static double getTargetAchieved(ItemViewHolder holder) {
            return holder.targetAchieved;
        }

        public static TextView getAverageSalesText(ItemViewHolder holder) {
            return holder.averageSalesText;
        }

        public static void setTargetAchieved(ItemViewHolder holder, double targetAchieved) {
            holder.targetAchieved = targetAchieved;
        }

        public static LinearLayout getXoHeldOrderLayout(ItemViewHolder holder) {
            return holder.xoHeldOrderLayout;
        }

        public static int getItemNumber(ItemViewHolder holder) {
            return holder.itemNumber;
        }

        public static double getSuggestedOrder(ItemViewHolder holder) {
            return holder.suggestedOrder;
        }

        public static TextView getXoHeldOrderQuantityText(ItemViewHolder holder) {
            return holder.xoHeldOrderQuantityText;
        }

        public static void setItemNumber(int itemNumber, ItemViewHolder holder) {
            holder.itemNumber = itemNumber;
        }

        public static void setSuggestedOrder(ItemViewHolder holder, double suggestedOrder) {
            holder.suggestedOrder = suggestedOrder;
        }

        public static ImageView getPromotionImage(ItemViewHolder holder) {
            return holder.promotionImage;
        }

        public static String getRoDisplayQty(ItemViewHolder holder) {
            return holder.roDisplayQty;
        }

        public static String getOhDisplayQty(ItemViewHolder holder) {
            return holder.ohDisplayQty;
        }

        public static double getRoQuantity(ItemViewHolder holder) {
            return holder.roQuantity;
        }

        public static LinearLayout getHierarchyHeader(ItemViewHolder holder) {
            return holder.hierarchyHeader;
        }

        public static void setOhDisplayQty(ItemViewHolder holder, String ohDisplayQty) {
            holder.ohDisplayQty = ohDisplayQty;
        }

        public static double getHistoryQuantity(ItemViewHolder holder) {
            return holder.historyQuantity;
        }

        public static void setRoDisplayQty(ItemViewHolder holder, String roDisplayQty) {
            holder.roDisplayQty = roDisplayQty;
        }

        public static String getHeldOrderDisplayQty(ItemViewHolder holder) {
            return holder.heldOrderDisplayQty;
        }

        public static void setHistoryQuantity(ItemViewHolder holder, double historyQuantity) {
            holder.historyQuantity = historyQuantity;
        }

        public static TextView getHierarchyNameText(ItemViewHolder holder) {
            return holder.hierarchyNameText;
        }

        public static String getSoDisplayQty(ItemViewHolder holder) {
            return holder.soDisplayQty;
        }

        public static void setRoQuantity(ItemViewHolder holder, double roQuantity) {
            holder.roQuantity = roQuantity;
        }

        public static void setTaxId(int taxId, ItemViewHolder holder) {
            holder.taxId = taxId;
        }

        public static void setSoDisplayQty(ItemViewHolder holder, String soDisplayQty) {
            holder.soDisplayQty = soDisplayQty;
        }

        public static ImageView getMocHistoryIcon(ItemViewHolder holder) {
            return holder.mocHistoryIcon;
        }

        public static TextView getNetSoQtyText(ItemViewHolder holder) {
            return holder.netSoQtyText;
        }

        public static int getAverageSales(ItemViewHolder holder) {
            return holder.averageSales;
        }

        public static String getShortDescription(ItemViewHolder holder) {
            return holder.shortDescription;
        }

        public static ImageView getSalesTrendIndicator(ItemViewHolder holder) {
            return holder.salesTrendIndicator;
        }

        public static void setAverageSales(int averageSales, ItemViewHolder holder) {
            holder.averageSales = averageSales;
        }

        public static void setShortDescription(ItemViewHolder holder, String shortDescription) {
            holder.shortDescription = shortDescription;
        }

        /**
         * For a route card in mode 100, copies the row into a TransactionItem for onProductSelected,
         * then hides an open keypad and restores the FAB and layout. In other modes it does
         * nothing.
         */
        public final void onItemClickedFromSummary(ItemViewHolder holder) {
            OrderHomeDefaultAdapter adapter = OrderHomeDefaultAdapter.this;
            try {
                OrderHomeBlock card = adapter.block;
                if (card != null && card.rank == 100) {
                    AppLogger.log("onItemLongClick:Item:" + holder.productDescription.getText().toString(),
                            "OrderHomeDefaultAdapter", 2, "TRACE", false);
                    TransactionItem record = new TransactionItem();
                    record.key = holder.videoUrl;
                    record.summary = holder.itemCode;
                    record.rank = holder.itemTypeCode;
                    record.owner = holder.productImageUrl;
                    record.code = holder.modifiedDateTime;
                    record.format = holder.productDescription.getText().toString();
                    record.length = holder.unitPrice;
                    record.heading = holder.quantity;
                    record.margin = holder.quantityUom1;
                    record.altitude = holder.unitPrice;
                    record.pageNumber = holder.itemNumber;
                    record.prefix = holder.hierarchyCode;
                    record.drift = holder.soOrder;
                    record.path = holder.itemCode;
                    record.shortName = holder.baseUom;
                    record.cost = holder.roQuantity;
                    record.bias = holder.ohQuantity;
                    record.bookmark = holder.ohDisplayQty;
                    record.label = holder.sinceText.getText().toString();
                    record.alias = holder.xoHeldOrderQuantityText.getText().toString();
                    record.kind = holder.taxId;
                    record.sourceUrl = holder.promoEnabled;
                    record.group = holder.promotionPlanNumber;
                    record.visible = holder.outOfStock;
                    record.unit = holder.shortDescription;
                    record.title = holder.baseUom;
                    record.offsetX = holder.conversion1;
                    record.offsetY = holder.currentStockQty;
                    record.flagged = holder.hasNorms;
                    record.elevation = holder.minOrderQty;
                    record.depth = holder.maxOrderQty;
                    record.priority = holder.averageSales;
                    record.gain = holder.historyQuantity;
                    record.tag = holder.notes;
                    ((ProductDetailsLauncher) adapter.productClickListener).openProductDetails(record);
                    BaseNavigationActivity activity = (BaseNavigationActivity) adapter.context;
                    if (activity.keypadLayout.getVisibility() == 0) {
                        activity.keypadLayout.setVisibility(View.GONE);
                        FloatingActionButton fabButton = activity.floatingButton;
                        if (fabButton != null) {
                            fabButton.setVisibility(View.VISIBLE);
                        }
                        if (activity.cartCountText != null) {
                            activity.showCartCount();
                        }
                    }
                }
            } catch (Exception e) {
                AppLogger.logException("onItemClickedFromSummary", e, "OrderHomeDefaultAdapter", true);
            }
        }
    }
}
