/*
 * Lists order or return history for one tab of a pager. newInstance stores the tab id in the
 * arguments. onCreateView inflates the layout, then initVariables reads the tab id and finds the
 * RecyclerView, and then initAdapter loads that tab's history through CustomerRepository and
 * attaches an OrderHistoryAdapter with this fragment as its action listener. Because the adapter
 * needs both tabId and recyclerView, initVariables must run first. A tapped row either shows a
 * restriction dialog, when DbCommon reports history in another division, or opens the order or
 * return summary screen with the row's document details.
 */
package app.fragments;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.logging.AppLogger;
import app.db2.DbCommon;
import app.model2.SurveyRecord;
import app.sales.CustomerRepository;
import app.ui2.OrderHistoryAdapter;

import com.evdenor.xnappsalesng.activities.OrderHistoryListActivity;
import com.evdenor.xnappsalesng.activities.OrderSummaryActivity;
import com.evdenor.xnappsalesng.activities.ReturnDamageSummaryActivity;
import com.evdenor.xnappsalesng.khz.R;

import java.util.ArrayList;

import listeners.OrderActionListener;

public class OrderHistoryListFragment extends Fragment implements OrderActionListener {
    public RecyclerView recyclerView;
    public OrderHistoryAdapter adapter;
    public ArrayList<SurveyRecord> orderList;
    public final String filterText = "";
    /**
     * Stays 0 until initVariables reads the tab id from the arguments.
     */
    public int tabId = 0;
    public View rootView;

    /**
     * Storing the tab id in the arguments, rather than passing it to a constructor, lets it
     * survive fragment re-creation by the framework.
     */
    public static OrderHistoryListFragment newInstance(int tabId) {
        OrderHistoryListFragment fragment = new OrderHistoryListFragment();
        Bundle args = new Bundle();
        args.putInt("iTabID", tabId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            AppLogger.trace("onCreate", this.getClass().getSimpleName(), 2, "TRACE", false);
             /*inflating the layout */
            rootView = inflater.inflate(R.layout.activity_order_history_list, container, false);
            initVariables();
            initAdapter();
        }
        catch(Exception ex) {
            // If inflation failed, rootView stays null and null is returned to the framework.
            AppLogger.logException("onCreate", ex, this.getClass().getSimpleName(), true);
        }

        return rootView;
    }

    @Override
    public void onOrderItemClick(int position, ArrayList list) {
        AppLogger.trace("onItemClick:null", "CustomerOrderHistList", 2, "TRACE", false);

        int hdrId = ((SurveyRecord) list.get(position)).internalDocumentNo;
        String itemcode = ((SurveyRecord) list.get(position)).orderNo;
        // The division check takes the row's order number, its internal document number and this
        // tab's id.
        if (DbCommon.hasHistoryOtherDivision(itemcode,hdrId,tabId)) {
            dialogForEditHistoryTransactionRestriction();
        }
        else {
            Intent detailIntent = null;

            // Any tab other than orderHistoryTab opens the return and damage summary.
            if (tabId == OrderHistoryListActivity.orderHistoryTab) {
                detailIntent = new Intent(getContext(), OrderSummaryActivity.class);
            } else {
                detailIntent = new Intent(getContext(), ReturnDamageSummaryActivity.class);
            }

            // The extras carry a history-origin flag, then the row's document number, SAP number,
            // status, order number and date under the intentdata keys.
            detailIntent.putExtra("com.evdenor.xnappsalesng.intentdata.fromorderhistory", true);

            detailIntent.putExtra("com.evdenor.xnappsalesng.intentdata.documentno", ((SurveyRecord) list.get(position)).internalDocumentNo);
            detailIntent.putExtra("com.evdenor.xnappsalesng.intentdata.SapNo", ((SurveyRecord) list.get(position)).sapNo);
            detailIntent.putExtra("com.evdenor.xnappsalesng.intentdata.orderstatus", ((SurveyRecord) list.get(position)).orderStatus);

            detailIntent.putExtra("com.evdenor.xnappsalesng.intentdata.orderNo", ((SurveyRecord) list.get(position)).orderNo);
            detailIntent.putExtra("com.evdenor.xnappsalesng.intentdata.orderDate", ((SurveyRecord) list.get(position)).orderDate);

            // Request code 1 identifies this launch when its result returns to this fragment.
            startActivityForResult(detailIntent, 1);
        }
    }


    public void initVariables() {
        try {
            Bundle arguments = getArguments();
            if (arguments != null) {
                // getInt returns 0 when the key is absent.
                tabId = arguments.getInt("iTabID");
            }

            // This needs rootView, so it works only after the layout is inflated in onCreateView.
            recyclerView = rootView.findViewById(R.id.recycler_view_order_hist_list);
            DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
            recyclerView.addItemDecoration(itemDecoration);
        }
        catch (Exception ex) {
            AppLogger.logException("initVariable", ex, this.getClass().getSimpleName(), true);
        }
    }

    /**
     * Loads history for this tab with the empty filterText. The adapter is set even when nothing
     * is found, so that a later filter or sort can list again.
     */
    public void initAdapter() {
        try {
            CustomerRepository customerRepository = new CustomerRepository(3);
            orderList = customerRepository.getOrderHistory(filterText,-1,tabId);

            // The layout manager is set here rather than in initVariables, right before the
            // adapter that depends on it.
            StaggeredGridLayoutManager lM = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(lM);

            // Passing this fragment as the listener routes row taps back to onOrderItemClick.
            adapter = new OrderHistoryAdapter(getContext(), orderList, this, false, tabId);
            recyclerView.setAdapter(adapter);
        }
        catch (Exception ex) {
            AppLogger.logException("setAdapter", ex, this.getClass().getSimpleName(), true);
        }
    }


    /**
     * Shows a one-button alert built from custom_alert_dlg, with the different-division message.
     * Cancel is hidden, and OK closes the dialog.
     */
    private void dialogForEditHistoryTransactionRestriction() {
        try {
            AlertDialog.Builder alertbox = new AlertDialog.Builder(getContext());
            LayoutInflater customDlgInflater = getLayoutInflater();

            View customDlgAlert = customDlgInflater.inflate(R.layout.custom_alert_dlg, null);
            TextView tempTextView = customDlgAlert.findViewById(R.id.tvTitle);
            TextView tempTextView1 = customDlgAlert.findViewById(R.id.tvMessage);
            tempTextView.setText(getResources().getString(R.string.LblText_alert));
            tempTextView1.setText(getResources().getString(R.string.MsgTxt_Item_With_Different_Divison));

            final Button btnOK = customDlgAlert.findViewById(R.id.btnOK);
            Button btnCancel = customDlgAlert.findViewById(R.id.btnCancel);
            btnOK.setText(getString(R.string.LblText_OK));
            // The hidden cancel button still gets a dismiss listener below.
            btnCancel.setVisibility(View.GONE);

            Drawable background = btnOK.getBackground();
            GradientDrawable gd = (GradientDrawable) background.getCurrent();
            alertbox.setView(customDlgAlert);
            // The dialog is created before the buttons are wired, because both listeners need the
            // AlertDialog instance to dismiss it.
            final AlertDialog alert = alertbox.create();
            btnOK.setOnClickListener(new DismissDialogListener(alert));
            btnCancel.setOnClickListener(new DismissDialogClickListener(alert));
            alert.show();
        }
        catch (Exception ex) {
            AppLogger.logException("dialogForEditHistoryTransactionRestriction", ex, "CustomerOrderHistList", true);
        }
    }



}
