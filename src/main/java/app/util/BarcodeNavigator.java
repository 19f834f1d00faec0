/*
 * Wires an activity's sort and scan buttons, and resolves a scanned barcode to a product row.
 * initSortButton and initScanButton each find an ImageButton in the activity and attach a
 * DebouncedViewClickListener, so the activity's content view must already be set. The sort tap
 * runs DbOrderTransaction.checkOrderQuantity on the public quantity fields and opens a
 * SortDialogFragment when the check returns false; the scan tap launches a ZXing scan.
 * lookupItemCode and openProductByBarcode both query ProductCatalog by barcode and read only the
 * first row. The first returns the item code; the second fills the shared TransactionItem.current
 * and starts ProductDetailsActivity for a result.
 */
package app.util;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import app.dialogs.SortDialogFragment;
import app.logging.AppLogger;
import app.model2.TransactionItem;
import app.promotion.ProductCatalog;
import app.sales.DbOrderTransaction;

import com.evdenor.xnappsalesng.activities.ProductDetailsActivity;
import com.google.zxing.integration.android.IntentIntegrator;
import com.evdenor.xnappsalesng.khz.R;

public final class BarcodeNavigator {
    /**
     * Log source tag for this class; openProductByBarcode passes the same text as a literal
     * instead.
     */
    private static final String src = "BarcodeNavigation";
    /**
     * Used for view lookup, toasts, resources and starting activities; the sort tap also needs it
     * to be a FragmentActivity.
     */
    public final Activity activity;
    /**
     * Nothing in this class assigns the order quantity fields. They are passed unchanged to
     * DbOrderTransaction.checkOrderQuantity on every sort tap.
     */
    public String itemDescription;
    public String baseUom;
    public double maxOrderQty;
    public double orderQuantity;
    public double minOrderQty;

    public BarcodeNavigator(Activity a) {
        this.activity = a;
        SyncState.getInstance();
    }

    public final void initSortButton() {
        // If the button is not in the layout, findViewById returns null and the
        // NullPointerException is caught below and logged as "initSorting".
        try {
            ((ImageButton) activity.findViewById(R.id.ibButtonSort)).setOnClickListener(new DebouncedViewClickListener() {
                @Override
                public final void handleClick(View view) {
                    // The quantity fields are read at tap time, not when the listener is attached,
                    // so values assigned to them later are the ones checked.
                    if(!DbOrderTransaction.checkOrderQuantity(activity, orderQuantity, maxOrderQty, minOrderQty,
                            itemDescription, baseUom)) {
                        // The activity must be a FragmentActivity. A failed cast throws
                        // inside handleClick and is logged by DebouncedViewClickListener, not
                        // here.
                        FragmentManager fragmentManager = ((androidx.fragment.app.FragmentActivity) activity).getSupportFragmentManager();
                        // A new dialog is created on every tap that fails the check, and it is
                        // shown with an empty tag.
                        SortDialogFragment.newInstance(false).show(fragmentManager, "");
                    }
                }
            });
        } catch (Exception e) {
            AppLogger.logException("initSorting", e, src, true);
        }

    }

    public final void initScanButton() {
        try {
            // A missing button gives null here, so setOnClickListener throws and the error is
            // logged as "initScan".
            ImageButton imBtnScan = activity.findViewById(R.id.ibButtonScan);
            imBtnScan.setOnClickListener(new DebouncedViewClickListener() {
                @Override
                public final void handleClick(View view) {
                    try {
                        AppLogger.trace("Scan Selected", src, 1, "NAV", false);
                        // initiateScan starts the scanner for a result, so the scanned value comes
                        // back through the activity's onActivityResult, not through this listener.
                        IntentIntegrator scanner = new IntentIntegrator(activity);
                        // The cast selects the Collection overload; a null collection sets no
                        // format limit.
                        scanner.setDesiredBarcodeFormats((java.util.Collection<String>) null);
                        scanner.addExtra("SCAN_CAMERA_ID", 0);
                        // The same FALSE value turns off both the orientation lock and the beep.
                        Boolean disabled = Boolean.FALSE;
                        scanner.addExtra("SCAN_ORIENTATION_LOCKED", disabled);
                        scanner.addExtra("BEEP_ENABLED", disabled);
                        scanner.addExtra("BARCODE_IMAGE_ENABLED", Boolean.TRUE);
                        scanner.initiateScan();
                    } catch (Exception e) {
                        AppLogger.logException("getScannedResult", e, src, true);
                    }
                }
            });
        } catch (Exception e) {
            AppLogger.logException("initScan", e, src, true);
        }

    }

    /**
     * Returns the ItemCode of the first row that matches the barcode, and "" when the cursor is
     * null or empty. The column value itself may be null. The description is read only to decide
     * whether to warn: with AppPreferences.language null, empty or "English" it comes from
     * ItemDescriptions, otherwise from ItemDescriptionAs.
     */
    public final String lookupItemCode(String code) {
        String itemCodeMatch ="";
        Cursor productItem = null;

        try {
            productItem = new ProductCatalog().getProductItemBarcode(code);
            if(productItem!=null && productItem.moveToFirst()) {
                itemCodeMatch = productItem.getString(productItem.getColumnIndex("ItemCode"));
                String itemDescMatch;
                if(AppPreferences.language == null || AppPreferences.language.length() == 0 ||
                        AppPreferences.language.equalsIgnoreCase("English")) {
                    itemDescMatch = productItem.getString(productItem.getColumnIndex("ItemDescriptions"));
                } else {
                    itemDescMatch = productItem.getString(productItem.getColumnIndex("ItemDescriptionAs"));
                }
               // Only when both the code and the description are null is the "no product" message
               // shown, as the same long toast twice in a row.
               if(itemCodeMatch==null && itemDescMatch==null) {
                    for(int i = 0; i < 2; ++i) {
                        Toast.makeText(activity, activity.getResources().getString(R.string.Txt_Msg_Noproduct), Toast.LENGTH_LONG).show();
                    }
                }
            }

            // The finally block still runs before this return, so the cursor is closed on every
            // path.
            return itemCodeMatch;
        } catch (Exception e) {
            AppLogger.logException("barCodeNavigation", e, src, true);
        } finally {
            if(productItem!=null && !productItem.isClosed()) {
                productItem.close();
            }

        }

        // Reached only after an exception. If the exception came after ItemCode was read, that
        // code is returned rather than "".
        return itemCodeMatch;
    }

    /**
     * Looks up the barcode like lookupItemCode, then opens the details screen for the first row.
     * When there is no row, nothing is shown at all; the toast appears only for a row whose code
     * and description are both null. Exceptions are logged, not rethrown.
     */
    public final void openProductByBarcode(String code) {
        Cursor productItem = null;

        try {
            productItem = new ProductCatalog().getProductItemBarcode(code);
            if(productItem!=null && productItem.moveToFirst()) {
                String itemCodeMatch = productItem.getString(productItem.getColumnIndex("ItemCode"));
                String itemDescMatch;
                if(AppPreferences.language == null || AppPreferences.language.length() == 0 ||
                        AppPreferences.language.equalsIgnoreCase("English")) {
                    itemDescMatch = productItem.getString(productItem.getColumnIndex("ItemDescriptions"));
                } else {
                    itemDescMatch = productItem.getString(productItem.getColumnIndex("ItemDescriptionAs"));
                }

                // One non-null value is enough to open the details screen.
                if((itemCodeMatch!=null || itemDescMatch!=null)) {
                    Intent orderProduct = new Intent(activity, ProductDetailsActivity.class);
                    // TransactionItem.current is shared. It is created once and overwritten on each
                    // scan, so a field not set below keeps its value from an earlier use.
                    if(TransactionItem.current == null) {
                        TransactionItem.current = new TransactionItem();
                    }
                    TransactionItem routeRecord = TransactionItem.current;
                    // Each field takes one column of the first row, and the field names do not
                    // follow the column names (for example, ItemPrice is stored in distance), so
                    // map them by column when changing either side.
                    routeRecord.pageNumber = productItem.getInt(productItem.getColumnIndex("ItemNumber"));
                    routeRecord.summary = itemCodeMatch;
                    routeRecord.prefix = productItem.getString(productItem.getColumnIndex("HierarchyCode"));
                    routeRecord.description = itemDescMatch;
                    routeRecord.provider = productItem.getString(productItem.getColumnIndex("ProductImageURL"));
                    routeRecord.code = productItem.getString(productItem.getColumnIndex("ModifiedDateTime"));
                    routeRecord.heading = productItem.getDouble(productItem.getColumnIndex("ItemQuantity"));
                    routeRecord.distance = productItem.getDouble(productItem.getColumnIndex("ItemPrice"));
                    routeRecord.length = productItem.getDouble(productItem.getColumnIndex("DisplayItemPrice"));
                    routeRecord.sourceUrl = productItem.getString(productItem.getColumnIndex("VideoURL"));
                    routeRecord.rank = productItem.getInt(productItem.getColumnIndex("ItemTypeCode"));
                    routeRecord.soOrder = productItem.getDouble(productItem.getColumnIndex("SoOrder"));
                    routeRecord.title = productItem.getString(productItem.getColumnIndex("BaseUOM"));
                    routeRecord.offsetX = productItem.getDouble(productItem.getColumnIndex("Conversion1"));
                    // The same object that TransactionItem.current holds is put into the intent
                    // under the inputqty key.
                    orderProduct.putExtra("com.evdenor.xnappsalesng.intentdata.inputqty", routeRecord);
                    // The calling-class extra is always "OrderHomeActivity", whatever activity
                    // this navigator belongs to.
                    orderProduct.putExtra("com.evdenor.xnappsalesng.intentdata.callingclass", "OrderHomeActivity");
                    // Request code 111 marks this launch when the result returns to the activity's
                    // onActivityResult.
                    activity.startActivityForResult(orderProduct, 111);
                } else {
                    for(int i = 0; i < 2; ++i) {
                        Toast.makeText(activity, activity.getResources().getString(R.string.Txt_Msg_Noproduct), Toast.LENGTH_LONG).show();
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.logException("barCodeNavigation", e, "BarcodeNavigation", true);
        } finally {
            if(productItem!=null && !productItem.isClosed()) {
                productItem.close();
            }

        }

    }
}
