/*
 * Shows the current customer's past sales documents so that a return can be tied to one of them,
 * in one of two modes picked by RouteSettings.param359. When it is 2, every sales header of the
 * customer is read with its detail lines, and each header that still has quantity left is listed.
 * Otherwise, detail lines for the single item code passed in the intent are listed after a
 * synthetic "Return Others" row. Both loads reset the running total and balance text, build rows
 * through addReturnItem, group them by document number up to param357 + 1 documents, and bind
 * ReturnInvoiceAdapter. The grouped list is kept in filteredItems, which the search filter then
 * narrows. Rows whose quantity is already fully returned, according to getReturnedQuantities, are
 * skipped before any row is built.
 */
package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model2.InvoiceItem;

import app.sales.AppConfig;
import app.sales.CustomerRepository;
import app.sales.RouteSettings;
import app.sales.SessionLoader;

import app.settings.UnitMeasureUtils;

import app.ui.listeners.InvoiceReferenceClearListener;
import app.ui.listeners.InvoiceReferenceTextWatcher;

import app.util.CommonUtils;
import app.util.SyncState;

import com.evdenor.xnappsalesng.khz.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class InvoiceReferenceDetailsActivity extends BaseNavigationActivity {

	/**
	 * Shared singleton whose database adapter runs every query on this screen.
	 */
	public final SyncState syncState = SyncState.getInstance();
	public RecyclerView invoiceList;
	public TextView totalValueView;
	public TextView balanceView;
	public EditText searchField;
	public ImageButton clearSearchButton;
	public String transactionType;
	public String reasonCode;
	public String reasonDesc;
	public String displayQuantity;
	public String productDesc;
	public String itemCode;
	public int itemNo;
	public double itemQuantity;
	public double prevItemQuantity;

	/**
	 * Rows built by addReturnItem. In the item-selection mode they are grouped for display, and
	 * that list starts with the "Return Others" row; when param359 is 2 the grouping reads
	 * invoiceItems instead.
	 */
	public final ArrayList<InvoiceItem> allItems = new ArrayList<>();
	/**
	 * The grouped list last bound by a load. Search filters only this list, so documents dropped
	 * by the param357 cap can never be found by searching.
	 */
	public ArrayList<InvoiceItem> filteredItems = new ArrayList<>();
	/**
	 * Text read by wildCardFilter and filteredDataForSearch; when it is null or empty,
	 * filteredItems is shown unchanged.
	 */
	public CharSequence searchText = "";
	/**
	 * Running sum of rounded item prices; addReturnItem adds to it and each load sets it back to
	 * zero.
	 */
	public double totalValue;
	public String balanceText = "";
	/**
	 * Date and amount of the header that readInvoiceItems is currently reading. addReturnItem
	 * copies them onto that header's detail rows, so they must be set before the detail loop runs.
	 */
	public String lastDocumentDate = "";
	public double lastDocumentAmount;
	/**
	 * Per-header sum of truncated detail quantities. readInvoiceItems zeroes it for each header,
	 * and addReturnItem adds to it only when param359 is 2.
	 */
	public int totalAvailableCount = 0;
	/**
	 * One entry per sales header that still has a positive available count; these are the rows
	 * shown when param359 is 2.
	 */
	public final ArrayList<InvoiceItem> invoiceItems = new ArrayList<>();

	/**
	 * With non-empty search text, keeps the items of filteredItems that pass wildCardFilter;
	 * otherwise binds filteredItems itself. Every call builds a new adapter, and any exception is
	 * logged without changing the list.
	 */
	public static void filteredDataForSearch(InvoiceReferenceDetailsActivity activity) {
		try {
			ArrayList<InvoiceItem> filteredData = new ArrayList<>();
			CharSequence text = activity.searchText;
			if (text != null && text.length() != 0) {
				for (InvoiceItem item : activity.filteredItems) {
					if (activity.wildCardFilter(item)) {
						filteredData.add(item);
					}
				}
			} else {
				filteredData = activity.filteredItems;
			}
			activity.bindAdapter(filteredData);
		} catch (Exception e) {
			AppLogger.logException("filteredDataForSearch", e, activity.getClass().getSimpleName(), true);
		}
	}

	@Override
	public final int getContentLayoutId() {
		return R.layout.activity_invoice_reference_details;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppLogger.trace("onCreate ", "InvoiceReferenceDetails", 2, "TRACE", false);
		// When param359 is 2 the title is a fixed string; otherwise it is the product description
		// from the intent, which is null if the extra is absent.
		String title = RouteSettings.param359 == 2 ? getString(R.string.TitleText_Invoicereference) : getIntent().getStringExtra("ITEM_PRODUCT_DESC");
		setActionBar(null, title, 0, 0);
		// Must run before either load, because loading reads the intent fields and writes to
		// totalValueView, balanceView and invoiceList, which initialize sets up.
		initialize();
		if (RouteSettings.param359 == 2) {
			loadReturnInvoices();
		} else {
			loadReturnsInvoiceSelection();
		}
		// Search is wired only after the first list is bound, so the watcher starts from a
		// populated filteredItems.
		initSearchTxt();
	}

	@Override
	public final void onActivityResult(int requestCode,
						int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A result of OK from request 1 closes this screen too. A cancel reloads the list for
		// the mode that opened the screen.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				finish();
			} else if (resultCode == RESULT_CANCELED) {
				if (RouteSettings.param359 == 2) {
					loadReturnInvoices();
				} else {
					loadReturnsInvoiceSelection();
				}
			}
		}
	}

	/**
	 * Reads the launch extras. Missing numeric extras default to 0 and missing strings to null,
	 * then the header views and the list are looked up.
	 */
	protected void initialize() {
		try {
			productDesc = getIntent().getStringExtra("ITEM_PRODUCT_DESC");
			itemCode = getIntent().getStringExtra("ITEM_CODE");
			itemNo = getIntent().getIntExtra("ITEM_NO", 0);
			itemQuantity = getIntent().getDoubleExtra("ITEM_QUANTITY", 0);
			prevItemQuantity = getIntent().getDoubleExtra("PREV_ITEM_QUANTITY", 0);
			reasonCode = getIntent().getStringExtra("ITEM_REASON_CODE");
			reasonDesc = getIntent().getStringExtra("ITEM_REASON_DESC");
			displayQuantity = getIntent().getStringExtra("ITEM_DISPLAY_QUANTITY");
			transactionType = getIntent().getStringExtra("ITEM_TRANSACTION_TYPE");
			ImageView itemImage = findViewById(R.id.ivProductThumbImage);
			TextView desc = findViewById(R.id.tvProductDescription);
			TextView code = findViewById(R.id.tvItemCode);
			totalValueView = findViewById(R.id.tvtotalVale);
			balanceView = findViewById(R.id.tvSoBalance);
			invoiceList = findViewById(R.id.rvReturnInvoiceReference);
			// The RecyclerView shows nothing without a layout manager, so it is set here before
			// bindAdapter attaches any adapter.
			invoiceList.setLayoutManager(new LinearLayoutManager(this));
		} catch (Exception e) {
			AppLogger.logException("initialize", e, "InvoiceReferenceDetails", true);
		}
	}

	/**
	 * Used when param359 is 2. It resets the totals, reads every header through readInvoiceItems
	 * into invoiceItems, then groups those entries by document number and binds the result.
	 */
	public final void loadReturnInvoices() {
		Cursor cursor = null;
		try {
			allItems.clear();
			totalValue = 0;
			balanceText = "";
			cursor = queryReturnInvoices();
			// A failed query returns early. The finally block still runs, and the adapter keeps
			// whatever it showed before.
			if (cursor == null) {
				return;
			}
			readInvoiceItems(cursor);
			ArrayList<InvoiceItem> filteredData = new ArrayList<>();
			int count = 0;
			// Group rows by document number, stopping after the configured number of documents
			for (InvoiceItem item : invoiceItems) {
				boolean skip = false;
				String invoiceNo = item.documentNumber;
				for (int i = 0; i < filteredData.size(); i = i + 1) {
					if (item.documentNumber.equalsIgnoreCase(filteredData.get(i).documentNumber)) {
						skip = true;
					}
				}
				if (skip) {
					continue;
				}
				for (InvoiceItem documentLine : invoiceItems) {
					if (invoiceNo.equalsIgnoreCase(documentLine.documentNumber)) {
						filteredData.add(documentLine);
					}
				}
				count = count + 1;
				if (count == RouteSettings.param357 + 1) {
					break;
				}
			}
			// Binding first and then storing the same list object means filteredItems always holds
			// exactly what the adapter shows.
			bindAdapter(filteredData);
			filteredItems = filteredData;
		} catch (Exception e) {
			AppLogger.logException("loadReturnInvoices", e, getClass().getSimpleName(), true);
		} finally {
			if ((null != cursor) && (!cursor.isClosed())) {
				cursor.close();
			}
		}
	}

	/**
	 * Replaces the adapter on every call instead of updating it. The adapter keeps the given list
	 * object, not a copy.
	 */
	public final void bindAdapter(final ArrayList<InvoiceItem> dataList) {
		try {
			InvoiceReferenceDetailsActivity.ReturnInvoiceAdapter adapter = new InvoiceReferenceDetailsActivity.ReturnInvoiceAdapter(dataList);
			invoiceList.setAdapter(adapter);
		} catch (Exception e) {
			AppLogger.logException("setAdapter", e, getClass().getSimpleName(), true);
		}
	}

	private void initSearchTxt() {
		try {
			searchField = findViewById(R.id.etProductSearch);
			clearSearchButton = findViewById(R.id.btnClrText);
			// The clear button starts hidden, and the text watcher and the click listener each
			// receive this activity.
			clearSearchButton.setVisibility(View.GONE);
			searchField.addTextChangedListener(new InvoiceReferenceTextWatcher(this));
			clearSearchButton.setOnClickListener(new InvoiceReferenceClearListener(this));
		} catch (Exception e) {
			AppLogger.logException("initSearchTxt", e, "InvoiceReferenceDetails", true);
		}
	}

	/**
	 * Used when param359 is not 2. A synthetic row labelled "Return Others", carrying the intent's
	 * item code and quantity, is added first. It therefore leads the grouped list and counts as
	 * the first document toward the param357 cap.
	 */
	private void loadReturnsInvoiceSelection() {
		Cursor cursor = null;
		try {
			allItems.clear();
			totalValue = 0;
			balanceText = "";
			InvoiceItem refItem = new InvoiceItem();
			refItem.documentNumber = getString(R.string.Label_Return_Others);
			refItem.itemCode = itemCode;
			refItem.itemQuantity = itemQuantity;
			allItems.add(refItem);
			cursor = queryReturnableSales(itemCode, itemQuantity, prevItemQuantity);
			if (cursor == null) {
				return;
			}
			if (cursor.moveToFirst()) {
				do {
					int alreadyReturned = 0;
					// Runs one extra query per detail row to get the quantities already returned
					// for this item, keyed by sales document number.
					int itemNumber = cursor.getInt(cursor.getColumnIndexOrThrow("ItemNumber"));
					HashMap itemReturns = getReturnedQuantities(itemNumber);
					if (itemReturns.containsKey(cursor.getString(cursor.getColumnIndexOrThrow("DocumentNumber")))) {
						// Both values are parsed as integers. If ItemQuantity is not an integer
						// string, the parse throws, the outer catch logs it, and the list is not
						// rebound. Example: ItemQuantity 10 with 10 returned skips the row; 4
						// returned builds it with a remaining quantity of 6.
						alreadyReturned = Integer.parseInt((String) itemReturns.get(cursor.getString(cursor.getColumnIndexOrThrow("DocumentNumber"))));
						if (alreadyReturned >= Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("ItemQuantity")))) {
							// In a do-while, continue still evaluates moveToNext(), so the cursor
							// advances past the skipped row.
							continue;
						}
					}
					addReturnItem(alreadyReturned, cursor);
				} while (cursor.moveToNext());
			}
			ArrayList<InvoiceItem> filteredData = new ArrayList<>();
			int count = 0;
			// Group rows by document number, stopping after the configured number of documents
			for (InvoiceItem item : allItems) {
				boolean skip = false;
				String invoiceNo = item.documentNumber;
				for (int i = 0; i < filteredData.size(); i = i + 1) {
					if (item.documentNumber.equalsIgnoreCase(filteredData.get(i).documentNumber)) {
						skip = true;
					}
				}
				if (skip) {
					continue;
				}
				for (InvoiceItem documentLine : allItems) {
					if (invoiceNo.equalsIgnoreCase(documentLine.documentNumber)) {
						filteredData.add(documentLine);
					}
				}
				count = count + 1;
				if (count == RouteSettings.param357 + 1) {
					break;
				}
			}
			bindAdapter(filteredData);
			filteredItems = filteredData;
		} catch (Exception e) {
			AppLogger.logException("loadReturnsInvoiceSelection", e, getClass().getSimpleName(), true);
		} finally {
			if ((null != cursor) && (!cursor.isClosed())) {
				cursor.close();
			}
		}
	}

	/**
	 * Fetches all sales headers of the current customer. The parameter key has a backslash before
	 * the question mark, the same form every parameter map here uses. It returns null when the
	 * query throws, and callers check for that.
	 */
	public final Cursor queryReturnInvoices() {
		Cursor invoicesCursor = null;
		try {
			LinkedHashMap invoiceParams = new LinkedHashMap();
			invoiceParams.put("\\?CustomerId", String.valueOf(CustomerRepository.customerId));
			invoicesCursor = syncState.getXsdDbAdapter().getRecordsWithParams("SELECT * FROM xdSalesHeader WHERE CustomerId = ?CustomerId", invoiceParams);
		} catch (Exception e) {
			AppLogger.logException("getReturnInvoices", e, getClass().getSimpleName(), true);
		}
		return invoicesCursor;
	}

	/**
	 * For each header row, this method queries its detail lines with product conversion columns.
	 * Each line not yet fully returned goes through addReturnItem, which sums totalAvailableCount.
	 * The header is kept only if that sum is positive.
	 */
	public final void readInvoiceItems(Cursor invoiceCursor) {
		invoiceItems.clear();
		try {
			if (invoiceCursor.moveToFirst()) {
				do {
					InvoiceItem invoiceItem = new InvoiceItem();
					invoiceItem.documentNumber = invoiceCursor.getString(invoiceCursor.getColumnIndexOrThrow("DocumentNumber"));
					invoiceItem.documentDate = invoiceCursor.getString(invoiceCursor.getColumnIndexOrThrow("DocumentDate"));
					invoiceItem.documentAmount = invoiceCursor.getDouble(invoiceCursor.getColumnIndexOrThrow("DocumentAmount"));
					invoiceItem.discountAmount = invoiceCursor.getDouble(invoiceCursor.getColumnIndexOrThrow("DiscountAmount"));
					// Stored before the detail loop because addReturnItem copies these onto each
					// detail row when param359 is 2.
					lastDocumentDate = invoiceCursor.getString(invoiceCursor.getColumnIndexOrThrow("DocumentDate"));
					lastDocumentAmount = invoiceCursor.getDouble(invoiceCursor.getColumnIndexOrThrow("DocumentAmount"));
					String documentNumber = invoiceCursor.getString(invoiceCursor.getColumnIndexOrThrow("DocumentNumber"));
					Cursor detailCursor = null;
					try {
						LinkedHashMap detailParams = new LinkedHashMap();
						detailParams.put("\\?DocumentNumber", documentNumber);
						// The placeholder sits inside quotes in this SQL, so the document number
						// is substituted as a string literal.
						detailCursor = syncState.getXsdDbAdapter().getRecordsWithParams("SELECT P.ItemDescription, P.ItemTypeCode, SD.SalesLineID, SD.InternalDocumentNo, SD.DocumentNumber, SD.ItemNumber,   SD.ItemCode, SD.ItemPrice AS ItemPrice, SD.IsFreeGood, SD.ItemExciseTax AS ItemExciseTax,  SD.ItemTotalPromotion AS ItemTotalPromotion, SD.ReturnedQuantity AS ReturnedQuantity,((SD.ItemQuantity) * P.Numerator / P.Denominator) AS ItemQuantity, ((SD.ItemQuantity * P.Numerator / P.Denominator) - SD.ReturnedQuantity) AS AvailableQty,  SD.SequenceNumber, P.Numerator, P.Denominator FROM xdSalesDetail AS SD INNER JOIN RtProduct AS P ON P.ItemNumber = SD.ItemNumber WHERE  SD.DocumentNumber = '?DocumentNumber'", detailParams);
					} catch (Exception e) {
						AppLogger.logException("getReturnInvoiceItems", e, getClass().getSimpleName(), true);
					}
					// Reset per header so one document's quantity never carries into the next.
					totalAvailableCount = 0;
					if ((detailCursor != null) && (detailCursor.moveToFirst())) {
						do {
							int alreadyReturned = 0;
							int itemNumber = detailCursor.getInt(detailCursor.getColumnIndexOrThrow("ItemNumber"));
							HashMap itemReturns = getReturnedQuantities(itemNumber);
							if (itemReturns.containsKey(detailCursor.getString(detailCursor.getColumnIndexOrThrow("DocumentNumber")))) {
								alreadyReturned = Integer.parseInt((String) itemReturns.get(detailCursor.getString(detailCursor.getColumnIndexOrThrow("DocumentNumber"))));
								if (alreadyReturned >= Integer.parseInt(detailCursor.getString(detailCursor.getColumnIndexOrThrow("ItemQuantity")))) {
									continue;
								}
							}
							addReturnItem(alreadyReturned, detailCursor);
						} while (detailCursor.moveToNext());
					}
					if (detailCursor != null) {
						detailCursor.close();
					}
					// Example: detail quantities 3.5 and 2 give (int)(0 + 3.5) = 3, then (int)(3 +
					// 2) = 5. A header whose lines were all skipped keeps 0 and is left out.
					if (totalAvailableCount > 0) {
						invoiceItem.availableCount = totalAvailableCount;
						invoiceItems.add(invoiceItem);
					}
				} while (invoiceCursor.moveToNext());
			}
		} catch (Exception e) {
			AppLogger.logException("setInvoiceReferenceItemDetails", e, "InvoiceReferenceDetails", true);
		}
	}

	/**
	 * Builds one row from the current cursor position. The detail query and the selection query
	 * both supply the columns read here, though each mode branch below reads columns only its own
	 * query has.
	 */
	public final void addReturnItem(int alreadyReturned, Cursor detailCursor) {
		InvoiceItem returnItem = new InvoiceItem();
		returnItem.itemNumber = detailCursor.getInt(detailCursor.getColumnIndexOrThrow("ItemNumber"));
		returnItem.documentNumber = detailCursor.getString(detailCursor.getColumnIndexOrThrow("DocumentNumber"));
		returnItem.salesLineId = detailCursor.getInt(detailCursor.getColumnIndexOrThrow("SalesLineID"));
		returnItem.itemTypeCode = detailCursor.getInt(detailCursor.getColumnIndexOrThrow("ItemTypeCode"));
		returnItem.itemCode = detailCursor.getString(detailCursor.getColumnIndexOrThrow("ItemCode"));
		double priceValue;
		double exciseValue;
		double promotionValue;
		// Converts unit values by the product ratio. Example: with Numerator 12, Denominator 1 and
		// ItemPrice 24, mode 2 gives 1 / 12 * 24 = 2, and any other mode gives 12 / 1 * 24 = 288.
		// A zero in the dividing column yields an infinite or NaN double, not an exception.
		if (AppConfig.conversionMode == 2) {
			priceValue = detailCursor.getDouble(detailCursor.getColumnIndexOrThrow("Denominator")) / detailCursor.getDouble(detailCursor.getColumnIndexOrThrow("Numerator")) * detailCursor.getDouble(detailCursor.getColumnIndexOrThrow("ItemPrice"));
			exciseValue = detailCursor.getDouble(detailCursor.getColumnIndexOrThrow("Denominator")) / detailCursor.getDouble(detailCursor.getColumnIndexOrThrow("Numerator")) * detailCursor.getDouble(detailCursor.getColumnIndexOrThrow("ItemExciseTax"));
			promotionValue = detailCursor.getDouble(detailCursor.getColumnIndexOrThrow("Denominator")) / detailCursor.getDouble(detailCursor.getColumnIndexOrThrow("Numerator")) * detailCursor.getDouble(detailCursor.getColumnIndexOrThrow("ItemTotalPromotion"));
		} else {
			priceValue = detailCursor.getDouble(detailCursor.getColumnIndexOrThrow("Numerator")) / detailCursor.getDouble(detailCursor.getColumnIndexOrThrow("Denominator")) * detailCursor.getDouble(detailCursor.getColumnIndexOrThrow("ItemPrice"));
			exciseValue = detailCursor.getDouble(detailCursor.getColumnIndexOrThrow("Numerator")) / detailCursor.getDouble(detailCursor.getColumnIndexOrThrow("Denominator")) * detailCursor.getDouble(detailCursor.getColumnIndexOrThrow("ItemExciseTax"));
			promotionValue = detailCursor.getDouble(detailCursor.getColumnIndexOrThrow("Numerator")) / detailCursor.getDouble(detailCursor.getColumnIndexOrThrow("Denominator")) * detailCursor.getDouble(detailCursor.getColumnIndexOrThrow("ItemTotalPromotion"));
		}
		returnItem.itemPrice = priceValue;
		returnItem.exciseTax = exciseValue;
		returnItem.totalPromotion = promotionValue;
		returnItem.returnedQuantity = detailCursor.getDouble(detailCursor.getColumnIndexOrThrow("ReturnedQuantity"));
		// The lowest-unit quantity only decides whether the row is kept; the stored
		// availableQuantity is computed separately below.
		double lowQty = UnitMeasureUtils.getLowestUomQty(this, returnItem.itemCode, returnItem.itemTypeCode, detailCursor.getDouble(detailCursor.getColumnIndexOrThrow("AvailableQty")));
		// Only rows with a positive available quantity in the lowest unit go into allItems. The
		// balance text and the total below still take in every non-"Return Others" row, added or
		// not.
		if (lowQty > 0.0D) {
			// prevItemQuantity is added back here, matching the way queryReturnableSales adds it
			// in its WHERE clause.
			returnItem.availableQuantity = UnitMeasureUtils.getAutoUomByItemCode(this, returnItem.itemCode, detailCursor.getDouble(detailCursor.getColumnIndexOrThrow("AvailableQty")) + prevItemQuantity);
			returnItem.sequenceNumber = detailCursor.getInt(detailCursor.getColumnIndexOrThrow("SequenceNumber"));
			double itemQty = detailCursor.getDouble(detailCursor.getColumnIndexOrThrow("ItemQuantity"));
			// A zero alreadyReturned leaves the full quantity. Example: 10 sold with 4 returned
			// gives 6.
			returnItem.itemQuantity = alreadyReturned != 0 ? itemQty - alreadyReturned : itemQty;
			// The detail query has ItemDescription but no header columns, so mode 2 uses the
			// stored header values. The selection query carries SH.DocumentDate and
			// SH.DocumentAmount instead.
			if (RouteSettings.param359 == 2) {
				returnItem.documentDate = lastDocumentDate;
				returnItem.documentAmount = lastDocumentAmount;
				returnItem.itemDescription = detailCursor.getString(detailCursor.getColumnIndexOrThrow("ItemDescription"));
				// Truncated to int on every addition, so fractional quantities are partly dropped
				// from the count.
				totalAvailableCount = (int) (totalAvailableCount + returnItem.itemQuantity);
			} else {
				returnItem.documentDate = detailCursor.getString(detailCursor.getColumnIndexOrThrow("DocumentDate"));
				returnItem.documentAmount = detailCursor.getDouble(detailCursor.getColumnIndexOrThrow("DocumentAmount"));
			}
			returnItem.isFreeGood = detailCursor.getInt(detailCursor.getColumnIndexOrThrow("IsFreeGood"));
			allItems.add(returnItem);
		}
		// Computed even for rows not kept above, whose itemQuantity is still the default 0,
		// because the balance text below uses these strings.
		String quantityDisplay = UnitMeasureUtils.getDisplayQty(returnItem.itemCode, returnItem.itemQuantity, returnItem.itemNumber, returnItem.itemTypeCode);
		String uomDisplay = UnitMeasureUtils.getDisplayQtyUom(returnItem.itemTypeCode, returnItem.itemCode, false);
		returnItem.quantityDisplay = quantityDisplay;
		returnItem.uomDisplay = uomDisplay;
		// Each row extends the balance text and adds its rounded price to the total; both are
		// reset when a list loads.
		if (!returnItem.documentNumber.equalsIgnoreCase(getString(R.string.Label_Return_Others))) {
			balanceText = balanceText + Html.fromHtml(buildDetailHtml(quantityDisplay, uomDisplay));
			totalValue = totalValue + CommonUtils.roundDecimal(returnItem.itemPrice, SessionLoader.amountDecimals);
			balanceView.setText(balanceText);
			totalValueView.setText(AppConfig.currencySymbol + " " + CommonUtils.formatDouble(totalValue));
		}
	}

	/**
	 * Pairs slash-separated quantities with units and drops zero quantities. Example: "2/0/5" with
	 * "CS/PK/EA" builds "   2 CS   ,   5 EA   ," with each comma in a font tag. The trailing
	 * spaces and last comma are then cut at the final "   ", giving "   2 CS   <font…>,</font>   5
	 * EA".
	 */
	public static String buildDetailHtml(String quantityList, String uomList) {
		String result = "";
		try {
			String[] quantities = quantityList.split("/");
			String[] units = uomList.split("/");
			for (int i = 0; i < quantities.length; i = i + 1) {
				if (!quantities[i].equals("0")) {
					result = result + "   " + quantities[i] + " " + units[i] + "   ";
					result = result + "<font color=#595959>,</font>";
				}
			}
			// All-zero quantities leave the result empty, and the cut is skipped. A null input or
			// a shorter unit list throws; the catch then returns what was built so far, which is
			// empty for null.
			if (!result.isEmpty()) {
				result = result.substring(0, result.lastIndexOf("   "));
			}
		} catch (Exception e) {
			// keep whatever was built so far
		}
		return result;
	}

	/**
	 * Sums returned quantity per sales document for the current customer and item. Only
	 * transactions whose header BalanceDueAmount is below zero count. Values are kept as strings
	 * for callers to parse, and GROUP BY gives each document a single key.
	 */
	public static HashMap getReturnedQuantities(int itemNumber) {
		HashMap returnedMap = null;
		Cursor returnedCursor = null;
		try {
			// The map is created before the query, so callers get an empty map, not null, when the
			// query fails.
			returnedMap = new HashMap();
			LinkedHashMap queryParams = new LinkedHashMap();
			queryParams.put("\\?CustomerID", String.valueOf(CustomerRepository.customerId));
			queryParams.put("\\?ItemNumber", String.valueOf(itemNumber));
			SyncState state = SyncState.getInstance();
			returnedCursor = state.getXsdDbAdapter().getRecordsWithParams("Select SalesDocumentNo, COALESCE(SUM(ItemQuantity), 0) AS ItemQuantity from RtReturnExchange AS RE INNER JOIN RtCstTrnHeader AS CST on CST.VisitKey = RE.VisitKey AND CST.TransactionKey = RE.TransactionKey where CST.CustomerID = ?CustomerID AND RE.ItemNumber = ?ItemNumber AND CST.BalanceDueAmount < 0 GROUP BY SalesDocumentNo", queryParams);
		} catch (Exception e) {
			AppLogger.logException("getAlreadyCompletedReturnInvoice", e, "InvoiceReferenceDetails", true);
		}
		try {
			if (returnedCursor != null && returnedCursor.moveToFirst()) {
				do {
					returnedMap.put(returnedCursor
										    .getString(returnedCursor.getColumnIndexOrThrow("SalesDocumentNo")),
							    returnedCursor
									    .getString(returnedCursor.getColumnIndexOrThrow("ItemQuantity")));
				} while (returnedCursor.moveToNext());
			}
		} catch (Exception e) {
			AppLogger.logException("completedInvoice-adding data", e, "InvoiceReferenceDetails", true);
		} finally {
			if (returnedCursor != null && !returnedCursor.isClosed()) {
				returnedCursor.close();
			}
		}
		return returnedMap;
	}

	/**
	 * Builds the selection query by string concatenation, doubling single quotes in the item code.
	 * It keeps lines whose available quantity plus previousQuantity reaches itemQuantity, ordered
	 * by newest document first and then by highest price.
	 */
	public final Cursor queryReturnableSales(String itemCode, double itemQuantity, double previousQuantity) {
		Cursor salesCursor = null;
		try {
			String safeItemCode = itemCode != null ? itemCode.replace("'", "''") : null;
			String query = "SELECT P.ItemTypeCode, SD.SalesLineID, SD.InternalDocumentNo, SD.DocumentNumber, SD.ItemNumber,  SD.ItemCode, SD.ItemPrice AS ItemPrice, SD.IsFreeGood, SD.ItemExciseTax AS ItemExciseTax, SD.ItemTotalPromotion AS ItemTotalPromotion, SD.ReturnedQuantity AS ReturnedQuantity,((SD.ItemQuantity) * P.Numerator / P.Denominator) AS ItemQuantity, ((SD.ItemQuantity * P.Numerator / P.Denominator) - SD.ReturnedQuantity) AS AvailableQty, SH.DocumentAmount, SH.DocumentDate, SD.SequenceNumber, P.Numerator, P.Denominator FROM xdSalesDetail AS SD INNER JOIN xdSalesHeader AS SH ON SD.InternalDocumentNo = SH.InternalDocumentNo INNER JOIN RtProduct AS P ON P.ItemNumber = SD.ItemNumber WHERE SH.CustomerID = " + CustomerRepository.customerId + " AND SD.ItemCode = '" + safeItemCode + "' AND ((((SD.ItemQuantity) * P.Numerator / P.Denominator) - SD.ReturnedQuantity) + " + previousQuantity + " ) ";
			// A positive quantity uses >=, and zero or less uses >. Example: available 3 plus
			// previous 2 passes for 5, because 5 >= 5. For 0 it passes because 5 > 0, while an
			// available-plus-previous total of exactly 0 is excluded.
			if (itemQuantity > 0.0D) {
				query = query + " >= ";
			} else {
				query = query + " > ";
			}
			query = query + itemQuantity + " ORDER BY SH.DocumentDate DESC , ItemPrice DESC  ";
			salesCursor = syncState.getXsdDbAdapter().getRecordsByQuery(query);
		} catch (Exception e) {
			AppLogger.logException("getReturnInvoiceSelection", e, getClass().getSimpleName(), true);
		}
		return salesCursor;
	}

	// Every space-separated word of the search text must appear in the document number
	public final boolean wildCardFilter(InvoiceItem item) {
		boolean matched = false;
		try {
			String[] words;
			// Splits on single spaces, so a double space produces an empty word, which every
			// document number contains. Text made only of spaces splits to no words, leaving
			// matched false.
			if (String.valueOf(searchText).contains(" ")) {
				words = String.valueOf(searchText).split(" ");
			} else {
				words = new String[]{String.valueOf(searchText)};
			}
			for (String word : words) {
				// Case-insensitive substring test using the default locale. Example: "inv 12"
				// matches "INV-0012".
				if (!item.documentNumber.toUpperCase().contains(word.toUpperCase())) {
					return false;
				}
				matched = true;
			}
		} catch (Exception e) {
			AppLogger.logException("wildCardFilter", e, getClass().getSimpleName(), true);
		}
		return matched;
	}

	/**
	 * Binds either header entries (mode 2) or item rows to invoice_reference_adapter_row views,
	 * and attaches a click listener per row.
	 */
	public final class ReturnInvoiceAdapter extends RecyclerView.Adapter<InvoiceReferenceDetailsActivity.ReturnInvoiceAdapter.InvoiceRowHolder> {
		public final InvoiceReferenceDetailsActivity activity = InvoiceReferenceDetailsActivity.this;
		public ArrayList<InvoiceItem> items = new ArrayList<>();
		/**
		 * Holds the view most recently inflated by onCreateViewHolder.
		 */
		public View row;

		public ReturnInvoiceAdapter(final ArrayList<InvoiceItem> itemList) {
			try {
				this.items = itemList;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public final int getItemCount() {
			return items.size();
		}

		@Override
		public final InvoiceReferenceDetailsActivity.ReturnInvoiceAdapter.InvoiceRowHolder onCreateViewHolder
				(final ViewGroup viewGroup, final int viewType) {
			try {
				// Inflated against the parent for layout parameters, but not attached, since the
				// RecyclerView attaches it itself.
				row = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.invoice_reference_adapter_row, viewGroup, false);
			} catch (Exception e) {
				AppLogger.logException("onCreateViewHolder", e, "SpecialRateAdapter", true);
			}
			return new InvoiceReferenceDetailsActivity.ReturnInvoiceAdapter.InvoiceRowHolder(row);
		}

		@Override
		public final void onBindViewHolder(final InvoiceReferenceDetailsActivity.ReturnInvoiceAdapter.InvoiceRowHolder holder, int position) {
			try {
				InvoiceItem item = items.get(position);
				if (item.documentNumber.equals(getString(R.string.Label_Return_Others))) {
					holder.invoiceNumberView.setText(item.documentNumber);
					// INVISIBLE keeps the space of these views so the row keeps its width, while
					// GONE collapses the date and promotion.
					holder.availableCountView.setVisibility(View.INVISIBLE);
					holder.amountView.setVisibility(View.INVISIBLE);
					holder.promotionLayout.setVisibility(View.GONE);
					holder.dateView.setVisibility(View.GONE);
					holder.unitPriceImage.setVisibility(View.INVISIBLE);
				} else {
					holder.availableCountView.setVisibility(View.VISIBLE);
					holder.amountView.setVisibility(View.VISIBLE);
					holder.dateView.setVisibility(View.VISIBLE);
					// Hidden first because holders are recycled; a promotion shown for an earlier
					// row would otherwise stay visible.
					holder.promotionLayout.setVisibility(View.GONE);
					holder.invoiceNumberView.setText(item.documentNumber);
					holder.dateView.setText(CommonUtils.getFormattedDate(item.documentDate, SessionLoader.dateFormat, true));
					// Mode 2 rows are header entries showing the document amount, discount and
					// available count. Other rows show the unit price, the quantity breakdown and
					// the promotion.
					if (RouteSettings.param359 == 2) {
						holder.amountView.setText(CommonUtils.formatDouble(CommonUtils.roundDecimal(item.documentAmount, SessionLoader.amountDecimals)));
						if (item.discountAmount > 0.0D) {
							holder.promotionLayout.setVisibility(View.VISIBLE);
							holder.promotionView.setText(CommonUtils.formatDouble(CommonUtils.roundDecimal(item.discountAmount, SessionLoader.amountDecimals)));
						}
						holder.availableCountView.setText(String.valueOf(item.availableCount));
					} else {
						holder.amountView.setText(CommonUtils.formatDouble(CommonUtils.roundDecimal(item.itemPrice, SessionLoader.amountDecimals)));
						holder.availableCountView.setText(Html.fromHtml(buildDetailHtml(item.quantityDisplay, item.uomDisplay)));
						if (item.totalPromotion > 0.0D) {
							holder.promotionLayout.setVisibility(View.VISIBLE);
							holder.promotionView.setText(CommonUtils.formatDouble(CommonUtils.roundDecimal(item.totalPromotion, SessionLoader.amountDecimals)));
						}
					}
					holder.unitPriceImage.setVisibility(View.VISIBLE);
				}
				// A new listener is created on every bind, receiving this adapter and the bound
				// item.
				holder.rowLayout.setOnClickListener(new ReturnDamageClickListener(this, item));
			} catch (Exception e) {
				AppLogger.logException("InvoiceReferenceAdapter:onBindViewHolder", e, "InvoiceReferenceDetails", true);
			}
		}

		/**
		 * Looks up the row's views once so that binding does not search the view tree again.
		 */
		public final class InvoiceRowHolder extends RecyclerView.ViewHolder {
			public final TextView invoiceNumberView;
			public final TextView availableCountView;
			public final TextView amountView;
			public final TextView dateView;
			public final TextView promotionView;
			public final ImageView unitPriceImage;
			public final LinearLayout rowLayout;
			public final LinearLayout promotionLayout;

			public InvoiceRowHolder(final View itemView) {
				super(itemView);
				invoiceNumberView = itemView.findViewById(R.id.tvInvoiceNumber);
				availableCountView = itemView.findViewById(R.id.tvtotalAvailableCount);
				amountView = itemView.findViewById(R.id.tvtotalVales);
				dateView = itemView.findViewById(R.id.tvInvoiceDate);
				promotionView = itemView.findViewById(R.id.tvPromotionValue);
				unitPriceImage = itemView.findViewById(R.id.imgUnitPrice);
				rowLayout = itemView.findViewById(R.id.rlLayout);
				promotionLayout = itemView.findViewById(R.id.llInvRefPromotion);
			}
		}
	}
}
