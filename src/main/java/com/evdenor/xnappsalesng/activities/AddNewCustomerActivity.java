/*
 * Collects, checks and saves a customer record through a paged form. Configured blocks become
 * ViewPager pages whose field rows land in fieldList, and each field's view carries a TableData
 * tag holding its option rows and chosen code. onCreate reads the mode (0 adds, 1 edits a new
 * customer, 2 edits an existing one), then initViews builds the pages before loadInitialData fills
 * the pick lists from the local database and, when editing, the stored values. Saving runs
 * validateData, then optionally a GST check and an OTP request over RestCallTask; their replies
 * come back through actionReceiver or onActivityResult, and then saveCustomer writes the tables
 * and updates CustomerSelectionActivity.customerList.
 */
package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.evdenor.xnappsalesng.khz.R;

import app.model2.CardRow;
import app.model2.CustomerRecord;
import app.model2.ListRowHolder;
import app.model2.TableData;

import app.sales.AppConfig;
import app.sales.NewCustomerStore;
import app.sales.SalesDbAdapter;

import app.db2.DbCommon;

import app.dialogs.AlertDialogFragment;

import app.fragments.AddNewCustomerFragment;
import app.fragments.MapDialogFragment;

import app.ui.listeners.DialogDismissListener;
import app.ui.listeners.ImageClickListener;
import app.ui.listeners.InputCharFilter;
import app.ui.listeners.AddCustomerLocationSettingsClickListener;

import app.util.AppConstants;
import app.util.AppPreferences;
import app.util.CommonUtils;
import app.util.CustomBlockBuilder;
import app.util.CustomizedFormBuilder;
import app.util.DebouncedDialogClickListener;
import app.util.SyncState;

import app.ui2.FragmentListPagerAdapter;

import app.visit.RouteVisitRepository;

import app.promotion.RouteRepository;
import app.sales.CustomerRepository;

import app.sync.RestCallTask;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every picker listener finds its form row through the rowCount of the TableData tag on the tapped
 * view, so those tags and fieldList must stay index-aligned. The many public list fields are the
 * option sources that getPickupList hands out by caption number and that the pickers reload when a
 * parent choice changes.
 */
public class AddNewCustomerActivity extends BaseNavigationActivity {

    public static final int DEFAULT_INDEX = 0;
    /**
     * Form rows, one per configured field. buildCustomerBlocks reassigns this for every block, so
     * afterwards it holds the rows returned for the last block (or for the ADD_EDIT_CUSTOMER
     * fallback). Loading, validation and saving all walk this list, and every listener indexes it
     * by TableData.rowCount.
     */
    public ArrayList<ListRowHolder> fieldList;

    public ViewPager viewPager;
    /**
     * Receives one AddNewCustomerFragment per block group in buildCustomerBlocks; its page count
     * decides whether the toolbar shows action 25 (next) or 27 (done).
     */
    public FragmentListPagerAdapter pagerAdapter;
    /**
     * Screen mode read from the intent in onCreate: 0 adds a customer, 1 edits a customer kept in
     * RtCstAddChgDetail, 2 edits an existing RtCustomer row. It selects the block set, the loading
     * path, the OTP rules and the branch taken in saveCustomer.
     */
    public int customerStatus;
    /**
     * Customer id from the intent, 0 when adding. Toolbar action 18 turns 0 into 123456, the
     * number used in an unsaved customer's photo file name, so the image checks and the deletion
     * key on routeKey_customerId.jpg.
     */
    public int customerId;
    /**
     * Beat id from the intent; passed to addNewCustomer, looked up in RtBeatMaster to show the
     * beat name of an existing customer, and written as BeatID in the change row.
     */
    public int beatId;
    /**
     * Index of the edited customer in CustomerSelectionActivity.customerList. onCreate sets -1;
     * loadInitialData replaces it with the entry matching cstId (mode 1) or customerId (mode 2),
     * and setEditCustomerData writes the refreshed record back at this index.
     */
    public int selectedPosition;
    /**
     * The list entry being edited; its sub-type, hierarchy, GST, PAN and image fields feed the
     * form, and its geo codes seed customerDataManager.
     */
    public CustomerRecord selectedCustomer;
    /**
     * Scratch record filled from the saved row after a save; setNewCustomer appends it to the
     * shared list and then clears this field.
     */
    public CustomerRecord newCustomer;
    /**
     * Form sections from DbCommon.getCustomerBlocks: set 6 in mode 2, set 3 otherwise. Consecutive
     * blocks with the same colorIndex end up on one page.
     */
    public ArrayList<CardRow> customerBlocks;
    /**
     * Dialog from CommonUtils.showDeveloperOptionDisabledDialog, shown by toolbar action 21 in
     * place of the map while developer options are on.
     */
    public AlertDialog locationDialog;

    /**
     * Holds the customer id, type code, status and geo codes that saveCustomer uses, and is handed
     * to the map dialog. It is created in initViews, so it is null before that runs.
     */
    public NewCustomerStore customerDataManager = null;
    /**
     * Parent hierarchy code that filters the sub-type lists in loadSubTypeList; empty or null
     * means no filter. Set from the edited customer's sub-type while the form is loaded.
     */
    public String selectedSubType = "";
    /**
     * isOutletTypeSelected and isDefaultMode are set while the form is built and loaded; in
     * single-level mode buildCustomerBlocks sets isOutletTypeSelected at the end unless a caption
     * 1 field set isDefaultMode first.
     */
    public boolean isOutletTypeSelected = false;
    public boolean isDefaultMode = false;
    /**
     * Option sources for picklists. Category and area lists hold {code, description}; subTypeList1
     * to 3 hold {parent code, code, name}; locationList holds {id, name, state}. Category and area
     * lists are cleared and refilled in place, while the sub-type and location lists are replaced
     * by new objects on every reload.
     */
    public ArrayList<String []> category1Items, category2Items, category3Items, category4Items, category5Items,
            category6Items, category7Items, category8Items, category9Items, category10Items, areaTypeList,
            subTypeList1, subTypeList2, subTypeList3, locationList;
    /**
     * photoUrl is the saved outlet photo path read in populateAddNewCustomer; a non-empty value
     * lets the back button leave without a prompt. customerName and mobileNumber are captured by
     * validateData and sent with the OTP request.
     */
    public String photoUrl, customerName = "", mobileNumber;
    /**
     * The map keys {"Id", "Desc"} of each street row, set by loadStreetData and used by
     * getDisplayValue to match a street code and return its name.
     */
    public String[] streetKeys;
    /**
     * Tell onActivityResult which fields receive the path returned for request 14: the photo
     * button sets isPhotoPending, which sends the path to caption 36 fields.
     */
    public boolean isPhotoPending = false, isDocumentPending = false;
    /**
     * gstNumber and panNumber are captured during validation, and gstNumber also when the GST
     * field loses focus. stateCode is the number derived from AppConfig.stateName in onCreate that
     * the first two GST characters must equal. The duplicate fields carry the clashing customer's
     * code and name into the duplicate-mobile alert.
     */
    public String gstNumber = "", panNumber, stateCode = "", duplicateCustomerName, duplicateCustomerCode;
    /**
     * Location hierarchy lists by caption: state (48), district (49), sub-district (50), city (51)
     * and pin code (52). Each child list is replaced by loadStateData when its parent is matched
     * or picked, so it stays empty until then.
     */
    public ArrayList<String[]> stateList = new ArrayList<>();
    public ArrayList<String[]> districtList = new ArrayList<>();
    public ArrayList<String[]> subDistrictList = new ArrayList<>();
    public ArrayList<String[]> cityList = new ArrayList<>();
    public ArrayList<String[]> pinCodeList = new ArrayList<>();
    /**
     * Phone number read when an existing customer is loaded; in mode 2 an OTP is requested under
     * mobile OTP when the entered number differs from it, compared ignoring case.
     */
    public String originalMobile = "";
    /**
     * supervisorMode 1 narrows the required-field check in validateData to the credit fields.
     * categoryType 0 makes categoryButtonListener load AppConfig.defaultCategoryType.
     */
    public int supervisorMode = 0, categoryType = 0;
    /**
     * Street rows as ordered Id/Desc maps, bound as records to form-list fields of type 12.
     */
    public ArrayList<HashMap<String,String>> streetList;

    @Override
    public final int getContentLayoutId() {
        return R.layout.activity_add_new_customer;
    }

    // Deletes the profile image of the temporary (123456) or the current customer
    public final void deleteProfileImage() {
        try {
            ProfileImageFilter select = new ProfileImageFilter();
            // The photos live in the app-specific external folder; if it cannot be listed,
            // listFiles returns null and the loop throws, which the catch logs.
            File file = getExternalFilesDir("/Customer Profile");
            for (File f : file.listFiles(select)) {
                // Only one file is removed per call: for each listed file the temporary 123456
                // name is tested before the customer's own name, and either hit returns. With
                // route key 7 and id 15, a folder holding 7_15.jpg loses just that file.
                if (f.getName().equals(RouteRepository.routeKey + "_123456.jpg")) {
                    AppLogger.trace("deleteCustProfileImage - Deleted File -" + f.getName(), AddNewCustomerActivity.class.getSimpleName(), Log.VERBOSE, "TRACE", false);
                    f.delete();
                    return;
                }
                if (f.getName().equals(RouteRepository.routeKey + "_" + customerId + ".jpg")) {
                    AppLogger.trace("deleteCustProfileImage - Deleted File -" + f.getName(), AddNewCustomerActivity.class.getSimpleName(), Log.VERBOSE, "TRACE", false);
                    f.delete();
                    return;
                }
            }
        } catch (Exception ex) {
            AppLogger.logException("deleteCustProfileImage",ex,getClass().getName(),true);
        }
    }


    /**
     * Builds the vertical, grey-backed container that becomes one page in buildCustomerBlocks. If
     * styling throws, the unstyled layout is still returned, so the caller never gets null.
     */
    public final LinearLayout createLinearLayout() {
        LinearLayout scrollDetail = new LinearLayout(AddNewCustomerActivity.this);
        try {
            AppLogger.trace("getLinearLayout", AddNewCustomerActivity.class.getSimpleName(), Log.VERBOSE, "TRACE", false);
            scrollDetail.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            scrollDetail.setOrientation(LinearLayout.VERTICAL);
            scrollDetail.setBackgroundColor(getResources().getColor(R.color.graylight));
            scrollDetail.setGravity(Gravity.CENTER_VERTICAL);

        } catch (Exception ex) {
            AppLogger.logException("getLinearLayout", ex, AddNewCustomerActivity.class.getSimpleName(), true);
        }
        return scrollDetail;
    }

    /**
     * Turns a field's stored value into the text shown in it, returning "" when nothing matches.
     * Picklists (position 3) search the getPickupList rows with a column and match rule chosen by
     * caption number; form lists (position 5) search the street maps. For the location levels 48
     * to 51 a match also reloads the next level's list from the row's code, which is how loading a
     * saved state fills the district picker.
     */
    public final String getDisplayValue(ListRowHolder fb, String value) {
        if (fb.position == 3) {
            ArrayList<String[]> listData = getPickupList(fb);
            for (String[] pickData: listData) {
                // Caption 57 rows are {parent, code, name}, and the value only has to start with
                // the parent code, so a stored "AB01" matches the row whose parent is "AB" and
                // shows that row's name.
                if (fb.caption.equals(Integer.toString(57))) {
                    if (value.startsWith(pickData[0])) {
                        return pickData[2];
                    }
                } else if (fb.caption.equals(Integer.toString(1))) {
                    // Caption 1: in mode 1 with multi-level on, the parent code must match
                    // exactly; in every other case a prefix match on the parent code is enough.
                    if (customerStatus == 1) {
                        if (AppConfig.multiLevelMode != 0) {
                            if (value.equals(pickData[0])) {
                                return pickData[2];
                            }
                        } else if (value.startsWith(pickData[0])) {
                            return pickData[2];
                        }
                    } else if (value.startsWith(pickData[0])) {
                        return pickData[2];
                    }
                } else if (fb.caption.equals(Integer.toString(2))) {
                    // Caption 2 compares the sub-type code (column 1) in mode 1 but the parent
                    // code (column 0) in mode 2; in mode 0 nothing matches and "" is shown.
                    if (customerStatus == 1) {
                        if (value.equals(pickData[1])) {
                            return pickData[2];
                        }
                    } else if (customerStatus == 2) {
                        if (value.equals(pickData[0])) {
                            return pickData[2];
                        }
                    }
                } else if (fb.caption.equals(Integer.toString(34))) {
                    if (value.equals(pickData[0])) {
                        return pickData[1];
                    }
                } else if (fb.caption.equals(Integer.toString(48))) {
                    // State rows are {name, code} and the stored value is the name, so the name
                    // itself is returned while the code filters the district list. Levels 49 to 51
                    // work the same with each row's combined code, e.g. a district row {name,
                    // "2705"} loads the sub-districts whose parent code is "2705".
                    if (value.equals(pickData[0])) {
                        districtList = loadStateData(pickData[1], 49);
                        return pickData[0];
                    }
                } else if (fb.caption.equals(Integer.toString(49))) {
                    if (value.equals(pickData[0])) {
                        subDistrictList = loadStateData(pickData[1], 50);
                        return pickData[0];
                    }
                } else if (fb.caption.equals(Integer.toString(50))) {
                    if (value.equals(pickData[0])) {
                        cityList = loadStateData(pickData[1], 51);
                        return pickData[0];
                    }
                } else if (fb.caption.equals(Integer.toString(51))) {
                    if (value.equals(pickData[0])) {
                        pinCodeList = loadStateData(pickData[1], 52);
                        return pickData[0];
                    }
                } else if (fb.caption.equals(Integer.toString(52))) {
                    if (value.equals(pickData[0])) {
                        return pickData[0];
                    }
                } else if (fb.key.equals("SALES_MODE")) {
                    if (value.equals(pickData[0])) {
                        return pickData[1];
                    }
                } else if (fb.caption.equals(Integer.toString(58))) {
                    if (value.equals(pickData[0])) {
                        return pickData[1];
                    }
                } else {
                    if (value != null) {
                        if (value.equals(pickData[0])) {
                            return pickData[1];
                        }
                    }
                }
            }
        } else if (fb.position == 5) {
            // A caption that is not a number leaves the type at 0.
            int fieldType=0;
            try {
                fieldType = Integer.parseInt(fb.caption);
            } catch (Exception ignored){}
            ArrayList<HashMap<String, String>> formList = null;
            // Only form type 12 has a source, the street list.
            switch (fieldType) {
                case 12:
                    formList = streetList;
                    break;
            }
            for (HashMap<String,String> formData:formList) {
                // Street maps are keyed by streetKeys, so this returns the Desc of the first row
                // whose Id equals the value.
                if (formData.get(streetKeys[0]).equals(value))return formData.get(streetKeys[1]);
            }
        }
        return "";
    }

    /**
     * Returns the option list a field draws from, chosen by its caption number. The result is the
     * shared list object itself, so later in-place refills show through any TableData.rows that
     * hold it. A non-numeric caption throws, is logged and gives null; an empty caption falls to
     * the default case.
     */
    public final ArrayList<String[]> getPickupList(ListRowHolder field) {
        AppLogger.trace("getPickupListValues ", AddNewCustomerActivity.class.getSimpleName(), Log.VERBOSE, "TRACE", false);
        ArrayList<String[]> listData = null;
        try {
            int fieldType = -1;
            if (!field.caption.isEmpty()) {
                fieldType = Integer.parseInt(field.caption);
            }
            switch (fieldType) {
                case 1:
                    // Sub-type lists are reloaded here so their parent filter follows the current
                    // selectedSubType: level 0 only in multi-level mode, level 1 on every call.
                    if (AppConfig.multiLevelMode != 0) {
                        loadSubTypeList(0);
                    }
                    listData = subTypeList1;
                    break;
                case 2:
                    loadSubTypeList(1);
                    listData = subTypeList2;
                    break;
                case 3:
                    listData = category1Items;
                    break;
                case 4:
                    listData = category2Items;
                    break;
                case 5:
                    listData = category3Items;
                    break;
                case 6:
                    listData = category4Items;
                    break;
                case 7:
                    listData = category5Items;
                    break;
                case 8:
                    listData = category6Items;
                    break;
                case 9:
                    listData = category7Items;
                    break;
                case 10:
                    listData = category8Items;
                    break;
                case 11:
                    listData = category9Items;
                    break;
                case 37:
                    listData = category10Items;
                    break;
                case 22:
                    listData = areaTypeList;
                    break;
                case 34:
                    // no list is provided for this field type
                    break;
                case 57:
                    listData = subTypeList3;
                    break;
                case 58:
                    listData = locationList;
                    break;
                // 48 to 52: state, district, sub-district, city and pin code
                case 48:
                    listData = stateList;
                    break;
                case 49:
                    listData = districtList;
                    break;
                case 50:
                    listData = subDistrictList;
                    break;
                case 51:
                    listData = cityList;
                    break;
                case 52:
                    listData = pinCodeList;
                    break;
                default:
                    // Fallback for fields with inline options in extraText: "a:Alpha,b" gives
                    // {"a","Alpha"} and {"b","b"}, and an empty entry between two commas gives
                    // {"", ""}.
                    listData = new ArrayList<>();
                    String[] listItems = field.extraText.split(",");
                    for (String listItem : listItems) {
                        String[] items = listItem.split(":");
                        if (items.length == 1) {
                            listData.add(new String[]{items[0], items[0]});
                        } else if (items.length > 1) {
                            listData.add(new String[]{items[0], items[1]});
                        }
                    }
                    break;
            }
        } catch (Exception ex) {
            AppLogger.logException("getPickupListValues", ex, getClass().getSimpleName(), true);
        }
        return listData;
    }

    /**
     * Prepares the screen in a fixed order: the adapter, an empty fieldList and the store must
     * exist before buildCustomerBlocks fills them, and the receiver is registered before any GST
     * or OTP call can answer. Called once from onCreate, before loadInitialData.
     */
    public final void initViews() {
        try {
            AppLogger.trace("initialize ", AddNewCustomerActivity.class.getSimpleName(), Log.VERBOSE, "TRACE", false);
            viewPager = findViewById(R.id.viewpager);
            pagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager());
            fieldList = new ArrayList<>();
            customerDataManager = new NewCustomerStore();
            photoUrl = "";
            try {
                // Mode 2 uses block set 6, the other modes set 3. A failure here is logged and
                // leaves the pager without pages, but the rest of the setup continues.
                customerBlocks = customerStatus == 2 ? DbCommon.getCustomerBlocks(6) : DbCommon.getCustomerBlocks(3);
                buildCustomerBlocks();
            } catch (Exception ex) {
                AppLogger.logException("getCustomList", ex, AddNewCustomerActivity.class.getSimpleName(), true);
            }
            // OTP generation and GST validation responses
            intentFilter = new IntentFilter();
            intentFilter.addAction("intentActionGenerateNewOtpApi");
            intentFilter.addAction("intentActionValidateGst");

            // Registered as not exported, so broadcasts from other apps do not reach it; onDestroy
            // unregisters it.
            registerReceiver(actionReceiver, intentFilter, null, null, Context.RECEIVER_NOT_EXPORTED);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {

                    // The last page offers action 27 (done) in place of 25 (next); both variants
                    // keep actions 21 and 18 and choose the title by mode.
                    if (position == pagerAdapter.getCount() - 1) {
                        setActionBar(Arrays.asList(21, 18), customerStatus != 0 ? getResources().getString(R.string.TitleText_EditNewCustomer) : getResources().getString(R.string.TitleText_AddNewCustomer), 1, 27);
                    } else {
                        setActionBar(Arrays.asList(21, 18), customerStatus != 0 ? getResources().getString(R.string.TitleText_EditNewCustomer) : getResources().getString(R.string.TitleText_AddNewCustomer), 1, 25);
                    }
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });

            // Retains up to one page per field on each side of the current page, so the views
            // referenced by fieldList are not destroyed when their page scrolls away.
            if (!fieldList.isEmpty()) viewPager.setOffscreenPageLimit(fieldList.size());
            // Prepared once here and reused by toolbar action 21, which only shows it when it is
            // not already showing.
            locationDialog = CommonUtils.showDeveloperOptionDisabledDialog(this);
        } catch (Exception ex) {
            AppLogger.logException("initialize", ex, AddNewCustomerActivity.class.getSimpleName(), true);
        }
    }

    /**
     * A new customer counts as having an image only if routeKey_customerId.jpg exists, for
     * example 3_123456.jpg while unsaved. Existing customers also count a stored photoUrl or the
     * helper's image path. A missing folder gives false.
     */
    public final boolean isImageExist(boolean isNewCustomer) {
        boolean isImageExist = false;
        try {
            File customerImageFolder = getExternalFilesDir("/Customer Profile");
            if (customerImageFolder.exists()) {
                File newImage = new File(customerImageFolder.getPath(), RouteRepository.routeKey + "_" + customerId + ".jpg");
                // A stored photoUrl only counts for an existing customer; a new customer needs the
                // actual file.
                if (newImage.exists() || (!isNewCustomer && photoUrl != null && !photoUrl.isEmpty())) {
                    isImageExist = true;
                } else if (!isNewCustomer) {
                    // With no file and no stored URL, an existing customer falls back to the
                    // repository's image path, returned directly.
                    String imagePath = CustomerRepository.getCustomerImagePath();
                    return imagePath != null && !imagePath.isEmpty();
                }
            }
        } catch (Exception ex) {
            AppLogger.logException("isImageExist", ex, getClass().getSimpleName(), true);
        }
        return isImageExist;
    }

    /**
     * Fills every option list from the database, binds them to the form, then restores the saved
     * values. The lists must load before loadPickListData binds them and before the populate step,
     * because getDisplayValue reads them to turn stored codes into labels.
     */
    public final void loadInitialData() {
        try {
            AppLogger.trace("loadAndInitializeData ", AddNewCustomerActivity.class.getSimpleName(), Log.VERBOSE, "TRACE", false);
            // Multi-level mode also needs the level 2 list (subTypeList3) that caption 57 fields
            // draw from.
            if (AppConfig.multiLevelMode != 0) {
                loadSubTypeList(2);
            }
            loadSubTypeList(0);
            loadSubTypeList(1);
            DbCommon.loadBeatNames();
            loadCategoryData(AppConfig.defaultCategoryType);
            loadStreetData();
            loadAreaTypes();
            loadLocationDetails();
            // Only the state level is loaded up front; the lower levels stay empty until a parent
            // is matched while loading or picked by the user.
            stateList = loadStateData("", 48);
            loadPickListData();

            if (customerStatus == 1) {
                try {
                    // Mode 1 matches on cstId, mode 2 on customerId. If no entry matches,
                    // selectedPosition stays -1 and the list access in the load below throws,
                    // which that method's catch logs, leaving the form unfilled.
                    for (int i = 0; i < CustomerSelectionActivity.customerList.size(); i++) {
                        CustomerRecord customerItem = CustomerSelectionActivity.customerList.get(i);
                        if (customerId == customerItem.cstId) {
                            selectedPosition = i;
                            break;
                        }
                    }
                } catch (Exception ex) {
                    AppLogger.logException("getCustomerPosition",ex,getClass().getSimpleName(),true);
                }
                loadCustomerData();
            } else if (customerStatus == 2) {
                try {
                    int custId = customerId;
                    for (int i = 0; i < CustomerSelectionActivity.customerList.size(); i++) {
                        CustomerRecord customerItem = CustomerSelectionActivity.customerList.get(i);
                        if (custId == customerItem.customerId) {
                            selectedPosition = i;
                            break;
                        }
                    }
                } catch (Exception ex) {
                    AppLogger.logException("getExistingCustomerPosition",ex,getClass().getSimpleName(),true);
                }
                loadExistingCustomerData();
            }
        } catch (Exception ex) {
            AppLogger.logException("loadAndInitializeData",ex,AddNewCustomerActivity.class.getSimpleName(),true);
        }
    }

    /**
     * Fills areaTypeList with {ListIDCode, Description} rows from reason type 50, the source of
     * caption 22 fields.
     */
    public final void loadAreaTypes() {
        try {
            if (areaTypeList == null) {
                areaTypeList = new ArrayList<>();
            }
            // The list is cleared and refilled in place, so TableData.rows references from
            // loadPickListData see the new rows without being reassigned.
            areaTypeList.clear();

            Cursor areaTypeCursor = DbCommon.getReasons(50);
            if (areaTypeCursor != null && areaTypeCursor.moveToFirst()) {
                do {
                    String lblCode = areaTypeCursor.getString(areaTypeCursor.getColumnIndexOrThrow("ListIDCode"));
                    String lblDesc = areaTypeCursor.getString(areaTypeCursor.getColumnIndexOrThrow("Description"));
                    areaTypeList.add(new String[]{lblCode, lblDesc});
                } while (areaTypeCursor.moveToNext());
            }
            if (areaTypeCursor != null) areaTypeCursor.close();

        } catch (Exception e) {
            AppLogger.logException("loadAreaTypeDetails", e, getClass().getSimpleName(), true);
        }
    }

    /**
     * Refills the ten category lists from the category details of the given type. Category 1 feeds
     * caption 3, categories 2 to 9 feed captions 4 to 11, and category 10 feeds caption 37.
     * Because the lists are cleared rather than replaced, TableData.rows already bound to them see
     * the new rows.
     */
    public final void loadCategoryData(int categoryType) {
        Cursor categoryCursor = null;
        try {
            AppLogger.trace("loadCategoryData ", AddNewCustomerActivity.class.getSimpleName(), Log.VERBOSE, "TRACE", false);
            if (category1Items == null) {
                category1Items = new ArrayList<>();
            }
            category1Items.clear();
            if (category2Items == null) {
                category2Items = new ArrayList<>();
            }
            category2Items.clear();
            if (category3Items == null) {
                category3Items = new ArrayList<>();
            }
            category3Items.clear();
            if (category4Items == null) {
                category4Items = new ArrayList<>();
            }
            category4Items.clear();
            if (category5Items == null) {
                category5Items = new ArrayList<>();
            }
            category5Items.clear();
            if (category6Items == null) {
                category6Items = new ArrayList<>();
            }
            category6Items.clear();
            if (category7Items == null) {
                category7Items = new ArrayList<>();
            }
            category7Items.clear();
            if (category8Items == null) {
                category8Items = new ArrayList<>();
            }
            category8Items.clear();
            if (category9Items == null) {
                category9Items = new ArrayList<>();
            }
            category9Items.clear();
            if (category10Items == null) {
                category10Items = new ArrayList<>();
            }
            category10Items.clear();

            // Each pass opens and closes its own cursor; the close in finally covers a pass cut
            // short by an exception.
            for (int categoryNo = 1; categoryNo <= 10; categoryNo++) {
                categoryCursor = DbCommon.getCategoryDetails(categoryNo, categoryType);
                if (categoryCursor != null) {
                    if (categoryCursor.moveToFirst()) {
                        do {
                            String categoryCode = categoryCursor.getString(categoryCursor.getColumnIndexOrThrow("CategoryNumber"));
                            String categoryName = categoryCursor.getString(categoryCursor.getColumnIndexOrThrow("CategoryDescription"));
                            String[] listItemValue = new String[]{categoryCode, categoryName};
                            switch (categoryNo) {
                                case 1:
                                    category1Items.add(listItemValue);
                                    break;
                                case 2:
                                    category2Items.add(listItemValue);
                                    break;
                                case 3:
                                    category3Items.add(listItemValue);
                                    break;
                                case 4:
                                    category4Items.add(listItemValue);
                                    break;
                                case 5:
                                    category5Items.add(listItemValue);
                                    break;
                                case 6:
                                    category6Items.add(listItemValue);
                                    break;
                                case 7:
                                    category7Items.add(listItemValue);
                                    break;
                                case 8:
                                    category8Items.add(listItemValue);
                                    break;
                                case 9:
                                    category9Items.add(listItemValue);
                                    break;
                                case 10:
                                    category10Items.add(listItemValue);
                                    break;
                            }
                        } while (categoryCursor.moveToNext());
                    }
                    categoryCursor.close();
                }
            }

        } catch (Exception ex) {
            AppLogger.logException("loadCategoryData", ex, AddNewCustomerActivity.class.getSimpleName(), true);
        } finally {
            if (categoryCursor != null) categoryCursor.close();
        }
    }

    /**
     * Click handler for caption 34 fields, attached in buildCustomerBlocks.
     */
    public final OptionPickerClickListener optionPickerListener = new OptionPickerClickListener(this);

    /**
     * Generic picklist dialog over the field's bound rows. It shows the column 1 labels and
     * preselects the last row whose label equals the current text, or the first row when none
     * does. A pick writes the label to the text and the code (column 0) to TableData.header and to
     * the row's extraText.
     */
    public final View.OnClickListener spinnerButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View optionPickerButton) {
            try {
                AppLogger.trace("OnClickListener::onSpnButtonClick", AddNewCustomerActivity.class.getSimpleName(), Log.VERBOSE, "TRACE", false);
                TableData td = (TableData) optionPickerButton.getTag();

                ListRowHolder fb = fieldList.get(td.rowCount);
                final EditText optionPickerText = (EditText) optionPickerButton;
                if (fb == null) {
                    return;
                }
                int selectedIndex = 0;
                // Reads the rows bound to the tag rather than a fresh list, so it offers whatever
                // list loadPickListData or a populate step last attached.
                final ArrayList<String[]> options = td.rows;
                String[] pickData = new String[options.size()];
                for (int i = 0; i < pickData.length; i++) {
                    pickData[i] = options.get(i)[1];
                    if (options.get(i)[1].equals(optionPickerText.getText().toString())) {
                        selectedIndex = i;
                    }
                }

                String pickerTitle = "";
                // English or an unset language uses the field's subtitle as dialog title, any
                // other language its valueText; with neither set the title is empty.
                if (AppPreferences.language == null || AppPreferences.language.length() == 0 || AppPreferences.language.equalsIgnoreCase(getString(R.string.LblText_English))) {
                    if (fb.subtitle != null && !fb.subtitle.isEmpty()) {
                        pickerTitle = fb.subtitle;
                    }
                } else {
                    if (fb.valueText != null && !fb.valueText.isEmpty()) {
                        pickerTitle = fb.valueText;
                    }
                }
                AlertDialog.Builder optionPickerDlg = new AlertDialog.Builder(AddNewCustomerActivity.this);
                optionPickerDlg.setTitle(pickerTitle);
                optionPickerDlg.setSingleChoiceItems(pickData, selectedIndex, new DebouncedDialogClickListener() {
                    @Override
                    public void handleClick(DialogInterface dialog, int which) {
                        optionPickerText.setText(options.get(which)[1]);
                        TableData td = (TableData) optionPickerText.getTag();
                        td.header = options.get(which)[0];
                        optionPickerText.setTag(td);
                        // extraText receives the same code as the header, so readers of either see
                        // the choice.
                        fieldList.get(td.rowCount).extraText = options.get(which)[0];
                        dialog.cancel();
                    }
                });
                AlertDialog rn = optionPickerDlg.create();
                rn.show();
            } catch (Exception e) {
                AppLogger.logException("onSpnButtonClick", e, this.getClass().getSimpleName(), true);
            }
        }
    };

    /**
     * Opens a date picker seeded from TableData.header, which holds yyyy-MM-dd text, or from today
     * when it is empty. A licence expiry cannot be set before today and a birth date cannot be
     * later than now, and the neutral button clears the field.
     */
    public final View.OnClickListener dateSelectorListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                TableData td = (TableData) v.getTag();
                ListRowHolder fb = fieldList.get(td.rowCount);
                if (fb == null) return;
                String dateValue = td.header;
                final Calendar c = Calendar.getInstance();
                if (dateValue != null && !dateValue.equals("")) {
                    c.setTime(CommonUtils.convertStrToDate(dateValue, "yyyy-MM-dd"));
                }
                final Button dateView = (Button) v;
                DatePickerDialog selectedDate = new DatePickerDialog(AddNewCustomerActivity.this,
                        new DateSetListener(fb, dateView), c.get(Calendar.YEAR),
                        c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                if(fb.key.equals("LICENSE_EXPIRY_DATE")){
                    // One second before now, so today itself stays selectable.
                    selectedDate.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                }
                else if(fb.key.equals("BIRTH_DATE")){
                    selectedDate.getDatePicker().setMaxDate(System.currentTimeMillis());
                }

                selectedDate.setButton(DatePickerDialog.BUTTON_NEUTRAL, getResources().getString(R.string.btnTxt_ClearAll), new ClearDateClickListener(td, dateView));
                selectedDate.show();

                // AlertDialog buttons only exist after show(), so the neutral button is fetched
                // here and forced visible.
                View clearButton = selectedDate.getButton(DatePickerDialog.BUTTON_NEUTRAL);
                if (clearButton != null) clearButton.setVisibility(View.VISIBLE);

            } catch (Exception e) {
                AppLogger.logException("onDateSelectorClick", e, AddNewCustomerActivity.class.getSimpleName(), true);
            }
        }
    };

    /**
     * Listeners for captions 57, 1 and 2 respectively, attached in buildCustomerBlocks.
     */
    public final ParentOptionPickerClickListener parentOptionListener = new ParentOptionPickerClickListener(this);
    public final OnlineOptionPickerClickListener onlineOptionListener = new OnlineOptionPickerClickListener(this);
    public final SubOptionPickerClickListener subOptionListener = new SubOptionPickerClickListener(this);

    // Method for loading the Street Details
    public final void loadStreetData() {
        String streetCodeKey = "Id";
        String streetNameKey = "Desc";
        // streetKeys is set before any row is built; getDisplayValue relies on it to match a
        // street code to its name.
        streetKeys = new String[]{streetCodeKey, streetNameKey};
        if (streetList == null) streetList = new ArrayList<>();
        // Cleared in place so TableData.records already pointing at this list see the refill.
        streetList.clear();
        RouteVisitRepository routeVisitRepository = new RouteVisitRepository(this);
        Cursor streetCursor = routeVisitRepository.getDistrictList();
        if (streetCursor != null) {
            if (streetCursor.moveToFirst()) {
                do {
                    String streetCode = streetCursor.getString(streetCursor.getColumnIndexOrThrow("StreetCode"));
                    String streetName = streetCursor.getString(streetCursor.getColumnIndexOrThrow("StreetDescription"));
                    // A LinkedHashMap keeps Id before Desc, which formButtonListener relies on
                    // when it reads values() as {code, name}; the cast to HashMap works because
                    // LinkedHashMap extends HashMap.
                    Map<String, String> street = new LinkedHashMap<>();
                    street.put(streetKeys[0], streetCode);
                    street.put(streetKeys[1], streetName);
                    streetList.add((HashMap<String, String>) street);
                } while (streetCursor.moveToNext());
            }
            streetCursor.close();
        }
    }

    /**
     * Reloads one sub-type list (level 0, 1 or 2) from the hierarchy table as {parent code, code,
     * name} rows. Levels 0 and 1 are filtered by selectedSubType as parent code when it is set;
     * level 2 is unfiltered and passes AppConfig.multiLevelMode as its hierarchy level. A list is
     * left empty when its cursor is null.
     */
    public final void loadSubTypeList(int listLevel) {
        try {
            Cursor cursorLevelItems;
            String parentCode;
            // Each call makes a new list, so TableData.rows references taken earlier keep the
            // old rows. That is why callers re-read the list through getPickupList after a reload.
            if (listLevel == 0) subTypeList1 = new ArrayList<>();
            else if (listLevel == 1) subTypeList2 = new ArrayList<>();
            else subTypeList3 = new ArrayList<>();
            switch(listLevel) {
                case 0:
                    int categoryLevelNo = AppConfig.multiLevelMode == 0 ? AppConfig.categoryLevel1 : AppConfig.categoryLevel1;
                    // In single-level mode level 0 is never filtered; in multi-level mode a chosen
                    // parent sub-type narrows it.
                    parentCode = AppConfig.multiLevelMode == 0 ? null : (selectedSubType == null || selectedSubType.isEmpty() ? null : selectedSubType);
                    cursorLevelItems = DbCommon.getChildHierarchyCursor(categoryLevelNo, this, parentCode);
                    break;
                case 1:
                    int categoryLevel2No = AppConfig.categoryLevel2;
                    parentCode = (selectedSubType == null || selectedSubType.isEmpty()) ? null : selectedSubType;
                    cursorLevelItems = DbCommon.getChildHierarchyCursor(categoryLevel2No, this, parentCode);
                    break;
                case 2:
                    cursorLevelItems = DbCommon.getChildHierarchyCursor(AppConfig.multiLevelMode, this, null);
                    break;
                default:
                    cursorLevelItems = null;
            }
            // The name columns swap for a non-English language, and an empty primary name falls
            // back to the other column, so a row only shows a blank label when both columns are
            // empty.
            String actualSubTypeName = "Hierarchy_Name", localSubTypeName = "Hierarchy_NameA";
            if (AppPreferences.language != null && AppPreferences.language.length() != 0 && !AppPreferences.language.equalsIgnoreCase(getString(R.string.LblText_English))) {
                actualSubTypeName = "Hierarchy_NameA";
                localSubTypeName = "Hierarchy_Name";
            }
            if (cursorLevelItems != null) {
                if (cursorLevelItems.moveToFirst()) {
                    do {
                        String hierarchyDesc = cursorLevelItems.getString(cursorLevelItems.getColumnIndexOrThrow(actualSubTypeName));
                        if (hierarchyDesc == null || hierarchyDesc.length() == 0) {
                            hierarchyDesc = cursorLevelItems.getString(cursorLevelItems.getColumnIndexOrThrow(localSubTypeName));
                        }
                        String parentHierarchyCode = cursorLevelItems.getString(cursorLevelItems.getColumnIndexOrThrow("Parent_Hierarchy"));
                        String subTypeCode = cursorLevelItems.getString(cursorLevelItems.getColumnIndexOrThrow("Hierarchy_Code"));
                        if (listLevel == 0) {
                            subTypeList1.add(new String[]{parentHierarchyCode, subTypeCode, hierarchyDesc});
                        } else if (listLevel == 1) {
                            subTypeList2.add(new String[]{parentHierarchyCode, subTypeCode, hierarchyDesc});
                        } else {
                            subTypeList3.add(new String[]{parentHierarchyCode, subTypeCode, hierarchyDesc});
                        }
                    } while (cursorLevelItems.moveToNext());
                }
                cursorLevelItems.close();
            }
        } catch (Exception ex) {
            AppLogger.logException("loadSubTypeList", ex, getClass().getSimpleName(), true);
        }
    }

    /**
     * Pin code picker for caption 52. Its rows come from level 5 as {name, parent code}, so column
     * 0 is shown and kept as the header while the parent city code goes to extraText; picking a
     * row whose city code is "2705" stores "2705" there.
     */
    public final View.OnClickListener zipButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View optionPickerButton) {
            try {
                TableData td = (TableData) optionPickerButton.getTag();
                ListRowHolder fb = fieldList.get(td.rowCount);
                final EditText optionPickerText = (EditText) optionPickerButton;
                if (fb == null) {
                    return;
                }
                int selectedIndex = 0;
                final ArrayList<String[]> options = td.rows;
                String[] pickData = new String[options.size()];
                for (int i = 0; i < pickData.length; i++) {
                    pickData[i] = options.get(i)[0];
                    if (options.get(i)[0].equals(optionPickerText.getText().toString())) {
                        selectedIndex = i;
                    }
                }
                String pickerTitle = "";
                if (AppPreferences.language == null || AppPreferences.language.length() == 0 || AppPreferences.language.equalsIgnoreCase(getString(R.string.LblText_English))) {
                    if (fb.subtitle != null && !fb.subtitle.isEmpty()) {
                        pickerTitle = fb.subtitle;
                    }
                } else {
                    if (fb.valueText != null && !fb.valueText.isEmpty()) {
                        pickerTitle = fb.valueText;
                    }
                }

                AlertDialog.Builder optionPickerDlg = new AlertDialog.Builder(AddNewCustomerActivity.this);
                optionPickerDlg.setTitle(pickerTitle);
                optionPickerDlg.setSingleChoiceItems(pickData, selectedIndex, new DebouncedDialogClickListener() {
                    @Override
                    public void handleClick(DialogInterface dialog, int which) {
                        optionPickerText.setText(options.get(which)[0]);
                        TableData td = (TableData) optionPickerText.getTag();
                        td.header = options.get(which)[0];
                        optionPickerText.setTag(td);
                        fieldList.get(td.rowCount).extraText = options.get(which)[1];
                        dialog.cancel();
                    }
                });
                AlertDialog rn = optionPickerDlg.create();
                rn.show();
            } catch (Exception ex) {
                AppLogger.logException("onZipButtonClick", ex, AddNewCustomerActivity.class.getSimpleName(), true);
            }
        }
    };

    /**
     * Picker listener for fields keyed SALES_MODE, attached in buildCustomerBlocks.
     */
    public final SalesModePickerListener salesModePickerListener = new SalesModePickerListener(this);

    /**
     * Picker listener for caption 58 (location) fields, attached in buildCustomerBlocks.
     */
    public final LocationPickerListener locationPickerListener = new LocationPickerListener(this);

    /**
     * Category picker for fields whose key contains CATEGORY. Each click reloads the ten lists for
     * categoryType, or the default type when it is 0, then takes the list for the caption (3 to 11
     * or 37); any other caption leaves an empty list and so an empty dialog. A pick stores the
     * category number as header and extraText and shows its description.
     */
    public final View.OnClickListener categoryButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View categoryPickerButton) {
            try {
                AppLogger.trace("OnClickListener::onCategory1ButtonClick", AddNewCustomerActivity.class.getSimpleName(), Log.VERBOSE, "TRACE", false);
                TableData td = (TableData) categoryPickerButton.getTag();
                ListRowHolder fb = fieldList.get(td.rowCount);
                final EditText optionPickerText = (EditText) categoryPickerButton;
                if (fb == null) {
                    return;
                }
                int selectedIndex = 0;
                ArrayList<String[]> options = new ArrayList<>();
                // The reload clears and refills the same list objects, so it also refreshes the
                // rows bound to every category field.
                loadCategoryData(categoryType == 0 ? AppConfig.defaultCategoryType : categoryType);
                switch (Integer.parseInt(fb.caption)) {
                    case 3:
                        options = category1Items;
                        break;
                    case 4:
                        options = category2Items;
                        break;
                    case 5:
                        options = category3Items;
                        break;
                    case 6:
                        options = category4Items;
                        break;
                    case 7:
                        options = category5Items;
                        break;
                    case 8:
                        options = category6Items;
                        break;
                    case 9:
                        options = category7Items;
                        break;
                    case 10:
                        options = category8Items;
                        break;
                    case 11:
                        options = category9Items;
                        break;
                    case 37:
                        options = category10Items;
                        break;
                }
                String[] pickData = new String[options.size()];
                for (int i = 0; i < pickData.length; i++) {
                    pickData[i] = options.get(i)[1];
                    if (options.get(i)[1].equals(optionPickerText.getText().toString())) {
                        selectedIndex = i;
                    }
                }

                String pickerTitle = "";
                if (AppPreferences.language == null || AppPreferences.language.length() == 0 || AppPreferences.language.equalsIgnoreCase(getString(R.string.LblText_English))) {
                    if (fb.subtitle != null && !fb.subtitle.isEmpty()) {
                        pickerTitle = fb.subtitle;
                    }
                } else {
                    if (fb.valueText != null && !fb.valueText.isEmpty()) {
                        pickerTitle = fb.valueText;
                    }
                }
                // Copied into an effectively final local so the dialog callback can capture it.
                ArrayList<String[]> finalOptions = options;
                AlertDialog.Builder optionPickerDlg = new AlertDialog.Builder(AddNewCustomerActivity.this);
                optionPickerDlg.setTitle(pickerTitle);
                optionPickerDlg.setSingleChoiceItems(pickData, selectedIndex, new DebouncedDialogClickListener() {
                    @Override
                    public void handleClick(DialogInterface dialog, int which) {
                        optionPickerText.setText(finalOptions.get(which)[1]);
                        TableData td = (TableData) optionPickerText.getTag();
                        td.header = finalOptions.get(which)[0];
                        optionPickerText.setTag(td);
                        fieldList.get(td.rowCount).extraText = finalOptions.get(which)[0];
                        dialog.cancel();
                    }
                });
                AlertDialog rn = optionPickerDlg.create();
                rn.show();
            } catch (Exception ex) {
                AppLogger.logException("onCategoryButtonClick", ex, this.getClass().getSimpleName(), true);
            }
        }
    };

    /**
     * Form-list picker (position 5) over TableData.records. Names are shown and the chosen code
     * goes to both the header and extraText, with the current text preselecting its row.
     */
    public final View.OnClickListener formButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View optionPickerButton) {
            try {
                AppLogger.trace("OnClickListener::onSpnFormButtonClick", AddNewCustomerActivity.class.getSimpleName(), Log.VERBOSE, "TRACE", false);
                TableData td = (TableData) optionPickerButton.getTag();

                ListRowHolder fb = fieldList.get(td.rowCount);
                final EditText optionPickerText = (EditText) optionPickerButton;
                if (fb == null) {
                    return;
                }
                int selectedIndex = 0;
                final ArrayList<HashMap<String, String>> formList = td.records;
                String[] pickData = new String[formList.size()];
                String[] formCodes = new String[formList.size()];
                for (int i = 0; i < formList.size(); i++) {
                    HashMap<String, String> hMap = formList.get(i);
                    // values() gives code then name only because the street maps are
                    // LinkedHashMaps filled Id first.
                    String[] values = hMap.values().toArray(new String[]{});
                    pickData[i] = values[1];
                    formCodes[i] = values[0];
                    if (pickData[i].equals(optionPickerText.getText().toString())) {
                        selectedIndex = i;
                    }
                }

                String pickerTitle = "";
                if (AppPreferences.language == null || AppPreferences.language.length() == 0 || AppPreferences.language.equalsIgnoreCase(getString(R.string.LblText_English))) {
                    if (fb.subtitle != null && !fb.subtitle.isEmpty()) {
                        pickerTitle = fb.subtitle;
                    }
                } else {
                    if (fb.valueText != null && !fb.valueText.isEmpty()) {
                        pickerTitle = fb.valueText;
                    }
                }
                AlertDialog.Builder optionPickerDlg = new AlertDialog.Builder(AddNewCustomerActivity.this);
                optionPickerDlg.setTitle(pickerTitle);
                optionPickerDlg.setSingleChoiceItems(pickData, selectedIndex, new DebouncedDialogClickListener() {
                    @Override
                    public void handleClick(DialogInterface dialog, int which) {
                        optionPickerText.setText(pickData[which]);
                        TableData td = (TableData) optionPickerText.getTag();
                        td.header = formCodes[which];
                        optionPickerText.setTag(td);
                        fieldList.get(td.rowCount).extraText = formCodes[which];
                        dialog.cancel();
                    }
                });
                AlertDialog rn = optionPickerDlg.create();
                rn.show();
            } catch (Exception ex) {
                AppLogger.logException("onSpnFormButtonClick", ex, this.getClass().getSimpleName(), true);
            }
        }
    };

    /**
     * Opens ImageViewer for request 14; clearing isDocumentPending makes onActivityResult store
     * the returned path in caption 36 fields.
     */
    public final View.OnClickListener imageButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            isPhotoPending = true;
            isDocumentPending = false;
            startActivityForResult(new Intent(AddNewCustomerActivity.this, ImageViewer.class), 14);
        }
    };
    /**
     * Pickers for captions 48 to 51 (state down to city), attached in buildCustomerBlocks.
     */
    public final Level1PickerListener level1PickerListener = new Level1PickerListener(this);
    public final Level2PickerListener level2PickerListener = new Level2PickerListener(this);
    public final Level3PickerListener level3PickerListener = new Level3PickerListener(this);
    public final Level4PickerListener level4PickerListener = new Level4PickerListener(this);
    /**
     * Handles the replies to requestOtp and validateGstIn, which arrive as broadcasts whose action
     * is the name passed to RestCallTask. Only a 200 status with a non-empty body is acted on. A
     * status id that is missing or not a number makes parseInt throw, which is logged and ends the
     * handling.
     */
    public final BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() == null) return;
            switch (intent.getAction()) {
                case "intentActionGenerateNewOtpApi":
                    try {
                        String response = null;
                        if (intent.getExtras() != null) {
                            response = intent.getExtras().getString("com.evdenor.xnappsalesng.INTENT_DATA_RESTSERVICE_RESPONSE");
                        }
                        AppLogger.trace("Add new customer status ::INTENT_ACTION_GENERATE_NEW_OTP", AddNewCustomerActivity.class.getSimpleName(), Log.VERBOSE, "TRACE", false);
                        // Without extras the status reads as 0 and the reply is ignored.
                        int statusCode = intent.getExtras() != null ? intent.getExtras().getInt("com.evdenor.xnappsalesng.INTENT_DATA_RESTSERVICE_STATUS") : 0;
                        if (statusCode == 200 && response != null && !response.isEmpty()) {
                            JSONObject responseJson = new JSONObject(response);
                            AppLogger.trace(" ::INTENT_ACTION_GENERATE_NEW_OTP::" + "strAuthenticateResult - >" + response, AddNewCustomerActivity.class.getSimpleName(), Log.VERBOSE, "TRACE", false);

                            int otpStatus = Integer.parseInt(responseJson.optString("StatusId"));

                            // StatusId 1 opens the OTP entry screen for request 1000, whose result
                            // comes back through onActivityResult and saves on success. 131
                            // reports that the mobile number already belongs to the customer named
                            // in the reply, 5 shows a generic error, and any other value does
                            // nothing.
                            if (otpStatus == 1) {
                                Intent otpIntent = new Intent(AddNewCustomerActivity.this, LoginWithOptActivity.class);
                                otpIntent.putExtra("GenerateOTPStatus", 1);
                                otpIntent.putExtra("GenerateOTPUserName", mobileNumber);
                                otpIntent.putExtra("IntentAddNewCustomerScreen", true);
                                otpIntent.putExtra("com.evdenor.xnappsalesng.intentdata.fromordercustname", customerName);
                                startActivityForResult(otpIntent, 1000);
                            }
                            else if(otpStatus == 131){

                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(AddNewCustomerActivity.this);
                                alertDialogBuilder.setTitle(getString(R.string.Msg_Prompt))
                                        .setMessage(getString(R.string.LbText_Alert_Mobile_Already_Exist) + " " + responseJson.getString("customer_code") + "-" + responseJson.getString("customer_name") + " of " + responseJson.getString("dt_code") + "-" + responseJson.getString("dt_name"))
                                        .setCancelable(false)
                                        .setPositiveButton(getString(R.string.Msg_Ok), new DismissListener());
                                AlertDialog alertDialog = alertDialogBuilder.create();
                                alertDialog.show();
                            }
                            else if (otpStatus == 5) {
                                Toast.makeText(AddNewCustomerActivity.this, getResources().getString(R.string.Msg_ErrorOccurred), Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (JSONException | NumberFormatException e) {
                        AppLogger.logException("broadcast receiver with Action:INTENT_ACTION_AUTHENTICATE_WITH_OTP" + intent.getAction(), e, AddNewCustomerActivity.class.getSimpleName(), true);
                    }
                    break;
                case "intentActionValidateGst":
                    try {
                        String validateGSTresponse = null;
                        if (intent.getExtras() != null) {
                            validateGSTresponse = intent.getExtras().getString("com.evdenor.xnappsalesng.INTENT_DATA_RESTSERVICE_RESPONSE");
                        }
                        AppLogger.trace("Validate GST Result: " + validateGSTresponse, AddNewCustomerActivity.class.getSimpleName(), Log.VERBOSE, "TRACE", false);
                        int statusCode = intent.getExtras() != null ? intent.getExtras().getInt("com.evdenor.xnappsalesng.INTENT_DATA_RESTSERVICE_STATUS") : 0;
                        if (statusCode == 200 && !validateGSTresponse.isEmpty()) {
                            JSONObject objJson = new JSONObject(validateGSTresponse);
                            int statusId = Integer.parseInt(objJson.optString("status_id"));
                            AppLogger.info("Validate GST StatusId:" + statusId, AddNewCustomerActivity.class.getSimpleName());
                            String toastMsg;
                            // A valid GST repeats the choice moveToNext would have made after it:
                            // request an OTP or save straight away.
                            if (statusId == 1) {
                                // && binds tighter than ||, so this reads (OTP for existing
                                // customers on and mode 2) or (mobile OTP on, mode 2 and a number
                                // different from originalMobile).
                                if (AppConfig.otpForExistingCustomer == 1 && customerStatus == 2 || AppConfig.mobileOtpEnabled == 1 && customerStatus == 2 && !mobileNumber.equalsIgnoreCase(originalMobile)) {
                                    requestOtp();
                                }
                                else if(AppConfig.mobileOtpEnabled == 1 && customerStatus != 2 && customerStatus != 1){
                                    requestOtp();
                                }
                                else {
                                    // Mode 1, or a case where no OTP is required, saves at once.
                                    saveCustomer();
                                }
                                toastMsg = getString(R.string.Msg_SuccessGst);
                            } else if (statusId == 57) {
                                toastMsg = getString(R.string.Msg_Invalid_GST);
                            } else if (statusId == 5) {
                                toastMsg = getString(R.string.Msg_ErrorOccurred);
                            } else {
                                // Any other status id ends silently, without a toast.
                                return;
                            }
                            Toast.makeText(AddNewCustomerActivity.this, toastMsg, Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        AppLogger.logException("broadcast receiver with Action:" + intent.getAction(), e, AddNewCustomerActivity.class.getSimpleName(), true);
                    }
                    break;
            }
        }
    };

    /**
     * Rebuilds locationList as {LocationID, name, State} rows for caption 58 fields. The query
     * already falls back from LocationNameA to LocationName, and the language choice with fallback
     * below picks which name is shown.
     */
    public final void loadLocationDetails() {
        Cursor locationCursor = null;
        try {
            locationList = new ArrayList<>();
            try {
                // A failed query is only logged; the cursor stays null and the new list stays
                // empty.
                locationCursor = SyncState.getInstance().getDatabase().getRecordsByQuery("SELECT LocationID, LocationName, COALESCE(LocationNameA, LocationName) AS LocationNameA, State FROM RtLocationDetails ");
            } catch (Exception ex) {
                AppLogger.logException("getLocationName", ex, "DbCommon", true);
            }
            String actualLocationName = "LocationName", localLocationName = "LocationNameA";
            if (AppPreferences.language != null && AppPreferences.language.length() != 0 && !AppPreferences.language.equalsIgnoreCase(getString(R.string.LblText_English))) {
                actualLocationName = "LocationNameA";
                localLocationName = "LocationName";
            }
            if (locationCursor != null && locationCursor.moveToFirst()) {
                do {
                    String locName = locationCursor.getString(locationCursor.getColumnIndexOrThrow(actualLocationName));
                    if (locName == null || locName.length() == 0) {
                        locName = locationCursor.getString(locationCursor.getColumnIndexOrThrow(localLocationName));
                    }
                    String locId = locationCursor.getString(locationCursor.getColumnIndexOrThrow("LocationID"));
                    String stateName = locationCursor.getString(locationCursor.getColumnIndexOrThrow("State"));
                    locationList.add(new String[]{locId, locName, stateName});
                } while (locationCursor.moveToNext());
            }
        } catch (Exception ex) {
            AppLogger.logException("loadLocationDetails", ex, getClass().getSimpleName(), true);
        } finally {
            if (locationCursor != null && !locationCursor.isClosed()) {
                locationCursor.close();
            }
        }
    }

    /**
     * Loads one level of the location hierarchy as {name, value} rows sorted by name. fieldType 48
     * to 52 maps to levels 1 to 5, and any other type to level 0; level 1 is unfiltered, while
     * lower levels keep only rows whose Parent_Hierarchy_Code equals filterName. It returns a new
     * list, so the caller has to assign it to the matching field.
     */
    public final ArrayList<String[]> loadStateData(String filterName, int fieldType) {
        // This local list hides the stateList field; loadInitialData assigns the returned list to
        // the field.
        ArrayList<String[]> stateList = new ArrayList<>();
        Cursor stateCursor = null;
        try {
            AppLogger.trace("loadStateData ", AddNewCustomerActivity.class.getSimpleName(), Log.VERBOSE, "TRACE", false);

            int hierarchyLevel = 0;
            switch (fieldType) {
                case 48:
                    hierarchyLevel = 1;
                    break;
                case 49:
                    hierarchyLevel = 2;
                    break;
                case 50:
                    hierarchyLevel = 3;
                    break;
                case 51:
                    hierarchyLevel = 4;
                    break;
                case 52:
                    hierarchyLevel = 5;
                    break;
            }
            String selectQ = null;
            HashMap<String, String> inParams = new HashMap<>();
            inParams.put("\\?Hierarchy_Level", String.valueOf(hierarchyLevel));
            if (hierarchyLevel == 1) {
                selectQ = "SELECT * FROM RtLocationHierarchy1 WHERE Hierarchy_Level = ?Hierarchy_Level ";
            } else {
                selectQ = "SELECT * FROM RtLocationHierarchy1 WHERE Hierarchy_Level = ?Hierarchy_Level AND Parent_Hierarchy_Code = '" + filterName + "'";
            }
            selectQ += " ORDER BY Hierarchy_Name ";
            stateCursor = SyncState.getInstance().getDatabase().getRecordsWithParams(selectQ, inParams);

            // Unlike the sub-type loader, the default here is the localized column, swapped to
            // Hierarchy_Name for English or an unset language, with the same fallback when a name
            // is empty.
            String actualStateName = "Hierarchy_NameA", localStateName = "Hierarchy_Name";
            if (AppPreferences.language == null || AppPreferences.language.length() == 0 || AppPreferences.language.equalsIgnoreCase(getString(R.string.LblText_English))) {
                actualStateName = "Hierarchy_Name";
                localStateName = "Hierarchy_NameA";
            }
            if (stateCursor != null && stateCursor.moveToFirst()) {
                do {
                    String stateName = stateCursor.getString(stateCursor.getColumnIndexOrThrow(actualStateName));
                    if (stateName == null || stateName.length() == 0) {
                        stateName = stateCursor.getString(stateCursor.getColumnIndexOrThrow(localStateName));
                    }
                    String parentStateCode = stateCursor.getString(stateCursor.getColumnIndexOrThrow("Parent_Hierarchy_Code"));
                    String stateCode = stateCursor.getString(stateCursor.getColumnIndexOrThrow("Hierarchy_Code"));
                    // Levels 2 to 4 store the parent code followed by their own code, so a
                    // district with parent "27" and code "05" carries "2705", which then filters
                    // its children. A state carries only its own code, and a pin code carries its
                    // parent city's value.
                    String dataValue = parentStateCode + stateCode;
                    if (hierarchyLevel == 1)
                        stateList.add(new String[]{stateName, stateCode});
                    else if (hierarchyLevel == 5)
                        stateList.add(new String[]{stateName, parentStateCode});
                    else
                        stateList.add(new String[]{stateName, dataValue});
                } while (stateCursor.moveToNext());
            }
        } catch (Exception ex) {
            AppLogger.logException("loadStateData", ex, getClass().getSimpleName(), true);
        } finally {
            if (stateCursor != null) stateCursor.close();
        }
        return stateList;
    }

    /**
     * Attaches each field to its option source: picklists get the getPickupList result as
     * TableData.rows, and form lists of type 12 get streetList as records. Lists refilled in place
     * later still show through these references, while lists rebuilt as new objects have to be
     * attached again, which the populate methods do for the fields they touch.
     */
    public final void loadPickListData() {
        try {
            AppLogger.trace("loadPickListData ", AddNewCustomerActivity.class.getSimpleName(), Log.VERBOSE, "TRACE", false);

            for (ListRowHolder formData : fieldList) {
                if (formData.position == 3) {
                    TableData td = (TableData) formData.container.getTag();
                    ArrayList<String[]> dataList = getPickupList(formData);
                    td.rows = dataList;
                } else if (formData.position == 5) {
                    TableData td = (TableData) formData.container.getTag();
                    int fieldType=0;
                    try {
                        fieldType = Integer.parseInt(formData.caption);
                    } catch (Exception ignored){}
                    ArrayList<HashMap<String, String>> formList = null;
                    switch (fieldType) {
                        case 12:
                            formList = streetList;
                            break;
                    }
                    // Form types other than 12 get null records.
                    td.records = formList;
                }
            }
        } catch (Exception ex) {
            AppLogger.logException("loadPickListData", ex, AddNewCustomerActivity.class.getSimpleName(), true);
        }
    }

    // Load more customer data in screen
    public final void loadCustomerData() {
        try {
            // Throws when selectedPosition is still -1; the catch logs it and the form stays
            // empty.
            selectedCustomer = CustomerSelectionActivity.customerList.get(selectedPosition);
            populateAddNewCustomer();
        } catch (Exception ex) {
            AppLogger.logException("loadCustomerData",ex,getClass().getSimpleName(),true);
        }
    }
    // Fills the form with the saved data of the selected new customer
    public final void populateAddNewCustomer() {
        try {
            // Reads this customer's saved row from the new-customer store; every column named
            // below must exist in it, or the lookup throws and the whole fill is abandoned.
            Cursor customerCursor = customerDataManager.getNewCustomerData(customerId);
            if (customerCursor.moveToFirst()) {
                // Restores the sub-type filter before any field is shown, so getDisplayValue and
                // the row rebinding below use lists narrowed to the saved parent: multi-level mode
                // reloads level 0 from multiLevelSubType, single-level mode reloads level 1 from
                // outletSubType.
                if(AppConfig.multiLevelMode != 0) {
                    if (selectedCustomer != null && selectedCustomer.multiLevelSubType != null && !selectedCustomer.multiLevelSubType.equals("")) {
                        selectedSubType = selectedCustomer.multiLevelSubType;
                        isDefaultMode = true;
                        loadSubTypeList(0);
                    }
                } else{
                    if (selectedCustomer != null && selectedCustomer.outletSubType != null && !selectedCustomer.outletSubType.equals("")) {
                        selectedSubType = selectedCustomer.outletSubType;
                        isOutletTypeSelected = true;
                        loadSubTypeList(1);
                    }
                }
                for (ListRowHolder fb : fieldList) {
                    String value = "";
                    // Fields with a headerText read the column of that name, except Mobile, which
                    // is stored as Phone; fields without one take selectedSubType (caption 1, and
                    // caption 57 in multi-level mode) or their own extraText.
                    if (fb.headerText != null && !fb.headerText.equals("")) {
                        String columnName = fb.headerText.equals("Mobile") ? "Phone" : fb.headerText;
                        int temp_Indx = customerCursor.getColumnIndexOrThrow(columnName);
                        value = customerCursor.getString(temp_Indx);
                    } else {
                        if(fb.caption.equals(Integer.toString(57))){
                            if(AppConfig.multiLevelMode != 0)
                                value = selectedSubType;
                            else value = fb.extraText;
                        }
                        else if(fb.caption.equals(Integer.toString(1))){
                            value = selectedSubType;
                        }
                        else value = fb.extraText;
                    }
                    switch (fb.position) {
                        case 0:
                            TextView tv = (TextView) fb.container;
                            tv.setText(value);
                            break;
                        case 2:
                            EditText inputField = (EditText) fb.container;
                            // badgeCount 1 marks an upper-case field, matching the AllCaps filter
                            // set in buildCustomerBlocks; Locale.ROOT keeps the case mapping
                            // independent of the device locale.
                            if (fb.badgeCount == 1) value = value.toUpperCase(Locale.ROOT);
                            inputField.setText(value);
                            break;
                        case 4:
                            if (value == null || value.equals("")) {
                                break;
                            }
                            // The display format is kept in the field's key, with dd/MM/yyyy when
                            // it is empty; the stored yyyy-MM-dd text goes to TableData.header,
                            // where the date picker reads it back.
                            String dateFormat;
                            try {
                                dateFormat = fb.key;
                            } catch (Exception ex) {
                                dateFormat = "dd/MM/yyyy";
                            }
                            if (dateFormat == null || dateFormat.equals("")) dateFormat = "dd/MM/yyyy";
                            Calendar cal = Calendar.getInstance();
                            cal.setTime(CommonUtils.convertStrToDate(value, "yyyy-MM-dd"));
                            String formatValue = CommonUtils.formatDate(dateFormat, cal.getTime());
                            ((Button) fb.container).setText(formatValue);
                            ((TableData) fb.container.getTag()).header = value;
                            break;
                        case 3:
                            try {
                                EditText pickerField = (EditText) fb.container;
                                // Shows the label while the header keeps the raw stored code.
                                pickerField.setText(getDisplayValue(fb, value));
                                ((TableData) fb.container.getTag()).header = value;
                                // In single-level mode a caption 1 field leaves the case here, so
                                // its bound rows are not refreshed.
                                if (fb.caption.equals(Integer.toString(1))) {
                                    if(AppConfig.multiLevelMode == 0) break;
                                    getDisplayValue(fb, value);
                                }
                                else if (fb.caption.equals(Integer.toString(2))) {
                                    getDisplayValue(fb, value);
                                }
                                ((TableData) fb.container.getTag()).rows = getPickupList(fb);
                            } catch (Exception ex) {
                                AppLogger.logException("FIELDTYPE_PICKLIST",ex,AddNewCustomerActivity.class.getSimpleName(),true);
                            }
                            break;
                        case 5:
                            ((EditText) fb.container).setText(getDisplayValue(fb, value));
                            ((TableData) fb.container.getTag()).header = value;
                            break;
                    }
                }
                // Only read when the row exists; otherwise photoUrl keeps the "" set in initViews.
                photoUrl = customerCursor.getString(customerCursor.getColumnIndexOrThrow("OutletPhotoURL"));
            }
            customerCursor.close();

            // The store takes the customer's saved coordinates, so a save without a new map fix
            // writes them back; saveCustomer turns empty ones into "0".
            customerDataManager.geoCodeX = selectedCustomer.geoCodeX;
            customerDataManager.geoCodeY = selectedCustomer.geoCodeY;
        } catch (Exception ex) {
            AppLogger.logException("loadCustomerData",ex,getClass().getSimpleName(),true);
        }
    }

    /**
     * Fills the form for an existing customer (mode 2) from RtCustomer joined with RtCustomerInfo
     * plus fields of the list entry. First it splits locationHierarchyCode: the first Level1_Size
     * characters become the outlet sub-type and the rest the hierarchy code, so a size of 3 turns
     * "ABC12" into "ABC" and "12".
     */
    public final void loadExistingCustomerData() {
        try {
            selectedCustomer = CustomerSelectionActivity.customerList.get(selectedPosition);

            String locationhierarchyCode = selectedCustomer.locationHierarchyCode;
            if(locationhierarchyCode != null && !locationhierarchyCode.isEmpty()) {
                int hierarchyTypeSize;
                try {
                    hierarchyTypeSize = customerDataManager.database.getDatabase().executeScalarInt("SELECT Level1_Size FROM RtHierarchyStructure WHERE Hierarchy_Name='Customer'");
                } catch (Exception ex) {
                    AppLogger.logException("getCustomerHierarchyTypeSize", ex, NewCustomerStore.class.getSimpleName(), true);
                    // If the size cannot be read it is 0, so the sub-type becomes "" and the whole
                    // code becomes the hierarchy code.
                    hierarchyTypeSize = 0;
                }
                selectedCustomer.outletSubType = selectedCustomer.locationHierarchyCode.substring(0, hierarchyTypeSize);
                selectedCustomer.hierarchyCode = selectedCustomer.locationHierarchyCode.substring(hierarchyTypeSize);
            }

            Cursor customerCursor;
            try {
                LinkedHashMap<String, String> inParams = new LinkedHashMap<>();
                inParams.put("\\?CustomerId", String.valueOf(customerId));
                // Licence number and expiry are coalesced to '', so null values read as empty
                // text.
                customerCursor = customerDataManager.database.getDatabase().getRecordsWithParams("SELECT COALESCE(RCI.LicenseNumber,'') AS LicenseNumber, COALESCE(RCI.LicenseExpiryDate,'') AS LicenseExpiryDate, RC.* FROM RtCustomer RC INNER JOIN RtCustomerInfo RCI ON RC.CustomerID = RCI.CustomerID WHERE RCI.CustomerID = ?CustomerId ", inParams);
            } catch (Exception ex) {
                AppLogger.logException("getExistingCustomerData", ex, NewCustomerStore.class.getSimpleName(), true);
                customerCursor = null;
            }
            if (customerCursor.moveToFirst()) {
                // Restores the level 1 filter so sub-type lookups use the list under the saved
                // outlet type.
                if (selectedCustomer != null && selectedCustomer.outletSubType != null && !selectedCustomer.outletSubType.isEmpty()) {
                    selectedSubType = selectedCustomer.outletSubType;
                    isOutletTypeSelected = true;
                    loadSubTypeList(1);
                }

                // keeps the previous field's value when a column cannot be read
                String value = "";
                for (ListRowHolder fb : fieldList) {
                    if (fb.headerText != null && !fb.headerText.equals("")) {
                        try {
                            if (fb.headerText.equals("Mobile")) {
                                int phone_Indx = customerCursor.getColumnIndexOrThrow("Phone");
                                value = customerCursor.getString(phone_Indx);
                                // Kept to detect a changed number when deciding on an OTP.
                                originalMobile = value;
                            } else if (fb.headerText.equals("BeatID")) {
                                // Starts as null so a beat without a name shows nothing; the beat
                                // name is shown, not its id.
                                value = null;
                                try {
                                    Cursor beatCursor = customerDataManager.database.getDatabase().getRecordsByQuery("SELECT BeatName FROM RtBeatMaster where BeatID = " + beatId);
                                    if (beatCursor.moveToFirst()) {
                                        value = beatCursor.getString(beatCursor.getColumnIndex("BeatName"));
                                    }
                                    beatCursor.close();
                                } catch (Exception ignored) {
                                }
                            } else if (fb.headerText.equals("GSTNumber")) {
                                // GST, PAN and image values come from the list entry instead of
                                // the query.
                                value = selectedCustomer.gstNumber;
                            } else if (fb.headerText.equals("OutletPhotoURL")) {
                                value = selectedCustomer.outletPhotoUrl;
                            } else if (fb.headerText.equals("PANCardNumber")) {
                                value = selectedCustomer.panNumber;
                            } else if (fb.headerText.equals("GSTImageURL")) {
                                value = selectedCustomer.gstImageUrl;
                            } else if (fb.headerText.equals("PanCardImageURL")) {
                                value = selectedCustomer.panCardImageUrl;
                            } else {
                                int tempIndx = customerCursor.getColumnIndexOrThrow(fb.headerText);
                                value = customerCursor.getString(tempIndx);
                            }
                        } catch (Exception ex) {
                            AppLogger.logException("loadExistingCustomerData",ex,getClass().getSimpleName(),true);
                        }
                    }else{
                        // Fields without a column show the selected sub-type (caption 1) or their
                        // extraText.
                        if(fb.caption.equals(Integer.toString(1))){
                            value = selectedSubType;
                        }
                        else value = fb.extraText;
                    }
                    switch (fb.position) {
                        case 0:
                            TextView tv = (TextView) fb.container;
                            tv.setText(value);
                            break;
                        case 2:
                            EditText inputField = (EditText) fb.container;
                            inputField.setText(value);
                            break;
                        case 4:
                            if (value == null || value.equals("")) {
                                break;
                            }
                            String dateFormat;
                            try {
                                dateFormat = fb.key;
                            } catch (Exception ex) {
                                dateFormat = "dd/MM/yyyy";
                            }
                            if (dateFormat == null || dateFormat.equals("")) dateFormat = "dd/MM/yyyy";
                            Calendar cal = Calendar.getInstance();
                            cal.setTime(CommonUtils.convertStrToDate(value, "yyyy-MM-dd"));
                            String formatValue = CommonUtils.formatDate(dateFormat, cal.getTime());
                            ((Button) fb.container).setText(formatValue);
                            ((TableData) fb.container.getTag()).header = value;
                            break;
                        case 5:
                            ((Button) fb.container).setText(getDisplayValue(fb, value));
                            ((TableData) fb.container.getTag()).header = value;
                            break;
                        case 3:
                            // The beat field shows the name directly and keeps the same text as
                            // its header.
                            if (fb.headerText.equals("BeatID")) {
                                ((android.widget.EditText) fb.container).setText(value);
                                ((TableData) fb.container.getTag()).header = value;
                            } else {
                                ((android.widget.EditText) fb.container).setText(getDisplayValue(fb, value));
                                // With sub-type override off, a caption 2 field keeps the
                                // hierarchy code split off above as its header, whatever the label
                                // lookup found.
                                if(fb.caption.equals(Integer.toString(2)) && AppConfig.allowSubtypeOverride == 0){
                                    ((TableData) fb.container.getTag()).header = selectedCustomer.hierarchyCode;
                                }else ((TableData) fb.container.getTag()).header = value;
                            }
                            // Rebinds the rows of captions 2, 34, 48 to 52 and 58 and of the
                            // SALES_MODE and GSTRegistered keys to the current lists, several of
                            // which were just rebuilt as new objects during loading.
                            if (fb.caption.equals(Integer.toString(2))) {
                                getDisplayValue(fb, value);
                                ((TableData) fb.container.getTag()).rows = getPickupList(fb);
                            }
                            if (fb.caption.equals(Integer.toString(34))) {
                                ((TableData) fb.container.getTag()).rows = getPickupList(fb);
                            }
                            if (fb.caption.equals(Integer.toString(48))) {
                                ((TableData) fb.container.getTag()).rows = getPickupList(fb);
                            }
                            if (fb.caption.equals(Integer.toString(49))) {
                                ((TableData) fb.container.getTag()).rows = getPickupList(fb);
                            }
                            if (fb.caption.equals(Integer.toString(50))) {
                                ((TableData) fb.container.getTag()).rows = getPickupList(fb);
                            }
                            if (fb.caption.equals(Integer.toString(51))) {
                                ((TableData) fb.container.getTag()).rows = getPickupList(fb);
                            }
                            if (fb.caption.equals(Integer.toString(52))) {
                                ((TableData) fb.container.getTag()).rows = getPickupList(fb);
                            }
                            if (fb.key.equals("SALES_MODE")) {
                                ((TableData) fb.container.getTag()).rows = getPickupList(fb);
                            }
                            if (fb.caption.equals(Integer.toString(58))) {
                                ((TableData) fb.container.getTag()).rows = getPickupList(fb);
                            }
                            if (fb.key.equalsIgnoreCase("GSTRegistered")) {
                                ((TableData) fb.container.getTag()).rows = getPickupList(fb);
                            }
                            break;
                    }
                }
            }
            customerCursor.close();

        } catch (Exception ex) {
            AppLogger.logException("loadExistingCustomerData",ex,getClass().getSimpleName(),true);
        }
    }

    /**
     * Entry point for saving a filled form. A GST number plus a configured verification key sends
     * the GST check first, and the OTP or save choice waits for its reply in actionReceiver.
     * Otherwise mode 2 needs an OTP when OTP for existing customers is on or the mobile changed
     * under mobile OTP, mode 0 needs one under mobile OTP, and every other case saves at once.
     */
    public final void moveToNext() {
        try {
            AppLogger.trace("moveToNext", AddNewCustomerActivity.class.getSimpleName(), Log.VERBOSE, "TRACE", false);
            if (validateInputDetails()) {
                if (!gstNumber.isEmpty() && AppConfig.gstVerificationKey != null && !AppConfig.gstVerificationKey.isEmpty()) {
                    validateGstIn(gstNumber);
                } else if ((AppConfig.otpForExistingCustomer == 1 && customerStatus == 2) || AppConfig.mobileOtpEnabled == 1 && customerStatus == 2 && !mobileNumber.equalsIgnoreCase(originalMobile)) {
                    requestOtp();
                }
                else if (AppConfig.mobileOtpEnabled == 1 && customerStatus != 1 && customerStatus != 2) {
                    requestOtp();
                }
                else {
                    saveCustomer();
                }
            }
        } catch (Exception ex) {
            AppLogger.logException("moveToNext", ex, AddNewCustomerActivity.class.getSimpleName(), true);
        }
    }

    public final void setNewCustomer(Cursor customerCursor) {
        try {
            newCustomer = new CustomerRecord();
            if (customerCursor != null && customerCursor.moveToFirst()) {
                // Category level codes come from columns named by the configured level, so level 3
                // reads CategoryCode3.
                customerCursor.getColumnNames();
                newCustomer.customerLocationId = customerCursor.getInt(customerCursor.getColumnIndexOrThrow("LocationID"));
                newCustomer.customerName = customerCursor.getString(customerCursor.getColumnIndexOrThrow("CustomerName"));
                newCustomer.address1 = customerCursor.getString(customerCursor.getColumnIndexOrThrow("Address1"));
                newCustomer.address2 = customerCursor.getString(customerCursor.getColumnIndexOrThrow("Address2"));
                newCustomer.address3 = customerCursor.getString(customerCursor.getColumnIndexOrThrow("Address3"));
                newCustomer.city = customerCursor.getString(customerCursor.getColumnIndexOrThrow("City"));
                newCustomer.state = customerCursor.getString(customerCursor.getColumnIndexOrThrow("State"));
                newCustomer.zip = customerCursor.getString(customerCursor.getColumnIndexOrThrow("Zip"));
                customerCursor.getString(customerCursor.getColumnIndexOrThrow("Email"));
                customerCursor.getString(customerCursor.getColumnIndexOrThrow("ContactPerson"));
                newCustomer.phone = customerCursor.getString(customerCursor.getColumnIndexOrThrow("Phone"));
                customerCursor.getString(customerCursor.getColumnIndexOrThrow("Fax"));
                newCustomer.isNew = 1;
                customerCursor.getString(customerCursor.getColumnIndexOrThrow("DateofBirth"));
                newCustomer.hierarchyCode = customerCursor.getString(customerCursor.getColumnIndexOrThrow("HierarchyCode"));
                newCustomer.outletSubType = selectedSubType;
                newCustomer.statusFlag = -2;
                newCustomer.customerId = customerCursor.getInt(customerCursor.getColumnIndexOrThrow("CustomerID"));
                newCustomer.customerCode = customerCursor.getString(customerCursor.getColumnIndexOrThrow("CustomerCode"));
                newCustomer.categoryLevel1Code = customerCursor.getInt(customerCursor.getColumnIndexOrThrow("CategoryCode"+ AppConfig.categoryLevel1));
                newCustomer.categoryLevel2Code = customerCursor.getInt(customerCursor.getColumnIndexOrThrow("CategoryCode"+ AppConfig.categoryLevel2));
                customerCursor.getInt(customerCursor.getColumnIndexOrThrow("CategoryCode"));
                newCustomer.displayName = customerCursor.getString(customerCursor.getColumnIndexOrThrow("CustomerName"));
                customerCursor.getString(customerCursor.getColumnIndexOrThrow("Notes"));
                customerCursor.getString(customerCursor.getColumnIndexOrThrow("NoOfTills"));
                newCustomer.geoCodeX  = customerCursor.getString(customerCursor.getColumnIndexOrThrow("GeoCodeX"));
                newCustomer.geoCodeY  = customerCursor.getString(customerCursor.getColumnIndexOrThrow("GeoCodeY"));
                customerCursor.getString(customerCursor.getColumnIndexOrThrow("IDNumber"));
                customerCursor.getString(customerCursor.getColumnIndexOrThrow("CategoryCode1"));
                customerCursor.getString(customerCursor.getColumnIndexOrThrow("CategoryCode2"));
                newCustomer.categoryCode5 = customerCursor.getInt(customerCursor.getColumnIndexOrThrow("CategoryCode5"));
                newCustomer.categoryCode3 = customerCursor.getInt(customerCursor.getColumnIndexOrThrow("CategoryCode3"));
                newCustomer.cstId  = customerCursor.getInt(customerCursor.getColumnIndexOrThrow("CstID"));
                newCustomer.outletPhotoUrl  = customerCursor.getString(customerCursor.getColumnIndexOrThrow("OutletPhotoURL"));
                customerCursor.getString(customerCursor.getColumnIndexOrThrow("OutletDocumentURL"));
                newCustomer.gstImageUrl  = customerCursor.getString(customerCursor.getColumnIndexOrThrow("GSTImageURL"));
                newCustomer.panCardImageUrl  = customerCursor.getString(customerCursor.getColumnIndexOrThrow("PanCardImageURL"));
            }
            CustomerSelectionActivity.customerList.add(newCustomer);
            // Cleared after the append, so the new record is reachable only through the shared
            // list.
            newCustomer = null;
        } catch (Exception ex) {
            AppLogger.logException("setNewCustomerData",ex,getClass().getSimpleName(),true);
        }
    }

    /**
     * Refreshes the edited list entry in place from the saved row and stores it back at
     * selectedPosition; nothing changes when the cursor is null or empty.
     */
    public final void setEditCustomerData(Cursor customerCursor) {
        try {
            newCustomer = CustomerSelectionActivity.customerList.get(selectedPosition);
            if (customerCursor != null && customerCursor.moveToFirst()) {
                newCustomer.customerLocationId = customerCursor.getInt(customerCursor.getColumnIndexOrThrow("LocationID"));
                newCustomer.customerName = customerCursor.getString(customerCursor.getColumnIndexOrThrow("CustomerName"));
                newCustomer.address1 = customerCursor.getString(customerCursor.getColumnIndexOrThrow("Address1"));
                newCustomer.address2 = customerCursor.getString(customerCursor.getColumnIndexOrThrow("Address2"));
                newCustomer.address3 = customerCursor.getString(customerCursor.getColumnIndexOrThrow("Address3"));
                customerCursor.getString(customerCursor.getColumnIndexOrThrow("Address4"));
                newCustomer.city = customerCursor.getString(customerCursor.getColumnIndexOrThrow("City"));
                newCustomer.state = customerCursor.getString(customerCursor.getColumnIndexOrThrow("State"));
                newCustomer.zip = customerCursor.getString(customerCursor.getColumnIndexOrThrow("Zip"));
                customerCursor.getString(customerCursor.getColumnIndexOrThrow("Email"));
                customerCursor.getString(customerCursor.getColumnIndexOrThrow("ContactPerson"));
                newCustomer.phone = customerCursor.getString(customerCursor.getColumnIndexOrThrow("Phone"));
                customerCursor.getString(customerCursor.getColumnIndexOrThrow("Fax"));
                newCustomer.geoCodeX = customerCursor.getString(customerCursor.getColumnIndexOrThrow("GeoCodeX"));
                newCustomer.geoCodeY = customerCursor.getString(customerCursor.getColumnIndexOrThrow("GeoCodeY"));
                customerCursor.getString(customerCursor.getColumnIndexOrThrow("IDNumber"));
                customerCursor.getString(customerCursor.getColumnIndexOrThrow("DateofBirth"));
                newCustomer.hierarchyCode = customerCursor.getString(customerCursor.getColumnIndexOrThrow("HierarchyCode"));
                // The sub-type kept is the one selected on the form, not a column of the row.
                newCustomer.outletSubType = selectedSubType;
                newCustomer.customerCode = customerCursor.getString(customerCursor.getColumnIndexOrThrow("CustomerCode"));
                newCustomer.categoryLevel1Code = customerCursor.getInt(customerCursor.getColumnIndexOrThrow("CategoryCode" + AppConfig.categoryLevel1));
                newCustomer.categoryLevel2Code = customerCursor.getInt(customerCursor.getColumnIndexOrThrow("CategoryCode" + AppConfig.categoryLevel2));
                customerCursor.getInt(customerCursor.getColumnIndexOrThrow("CategoryCode"));
                customerCursor.getString(customerCursor.getColumnIndexOrThrow("CategoryCode1"));
                customerCursor.getString(customerCursor.getColumnIndexOrThrow("CategoryCode2"));
                newCustomer.categoryCode5 = customerCursor.getInt(customerCursor.getColumnIndexOrThrow("CategoryCode5"));
                newCustomer.categoryCode3 = customerCursor.getInt(customerCursor.getColumnIndexOrThrow("CategoryCode3"));
                customerCursor.getString(customerCursor.getColumnIndexOrThrow("ApplyConditionalDiscount"));
                newCustomer.outletPhotoUrl = customerCursor.getString(customerCursor.getColumnIndexOrThrow("OutletPhotoURL"));
                customerCursor.getString(customerCursor.getColumnIndexOrThrow("OutletDocumentURL"));
                newCustomer.panNumber = customerCursor.getString(customerCursor.getColumnIndexOrThrow("PANCardNumber"));
                newCustomer.gstNumber = customerCursor.getString(customerCursor.getColumnIndexOrThrow("GSTNumber"));
                newCustomer.gstImageUrl = customerCursor.getString(customerCursor.getColumnIndexOrThrow("GSTImageURL"));
                newCustomer.panCardImageUrl = customerCursor.getString(customerCursor.getColumnIndexOrThrow("PanCardImageURL"));
                CustomerSelectionActivity.customerList.set(selectedPosition, newCustomer);
            }
        } catch (Exception ex) {
            AppLogger.logException("setEditCustomerData", ex, getClass().getSimpleName(), true);
        }
    }

    /**
     * Writes the form according to customerStatus, then on success refreshes the shared list,
     * notifies the customer upload waiter, returns RESULT_OK and finishes. Mode 0 inserts through
     * the store, mode 1 updates the RtCstAddChgDetail row by CstID, and mode 2 updates RtCustomer
     * and inserts or updates its change row. A failed write shows Msg_Failed and keeps the screen
     * open.
     */
    public final void saveCustomer() {
        switch (customerStatus) {
            case 0: {
                // Id 0, type code 1 and status 1 set up the store for a new entry; a returned id
                // above 0 is treated as success.
                customerDataManager.customerId = 0;
                customerDataManager.typeCode = 1;
                customerDataManager.customerStatus = 1;
                int latestCustomerId = customerDataManager.addNewCustomer(beatId, "", fieldList);
                if (latestCustomerId > 0) {
                    // Renames the temporary 123456 photo to the new id and returns its path, or ""
                    // when there is no photo; this local hides the photoUrl field.
                    String photoUrl = generateCustomerCode(latestCustomerId);
                    customerDataManager.customerId = latestCustomerId;
                    try {
                        ContentValues imageValues = new ContentValues();
                        if (!photoUrl.isEmpty()) {
                            imageValues.put("OutletPhotoURL", photoUrl);
                        }
                        // Records the photo path on the new change row by its CstID.
                        customerDataManager.database.getDatabase().updateData(imageValues, "RtCstAddChgDetail", "CstID = " + String.valueOf(customerDataManager.customerId), null);
                    } catch (Exception ex) {
                        AppLogger.logException("updateNewCustomerImage", ex, NewCustomerStore.class.getSimpleName(), true);
                    }

                    Cursor customerItemCursor = customerDataManager.getNewCustomerData(latestCustomerId);

                    Toast.makeText(this, getString(R.string.Msg_AddSuccess), Toast.LENGTH_LONG).show();

                    setNewCustomer(customerItemCursor);
                    customerItemCursor.close();

                    sessionState.customerUploadEvent.notifyWaiter();
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    Toast.makeText(this, getString(R.string.Msg_Failed), Toast.LENGTH_LONG).show();
                }
                break;
            }
            case 1: {
                customerDataManager.customerId = customerId;
                boolean isUpdated;
                String photoUrl = generateCustomerCode(customerId);
                try {
                    // Empty coordinates are written as "0".
                    if (customerDataManager.geoCodeX == null || customerDataManager.geoCodeX.length() == 0) {
                        customerDataManager.geoCodeX = "0";
                    }
                    if (customerDataManager.geoCodeY == null || customerDataManager.geoCodeY.length() == 0) {
                        customerDataManager.geoCodeY = "0";
                    }
                    ContentValues values = new ContentValues();
                    values.put("GeoCodeX", customerDataManager.geoCodeX);
                    values.put("GeoCodeY", customerDataManager.geoCodeY);
                    // Every field with a column is written, trimmed and passed through
                    // removeInvalidChars; the photo field is skipped here and only set from the
                    // renamed file path, which also becomes its extraText.
                    for (ListRowHolder fb : fieldList) {
                        if (!fb.headerText.equals("")) {
                            if (fb.headerText.equals("OutletPhotoURL")) {
                                if (!photoUrl.isEmpty()) {
                                    values.put("OutletPhotoURL", photoUrl);
                                    fb.extraText = photoUrl;
                                }
                                continue;
                            }
                            String fieldValue = CommonUtils.getControlValue(fb);
                            values.put(fb.headerText, CommonUtils.removeInvalidChars(fieldValue.trim()));
                        }
                    }
                    // A new photo also resets FileUploadStatus to "0"; TransmitIndicator "0" is
                    // set on every update.
                    if (!photoUrl.isEmpty()) {
                        values.put("OutletPhotoURL", photoUrl);
                        values.put("FileUploadStatus", "0");
                    }
                    values.put("TransmitIndicator", "0");
                    // Success means at least one row with this CstID changed.
                    isUpdated = customerDataManager.database.getDatabase().updateData(values, "RtCstAddChgDetail", "CstID = " + String.valueOf(customerDataManager.customerId), null) > 0;
                } catch (Exception ex) {
                    AppLogger.logException("updateNewCustomer", ex, NewCustomerStore.class.getSimpleName(), true);
                    isUpdated = false;
                }
                if (isUpdated) {
                    Cursor customerItemCursor = customerDataManager.getNewCustomerData(customerId);
                    Toast.makeText(this, getString(R.string.Msg_UpdateSuccess), Toast.LENGTH_LONG).show();
                    setEditCustomerData(customerItemCursor);
                    customerItemCursor.close();
                    sessionState.customerUploadEvent.notifyWaiter();
                    setResult(Activity.RESULT_OK);
                    finish();
                } else
                    Toast.makeText(this, getString(R.string.Msg_Failed), Toast.LENGTH_LONG).show();
                break;
            }
            case 2: {
                customerDataManager.customerId = customerId;
                customerDataManager.typeCode = 2;
                // Type code 2 marks an existing customer, and the store takes the customer's own
                // isNew flag as its status.
                customerDataManager.customerStatus = (byte) selectedCustomer.isNew;
                String profileUrl = generateCustomerCode(customerId);
                NewCustomerStore store = customerDataManager;
                SyncState storeSyncState = store.database;
                try {
                    if (store.geoCodeX == null || store.geoCodeX.length() == 0) {
                        store.geoCodeX = "0";
                    }
                    if (store.geoCodeY == null || store.geoCodeY.length() == 0) {
                        store.geoCodeY = "0";
                    }
                    ContentValues customerValues = new ContentValues();
                    customerValues.put("GeoCodeX", store.geoCodeX);
                    customerValues.put("GeoCodeY", store.geoCodeY);
                    for (ListRowHolder fb : fieldList) {
                        if (!fb.headerText.equals("")) {
                            String fieldValue = CommonUtils.getControlValue(fb);
                            // Empty values are left out so they do not blank existing RtCustomer
                            // columns; Mobile maps to Phone, and the beat, GST, PAN and image
                            // columns are kept out of the RtCustomer update.
                            if (!fieldValue.equals("")) {
                                if (fb.headerText.equals("Mobile")) {
                                    customerValues.put("Phone", CommonUtils.removeInvalidChars(fieldValue.trim()));
                                } else if (fb.headerText.equals("BeatID") || fb.headerText.equals("GSTNumber")
                                        || fb.headerText.equals("OutletPhotoURL") || fb.headerText.equals("PANCardNumber")
                                        || fb.headerText.equals("GSTImageURL") || fb.headerText.equals("PanCardImageURL")) {
                                    customerValues.remove(fb.headerText);
                                } else {
                                    customerValues.put(fb.headerText, CommonUtils.removeInvalidChars(fieldValue.trim()));
                                }
                            }
                        }
                    }
                    int changeCustomerId = store.customerId;
                    Cursor existingCursor = null;
                    boolean isExisting;
                    try {
                        // A change row for this CustomerID decides between insert and update; a
                        // failed lookup counts as no row and leads to an insert.
                        existingCursor = storeSyncState.getDatabase().getRecordsByQuery("SELECT * FROM RtCstAddChgDetail where CustomerID = " + changeCustomerId);
                        isExisting = existingCursor.getCount() > 0;
                        existingCursor.close();
                    } catch (Exception ex) {
                        AppLogger.logException("isExistingCustomer", ex, NewCustomerStore.class.getSimpleName(), true);
                        if (existingCursor != null) {
                            existingCursor.close();
                        }
                        isExisting = false;
                    }
                    if (!isExisting) {
                        store.addNewCustomer(beatId, profileUrl, fieldList);
                    } else {
                        ContentValues changeValues = new ContentValues();
                        changeValues.put("GeoCodeX", store.geoCodeX);
                        changeValues.put("GeoCodeY", store.geoCodeY);
                        for (ListRowHolder fb : fieldList) {
                            if (!fb.headerText.equals("")) {
                                String fieldValue = CommonUtils.getControlValue(fb);
                                // In the update the photo column is always written, as "" when no
                                // photo file was found, and BeatID takes the screen's beatId
                                // rather than the field text.
                                if (fb.headerText.equals("OutletPhotoURL")) {
                                    changeValues.put("OutletPhotoURL", profileUrl);
                                    fb.extraText = profileUrl;
                                } else if (!fieldValue.equals("")) {
                                    if (fb.headerText.equals("Mobile")) {
                                        changeValues.put("Phone", CommonUtils.removeInvalidChars(fieldValue.trim()));
                                    } else if (fb.headerText.equals("BeatID")) {
                                        changeValues.put("BeatID", Integer.valueOf(beatId));
                                    } else {
                                        changeValues.put(fb.headerText, CommonUtils.removeInvalidChars(fieldValue.trim()));
                                    }
                                }
                            }
                        }
                        storeSyncState.getDatabase().updateData(changeValues, "RtCstAddChgDetail", "CustomerID = " + store.customerId, null);
                    }
                    // RtCustomer is updated in both cases; an exception anywhere in this block
                    // shows Msg_Failed and leaves the case without finishing.
                    storeSyncState.getDatabase().updateData(customerValues, "RtCustomer", "CustomerID = " + store.customerId, null);
                } catch (Exception ex) {
                    AppLogger.logException("updateExistingCustomerData", ex, NewCustomerStore.class.getSimpleName(), true);
                    Toast.makeText(this, getString(R.string.Msg_Failed), Toast.LENGTH_LONG).show();
                    break;
                }

                Cursor customerItemCursor = customerDataManager.getNewCustomerData(customerId);

                Toast.makeText(this, getString(R.string.Msg_UpdateSuccess), Toast.LENGTH_LONG).show();
                setEditCustomerData(customerItemCursor);
                customerItemCursor.close();
                sessionState.customerUploadEvent.notifyWaiter();
                setResult(Activity.RESULT_OK);
                finish();
                break;
            }
        }
    }

    /**
     * Wraps validateData with a trace; any exception counts as invalid.
     */
    public final boolean validateInputDetails() {
        try {
            AppLogger.trace("validateInputDetails", AddNewCustomerActivity.class.getSimpleName(), Log.VERBOSE, "TRACE", false);
            return validateData();
        } catch (Exception e) {
            AppLogger.logException("validateInputDetails",e, AddNewCustomerActivity.class.getSimpleName(), true);
            return false;
        }
    }

    /**
     * Turns customerBlocks into pager pages and wires every field's click handler. Consecutive
     * blocks sharing a colorIndex share one page layout, and a page's fragment is added only when
     * the next group starts, built from the group's last block, whose container is that layout.
     * For colorIndex values 1, 1, 2 the first page holds two titled sections and the second page
     * one.
     */
    public final void buildCustomerBlocks() {
        try {
            AppLogger.trace("setCustomerBlock ", AddNewCustomerActivity.class.getSimpleName(), Log.VERBOSE, "TRACE", false);
            LinearLayout form=null, titleDetail=null;
            int groupNo = -1;
            CardRow block, blockData = null;
            for (CardRow blocks : customerBlocks) {
                block = blocks;
                // A change of group closes the previous one by adding a fragment for blockData,
                // the last block placed on that page.
                if (groupNo != -1) {
                    if (groupNo != block.colorIndex) {
                        AddNewCustomerFragment customerFragment = AddNewCustomerFragment.newInstance(blockData);
                        pagerAdapter.addFragment(customerFragment);
                    }
                }
                titleDetail = new LinearLayout(AddNewCustomerActivity.this);

                try {
                    LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
                    layoutParam.setMargins(0, 12, 0, 0);
                    titleDetail.setLayoutParams(layoutParam);
                    titleDetail.setOrientation(LinearLayout.HORIZONTAL);
                    titleDetail.setBackgroundColor(getResources().getColor(R.color.graylight));
                    titleDetail.setGravity(Gravity.CENTER_VERTICAL);
                } catch (Exception ex) {
                    AppLogger.logException("getTitleLayout", ex, AddNewCustomerActivity.class.getSimpleName(), true);
                }
                CustomBlockBuilder customBuilder = new CustomBlockBuilder(AddNewCustomerActivity.this);

                TextView sectionName = customBuilder.createRouteTextView();
                // Section titles use the block title in English or with no language set, and its
                // subtitle otherwise.
                if (AppPreferences.language == null || AppPreferences.language.length() == 0 || AppPreferences.language.equalsIgnoreCase(AppConstants.englishLabel)) {
                    sectionName.setText(block.title);
                } else {
                    sectionName.setText(block.subtitle);
                }

                titleDetail.addView(sectionName);

                CustomizedFormBuilder formBuilder = new CustomizedFormBuilder(AddNewCustomerActivity.this, 3);
                // a new page layout starts for every new group number
                if(groupNo != block.colorIndex) {
                    form = createLinearLayout();
                }
                form.addView(titleDetail);
                // Fields are loaded by the block title in upper case; a block with no configured
                // fields falls back to the ADD_EDIT_CUSTOMER set.
                String customizedScreenName = block.title.toUpperCase().trim();
                fieldList = formBuilder.loadCustomizedData(this, form, customizedScreenName);
                if (fieldList != null && fieldList.size() == 0) fieldList = formBuilder.loadCustomizedData(this, form, "ADD_EDIT_CUSTOMER");
                block.container = form;
                groupNo = block.colorIndex;
                blockData = block;
            }

            // The last group gets its page after the loop; with no blocks at all the adapter stays
            // empty.
            if (blockData != null) {
                AddNewCustomerFragment customerFragment = AddNewCustomerFragment.newInstance(blockData);
                pagerAdapter.addFragment(customerFragment);
            }
            viewPager.setAdapter(pagerAdapter);

            // With more than one page the toolbar starts with action 25 (next), and mode 2 drops
            // action 18. A single page keeps the bar set in onCreate, which already offers 27
            // (done).
            if (pagerAdapter.getCount() > 1) {
                if (customerStatus == 2) {
                    setActionBar(Arrays.asList(21), customerStatus != 0 ? getResources().getString(R.string.TitleText_EditNewCustomer) : getResources().getString(R.string.TitleText_AddNewCustomer), 1, 25);
                } else {
                    setActionBar(Arrays.asList(21, 18), customerStatus != 0 ? getResources().getString(R.string.TitleText_EditNewCustomer) : getResources().getString(R.string.TitleText_AddNewCustomer), 1, 25);
                }
            }

            // The tests run in this order, so an earlier caption or key wins: a field whose key
            // contains CATEGORY only gets the category picker when nothing above matched, and
            // every remaining picklist gets the generic picker.
            for (ListRowHolder fb : fieldList) {
                switch (fb.position) {
                    case 3:
                        if (fb.caption.equals(String.valueOf(57))) {
                            if (AppConfig.multiLevelMode != 0)
                                fb.container.setOnClickListener(parentOptionListener);
                        } else if (fb.caption.equals(String.valueOf(1))) {
                            // Single-level mode marks default mode here, which stops
                            // isOutletTypeSelected being set below.
                            isDefaultMode = AppConfig.multiLevelMode == 0;
                            fb.container.setOnClickListener(onlineOptionListener);
                        } else if (fb.caption.equals(String.valueOf(2))) {
                            fb.container.setOnClickListener(subOptionListener);
                        } else if (fb.caption.equals(String.valueOf(34))) {
                            fb.container.setOnClickListener(optionPickerListener);
                        } else if (fb.caption.equals(String.valueOf(35))) {
                            fb.container.setOnClickListener(new ImageClickListener(AddNewCustomerActivity.this, fb));
                        } else if (fb.caption.equals(String.valueOf(36))) {
                            fb.container.setOnClickListener(imageButtonListener);
                        } else if (fb.caption.equals(String.valueOf(48))) {
                            fb.container.setOnClickListener(level1PickerListener);
                        } else if (fb.caption.equals(String.valueOf(49))) {
                            fb.container.setOnClickListener(level2PickerListener);
                        } else if (fb.caption.equals(String.valueOf(50))) {
                            fb.container.setOnClickListener(level3PickerListener);
                        } else if (fb.caption.equals(String.valueOf(51))) {
                            fb.container.setOnClickListener(level4PickerListener);
                        } else if (fb.caption.equals(String.valueOf(52))) {
                            fb.container.setOnClickListener(zipButtonListener);
                        } else if (fb.key.equals("SALES_MODE")) {
                            fb.container.setOnClickListener(salesModePickerListener);
                        } else if (fb.caption.equals(String.valueOf(58))) {
                            fb.container.setOnClickListener(locationPickerListener);
                        } else if (fb.key.contains("CATEGORY")) {
                            fb.container.setOnClickListener(categoryButtonListener);
                        } else {
                            fb.container.setOnClickListener(spinnerButtonListener);
                        }
                        break;
                    case 4:
                        ((Button) fb.container).setOnClickListener(dateSelectorListener);
                        break;
                    case 5:
                        ((EditText) fb.container).setOnClickListener(formButtonListener);
                        break;
                    case 2:
                        // Credit limit and days are read-only here, though validateData still
                        // demands them in supervisor mode.
                        if (fb.key.equalsIgnoreCase("CREDIT_LIMIT") || fb.key.equalsIgnoreCase("CREDIT_DAYS")) {
                            ((EditText) fb.container).setEnabled(false);
                        }
                        // In English, each text field gets an InputCharFilter built from its
                        // badgeCount and a length cap taken from its visibility value; badgeCount
                        // 1 also forces capitals.
                        if (AppPreferences.language == null || AppPreferences.language.length() == 0 || AppPreferences.language.equalsIgnoreCase(AppConstants.englishLabel)) {
                            if (fb.badgeCount == 1) {
                                ((EditText) fb.container).setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
                                ((EditText) fb.container).setFilters(new InputFilter[]{new InputCharFilter(fb.badgeCount), new InputFilter.AllCaps(), new InputFilter.LengthFilter(fb.visibility)});
                            } else {
                                ((EditText) fb.container).setFilters(new InputFilter[]{new InputCharFilter(fb.badgeCount), new InputFilter.LengthFilter(fb.visibility)});
                            }
                        }
                        // fields filled from other data get a placeholder text and cannot be edited
                        if (fb.headerText.equals("State")) {
                            ((EditText) fb.container).setText("state");
                            ((EditText) fb.container).setEnabled(false);
                        } else if (fb.headerText.equals("City")) {
                            ((EditText) fb.container).setText("city");
                            ((EditText) fb.container).setEnabled(false);
                        } else if (fb.headerText.equals("Zip")) {
                            ((EditText) fb.container).setText("12345");
                            ((EditText) fb.container).setEnabled(false);
                        } else if (fb.headerText.equals("CategoryCode3")) {
                            ((EditText) fb.container).setText("district");
                            ((EditText) fb.container).setEnabled(false);
                        } else if (fb.headerText.equals("CategoryCode4")) {
                            ((EditText) fb.container).setText("sub_district");
                            ((EditText) fb.container).setEnabled(false);
                        } else if (fb.caption.equals(Integer.toString(1)) || fb.caption.equals(Integer.toString(2))) {
                            ((EditText) fb.container).setText("TRDLRTLRTRT");
                            ((EditText) fb.container).setEnabled(false);
                        }
                        // Copied to a final local for use in the focus lambda.
                        final ListRowHolder currentField = fb;
                        // pre-fills the GST number with the state code followed by the PAN
                        fb.container.setOnFocusChangeListener((view, hasFocus) -> {
                            String panText = "";
                            for(ListRowHolder formField : fieldList){
                                // spanCount 6 marks the PAN field, the same marker validateData
                                // uses; its current text is what the GST field is seeded with.
                                if(formField.spanCount == 6){
                                    panText = ((EditText) formField.container).getText().toString();
                                    break;
                                }
                            }
                            // Only the GST field (spanCount 7) reacts, though the listener is set
                            // on every text field. On focus, while gstNumber is empty, it gets
                            // stateCode followed by the PAN, so "27" and "AAAAA0000A" give
                            // "27AAAAA0000A"; otherwise it shows gstNumber again. On losing focus
                            // its text is stored in gstNumber.
                            if(currentField.spanCount == 7){
                                if(hasFocus){
                                    if(gstNumber.isEmpty()){
                                        ((EditText) currentField.container).setText(stateCode + panText);
                                    }
                                    else{
                                        ((EditText) currentField.container).setText(gstNumber);
                                    }
                                }else{
                                    gstNumber = ((EditText) currentField.container).getText().toString();
                                }
                            }
                        });
                        break;
                }
            }
            // Single-level forms without a sub-type picker start with the outlet type treated as
            // selected.
            if(AppConfig.multiLevelMode == 0 && !isDefaultMode)
                isOutletTypeSelected = true;
        } catch (Exception e) {
            AppLogger.logException("setCustomerBlock",e, AddNewCustomerActivity.class.getSimpleName(), true);
        }
    }

    /**
     * Returns the path to this customer's profile photo, or "" when none exists or the folder
     * cannot be listed. With route key 7 and id 15, the path is ".../Customer
     * Profile/7_15.jpg".
     */
    public final String generateCustomerCode(int customerId) {
        try {
            ImageFileFilter select = new ImageFileFilter();
            File file = getExternalFilesDir("/Customer Profile");
            for (File f : file.listFiles(select)) {
                // The temporary 123456 photo is adopted by renaming it to this id, which
                // saveCustomer relies on right after a new id is assigned; the first matching file
                // ends the search.
                if (f.getName().equals(RouteRepository.routeKey + "_123456.jpg")) {
                    File currentImage = new File(file.getPath(), RouteRepository.routeKey + "_" + customerId + ".jpg");
                    f.renameTo(currentImage);
                    return file.getPath() + "/" + RouteRepository.routeKey + "_" + customerId + ".jpg";
                } else if (f.getName().equals(RouteRepository.routeKey + "_" + customerId + ".jpg")) {
                    // Returns the standard name for this id once the file with that name is
                    // found.
                    return file.getPath() + "/" + RouteRepository.routeKey + "_" + customerId + ".jpg";
                }
            }
        } catch (Exception ex) {
            AppLogger.logException("updateCustProfileImage", ex, getClass().getName(), true);
        }
        return "";
    }

    /**
     * Sends the GST number to the validateid service as {"data": {...}}. The reply is broadcast as
     * intentActionValidateGst and handled in actionReceiver, which continues with the OTP or save
     * step. An initialized session sends its batchSize as principle_id with supervisor_mode 1;
     * otherwise the configured default principle and 0 are sent.
     */
    public final void validateGstIn(String gstNumber) {
        try {
            JSONObject finalData = new JSONObject();
            finalData.put("connection_name", sessionState.sqlConnectionName);
            finalData.put("id_type", 1);
            finalData.put("id_number", gstNumber);
            finalData.put("location_id", sessionState.locationId);
            finalData.put("principle_id", sessionState.initialized ? sessionState.batchSize : AppConfig.defaultPrincipleId);
            finalData.put("request_time", CommonUtils.formatCurrentDate("yyyy-MM-dd HH:mm:ss", true));
            finalData.put("supervisor_mode", sessionState.initialized ? 1  : 0);
            JSONObject mainObj = new JSONObject();
            mainObj.put("data", finalData);
            String requestBody = mainObj.toString();
            new RestCallTask(this, getResources().getString(R.string.Msg_Verify_GST), true).execute(sessionState.webServiceUrl, "validateid", "POST", "intentActionValidateGst", requestBody);
        } catch (Exception ex) {
            AppLogger.logException("validateGstInApi", ex, AddNewCustomerActivity.class.getSimpleName(), true);
        }
    }
    /**
     * Asks the generate_otp service to send an OTP to mobileNumber; the reply arrives in
     * actionReceiver as intentActionGenerateNewOtpApi and, on success, opens the OTP screen with
     * the same number and customerName.
     */
    public final void requestOtp() {
        try {
            AppLogger.trace("mAddNewCustomerWithOtp",AddNewCustomerActivity.this.getClass().getSimpleName(), Log.VERBOSE, "NAV", false);

            JSONObject objJsonKeyValue = new JSONObject();
            objJsonKeyValue.put("connection_name", sessionState.sqlConnectionName);
            objJsonKeyValue.put("request_time", CommonUtils.formatCurrentDate("yyyy-MM-dd HH:mm:ss", true));
            objJsonKeyValue.put("mobile_no", mobileNumber);
            // Type 3 when an existing customer (mode 2) keeps the number held in
            // CustomerRepository.phone, type 1 otherwise, so an added customer or a changed number
            // always uses type 1.
            objJsonKeyValue.put("otp_type", (customerStatus == 2 && CustomerRepository.phone != null && mobileNumber != null && CustomerRepository.phone.equals(mobileNumber)) ? 3 : 1);
            objJsonKeyValue.put("customer_name", customerName);
            objJsonKeyValue.put("principle_id", sessionState.initialized ? sessionState.batchSize : AppConfig.defaultPrincipleId);
            objJsonKeyValue.put("selfie_connection_name", "");
            JSONObject finalObj = new JSONObject();
            finalObj.put("data", objJsonKeyValue);

            String requestBody = finalObj.toString();
            new RestCallTask(AddNewCustomerActivity.this, getResources().getString(R.string.Msg_requestionOTP), true).execute(sessionState.webServiceUrl, "generate_otp", "POST", "intentActionGenerateNewOtpApi", requestBody);
        } catch (Exception ex) {
            AppLogger.logException("mAddNewCustomerWithOtp", ex, AddNewCustomerActivity.class.getSimpleName(), true);
        }
    }

    /**
     * Checks every field in form order and stops at the first failure with a toast, mostly the
     * field's footerText. On the way it captures panNumber, gstNumber, mobileNumber and
     * customerName for later steps, so the PAN field must come before the GST field for their
     * comparison to use this pass's PAN. It ends by requiring a customer name and, when GPS is
     * enforced, non-zero coordinates.
     */
    public final boolean validateData() {
        try {
            for (ListRowHolder fb : fieldList) {
                String value = CustomerRepository.getFieldText(fb);

                // A required field that is empty fails only when it could have been filled:
                // picklists that have options, form lists that have records, and the photo
                // (position 6) only under GPS enforcement when no image exists.
                if (fb.selected && value.isEmpty()) {
                    if (fb.position == 3) {
                        TableData td = (TableData) fb.container.getTag();
                        if (td.rows.size() > 0) {
                            Toast.makeText(AddNewCustomerActivity.this, fb.footerText, Toast.LENGTH_SHORT).show();
                            return false;
                        }
                    } else if(fb.position == 5){
                        TableData td = (TableData) fb.container.getTag();
                        if(td.records.size() > 0){
                            Toast.makeText(AddNewCustomerActivity.this, fb.footerText, Toast.LENGTH_SHORT).show();
                            return false;
                        }
                    }else if(fb.position == 6){
                        if(AppConfig.enforceCustomerGps == 1) {
                            if (!isImageExist(false)) {
                                Toast.makeText(AddNewCustomerActivity.this, fb.footerText, Toast.LENGTH_SHORT).show();
                                return false;
                            }
                        }
                    }
                    else {
                        // In supervisor mode only credit limit and days are required among the
                        // remaining field types; outside it every other required empty field
                        // fails.
                        if(supervisorMode == 1){
                            if(fb.key.equalsIgnoreCase("CREDIT_LIMIT") || fb.key.equalsIgnoreCase("CREDIT_DAYS")){
                                if(value.isEmpty()){Toast.makeText(AddNewCustomerActivity.this, fb.footerText, Toast.LENGTH_SHORT).show();
                                    return false;
                                }
                            }
                        }else {
                            // spanCount 2 shows its message inside the check and the others in the
                            // else branch; both paths return false.
                            if (fb.spanCount == 2) {
                                if (value.isEmpty()) {
                                    Toast.makeText(AddNewCustomerActivity.this, fb.footerText, Toast.LENGTH_SHORT).show();
                                    return false;
                                }
                            } else {
                                Toast.makeText(AddNewCustomerActivity.this, fb.footerText, Toast.LENGTH_SHORT).show();
                            }
                            return false;
                        }
                    }
                }

                // accessibilityText names the key of another field. This empty field fails when
                // that field is filled: a text field with text, a date with a value, or a picklist
                // whose header is "1", or whose header is any code other than "0" and "1" while it
                // has options and shows text; a header of "0" passes.
                if (fb.accessibilityText != null && !fb.accessibilityText.isEmpty() && value.isEmpty()) {
                    String key = fb.accessibilityText;
                    ListRowHolder dependentField = null;
                    for (ListRowHolder field : fieldList){
                        if(field.key.equalsIgnoreCase(key)){
                            dependentField = field;
                            break;
                        }
                    }
                    if (dependentField != null) {
                        String dependantValue = CustomerRepository.getFieldText(dependentField);
                        if (dependentField.position == 2) {
                            if (!dependantValue.isEmpty()) {
                                Toast.makeText(AddNewCustomerActivity.this, fb.footerText, Toast.LENGTH_SHORT).show();
                                return false;
                            }
                        } else if (dependentField.position == 3) {
                            TableData td = (TableData) dependentField.container.getTag();
                            String tdValue = td.header;
                            if (!tdValue.equals("1") && !tdValue.equals("0")) {
                                if (td.rows.size() > 0) {
                                    if (!dependantValue.isEmpty()) {
                                        Toast.makeText(AddNewCustomerActivity.this, fb.footerText, Toast.LENGTH_SHORT).show();
                                        return false;
                                    }
                                }
                            } else {
                                if (tdValue.equals("1")) {
                                    Toast.makeText(AddNewCustomerActivity.this, fb.footerText, Toast.LENGTH_SHORT).show();
                                    return false;
                                }
                            }
                        } else if (dependentField.position == 4) {
                            if (!CommonUtils.getControlValue(dependentField).isEmpty()) {
                                Toast.makeText(AddNewCustomerActivity.this, fb.footerText, Toast.LENGTH_SHORT).show();
                                return false;
                            }
                        }
                    }
                }

                if (fb.position == 2) {
                    // Special characters are stripped from the view first; the checks below still
                    // use the value read before that.
                    CommonUtils.removeSpecialCharsFromText((EditText) fb.container);

                    //character validation
                    if ((AppPreferences.language == null || AppPreferences.language.length() == 0 || AppPreferences.language.equalsIgnoreCase(AppConstants.englishLabel))
                            && !Pattern.compile("^[a-zA-Z0-9!@#*\\-_+;:,.?()/=$\\s]*$").matcher(value).matches()) {
                        // Rejected for English input when the text holds anything but ASCII
                        // letters, digits, whitespace and the listed punctuation.
                        Toast.makeText(AddNewCustomerActivity.this, getString(R.string.Msg_Cust_Name_English), Toast.LENGTH_LONG).show();
                        return false;
                    }

                    // count is a minimum length, so a count of 10 rejects a 9-character entry and
                    // names the field in the message.
                    if (fb.count > 0) {
                        if (value.length() < fb.count) {
                            String message = String.format(getString(R.string.Msg_FieldLen), fb.subtitle, String.valueOf(fb.count));
                            Toast.makeText(AddNewCustomerActivity.this, message, Toast.LENGTH_SHORT).show();
                            return false;
                        }
                    }

                    // spanCount marks the kind of text field: 2 email, 6 PAN, 7 GST.
                    switch (fb.spanCount) {
                        case 2:
                            if (value.length() > 0 && !CommonUtils.isValidEmail(value)) {
                                Toast.makeText(AddNewCustomerActivity.this, getString(R.string.Msg_InvalidEmail), Toast.LENGTH_SHORT).show();
                                return false;
                            }
                            break;
                        case 6:
                            // An empty PAN clears panNumber, so a later GST check skips the PAN
                            // match. A filled one must have the field's visibility length and the
                            // shape five capitals, four digits, one capital, as in AAAAA0000A.
                            if (value.isEmpty()) {
                                panNumber = "";
                                break;
                            }
                            if (value.length() != fb.visibility) {
                                Toast.makeText(AddNewCustomerActivity.this, getString(R.string.Msg_PanLen), Toast.LENGTH_LONG).show();
                                return false;
                            }
                            boolean isValidPan;
                            try {
                                isValidPan = Pattern.compile("[A-Z]{5}[0-9]{4}[A-Z]{1}$").matcher(value).matches();
                            } catch (Exception ex) {
                                AppLogger.logException("panValidator", ex, "CommonMethods", true);
                                isValidPan = false;
                            }
                            if (!isValidPan) {
                                Toast.makeText(AddNewCustomerActivity.this, getString(R.string.Msg_Pan), Toast.LENGTH_LONG).show();
                                return false;
                            }
                            panNumber = value;
                            break;
                        case 7:
                            if (value.isEmpty()) {
                                break;
                            }
                            // A GST number is state code, PAN and suffix: "27AAAAA0000A1Z5" gives
                            // state code "27" and PAN "AAAAA0000A", which must equal the PAN
                            // entered when one was captured.
                            String gstStateCode = value.substring(0, 2);
                            String pan = value.length() >= 12 ? value.substring(2, 12) : null;
                            if(panNumber != null && !panNumber.isEmpty()){
                                if(pan != null && !pan.equals(panNumber)){
                                    Toast.makeText(AddNewCustomerActivity.this, getString(R.string.Msg_GSTPan), Toast.LENGTH_LONG).show();
                                    return false;
                                }
                            }
                            // The length must equal the field's visibility value; the PAN shape,
                            // no spaces, a two-digit state code equal to stateCode and, for 15
                            // characters, the full pattern are then checked in that order.
                            if (value.length() != fb.visibility) {
                                Toast.makeText(AddNewCustomerActivity.this, getString(R.string.Msg_GSTLen), Toast.LENGTH_LONG).show();
                                return false;
                            }
                            if (pan.length() == 10) {
                                boolean isValidGstPan;
                                try {
                                    isValidGstPan = Pattern.compile("[A-Z]{5}[0-9]{4}[A-Z]{1}$").matcher(pan).matches();
                                } catch (Exception ex) {
                                    AppLogger.logException("panValidator", ex, "CommonMethods", true);
                                    isValidGstPan = false;
                                }
                                if (!isValidGstPan) {
                                    Toast.makeText(AddNewCustomerActivity.this, getString(R.string.Msg_Pan), Toast.LENGTH_LONG).show();
                                    return false;
                                }
                            }
                            if (value.contains(" ")) {
                                Toast.makeText(AddNewCustomerActivity.this, getString(R.string.Msg_GSTSpace), Toast.LENGTH_LONG).show();
                                return false;
                            }
                            boolean isValidTin;
                            try {
                                isValidTin = Pattern.compile("[0-9]{2}$").matcher(gstStateCode).matches();
                            } catch (Exception ex) {
                                AppLogger.logException("tinValidator", ex, "CommonMethods", true);
                                isValidTin = false;
                            }
                            if (!isValidTin || !stateCode.equals(gstStateCode)) {
                                Toast.makeText(AddNewCustomerActivity.this, getString(R.string.Msg_GSTStateCode), Toast.LENGTH_LONG).show();
                                return false;
                            }
                            // Full pattern: 2 digits, 5 capitals, 4 digits, a capital, a digit, a
                            // capital, and a final capital or digit.
                            if (value.length() == 15) {
                                boolean isValidGst;
                                try {
                                    isValidGst = Pattern.compile("[0-9]{2}[A-Z]{5}[0-9]{4}[A-Z]{1}[0-9]{1}[A-Z]{1}[A-Z 0-9]{1}$").matcher(value).matches();
                                } catch (Exception ex) {
                                    AppLogger.logException("gstValidator", ex, "CommonMethods", true);
                                    isValidGst = false;
                                }
                                if (!isValidGst) {
                                    Toast.makeText(AddNewCustomerActivity.this, getString(R.string.Msg_Invalid_GSTNo), Toast.LENGTH_LONG).show();
                                    return false;
                                }
                            }
                            gstNumber = value;
                            break;
                    }

                    // Under mobile OTP the number is required; when adding it also must not
                    // already appear as Phone in RtCstAddChgDetail, otherwise an alert names the
                    // customer holding it together with the configured dealer, and validation
                    // fails.
                    if(fb.headerText.equals("Mobile")) {
                        if (AppConfig.mobileOtpEnabled == 1) {
                            if (value.isEmpty()) {
                                Toast.makeText(AddNewCustomerActivity.this, fb.footerText, Toast.LENGTH_SHORT).show();
                                return false;
                            }
                            if (customerStatus != 2 && customerStatus != 1) {
                                boolean isExist = false;
                                try {
                                    SyncState syncState = SyncState.getInstance();
                                    LinkedHashMap<String, String> inParams = new LinkedHashMap<>();
                                    inParams.put("\\?MobileNumber", value);
                                    String selectQ = SalesDbAdapter.replaceTokens("SELECT COUNT(*) FROM RtCstAddChgDetail WHERE Phone = '?MobileNumber'", inParams);
                                    long customerCount = syncState.getDatabase().executeScalarLong(selectQ);
                                    if (customerCount > 0) {
                                        isExist = true;
                                    }
                                } catch (Exception ex) {
                                    AppLogger.logException("getPhoneNo", ex, getClass().getSimpleName(), true);
                                }
                                if (isExist) {
                                    Cursor customerCursor = CustomerRepository.getCustomerDetailsByPhone(this, value);
                                    String customerNameColumn = "CustomerName";
                                    if (AppPreferences.language != null && AppPreferences.language.length() != 0 && !AppPreferences.language.equalsIgnoreCase(getString(R.string.LblText_English)))
                                        customerNameColumn = "CustomerNameA";
                                    if (customerCursor != null && customerCursor.moveToFirst()) {
                                        duplicateCustomerCode = customerCursor.getString(customerCursor.getColumnIndexOrThrow("CustomerCode"));
                                        duplicateCustomerName = customerCursor.getString(customerCursor.getColumnIndexOrThrow(customerNameColumn));
                                    }
                                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(AddNewCustomerActivity.this);
                                    alertDialogBuilder.setTitle(getString(R.string.Msg_Prompt))
                                            .setMessage(getString(R.string.LbText_Alert_Mobile_Already_Exist) + " " + duplicateCustomerCode + "-" + duplicateCustomerName + " of " + AppConfig.dealerCode + "-" + AppConfig.dealerName)
                                            .setCancelable(false)
                                            .setPositiveButton(getString(R.string.Msg_Ok), new DismissDialogListener());
                                    AlertDialog alertDialog = alertDialogBuilder.create();
                                    alertDialog.show();
                                    return false;
                                }
                            }
                        }
                        // Kept for requestOtp and the OTP screen.
                        mobileNumber = value;
                    }
                }

                if(fb.headerText.equals("CustomerName")){
                    customerName = value;
                }
            }
            // customerName is only set by a CustomerName field, so a form without one fails here.
            if (customerName == null || customerName.isEmpty()) {
                Toast.makeText(AddNewCustomerActivity.this, getString(R.string.Msg_Cust_Name), Toast.LENGTH_SHORT).show();
                return false;
            }
            if(AppConfig.enforceCustomerGps == 1) {
                // Both coordinates equal to 0 count as no location; a null coordinate makes
                // parseDouble throw, which the catch turns into false.
                if (Double.parseDouble(customerDataManager.geoCodeX) == 0 && Double.parseDouble(customerDataManager.geoCodeY) == 0) {
                    Toast.makeText(this, getString(R.string.Msg_EnforceCustomerGPS), Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
        } catch (Exception ex) {
            AppLogger.logException("validateData", ex, getClass().getSimpleName(), true);
            return false;
        }
        return true;
    }

    /**
     * Request 3 is the save confirmation shown by toolbar action 27 when adding; confirming
     * continues with moveToNext.
     */
    @Override
    public final void onAlertOk(int requestType) {
        if (requestType == 3) {
            try{
                moveToNext();
            }catch (Exception ex){
                AppLogger.logException("doOkClick",ex,getClass().getSimpleName(),true);}
        }
    }

    /**
     * Request 1000 is the OTP screen: unless a resend was flagged, its result body is parsed and
     * StatusId 1 saves the customer. Request 14 is the image or document viewer, whose returned
     * path goes to the fields chosen by the pending flags.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLogger.trace("onActivityResult", AddNewCustomerActivity.class.getSimpleName(), Log.VERBOSE, "NAV", false);
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            boolean isResendOTP = data.getBooleanExtra("com.evdenor.xnappsalesng.intentdata.isresend_otp", false);
            if(!isResendOTP){
                try {
                    String response = data.getStringExtra("com.evdenor.xnappsalesng.intentdata.result");
                    int statusCode = data.getExtras() != null ? data.getExtras().getInt("com.evdenor.xnappsalesng.INTENT_DATA_RESTSERVICE_STATUS") : 0;
                    if (statusCode == 200 && !response.isEmpty()) {
                        JSONObject objJson = new JSONObject(response);
                        int statusId = Integer.parseInt(objJson.optString("StatusId"));
                        AppLogger.info("Authenticate Action with StatusId:" + statusId + " Result: " + response, AddNewCustomerActivity.class.getSimpleName());
                        if (statusId == 1) {
                            saveCustomer();
                        }
                    }
                } catch (Exception ex) {
                    AppLogger.logException("onActivityResult:INTENT_FOR_ADD_NEW_CUSTOMER_WIT_OTP", ex, getClass().getSimpleName(), true);
                }
            }
        }
        else if (resultCode == Activity.RESULT_OK && requestCode == 14) {
            if (isDocumentPending) {
                for (ListRowHolder fb : fieldList) {
                    if (fb.caption.equals(String.valueOf(35))) {
                        // A document path is only given to caption 35 fields whose headerText
                        // appears in it, so each document lands in its own field.
                        if(data.getStringExtra("com.evdenor.xnappsalesng.INTENT_DATA_PDF").contains(fb.headerText)) fb.extraText = data.getStringExtra("com.evdenor.xnappsalesng.INTENT_DATA_PDF");
                    }
                }
            } else if (isPhotoPending) {
                for (ListRowHolder fb : fieldList) {
                    if (fb.caption.equals(String.valueOf(36))) {
                        // Every caption 36 field receives the returned photo path.
                        fb.extraText = data.getStringExtra("com.evdenor.xnappsalesng.INTENT_DATA_PDF");
                    }
                }
            }
            // Sets the current module preference to 3 again, the value also written in onCreate.
            AppPreferences.writeIntPreference("CurrentAppModule", 3);
        }
    }

    /**
     * On the first page it leaves straight away when a photo URL is stored or no photo file exists
     * for customerId, deleting the photo file only when that URL contains https. Otherwise it asks
     * first, since leaving drops the entered data and deletes the photo. On later pages it steps
     * back one page instead.
     */
    @Override
    public final void onBackPressed() {
        try {
            if (viewPager.getCurrentItem() == 0) {
                // isImageExist(true) only looks for routeKey_customerId.jpg, so an unsaved
                // customer with a captured photo (id 123456) gets the prompt.
                if ((photoUrl != null && !photoUrl.isEmpty()) || !isImageExist(true)) {
                    if (photoUrl != null && photoUrl.contains("https")) {
                        super.onBackPressed();
                        deleteProfileImage();
                    } else {
                        super.onBackPressed();
                    }
                } else {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(AddNewCustomerActivity.this);
                    alertDialogBuilder.setTitle(getString(R.string.Msg_DoUWantGoBack));
                    alertDialogBuilder.setMessage(getString(R.string.Msg_DataLost_DoUWantGoBack)).setCancelable(false)
                            .setPositiveButton(getString(R.string.LblText_Ok), new DebouncedDialogClickListener() {
                                @Override
                                public void handleClick(DialogInterface dialog, int id) {
                                    ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                                    // Dismissed after the OK button is disabled, so a second tap
                                    // cannot run the exit twice.
                                    dialog.dismiss();
                                    AddNewCustomerActivity.super.onBackPressed();
                                    deleteProfileImage();
                                }
                            }).setNegativeButton(getString(R.string.Msg_Cancel), new DisableNegativeButtonListener());

                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                    alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(themedResources.getColor(R.color.NeutralBtnColor, null));
                    alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(themedResources.getColor(R.color.NeutralBtnColor, null));
                }
            } else {
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
            }
        } catch (Exception ex) {
            AppLogger.logException("onBackPressed", ex, AddNewCustomerActivity.class.getSimpleName(), true);
        }
    }

    /**
     * Toolbar actions: 25 next page, 18 customer photo, 27 done, 21 map location; any other id
     * goes to the base class.
     */
    @Override
    public final void onToolbarMenuItemSelected(int viewId) {
        switch (viewId) {
            case 25:
                AppLogger.trace("eventHandler::MoveToNext::Clicked ", AddNewCustomerActivity.class.getSimpleName(), Log.VERBOSE, "TRACE", false);
                if (viewPager.getCurrentItem() < pagerAdapter.getCount()) {
                    // Reaching the last page swaps in action 27 (done); mode 2 also drops action
                    // 18.
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                    if (viewPager.getCurrentItem() == pagerAdapter.getCount() - 1) {
                        if (customerStatus == 2) {
                            setActionBar(Arrays.asList(21), customerStatus != 0 ? getResources().getString(R.string.TitleText_EditNewCustomer) : getResources().getString(R.string.TitleText_AddNewCustomer), 1, 27);
                        } else {
                            setActionBar(Arrays.asList(21, 18), customerStatus != 0 ? getResources().getString(R.string.TitleText_EditNewCustomer) : getResources().getString(R.string.TitleText_AddNewCustomer), 1, 27);
                        }
                    }
                }
                break;
            case 18:
                // 123456 stands for a customer that has not been saved yet
                if (customerId == 0) customerId = 123456;
                // An existing photo opens the photo screen for this id; otherwise the camera is
                // started for it.
                if (isImageExist(false)) {
                    Intent intent = new Intent(AddNewCustomerActivity.this, CustomerProfilePhoto.class);
                    intent.putExtra("fromWhere", "addNewCustomer");
                    intent.putExtra("customerID", String.valueOf(customerId));
                    startActivity(intent);
                } else {
                    capturePhoto(String.valueOf(customerId));
                }
                break;
            case 27:
                AppLogger.trace("eventHandler::Done::Clicked ", AddNewCustomerActivity.class.getSimpleName(), Log.VERBOSE, "TRACE", false);
                    // Adding asks for confirmation first (request 3, answered in onAlertOk); edits
                    // go straight to moveToNext.
                    if (customerStatus == 0) {
                        try {
                            AppLogger.info("saveDialog", "AddNewCustomerActivity");
                            FragmentManager fm = getSupportFragmentManager();
                            androidx.fragment.app.DialogFragment alertDialog = AlertDialogFragment.newInstance(getString(R.string.Msg_NewCustomer_Save), 3, true, false, true, getResources().getString(R.string.LblText_Yes), getResources().getString(R.string.LblText_No));
                            alertDialog.setStyle(1, 0);
                            alertDialog.show(fm, "dialog");
                        } catch (Exception ex) {
                            AppLogger.logException("saveDialog", ex, "BaseNavigation", true);
                        }
                    } else {
                        moveToNext();
                    }
                break;
            case 21:
                // With developer options on, the prepared dialog is shown instead of the map.
                if (CommonUtils.isDeveloperOptionEnabled(AddNewCustomerActivity.this)) {
                    if (!locationDialog.isShowing()) locationDialog.show();
                } else {
                    try {
                        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                        boolean gps_enabled = false, network_enabled = false;
                        try {
                            // A provider check that throws counts as disabled.
                            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
                        } catch (Exception ex) {
                        }
                        try {
                            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

                        } catch (Exception ex) {
                        }
                        // With neither GPS nor network provider on, the user is offered the
                        // location settings; otherwise the map dialog opens on the store.
                        if (!gps_enabled && !network_enabled) {
                            // notify user
                            AlertDialog.Builder dialog = new AlertDialog.Builder(AddNewCustomerActivity.this);
                            dialog.setMessage(getString(R.string.Msg_Gpsturnon));
                            dialog.setPositiveButton(getString(R.string.Msg_Yes), new AddCustomerLocationSettingsClickListener(this))
                                    .setNegativeButton(getString(R.string.Msg_No), new DialogDismissListener())
                                    .show();

                        } else {
                            MapDialogFragment alertDialog = new MapDialogFragment(customerDataManager);
                            alertDialog.show(getSupportFragmentManager(), null);
                        }
                    } catch (Exception ex) {
                        AppLogger.logException("checkGPSStatus",ex,getClass().getSimpleName(),true);
                    }
                }
                AppLogger.trace("eventHandler::show map::Clicked ", AddNewCustomerActivity.class.getSimpleName(), Log.VERBOSE, "TRACE", false);
                break;
            default:
                super.onToolbarMenuItemSelected(viewId);
        }
    }

    /**
     * Reads the mode, customer id and beat id from the intent, sets the first toolbar, builds the
     * form with initViews, then fills it with loadInitialData; loading writes into the field rows
     * the build creates, so this order matters. stateCode is derived last, before any validation
     * can use it.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            AppLogger.trace("onCreate ", AddNewCustomerActivity.class.getSimpleName(), Log.VERBOSE, "TRACE", false);

            customerStatus = getIntent().getIntExtra("com.evdenor.xnappresales.customer.CustomerStatus", 0);
            customerId = getIntent().getIntExtra("com.evdenor.xnappresales.customer.data", 0);
            beatId = getIntent().getIntExtra("customer_beatID", 0);
            selectedPosition = -1;
            // Mode 2 uses the existing-customer title; every mode starts with actions 21 and 18
            // and with 27 (done).
            if (customerStatus == 2) {
                setActionBar(Arrays.asList(21, 18), getResources().getString(R.string.TitleText_EditExistCustomer), 1, 27);
            } else {
                setActionBar(Arrays.asList(21, 18), customerStatus != 0 ? getResources().getString(R.string.TitleText_EditNewCustomer) : getResources().getString(R.string.TitleText_AddNewCustomer), 1, 27);
            }
            initViews();
            loadInitialData();
            registerInstanceReceiver("AddNewCustomerActivity");
            AppPreferences.writeIntPreference("CurrentAppModule", 3);
            AppPreferences.writeStringPreference("current_screen", "AddNewCustomerActivity");
            stateCode = CommonUtils.getStateTinNumber(AppConfig.stateName);
        } catch (Exception ex) {
            AppLogger.logException("onCreate", ex, AddNewCustomerActivity.class.getSimpleName(), true);
        }
    }

    /**
     * Unregisters both receivers; a failure, such as a receiver that was never registered, is
     * logged.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(actionReceiver);
            unregisterReceiver(baseReceiver);
        } catch (Exception ex) {
            AppLogger.logException("onDestroy", ex, AddNewCustomerActivity.class.getSimpleName(), true);
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode,String permissions[], int[] grantResults) {
        try {
            if (grantResults.length > 0) {
                // Request 2 retries the capture with CustomerRepository.customerCode once permission
                // is granted. Any denial shows the camera message.
                if (requestCode == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    capturePhoto(CustomerRepository.customerCode);
                } else if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, getString(R.string.Msg_ProvideCameraPermission), Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception ex) {
            AppLogger.logException("onRequestPermissionsResult", ex, getClass().getSimpleName(), true);
        }
    }

    /**
     * Accepts names ending in .jpg, matched case-sensitively, for the deletion scan.
     */
    private final static class ProfileImageFilter implements FileFilter {
        @Override
        public boolean accept(File pathname) {
            return pathname.getName().endsWith(".jpg");
        }
    }

    /**
     * Same .jpg match, used when the photo is renamed or located for a save.
     */
    private final static class ImageFileFilter implements FileFilter {
        @Override
        public boolean accept(File pathname) {
            return pathname.getName().endsWith(".jpg");
        }
    }

    /**
     * The choice dialog of a state/district/sub-district/city, sales mode or location field (the
     * Level1-4, SalesMode and Config picker listeners), over getPickupList of the tapped field.
     * The row's labelIndex column is shown; its column 0 becomes the TableData value. A level pick
     * (nextLevel 49 to 52) keeps the code (column 1) as the field's value and reloads the list of
     * the level below from it; the others keep column 0.
     */
    public final void showFieldOptionPicker(View v, final int labelIndex, final int nextLevel) {
        try {
            final TableData td = (TableData) v.getTag();
            final ListRowHolder fb = fieldList.get(td.rowCount);
            if (fb == null) {
                return;
            }
            final EditText pickerText = (EditText) v;
            // Fetches the list fresh instead of using the bound rows, so a child level reloaded by
            // its parent's pick is offered at once.
            final ArrayList<String[]> options = getPickupList(fb);
            String[] pickData = new String[options.size()];
            int selectedIndex = 0;
            for (int i = 0; i < pickData.length; i++) {
                pickData[i] = options.get(i)[labelIndex];
                // Null labels are skipped when looking for the current choice.
                if (pickData[i] != null && pickData[i].equals(pickerText.getText().toString())) {
                    selectedIndex = i;
                }
            }
            boolean english = AppPreferences.language == null || AppPreferences.language.length() == 0
                    || AppPreferences.language.equalsIgnoreCase(getString(R.string.LblText_English));
            AlertDialog.Builder pickerDialog = new AlertDialog.Builder(this);
            // The title is the subtitle in English or with no language and the valueText
            // otherwise; either may be null.
            pickerDialog.setTitle(english ? fb.subtitle : fb.valueText);
            pickerDialog.setSingleChoiceItems(pickData, selectedIndex, new DebouncedDialogClickListener() {
                @Override
                public void handleClick(DialogInterface dialog, int which) {
                    String[] row = options.get(which);
                    pickerText.setText(row[labelIndex]);
                    td.header = row[0];
                    pickerText.setTag(td);
                    // E.g. for a state row {name, "27"}, the name is shown and kept as header,
                    // "27" becomes extraText, and the district list is reloaded under parent "27".
                    fb.extraText = nextLevel != 0 ? row[1] : row[0];
                    switch (nextLevel) {
                        case 49:
                            districtList = loadStateData(row[1], 49);
                            break;
                        case 50:
                            subDistrictList = loadStateData(row[1], 50);
                            break;
                        case 51:
                            cityList = loadStateData(row[1], 51);
                            break;
                        case 52:
                            pinCodeList = loadStateData(row[1], 52);
                            break;
                        default:
                            break;
                    }
                    dialog.cancel();
                }
            });
            pickerDialog.create().show();
        } catch (Exception ex) {
            AppLogger.logException("showFieldOptionPicker", ex, AddNewCustomerActivity.class.getSimpleName(), true);
        }
    }
}
