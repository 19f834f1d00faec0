/*
 * Collects a survey for one asset and stores it as a row of RtAssetResponse. Intent extras give
 * the asset code, id, description and brand, and tell whether a saved answer already exists. Four
 * spinners and a temperature field gather the answers. The toolbar save action calls saveResponse,
 * which first calls getAssetFields to copy the inputs into the ScanResult held in response. If
 * every answer is blank it cancels; otherwise it asks for confirmation, then updates (editMode) or
 * inserts the row in a transaction, keyed by the static route, visit and customer keys, and
 * returns RESULT_OK.
 */
package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.util.CommonUtils;
import app.util.DebouncedDialogClickListener;

import app.sales.CustomerRepository;
import app.sales.CustomerVisitDb;

import com.evdenor.xnappsalesng.khz.R;

import barcode.ScanResult;

import app.promotion.RouteRepository;

import java.util.LinkedHashMap;

public class AssetSurveyActivity extends BaseNavigationActivity {

    /**
     * Shown in tvAssetCode; stays empty when the activity is started without extras.
     */
    public String assetCode="";
    /**
     * The int AssetID extra as text; Bundle.getInt gives 0 when the key is absent, so a missing id
     * becomes "0".
     */
    public String assetId="";
    /**
     * Chooses the write in the confirm dialog: true runs an UPDATE of the existing row, false an
     * INSERT of a new one.
     */
    public boolean editMode=false;
    public TextView tvAssetDescription,tvBrand;
    public EditText etTemperature;
    public LinearLayout llBrand;
    /**
     * Snapshot rebuilt by getAssetFields on each save; the dialog's Yes listener reads it when
     * clicked.
     */
    public ScanResult response;
    /**
     * Option lists for the spinners; index 0 of each is a single space meaning no answer, which
     * trims to empty in saveResponse.
     */
    public String[] cabinetSales;
    public String[] posSales;
    public String[] rangeCardSales;
    public String[] frostThick;
    public Spinner spinnerCabinetSales;
    public Spinner spinnerPOSales;
    public Spinner spinnerRangeCard;
    public Spinner spinnerFrostThick;
    /**
     * May end up null when the extra is missing, since getString then returns null; initViews
     * checks for that.
     */
    public String assetBrand="";


    @Override
    public final int getContentLayoutId() {
        return R.layout.activity_asset_survey;
    }


    public final void initViews() {
        try{
            String assetDescription = "";
            // Without extras the fields keep their defaults ("" and false), so the screen still
            // opens with blank code and description.
            if (getIntent().getExtras()!=null) {
                assetCode = getIntent().getExtras().getString("AssetCode");
                assetId = String.valueOf(getIntent().getExtras().getInt("AssetID"));
                editMode = getIntent().getExtras().getBoolean("AssetSurveyEdit");
                assetDescription = getIntent().getExtras().getString("assetDescription");
                assetBrand=getIntent().getExtras().getString("assetBrand");
            }
            tvAssetDescription=findViewById(R.id.tvAssetDescription);
            TextView tvAssetCode =findViewById(R.id.tvAssetCode);
            tvAssetCode.setText(assetCode);
            tvAssetDescription.setText(assetDescription);
            etTemperature =findViewById(R.id.etTemperature);
            tvBrand=findViewById(R.id.tvBrand);
            llBrand=findViewById(R.id.llBrand);
            // The brand row is shown only for a non-empty brand; null or "" hides it with GONE so
            // it takes no space.
            if (assetBrand!=null && !assetBrand.isEmpty()) {
                tvBrand.setText(assetBrand);
            }
            else{
                llBrand.setVisibility(View.GONE);
            }
            spinnerCabinetSales=findViewById(R.id.spinnerCabinetSales);
            // The selected label text itself is what gets saved, so the stored value is the
            // localized string, e.g. the Text_Good text, or " " when untouched.
            cabinetSales = new String[] {" ",getString(R.string.Text_Good),getString(R.string.Text_Bad),getString(R.string.Text_Repaired)};
            ArrayAdapter<String> cabinetSalesAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,cabinetSales);
            cabinetSalesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerCabinetSales.setAdapter(cabinetSalesAdapter);
            spinnerPOSales=findViewById(R.id.spinnerPOSales);
            posSales = new String[] {" ",getString(R.string.Text_Good),getString(R.string.Text_Bad)};
            ArrayAdapter<String> posSalesAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,posSales);
            posSalesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerPOSales.setAdapter(posSalesAdapter);
            spinnerRangeCard=findViewById(R.id.spinnerRangeCard);
            rangeCardSales = new String[] {" ",getString(R.string.Text_Available),getString(R.string.Text_Not_Available)};
            ArrayAdapter<String> rangeCardSalesAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,rangeCardSales);
            rangeCardSalesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerRangeCard.setAdapter(rangeCardSalesAdapter);
            spinnerFrostThick=findViewById(R.id.spinnerFrostThick);
            frostThick = new String[] {" ",getString(R.string.Text_Thick),getString(R.string.Text_Thin)};
            ArrayAdapter<String> frostThickAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,frostThick);
            frostThickAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerFrostThick.setAdapter(frostThickAdapter);
        } catch(Exception e){
            AppLogger.logException("initVariables",e,"AssetSurveyActivity",true);
        }
    }


    @Override
    public final void onToolbarMenuItemSelected(int menuId) {
        try{
            switch (menuId) {
                // 25 is the save action registered with the action bar in onCreate
                case 25:
                    saveResponse();
                    break;
                default:
                    super.onToolbarMenuItemSelected(menuId);
                    break;
            }
        }
        catch (Exception e) {
            AppLogger.logException("onToolBarMenuItemSelected",e,"AssetSurveyActivity",true);
        }
    }


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
            AppLogger.trace("onCreate ", "AssetSurveyActivity", 2,"TRACE",false);
            setActionBar(null, getResources().getString(R.string.title_activity_Asset_Survey), 0, 25);
            initViews();

        } catch (Exception e){
            AppLogger.logException("onCreate",e,"AssetSurveyActivity",true);
        }
    }

    public final void saveResponse(){
        try{
            // Must run first: it replaces response with the current widget values that the blank
            // check and the dialog both read.
            getAssetFields();
            // Created before the dialog so the Yes listener can capture it; its session supplies
            // the database adapter used for the write.
            CustomerRepository customerRepository =new CustomerRepository(0,0);
            // All five answers blank means nothing to save; e.g. every spinner left on " "
            // (trimmed to "") and an empty temperature gives RESULT_CANCELED and no row is
            // written. response4 is guarded against null before trimming.
            if(response.response1.trim().equalsIgnoreCase("")&&
                    response.response2.trim().equalsIgnoreCase("")&&
                    response.response3.trim().equalsIgnoreCase("")&&
                    ((response.response4 !=null?response.response4:"").trim().equalsIgnoreCase(""))&&
                            response.response5.trim().equalsIgnoreCase("")
            )
            {
                setResult(RESULT_CANCELED);
                finish();
                return;
            }
            // Nothing is written until the user confirms with Yes.
            AlertDialog.Builder alertbox = new AlertDialog.Builder(AssetSurveyActivity.this);
            alertbox.setTitle(getString(R.string.Msg_Title_Alert));
            alertbox.setMessage(getString(R.string.Msg_DoUWantToContinue));
            alertbox.setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {
                @Override
                public final void handleClick(DialogInterface dialog, int which) {
                    ScanResult assetResponse = response;
                    if (editMode) {
                        try {
                            // The statement runs between beginTransaction and endTransaction;
                            // setTransactionSuccess is reached only if executeNonQuery did not
                            // throw.
                            customerRepository.session.getXsdDbAdapter().beginTransaction();
                            String response1 = assetResponse.response1;
                            String response2 = assetResponse.response2;
                            String response3 = assetResponse.response3;
                            // A null temperature is stored as an empty string rather than null.
                            String response4 = assetResponse.response4 != null ? assetResponse.response4 : "";
                            String response5 = assetResponse.response5;
                            // Text values pass through CommonUtils.toSqlString, while RouteKey and
                            // VisitKey are appended as they are; the WHERE clause matches one
                            // asset within the current route, visit and customer.
                            String query = "UPDATE RtAssetResponse SET ResponseDateTime = " + CommonUtils.toSqlString(assetResponse.responseDateTime)
                                    + ", Response1 = " + CommonUtils.toSqlString(response1) + ",Response2 = " + CommonUtils.toSqlString(response2) + ", Response3 = "
                                    + CommonUtils.toSqlString(response3) + ",Response4 = " + CommonUtils.toSqlString(response4) + ", Response5 = " + CommonUtils.toSqlString(response5)
                                    + " WHERE AssetID = " + CommonUtils.toSqlString(String.valueOf(assetResponse.assetId)) + " AND RouteKey = " + RouteRepository.routeKey
                                    + " AND VisitKey = " + CustomerVisitDb.visitKey + " AND CustomerID = "
                                    + CommonUtils.toSqlString(String.valueOf(CustomerRepository.customerId));
                            customerRepository.session.getXsdDbAdapter().executeNonQuery(query);
                            customerRepository.session.getXsdDbAdapter().setTransactionSuccess();
                            customerRepository.session.getXsdDbAdapter().endTransaction();
                        } catch (Exception e) {
                            AppLogger.logException("setAssetResponse", e, CustomerRepository.class.getSimpleName(), true);
                        }
                    } else {
                        LinkedHashMap<String, String> params = new LinkedHashMap<>();
                        try {
                            customerRepository.session.getXsdDbAdapter().beginTransaction();
                            params.clear();
                            String response1 = assetResponse.response1;
                            String response2 = assetResponse.response2;
                            String response3 = assetResponse.response3;
                            String response4 = assetResponse.response4 != null ? assetResponse.response4 : "";
                            String response5 = assetResponse.response5;
                            String responseDateTime = assetResponse.responseDateTime;
                            params.put("\\?RouteKey", String.valueOf(RouteRepository.routeKey));
                            params.put("\\?VisitKey", String.valueOf(CustomerVisitDb.visitKey));
                            params.put("\\?CustomerID", String.valueOf(CustomerRepository.customerId));
                            params.put("\\?AssetID", String.valueOf(assetResponse.assetId));
                            params.put("\\?Response1", CommonUtils.toSqlString(response1));
                            params.put("\\?Response2", CommonUtils.toSqlString(response2));
                            params.put("\\?Response3", CommonUtils.toSqlString(response3));
                            params.put("\\?Response4", CommonUtils.toSqlString(response4));
                            params.put("\\?Response5", CommonUtils.toSqlString(response5));
                            params.put("\\?ResponseDateTime", CommonUtils.toSqlString(responseDateTime));
                            // Column list and VALUES follow the same order: route, visit,
                            // customer, asset, time, then Response1 to Response5.
                            String query = "INSERT INTO RtAssetResponse ( RouteKey, VisitKey, CustomerID, AssetID, ResponseDateTime, Response1, Response2, Response3,Response4,Response5) VALUES("
                                    + RouteRepository.routeKey + "," + CustomerVisitDb.visitKey + "," + CommonUtils.toSqlString(String.valueOf(CustomerRepository.customerId)) + ","
                                    + CommonUtils.toSqlString(String.valueOf(assetResponse.assetId)) + "," + CommonUtils.toSqlString(responseDateTime) + "," + CommonUtils.toSqlString(response1) + ","
                                    + CommonUtils.toSqlString(response2) + "," + CommonUtils.toSqlString(response3) + "," + CommonUtils.toSqlString(response4) + "," + CommonUtils.toSqlString(response5) + ")";
                            customerRepository.session.getXsdDbAdapter().executeNonQuery(query);
                            customerRepository.session.getXsdDbAdapter().setTransactionSuccess();
                            customerRepository.session.getXsdDbAdapter().endTransaction();
                        } catch (Exception e) {
                            AppLogger.logException("setAssetResponse", e, CustomerRepository.class.getSimpleName(), true);
                        }
                    }

                    // Reached after either branch, including when the catch above only logged an
                    // error, so the caller always sees RESULT_OK once Yes is pressed.
                    setResult(RESULT_OK);
                    finish();

                }
            });
            // No only closes the dialog; the survey screen stays open with its inputs intact.
            alertbox.setNegativeButton(getString(R.string.Msg_No), new AssetSurveyDismissListener());
            alertbox.create().show();

        }
        catch(Exception e){
            AppLogger.logException("btnSaveResponse",e,getClass().getSimpleName(),true);
        }
    }

    public final void getAssetFields(){
        try{
            // A new ScanResult on each call, so answers from an earlier save attempt are never
            // reused.
            response = new ScanResult();
            response.assetId=assetId;
            // Timestamp taken at save time, not when the screen opened, in yyyy-MM-dd HH:mm:ss
            // form.
            response.responseDateTime= CommonUtils.formatCurrentDate("yyyy-MM-dd HH:mm:ss");
            // Each spinner answer is the toString of the selected label, so the index order of the
            // option arrays decides nothing stored.
            response.response1=spinnerCabinetSales.getSelectedItem().toString();
            response.response2=spinnerPOSales.getSelectedItem().toString();
            response.response3=spinnerRangeCard.getSelectedItem().toString();
            // Temperature is kept as raw typed text with no numeric parsing or range check.
            response.response4=etTemperature.getText().toString();
            response.response5=spinnerFrostThick.getSelectedItem().toString();
        } catch(Exception e){
            AppLogger.logException("getAssetFields",e,getClass().getSimpleName(),true);
        }
    }
}
