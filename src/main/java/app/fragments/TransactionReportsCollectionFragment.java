/*
 * The fragment lists collection reports for one transaction type and shows cash, cheque and, when
 * enabled, MMT totals. Tapping a row's print control clears isPrintingResultHandled and asks
 * DatabaseQueries to print. The first matching result broadcast shows a status message and, on
 * success, records each printed document and reloads the data. The receiver lives from
 * onCreateView to onDestroyView. The current cursor is kept so that a reload closes the older one.
 */
package app.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.db2.DbCommon;
import app.logging.AppLogger;
import app.receipt.DatabaseQueries;
import app.sales.RouteSettings;
import listeners.CollectionListener;
import app.ui2.TransReportsAdapter;
import app.util.CommonUtils;
import app.util.SyncState;

import com.evdenor.xnappsalesng.activities.BaseNavigationActivity;
import com.evdenor.xnappsalesng.khz.R;

public class TransactionReportsCollectionFragment extends Fragment
{
    public int transactionType;
    /**
     * This flag is static, so all instances share it. It is cleared before each print and set by
     * the first handled result, so further result broadcasts are ignored until the next print.
     */
    public static boolean isPrintingResultHandled;
    public View rootView;
    public RecyclerView recyclerView;
    public TransReportsAdapter reportsAdapter;
    /**
     * This holds the cursor behind the current adapter so the previous cursor can be closed on
     * reload.
     */
    private Cursor currentReportsCursor;
    public final BroadcastReceiver printResultReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("com.evdenor.xnappsalesng.INTENT_ACTION_PRINT_RESULT")) {
                // Broadcasts with an empty document number are skipped without setting the flag,
                // so a later result with a document number can still be handled.
                if (!intent.getExtras().getString("com.evdenor.xnappsalesng.INTENT_DATA_DOCUMENT_NUMBER").equalsIgnoreCase("") && !TransactionReportsCollectionFragment.isPrintingResultHandled) {
                    TransactionReportsCollectionFragment.isPrintingResultHandled = true;
                    int printingStatus = intent.getExtras().getInt("com.evdenor.xnappsalesng.INTENT_DATA_PRINT_STATUS");
                    String documentNumber = intent.getExtras().getString("com.evdenor.xnappsalesng.INTENT_DATA_DOCUMENT_NUMBER");
                    // Each status value maps to one message resource. Only status 2 updates the
                    // print log and reloads, and a status that matches no branch shows nothing but
                    // still sets the flag.
                    if (printingStatus == 0) {
                        Toast.makeText(TransactionReportsCollectionFragment.this.getActivity(), TransactionReportsCollectionFragment.this.getString(R.string.Msg_ConnectionError), Toast.LENGTH_LONG).show();
                    } else if (printingStatus == 1) {
                        Toast.makeText(TransactionReportsCollectionFragment.this.getActivity(), TransactionReportsCollectionFragment.this.getString(R.string.Msg_PrintError), Toast.LENGTH_LONG).show();
                    } else if (printingStatus == 3) {
                        Toast.makeText(TransactionReportsCollectionFragment.this.getActivity(), TransactionReportsCollectionFragment.this.getString(R.string.Msg_Unabletoconnect), Toast.LENGTH_LONG).show();
                    } else if (printingStatus == 2) {
                        if (documentNumber != null) {
                            // Several document numbers may arrive joined by '|'. For example,
                            // "A1|A2" calls updatePrintLog for "A1" and then "A2", and the
                            // completion message is shown once per split element.
                            String[] documentNumbers = documentNumber.split("\\|");
                            for (String doc : documentNumbers) {
                                if (!doc.equals("") && doc.length() > 0) {
                                    DbCommon.updatePrintLog(doc);
                                }
                                Toast.makeText(TransactionReportsCollectionFragment.this.getActivity(), TransactionReportsCollectionFragment.this.getString(R.string.Msg_PrintCompleted), Toast.LENGTH_LONG).show();
                            }
                        }
                        // The reload rebuilds the adapter and totals from the database, so rows
                        // reflect the print log entries just written.
                        TransactionReportsCollectionFragment.this.loadReportsCollectionData();
                    } else if (printingStatus == 4) {
                        Toast.makeText(TransactionReportsCollectionFragment.this.getActivity(), TransactionReportsCollectionFragment.this.getString(R.string.Msg_Bluetoothnotsuppored), Toast.LENGTH_LONG).show();
                    } else if (printingStatus == 5) {
                        Toast.makeText(TransactionReportsCollectionFragment.this.getActivity(), TransactionReportsCollectionFragment.this.getString(R.string.Msg_NopairedPrinter), Toast.LENGTH_LONG).show();
                    } else if (printingStatus == 6) {
                        Toast.makeText(TransactionReportsCollectionFragment.this.getActivity(), SyncState.getInstance().deviceId + TransactionReportsCollectionFragment.this.getString(R.string.Msg_Notpairedlist), Toast.LENGTH_LONG).show();
                    } else if (printingStatus == 7) {
                        Toast.makeText(TransactionReportsCollectionFragment.this.getActivity(), TransactionReportsCollectionFragment.this.getString(R.string.Msg_SendMsgtoprinter), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    };

    public TransactionReportsCollectionFragment()
    {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }


    @Override
    public View onCreateView(LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {

        // The receiver is registered here and unregistered in onDestroyView(). It is not exported, so only
        // broadcasts from this app are received.
        getActivity().registerReceiver(printResultReceiver, new IntentFilter("com.evdenor.xnappsalesng.INTENT_ACTION_PRINT_RESULT"), null, null, Context.RECEIVER_NOT_EXPORTED);
        try {
            AppLogger.trace("onCreate", "TransactionReportsCollection", 2, "TRACE", false);
            rootView = inflater.inflate(R.layout.trans_reports_collection_main, container, false);
            try {
                recyclerView = rootView.findViewById(R.id.rv_TransReportsCollList);
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            } catch (Exception e) {
                AppLogger.logException("initVariable", e, "TransactionReportsCollection", true);
            }
            // Without arguments, transactionType stays 0 and no data is loaded.
            if (getArguments() != null) {
                // The creator passes the transaction type under this key, and it selects which
                // reports getTransCollectionReports returns.
                transactionType = getArguments().getInt("arg_transaction_type");
                loadReportsCollectionData();
            }
        } catch (Exception e) {
            AppLogger.logException("onCreate", e, "TransactionReportsCollection", true);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
        // Unregistering here stops result broadcasts once the view is gone; the receiver's
        // messages need the fragment attached to an activity.
        getActivity().unregisterReceiver(printResultReceiver);
    }

    public void loadReportsCollectionData() {
        try {
            AppLogger.trace("loadReportsCollectionData", "TransactionReportsCollection", 2, "TRACE", false);
            Cursor reportsCursor = DbCommon.getTransCollectionReports(transactionType);
            // Only onPrintClick does anything; the item-click and list-updated callbacks are
            // empty.
            reportsAdapter = new TransReportsAdapter(getActivity(), reportsCursor, new CollectionListener() {
                @Override
                public void onItemClick(int itemPosition, Cursor cursor) {

                }

                @Override
                public void onListUpdated() {

                }

                @Override
                public void onPrintClick(int position, Cursor cursor) {
                    cursor.moveToPosition(position);
                    // Clearing the shared flag before printing lets the next result broadcast
                    // through.
                    isPrintingResultHandled = false;
                    // The visit key, transaction key and document prefix come from the tapped row.
                    // The host must be a BaseNavigationActivity, because a failed cast here is not
                    // caught inside this callback.
                    new DatabaseQueries().printDocument(3, cursor.getInt(cursor.getColumnIndexOrThrow("VisitKey")), cursor.getInt(cursor.getColumnIndexOrThrow("TransactionKey")), cursor.getString(cursor.getColumnIndexOrThrow("DocumentPrefix")), (BaseNavigationActivity) getActivity());
                }
            });
            // Totals are computed before the stored cursor is swapped. bindTotals walks the whole
            // new cursor, leaving it past its last row.
            bindTotals(reportsCursor);
            // The previous cursor is closed only after the new adapter is built, and never if it
            // is the cursor just loaded; on the first load there is no previous cursor.
            if (currentReportsCursor != null && currentReportsCursor != reportsCursor) {
                currentReportsCursor.close();
            }
            currentReportsCursor = reportsCursor;
        } catch (Exception e) {
            AppLogger.logException("loadReportsCollectionData", e, "TransactionReportsCollection", true);
        }
    }

    public void bindTotals(Cursor reportsCursor) {
        try {
            double cashTotal = 0.0;
            double chequeTotal = 0.0;
            double mmtTotal = 0.0;
            String mode;
            // An empty cursor skips the loop, so all totals stay 0.0 and are displayed as
            // formatted zeros.
            if (reportsCursor.moveToFirst()) {
                do {
                    mode = reportsCursor.getString(reportsCursor.getColumnIndex("Mode"));
                    if (mode != null) {
                        // Modes are matched case-insensitively, so "cash" and "CASH" both count as
                        // cash. Rows with a null mode are skipped. Any other mode counts toward
                        // MMT only when mmtEnabled is 1; otherwise it is left out of every total.
                        if (mode.compareToIgnoreCase("Cash") == 0) {
                            cashTotal += reportsCursor.getDouble(reportsCursor.getColumnIndex("Amount"));
                        } else if (mode.compareToIgnoreCase("Chq") == 0) {
                            chequeTotal += reportsCursor.getDouble(reportsCursor.getColumnIndex("Amount"));
                        } else if (RouteSettings.mmtEnabled == 1) {
                            mmtTotal += reportsCursor.getDouble(reportsCursor.getColumnIndex("Amount"));
                        }
                    }
                } while (reportsCursor.moveToNext());
            }
            // The adapter is attached only after the totals loop, so the list and the totals are
            // shown together.
            recyclerView.setAdapter(reportsAdapter);
            ((TextView) rootView.findViewById(R.id.tvCashCount)).setText(" " + CommonUtils.getFormattedDecimalValue(cashTotal) + " ");
            ((TextView) rootView.findViewById(R.id.tvChequeCount)).setText(" " + CommonUtils.getFormattedDecimalValue(chequeTotal));
            // The MMT row is made visible only when MMT is enabled and is never hidden here. With
            // cash 100, cheque 50 and MMT 25, the total shows 175.
            if (RouteSettings.mmtEnabled == 1) {
                rootView.findViewById(R.id.llmmt).setVisibility(View.VISIBLE);
                ((TextView) rootView.findViewById(R.id.tvMMTCount)).setText(" " + CommonUtils.getFormattedDecimalValue(mmtTotal));
            }
            ((TextView) rootView.findViewById(R.id.tvTotalCount)).setText(" " + CommonUtils.getFormattedDecimalValue(cashTotal + chequeTotal + mmtTotal));
        } catch (Exception e) {
            AppLogger.logException("setAdapter", e, "TransactionReportsCollection", true);
        }
    }
}
