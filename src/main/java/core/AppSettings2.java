/*
 * Holds the app-wide session, login and sync state as public fields, with the single shared
 * instance obtained through SyncState. The constructor builds two ordered lists:
 * queryDefinitionList, whose ChangeTableSpec entries pair a local table name with SELECT text for
 * rows waiting to be sent or for sent rows whose files are still pending, and tableNames, a plain
 * list of table names. The sync timestamp setters always update the field and, when their write
 * flag is true, also store the value through AppPreferences, as a formatted string for dates or as
 * a raw long. The sales adapter is created on first request, only when xsdEnabled is set. Most
 * fields can also be assigned directly, which skips the logging and persistence done by the
 * setters.
 */
package core;

import app.sales.SalesDbAdapter;
import app.util.AppPreferences;
import app.util.CommonUtils;
import app.util.SyncState;
import app.db.TaskQueryHelper;
import app.logging.AppLogger;
import app.model2.AppSettings;
import app.model2.NormDefinition;
import app.model2.ChangeTableSpec;
import app.model2.CustomerRecord;
import app.model2.TransactionItem;
import app.model2.SyncTimer;
import app.model2.NormImage;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Every non-final field is public, so callers may change state without the setters. Direct
 * assignment to lastSyncTime, for example, updates memory but writes nothing to preferences.
 */
public class AppSettings2 {

	public static AppSettings2 mInstance;
	public static String logTag;
	public int rowLimit;
	public int queryCount;
	public CustomerRecord currentCustomerRecord;
	public boolean backgroundSyncing;
	/**
	 * Set by setLastSyncTime. Null is allowed and is stored as an empty string when the write flag
	 * is true.
	 */
	public Date lastSyncTime;
	/**
	 * Set by setLastCustomerTenantSyncTime. It follows the same rule: null is held in memory and
	 * saved as an empty string.
	 */
	public Date lastCustomerTenantSyncTime;
	/**
	 * Set by setLastSyncStartTime, with the same null handling as the other sync dates.
	 */
	public Date lastSyncStartTime;
	public int errorCount;
	public int progressPercent;
	public int stepIndex;
	public String lastErrorText;
	public int batchNumber;
	public String lastStatusText;
	public int pageSize;
	public String lastResponseData;
	public int chunkCount;
	public int requestCount;
	public long lastTransmitTime;
	public int batchSize;
	/**
	 * A raw long set by setLastManualDeltaDownloadTime and stored unformatted, unlike the Date
	 * fields above.
	 */
	public long lastManualDeltaDownloadTime;
	public int retryAttempts;
	public int attemptCount;
	public String errorDetails;
	/**
	 * Stays null until getXsdDbAdapter creates it, which happens only while xsdEnabled is true.
	 */
	public SalesDbAdapter xsdAdapter;
	public int version;
	public int priority;
	public int itemCount;
	/** The login's IsSupervisor: sent as SupervisorMode. */
	public boolean initialized;
	/** The login's DistributorId. */
	public int timeoutSeconds;
	/** True while logged in (ISLOGGEDIN). */
	public boolean enabled;
	/** The sync thread's last connection state (6 and 7: connection lost). */
	public int threadCount;
	/** Background sync is paused while true. */
	public boolean suspended;
	/** The login's SQLConnectionName as sent with requests. */
	public String connectionName = "";

	public boolean loggedIn = false;
	public boolean offline = false;
	public String serverUrl = "";
	public boolean ready = false;
	public String hostTitle = "";
	public boolean xsdEnabled = false;
	public String authToken = "";
	/**
	 * The only boolean in this block that starts out true, so automatic syncing is on for a new
	 * instance until something clears it.
	 */
	public boolean autoSync = true;
	public int logCount = 0;
	public int failureCount = 0;
	public boolean needsUpload = false;
	public String sessionId = "";
	public String userIdText = "";
	public String tenantName = "";
	public String deviceIdText = "";
	public int tickCount = 0;
	public int uploadCount = 0;
	/**
	 * Two separate String fields declared together, each starting as an empty string.
	 */
	public String tenantId = "", locationId = "";
	public boolean hasChanges = false;
	/**
	 * A boxed Boolean, so unlike the primitive flags it can hold null if a caller assigns null.
	 * Unboxing it in that state throws a NullPointerException.
	 */
	public Boolean completedFlag = Boolean.FALSE;
	public double latitude = 0;
	public double longitude = 0;
	public boolean hasErrors = false;
	public int downloadCount = 0;
	public String salesmanName = "";
	public ArrayList<TransactionItem> orderLines = new ArrayList<TransactionItem>();
	public ArrayList<NormDefinition> normDefinitions = new ArrayList<NormDefinition>();
	/**
	 * Starts at -1, below any valid list index, so code reading it must check for that value
	 * before indexing.
	 */
	public int selectedIndex = -1;
	public String routeKey = "";
	public boolean isActive = false;
	public boolean connected = false;
	public boolean syncing = false;
	public String webServiceUrl = "";
	public String currentDocument = "";
	public String dbName = "";
	public String dbUser = "";
	public String dbHost = "";
	public String principalId = "";
	public String deviceId = "";
	public String exportPath = "";
	public boolean debugMode = false;
	public String importPath = "";
	public String sqlConnectionName = "";
	public final ArrayList<ChangeTableSpec> queryDefinitions = new ArrayList<ChangeTableSpec>();
	public String uploadPath = "";
	public String archivePath = "";
	public String endpointUrl = "";
	public String endpointPath = "";
	public String sessionToken = "";
	public String httpToken = "";
	public String streamId = "";
	public boolean connectedStatus = false;
	public boolean synced = false;
	public boolean fullSync = false;
	public String deviceKey = "";
	public String vendorName = "";
	public String salesmanCode = "";
	public String visitKey = "";
	public String statusMessage = "";
	public int maxRetries = 0;
	public int retryIndex = 0;
	/**
	 * Final and assigned once in the constructor, so no method can change it afterward.
	 */
	public final String emptyText;
	public int retryInterval;
	public String currentQueryName;
	public int jpegQuality;
	public boolean isProcessingChunk;
	/**
	 * The reference is final but the list is mutable, and getNormImages hands out this same list.
	 */
	public final ArrayList<NormImage> normImages;
	/**
	 * Filled in the constructor in a fixed order. Only the reference is final, so entries can
	 * still be added or removed later.
	 */
	public final ArrayList<String> tableNames;
	public long lastSyncMillis;
	public boolean fullRefresh;
	public boolean found;
	public int elapsedTime;
	public int batchCount;
	public boolean dirty;
	public int newRowsCount;
	public int updatedRowsCount;
	/**
	 * Distinct from queryDefinitions above, which the constructor leaves empty. All
	 * ChangeTableSpec entries built here go into this list, in the order they are added.
	 */
	public final ArrayList<ChangeTableSpec> queryDefinitionList;
	public int currentStep;
	public boolean locked;
	/**
	 * A ReentrantLock: a thread that already holds it can lock it again, but it must call unlock
	 * as many times as it locked before another thread can take it.
	 */
	public final ReentrantLock dataLock;
	/**
	 * A separate lock from dataLock, so holding one does not block threads waiting on the other.
	 */
	public final ReentrantLock networkLock;
	/**
	 * One of three TaskQueryHelper instances built in the constructor with the same argument.
	 */
	public final TaskQueryHelper cacheA;
	public final SyncTimer logger;
	/**
	 * An AppSettings instance created once per AppSettings2 and never replaced, because the field
	 * is final.
	 */
	public final AppSettings httpClient;
	public final TaskQueryHelper cacheB;
	public final TaskQueryHelper cacheC;

	/**
	 * The app-wide instance, which is SyncState's: built on the first call (running the whole
	 * query and table setup below) and returned on later calls.
	 */
	public static AppSettings2 getInstance() {
		// Returns whatever SyncState holds, so AppSettings2 itself does not store or check the
		// instance here.
		return SyncState.getInstance();
	}

	/**
	 * Java requires every final field to be assigned exactly once by the end of this constructor.
	 * Any new final field must therefore get a value here, or the class will not compile.
	 */
	public AppSettings2() {
		emptyText = "";
		retryInterval = 0;
		currentQueryName = "";
		jpegQuality = 0;
		isProcessingChunk = false;
		normImages = new ArrayList<NormImage>();
		tableNames = new ArrayList<String>();
		lastSyncMillis = 0;
		fullRefresh = false;
		found = false;
		elapsedTime = 0;
		// The only counter in this group that starts above zero; the others start at 0.
		batchCount = 4;
		dirty = false;
		newRowsCount = 0;
		updatedRowsCount = 0;
		queryDefinitionList = new ArrayList<ChangeTableSpec>();
		currentStep = 0;
		locked = false;

		// select queries for the rows waiting to be transmitted
		queryDefinitionList.clear();
		// Child rows are picked through an inner join on TransactionKey with RtCstTrnHeader. They
		// are chosen by the header's TransmitIndicator, not by any flag of their own. A detail row
		// is sent only while its header row is at 2, even if the detail row's own state differs.
		queryDefinitionList.add(new ChangeTableSpec("RtARDetail", "SELECT A.RouteKey, A.VisitKey, A.TransactionKey, A.DivisionID, A.InvoicePrefix, A.InvoiceNumber, A.InvoiceDate, A.AmountPaid, A.Comment FROM RtARDetail AS A INNER JOIN RtCstTrnHeader AS B ON A.TransactionKey = B.TransactionKey WHERE B.TransmitIndicator = 2", "xnARDetail", "RtCstTrnHeader"));
		queryDefinitionList.add(new ChangeTableSpec("RtAssetResponse", "SELECT RouteKey,VisitKey,CustomerID ,AssetID,ResponseDateTime,Response1,Response2,Response3,Response4,Response5,Response6,Response7,Response8,Response9,Response10 FROM RtAssetResponse WHERE TransmitIndicator = 2", "xnAssetResponse"));
		queryDefinitionList.add(new ChangeTableSpec("RtAssetVerification", "SELECT RouteKey, VisitKey, AssetID, CustomerID, IsVerified, ScanDate, RouteRemark, AssetPhotoPath,ProcessIdentifier,Barcode FROM RtAssetVerification WHERE TransmitIndicator = 2", "xnAssetVerification"));
		queryDefinitionList.add(new ChangeTableSpec("RtCallSummary", "SELECT RouteKey, InPlanCustomers, OutPlanCustomers, UnservicedCustomers, TotalVisited, ProductiveCalls, UnProductiveCalls, NoSaleCalls, TotalPlannedCustomers FROM RtCallSummary WHERE TransmitIndicator = 2", "xnCallSummary"));
		// The CASE expression reports FileUploadStatus 2 as 1 and passes every other value
		// through. A row stored with 2 is sent as 1, and a row with 0 is sent as 0. Entries in
		// this pending-rows group that carry file columns end with the flags false, true.
		queryDefinitionList.add(new ChangeTableSpec("RtCCD", "SELECT A.RouteKey, A.VisitKey, A.TransactionKey, A.TypeCode, A.CheckNumber, A.CheckDate, A.BankDetails, A.BranchDetails, A.Amount, A.CurrencyID, A.CurrencyAmount, A.PaymentIndicator, A.UpdateIndicator,  A.Comment, A.RefDocumentPath, (CASE WHEN FileUploadStatus = 2 THEN 1 ELSE FileUploadStatus END) AS FileUploadStatus FROM RtCCD AS A INNER JOIN RtCstTrnHeader AS B ON A.TransactionKey = B.TransactionKey WHERE B.TransmitIndicator = 2", "xnCCD", "RtCstTrnHeader", "", false, true));
		// DISTINCT leaves one row per customer and division, even when several qualifying headers
		// match. For example, three unvoided headers of type 2 for the same customer and division
		// give a single credit row. Headers of other types, or with VoidIndicator set, are
		// excluded.
		queryDefinitionList.add(new ChangeTableSpec("RtCreditDetail", "SELECT DISTINCT A.DivisionID, A.CustomerID, A.CustomerBalanceDue FROM RtCreditDetail AS A INNER JOIN RtCstTrnHeader AS C ON A.CustomerID = C.CustomerID AND A.DivisionID = C.DivisionID WHERE C.TransactionType IN (2, 3, 5) AND C.VoidIndicator = 0  AND C.TransmitIndicator = 2", "RtCreditDetail", "RtCstTrnHeader"));
		queryDefinitionList.add(new ChangeTableSpec("RtCstAddChgDetail", "SELECT CstID, RouteKey, TypeCode, CustomerID, CustomerName, Address1, Address2, Address3, Address4, City, State, Zip, Phone, Fax, Email, ContactPerson, DisableReason, CustomerStatus, GeoCodeX, GeoCodeY,CategoryCode, Notes, NoOfTills, VisitKey, CustomerCode,CategoryCode1,CategoryCode2,CategoryCode3,CategoryCode4,CategoryCode5,CategoryCode6,CategoryCode7,CategoryCode8,CategoryCode9,DateofBirth,HierarchyCode,IDNumber,ApplyConditionalDiscount,AreaType,GSTNumber, Mobile, BeatID,OutletDocumentURL,OutletPhotoURL,TradeIDNumber,PANCardNumber,CategoryCode10, LicenseNumber, LicenseExpiryDate, SalesMode, CreditLimit, CreditDays, FileUploadStatus, LocationID, RouteNumber, GSTImageURL, PanCardImageURL FROM RtCstAddChgDetail WHERE TransmitIndicator = 2", "xnCstAddChgDetail", false, true));
		// This entry carries a second SELECT that adds @PrincipleID as its first column. That
		// named parameter must be supplied by whatever runs the query, or the statement cannot
		// execute.
		queryDefinitionList.add(new ChangeTableSpec("RtCstGeoCode", "SELECT LocationID,RouteKey,CustomerID,GeoCodeDate,GeoCodeX,GeoCodeY,OutletImageURL, FileUploadStatus FROM RtCstGeoCode WHERE TransmitIndicator = 2", "xnCstGeoCode", "", "SELECT @PrincipleID AS PrincipleID, LocationID,RouteKey,CustomerID,GeoCodeDate,GeoCodeX,GeoCodeY,OutletImageURL, (CASE WHEN FileUploadStatus = 2 THEN 1 ELSE FileUploadStatus END) AS FileUploadStatus FROM RtCstGeoCode WHERE TransmitIndicator = 2", false, true));
		// The @PrincipleID form drops OdometerReading and IsPasswordUsed, which the first SELECT
		// includes, so the two statements do not return the same columns.
		queryDefinitionList.add(new ChangeTableSpec("RtCstOpControl", "SELECT A.LocationID, A.RouteKey, A.VisitKey, A.CustomerID, A.OdometerReading, A.VisitDate, A.VisitStartDateTime, A.VisitEndDateTime, A.StartGeoCodeX, A.StartGeoCodeY, A.EndGeoCodeX, A.EndGeoCodeY, A.ScannedFlag, A.InRoutePlan, A.IsPasswordUsed, A.TotalVisitTime,A.GeoCodeCompliance, A.VisitCompliance,A.GPSDistance, A.JointVisitors, A.TotalVisitTimeInSec FROM RtCstOpControl AS A WHERE A.TransmitIndicator = 2", "xnCstOpControl", "", "SELECT @PrincipleID AS PrincipleID, A.LocationID, A.RouteKey, A.VisitKey, A.CustomerID, A.VisitDate, A.VisitStartDateTime, A.VisitEndDateTime, A.StartGeoCodeX, A.StartGeoCodeY, A.EndGeoCodeX, A.EndGeoCodeY, A.ScannedFlag, A.InRoutePlan, A.TotalVisitTime,A.GeoCodeCompliance, A.VisitCompliance,A.GPSDistance, A.JointVisitors, A.TotalVisitTimeInSec FROM RtCstOpControl AS A WHERE A.TransmitIndicator = 2"));
		// Built with only a table name and SQL, unlike most entries, which also pass a target
		// name.
		queryDefinitionList.add(new ChangeTableSpec("RtCstOpControl_Log", "SELECT A.LocationID, A.RouteKey, A.VisitKey, A.CustomerID, A.OdometerReading, A.VisitDate, A.VisitStartDateTime, A.VisitEndDateTime, A.StartGeoCodeX, A.StartGeoCodeY, A.EndGeoCodeX, A.EndGeoCodeY, A.ScannedFlag, A.InRoutePlan, A.IsPasswordUsed, A.TotalVisitTime,A.GeoCodeCompliance,A.VisitCompliance,A.GPSDistance, A.JointVisitors, A.ShipToCode, A.TotalVisitTimeInSec  FROM RtCstOpControl_Log AS A WHERE A.TransmitIndicator = 2"));
		queryDefinitionList.add(new ChangeTableSpec("RtCstTrnDetail", "SELECT A.LocationID, A.RouteKey, A.VisitKey, A.TransactionKey, A.TransactionType, A.ItemNumber, A.ItemQuantity, A.AlternativeQty, A.UnitCost, A.ItemPrice, A.ItemDeposit, A.ItemTotalPromotion, A.ItemExciseTax, A.PriceChgIndicator, A.IsFreeGood, A.SuggestQty, A.ItemTaxAmount1, A.MRP, A.ItemTotalPromotionWithTax, A.DistributedPromotionAmount, A.SubDTMargin, A.SubDTMarginWithTax,ItemQuantityUOM1,IsDiscountedFOC, A.DefaultUOMQuantity, A.DisplayItemQuantity, A.CstTrnLineID FROM RtCstTrnDetail AS A INNER JOIN RtCstTrnHeader AS B ON A.TransactionKey = B.TransactionKey WHERE B.TransmitIndicator = 2", "xnCstTrnDetail", "RtCstTrnHeader", "SELECT @PrincipleID AS PrincipleID, A.LocationID, A.RouteKey, A.VisitKey, A.TransactionKey, A.TransactionType, A.ItemNumber, A.ItemQuantity, A.AlternativeQty, A.UnitCost, A.ItemPrice, A.ItemDeposit, A.ItemTotalPromotion, A.ItemExciseTax, A.PriceChgIndicator, A.IsFreeGood, A.SuggestQty, A.ItemTaxAmount1, A.MRP, A.ItemTotalPromotionWithTax, A.DistributedPromotionAmount, A.SubDTMargin, A.SubDTMarginWithTax,ItemQuantityUOM1,IsDiscountedFOC, A.DefaultUOMQuantity, A.DisplayItemQuantity, A.CstTrnLineID FROM RtCstTrnDetail AS A INNER JOIN RtCstTrnHeader AS B ON A.TransactionKey = B.TransactionKey WHERE B.TransmitIndicator = 2"));
		// Selects header rows directly by their own TransmitIndicator. The joined child entries
		// above and below depend on the header rows keeping the value 2 while they are read.
		queryDefinitionList.add(new ChangeTableSpec("RtCstTrnHeader", "SELECT LocationID, RouteKey, VisitKey, TransactionKey, TransactionType, DocumentPrefix, DocumentNumber, DivisionID, RouteNumber, CustomerID, TransactionDateTime, FiscalDate, DSDNumber, PresoldOrderPrefix, PresoldOrderNumber, OrderDeliveryDate, OrderDeliveryRoute, NoSaleReasonCode, TotalQuantity, TotalDebitSales, TotalCreditSales, TotalOtherItems, TotalDamagedReturns, TotalTaxes, BalanceDueAmount, PaymentType, CreditLimitExceeded, PriceChanged, VoidIndicator, TransmitIndicator, NetOffAmount, Purpose, LoyaltyPoints, CostCenterID, ProfitCenterID, Priority, PresoldOrderDate, HeaderDiscountTaxOffset, ExternalDocNo, TotalLines, BeatID, ServicedByOutlet, ShipToCode, RoundOffAmount,WarehouseID, eInvoiceEnabled, ETTN, TotalAmountInWords, QRCode, CouponCode, CouponDiscountAmount, ShippingFee, ServiceFee,TotalQuantityUOM1, DueDate, VerificationCode, FiscalDocNo, PaymentLogID, OrderType, CreditDaysExceeded, TradeLicenseExpired FROM RtCstTrnHeader WHERE TransmitIndicator = 2", "xnCstTrnHeader", "", "SELECT @PrincipleID AS PrincipleID, LocationID, RouteKey, VisitKey, TransactionKey, TransactionType, DocumentPrefix, DocumentNumber, DivisionID, RouteNumber, CustomerID, TransactionDateTime, FiscalDate, DSDNumber, PresoldOrderPrefix, PresoldOrderNumber, OrderDeliveryDate, OrderDeliveryRoute, NoSaleReasonCode, TotalQuantity, TotalDebitSales, TotalCreditSales, TotalOtherItems, TotalDamagedReturns, TotalTaxes, BalanceDueAmount, PaymentType, CreditLimitExceeded, PriceChanged, VoidIndicator, TransmitIndicator, NetOffAmount, Purpose, LoyaltyPoints, CostCenterID, ProfitCenterID, Priority, PresoldOrderDate, HeaderDiscountTaxOffset, ExternalDocNo, TotalLines, BeatID, ServicedByOutlet, ShipToCode, RoundOffAmount,WarehouseID, eInvoiceEnabled, ETTN, TotalAmountInWords, QRCode, CouponCode, CouponDiscountAmount, ShippingFee, ServiceFee,TotalQuantityUOM1, DueDate, VerificationCode, FiscalDocNo, PaymentLogID, OrderType, CreditDaysExceeded, TradeLicenseExpired FROM RtCstTrnHeader WHERE TransmitIndicator = 2"));
		queryDefinitionList.add(new ChangeTableSpec("RtCustomerInventory", "SELECT RouteKey, VisitKey, ItemNumber, QtyLoc1Case, QtyLoc2Case, QtyLoc3Case, SalesQuantity, ShelfStockCase, OldestCode, ExchangeQty, PriceToConsumer, Available, ExpiryDate, ProductHierarchyCode, QtyLoc1AltUOM, QtyLoc2AltUOM, QtyLoc3AltUOM, QtyShelfAltUOM FROM RtCustomerInventory WHERE TransmitIndicator = 2", "xnCustomerInventory"));
		queryDefinitionList.add(new ChangeTableSpec("RtDocuments", "SELECT DocumentName, DocumentNumber FROM RtDocuments WHERE TransmitIndicator = 2", "xnDocuments"));
		queryDefinitionList.add(new ChangeTableSpec("RtOrderComments", "SELECT A.RouteKey, A.VisitKey, A.TransactionKey, A.InvoiceCommentText, A.DeliveryInstructText, A.SignaturePath, A.DigitalPhotoPath , A.CapacityVariance, A.VarianceRemarks, A.DocumentUploadURL, A.GRNImagePath, A.GRNReasonID, A.TransactionDocumentPath, A.CreditRulesTokenNo, (CASE WHEN FileUploadStatus = 2 THEN 1 ELSE FileUploadStatus END) AS FileUploadStatus  FROM RtOrderComments AS A INNER JOIN RtCstTrnHeader AS B ON A.TransactionKey = B.TransactionKey WHERE B.TransmitIndicator = 2", "xnOrderComments", "RtCstTrnHeader", "", false, true));
		// Only rows with IsNew = 1 are picked here. Rows with IsNew = 0 are handled by the
		// RtPendingInvoiceUpdate entry that follows.
		queryDefinitionList.add(new ChangeTableSpec("RtPendingInvoice", "SELECT LocationID, CustomerID, RouteNumber, SalesmanID, DivisionID, SAPNo, InvoiceNumber, InvoicePrefix, InvoiceDate, TotalInvoiceAmount, BalanceAmount, PaidAmount, DueDate, LoyaltyPoints, DocumentType FROM RtPendingInvoice WHERE IsNew = 1 AND TransmitIndicator = 2"));
		// Picks existing invoices (IsNew = 0) that have a payment row in RtARDetail tied to an
		// unvoided header of TransactionType 3. DISTINCT keeps one row per invoice even when
		// several payment rows match. The list key RtPendingInvoiceUpdate names no real table; the
		// SQL reads RtPendingInvoice.
		queryDefinitionList.add(new ChangeTableSpec("RtPendingInvoiceUpdate", "SELECT DISTINCT A.LocationID, A.CustomerID, A.RouteNumber, A.SalesmanID, A.DivisionID, A.SAPNo, A.InvoiceNumber, A.InvoicePrefix, A.InvoiceDate, A.TotalInvoiceAmount, A.BalanceAmount, A.PaidAmount, A.DueDate, A.LoyaltyPoints, A.DocumentType FROM RtPendingInvoice AS A INNER JOIN RtARDetail AS B ON A.InvoicePrefix = B.InvoicePrefix AND A.InvoiceNumber = B.InvoiceNumber INNER JOIN RtCstTrnHeader AS C ON B.TransactionKey = C.TransactionKey WHERE C.VoidIndicator = 0 AND C.TransactionType = 3 AND A.IsNew = 0 AND A.TransmitIndicator = 2", "", "RtPendingInvoice"));
		queryDefinitionList.add(new ChangeTableSpec("RtPrintLog", "SELECT RouteKey, CustomerID, DocumentNumber, DocumentType, NoofCopies, GeoCodeX, GeoCodeY FROM RtPrintLog WHERE TransmitIndicator = 2"));
		queryDefinitionList.add(new ChangeTableSpec("RtPromoDetail", "SELECT A.RouteKey, A.VisitKey, A.TransactionKey, A.ItemTransactionType, A.ItemNumber, A.PromotionTypeCode, A.PromotionAmount, A.PromotionQuantity, A.PromotionPlanNumber, A.PromoChgIndicator, A.PromotionIndicator, A.WalletTransactionKey, A.ItemPromotionAmountWithTax, A.SlabNumber, A.CouponCode, A.DiscountedFOCValue, A.PromotionCode, A.PromotionDescription, A.PromoCouponIndicator, A.SlabBreakUpNo1, A.SlabBreakUpQty1,A.SlabBreakUpAmount1,A.SlabBreakUpNo2,A.SlabBreakUpQty2,A.SlabBreakUpAmount2,A.SlabBreakUpNo3,A.SlabBreakUpQty3,A.SlabBreakUpAmount3,A.SlabBreakUpNo4,A.SlabBreakUpQty4,A.SlabBreakUpAmount4,A.SlabBreakUpNo5,A.SlabBreakUpQty5,A.SlabBreakUpAmount5,A.SlabBreakUpAmount1WithTax,A.SlabBreakUpAmount2WithTax,A.SlabBreakUpAmount3WithTax,A.SlabBreakUpAmount4WithTax,A.SlabBreakUpAmount5WithTax, A.CstTrnLineID FROM RtPromoDetail AS A INNER JOIN RtCstTrnHeader AS B ON A.TransactionKey = B.TransactionKey WHERE B.TransmitIndicator = 2 ", "xnPromoDetail", "RtCstTrnHeader"));
		// Like RtPendingInvoice, prospects are taken only when IsNew = 1, and their
		// FileUploadStatus passes through the same 2-to-1 mapping.
		queryDefinitionList.add(new ChangeTableSpec("RtProspectDetails", "SELECT ProspectID, RouteKey, VisitKey, CustomerName, Address1, Address2, Address3, City, State, Zip, Phone, Fax, Email, ContactPerson,  CustomerStatus, GeoCodeX, GeoCodeY,Notes, NoOfTills, CategoryCode1,CategoryCode2,CategoryCode3,CategoryCode4,CategoryCode5,CategoryCode6,CategoryCode7,CategoryCode8,CategoryCode9,HierarchyCode,DateofBirth,IDNumber,SurveyKey,Address4,AreaType,RouteNumber, (CASE WHEN FileUploadStatus = 2 THEN 1 ELSE FileUploadStatus END) AS FileUploadStatus  FROM RtProspectDetails WHERE IsNew = 1 AND TransmitIndicator = 2", "", false, true));
		queryDefinitionList.add(new ChangeTableSpec("RtReturnExchange", "SELECT A.RouteKey, A.VisitKey, A.TransactionKey, A.ItemTransactionType, A.ItemNumber, A.ReasonCode, A.ItemQuantity, A.ManufactureCode, A.LineReferenceNo, A.SalesDocumentNo, A.CstTrnLineID FROM RtReturnExchange AS A INNER JOIN RtCstTrnHeader AS B ON A.TransactionKey = B.TransactionKey WHERE B.TransmitIndicator = 2", "xnReturnExchange", "RtCstTrnHeader"));
		queryDefinitionList.add(new ChangeTableSpec("RtSalesmanChecklistResponse", "SELECT RouteKey,ResponseDateTime,Response1,Response2,Response3,Response4,Response5,Response6,Response7,Response8,Response9,Response10 FROM RtSalesmanChecklistResponse WHERE TransmitIndicator = 2"));
		queryDefinitionList.add(new ChangeTableSpec("RtShipToAddress", "SELECT RequestID,CustomerName,Address1,Address2,Address3,City,State,Zip,Phone,Fax,Email,ContactPerson,Notes,CategoryCode1,CategoryCode2,CategoryCode3,CategoryCode4,CategoryCode5,CategoryCode6,CategoryCode7,CategoryCode8,CategoryCode9,HierarchyCode FROM RtShipToAddress WHERE TransmitIndicator = 2"));
		queryDefinitionList.add(new ChangeTableSpec("RtStartDay", "SELECT RouteKey, RouteStartDateTime, RouteEndDateTime, RouteStartOdometer, RouteEndOdometer, TotalDocuments, TotalCash, TotalChecks, TotalCheckRequests, TotalOrderAmount, TotalInvoiceAmount, TotalCashSales, TotalChargeSales, TotalAcctsReceivable, TotalExpenses, InventoryVariance, RouteClosed, TotalQty, TotalAlternativeQty,TotalValidatedCashAmount,CashierID,CashierSignOnURL, BankName, BranchName, TotalDepositedAmount, DepositTransactionNumber,RoundStartGeoCodeX,RoundStartGeoCodeY,RoundEndGeoCodeX,RoundEndGeoCodeY FROM RtStartDay WHERE TransmitIndicator = 2", "xnStartDay"));
		queryDefinitionList.add(new ChangeTableSpec("RtSurveyResponse", "SELECT RouteKey, VisitKey, SurveyID, QuestionID, AnswerID, SurveyResponse, SurveyDateTime, AnswerScore,CustomerID,ProspectCode, ParentQuestionID, Remarks,LoopParentQuestionID,SequenceNumber, DivisionID, (CASE WHEN FileUploadStatus = 2 THEN 1 ELSE FileUploadStatus END) AS FileUploadStatus FROM RtSurveyResponse WHERE TransmitIndicator = 2", "xnSurveyResponse", false, true));
		queryDefinitionList.add(new ChangeTableSpec("RtTaskResponse", "SELECT RouteKey,VisitKey,CustomerID,TaskID,SubTaskID,ResponseDateTime,TimeSpent,Remarks,ReasonID,Status,TaskURL,Thumbnail_TaskURL,TaskLongURL,Thumbnail_TaskLongUrl, DivisionID, (CASE WHEN FileUploadStatus = 2 THEN 1 ELSE FileUploadStatus END) AS FileUploadStatus FROM RtTaskResponse WHERE TransmitIndicator = 2", "xnTaskResponse", false, true));
		queryDefinitionList.add(new ChangeTableSpec("RtTrnTaxDetail", "SELECT A.RouteKey, A.VisitKey, A.TransactionKey, A.ItemNumber, A.TaxCode, A.TaxableAmount, A.TaxAmount, A.CstTrnLineID FROM RtTrnTaxDetail AS A INNER JOIN RtCstTrnHeader AS B ON A.TransactionKey = B.TransactionKey WHERE B.TransmitIndicator = 2", "xnTrnTaxDetail", "RtCstTrnHeader"));
		// Uses the same third argument as the RtSurveyResponse entry, so rows from two local
		// tables share one target name.
		queryDefinitionList.add(new ChangeTableSpec("xdSurveyResponse", "SELECT RouteKey, VisitKey, SurveyID, QuestionID, AnswerID, SurveyResponse, SurveyDateTime, AnswerScore,CustomerID,ProspectCode, ParentQuestionID, Remarks,LoopParentQuestionID,SequenceNumber,DivisionID, (CASE WHEN FileUploadStatus = 2 THEN 1 ELSE FileUploadStatus END) AS FileUploadStatus FROM xdSurveyResponse WHERE TransmitIndicator = 2", "xnSurveyResponse", false, true));
		queryDefinitionList.add(new ChangeTableSpec("xoHeldOrder", "SELECT TenantID, LocationID, CustomerID, ItemNumber, ItemCode, ItemDescription, ItemQuantity, ItemDisplayQty, ItemDisplayQtyUOM, ItemDisplayQtyUOMA, ItemStatus, TotalValue, SalesmanID FROM xoHeldOrder Where TransmitIndicator = 2"));
		queryDefinitionList.add(new ChangeTableSpec("RtCustomerNotification", "SELECT CustomerID, NotificationID, NotificationType, NotificationTitle, NotificationBody, NotificationStatus, ModifiedDateTime, NotificationSourceType, NotificationSource FROM RtCustomerNotification WHERE TransmitIndicator = 2"));
		
		// Rows with ServiceStatus 0 are never selected, even when TransmitIndicator is 2.
		queryDefinitionList.add(new ChangeTableSpec("RtRouteSequence", "SELECT A.RouteKey, A.CustomerID, A.SequenceNumber, A.SequenceWeek, A.SequenceDay, A.ServiceStatus, A.BeatID, A.WorkingDay, A.InRoutePlan FROM RtRouteSequence AS A WHERE A.ServiceStatus <> 0 AND A.TransmitIndicator = 2", "xnSupervisorSequence"));
		
		// Filters on DownloadStatus = 0 and does not check TransmitIndicator, unlike almost every
		// other entry in this list.
		queryDefinitionList.add(new ChangeTableSpec("RtSOFHeader", "SELECT InternalDocumentNo FROM RtSOFHeader WHERE DownloadStatus = 0"));
		
		// The key RtCstTrnHeader_RealTime is not a table name; the SQL reads RtCstTrnHeader joined
		// to RtSOFHeader on document prefix, number and route. A header is picked only when the
		// order header has OrderStatus 1 and DownloadStatus 0 and its own RequestStatus is 3.
		queryDefinitionList.add(new ChangeTableSpec("RtCstTrnHeader_RealTime", "SELECT A.RouteKey, A.VisitKey, A.TransactionKey FROM RtCstTrnHeader AS A INNER JOIN RtSOFHeader AS B ON A.DocumentNumber = B.DocumentNumber AND A.DocumentPrefix = B.DocumentPrefix AND A.RouteNumber = B.RouteNumber WHERE B.OrderStatus = 1 AND B.DownloadStatus = 0 AND A.RequestStatus = 3"));

		// The @PrincipleID form renames SalesmanID and SalesmanCode to SupervisorID and
		// SupervisorCode. It otherwise keeps the same columns and filter as the first SELECT.
		queryDefinitionList.add(new ChangeTableSpec("RtSalesmanAttendance", "SELECT RouteKey,SalesmanID,SalesmanCode,AttendanceType,TransactionDateTime,StartDate,EndDate,Latitude,Longitude,ImageURL,Remarks,ReasonCode, (CASE WHEN FileUploadStatus = 2 THEN 1 ELSE FileUploadStatus END) AS FileUploadStatus from RtSalesmanAttendance WHERE TransmitIndicator = 2", "xnSupervisorAttendance", "", "SELECT @PrincipleID As PrincipleID, RouteKey,SalesmanID AS SupervisorID,SalesmanCode AS SupervisorCode,AttendanceType,TransactionDateTime,StartDate,EndDate,Latitude,Longitude,ImageURL,Remarks,ReasonCode, (CASE WHEN FileUploadStatus = 2 THEN 1 ELSE FileUploadStatus END) AS FileUploadStatus from RtSalesmanAttendance WHERE TransmitIndicator = 2", false, true));
		
		queryDefinitionList.add(new ChangeTableSpec("xdServiceRequest", "SELECT A.RouteNumber,A.LocationID,A.CustomerID,A.AssetID,A.RequestType,A.RequestSource,A.ApplicationType,A.RequestDate,A.RequestTitle,A.RequestImageURL,A.RequestText,A.ModuleName,A.SubModuleName,A.ResponseText,A.RequestStatus,A.IssueType,A.RouteKey,A.FeedbackStatus,A.MalfunctionDate,A.ReasonCodes,A.ReferenceTicketNo, (CASE WHEN FileUploadStatus = 2 THEN 1 ELSE FileUploadStatus END) AS FileUploadStatus FROM xdServiceRequest AS A  WHERE A.IsNew = 1 AND TransmitIndicator = 2", "", false, true));

		queryDefinitionList.add(new ChangeTableSpec("RtAssetCapture", "SELECT RouteKey, VisitKey, CustomerID, AssetType, AssetCaptureDate, SerialNo, EANNo, Remarks, AssetPhotoPath, (CASE WHEN FileUploadStatus = 2 THEN 1 ELSE FileUploadStatus END) AS FileUploadStatus, Model FROM RtAssetCapture WHERE TransmitIndicator = 2", "", false, true));

		// rows already transmitted whose attached files are still pending
		queryDefinitionList.add(new ChangeTableSpec("RtCCD", "SELECT A.RouteKey, A.VisitKey, A.TransactionKey, A.TypeCode, A.RefDocumentPath FROM RtCCD AS A INNER JOIN RtCstTrnHeader AS B ON A.TransactionKey = B.TransactionKey WHERE B.TransmitIndicator = 1 AND A.FileUploadStatus = 2", "xnCCD", "RtCstTrnHeader", "", true, false));
		// Entries for the file-pending group end with the flags true, false, the reverse of their
		// counterparts above. They select only key columns and file path or URL columns, not the
		// full row.
		queryDefinitionList.add(new ChangeTableSpec("RtCstAddChgDetail", "SELECT RouteKey, CustomerCode, OutletDocumentURL, OutletPhotoURL, GSTImageURL, PanCardImageURL FROM RtCstAddChgDetail WHERE TransmitIndicator = 1 AND FileUploadStatus = 2", "xnCstAddChgDetail", true, false));
		// This entry's @PrincipleID text is identical to the one in the earlier RtCstGeoCode
		// entry.
		queryDefinitionList.add(new ChangeTableSpec("RtCstGeoCode", "SELECT RouteKey, CustomerID, OutletImageURL FROM RtCstGeoCode WHERE TransmitIndicator = 1 AND FileUploadStatus = 2", "xnCstGeoCode", "", "SELECT @PrincipleID AS PrincipleID, LocationID,RouteKey,CustomerID,GeoCodeDate,GeoCodeX,GeoCodeY,OutletImageURL, (CASE WHEN FileUploadStatus = 2 THEN 1 ELSE FileUploadStatus END) AS FileUploadStatus FROM RtCstGeoCode WHERE TransmitIndicator = 2", true, false));
		// As in the pending group, the join selects comment rows through their header's
		// TransmitIndicator, here 1. The row's own FileUploadStatus must also be 2.
		queryDefinitionList.add(new ChangeTableSpec("RtOrderComments", "SELECT A.RouteKey, A.VisitKey, A.TransactionKey, A.SignaturePath, A.DigitalPhotoPath, A.DocumentUploadURL, A.GRNImagePath, A.TransactionDocumentPath, A.eInvoiceDocumentURL FROM RtOrderComments AS A INNER JOIN RtCstTrnHeader AS B ON A.TransactionKey = B.TransactionKey WHERE B.TransmitIndicator = 1 AND A.FileUploadStatus = 2", "xnOrderComments", "RtCstTrnHeader", "", true, false));
		queryDefinitionList.add(new ChangeTableSpec("RtProspectDetails", "SELECT ProspectID, RouteKey, VisitKey, OutletDocumentURL, OutletPhotoURL FROM RtProspectDetails WHERE TransmitIndicator = 1 AND FileUploadStatus = 2", "", true, false));
		queryDefinitionList.add(new ChangeTableSpec("RtSurveyResponse", "SELECT RouteKey, VisitKey, SurveyID, QuestionID, AnswerID, SurveyResponse FROM RtSurveyResponse WHERE TransmitIndicator = 1 AND FileUploadStatus = 2", "xnSurveyResponse", true, false));
		queryDefinitionList.add(new ChangeTableSpec("RtTaskResponse", "SELECT RouteKey, VisitKey, CustomerID, TaskID, SubTaskID, TaskURL, Thumbnail_TaskURL, TaskLongURL, Thumbnail_TaskLongUrl FROM RtTaskResponse WHERE TransmitIndicator = 1 AND FileUploadStatus = 2", "xnTaskResponse", true, false));
		queryDefinitionList.add(new ChangeTableSpec("xdSurveyResponse", "SELECT RouteKey, VisitKey, SurveyID, QuestionID, AnswerID, SurveyResponse, CustomerID FROM xdSurveyResponse WHERE TransmitIndicator = 1 AND FileUploadStatus = 2", "xnSurveyResponse", true, false));
		// The target name here is xnSalesmanAttendance, while the earlier RtSalesmanAttendance
		// entry uses xnSupervisorAttendance.
		queryDefinitionList.add(new ChangeTableSpec("RtSalesmanAttendance", "SELECT RouteKey,SalesmanID,ImageURL, AttendanceType from RtSalesmanAttendance WHERE TransmitIndicator = 1 AND FileUploadStatus = 2", "xnSalesmanAttendance", true, false));
		// A service request must still have IsNew = 1 to be picked here, in addition to being sent
		// and having its file pending.
		queryDefinitionList.add(new ChangeTableSpec("xdServiceRequest", "SELECT A.RouteKey, A.CustomerID, A.RequestType, A.RequestSource, A.ApplicationType, A.RequestImageURL FROM xdServiceRequest AS A  WHERE A.IsNew = 1 AND A.TransmitIndicator = 1 AND FileUploadStatus = 2", "", true, false));
		queryDefinitionList.add(new ChangeTableSpec("RtAssetCapture", "SELECT RouteKey, VisitKey, CustomerID, AssetPhotoPath FROM RtAssetCapture WHERE TransmitIndicator = 1 AND FileUploadStatus = 2", "", true, false));
		
		// Added after the file-pending block even though it selects TransmitIndicator = 2 rows.
		// The list is therefore not strictly grouped by state, and anything that depends on entry
		// position must account for this.
		queryDefinitionList.add(new ChangeTableSpec("RtJPChangeRequest", "SELECT RouteKey,JPSubmitID, RequestDate, JourneyPlanNumber,  JPMonth, CalenderDate, SequenceWeek, SequenceDay,  Distance, RequestStatus FROM RtJPChangeRequest WHERE TransmitIndicator = 2", "xnJPChangeRequest"));
		
		queryDefinitionList.add(new ChangeTableSpec());
		
		// The last entry added, so it sits at the end of queryDefinitionList in iteration order.
		queryDefinitionList.add(new ChangeTableSpec("RtAssetPlacementRequest", "SELECT AssetRequestID, AssetRequestDate, CustomerID, AssetSize, PlacementType, AuthorizedPerson, SignName, SignDesignation, SignIdentityNumber, OutletProofURL, OwnerProofURL,  DigitalSignURL, DigitalDocumentURL, PostingDateTime FROM RtAssetPlacementRequest WHERE TransmitIndicator = 2", "xnAssetPlacementRequest"));
		
		// Both locks are created after the query list is filled. Neither is held during
		// construction.
		dataLock = new ReentrantLock();
		networkLock = new ReentrantLock();
		// cacheA, cacheB and cacheC are separate TaskQueryHelper objects built with the same
		// argument, so they hold no state in common through this class.
		cacheA = new TaskQueryHelper(9);
		logger = new SyncTimer();
		httpClient = new AppSettings();
		cacheB = new TaskQueryHelper(9);
		orderLines = new ArrayList<TransactionItem>();
		normDefinitions = new ArrayList<NormDefinition>();
		cacheC = new TaskQueryHelper(9);

		// Table names are kept in insertion order. When a detail table and its header both appear,
		// the detail comes first, for example xdSODetail before xdSOHeader and xdSRDetail before
		// xdSRHeader.
		tableNames.clear();
		tableNames.add("RtSalesHistoryPH");
		tableNames.add("RtCustomerSegment");
		tableNames.add("RtSegmentMaster");
		tableNames.add("xdProductFixedTax");
		tableNames.add("xdSOPromoDetail");
		tableNames.add("xdSalesPromoDetail");
		// xdSalesDetail is listed well before xdSalesHeader, following the same
		// detail-before-header order as the SO and SR pairs.
		tableNames.add("xdSalesDetail");
		tableNames.add("RtWarehouseInventory");
		tableNames.add("xdPromotionControlImage");
		tableNames.add("xdProductImage");
		tableNames.add("RtCurrencyMaster");
		tableNames.add("xdAppThemeTemplateMapping");
		tableNames.add("xdAppThemeTemplateAttribute");
		tableNames.add("xdAppThemeAttributeMaster");
		tableNames.add("xdAppThemeTemplate");
		tableNames.add("RtProduct");
		tableNames.add("xdSODetail");
		tableNames.add("xdSOHeader");
		tableNames.add("xoInventoryThreshold");
		tableNames.add("xdSRDetail");
		tableNames.add("xdSRHeader");
		tableNames.add("RtCurrencyConverter");
		tableNames.add("RtCustomerWallet");
		tableNames.add("xdSalesHeader");
		// The task tables run from xnSubTaskDefinition down to xnTaskDefinition, so tables holding
		// task-definition-related data are listed before xnTaskDefinition.
		tableNames.add("xnSubTaskDefinition");
		tableNames.add("xnCustomerTaskMapping");
		tableNames.add("xnTaskPlanDetail");
		tableNames.add("xnTaskPlan");
		tableNames.add("xnTaskInstruction");
		tableNames.add("xnTaskDefinition");
		// The survey tables that follow end with xnSurveyDefinition and xnSurveyControl, so
		// mappings and plans come before definitions in this order.
		tableNames.add("HstCustomerInventory");
		tableNames.add("xnDistributorSurveyMapping");
		tableNames.add("xnCustomerSurveyMapping");
		tableNames.add("xnSurveyPlan");
		tableNames.add("xnSurveyAnswerDetail");
		tableNames.add("xnSurveyDefinition");
		tableNames.add("xnSurveyControl");
		tableNames.add("RtExclusionItem");
		tableNames.add("RtCustomerPromotionMapping");
		tableNames.add("RtCustomerTarget");
		tableNames.add("RtRouteBook");
		tableNames.add("RtProductGroup");
		tableNames.add("RtPricingDetail");
		tableNames.add("RtTPRDetails");
		tableNames.add("RtPromotionAssignment");
		tableNames.add("xdProductHierarchy");
		tableNames.add("RtPromotionControl");
		tableNames.add("RtPricingControl");
		tableNames.add("RtDivisions");
		tableNames.add("RtProductCategory");
		tableNames.add("RtTAXMaster");
		tableNames.add("RtWarehouseDetails");
		tableNames.add("RtNormDefinition");
		tableNames.add("RtUOM");
		tableNames.add("RtKPICalculationLogic");
		tableNames.add("RtBusinessTypeParameters");
		tableNames.add("RtTAXAttribution");
		tableNames.add("RtStatusEnum");
		tableNames.add("RtHierarchyStructure");
		tableNames.add("xdProductHierarchyImage");
		// The final entry, so new names appended later will follow xdLocationPromotionQuota.
		tableNames.add("xdLocationPromotionQuota");

	}
	
	public final String getServerUrl() {
		return hostTitle;
	}
	
	/**
	 * Returns the live list, not a copy, so any add or clear by a caller changes the state held by
	 * this instance.
	 */
	public final ArrayList<NormImage> getNormImages() {
		return normImages;
	}
	
	public final int getMaxRetries() {
		return maxRetries;
	}
	
	public final int getBatchSize() {
		return batchSize;
	}
	
	public final String getDeviceId(){
		return deviceId;
	}
	
	public final String getSalesmanName() {
		return salesmanName;
	}
	
	public final int getCurrentStep() {
		return currentStep;
	}
	
	/**
	 * Creates the adapter on first use and reuses it afterward. It creates nothing while
	 * xsdEnabled is false, and then returns whatever xsdAdapter already holds, which is null if no
	 * adapter was ever created.
	 */
	public final SalesDbAdapter getXsdDbAdapter() {
		try {
			// Both conditions are needed. A non-null adapter is never replaced, and a null one is
			// only created when xsdEnabled is true.
			if(xsdAdapter==null && xsdEnabled)
				xsdAdapter = new SalesDbAdapter(AppPreferences.appContext);
		}
		catch(Exception e){
			// A failure during construction is logged and not rethrown, so xsdAdapter stays null.
			// The next call tries to create it again.
			AppLogger.logException("getXSDBAdapter", e, (AppSettings2.class).getName(), true);
		}
		// Callers must handle null. It is returned when xsdEnabled is false with no adapter yet,
		// or when creation failed.
		return xsdAdapter; 
	}
	
	public final boolean isFullSync() {
		return fullSync;
	}
	
	/**
	 * Logs every change before storing it, including calls that set the same value again. The
	 * value is kept only in memory and is not written to preferences.
	 */
	public final void setBackgroundSync(boolean status){
		AppLogger.info("Background Sync Status : " + status, "XnappSalesMain");
		backgroundSyncing = status;
	}
	
	/**
	 * Always updates the field. It writes to preferences only when write is true, so passing false
	 * changes the in-memory time and leaves the stored value as it was.
	 */
	public final void setLastCustomerTenantSyncTime(Date dt, boolean write) {
		lastCustomerTenantSyncTime = dt;
		
		// The date is stored as text in the pattern yyyy-MM-dd HH:mm:ss, and a null date is stored
		// as an empty string. Reading it back therefore means parsing that same pattern and
		// treating an empty string as no time.
		if(write)
			AppPreferences.writeStringPreference("LASTCUSTOMERTENANTSYNCTIME", dt==null ? "" : CommonUtils.formatDate("yyyy-MM-dd HH:mm:ss", dt));
	}
	
	/**
	 * The boolean comes first here, the reverse of the other setters, which take the value first
	 * and the write flag second.
	 */
	public final void setLastManualDeltaDownloadTime(boolean write, long ticks) {
		this.lastManualDeltaDownloadTime = ticks;
		
		// Stored as a raw long under its own key, with no formatting, unlike the date setters.
		if(write)
			AppPreferences.writeLongPreference("LASTMANUALDELTADOWNLOADTIME", ticks);
	}
	
	/**
	 * Uses the same null and formatting rules as setLastSyncTime, but under the LASTSYNCSTARTTIME
	 * key.
	 */
	public final void setLastSyncStartTime(Date dt, boolean write) {
		lastSyncStartTime = dt;
		
		if(write)
			AppPreferences.writeStringPreference("LASTSYNCSTARTTIME", dt==null ? "" : CommonUtils.formatDate("yyyy-MM-dd HH:mm:ss", dt));
	}
	
	/**
	 * The in-memory value changes even when write is false, so the field and the stored preference
	 * can differ until a later call passes true.
	 */
	public final void setLastSyncTime(Date dt, boolean write) {
		lastSyncTime = dt;
		
		if(write)
			AppPreferences.writeStringPreference("LASTSYNCTIME", dt==null ? "" : CommonUtils.formatDate("yyyy-MM-dd HH:mm:ss", dt));
	}
	
	/**
	 * Unlike setBackgroundSync, this neither logs nor persists; it only updates the syncing field.
	 */
	public final void setSyncing(boolean syncing) {
		this.syncing = syncing;
	}
	
}
