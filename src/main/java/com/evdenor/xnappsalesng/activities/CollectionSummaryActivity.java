/*
 * Summarises a collection of payments, shows cash, cheque, MMT and overall totals above a tabbed
 * pager, and turns the payment and invoice lists kept in static fields of CollectionsActivity into
 * keyed string maps for saving. onCreate calls initialize, which reads the intent flags, works out
 * credit balances for invoice payments, then calls initTabs. initTabs calls initViewsAndTotals to
 * compute the totals and then sets the static tab indexes that pick the pager size and the opening
 * tab. Toolbar item 25 opens a confirmation dialog. mapArDetails, mapPendingInvoices and
 * mapRtccdDetails fill the three maps that submitPayment passes to CollectionsDb, after which
 * submitPayment clears the shared lists and finishes. Print outcomes arrive through
 * printResultReceiver, which is registered in initialize and unregistered in onDestroy.
 */
package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import app.util.CommonUtils;
import app.util.SyncState;

import com.evdenor.xnappsalesng.adapter.SlidingTabLayout;
import com.evdenor.xnappsalesng.khz.R;

import app.sales.AppConfig;
import app.sales.CollectionsDb;
import app.sales.CustomerRepository;
import app.sales.CustomerSalesStats;
import app.sales.DivisionSettings;
import app.sales.RouteSettings;

import app.db2.DbCommon;

import java.util.HashMap;

import app.receipt.DatabaseQueries;

import app.model2.AgingRecord;

import app.ui.listeners.ContinueDialogNoListener;
import app.ui.listeners.DoneConfirmListener;

import app.ui2.SummaryPagerAdapter;

/**
 * Relies on BaseNavigationActivity for setActionBar, registerInstanceReceiver, baseReceiver and
 * dispatch of toolbar item clicks.
 */
public class CollectionSummaryActivity extends BaseNavigationActivity {

	public ViewPager tabPager;
	public SlidingTabLayout slidingTabs;

	/**
	 * Both flags come from the INVOICE and ALLOCATION intent extras in initialize. isInvoice
	 * decides which tabs exist, whether credit balances are computed and whether cash entries are
	 * left out of rtccdDetails.
	 */
	public boolean isInvoice = false;
	public boolean isAllocation = false;
	/** Set when the payment entries could not be mapped for saving (mapRtccdDetails). */
	public boolean hasValidationError;
	/**
	 * Set by mapRtccdDetails when a cheque carries payment code 'P'. It makes mapPendingInvoices
	 * keep every invoice, so it only takes effect if mapRtccdDetails runs first. Nothing here sets
	 * it back to false.
	 */
	public boolean includeSettledInvoices;
	/**
	 * Both balances are computed only when isInvoice is true and otherwise stay 0.0.
	 */
	public double customerCreditBalance = 0.0;
	public double salesCreditBalance = 0.0;
	/**
	 * Holds the amount of the last type 4 (MQR) payment. It decides whether the pending tab
	 * (amount zero) or the bank-credit tab (amount above zero) is counted.
	 */
	public double mqrAmount = 0.0d;
	/**
	 * Static tab positions, where -1 means the tab is absent. initTabs resets them on each call.
	 */
	public static int firstTabIndex, secondTabIndex, summaryTabIndex, pendingTabIndex;

	/**
	 * pendingInvoices and arDetails are keyed "prefix-number". rtccdDetails is keyed by a counter
	 * starting at 1.
	 */
	public HashMap<String, HashMap<String, String>> pendingInvoices;
	public HashMap<String, HashMap<String, String>> arDetails;
	public HashMap<Integer, HashMap<String, String>> rtccdDetails;
	/**
	 * Static, so onDestroy nulls them so that no reference to a destroyed activity's views is
	 * kept.
	 */
	public static TextView cashTotalView, chequeTotalView;
	public TextView mmtTotalView, totalPaidView;
	public LinearLayout mmtLayout;

	public int tabCount = 0;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		// Failures in initialize are only logged, so the instance receiver is still registered
		// even when the screen setup breaks.
		super.onCreate(savedInstanceState);
		try {
			setActionBar(null, getResources().getString(R.string.TitleText_Collection_Summary), 0, 25);
			initialize();

		} catch (Exception e) {
			AppLogger.logException("onCreate", e, "CollectionSummaryActivity", true);
		}
		registerInstanceReceiver("CollectionSummaryActivity");
	}

	@Override
	public final int getContentLayoutId() {
		return R.layout.activity_collection_summary;
	}

	@Override
	public final void onDestroy() {

		// Printer close and both unregister calls share one try, so an exception in any of them
		// skips the steps after it.
		super.onDestroy();
		cashTotalView = null;
		chequeTotalView = null;
		try {
			if (DatabaseQueries.printer != null) {
				DatabaseQueries.printer.closeConnection();
			}
			unregisterReceiver(baseReceiver);
			unregisterReceiver(printResultReceiver);
		} catch (Exception e) {
			AppLogger.logException("onDestroy", e, "CollectionSummaryActivity", true);
		}
	}


	@Override
	public final void onResume() {
		super.onResume();
	}


	public final void initialize() {
		try {
			// Registered so print results from the app's print service are received.
			registerReceiver(printResultReceiver, new IntentFilter("com.evdenor.xnappsalesng.INTENT_ACTION_PRINT_RESULT"), null, null, Context.RECEIVER_NOT_EXPORTED);

			// Reset before initTabs, which reads it through initViewsAndTotals.
			mqrAmount = 0.0d;
			/*
			  true if payment against invoice otherwise false.
			 */
			isInvoice = getIntent().getBooleanExtra("INVOICE", false);

			/*
			  true if it is an allocation.
			 */
			isAllocation = getIntent().getBooleanExtra("ALLOCATION", false);
			// Fresh maps on every initialize, so entries from an earlier run are dropped.
			pendingInvoices = new HashMap<String, HashMap<String, String>>();
			arDetails = new HashMap<String, HashMap<String, String>>();
			rtccdDetails = new HashMap<Integer, HashMap<String, String>>();

			if (isInvoice) {

				double creditUsed = DivisionSettings.creditUsed;
				double creditLimit = DivisionSettings.creditLimit;
				// Clamped at zero. For example, limit 1000 and used 1200 give 0, while used 300
				// gives 700.
				if (creditUsed > creditLimit) {
					customerCreditBalance = 0.0;
				} else {
					customerCreditBalance = creditLimit - creditUsed;
				}
				AppLogger.trace("CustomerCreditBalance " + customerCreditBalance + "  Collection Summary v1 screen", "CollectionSummaryActivity", 4, "NAV", false);
				double routeCreditLimit = RouteSettings.routeCreditLimit;
				double usedRouteCredit = 0.0;
				try {
					// Outstanding route credit is the sum of CreditAmount minus ReceivedAmount,
					// and COALESCE turns an empty table into 0. If the query fails, the used
					// amount stays 0 and the balance equals the full route limit.
					usedRouteCredit = CommonUtils.stringToDouble(RouteSettings.dbManager.getDatabase()
							.executeScalarString("SELECT COALESCE(SUM(CreditAmount - ReceivedAmount),0) AS UsedCredit FROM RtRouteCredits"));
				} catch (Exception e) {
					AppLogger.logException("getUsedRouteCredit", e, "DbCreditControl", true);
				}
				// There is no clamp here: a route limit of 500 with 600 used gives -100.
				salesCreditBalance = routeCreditLimit - usedRouteCredit;
				AppLogger.trace("SalesCreditBalance " + salesCreditBalance + "  Collection Summary v1 screen", "CollectionSummaryActivity", 4, "NAV", false);
			}

			// Must run before the adapter is built, because the adapter is given tabCount.
			initTabs();

			tabPager = (ViewPager) findViewById(R.id.pager_collection);
			slidingTabs = (SlidingTabLayout) findViewById(R.id.sliding_tabs_collection);
			slidingTabs.customTabLayoutId = R.layout.custom_tab;
			slidingTabs.customTabTextViewId = R.id.customText;
			slidingTabs.setSelectedIndicatorColors(getResources().getColor(R.color.ul_theme_background));
			tabPager.setAdapter(new SummaryPagerAdapter(getSupportFragmentManager(), CollectionSummaryActivity.this, tabCount, 0));
			slidingTabs.setViewPager(tabPager);

			// Opens on the first tab that exists, checked in the order first, second, summary,
			// pending. If none exists, it returns without setting the current item.
			int currentTab = -1;
			if (firstTabIndex != -1) {
				currentTab = firstTabIndex;
			} else if (secondTabIndex != -1) {
				currentTab = secondTabIndex;
			} else if (summaryTabIndex != -1) {
				currentTab = summaryTabIndex;
			} else if (pendingTabIndex != -1) {
				currentTab = pendingTabIndex;
			} else {
				return;
			}
			tabPager.setCurrentItem(currentTab);
		} catch (Exception e) {
			AppLogger.logException("initialize", e, "CollectionSummaryActivity", true);
		}
	}

	public final void initTabs() {

		try {

			// Runs first so that mqrAmount is current before the pending and bank-credit checks.
			// The order of the checks below fixes each tab's position. For example, param302=1, a
			// non-invoice payment with paymentType set, allocationMode off, param303=1, mqrAmount
			// 0 and flagR 0 give first 0, second 1, pending 2, summary 3 and tabCount 4.
			initViewsAndTotals();

			tabCount = 0;
			firstTabIndex = -1;
			secondTabIndex = -1;
			summaryTabIndex = -1;
			pendingTabIndex = -1;

			if (RouteSettings.param302 == 1) {
				firstTabIndex = tabCount;
				tabCount++;
			}

			// In allocation mode the second tab is never added. For non-invoice payments it also
			// needs a non-zero paymentType.
			if (!isInvoice) {
				if (CustomerRepository.paymentType != 0) {
					if (!CollectionsActivity.allocationMode) {
						secondTabIndex = tabCount++;
					}
				}
			} else {
				if (!CollectionsActivity.allocationMode) {
					secondTabIndex = tabCount++;
				}
			}

			if (RouteSettings.param303 == 1) {
				if (mqrAmount == 0) {
					pendingTabIndex = tabCount++;
				}
			}

			// The flagR tab and the bank-credit tab add to the count without recording an index.
			if (RouteSettings.flagR != 0) {
				tabCount++;
			}

			if (CustomerSalesStats.bankCreditEnabled == 1) {
				if (mqrAmount > 0) {
					tabCount++;
				}
			}

			// The summary tab is added only for non-invoice payments and always comes last.
			if (!isInvoice) {
				summaryTabIndex = tabCount++;
			}
		} catch (Exception e) {
			AppLogger.logException("tabInitialise", e, "CollectionSummaryActivity", true);
		}
	}

	public final void initViewsAndTotals() {
		mmtLayout = (LinearLayout) findViewById(R.id.llin_MMT);
		cashTotalView = (TextView) findViewById(R.id.tvCashTotal);
		chequeTotalView = (TextView) findViewById(R.id.tvChqTotal);
		mmtTotalView = (TextView) findViewById(R.id.txt_TotalMMTAmount);
		totalPaidView = (TextView) findViewById(R.id.tvTotalPaidAmount);

		double chequeAmount = 0.0d;
		double cashAmount = 0.0d;
		double mmtAmount = 0.0d;
		mqrAmount = 0.0d;
		double dtAmount = 0.0d;
		double pdcAmount = 0.0d;
		double totalAmountPaid = 0.0d;

		try {
			// Type codes: 1 cash, 2 cheque, 3 MMT, 4 MQR, 5 DT.
			for (int index = 0; index < CollectionsActivity.payments.size(); index++) {
				// Cheque amounts are summed, but the cash, MMT, DT and MQR branches keep only the
				// last entry of their type. Two cheques of 100 and 50 give 150, while two cash
				// entries of 100 and 50 give 50.
				if (CollectionsActivity.payments.get(index).type == 1) {
					cashAmount = CollectionsActivity.payments.get(index).amount;
					AppLogger.trace("CashAmount:" + cashAmount + " Collection Summary v1 screen", "CollectionSummaryActivity", 4, "NAV", false);
				} else if (CollectionsActivity.payments.get(index).type == 2) {
					chequeAmount += CollectionsActivity.payments.get(index).amount;
					AppLogger.trace("ChqAmount:" + chequeAmount + " Collection Summary v1 screen", "CollectionSummaryActivity", 4, "NAV", false);
				} else if (CollectionsActivity.payments.get(index).type == 3) {
					mmtAmount = CollectionsActivity.payments.get(index).amount;
					AppLogger.trace("MMTAmount:" + mmtAmount + " Collection Summary v1 screen", "CollectionSummaryActivity", 4, "NAV", false);
				} else if (CollectionsActivity.payments.get(index).type == 5) {
					dtAmount = CollectionsActivity.payments.get(index).amount;
					AppLogger.trace("DTAmount:" + dtAmount + " Collection Summary v1 screen", "CollectionSummaryActivity", 4, "NAV", false);
				} else if (CollectionsActivity.payments.get(index).type == 4) {
					mqrAmount = CollectionsActivity.payments.get(index).amount;
					AppLogger.trace("MQRAmount:" + mqrAmount + " Collection Summary v1 screen", "CollectionSummaryActivity", 4, "NAV", false);
				}
			}

			chequeTotalView.setText(AppConfig.currencySymbol + " " + CommonUtils.formatDouble(chequeAmount));
			cashTotalView.setText(AppConfig.currencySymbol + " " + CommonUtils.formatDouble(cashAmount));
			getIntent().getDoubleExtra("INVOICE_AMOUNT", 0);
			// pdcAmount is never changed, so it adds 0. For example, cash 200, cheque 150 and MMT
			// 50 give 400.
			totalAmountPaid = cashAmount + chequeAmount + mmtAmount + mqrAmount + dtAmount + pdcAmount;
			AppLogger.trace("TotalAmountPaid " + totalAmountPaid + "  Collection Summary v1 screen", "CollectionSummaryActivity", 4, "NAV", false);

			chequeTotalView.setText(AppConfig.currencySymbol + " " + CommonUtils.formatDouble(chequeAmount));
			cashTotalView.setText(AppConfig.currencySymbol + " " + CommonUtils.formatDouble(cashAmount));

			// The MMT row is shown only when param303 is 1. Its amount is printed without the
			// currency symbol, unlike the other totals.
			if (RouteSettings.param303 == 1) {
				mmtLayout.setVisibility(View.VISIBLE);
				findViewById(R.id.mmtLineSeparator).setVisibility(View.VISIBLE);
				mmtTotalView.setText(CommonUtils.formatDouble(mmtAmount));
			}

			totalPaidView.setText(AppConfig.currencySymbol + " " + CommonUtils.formatDouble(totalAmountPaid));
		} catch (Exception e) {
			AppLogger.logException("getTotalAmount", e, "CollectionSummaryActivity", true);
		}
	}

	public final void mapArDetails() {
		try {
			AppLogger.trace("mapping Ar Details invoice", "CollectionSummaryActivity", 3, "NAV", false);
			// For normal payments, each invoice whose paidAmount differs from alreadyPaid gets one
			// entry. For example, paid 500 and already paid 200 gives 300, so the invoice is
			// included. Invoices whose difference is exactly 0 are skipped.
			if (!CollectionsActivity.onAccount) {
				for (AgingRecord invoice : CollectionsActivity.invoices) {
					HashMap<String, String> arHashMap = new HashMap<String, String>();
					Double amount = invoice.paidAmount - invoice.alreadyPaid;
					if (amount != 0) {
						arHashMap.put("AlreadyPaid", String.valueOf(invoice.alreadyPaid));
						arHashMap.put("BalanceAmount", String.valueOf(invoice.balanceAmount));
						arHashMap.put("PaidAmount", String.valueOf(invoice.paidAmount));
						arHashMap.put("InvoicePrefix", CommonUtils.nullToEmpty(invoice.invoicePrefix));
						arHashMap.put("InvoiceNumber", String.valueOf(invoice.invoiceNumber));
						arHashMap.put("TotalInvoiceAmount", String.valueOf(invoice.totalInvoiceAmount));
						arHashMap.put("InvoiceDate", CommonUtils.nullToEmpty(invoice.invoiceDate));
						arHashMap.put("SAPNo", CommonUtils.nullToEmpty(invoice.sapNo));
						// Invoices with the same prefix and number overwrite each other, so the
						// last one wins.
						String key = invoice.invoicePrefix + "-" + invoice.invoiceNumber;
						arDetails.put(key, arHashMap);
					}
				}
			} else {
				// An on-account payment becomes one entry keyed "OnAccount-0", holding the sum of
				// all payment amounts and today's date.
				HashMap<String, String> arHashMap = new HashMap<String, String>();
				double amount = 0;
				for (CollectionsActivity.PaymentEntry payment : CollectionsActivity.payments) {
					amount += payment.amount;
				}
				arHashMap.put("PaidAmount", String.valueOf(amount));
				arHashMap.put("InvoiceDate", CommonUtils.formatCurrentDate("yyyy-MM-dd"));
				arHashMap.put("InvoicePrefix", "");
				arHashMap.put("InvoiceNumber", "0");
				String key = "OnAccount-" + "0";
				arDetails.put(key, arHashMap);
			}
		} catch (Exception e) {
			AppLogger.logException("mapArDetails", e, "CollectionSummaryActivity", true);
		}
	}

	public final void mapPendingInvoices() {
		try {
			AppLogger.trace("mapping pending invoice", "CollectionSummaryActivity", 3, "NAV", false);
			for (AgingRecord invoice : CollectionsActivity.invoices) {
				// Keeps invoices whose balanceAmount differs from amountBal. When
				// includeSettledInvoices is set, every invoice is kept.
				if (invoice.balanceAmount != invoice.amountBal || includeSettledInvoices) {
					HashMap<String, String> arHashMap = new HashMap<String, String>();
					arHashMap.put("AmountBal", String.valueOf(invoice.amountBal));
					arHashMap.put("BalanceAmount", String.valueOf(invoice.balanceAmount));
					arHashMap.put("PaidAmount", String.valueOf(invoice.paidAmount));
					arHashMap.put("InvoicePrefix", CommonUtils.nullToEmpty(invoice.invoicePrefix));
					arHashMap.put("InvoiceNumber", String.valueOf(invoice.invoiceNumber));
					arHashMap.put("AmountPaid", String.valueOf(invoice.amountPaid));
					arHashMap.put("LoyaltyPoints", String.valueOf(invoice.loyaltyPoints));
					arHashMap.put("InvoiceDate", String.valueOf(invoice.invoiceDate));

					String key = invoice.invoicePrefix + "-" + invoice.invoiceNumber;
					pendingInvoices.put(key, arHashMap);
				}
			}
		} catch (Exception e) {
			AppLogger.logException("mapPendingInvoice", e, "CollectionSummaryActivity", true);
		}
	}

	public final void mapRtccdDetails() {
		// Cleared at the start and set again if any step throws. In that case rtccdDetails may
		// already hold part of the entries.
		hasValidationError = false;
		try {
			AppLogger.trace("mapping RTCCD Details ", "CollectionSummaryActivity", 3, "NAV", false);
			int count = 1;
			// For allocations, a zero cash entry with code 'D' is appended to the shared payments
			// list before the loop, so the loop maps it too. Each call appends another such entry.
			if (isAllocation) {
				setNewRtccdData();
			}

			for (CollectionsActivity.PaymentEntry payment : CollectionsActivity.payments) {
				HashMap<String, String> rtccdHashMap = new HashMap<String, String>();

				boolean postDated = true;

				// Cash entries of an invoice payment are not mapped.
				if (isInvoice) {
					if (payment.type == 1) {
						CommonUtils.toSqlString(payment.remarks);
						postDated = false;
					}
				}

				// The counter only advances for entries that are mapped, so the keys stay
				// contiguous. Cash, cheque, cheque on an invoice payment gives keys 1 and 2.
				if (postDated) {
					rtccdHashMap.put("CCDID", String.valueOf(0));
					rtccdHashMap.put("TypeCode", String.valueOf(payment.type));
					rtccdHashMap.put("CheckNumber", String.valueOf(payment.referenceNo));
					rtccdHashMap.put("CheckDate", CommonUtils.toSqlString(payment.chequeDate));
					rtccdHashMap.put("BankDetails", CommonUtils.toSqlString(payment.bankName));
					rtccdHashMap.put("BranchDetails", CommonUtils.toSqlString(payment.branchName));
					rtccdHashMap.put("Amount", String.valueOf(payment.amount));
					rtccdHashMap.put("PaymentIndicator", String.valueOf(payment.paymentCode));
					rtccdHashMap.put("UpdateIndicator", String.valueOf(payment.updateIndicator));
					rtccdHashMap.put("Comment", CommonUtils.toSqlString(payment.remarks));
					rtccdHashMap.put("RefDocumentPath", payment.refDocumentPath);

					rtccdDetails.put(count, rtccdHashMap);
					count++;
				}

				// A cheque with code 'P' makes mapPendingInvoices keep all invoices from then on.
				if (payment.type == 2) {
					if (String.valueOf(payment.paymentCode).equals("P"))
						includeSettledInvoices = true;
				}

				if (payment.type == 2) {
					String.valueOf(payment.paymentCode).equals("C");
				}
			}
		} catch (Exception e) {
			hasValidationError = true;
			AppLogger.logException("mapRTCCD", e, "CollectionSummaryActivity", true);
		}
	}

	public final BroadcastReceiver printResultReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Ignores other actions, and results that have a missing or empty document number.
			if (intent.getAction().equalsIgnoreCase("com.evdenor.xnappsalesng.INTENT_ACTION_PRINT_RESULT")) {
				String documentNumber = intent.getStringExtra("com.evdenor.xnappsalesng.INTENT_DATA_DOCUMENT_NUMBER");
				if (documentNumber != null && !documentNumber.equalsIgnoreCase("")) {
					try {
						int status = intent.getExtras().getInt("com.evdenor.xnappsalesng.INTENT_DATA_PRINT_STATUS");
						String docnums = intent.getExtras().getString("com.evdenor.xnappsalesng.INTENT_DATA_DOCUMENT_NUMBER");
						Context _context = CollectionSummaryActivity.this;
						Toast toast = null;
						// Each status code other than 2 picks a message toast, which is shown
						// after the switch. Codes with no case fall to the default, which shows
						// "Print Failed".
						switch (status) {
							case 0:
								toast = Toast.makeText(_context, getString(R.string.Msg_ConnectionError), Toast.LENGTH_LONG);
								break;
							case 1:
								toast = Toast.makeText(_context, getString(R.string.Msg_PrintError), Toast.LENGTH_LONG);
								break;
							case 3:
								toast = Toast.makeText(_context, getString(R.string.Msg_Unabletoconnect), Toast.LENGTH_LONG);
								break;
							// This case shows its own toast and returns, so the shared toast.show
							// below is never reached. If docnums is null, nothing is shown.
							case 2:
								// Print succeeded: log every printed document number.
								if (docnums != null) {
									// The extra may hold several numbers separated by a pipe.
									// "A1||B2" logs A1 and B2, because the empty piece is skipped.
									String[] sp = docnums.split("\\|");
									for (String dn : sp) {
										if (!dn.equals("") && dn.length() > 0) {
											DbCommon.updatePrintLog(dn);
										}
									}
									toast = Toast.makeText(_context, getString(R.string.Msg_PrintCompleted), Toast.LENGTH_LONG);
									toast.show();
								}
								return;
							case 4:
								toast = Toast.makeText(_context, getString(R.string.Msg_Bluetoothnotsuppored), Toast.LENGTH_LONG);
								break;
							case 5:
								toast = Toast.makeText(_context, getString(R.string.Msg_NopairedPrinter), Toast.LENGTH_LONG);
								break;
							case 6:
								// This message is prefixed with the device id from SyncState.
								toast = Toast.makeText(_context, SyncState.getInstance().deviceId + getString(R.string.Msg_Notpairedlist), Toast.LENGTH_LONG);
								break;
							case 7:
								toast = Toast.makeText(_context, getString(R.string.Msg_SendMsgtoprinter), Toast.LENGTH_LONG);
								break;
							default:
								toast = Toast.makeText(_context, "Print Failed", Toast.LENGTH_LONG);
								break;
						}
						toast.show();
					} catch (Exception e) {

						AppLogger.logException("broadcast receiver with action:com.evdenor.xnappsalesng.intent_action_reset_password", e, "CollectionSummaryActivity", true);
					}
				}
			}
		}
	};

	public final void submitPayment() {
		// The source tag passed to the save call is MANUAL, or ALLOCATION when isAllocation is
		// set.
		String collectionSource = "MANUAL";
		if (isAllocation) {
			collectionSource = "ALLOCATION";
		}
		try {
			CollectionsDb paymentDb = new CollectionsDb(this);
			// The two save calls take the three maps in different argument orders, so keep each
			// call's order as it stands.
			if (CollectionsActivity.onAccount) {
				AppLogger.trace("Allow on Acount is enable. ", "CollectionSummaryActivity", 3, "NAV", false);
				paymentDb.paymentCollectionsOnAccount(pendingInvoices, rtccdDetails, arDetails, collectionSource);
			} else {
				AppLogger.trace("Allow on Acount is disable. ", "CollectionSummaryActivity", 3, "NAV", false);
				paymentDb.paymentCollections(this, pendingInvoices, arDetails, rtccdDetails, collectionSource);
			}

			String message = "";
			if (isAllocation) {
				AppLogger.trace("Allocation done successfully ", "CollectionSummaryActivity", 3, "NAV", false);
				message = getString(R.string.Msg_AllocationSuccess);
			} else {
				AppLogger.trace("Payment collected successfully ", "CollectionSummaryActivity", 3, "NAV", false);
				message = getString(R.string.Msg_PaymentCollectSuccess);
			}
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			try {
				// Runs only after the save returned without throwing. If the save throws, the
				// activity stays open and the shared lists are kept.
				CollectionsActivity.invoices = null;
				CollectionsActivity.payments = null;
			} catch (Exception e) {
				AppLogger.logException("destroyObjects", e, "CollectionSummaryActivity", true);
			}

			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			// Reset so that the next collection does not start in allocation mode.
			CollectionsActivity.allocationMode = false;
			finish();

		} catch (Exception e) {
			AppLogger.logException("paymentEntry", e, "CollectionSummaryActivity", true);
		}
	}

	/**
	 * The dialog can't be dismissed by back or outside taps. The user must pick Yes or No.
	 */
	public final void showDoneConfirmation() {
		AppLogger.info("Collection summary done button clicked", "CollectionSummaryActivity");
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(getString(R.string.Msg_Prompt))
				.setMessage(getString(R.string.Msg_DoUWantToContinue))
				.setCancelable(false)
				.setPositiveButton(getString(R.string.Msg_Yes), new DoneConfirmListener(CollectionSummaryActivity.this))
				.setNegativeButton(getString(R.string.Msg_No), new ContinueDialogNoListener());

		builder.show();
	}

	@Override
	public final void onToolbarMenuItemSelected(int menuItemId) {
		switch (menuItemId) {
			// 25 matches the menu item id passed to setActionBar in onCreate.
			case 25:
				try {
					AppLogger.trace("fab:: setOnClickListener", "CollectionSummaryActivity", 2, "TRACE", false);
					showDoneConfirmation();
				} catch (Exception e) {
					AppLogger.logException("setEventHandlers", e, "CollectionSummaryActivity", true);
				}
				break;
			default:
				super.onToolbarMenuItemSelected(menuItemId);
				break;
		}
	}

	/**
	 * Static, and appends a placeholder cash entry (type 1, code 'D', amount 0, empty text fields)
	 * to the shared payments list. If that list is null, the resulting exception is logged and
	 * nothing is added.
	 */
	public static void setNewRtccdData() {
		try {
			AppLogger.trace("Setting RTCCD Data For Allocation ", "CollectionSummaryActivity", 3, "NAV", false);
			new CollectionsActivity();
			CollectionsActivity.PaymentEntry payment = new CollectionsActivity.PaymentEntry();
			payment.type = 1;
			payment.referenceNo = "";
			payment.chequeDate = "";
			payment.bankName = "";
			payment.branchName = "";
			payment.paymentCode = 'D';
			payment.updateIndicator = 0;
			payment.amount = 0;
			payment.remarks = "";

			CollectionsActivity.payments.add(payment);
		} catch (Exception e) {
			AppLogger.logException("setNewRTCCDData", e, "CollectionSummaryActivity", true);
		}
	}
}
