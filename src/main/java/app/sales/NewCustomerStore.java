/*
 * Stores and reads new-customer and prospect records in the local RtCstAddChgDetail and
 * RtProspectDetails tables through the shared SyncState adapter. A caller sets the geo-code, type,
 * id and status fields first, then calls addNewCustomer. That method fills fixed columns from
 * those fields and RouteRepository, adds each non-empty form row, and inserts the record. The
 * static path queries find rows whose image URLs are set but whose FileUploadStatus is still 0.
 * updateCstAddChgDetail writes a file name into one column and sets the status to 2, which drops
 * that row from those results. Customer codes and returned ids both come from the highest CstID in
 * the table.
 */
package app.sales;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import app.errors.ErrorReporter;
import app.logging.AppLogger;
import app.model2.ListRowHolder;
import app.promotion.RouteRepository;
import app.util.CommonUtils;
import app.util.SyncState;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public final class NewCustomerStore
{
    /**
     * Held as text; addNewCustomer resets it to "0" when null or empty, so that method never
     * writes an empty GeoCodeX or GeoCodeY.
     */
    public String geoCodeX = "0";
    public String geoCodeY = "0";
    /**
     * Set by the caller before addNewCustomer; a value of 2 makes the record use
     * CustomerState.DEFAULT_CODE instead of a generated code.
     */
    public int typeCode;
    public int customerId;
    public int customerStatus;
    /**
     * Taken once from the SyncState singleton; the instance methods use it, while the static
     * methods fetch the singleton again.
     */
    public final SyncState database;

    public NewCustomerStore()
    { this.database = SyncState.getInstance(); }

    /**
     * Returns a cursor over rows with a non-empty GSTImageURL still at FileUploadStatus 0, or null
     * if the query throws; the caller must close a returned cursor.
     */
    public static Cursor getGstImagePaths(Context context)
    {
        Cursor imagePathCursor = null;
        try {

            SyncState database = SyncState.getInstance();
            String Query = "SELECT * FROM RtCstAddChgDetail WHERE GSTImageURL IS NOT NULL " +
                    "AND GSTImageURL != '' AND FileUploadStatus = 0";
            imagePathCursor = database.getXsdDbAdapter().getRecordsByQuery(Query);

        } catch (Exception ex) {
            ErrorReporter.report(context, "getCstAddImagePaths", ex, true);
        }

        return imagePathCursor;
    }

    /**
     * Works like getGstImagePaths but matches a row if any one of the outlet photo, GST or PAN
     * card URLs is non-empty, so a row with two images appears once.
     */
    public static Cursor getOutletOrImagePaths(Context context)
    {
        Cursor imagePathCursor = null;
        try {

            SyncState database = SyncState.getInstance();
            String Query =
                    "SELECT * FROM RtCstAddChgDetail WHERE ((OutletPhotoURL IS NOT NULL AND OutletPhotoURL != '') " +
                    "OR (GSTImageURL IS NOT NULL AND GSTImageURL != '') " +
                    "OR (PanCardImageURL IS NOT NULL AND PanCardImageURL != '')) " +
                    "AND FileUploadStatus = 0";
            imagePathCursor = database.getXsdDbAdapter().getRecordsByQuery(Query);

        } catch (Exception ex) {
            ErrorReporter.report(context, "getCstAddImagePaths", ex, true);
        }

        return imagePathCursor;
    }

    /**
     * PAN card form of the same query; returns null on failure.
     */
    public static Cursor getPanCardImagePaths(Context context)
    {
        Cursor imagePathCursor = null;
        try {

            SyncState database = SyncState.getInstance();
            String Query = "SELECT * FROM RtCstAddChgDetail WHERE PanCardImageURL IS NOT NULL " +
                    "AND PanCardImageURL != '' AND FileUploadStatus = 0";
            imagePathCursor = database.getXsdDbAdapter().getRecordsByQuery(Query);

        } catch (Exception ex) {
            ErrorReporter.report(context, "getCstAddImagePaths", ex, true);
        }

        return imagePathCursor;
    }

    /**
     * Writes fileName into the column named by columnName and sets FileUploadStatus to 2 on the
     * row matching all three keys; errors are reported, not thrown.
     */
    public static void updateCstAddChgDetail(Context context,int routeKey,int customerId,int cstId,String fileName,String columnName)
    {
        SyncState database = SyncState.getInstance();
        try {

            // Double single quotes so the file name cannot end the SQL string literal
            String escapedFileName = String.valueOf(fileName).replace("'", "''");
            // String.valueOf turns a null fileName into the text null rather than throwing.
            // columnName is placed in the statement unquoted, so it must be an exact column name
            // of RtCstAddChgDetail.
            String updateQuery = "UPDATE RtCstAddChgDetail" + " set " + columnName + " = '" + escapedFileName +
                    "', FileUploadStatus = 2" + " WHERE RouteKey=" + routeKey + " AND " + "CstID=" + cstId + " AND "
                            +"CustomerID=" + customerId;
            database.getXsdDbAdapter().executeNonQuery(updateQuery);


        } catch (Exception ex) {
            ErrorReporter.report(context, "updateRtCstAddChgDetail", ex, true);
        }
    }

    /**
     * Builds salesmanCode-routeKey-nextId, where nextId is one above the highest CstID; for
     * example code S12, route 7 and highest CstID 41 give S12-7-42.
     */
    public final String generateCustomerCode()
    {
        String customerCode = "";

        try {
            int maxCstId = getMaxNewCustomerId();
            String idString = Integer.toString(maxCstId);

            customerCode = CustomerQueries.salesmanCode + "-" + Integer.toString(RouteRepository.routeKey) + "-" + idString;
            // Codes longer than 24 characters drop the salesman prefix and keep only
            // routeKey-nextId.
            if (customerCode.length() > 24) {
                customerCode = Integer.toString(RouteRepository.routeKey) + "-" + idString;
            }

        } catch (Exception ex) {
            // On failure the method returns whatever customerCode holds at that point: the empty
            // string if the exception came before the first assignment.
            AppLogger.logException("GenerateCustomerCode", ex, NewCustomerStore.class.getSimpleName(), true);
        }

        return customerCode;
    }

    /**
     * Inserts one new-customer row and returns the highest CstID read after the insert. Returns 0
     * if the insert reports -1 or anything throws.
     */
    public final int addNewCustomer(int beatId, String imagePath, ArrayList newCustomerData)
    {
        try {

            if (geoCodeX == null || geoCodeX.length() == 0) {
                geoCodeX = "0";
            }
            if (geoCodeY == null || geoCodeY.length() == 0) {
                geoCodeY = "0";
            }

            ContentValues customerDetails = new ContentValues();

            customerDetails.put("RouteKey", Integer.toString(RouteRepository.routeKey));
            customerDetails.put("TypeCode", typeCode);
            customerDetails.put("CustomerID", customerId);
            customerDetails.put("GeoCodeX", geoCodeX);
            customerDetails.put("GeoCodeY", geoCodeY);
            customerDetails.put("CustomerStatus", customerStatus);

            String customerCode;
            // Type 2 records take the fixed default code and never read CstID for it.
            if (typeCode == 2)
                customerCode = CustomerState.DEFAULT_CODE;
            else
                customerCode = generateCustomerCode();

            customerDetails.put("CustomerCode", customerCode);
            customerDetails.put("BeatID", beatId);
            customerDetails.put("LocationID", Integer.toString(RouteRepository.locationId));
            customerDetails.put("RouteNumber", Integer.toString(RouteRepository.routeNumber));
            customerDetails.put("TransmitIndicator", 2);

            // Rows are read in list order, and ContentValues.put replaces an earlier value, so a
            // form row whose header matches a fixed column above overwrites it. An element that is
            // not a ListRowHolder throws ClassCastException here, which ends in the 0 result.
            for(ListRowHolder data:(ArrayList<ListRowHolder>) newCustomerData)
            {
                if(!data.headerText.equals(""))
                {
                    // The outlet photo row gets imagePath in extraText before its value is read.
                    if(data.headerText.equals("OutletPhotoURL")) {
                        data.extraText = imagePath;
                    }
                    String fieldValue = CommonUtils.getControlValue(data);
                    // Empty values are skipped, which leaves the column out of the insert rather
                    // than storing an empty string.
                    if (fieldValue.equals("")) {
                        continue;
                    }

                    // The Mobile form field is stored in the Phone column, and the BeatID field's
                    // own value is replaced by the beatId argument.
                    String key = data.headerText.equals("Mobile") ? "Phone" : data.headerText;
                    if (data.headerText.equals("BeatID")) {
                        customerDetails.put("BeatID", beatId);
                    } else {
                        customerDetails.put(key, CommonUtils.replaceInvalidChars(fieldValue.trim()));
                    }
                }
            }

            // Anything above -1 counts as success. The id is then derived from a second MAX(CstID)
            // read, and subtracting one undoes the +1 added by getMaxNewCustomerId.
            if (database.getXsdDbAdapter().insertRecord(customerDetails, "RtCstAddChgDetail") > -1L) {
                return getMaxNewCustomerId() - 1;
            }

        } catch (Exception ex) {
            AppLogger.logException("addNewCustomer", ex, NewCustomerStore.class.getSimpleName(), true);
        }

        return 0;
    }

    /**
     * Inserts one prospect row into RtProspectDetails. It uses the route, visit and survey keys,
     * the geo-codes held by CustomerRepository rather than this object's fields, and each
     * non-empty form value under its own header name.
     */
    public final void addNewProspectCustomer(ArrayList<ListRowHolder> prospectCustomerData)
    {
        try
        {
            ContentValues customerDetails = new ContentValues();

            customerDetails.put("RouteKey", Integer.toString(RouteRepository.routeKey));
            customerDetails.put("VisitKey", Integer.toString(VisitSession.visitKey));

            String surveyKey = "";
            try
            {
                String query = "";
                // surveyPlanMode 1 reads the plan from the xn tables, and any other value reads it
                // from the Rt tables; both pick the survey whose control row has SurveyType 5.
                if(AppSettings.surveyPlanMode == 1)
                {
                    query = "SELECT SurveyKey FROM xnSURVEYPLAN WHERE SurveyId = (SELECT SurveyID FROM xnSurveyControl WHERE SurveyType = 5)";
                }
                else
                {
                    query = "SELECT SurveyKey FROM RTSURVEYPLAN WHERE SurveyId = (SELECT SurveyID FROM RtSurveyControl WHERE SurveyType = 5)";
                }

                surveyKey = !query.equals("") ? SyncState.getInstance().getXsdDbAdapter().executeScalarString(query) : "";
            }
            catch (Exception ex)
            {
                // A failed lookup is logged, and the insert still goes ahead with an empty
                // SurveyKey.
                AppLogger.logException("getSurveyKey", ex, ProspectConstants.class.getSimpleName(), true);
                surveyKey = "";
            }

            customerDetails.put("SurveyKey", surveyKey);
            customerDetails.put("ProspectID", ProspectConstants.blank);

            customerDetails.put("GeoCodeX", CustomerRepository.geoCodeX);
            customerDetails.put("GeoCodeY", CustomerRepository.geoCodeY);
            customerDetails.put("CustomerStatus", String.valueOf(customerStatus));
            customerDetails.put("IsNew", 1);
            customerDetails.put("RouteNumber", RouteRepository.routeNumber);
            customerDetails.put("TransmitIndicator", 2);

            // Unlike addNewCustomer, this loop renames no header and sets no image path; empty
            // values are still left out.
            for(ListRowHolder data: prospectCustomerData)
            {
                if(!data.headerText.equals(""))
                {
                    String fieldValue = CommonUtils.getControlValue(data);
                    if (fieldValue.equals("")) {
                        continue;
                    }

                    String key = data.headerText;
                    customerDetails.put(key, CommonUtils.replaceInvalidChars(fieldValue.trim()));
                }
            }

            SyncState.getInstance().getXsdDbAdapter().insertRecord(customerDetails, "RtProspectDetails");

        } catch (Exception ex) {
            AppLogger.logException("addNewProspectCustomer", ex, NewCustomerStore.class.getSimpleName(), true);
        }
    }

    /**
     * COALESCE makes an empty table give 0, so the result is 1; otherwise it is MAX(CstID)+1, so
     * 41 gives 42. A null, empty or unparsable result leaves 0, the same as a logged exception.
     */
    public final int getMaxNewCustomerId()
    {
        int maxCustomerId = 0;
        try {
                String sql = "SELECT COALESCE(MAX(CstID), 0) AS cnt FROM RtCstAddChgDetail";
                String maxId = database.getXsdDbAdapter().executeScalarString(sql);
                if (maxId != null && !maxId.equals("")) {
                    maxCustomerId = Integer.parseInt(maxId);
                    maxCustomerId += 1;
                }

        } catch (Exception ex) {
            AppLogger.logException("getMaxNewCustomerID", ex, NewCustomerStore.class.getSimpleName(), true);
        }

        return maxCustomerId;
    }

    /**
     * Returns a cursor over the row with the given CstID, or null on failure; the caller owns the
     * cursor and must close it.
     */
    public final Cursor getNewCustomerData(int newCustomerId)
    {
        Cursor customerCursor = null;
        LinkedHashMap<String,String> parameters = new LinkedHashMap<>();
        try {
            // The key carries a backslash before the question mark of the ?CstID placeholder, and
            // the value is the id as decimal text.
            parameters.put("\\?CstID", Integer.toString(newCustomerId));
            customerCursor = database.getXsdDbAdapter().getRecordsWithParams("SELECT * FROM RtCstAddChgDetail where CstID = ?CstID ", parameters);
        } catch (Exception ex) {
            AppLogger.logException("getNewCustomerData", ex, NewCustomerStore.class.getSimpleName(), true);
        }
        finally {
            parameters.clear();
        }
        return customerCursor;
    }
}
