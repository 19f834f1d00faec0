/*
 * Lists sales orders whose item count differs from the item count on their matching invoice,
 * alongside a pop-up list of beat names. onCreate runs initViews, then loadBeatSelectionData, then
 * loadUnbilledSkusReports, and that order matters because initViews creates the lists and finds
 * the views that both loaders fill and attach adapters to. The beat names go into beatNames, which
 * DropDownAdapter shows inside beatDialog with ModifiedBillsBeatSelectListener handling picks. The
 * report rows go into unbilledRows, which UnbilledSkusAdapter binds one card at a time. Each
 * loader catches and logs its own errors, so a failure in one still lets the other run.
 */
package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdenor.xnappsalesng.khz.R;

import app.db2.DbCommon;
import app.model2.UnbilledSkuRow;
import app.sales.SessionLoader;
import app.ui2.DropDownAdapter;
import app.util.CommonUtils;
import app.util.DebouncedViewClickListener;
import app.util.SyncState;

import app.view.ViewInflater;

import java.util.ArrayList;
import java.util.HashMap;

public class ModifiedBillsReport extends BaseNavigationActivity {

    /**
     * beatList sits inside beatDialog, while reportList is the main report on the screen.
     */
    public RecyclerView beatList, reportList;
    public TextView beatSpinner;
    /**
     * Dropdown labels: "ALL" at index 0, followed by each non-null beat name in query order.
     */
    public ArrayList<String> beatNames;
    public LinearLayoutManager beatLayoutManager;
    /**
     * One map per non-null beat, holding only the BeatName key.
     */
    public ArrayList<HashMap<String, String>> beatRows;
    /**
     * Keys for the beatRows maps; only index 0 is used in this class.
     */
    public final String[] beatColumnNames = new String[]{"BeatName", "BeatID", "BeatCode"};
    public ModifiedBillsBeatSelectListener beatSelectionHandler;
    public DropDownAdapter beatAdapter;
    public Dialog beatDialog;
    /**
     * Filled by loadUnbilledSkusReports; the report adapter holds this same list.
     */
    public ArrayList<UnbilledSkuRow> unbilledRows;

    @Override
    public final int getContentLayoutId() {
        return R.layout.activity_modified_bills_report_layout;
    }

    /**
     * Creates the three lists and finds the report list and the spinner text. It then builds
     * beatDialog from an inflated layout with no parent, and that layout carries the beat
     * RecyclerView and a back icon that dismisses the dialog.
     */
    public final void initViews(){
        try {
            unbilledRows = new ArrayList<>();
            beatNames = new ArrayList<>();
            beatRows= new ArrayList<>();

            reportList = findViewById(R.id.recyclerView_UnbilledSkusReports);
            reportList.setLayoutManager(new LinearLayoutManager(this));
            beatSpinner=findViewById(R.id.spinnerBeat);

            beatDialog = new Dialog(this);
            LayoutInflater inflater = LayoutInflater.from(this);
            View linearLayoutOrderSpinner = inflater.inflate(R.layout.custom_spinner_dropdown_item, null);

            beatList = linearLayoutOrderSpinner.findViewById(R.id.rvSpinnerBeatList);
            View ivBack = linearLayoutOrderSpinner.findViewById(R.id.IvSettingsSpinner);
            ivBack.setOnClickListener(view -> beatDialog.dismiss());
            beatDialog.setContentView(linearLayoutOrderSpinner);
            // The window exists only after setContentView, so sizing and background are set after
            // it.
            beatDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            ColorDrawable back = new ColorDrawable(Color.TRANSPARENT);
            // A transparent background inset by 30 pixels left and right and 150 top and bottom
            // makes the full-window dialog look like a floating panel.
            InsetDrawable inset = new InsetDrawable(back, 30, 150, 30, 150);
            beatDialog.getWindow().setBackgroundDrawable(inset);
            // beatAdapter is created in setupBeatSelection, so this handler relies on
            // loadBeatSelectionData having already run.
            beatSpinner.setOnClickListener(new DebouncedViewClickListener() {
                @Override
                public void handleClick(View view) {
                    beatDialog.show();
                    // Refreshing on every open keeps the dialog in step with beatNames as it
                    // stands now.
                    beatAdapter.notifyDataSetChanged();
                }
            });
        }
        catch (Exception ex){
            AppLogger.logException("initialize",ex,getClass().getSimpleName(), true);
        }
    }

    /**
     * Reads the distinct beats referenced by the route sequence. The LEFT OUTER JOIN gives a null
     * BeatName for route rows with no master record, and those rows are skipped. For example,
     * names B1, null, B2 give beatNames ["ALL","B1","B2"] and two beatRows maps. "ALL" is added
     * only when the cursor has at least one row. setupBeatSelection still runs on a null or empty
     * cursor, so the dropdown is built either way.
     */
    public final void loadBeatSelectionData() {
        try
        {
            String sqlBeatQuery = "SELECT DISTINCT B.BeatID AS BeatID, B.BeatCode AS BeatCode, B.BeatName AS BeatName " +
                    "FROM RtRouteSequence AS A LEFT OUTER JOIN RtBeatMaster AS B ON B" +
                    ".BeatID = A.BeatID ORDER BY B.BeatCode, B.BeatName ";

            Cursor beatCursor = SyncState.getInstance().getXsdDbAdapter().getRecordsByQuery(sqlBeatQuery);

            if (beatCursor !=null ) {
                if (beatCursor.moveToFirst()){
                    // Added once before the loop so "ALL" always lands at position 0.
                    beatNames.add("ALL");
                    do {
                        HashMap<String, String> beatRowData = new HashMap<>();
                        String beatName = beatCursor.getString(beatCursor.getColumnIndex("BeatName"));
                        if (beatName != null) {
                            beatRowData.put(beatColumnNames[0], beatName);
                            beatNames.add(beatName);
                            beatRows.add(beatRowData);
                        }

                    } while (beatCursor.moveToNext());
                }

                beatCursor.close();
            }
            setupBeatSelection();
        }
        catch (Exception e)
        {
            AppLogger.logException("loadBeatSelectionData", e,getClass().getSimpleName(),true);
        }
    }

    /**
     * For each sales order, the query counts its XdSODetail items and the items of the invoice
     * linked by SOReferenceNo and customer, and keeps rows where the two counts differ. An order
     * with no invoice gets an invoice count of 0 through COALESCE. UnBilledSKU is order count
     * minus invoice count: 5 ordered and 3 invoiced gives 2, and 5 with no invoice gives 5. A
     * customer on several beats in RtRouteSequence yields one row per beat, because DISTINCT
     * includes the beat columns.
     */
    public final void loadUnbilledSkusReports(){
        try {
            String skusQuery = "SELECT DISTINCT SOH.InternalDocumentNo AS InternalDocumentNo, " +
                    "SOH.DocumentDate AS OrderDate,SOH.DocumentNumber AS OrderNumber,SH.DocumentDate AS InvoiceDate, " +
                    "SH.DocumentNumber As InvoiceNumber, SH.SOReferenceNo, BM.BeatName AS BeatName,BM.BeatID AS BeatID, " +
                    "C.CustomerName AS CustomerName,C.CustomerCode AS CustomerCode,SOH.TotalQuantity AS Quantity, " +
                    "(OrderSKUCount.SKUCount- COALESCE(InvoiceSKUCount.SKUCount,0)) AS UnBilledSKU " +
                    "FROM XdSOHeader AS SOH " +
                    "LEFT OUTER JOIN xdSalesHeader AS SH ON SH.SOReferenceNo = SOH.InternalDocumentNo " +
                    "AND SH.CustomerID = SOH.CustomerID " +
                    "INNER JOIN RtRouteSequence AS RS ON RS.CustomerID = SOH.CustomerID " +
                    "INNER JOIN RtCustomer AS C ON C.CustomerID = SOH.CustomerID " +
                    "LEFT OUTER JOIN RtBeatMaster AS BM ON BM.BeatID = RS.BeatID " +
                    "INNER JOIN (SELECT InternalDocumentNo,Count(ItemNumber) AS SKUCount from XdSODetail GROUP BY InternalDocumentNo) " +
                    "AS OrderSKUCount ON OrderSKUCount.InternalDocumentNo = SOH.InternalDocumentNo " +
                    "LEFT OUTER JOIN (SELECT InternalDocumentNo,COALESCE(Count(ItemNumber),0) AS SKUCount from xdSalesDetail GROUP BY InternalDocumentNo) " +
                    "AS InvoiceSKUCount ON InvoiceSKUCount.InternalDocumentNo = SH.InternalDocumentNo " +
                    "where OrderSKUCount.SKUCount <> COALESCE(InvoiceSKUCount.SKUCount,0) ";

            // A failed query is logged and treated as no data
            Cursor skusCursor;
            try {
                skusCursor = SyncState.getInstance().getXsdDbAdapter().getRecordsByQuery(skusQuery);
            } catch (Exception e) {
                AppLogger.logException("getOrderReport", e, DbCommon.class.getSimpleName(), true);
                skusCursor = null;
            }

            // The adapter is attached only when a cursor came back, so a failed query leaves the
            // report list without an adapter.
            if (skusCursor !=null ) {
                if (skusCursor.moveToFirst()){
                    do {
                        // One unbilled order of the report. The adapter reads these same fields.
                        UnbilledSkuRow address = new UnbilledSkuRow();
                        address.customerName = skusCursor.getString(skusCursor.getColumnIndex("CustomerName"));
                        address.customerCode = skusCursor.getString(skusCursor.getColumnIndex("CustomerCode"));
                        address.beatName = skusCursor.getString(skusCursor.getColumnIndex("BeatName"));
                        address.orderNumber = skusCursor.getString(skusCursor.getColumnIndex("OrderNumber"));
                        // Read as an int; a negative value appears when the invoice holds more
                        // items than the order.
                        address.unbilledSkuCount = skusCursor.getInt(skusCursor.getColumnIndex("UnBilledSKU"));
                        address.internalDocumentNo = skusCursor.getInt(skusCursor.getColumnIndex("InternalDocumentNo"));
                        address.orderDate = skusCursor.getString(skusCursor.getColumnIndex("OrderDate"));
                        skusCursor.getInt(skusCursor.getColumnIndex("BeatID"));
                        unbilledRows.add(address);

                    } while (skusCursor.moveToNext());
                }

                skusCursor.close();
                // Passing unbilledRows itself means the adapter sees exactly what was collected
                // above.
                UnbilledSkusAdapter adapter = new UnbilledSkusAdapter(this, unbilledRows);
                reportList.setAdapter(adapter);
            }
        }
        catch (Exception e)
        {
            AppLogger.logException("loadUnbilledSkusReports", e,getClass().getSimpleName(),true);
        }
    }

    /**
     * If the listener constructor throws, the error is logged and the adapter is still built with
     * the field's previous value, which is null on the first call.
     */
    public final void setupBeatSelection(){
        try {
            beatSelectionHandler = new ModifiedBillsBeatSelectListener(this);
        } catch (Exception ex) {
            AppLogger.logException("setEventHandlers", ex, "SurveyHome", true);
        }

        beatAdapter = new DropDownAdapter(beatSelectionHandler, beatNames);

        beatLayoutManager = new LinearLayoutManager(this);
        beatLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        beatList.setLayoutManager(beatLayoutManager);
        beatList.setAdapter(beatAdapter);
    }

    public void spinnerLanguageClick(View view) {
        throw null;
    }

    /**
     * Each step runs only after super.onCreate, and the order matches the dependencies described
     * above.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
            AppLogger.info("onCreate",getClass().getSimpleName());
            setActionBar(null,getResources().getString(R.string.MenuBtnText_Unbilled_Skus),
                    0,0);
            initViews();
            loadBeatSelectionData();
            loadUnbilledSkusReports();
        }
        catch (Exception ex){
            AppLogger.logException("onCreate",ex, getClass().getSimpleName(),true);
        }
    }

    /**
     * Binds the rows collected in loadUnbilledSkusReports. It reads the UnbilledSkuRow fields as
     * mapped there.
     */
    public final class UnbilledSkusAdapter extends RecyclerView.Adapter {

        /**
         * Used to look up the localized "Beat" label text during binding.
         */
        public final Context context;
        /**
         * The same list filled by the activity; this adapter does not copy it.
         */
        public final ArrayList<UnbilledSkuRow> items;


        public UnbilledSkusAdapter(Context context, ArrayList<UnbilledSkuRow> items) {
            this.context = context;
            this.items = items;

        }
        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            return items!=null?items.size():0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = ViewInflater.inflate(parent, R.layout.reports_unbilled_skus_layout, parent, false);
            return new UnbilledSkusViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only ever returns UnbilledSkusViewHolder.
            UnbilledSkusViewHolder viewHolder = (UnbilledSkusViewHolder) holder;
            try{
                UnbilledSkuRow unbilledViewObj = items.get(position);

                TextView itemsLabel = viewHolder.skusLabel;
                TextView beatTxt = viewHolder.beatLabel;
                TextView customer = viewHolder.customerNameText;

                // Set on every bind so both labels are visible whatever state a recycled view was
                // in.
                itemsLabel.setVisibility(View.VISIBLE);
                beatTxt.setVisibility(View.VISIBLE);

                // The localized label followed by a colon, as in "Beat:".
                beatTxt.setText(context.getResources().getString(R.string.Text_Beat) + ":");
                customer.setText(unbilledViewObj.customerName);
                // themedResources comes from the base activity and supplies the theme's colour for
                // the customer name.
                customer.setTextColor(themedResources.getColor(R.color.ul_theme_background, null));
                customer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                viewHolder.beatText.setText(unbilledViewObj.beatName);
                // Concatenating with "" makes this the text form of the count; setText with a bare
                // int would be treated as a resource ID.
                viewHolder.skusText.setText("" + unbilledViewObj.unbilledSkuCount);
                // Shows the formatted order date, then " - ", then the customer code, as in
                // "<date> - C001".
                viewHolder.customerCodeText.setText(CommonUtils.getFormattedDate(unbilledViewObj.orderDate, SessionLoader.dateFormat, true) + " - " + unbilledViewObj.customerCode);

                // A new listener is made on each bind, tied to this adapter and the row now shown
                // at this position.
                viewHolder.mainLayout.setOnClickListener(new UnbilledSkusClickListener(this, unbilledViewObj));
            }
            catch (Exception ex){
                AppLogger.logException("onBindViewHolder", ex, getClass().getSimpleName(), true);
            }
        }

        /**
         * Looks up each row view once per inflated layout, so binding avoids repeated findViewById
         * calls.
         */
        public final class UnbilledSkusViewHolder extends RecyclerView.ViewHolder {

            public final TextView customerNameText, beatText, skusText, customerCodeText , skusLabel,beatLabel;
            public final LinearLayout mainLayout;

            public UnbilledSkusViewHolder(View itemView) {
                super(itemView);

                customerNameText =itemView.findViewById(R.id.tvValueCustomer);
                beatText =itemView.findViewById(R.id.tvValueBeat);
                skusText =itemView.findViewById(R.id.tvValueUnbilledSkus);
                customerCodeText =itemView.findViewById(R.id.tvValueCustomerCode);

                mainLayout=itemView.findViewById(R.id.linMainLayout);
                skusLabel=itemView.findViewById(R.id.tvValueUnbilledSkusTxt);
                beatLabel=itemView.findViewById(R.id.tvValueBeatTxt);
            }
        }
    }
}
