/*
 * Reads and updates visit records in the local sales database for the route held in the static
 * RouteRepository fields. It covers visit keys, GPS compliance, service status, task and sale
 * checks, no-sale cleanup and tax lookups. Most methods fill a map whose keys are tokens such as
 * "\\?RouteKey" and hand it, with SQL text, to SalesDbAdapter.replaceTokens or to the adapter's
 * WithParams calls. Every query reaches the database through the static dbManager, which only the
 * Context constructor assigns, so that constructor must run before any instance or static query
 * method is used. updateGeoCodeMatch drives the main chain: it writes compliance, then service
 * status, then visit compliance, and each status step asks checkTaskTakenForCustomer whether the
 * visit produced work. Failures are caught and reported, and the method returns a default such as
 * 0, -1, "" or null.
 */
package app.visit;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;
import java.util.LinkedHashMap;

import app.analytics.AnalyticsLogger;
import app.db2.DbCommon;
import app.errors.ErrorReporter;
import app.logging.AppLogger;
import app.orders.OrderSettings;
import app.promotion.OrderCalculator;
import app.promotion.RouteRepository;
import app.sales.AppConfig;
import app.sales.CustomerVisitDb;
import app.sales.RouteSettings;
import app.sales.SalesDbAdapter;
import app.shape.PathProvider;
import app.ui.outline.OutlinePath;
import app.util.CommonUtils;
import app.util.SyncState;

/**
 * Route-visit data access object that also implements lifecycle, analytics and path interfaces;
 * its lifecycle callbacks are empty, so registering it as a listener changes nothing.
 */
public class RouteVisitRepository implements CustomerPromotionListActivity2, com.bumptech.glide.manager.LifecycleListener, AnalyticsLogger, PathProvider {

   /**
    * Shared by every instance and by the static lookups; assigned only in the Context constructor,
    * so it stays null until one has been built.
    */
   public static SyncState dbManager;
   /**
    * Lazily filled by instance(); once set it is returned as is, and the no-arg constructor does
    * not run again.
    */
   public static RouteVisitRepository instance;
   /**
    * Context used only by the static methods when reporting errors, because they have no instance
    * to pass.
    */
   public static Context appContext;

   /**
    * Leaves every static field untouched and does not clear applied promotions, unlike the no-arg
    * constructor.
    */
   public RouteVisitRepository(int variant) {
   }

   /**
    * The SyncState singleton fetched here is not stored, so dbManager keeps whatever the Context
    * constructor set; the visible effect is clearing OrderCalculator.appliedPromos.
    */
   public RouteVisitRepository() {
      SyncState.getInstance();
      OrderCalculator.appliedPromos.clear();
   }

   /**
    * Stores the context and the SyncState singleton in the statics that all queries and static
    * error reports rely on.
    */
   public RouteVisitRepository(Context paramContext) {
      appContext = paramContext;
      dbManager = SyncState.getInstance();
   }

   /**
    * The first call builds the object through the no-arg constructor, which clears the applied
    * promotions once; later calls return the same object.
    */
   public static RouteVisitRepository instance() {
      if(instance == null) {
         instance = new RouteVisitRepository();
      }

      return instance;
   }

   public static void getAreaTypeDesc(String listIdCode) {
      try {
         // Quotes in the code are doubled before being placed in the literal, so O'K becomes O''K;
         // a null code becomes the text null inside the quotes.
         String query = "SELECT Description FROM RtListSelection WHERE ListIDCode = '" + escapeSqlLiteral(listIdCode) + "'";
         if(query != null && !query.equals("")) {
            dbManager.getXsdDbAdapter().executeScalarString(query);
         }
      } catch (Exception ex) {
         // Reported with appContext because a static method has no instance to pass to the
         // reporter.
         ErrorReporter.reportWithContext(appContext, "getAreaTypDesc", ex, true);
      }
   }

   /**
    * Returns the street description for a street code, or "" when the lookup throws.
    */
   public static String getDistrictDesc(String streetCode) {
      String description = "";

      try {
         // The street code is escaped the same way as in getAreaTypeDesc before it is embedded.
         String query = "SELECT StreetDescription FROM RtStreetDetails where StreetCode = '" + escapeSqlLiteral(streetCode) + "'";
         if(query != null && !query.equals("")) {
            description = dbManager.getXsdDbAdapter().executeScalarString(query);
         }
      } catch (Exception ex) {
         ErrorReporter.reportWithContext(appContext, "getDistrictDesc", ex, true);
      }

      return description;
   }

   /**
    * Finds the first customer, by SequenceNumber, in today's route week and day whose
    * ServiceStatus is still 0; returns 0 when the lookup throws.
    */
   public final int getLastUnservicedCustomerId() {
      HashMap keyValPair = new HashMap();
      int customerId = 0;

      try {
         String beatCheck = "";
         // With param286 set to 1 and beatId 7 the token becomes " AND BeatID = 7"; otherwise the
         // token is replaced by an empty string and no beat filter applies.
         if(RouteSettings.param286 == 1) {
            beatCheck = " AND BeatID = " + RouteRepository.beatId;
         }

         // Each key puts a backslash before the question mark, the form a regular expression needs
         // to match a literal ? in the SQL text.
         keyValPair.put("\\?RouteWeekNumber", String.valueOf(RouteRepository.routeWeek));
         keyValPair.put("\\?RouteDayNumber", String.valueOf(RouteRepository.routeDay));
         keyValPair.put("\\?strBeatIDCheck", beatCheck);
         // The scalar text is turned into an int by CommonUtils.stringToInt, so the caller
         // receives a number rather than the raw column text.
         return CommonUtils.stringToInt(dbManager.getXsdDbAdapter().executeScalarString(SalesDbAdapter.replaceTokens("SELECT CustomerID FROM RtRouteSequence WHERE SequenceWeek = ?RouteWeekNumber AND SequenceDay = ?RouteDayNumber ?strBeatIDCheck AND ServiceStatus = 0 " + ' ' + "ORDER BY SequenceNumber LIMIT 1", keyValPair)));
      } catch (Exception ex) {
         ErrorReporter.report(this, "getLastUnservicedCustID", ex, true);
         return customerId;
      }
   }

   /**
    * Returns the highest VisitKey in RtCstOpControl for this customer on the current route, or 0
    * when there is none or the query fails.
    */
   public final int getMaxVisitKeyByCustomer(int custId) {
      LinkedHashMap paramDict = new LinkedHashMap();
      int visitKey = 0;

      try {
         String customerFilter = "";
         // The token carries its own operator: custId 42 gives "CustomerID = 42", while 0 gives
         // "CustomerID IS NULL", so 0 selects rows with no customer.
         if(custId != 0) {
            customerFilter = " = " + custId;
         } else {
            customerFilter = " IS NULL";
         }

         paramDict.put("\\?CustomerID", customerFilter);
         paramDict.put("\\?RouteKey", String.valueOf(RouteRepository.routeKey));
         // COALESCE turns the NULL from MAX over no rows into 0, so a first visit reads as 0
         // rather than empty.
         String query = SalesDbAdapter.replaceTokens("SELECT COALESCE(MAX(VisitKey), 0) AS VisitKey " + ' ' + "FROM RtCstOpControl WHERE RouteKey = ?RouteKey AND CustomerID ?CustomerID", paramDict);
         visitKey = CommonUtils.stringToInt(dbManager.getXsdDbAdapter().executeScalarString(query));
         return visitKey;
      } catch (Exception ex) {
         ErrorReporter.report(this, "getMaxVisitKeyByCustomer", ex, true);
         return visitKey;
      }
   }

   /**
    * Returns the next key for the visit log table: the highest logged VisitKey on the route plus
    * one.
    */
   public final int getMaxVisitKeyByCust(int customerId) {
      LinkedHashMap paramDict = new LinkedHashMap();
      int maxVisitKey = 0;

      try {
         paramDict.put("\\?CustomerID", customerId != 0?String.valueOf(customerId):" IS NULL");
         paramDict.put("\\?RouteKey", String.valueOf(RouteRepository.routeKey));
         // With the visit log turned off the query is skipped and the method returns 1.
         if(AppConfig.visitLogEnabled == 1) {
            String query = SalesDbAdapter.replaceTokens("SELECT COALESCE(MAX(VisitKey), 0) AS VisitKey " + ' ' + "FROM RtCstOpControl_Log WHERE RouteKey = ?RouteKey ", paramDict);
            maxVisitKey = CommonUtils.stringToInt(dbManager.getXsdDbAdapter().executeScalarString(query));
         }
      } catch (Exception ex) {
         ErrorReporter.report(this, "getMaxVisitKeyByCustomer_Log", ex, true);
         // A failed query also falls through to the final line, giving 1; a stored maximum of 5
         // gives 6.
         maxVisitKey = 0;
      }

      return maxVisitKey + 1;
   }

   /**
    * Picks the list entry of type 6 whose Description sorts first and returns its ListIDCode, or
    * "" on failure.
    */
   public final String getNoSaleReasonCode() {
      LinkedHashMap paramDict = new LinkedHashMap();
      String reasonCode = "";

      try {
         paramDict.put("\\?ListTypeCode", String.valueOf(6));
         String query = SalesDbAdapter.replaceTokensQuoted("SELECT ListIDCode FROM RtListSelection WHERE ListTypeCode = 6 Order By Description LIMIT 1", paramDict);
         reasonCode = dbManager.getXsdDbAdapter().executeScalarString(query);
         return reasonCode;
      } catch (Exception ex) {
         ErrorReporter.report(this, "getNoSaleReason", ex, true);
         return "";
      }
   }

   /**
    * Returns the StateType of one state, narrowed from long to int, or -1 on failure; the ID is
    * placed in the SQL unquoted, so it must be numeric text.
    */
   public final int getStateType(String stateID) {
      try {
         String query = "SELECT StateType FROM RtStateMaster WHERE StateID = " + stateID;
         long stateType = SyncState.getInstance().getXsdDbAdapter().executeScalarLong(query);
         return (int)stateType;
      } catch (Exception ex) {
         ErrorReporter.report(this, "getStateType", ex, true);
         return -1;
      }
   }

   /**
    * Returns 0 when neither ID is given, the type of the one that is given, the type of both when
    * they match ignoring case, and 2 when they differ.
    */
   public final int getStateTypeForStates(String custStateId, String shipToId) {
      if(custStateId == null && shipToId == null) {
         return 0;
      } else {
         try {
            if(custStateId != null && shipToId == null) {
               return this.getStateType(custStateId);
            } else if(custStateId == null && shipToId != null) {
               return this.getStateType(shipToId);
            } else if(custStateId != null && shipToId != null && custStateId.equalsIgnoreCase(shipToId)) {
               return this.getStateType(shipToId);
            } else if(custStateId != null && shipToId != null && !custStateId.equalsIgnoreCase(shipToId)) {
               return 2;
            }
         } catch (Exception ex) {
            ErrorReporter.report(this, "getStateType", ex, true);
         }

         // Reached only when an exception is caught here, since every non-null combination already
         // returns above.
         return -1;
      }
   }

   /**
    * Returns an open cursor over one or two RtTAXMaster rows; the caller must close it, and it is
    * null on failure, including a null taxCode.
    */
   public final Cursor getTaxMaster(String taxCode, int taxId, int secondTaxId) {
      Cursor cursor;

      try {
         StringBuilder taxFilter;
         // a non-empty tax code restricts the lookup to the first tax
         if(taxCode.length() > 0) {
            taxFilter = new StringBuilder("TAXID IN (");
            taxFilter.append(taxId);
         } else {
            // An empty code with taxId 3 and secondTaxId 5 builds "TAXID IN (3,5)".
            taxFilter = new StringBuilder("TAXID IN (");
            taxFilter.append(taxId);
            taxFilter.append(",");
            taxFilter.append(secondTaxId);
         }

         // Appending ")" closes the ID list; sorting by IncludePreviousTax ascending puts rows
         // with the lower value first.
         String query = "SELECT TaxID, TaxDescription, TaxPercentage, FixedAmount, IncludePreviousTax, ApplyTaxOn, TaxType,  TaxOnFreeGoods, ApplyTaxIfOutletNotTaxRegsitered  FROM RtTAXMaster WHERE " + taxFilter.append(")").toString() + " ORDER BY IncludePreviousTax ASC";
         cursor = SyncState.getInstance().getXsdDbAdapter().getRecordsByQuery(query);
      } catch (Exception ex) {
         ErrorReporter.report(this, "getTaxMaster", ex, true);
         cursor = null;
      }

      return cursor;
   }

   /**
    * Works out the base a tax is applied to from applyTaxOn, and maps its values differently
    * depending on AppConfig.taxableAmountMode; returns 0 when anything throws.
    */
   public final double getTaxableAmount(int applyTaxOn, int discountIncluded, double grossAmount, double discountAmount, int itemNumber, double taxableAmount, double otherDiscount) {
      double result = 0.0D;

      try {
         // In mode 0, 1 means the item's MRP and 3 means the gross amount; any other value besides
         // 0 and 2 yields 0.
         if(AppConfig.taxableAmountMode == 0) {
            if(applyTaxOn == 0) {
               if(discountIncluded == 0) {
                  // Gross 100, discount 10, other discount 5 and discountIncluded 0 give 85;
                  // discounts larger than the gross are clamped to 0.
                  taxableAmount = grossAmount - discountAmount - otherDiscount;
                  if(taxableAmount < 0.0D) {
                     taxableAmount = 0.0D;
                  }
               } else {
                  taxableAmount = grossAmount;
               }
            } else if(applyTaxOn == 1) {
               taxableAmount = DbCommon.getMrp(itemNumber);
            } else if(applyTaxOn == 3) {
               taxableAmount = grossAmount;
            } else if(applyTaxOn != 2) {
               taxableAmount = 0.0D;
            }
            // applyTaxOn 2 keeps the taxable amount passed in
         } else if(applyTaxOn == 0) {
            if(discountIncluded == 0) {
               taxableAmount = grossAmount - discountAmount - otherDiscount;
               if(taxableAmount < 0.0D) {
                  taxableAmount = 0.0D;
               }
            } else {
               taxableAmount = grossAmount;
            }
         } else if(applyTaxOn == 1) {
            taxableAmount = grossAmount;
         } else if(applyTaxOn == 2) {
            taxableAmount = DbCommon.getMrp(itemNumber);
         } else {
            taxableAmount = 0.0D;
         }

         result = taxableAmount;
      } catch (Exception ex) {
         ErrorReporter.report(this, "getTaxableAmount", ex, true);
      }

      return result;
   }

   @Override
   public void onStart() {
   }

   @Override
   public final void onStop() {
   }

   @Override
   public void onDestroy() {
   }

   /**
    * Returns an open cursor with the start and end coordinates and total time of one visit row;
    * the caller closes it, and it is null on failure.
    */
   public final Cursor getCustomerVisitGeoCode(int custId, int visitKey) {
      LinkedHashMap paramDict = new LinkedHashMap();
      Cursor cr = null;

      try {
         paramDict.put("\\?RouteKey", String.valueOf(RouteRepository.routeKey));
         paramDict.put("\\?CustomerID", String.valueOf(custId));
         paramDict.put("\\?VisitKey", String.valueOf(visitKey));
         cr = dbManager.getXsdDbAdapter().getRecordsWithParams("SELECT StartGeoCodeX , StartGeoCodeY, EndGeoCodeX, EndGeoCodeY,TotalVisitTime FROM RtCstOpControl WHERE RouteKey = ?RouteKey AND CustomerID = ?CustomerID AND VisitKey = ?VisitKey", paramDict);
      } catch (Exception ex) {
         ErrorReporter.report(this, "GetCustomerVisitGeoCode", ex, true);
      }

      return cr;
   }

   /**
    * Returns an open cursor with the customer's master coordinates from RtCustomer; the caller
    * closes it.
    */
   public final Cursor getMasterGeoCode(int custId) {
      LinkedHashMap paramDict = new LinkedHashMap();
      Cursor cr = null;

      try {
         paramDict.put("\\?CustomerID", String.valueOf(custId));
         cr = dbManager.getXsdDbAdapter().getRecordsWithParams("SELECT GeoCodeX, GeoCodeY FROM RtCustomer WHERE CustomerID = ?CustomerID", paramDict);
      } catch (Exception ex) {
         ErrorReporter.report(this, "GetMasterGeoCode", ex, true);
      }

      return cr;
   }

   @Override
   public final void logEvent(Bundle params) {
      Log.isLoggable("FirebaseCrashlytics", 3);
   }

   /**
    * True when the visit produced work: for route types 3 and 13 any RtTaskResponse row for the
    * visit counts; otherwise, or if none exists, the answer comes from isSalesDone.
    */
   public final boolean checkTaskTakenForCustomer(int customerId, int visitKey) {
      int routeType = RouteRepository.routeType;
      if(routeType == 3 || routeType == 13) {
         LinkedHashMap paramDict = new LinkedHashMap();
         boolean taskTaken = false;
         Cursor cursor = null;

         try {
            paramDict.put("\\?RouteKey", String.valueOf(RouteRepository.routeKey));
            paramDict.put("\\?CustomerID", String.valueOf(customerId));
            paramDict.put("\\?VisitKey", String.valueOf(visitKey));
            cursor = dbManager.getXsdDbAdapter().getRecordsWithParams("SELECT * FROM RtTaskResponse WHERE RouteKey =?RouteKey AND CustomerID = ?CustomerID AND VisitKey = ?VisitKey", paramDict);
            // The cursor is closed in the finally block before the flag is read, so it never leaks
            // past this method.
            if(cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
               taskTaken = true;
            }
         } catch (Exception ex) {
            AppLogger.logException("checkTaskTakenforCustomer", ex, this.getClass().getSimpleName(), true);
         } finally {
            if(cursor != null && !cursor.isClosed()) {
               cursor.close();
            }
         }

         if(taskTaken) {
            return true;
         }
      }

      return this.isSalesDone(customerId, visitKey);
   }

   /**
    * True when the visit has at least one non-void header of type 1, 2, 9, 10 or 12; false on
    * failure.
    */
   public final boolean isSalesDone(int custId, int visitKey) {
      LinkedHashMap paramDict = new LinkedHashMap();
      boolean isSalesDone = false;

      try {
         paramDict.put("\\?RouteKey", String.valueOf(RouteRepository.routeKey));
         paramDict.put("\\?CustomerID", String.valueOf(custId));
         paramDict.put("\\?VisitKey", String.valueOf(visitKey));
         isSalesDone = dbManager.getXsdDbAdapter().executeScalarLongWithParams("SELECT Count(*) as TotalCount FROM RtCstTrnHeader WHERE TransactionType IN (1, 2, 9, 10, 12) AND VoidIndicator = 0 AND RouteKey = ?RouteKey AND CustomerID = ?CustomerID AND VisitKey = ?VisitKey", paramDict) > 0L;
         return isSalesDone;
      } catch (Exception ex) {
         ErrorReporter.report(this, "IsSalesDone", ex, true);
         return isSalesDone;
      }
   }

   /**
    * Writes the compliance code and GPS distance to the visit row; TransmitIndicator becomes 2 at
    * the end of a visit and 0 at the start, and TransmitKey is cleared.
    */
   public final void updateGeoCodeCompliance(float gpsDistance, int customerId, int visitKey, int geoCodeCompliance, boolean endVisit) {
      LinkedHashMap paramDict = new LinkedHashMap();

      try {
         paramDict.put("\\?GeoCodeCompliance", String.valueOf(geoCodeCompliance));
         paramDict.put("\\?GPSDistance", String.valueOf(gpsDistance));
         paramDict.put("\\?RouteKey", String.valueOf(RouteRepository.routeKey));
         paramDict.put("\\?CustomerID", String.valueOf(customerId));
         paramDict.put("\\?VisitKey", String.valueOf(visitKey));
         paramDict.put("\\?TransmitIndicator", endVisit?"2":"0");
         dbManager.getXsdDbAdapter().executeNonQueryWithParams("UPDATE RtCstOpControl SET GeoCodeCompliance = ?GeoCodeCompliance, GPSDistance = ?GPSDistance, TransmitIndicator = ?TransmitIndicator, TransmitKey = ''  WHERE RouteKey = ?RouteKey AND CustomerID = ?CustomerID AND VisitKey = ?VisitKey", paramDict);
         if(AppConfig.visitLogEnabled == 1) {
            StringBuilder query = new StringBuilder();
            // The log row is matched by CustomerVisitDb.visitLogKey, not by the visitKey argument,
            // so the log and the main table may use different keys.
            String sqlQuery = query.append("UPDATE RtCstOpControl_Log SET GeoCodeCompliance = ").append(geoCodeCompliance).append(", GPSDistance = ").append(gpsDistance).append(" WHERE RouteKey = ").append(RouteRepository.routeKey).append(" AND VisitKey = ").append(CustomerVisitDb.visitLogKey).append(" AND customerID = ").append(customerId).toString();
            dbManager.getXsdDbAdapter().executeNonQuery(sqlQuery);
         }
      } catch (Exception ex) {
         ErrorReporter.report(this, "UpdateGeoCodeCompliance", ex, true);
      }

   }

   /**
    * Compares the device position with the customer's master location, may store it as the visit's
    * start or end point, then rates the visit as in or out of GPS tolerance and updates status.
    */
   public final void updateGeoCodeMatch(Context appCon1, int custId, boolean endVisit, double latitude, double longitude) {
      StringBuilder stringBuilder = new StringBuilder();
      Cursor geoCode = null;
      Cursor masterGeoCode = null;
      Cursor visitGeoCode = null;

      try {
         // With no visit row for this customer there is nothing to rate; only the trace text is
         // written, by the finally block.
         int visitKey = this.getMaxVisitKeyByCustomer(custId);
         if(visitKey <= 0) {
            stringBuilder.append("VisitKey is 0");
            return;
         }

         masterGeoCode = this.getMasterGeoCode(custId);

         double xcoord_master = 0.0D;
         double ycoord_master = 0.0D;
         double xcoodird_Start = 0.0D;
         double ycoodrid_Start = 0.0D;
         double xcoordid_End = 0.0D;
         double ycoordid_End = 0.0D;
         if(masterGeoCode != null && masterGeoCode.moveToFirst()) {
            xcoord_master = masterGeoCode.getDouble(masterGeoCode.getColumnIndexOrThrow("GeoCodeX"));
            ycoord_master = masterGeoCode.getDouble(masterGeoCode.getColumnIndexOrThrow("GeoCodeY"));
         }

         // A master position of 0,0 is treated as missing: the visit gets compliance 0 with
         // distance 0 and its status is set, without any distance check.
         if(ycoord_master == 0.0D && xcoord_master == 0.0D) {
            this.updateGeoCodeCompliance(0.0F, custId, visitKey, 0, endVisit);
            this.updateServiceStatusByGeoCodeCompliance(custId, visitKey, 0, endVisit);
            return;
         }

         geoCode = this.getCustomerVisitGeoCode(custId, visitKey);
         if(geoCode !=null && geoCode.moveToFirst()) {
            // Stored points at this stage decide whether the new reading should replace them; rows
            // with no data leave them at 0.
            xcoodird_Start = geoCode.getDouble(geoCode.getColumnIndexOrThrow("StartGeoCodeX"));
            ycoodrid_Start = geoCode.getDouble(geoCode.getColumnIndexOrThrow("StartGeoCodeY"));
            xcoordid_End = geoCode.getDouble(geoCode.getColumnIndexOrThrow("EndGeoCodeX"));
            ycoordid_End = geoCode.getDouble(geoCode.getColumnIndexOrThrow("EndGeoCodeY"));
         }

         float[] distStart = new float[3];
         // Location.distanceBetween takes latitude first, so the Y columns serve as latitude and X
         // as longitude; distStart[0] is the metres from master to the current reading.
         Location.distanceBetween(ycoord_master, xcoord_master, latitude, longitude, distStart);
         float[] distEnd = new float[3];

         // mode 0 always stores the position, mode 1 only when it is closer to the master location, mode 2 only when none is stored yet
         if (RouteSettings.param322 == 0) {
            CustomerVisitDb.updateGeoCode(longitude, latitude, custId, visitKey, endVisit);
         }
         else if (RouteSettings.param322 == 1) {
            if (endVisit) {
               // At visit end, a new reading 30 m from master replaces a stored end point 80 m
               // away, or any end point still at 0,0.
               Location.distanceBetween(ycoord_master, xcoord_master, ycoordid_End, xcoordid_End, distEnd);

               if (distStart[0] < distEnd[0] || (ycoordid_End == 0.0D && xcoordid_End == 0.0D)) CustomerVisitDb.updateGeoCode(longitude, latitude, custId, visitKey, endVisit);
            }
            else {
               Location.distanceBetween(ycoord_master, xcoord_master, ycoodrid_Start, xcoodird_Start, distEnd);

               if (distStart[0] < distEnd[0] || (ycoodrid_Start == 0.0D && xcoodird_Start == 0.0D)) CustomerVisitDb.updateGeoCode(longitude, latitude, custId, visitKey, endVisit);
            }
         }
         else if (RouteSettings.param322 == 2) {
            if (endVisit) {
               if (ycoordid_End == 0.0D && xcoordid_End == 0.0D) CustomerVisitDb.updateGeoCode(longitude, latitude, custId, visitKey, endVisit);
            }
            else {
               if (ycoodrid_Start == 0.0D && xcoodird_Start == 0.0D) CustomerVisitDb.updateGeoCode(longitude, latitude, custId, visitKey, endVisit);
            }
         }

         // Read again because the update above may have changed the stored points; the rating
         // below uses stored values, not the raw reading.
         visitGeoCode = this.getCustomerVisitGeoCode(custId, visitKey);

         if (visitGeoCode != null && visitGeoCode.moveToFirst()) {
            xcoodird_Start = visitGeoCode.getDouble(visitGeoCode.getColumnIndexOrThrow("StartGeoCodeX"));
            ycoodrid_Start = visitGeoCode.getDouble(visitGeoCode.getColumnIndexOrThrow("StartGeoCodeY"));
            xcoordid_End = visitGeoCode.getDouble(visitGeoCode.getColumnIndexOrThrow("EndGeoCodeX"));
            ycoordid_End = visitGeoCode.getDouble(visitGeoCode.getColumnIndexOrThrow("EndGeoCodeY"));
         } else {
            // Without a row both points fall back to 0,0, which usually lies far from the master
            // and so counts as out of range.
            xcoodird_Start = 0.0D;
            ycoodrid_Start = 0.0D;
            xcoordid_End = 0.0D;
            ycoordid_End = 0.0D;
         }

         float[] distanceStart = new float[3];
         Location.distanceBetween(ycoord_master, xcoord_master, ycoodrid_Start, xcoodird_Start, distanceStart);

         distEnd = new float[3];
         Location.distanceBetween(ycoord_master, xcoord_master, ycoordid_End, xcoordid_End, distEnd);

         boolean startWithinRange = false;
         boolean endWithinRange = false;

         // Tolerance is strict: a distance equal to AppConfig.gpsToleranceDistance is out of
         // range.
         if (distanceStart[0] < AppConfig.gpsToleranceDistance) {
            startWithinRange = true;
         }

         if (distEnd[0] < AppConfig.gpsToleranceDistance) {
            endWithinRange = true;
         }

         // With tolerance 100, a start 40 m and an end 250 m from master give best distance 40 and
         // a match, because one in-range point is enough.
         float bestDistance = Math.min(distanceStart[0], distEnd[0]);
         stringBuilder.append(" CustomerID: " + custId);
         if (endVisit) {
            stringBuilder.append("\n" + " End Visit ");
         } else {
            stringBuilder.append("\n" + " Start Visit ");
         }

         stringBuilder.append("\n" + " MasterGeoCodeY: " + ycoord_master);
         stringBuilder.append("\n" + " MasterGeoCodeX: " + xcoord_master);
         stringBuilder.append("\n" + " StartGeoCodeY: " + ycoodrid_Start);
         stringBuilder.append("\n" + " StartGeoCodeX: " + xcoodird_Start);
         stringBuilder.append("\n" + " EndGeoCodeY: " + ycoordid_End);
         stringBuilder.append("\n" + " EndGeoCodeX: " + xcoordid_End);
         stringBuilder.append("\n" + " Start Distance: " + distanceStart[0]);
         stringBuilder.append("\n" + " End Distance: " + distEnd[0]);
         stringBuilder.append("\n" + " Best Distance: " + bestDistance);

         String callMessage = "";
         if (!startWithinRange && !endWithinRange) {
            // Code 1 marks a mismatch and code 2 a match; both carry the best distance even when
            // it is outside tolerance.
            this.updateGeoCodeCompliance(bestDistance, custId, visitKey, 1, endVisit);
            this.updateServiceStatusByGeoCodeCompliance(custId, visitKey, 1, endVisit);
            callMessage = "\n" + " GPS MisMatch : Best Distance: " + bestDistance;
         } else {
            this.updateGeoCodeCompliance(bestDistance, custId, visitKey, 2, endVisit);
            this.updateServiceStatusByGeoCodeCompliance(custId, visitKey, 2, endVisit);
            callMessage = "\n" + " GPS Match : Best Distance: " + bestDistance;
         }

         stringBuilder.append(callMessage);
      } catch (Exception ex) {
         // appCon1 only supplies the class name for the log entry.
         AppLogger.logException("UpdateGeoCodeMatch", ex, appCon1.getClass().getSimpleName(), true);
      } finally {
         // Runs on every path, including the early returns, so each call leaves one trace entry;
         // all three cursors are closed here.
         AppLogger.trace(stringBuilder.toString(), "UpdateGeoCodeMatch", 2, "NAV", false);
         if (geoCode != null && !geoCode.isClosed()) geoCode.close();
         if (masterGeoCode != null && !masterGeoCode.isClosed()) masterGeoCode.close();
         if (visitGeoCode != null && !visitGeoCode.isClosed()) visitGeoCode.close();
      }
   }

   /**
    * Sets ServiceStatus on every route-sequence row of this customer on the current route and
    * marks it for transmission; visitKey is used only for the visit compliance that follows.
    */
   public final void updateServiceStatus(int customerId, int visitKey, int serviceStatus, boolean endVisit) {
      LinkedHashMap paramDict = new LinkedHashMap();

      try {
         paramDict.put("\\?ServiceStatus", String.valueOf(serviceStatus));
         paramDict.put("\\?RouteKey", String.valueOf(RouteRepository.routeKey));
         paramDict.put("\\?CustomerID", String.valueOf(customerId));
         dbManager.getXsdDbAdapter().executeNonQueryWithParams("UPDATE RtRouteSequence SET ServiceStatus = ?ServiceStatus, TransmitIndicator = 2, TransmitKey = '' WHERE RouteKey =?RouteKey AND CustomerID = ?CustomerID", paramDict);
         this.updateVisitCompliance(customerId, visitKey, endVisit);
      } catch (Exception ex) {
         ErrorReporter.report(this, "UpdateServiceStatus", ex, true);
      }
   }

   /**
    * Turns a compliance code into a service status: 0 or 1 give 5 with work done and 2 without; 2
    * gives 1 with work done and 4 without; any other code gives 0.
    */
   public final void updateServiceStatusByGeoCodeCompliance(int customerId, int visitKey, int geoCodeCompliance, boolean endVisit) {
      try {
         // This check runs again inside updateVisitCompliance, so one status update issues its
         // queries twice.
         Boolean taskResp = checkTaskTakenForCustomer(customerId, visitKey);
         int serviceStatus = 0;


         switch (geoCodeCompliance) {
            case 0:
            case 1:
               serviceStatus = taskResp ? 5:2;
               break;
            case 2:
               serviceStatus = taskResp ? 1:4;
               break;
            default:
               serviceStatus = 0;
         }

         updateServiceStatus(customerId, visitKey, serviceStatus, endVisit);
      } catch (Exception ex) {
         ErrorReporter.report(this, "UpdateServiceStatusByGeoCodeCompliance", ex, true);
      }
   }

   /**
    * Visit compliance is 2 when the visit produced work and 1 otherwise, but route type 10 always
    * stores 0.
    */
   public final void updateVisitCompliance(int customerId, int visitKey, boolean endVisit) {
      LinkedHashMap paramDict = new LinkedHashMap();

      try {
         boolean taskTaken = this.checkTaskTakenForCustomer(customerId, visitKey);
         int visitCompliance = 1;
         if(taskTaken) {
            visitCompliance = 2;
         }

         if(RouteRepository.routeType == 10) {
            visitCompliance = 0;
         }

         paramDict.put("\\?VisitCompliance", String.valueOf(visitCompliance));
         paramDict.put("\\?RouteKey", String.valueOf(RouteRepository.routeKey));
         paramDict.put("\\?CustomerID", String.valueOf(customerId));
         paramDict.put("\\?VisitKey", String.valueOf(visitKey));
         paramDict.put("\\?TransmitIndicator", endVisit?"2":"0");
         dbManager.getXsdDbAdapter().executeNonQueryWithParams("UPDATE RtCstOpControl SET VisitCompliance = ?VisitCompliance, TransmitIndicator = ?TransmitIndicator, TransmitKey = ''  WHERE RouteKey = ?RouteKey AND CustomerID = ?CustomerID AND VisitKey = ?VisitKey", paramDict);
         if(AppConfig.visitLogEnabled == 1) {
            // As in updateGeoCodeCompliance, the log row is keyed by CustomerVisitDb.visitLogKey.
            String query = "UPDATE RtCstOpControl_Log SET  VisitCompliance = " + visitCompliance + " WHERE RouteKey = " + RouteRepository.routeKey + " AND VisitKey = " + CustomerVisitDb.visitLogKey + " AND customerID = " + customerId;
            dbManager.getXsdDbAdapter().executeNonQuery(query);
         }
      } catch (Exception ex) {
         ErrorReporter.report(this, "UpdateVisitCompliance", ex, true);
      }
   }

   /**
    * Finds whether this visit has both a sale and a no-sale header and, if so, deletes the no-sale
    * headers.
    */
   public final void checkNoSalesTransaction(int customerId, int visitKey) {
      LinkedHashMap paramDict = new LinkedHashMap();

      try {
         String transactionType;
         // The sale type depends on context: route type 4 uses the configured order type,
         // sales-order mode 2 uses 10, and everything else uses 2.
         if(RouteRepository.routeType == 4) {
            transactionType = String.valueOf(OrderSettings.orderTransactionType);
         } else if(AppConfig.salesOrderMode == 2) {
            transactionType = String.valueOf(10);
         } else {
            transactionType = String.valueOf(2);
         }

         paramDict.put("\\?TransactionType", transactionType);
         paramDict.put("\\?RouteKey", String.valueOf(RouteRepository.routeKey));
         paramDict.put("\\?CustomerID", String.valueOf(customerId));
         paramDict.put("\\?VisitKey", String.valueOf(visitKey));
         String salesQuery = SalesDbAdapter.replaceTokens("SELECT COUNT(TransactionKey) AS TotalCount FROM RtCstTrnHeader WHERE RouteKey = ?RouteKey AND TransactionType = ?TransactionType AND CustomerID = ?CustomerID AND VoidIndicator = 0 AND VisitKey = ?VisitKey", paramDict);
         long salesCount = dbManager.getXsdDbAdapter().executeScalarLong(salesQuery);
         boolean noSaleFound = false;
         boolean saleFound;
         if(salesCount > 0L) {
            saleFound = true;
         } else {
            saleFound = false;
         }

         // The map is rebuilt because the same tokens are reused with a different transaction
         // type.
         paramDict.clear();
         paramDict.put("\\?RouteKey", String.valueOf(RouteRepository.routeKey));
         paramDict.put("\\?TransactionType", String.valueOf(4));
         paramDict.put("\\?CustomerID", String.valueOf(customerId));
         paramDict.put("\\?VisitKey", String.valueOf(visitKey));
         String noSaleQuery = SalesDbAdapter.replaceTokens("SELECT COUNT(TransactionKey) AS TotalCount FROM RtCstTrnHeader WHERE RouteKey = ?RouteKey AND TransactionType = ?TransactionType AND CustomerID = ?CustomerID AND VoidIndicator = 0 AND VisitKey = ?VisitKey", paramDict);
         long noSaleCount = dbManager.getXsdDbAdapter().executeScalarLong(noSaleQuery);
         if(noSaleCount > 0L) {
            noSaleFound = true;
         }

         // a sale in the same visit replaces an earlier no-sale record
         if(saleFound && noSaleFound) {
            paramDict.clear();
            paramDict.put("\\?RouteKey", String.valueOf(RouteRepository.routeKey));
            paramDict.put("\\?TransactionType", String.valueOf(4));
            paramDict.put("\\?CustomerID", String.valueOf(customerId));
            paramDict.put("\\?VisitKey", String.valueOf(visitKey));
            // The delete has no VoidIndicator filter, so voided no-sale headers of this visit are
            // removed as well.
            dbManager.getXsdDbAdapter().executeInsertOrUpdate("DELETE FROM RtCstTrnHeader WHERE RouteKey = ?RouteKey AND TransactionType = ?TransactionType AND CustomerID = ?CustomerID AND VisitKey = ?VisitKey", paramDict);
         }
      } catch (Exception ex) {
         ErrorReporter.report(this, "checkNoSalesTransaction", ex, true);
      }
   }

   /**
    * True only when every task mapped to this customer, or to all customers through a NULL
    * CustomerID, has at least one response from this customer on any visit; false with no tasks or
    * on failure.
    */
   public final boolean checkTaskCompletedCustomer(int customerId) {
      LinkedHashMap paramDict = new LinkedHashMap();
      Cursor taskCursor = null;
      Cursor responseCursor = null;

      try {
         paramDict.put("\\?CustomerID", String.valueOf(customerId));
         taskCursor = dbManager.getXsdDbAdapter().getRecordsWithParams("SELECT TaskID FROM xnCustomerTaskMapping AS CTM INNER JOIN xnTaskPlanDetail AS TPD ON CTM.TaskKey = TPD.TaskKey  WHERE CTM.CustomerID = ?CustomerID OR CTM.CustomerID IS NULL ", paramDict);
         if(taskCursor != null && taskCursor.moveToFirst()) {
            int taskCount = 0;

            do {
               ++taskCount;
               paramDict.put("\\?TaskID", String.valueOf(taskCursor.getInt(taskCursor.getColumnIndexOrThrow("TaskID"))));
               // The previous task's response cursor is closed before the next query replaces it,
               // so at most one is open at a time.
               if(responseCursor != null && !responseCursor.isClosed()) {
                  responseCursor.close();
               }

               responseCursor = dbManager.getXsdDbAdapter().getRecordsWithParams("SELECT * FROM RtTaskResponse WHERE CustomerID = ?CustomerID AND TaskID = ?TaskID", paramDict);
               // any task without a response means the customer is not completed
               if(responseCursor.getCount() <= 0) {
                  return false;
               }

               // With three tasks the third iteration reaches a count of 3 and returns true, since
               // every earlier task already passed the response check.
               if(taskCursor.getCount() == taskCount) {
                  return true;
               }
            } while(taskCursor.moveToNext());
         }

         return false;
      } catch (Exception ex) {
         AppLogger.logException("checkTaskCompletedCustomer", ex, this.getClass().getSimpleName(), true);
         return false;
      } finally {
         if(taskCursor != null && !taskCursor.isClosed()) {
            taskCursor.close();
         }

         if(responseCursor != null && !responseCursor.isClosed()) {
            responseCursor.close();
         }
      }
   }

   /**
    * True when the visit has a non-void no-sale header, type 4; false otherwise or on failure.
    */
   public final boolean hasNoSalesTransaction(int customerId, int visitKey) {
      LinkedHashMap paramDict = new LinkedHashMap();
      boolean hasNoSale = false;

      try {
         paramDict.put("\\?RouteKey", String.valueOf(RouteRepository.routeKey));
         paramDict.put("\\?TransactionType", String.valueOf(4));
         paramDict.put("\\?CustomerID", String.valueOf(customerId));
         paramDict.put("\\?VisitKey", String.valueOf(visitKey));
         String query = SalesDbAdapter.replaceTokens("SELECT COUNT(TransactionKey) AS TotalCount FROM RtCstTrnHeader WHERE RouteKey = ?RouteKey AND TransactionType = ?TransactionType AND CustomerID = ?CustomerID AND VoidIndicator = 0 AND VisitKey = ?VisitKey", paramDict);
         long count = dbManager.getXsdDbAdapter().executeScalarLong(query);
         if(count > 0L) {
            hasNoSale = true;
         } else {
            hasNoSale = false;
         }

         return hasNoSale;
      } catch (Exception ex) {
         ErrorReporter.report(this, "checkNoSalesTransaction", ex, true);
         return hasNoSale;
      }
   }

   /**
    * Counts held-order lines with a positive quantity whose item also exists in RTProduct; 0 on
    * failure.
    */
   public final long getHeldOrderItemCount(int customerId) {
      HashMap paramDict = new HashMap();
      long itemCount = 0L;

      try {
         paramDict.put("\\?CustomerID", String.valueOf(customerId));
         return dbManager.getXsdDbAdapter().executeScalarLongWithParams("SELECT COUNT(*) FROM RtHeldOrder AS HO INNER JOIN RTProduct AS P ON P.ItemNumber = HO.ItemNumber " + "WHERE HO.CustomerID = ?CustomerID AND HO.ItemQuantity > 0", paramDict);
      } catch (Exception ex) {
         ErrorReporter.report(this, "getCartItemCountForCustomer", ex, true);
         return itemCount;
      }
   }

   /**
    * Returns the ItemNumber value the query yields, not a count, and it has no quantity filter; 0
    * on failure.
    */
   public final long getHeldOrderItemCountAlt(int customerId) {
      HashMap paramDict = new HashMap();
      long itemNumber = 0L;

      try {
         paramDict.put("\\?CustomerID", String.valueOf(customerId));
         return dbManager.getXsdDbAdapter().executeScalarLongWithParams("SELECT HO.ItemNumber AS ItemNumber FROM RtHeldOrder AS HO INNER JOIN RTProduct AS P ON P.ItemNumber = HO.ItemNumber " + "WHERE HO.CustomerID = ?CustomerID ", paramDict);
      } catch (Exception ex) {
         ErrorReporter.report(this, "getCartItemCountForCustomer", ex, true);
         return itemNumber;
      }
   }

   public void buildPath(float x, float y, OutlinePath path) {
      throw null;
   }

   /**
    * Returns the route's default cash customer only when that customer exists in RtCustomer,
    * because of the inner join; 0 otherwise.
    */
   public final int getDefaultCashCustomer() {
      LinkedHashMap paramDict = new LinkedHashMap();
      Cursor cursor = null;
      int customerId = 0;

      try {
         paramDict.put("\\?RouteNumber", String.valueOf(RouteRepository.routeNumber));
         cursor = dbManager.getXsdDbAdapter().getRecordsWithParams("SELECT DefaultCashCustomer FROM RtRouteDetails AS A INNER JOIN RtCustomer AS B ON A.DefaultCashCustomer = B.CustomerID WHERE RouteNumber = ?RouteNumber", paramDict);
         if(cursor != null && cursor.moveToFirst()) {
            customerId = cursor.getInt(cursor.getColumnIndexOrThrow("DefaultCashCustomer"));
         }
      } catch (Exception ex) {
         AppLogger.logException("getDefaultCashCustomer", ex, this.getClass().getSimpleName(), true);
      } finally {
         if(cursor != null && !cursor.isClosed()) {
            cursor.close();
         }

         // Clearing the local map here has no effect outside the method.
         paramDict.clear();
      }

      return customerId;
   }

   /**
    * Returns an open cursor of all streets sorted by description; the caller closes it, and it is
    * null on failure.
    */
   public final Cursor getDistrictList() {
      Cursor districts = null;

      try {
         districts = dbManager.getXsdDbAdapter().getRecordsByQuery("SELECT StreetNumber,StreetCode,StreetDescription FROM RtStreetDetails ORDER BY StreetDescription");
      } catch (Exception ex) {
         ErrorReporter.report(this, "getDistrictList", ex, true);
         districts = null;
      }

      return districts;
   }

   /**
    * Returns the most recent fixed tax whose effective date is not after the local time now, or -1
    * when no row exists or the query fails, so -1 is told apart from a real 0.
    */
   public final double getFixedTaxAmount(int itemNumber) {
      Cursor cursor = null;

      double fixedTax;
      try {
         String query = "SELECT COALESCE(FixedTaxAmount, 0) AS FixedTaxAmount FROM xdProductFixedTax WHERE EffectiveDate <= DATETIME(\'NOW\', \'LOCALTIME\') AND ItemNumber = " + itemNumber + " ORDER BY EffectiveDate DESC LIMIT 1";
         cursor = SyncState.getInstance().getXsdDbAdapter().getRecordsByQuery(query);
         if(cursor == null || !cursor.moveToFirst()) {
            return -1.0D;
         }

         // getColumnIndex is used here, not getColumnIndexOrThrow, as the column is always aliased
         // in the query.
         fixedTax = cursor.getDouble(cursor.getColumnIndex("FixedTaxAmount"));
      } catch (Exception ex) {
         AppLogger.logException("getFixedTaxAmount", ex, this.getClass().getSimpleName(), true);
         return -1.0D;
      } finally {
         if(cursor != null && !cursor.isClosed()) {
            cursor.close();
         }

      }

      return fixedTax;
   }

   /**
    * Returns the comma-separated tax ID rule for the state type and tax group as an array; on
    * failure "" splits into a one-element array holding "".
    */
   public final String[] getGstCode(String taxGroupCode, int stateType) {
      String taxRule;

      try {
         StringBuilder query = new StringBuilder();
         String sqlQuery = query.append("SELECT TaxID_Rule FROM RtTAXAttribution WHERE StateType = ").append(stateType).append(" AND TaxGroupCode = \'").append(escapeSqlLiteral(taxGroupCode)).append("\'").toString();
         taxRule = SyncState.getInstance().getXsdDbAdapter().executeScalarString(sqlQuery);
      } catch (Exception ex) {
         ErrorReporter.report(this, "getGSTCode", ex, true);
         taxRule = "";
      }

      return taxRule.split(",");
   }

   // doubles single quotes so a value can sit inside a quoted SQL literal
   private static String escapeSqlLiteral(String value) {
      // A null value passes through as null, which string concatenation then writes as the text
      // null.
      return value == null ? null : value.replace("'", "''");
   }
}
