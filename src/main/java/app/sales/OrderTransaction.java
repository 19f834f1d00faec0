/*
 * Writes a sales document to the local database in two steps: a header row in RtCstTrnHeader,
 * built from this object's tx_ fields plus route, visit and warehouse values held in static fields
 * elsewhere, then a row in RtOrderComments linked to it. The header insert reads back the largest
 * TransactionKey into the static transactionKey, and the comment insert uses that key, so
 * tx_insertTransactionHeader must run before tx_insertOrderComment. The comment step also adds
 * each applied promotion's usage to its quota in RtRoutePromotionQuota. Both methods log failures
 * and return normally, so callers get no signal that a write failed.
 */
package app.sales;

import app.sales.AppSettings;
import app.db2.DbCommon;
import app.logging.AppLogger;
import app.promotion.RouteRepository;
import app.util.AppPreferences;
import app.util.AppConstants;
import app.util.CommonUtils;
import app.util.SyncState;
import java.util.LinkedHashMap;

/**
 * Transaction header and order comment persistence (SRP): DB writes only; no UI or activity state.
 */
public final class OrderTransaction
{
	/**
	 * Singleton whose XSD adapter runs the header insert and the key lookup; the comment method
	 * fetches the same singleton again instead of using this field.
	 */
	public final SyncState database = SyncState.getInstance();

	/**
	 * Static, so every instance shares it, and it keeps the last key read until the next
	 * successful lookup; tx_insertOrderComment links its row through this value.
	 */
	public static int transactionKey;

	public String tx_documentPrefix = "";
	public int tx_divisionId = 0;

	public int transactionType;
	public String fiscalDate = "";

	public String dsdNumber = "";
	public final String poReferenceNo = "";
	public String tx_orderDeliveryDate = "";
	public int tx_orderDeliveryRoute = 0;
	public String tx_noSaleReasonCode = "";

	public double tx_totalQuantity = 0;
	public double tx_totalCreditSales = 0;
	public double tx_totalOtherItems = 0;

	public int tx_paymentType = 0;
	public int tx_creditLimitExceeded = 0;
	public int tx_priceChanged = 0;
	public double tx_netOffAmount = 0;

	public String tx_costCenterId = "";
	public String tx_profitCenterId = "";

	public String poDate = "";

	public int tx_servicedByOutlet;
	public String shipToCode = "";
	public double tx_total_Quantity_UOM1;

	public int tradeLicenseExpired = 0;
	public int tx_creditDaysExceeded = 0;

	/**
	 * Inserts transaction header row. Updates {@link #transactionKey} after insert.
	 *
	 * @param customerId customer number for this document
	 */
	public final void tx_insertTransactionHeader(int customerId)
	{
		String SQLString = "";

		try
		{
			// Route type 6 copies poReferenceNo into tx_po_reference_no; for other route types
			// tx_po_reference_no keeps its current value, and it fills the PresoldOrderPrefix
			// column.
			int RouteType = RouteRepository.routeType;
			if (RouteType == 6)
			{
				tx_po_reference_no = poReferenceNo;
			}

			// A zero beat from RouteRepository falls back to DbCommon.getCurrentBeatId(); if that
			// also gives zero, BeatID is written as SQL null below.
			int CurrentBeatId = RouteRepository.beatId;
			if(CurrentBeatId == 0)
			{
				CurrentBeatId = DbCommon.getCurrentBeatId();
			}

			// Keys are escaped forms of the ?Name placeholders in SQLString; text values go
			// through CommonUtils.toSqlString, while numbers are passed as plain String.valueOf
			// text.
			LinkedHashMap<String, String> query_Params = new LinkedHashMap<>();
			query_Params.put("\\?LocationId", String.valueOf(RouteRepository.locationId));
			query_Params.put("\\?RouteKey", String.valueOf(RouteRepository.routeKey));
			query_Params.put("\\?VisitKey", String.valueOf(VisitSession.visitKey));
			query_Params.put("\\?transactionType", String.valueOf(transactionType));
			query_Params.put("\\?documentPrefix", CommonUtils.toSqlString(tx_documentPrefix));
			query_Params.put("\\?documentNumber", String.valueOf(tx_documentNumber));
			query_Params.put("\\?divisionId", String.valueOf(tx_divisionId));
			query_Params.put("\\?RouteNumber", String.valueOf(RouteRepository.routeNumber));
			query_Params.put("\\?CustomerID", String.valueOf(customerId));
			query_Params.put("\\?fiscalDate", CommonUtils.toSqlString(fiscalDate));
			query_Params.put("\\?dsdNumber", CommonUtils.toSqlString(dsdNumber));
			// Bound to column PresoldOrderPrefix; the presold number next to it is always 0.
			query_Params.put("\\?poReferenceNo", CommonUtils.toSqlString(tx_po_reference_no));
			query_Params.put("\\?presoldOrderNumber", String.valueOf(0));
			query_Params.put("\\?orderDeliveryDate", CommonUtils.toSqlString(tx_orderDeliveryDate));
			query_Params.put("\\?orderDeliveryRoute", String.valueOf(tx_orderDeliveryRoute));
			query_Params.put("\\?noSaleReasonCode", CommonUtils.toSqlString(tx_noSaleReasonCode));
			query_Params.put("\\?totalQuantity", String.valueOf(tx_totalQuantity));
			query_Params.put("\\?totalDebitSales", String.valueOf(tx_totalDebitSales));
			query_Params.put("\\?totalCreditSales", String.valueOf(tx_totalCreditSales));
			query_Params.put("\\?totalOtherItems", String.valueOf(tx_totalOtherItems));
			query_Params.put("\\?totalDamagedReturns", String.valueOf(tx_total_Damaged_returns));
			query_Params.put("\\?totalTaxes", String.valueOf(tx_total_taxes));
			query_Params.put("\\?balanceDueAmount", String.valueOf((tx_BalanceDueAmount)));
			query_Params.put("\\?paymentType", String.valueOf(tx_paymentType));
			query_Params.put("\\?creditLimitExceeded", String.valueOf(tx_creditLimitExceeded));
			query_Params.put("\\?priceChanged", String.valueOf(tx_priceChanged));
			// Each new header starts as not voided and not yet transmitted.
			query_Params.put("\\?voidIndicator", String.valueOf(0));
			query_Params.put("\\?transmitIndicator", String.valueOf(0));
			query_Params.put("\\?netOffAmount", String.valueOf(tx_netOffAmount));
			query_Params.put("\\?purpose", CommonUtils.toSqlString(tx_purpose));
			query_Params.put("\\?loyaltyPoints", String.valueOf(tx_loyaltyPoints));
			query_Params.put("\\?costCenterID", CommonUtils.toSqlString(tx_costCenterId));
			query_Params.put("\\?profitCenterID", CommonUtils.toSqlString(tx_profitCenterId));
			// Priority, request status, poDate and header tax offset land in the Priority,
			// RequestStatus, PresoldOrderDate and HeaderDiscountTaxOffset columns, whose names
			// differ from the placeholders.
			query_Params.put("\\?orderpriority", String.valueOf(tx_orderpriority));
			query_Params.put("\\?requeststatus", String.valueOf(tx_requeststatus));
			query_Params.put("\\?poDate", CommonUtils.toSqlString(poDate));
			query_Params.put("\\?headerTaxOffset", String.valueOf(tx_headerTaxOffset));
			query_Params.put("\\?totalLines", String.valueOf(tx_total_Lines));
			// A zero beat, week or day is stored as SQL null rather than 0; for example, routeWeek
			// 0 binds the text null and routeWeek 3 binds 3.
			query_Params.put("\\?BeatID", CurrentBeatId == 0 ? "null" : String.valueOf(CurrentBeatId));
			query_Params.put("\\?RouteWeekNumber", RouteRepository.routeWeek == 0 ? "null" : String.valueOf(RouteRepository.routeWeek));
			query_Params.put("\\?RouteDayNumber", RouteRepository.routeDay == 0 ? "null" : String.valueOf(RouteRepository.routeDay));
			query_Params.put("\\?ServicedByOutlet", String.valueOf(tx_servicedByOutlet));
			query_Params.put("\\?WarehouseID", String.valueOf(RouteSettings.warehouseId));
			query_Params.put("\\?ShipToCode", CommonUtils.toSqlString(shipToCode));
			query_Params.put("\\?total_Quantity_UOM1", String.valueOf(tx_total_Quantity_UOM1));
			// OrderType comes from the stored integer preference isSampleOrder, not from a field
			// of this object.
			query_Params.put(
				"\\?OrderType",
				String.valueOf(
					AppPreferences.readIntPreference(AppPreferences.appContext, "isSampleOrder")));
			query_Params.put("\\?tradeLicenseExpired", String.valueOf(tradeLicenseExpired));
			query_Params.put("\\?creditDaysExceeded", String.valueOf(tx_creditDaysExceeded));


			// TransactionDateTime is not a parameter; SQLite's DATETIME('NOW', 'LOCALTIME') stamps
			// the device's local time at insert.
			SQLString = "INSERT INTO RtCstTrnHeader(  LocationID, RouteKey,  VisitKey,  TransactionType, DocumentPrefix, DocumentNumber, DivisionID, RouteNumber, CustomerID, TransactionDateTime, FiscalDate, DSDNumber, PresoldOrderPrefix, PresoldOrderNumber, OrderDeliveryDate, OrderDeliveryRoute, NoSaleReasonCode, TotalQuantity, TotalDebitSales, TotalCreditSales,  TotalOtherItems, TotalDamagedReturns, TotalTaxes, BalanceDueAmount, PaymentType, CreditLimitExceeded, PriceChanged, VoidIndicator, TransmitIndicator, NetOffAmount, Purpose, LoyaltyPoints, CostCenterID, ProfitCenterID, Priority, RequestStatus, PresoldOrderDate, HeaderDiscountTaxOffset, TotalLines, BeatID, WeekNumber, DayNumber, ServicedByOutlet, WarehouseID,ShipToCode, TotalQuantityUOM1, OrderType, TradeLicenseExpired, CreditDaysExceeded) VALUES ( ?LocationId, ?RouteKey, ?VisitKey, ?transactionType, ?documentPrefix, ?documentNumber, ?divisionId, ?RouteNumber, ?CustomerID, DATETIME('NOW', 'LOCALTIME'), ?fiscalDate, ?dsdNumber, ?poReferenceNo, ?presoldOrderNumber, ?orderDeliveryDate, ?orderDeliveryRoute, ?noSaleReasonCode, ?totalQuantity, ?totalDebitSales, ?totalCreditSales, ?totalOtherItems, ?totalDamagedReturns, ?totalTaxes, ?balanceDueAmount, ?paymentType, ?creditLimitExceeded, ?priceChanged, ?voidIndicator, ?transmitIndicator, ?netOffAmount, ?purpose, ?loyaltyPoints, ?costCenterID, ?profitCenterID, ?orderpriority, ?requeststatus, ?poDate, ?headerTaxOffset, ?totalLines, ?BeatID, ?RouteWeekNumber, ?RouteDayNumber, ?ServicedByOutlet, ?WarehouseID,?ShipToCode, ?total_Quantity_UOM1, ?OrderType, ?tradeLicenseExpired, ?creditDaysExceeded)";


			database.GetXsdDbAdapterM().executeNonQueryWithParams(SQLString, query_Params);

			// Remember the key of the header just written
			try
			{
				// Takes the highest key in the table as the new row's key, and COALESCE gives 0
				// for an empty table. A failure here has its own catch, so the header already
				// inserted is not undone and transactionKey keeps its earlier value.
				transactionKey = (int) database.GetXsdDbAdapterM().executeScalarLong("SELECT COALESCE(MAX(TransactionKey), 0) FROM RtCstTrnHeader");
			}
			catch (Exception e)
			{
				AppLogger.logException("getMaxTransactionKey", e, OrderTransaction.class.getSimpleName(), true);
			}

		}

		catch(Exception e)
		{
			// If the insert itself throws, the key lookup is skipped and transactionKey is left
			// unchanged.
			AppLogger.logException("insertTransactionHeader", e, OrderTransaction.class.getSimpleName(), true);
		}
	}

	/**
	 * These fields are declared after the method but are bound into the header insert like those
	 * above.
	 */
	public int tx_documentNumber = 0;

	public double tx_totalDebitSales;

	public double tx_total_Damaged_returns;
	public double tx_total_taxes;
	public double tx_BalanceDueAmount;

	public final String tx_purpose = "";
	public int tx_loyaltyPoints = 0;

	public final String tx_invoiceCommentText = "";
	public String tx_deliveryInstructText = "";

	public String tx_po_reference_no = "";

	public int tx_orderpriority;
	public int tx_requeststatus;
	public double tx_headerTaxOffset = 0;
	public int tx_total_Lines = 0;

	/**
	 * The comment row is keyed by the static transactionKey, so this must run after
	 * tx_insertTransactionHeader has set it.
	 */
	public final void tx_insertOrderComment()
	{
		try
		{
			String billingInstruction = "";
			String deliveryInstruction = "";

			LinkedHashMap<String, String> query_Params = new LinkedHashMap<>();

			// At most one instruction column is filled, depending on the type: the defaultCounter
			// type, checked first, keeps the delivery text, and types 2, 8 and 10 keep the invoice
			// comment, each cleaned by replaceInvalidChars. Any other type leaves both as plain
			// empty Java strings that are not passed through toSqlString.
			if (transactionType == AppSettings.defaultCounter)
			{
				deliveryInstruction = CommonUtils.toSqlString(CommonUtils.replaceInvalidChars(tx_deliveryInstructText));
				billingInstruction = CommonUtils.toSqlString("");
			}
			else
			if ((transactionType == 2) || (transactionType == 8) || (transactionType == 10))
			{
				deliveryInstruction = CommonUtils.toSqlString("");
				billingInstruction = CommonUtils.toSqlString(CommonUtils.replaceInvalidChars(tx_invoiceCommentText));
			}

			query_Params.put("\\?RouteKey", String.valueOf(RouteRepository.routeKey));
			query_Params.put("\\?VisitKey", String.valueOf(VisitSession.visitKey));
			query_Params.put("\\?TransactionKey", String.valueOf(transactionKey));
			query_Params.put("\\?InvoiceCommentText", billingInstruction);
			query_Params.put("\\?DeliveryInstructText", deliveryInstruction);
			String varianceRemarks = AppConstants.defaultVarianceRemarks;
			query_Params.put("\\?VarianceRemarks", CommonUtils.toSqlString(CommonUtils.replaceInvalidChars(null)));
			query_Params.put("\\?CapacityVariance", String.valueOf(0.0));

			String SqlString4 = "INSERT INTO RtOrderComments (RouteKey, VisitKey, TransactionKey, InvoiceCommentText, DeliveryInstructText, VarianceRemarks, CapacityVariance)"
					+ " VALUES ( ?RouteKey, ?VisitKey, ?TransactionKey, ?InvoiceCommentText, ?DeliveryInstructText, ?VarianceRemarks, ?CapacityVariance)";

			SyncState.getInstance().GetXsdDbAdapterM().executeNonQueryWithParams(SqlString4, query_Params);

			// The same parameter map is reused: each pass of the loop overwrites the two quota
			// keys, and the keys left over from the comment insert stay in the map.
			SqlString4 = "UPDATE RtRoutePromotionQuota SET PromotionAchieved = PromotionAchieved + ?PromotionAchieved WHERE PromotionQuotaCode = ?PromotionQuotaCode";
			// Each promotion of the order under a quota code uses its quota as the quota check counts
			// it (PromotionCalculation.checkForQuotaBudget): free goods by quantity, line
			// promotions by amount times quantity, the others by amount.
			for (app.model2.AppliedPromotion promotion : app.promotion.PromotionCalculation.appliedPromotions) {
				// A promotion with a null or empty quota code has no quota to update.
				if (promotion.promotionQuotaCode == null || promotion.promotionQuotaCode.isEmpty()) {
					continue;
				}
				int type = promotion.getPromotionType();
				// Types 4 and 7 count free quantity, so 3 free units add 3. Types 1 to 3 count
				// value times quantity, so value 1.5 on quantity 4 adds 6.0. Any other type adds
				// its value alone.
				double used = type == 4 || type == 7 ? promotion.getFreeQuantity()
						: type == 1 || type == 2 || type == 3 ? promotion.getValue() * promotion.getQuantity() : promotion.getValue();
				query_Params.put("\\?PromotionAchieved", String.valueOf(used));
				query_Params.put("\\?PromotionQuotaCode", CommonUtils.toSqlString(promotion.promotionQuotaCode));
				// Runs one UPDATE per promotion, so two promotions under the same code both add to
				// that quota, and a code with no quota row updates nothing.
				SyncState.getInstance().GetXsdDbAdapterM().executeNonQueryWithParams(SqlString4, query_Params);
			}
		}

		catch (Exception e)
		{
			// A failure at any step is only logged; statements that already ran, such as the
			// comment insert or earlier quota updates, are not undone here.
			AppLogger.logException("insertOrderComment", e, OrderTransaction.class.getSimpleName(), true);
		}
	}
}
