/*
 * Builds a paged form for entering a new prospect outlet or editing a stored one, then checks it,
 * looks for duplicates and saves it. onCreate reads the edit flag and calls initialize. initialize
 * turns the configured field blocks into pager pages grouped by color, attaches listeners by field
 * type, loads the lookup lists and, in edit mode, fills in the stored prospect. The done item runs
 * validateInputDetails. When duplicate-check columns are configured, it then runs a local count
 * query and a server check, whose reply comes back through validationReceiver; otherwise it goes
 * straight to processProspect. For a new prospect, processProspect either starts GPS capture,
 * whose messages arrive in geoHandler, or opens the survey; a successful survey result in
 * onActivityResult calls submitProspect. The lookup lists, fieldList, currentFormFields and
 * hierarchyCode are shared state that the loaders, pickers and validators all read and write.
 */
package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import app.model2.CardRow;
import app.model2.ListRowHolder;
import app.model2.TableData;
import app.sales.AppConfig;
import app.sales.CustomerRepository;
import app.sales.CustomerVisitDb;
import app.sales.NewCustomerStore;
import app.sales.ProspectQueries;
import app.db2.DbCommon;
import app.fragments.AddNewCustomerFragment;
import app.fragments.MapDialogFragment;
import app.gps.GpsCapture;
import app.promotion.RouteRepository;
import app.sync.RestCallTask;
import app.ui2.FragmentListPagerAdapter;
import app.util.AppConstants;
import app.util.AppPreferences;
import app.util.CommonUtils;
import app.util.CustomBlockBuilder;
import app.util.CustomizedFormBuilder;
import app.util.DebouncedDialogClickListener;
import app.util.SyncState;
import app.visit.RouteVisitRepository;

import java.io.File;
import java.io.FilenameFilter;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.UUID;

import app.ui.listeners.DismissDialogListener;
import app.ui.listeners.LocationSettingsListener;

import org.json.JSONObject;

import com.evdenor.xnappsalesng.khz.R;

import data.PromoAdapterContext;

/**
 * Form screen for adding a new prospect customer or editing an existing one.
 */
public class AddNewProspectActivity extends BaseNavigationActivity {

	/**
	 * Preselected index for the single-choice dialogs in pickListListener and showOptionPicker
	 * when no row's name matches the widget text, so the first row is checked by default.
	 */
	public static final int DEFAULT_CONST = 0;

	/**
	 * Area-type rows as {ListIDCode, Description}, refilled by loadAreaTypes and served by
	 * getPickListValues for field code 22.
	 */
	public ArrayList<String[]> areaTypeList;
	/**
	 * outletTypeList and subTypeList hold {Parent_Hierarchy, Hierarchy_Code, name} rows from
	 * loadSubTypeList, beatNameList holds {BeatID, BeatName}, and categoryList1 to categoryList10
	 * hold {CategoryNumber, CategoryDescription} for category levels 1 to 10; getPickListValues
	 * picks among them by a field's numeric caption.
	 */
	public ArrayList<String[]> outletTypeList, subTypeList, beatNameList,
			categoryList1, categoryList2, categoryList3, categoryList4,
			categoryList5, categoryList6, categoryList7, categoryList8,
			categoryList9, categoryList10;
	/**
	 * Blocks of form 4 from DbCommon.getCustomerBlocks in layout order; consecutive blocks with
	 * the same colorIndex share one pager page, and each block's container is set to that page's
	 * layout.
	 */
	public ArrayList<CardRow> customFieldBlocks;
	/**
	 * Receives one AddNewCustomerFragment per color group in setupProspectCustomerBlock before it
	 * is attached to viewPager.
	 */
	public FragmentListPagerAdapter pagerAdapter;
	public ViewPager viewPager;
	/**
	 * Filled and saved by submitProspect for new prospects, and handed to MapDialogFragment from
	 * the map toolbar item.
	 */
	public NewCustomerStore prospectModel = null;
	public ProspectQueries prospectHelper = null;
	/**
	 * hierarchyCode is the selected outlet-type code; when non-empty, loadSubTypeList(false) asks
	 * only for its level B children, and it is set by a hierarchy pick in showOptionPicker and by
	 * loadProspectData. prospectId comes from the "ProspectId" extra and keys both the edit lookup
	 * and the profile image file name.
	 */
	public String hierarchyCode = "", prospectId;
	/**
	 * Starts as an empty string in initialize; while it is empty, onBackPressed looks for a saved
	 * image on disk before leaving.
	 */
	public String profileImageName;
	/**
	 * Fields of the block processed last in setupProspectCustomerBlock, since each iteration
	 * overwrites it; loadProspectData, validateData and submitProspect work on this list, not on
	 * fieldList.
	 */
	public ArrayList<ListRowHolder> currentFormFields;
	/**
	 * Set true when the form has no hierarchy field, or once loadProspectData has read a stored
	 * row.
	 */
	public boolean isDataLoaded = false;
	public boolean hasHierarchyField = false;
	/**
	 * Raised by processProspect for a new prospect and lowered by geoHandler just before it opens
	 * the survey, so later GPS messages do not open the survey a second time.
	 */
	public boolean awaitingGeocode = false;
	/**
	 * Position read from GeoCodeX and GeoCodeY in loadProspectData; submitProspect copies it into
	 * CustomerRepository before writing.
	 */
	public double savedLatitude = 0.0, savedLongitude = 0.0;
	/**
	 * Read from the boolean "ScreenId" extra in onCreate before initialize runs, so block setup
	 * can already choose titles and prefill.
	 */
	public boolean isEditMode = false;
	/**
	 * One entry per distinct headerText across all blocks, first occurrence kept; the click
	 * listeners fetch a field from it by the rowCount stored in the widget's TableData.
	 */
	public ArrayList<ListRowHolder> fieldList;
	/**
	 * IsNew column of the stored prospect; only the value 1 keeps prefilled widgets editable and
	 * lets processProspect and geoHandler save an edit.
	 */
	public int isNewProspect = 0;
	/**
	 * Street rows keyed by streetMapKeys, index 0 for StreetCode and index 1 for
	 * StreetDescription; getDisplayValue searches it for field code 12.
	 */
	public ArrayList<HashMap<String, String>> streetList;
	public String[] streetMapKeys;
	/**
	 * UUID created each time the survey starts, also passed to SurveyDetailsActivity as
	 * "prospectId".
	 */
	public String visitKey;
	/**
	 * capturedLatitude and capturedLongitude are copied from sessionState by geoHandler when a GPS
	 * message arrives; a pair of exact zeros counts as no fix.
	 */
	public double capturedLatitude;
	public double capturedLongitude;
	/**
	 * Dialog from CommonUtils.showDeveloperOptionDisabledDialog, built once in initialize and
	 * shown instead of GPS capture or the map while developer options are on.
	 */
	public AlertDialog gpsDialog;


	/**
	 * Builds the horizontal caption row placed above each block: full width, weight 1, a 12-pixel
	 * top margin, gray background and vertically centered content. If styling throws, the error is
	 * logged and the bare layout is still returned, so callers never get null.
	 */
	public static LinearLayout createTitleLayout(Context context) {

		LinearLayout layout = new LinearLayout(context);
		try {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
			params.setMargins(0, 12, 0, 0);
			layout.setLayoutParams(params);
			layout.setOrientation(LinearLayout.HORIZONTAL);
			layout.setBackgroundColor(context.getResources().getColor(
					R.color.graylight));
			layout.setGravity(Gravity.CENTER_VERTICAL);
		} catch (Exception e) {
			AppLogger.logException("getTitleLayout", e,
					"AddNewProspectActivity", true);
		}
		return layout;
	}

	@Override
	public final int getContentLayoutId() {
		return R.layout.activity_add_new_customer;
	}

	/**
	 * Lists png and jpg files in the app's "Customer Profile" external folder and deletes the
	 * first one whose name contains the fixed marker, then stops. The filter checks only the
	 * ending, so "a.png" and "apng" both pass. If the folder cannot be listed, listFiles returns
	 * null, the loop throws and the exception is only logged.
	 */
	public final void deleteProfileImage() {
		try {
			FilenameFilter filter = new FilenameFilter() {

				@Override
				public boolean accept(File dir, String name) {

					return (name.endsWith("png") || name.endsWith("jpg"));
				}
			};

			File photoDir = this
					.getExternalFilesDir("/Customer Profile");
			File[] photos = photoDir.listFiles(filter);
			for (File photo : photos) {

				if (photo.getName().contains("123456")) {
					photo.delete();
					break;
				}

				if (profileImageName == null || profileImageName.isEmpty()) {

					hasProspectImage();
				}
			}

		} catch (Exception e) {
			AppLogger.logException("deleteCustProfileImage", e, this.getClass()
					.getName(), true);
		}
	}

	/**
	 * Builds the vertical, full-width, gray container that holds one page's blocks; like
	 * createTitleLayout it returns the layout even when styling fails.
	 */
	public final LinearLayout createLinearLayout() {
		LinearLayout linearLayout = new LinearLayout(this);
		try {
			AppLogger.trace("getLinearLayout", "AddNewProspectActivity", 2,
					"TRACE",false);
			LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			linearLayout.setLayoutParams(layoutParam);

			linearLayout.setOrientation(LinearLayout.VERTICAL);
			linearLayout
					.setBackgroundColor(getResources().getColor(R.color.graylight));
			linearLayout.setGravity(Gravity.CENTER_VERTICAL);
		} catch (Exception e) {
			AppLogger.logException("getLinearLayout", e,
					"AddNewProspectActivity", true);
		}
		return linearLayout;
	}

	/**
	 * Turns a stored code into the text shown in a widget, returning "" when nothing matches. For
	 * pick lists it searches getPickListValues by caption: code 1 matches when the value starts
	 * with row[0] and shows row[2], code 2 matches row[1] exactly and shows row[2], and code 34
	 * and all others match row[0] and show row[1]. Sub-type row {"P1", "S7", "Kiosk"} with value
	 * "S7" gives "Kiosk". For position 5 only code 12 is looked up, in streetList by Id.
	 */
	public final String getDisplayValue(ListRowHolder field, String value) {
		String innerValue = "";
		if (field.position == 3) {
			ArrayList<String[]> picklist = getPickListValues(field);
			for (String[] listValue : picklist) {
				if (field.caption.equals(Integer.toString(1))) {
					if (value.startsWith(listValue[0])) {
						innerValue = listValue[2];
						break;
					}
				}
				else if (field.caption.equals(Integer.toString(2))) {
					if (value.equals(listValue[1])) {
						innerValue = listValue[2];
						break;
					}
				}
				else if (field.caption.equals(Integer.toString(34))) {
					if (value.equals(listValue[0])) {
						innerValue = listValue[1];
						break;
					}
				}
				else {
					if (value != null && value.equals(listValue[0])) {

						innerValue = listValue[1];
						break;
					}

				}
			}
		} else if (field.position == 5) {
			int fieldCode = 0;
			try {
				fieldCode = Integer.parseInt(field.caption);
			} catch (Exception ex) {
				// non-numeric codes are treated as 0
			}
			ArrayList<HashMap<String, String>> searchList = null;
			if (fieldCode == 12) {
				searchList = streetList;
			}
			for (HashMap<String, String> hs : searchList) {
				if (hs.get(streetMapKeys[0]).equals(value)) {
					innerValue = hs.get(streetMapKeys[1]);
					break;
				}
			}
		}

		return innerValue;
	}

	/**
	 * Returns the rows for a pick-list field chosen by its numeric caption: 22 area types, 34
	 * beats, 3 to 11 category levels 1 to 9, 37 level 10, 1 outlet types and 2 sub-types, while
	 * any other number reads the field's extraText. A non-numeric caption makes parseInt throw,
	 * which is logged, and null is returned. The activity's own lists are returned, not copies.
	 */
	public final ArrayList<String[]> getPickListValues(ListRowHolder field) {
		ArrayList<String[]> pickUpList = null;
		AppLogger.trace("getPickupListValues ","AddNewProspectActivity",2, "TRACE",false);

		try {

			switch(Integer.parseInt(field.caption)) {
				case 22:
					pickUpList = areaTypeList;
					break;
				case 34:
					pickUpList = beatNameList;
					break;
				case 3:
					pickUpList =categoryList1;
					break;
				case 4:
					pickUpList = categoryList2;
					break;
				case 5:
					pickUpList = categoryList3;
					break;
				case 6:
					pickUpList = categoryList4;
					break;
				case 7:
					pickUpList = categoryList5;
					break;
				case 8:
					pickUpList = categoryList6;
					break;
				case 9:
					pickUpList = categoryList7;
					break;
				case 10:
					pickUpList = categoryList8;
					break;
				case 11:
					pickUpList = categoryList9;
					break;
				case 37:
					pickUpList = categoryList10;
					break;
				case 1:
					pickUpList = outletTypeList;
					break;
				case 2:
					// Sub-types are queried again on every call so the list follows the current
					// hierarchyCode.
					loadSubTypeList(false);
					pickUpList = subTypeList;
					break;
				default:
					// custom values are stored as "code:description" pairs separated by commas
					pickUpList = new ArrayList<>();
					// extraText "A:Alpha,B" gives rows {"A","Alpha"} and {"B","B"}; an empty
					// extraText still yields one row of two empty strings, because splitting ""
					// returns a single empty element.
					String[] customValues = field.extraText.split(",");
					for (String customValue:customValues) {
						String[] vals = customValue.split(":");
						if(vals.length==1)
							pickUpList.add(new String[] { vals[0], vals[0] });
						else if (vals.length > 1)
							pickUpList.add(new String[] { vals[0], vals[1] });
					}
			}

		} catch (Exception e) {
			AppLogger.logException("getPickupListValues", e,
					this.getClass().getSimpleName(),true);
		}
		return pickUpList;
	}
	/**
	 * Sets up the screen in a fixed order: creates the models and adapter, builds the pages and
	 * loads data through setupProspectCustomerBlock, then registers validationReceiver, the page
	 * listener, the offscreen page limit and the developer-options dialog. onDestroy unregisters
	 * the receiver registered here.
	 */
	public final void initialize() {
		try {
			AppLogger.trace("initialize ","AddNewProspectActivity",2, "TRACE",false);
			viewPager = (ViewPager) findViewById(R.id.viewpager);

			prospectModel = new NewCustomerStore();
			pagerAdapter = new FragmentListPagerAdapter(
					getSupportFragmentManager());
			fieldList = new ArrayList<>();
			prospectHelper = new ProspectQueries();
			profileImageName = "";
			try {
				AppLogger.trace("getProspectCustomList ","AddNewProspectActivity",2, "TRACE",false);
				// Block loading has its own try, so a failure there still leaves the receiver and
				// pager listener registered below.
				customFieldBlocks = DbCommon.getCustomerBlocks(4);
				setupProspectCustomerBlock();
			} catch (Exception e) {
				AppLogger.logException("getProspectCustomList", e,
						"AddNewProspectActivity",true);
			}

			// The action string is the one validateProspectDetails passes to RestCallTask, so the
			// server reply reaches validationReceiver; RECEIVER_NOT_EXPORTED keeps other apps from
			// delivering it.
			intentFilter = new IntentFilter();
			intentFilter.addAction("intentActionValidateNewProspect");
			registerReceiver(validationReceiver, intentFilter,
					null, null,
					Context.RECEIVER_NOT_EXPORTED);


			viewPager
					.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
						@Override
						public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

						}

						@Override
						public void onPageScrollStateChanged(int state) {

						}

						@Override
						public void onPageSelected(int position) {
							// Reaching the last page replaces the next item with map (21), photo
							// (18) and done (27), the same bar onToolbarMenuItemSelected sets
							// after a next tap.
							if (position == pagerAdapter.getCount() - 1) {
								setActionBar(Arrays.asList(21, 18),
										!isEditMode ? getResources().getString(
												R.string.TitleText_AddProspectCustomer) :
												getResources().getString(R.string.TitleText_EditProspectCustomer),
										1, 27);
							}
						}
					});

			if (!fieldList.isEmpty()) {
				// Keeps up to fieldList.size() pages on each side of the current one alive, so
				// nearby pages are not destroyed when swiped away.
				viewPager.setOffscreenPageLimit(fieldList.size());
			}
			gpsDialog = CommonUtils.showDeveloperOptionDisabledDialog(this);
		} catch (Exception e) {
			AppLogger.logException("initialize", e,
					"AddNewProspectActivity",true);
		}
	}

	/**
	 * Checks for "<routeKey>_<prospectId>.jpg" in the "Customer Profile" folder; with routeKey
	 * "R5" and prospectId "77" that is "R5_77.jpg", and a null prospectId becomes the text "null"
	 * in the name. Returns false when the folder is missing or on any exception.
	 */
	public final boolean hasProspectImage() {

		boolean isExist = false;
		try {
			File photoDir = this
					.getExternalFilesDir("/Customer Profile");
			if (photoDir.exists()) {
				File photo = new File(photoDir.getPath(),
						RouteRepository.routeKey
								+ "_" + prospectId + ".jpg");
				isExist = photo.exists();
			}

		} catch (Exception e) {
			AppLogger.logException("isImageExist", e, this.getClass()
					.getSimpleName().toString(),true);
		}
		return isExist;

	}

	/**
	 * Loads every lookup list, with loadPickListData last because it copies the finished lists
	 * into each pick-list widget's TableData.rows. Both loadSubTypeList calls are needed: true
	 * fills outletTypeList and false fills subTypeList.
	 */
	public final void loadAndInitializeData() {
		try {
			AppLogger.trace("loadAndInitializeData ","AddNewProspectActivity",2, "TRACE",false);
			loadSubTypeList(true);
			loadSubTypeList(false);
			loadBeatNames();
			loadCategoryData();
			loadStreetData();
			loadAreaTypes();
			loadPickListData();


		} catch (Exception e) {
			AppLogger.logException("loadAndInitializeData", e,
					"AddNewProspectActivity",true);
		}
	}

	/**
	 * Reloads area types from DbCommon.getReasons(50). The list is cleared first so repeated calls
	 * do not duplicate rows, and the cursor is closed in finally.
	 */
	public final void loadAreaTypes() {

		Cursor areaTypeCursor = null;
		try {
			if (areaTypeList == null)
				areaTypeList = new ArrayList<>();
			areaTypeList.clear();

			areaTypeCursor = DbCommon.getReasons(50);
			if (areaTypeCursor != null) {
				if (areaTypeCursor.moveToFirst()) {
					do {

						String areaTypeCode = areaTypeCursor.getString(areaTypeCursor
								.getColumnIndexOrThrow("ListIDCode"));
						String areTypeDescription = areaTypeCursor.getString(areaTypeCursor
								.getColumnIndexOrThrow("Description"));

						areaTypeList.add(new String[] { areaTypeCode, areTypeDescription });

					} while (areaTypeCursor.moveToNext());
				}
			}
		} catch (Exception e) {
			AppLogger.logException("loadAreaTypeDetails", e, this.getClass()
					.getSimpleName(),true);
		} finally {
			if (areaTypeCursor != null) {
				areaTypeCursor.close();
			}
		}
	}

	/**
	 * Reads the distinct beats of the route sequence, skipping rows whose InRoutePlan is -1 (a
	 * null InRoutePlan counts as 0 and is kept); null names become empty strings and rows are
	 * ordered by name. A failed query is logged and leaves the list empty.
	 */
	public final void loadBeatNames() {

		Cursor beatCursor = null;
		try {
			if (beatNameList == null)
				beatNameList = new ArrayList<>();
			beatNameList.clear();

			try {
				beatCursor = SyncState.getInstance().getDatabase()
						.getRecordsByQuery("SELECT DISTINCT BM.BeatID AS BeatID, COALESCE(BM.BeatName, '') AS BeatName FROM RtRouteSequence AS RS LEFT OUTER JOIN RtBeatMaster AS BM ON BM.BeatID = RS.BeatID WHERE COALESCE (InRoutePlan, 0) != -1 ORDER BY BeatName");
			} catch (Exception e) {
				AppLogger.logException("getBeatName", e, "DbCommon", true);
			}
			if (beatCursor != null) {
				if (beatCursor.moveToFirst()) {
					do {

						// BeatID is read as an int and stored as its decimal text, so codes
						// compare as strings in getDisplayValue and the pickers.
						String beatId = String.valueOf(beatCursor.getInt(beatCursor
								.getColumnIndexOrThrow("BeatID")));
						String beatName = beatCursor.getString(beatCursor
								.getColumnIndexOrThrow("BeatName"));

						beatNameList.add(new String[] { beatId, beatName });

					} while (beatCursor.moveToNext());
				}
			}
		} catch (Exception e) {
			AppLogger.logException("loadBeatNameDetails", e, this.getClass()
					.getSimpleName(),true);
		}finally {
			if (beatCursor != null) {
				beatCursor.close();
			}
		}

	}

	/**
	 * Empties the ten category lists, then queries each level from 1 to 10 with
	 * AppConfig.categoryFilter and appends {CategoryNumber, CategoryDescription} rows to the list
	 * with the same number.
	 */
	public final void loadCategoryData() {
		Cursor categoryCursor = null;
		try {
			AppLogger.trace("loadCategoryData ","AddNewProspectActivity",2, "TRACE",false);
			if (categoryList1 == null)
				categoryList1 = new ArrayList<>();
			categoryList1.clear();

			if (categoryList2 == null)
				categoryList2 = new ArrayList<>();
			categoryList2.clear();

			if (categoryList3 == null)
				categoryList3 = new ArrayList<>();
			categoryList3.clear();

			if (categoryList4 == null)
				categoryList4 = new ArrayList<>();
			categoryList4.clear();

			if (categoryList5 == null)
				categoryList5 = new ArrayList<>();
			categoryList5.clear();

			if (categoryList6 == null)
				categoryList6 = new ArrayList<>();
			categoryList6.clear();

			if (categoryList7 == null)
				categoryList7 = new ArrayList<>();
			categoryList7.clear();

			if (categoryList8 == null)
				categoryList8 = new ArrayList<>();
			categoryList8.clear();

			if (categoryList9 == null)
				categoryList9 = new ArrayList<>();
			categoryList9.clear();

			if (categoryList10 == null)
				categoryList10 = new ArrayList<>();
			categoryList10.clear();

			for (int i = 1; i <= 10; i++) {
				categoryCursor = DbCommon.getCategoryDetails(i, AppConfig.categoryFilter);
				if (categoryCursor != null) {
					if (categoryCursor.moveToFirst()) {
						do {

							String categoryCode = categoryCursor.getString(categoryCursor
									.getColumnIndexOrThrow("CategoryNumber"));
							String categoryDesc = categoryCursor.getString(categoryCursor
									.getColumnIndexOrThrow("CategoryDescription"));

							String[] catData = {categoryCode,categoryDesc};

							switch (i) {
								case 1:
									categoryList1.add(catData);
									break;
								case 2:
									categoryList2.add(catData);
									break;
								case 3:
									categoryList3.add(catData);
									break;
								case 4:
									categoryList4.add(catData);
									break;
								case 5:
									categoryList5.add(catData);
									break;
								case 6:
									categoryList6.add(catData);
									break;
								case 7:
									categoryList7.add(catData);
									break;
								case 8:
									categoryList8.add(catData);
									break;
								case 9:
									categoryList9.add(catData);
									break;
								case 10:
									categoryList10.add(catData);
									break;
							}
						} while (categoryCursor.moveToNext());
					}
					// Each level's cursor is closed before the next query replaces the variable;
					// the finally block covers a cursor left open when a level throws.
					categoryCursor.close();
				}
			}
		} catch (Exception e) {
			AppLogger.logException("loadCategoryData", e,
					"AddNewProspectActivity",true);
		}
		finally {
			if(categoryCursor != null) {
				categoryCursor.close();
			}
		}
	}

	/**
	 * Sets TableData.rows on the widget of every pick-list field (position 3) in fieldList;
	 * pickListListener and both validators read those rows.
	 */
	public final void loadPickListData() {
		try {
			AppLogger.trace("loadPickListData ","AddNewProspectActivity",2, "TRACE",false);
			for (ListRowHolder formField : fieldList) {
				if (formField.position == 3) {
					ArrayList pickUpList = getPickListValues(formField);
					((TableData) formField.container.getTag()).rows = pickUpList;
				}

			}

		} catch (Exception e) {
			AppLogger.logException("loadPickListData", e,
					"AddNewProspectActivity",true);
		}
	}

	/**
	 * Builds the form from customFieldBlocks. Each block gets a caption row and its fields in a
	 * container shared with the other blocks of the same color, and each color group becomes one
	 * pager page. New fields are collected into fieldList and get listeners by type, the lookup
	 * lists are loaded and, in edit mode, the stored prospect is shown. It needs viewPager and
	 * pagerAdapter to exist already.
	 */
	public final void setupProspectCustomerBlock() {
		try {
			getIntent().getIntExtra("PositionId", -1);
			getIntent().getIntExtra("FilterId", -1);
			if(getIntent().getStringExtra("ProspectId") != null)
				prospectId = getIntent().getStringExtra("ProspectId");

			prospectHelper = new ProspectQueries();
			AppLogger.trace("setPropectCustomerBlock ","AddNewProspectActivity",2, "TRACE",false);
			// -1 marks that no block has been seen yet, so the first block neither emits a page
			// nor reuses a container.
			int currentColorGroup = -1;
			LinearLayout containerLayout = null;

			CardRow cardRow = null;
			ViewGroup view = null;
			// blocks sharing a color index are placed on the same page
			for(CardRow rowBlock : customFieldBlocks) {
				// A color change closes the previous group, whose page is made from cardRow, the
				// group's last block, whose container is the group's shared layout. With colors 1,
				// 1, 2 the first page is emitted when the third block arrives and the second one
				// after the loop.
				if(currentColorGroup != -1 && currentColorGroup != rowBlock.colorIndex) {
					AddNewCustomerFragment fragment = AddNewCustomerFragment
							.newInstance(cardRow);
					pagerAdapter.addFragment(fragment);
				}
				view = createTitleLayout(this);
				CustomBlockBuilder blockBuilder = new CustomBlockBuilder(this);

				TextView routeCaptionTextView = blockBuilder.createRouteTextView();

				// English or unset language shows the block's subtitle, any other language its
				// caption.
				routeCaptionTextView.setText(AppPreferences.language == null
						|| AppPreferences.language.length() == 0
						|| AppPreferences.language
						.equalsIgnoreCase(AppConstants.englishLabel)
						? rowBlock.subtitle : rowBlock.caption);
				view.addView(routeCaptionTextView);

				CustomizedFormBuilder customizedFormBuilder = new CustomizedFormBuilder(
						this, 4);

				// A new container starts only with a new color, so blocks of one color stack in
				// the same layout.
				if (currentColorGroup != rowBlock.colorIndex) {
					containerLayout = createLinearLayout();
				}

				containerLayout.addView(view);
				// Fields are looked up by the block's upper-cased, trimmed title; only an empty
				// result falls back to the ADD_EDIT_PROSPECT layout, while null is left as it is.
				currentFormFields = customizedFormBuilder.loadCustomizedData(
						this, containerLayout, rowBlock.title.toUpperCase()
								.trim());
				if (currentFormFields != null
						&& currentFormFields.size() == 0) {
					currentFormFields = customizedFormBuilder
							.loadCustomizedData(this, containerLayout,
									"ADD_EDIT_PROSPECT");
				}

				if (currentFormFields != null && !currentFormFields.isEmpty()) {

					// Fields whose headerText is already in fieldList are skipped, so each column
					// is validated and duplicate-checked once.
					for (ListRowHolder field : currentFormFields) {

						String colName = field.headerText;
						boolean isExists = false;

						for (ListRowHolder listedField : fieldList) {

							if (listedField.headerText.equals(colName)) {
								isExists = true;
								break;
							}

						}
						if (!isExists) {

							fieldList.add(field);
						}
					}
				}

				rowBlock.container = containerLayout;
				currentColorGroup = rowBlock.colorIndex;
				cardRow = rowBlock;
			}
			// Emits the page for the final color group, which no color change closed.
			if (cardRow != null) {
				AddNewCustomerFragment fragment = AddNewCustomerFragment
						.newInstance(cardRow);
				pagerAdapter.addFragment(fragment);

			}

			viewPager.setAdapter(pagerAdapter);
			// With more than one page the bar offers next (25) instead of done; a single page
			// keeps the bar set in onCreate.
			if (pagerAdapter.getCount() > 1) {
				setActionBar(Arrays.asList(21, 18),
						!isEditMode ? getResources().getString(
								R.string.TitleText_AddProspectCustomer) :
								getResources().getString(R.string.TitleText_EditProspectCustomer),
						1, 25);
			}

			// Listeners are chosen by field code: 1 gets hierarchy, 2 gets sub-type and 34 gets
			// spinner. 35 and 36 get no listener, and every other pick list gets the generic
			// chooser.
			for (ListRowHolder formField : fieldList) {

				if (formField.position == 3) {

					if (formField.caption.equals(String.valueOf(1))) {
						hasHierarchyField = true;
						formField.container
								.setOnClickListener(hierarchyListener);

					} else if (formField.caption.equals(String.valueOf(2))) {

						formField.container.setOnClickListener(subTypeListener);

					} else if (formField.caption.equals(String.valueOf(34))) {
						formField.container
								.setOnClickListener(spinnerListener);
					}  else if (formField.caption.equals(String.valueOf(35))
							|| formField.caption.equals(String.valueOf(36))) {

						continue;
					}
					else {

						formField.container.setOnClickListener(pickListListener);
					}
				} else if (formField.position == 2) {

					// Text fields for State, City, Zip, CategoryCode3 and CategoryCode4, and text
					// fields with caption 1 or 2, get fixed text and are disabled so they cannot
					// be typed in; date fields (position 4) get dateClickListener.
					if (formField.headerText.equals("State")) {

						((EditText) formField.container).setText("state");
						((EditText) formField.container)
								.setEnabled(false);

					}
					else if (formField.headerText.equals("City")) {

						((EditText) formField.container).setText("city");
						((EditText) formField.container)
								.setEnabled(false);

					}
					else if (formField.headerText.equals("Zip")) {
						((EditText) formField.container).setText("12345");
						((EditText) formField.container)
								.setEnabled(false);

					}
					else if (formField.headerText.equals("CategoryCode3")) {

						((EditText) formField.container).setText("district");
						((EditText) formField.container)
								.setEnabled(false);

					}
					else if (formField.headerText.equals("CategoryCode4")) {

						((EditText) formField.container).setText("sub_district");
						((EditText) formField.container)
								.setEnabled(false);

					}
					else if (formField.caption.equals(Integer.toString(1)) || formField.caption.equals(Integer.toString(2))) {

						((EditText) formField.container).setText("TRDLRTLRTRT");
						((EditText) formField.container)
								.setEnabled(false);

					}

				}

				else if (formField.position == 4) {

					((Button) formField.container)
							.setOnClickListener(dateClickListener);
				}
			}

			// With a hierarchy field present, isDataLoaded stays false here and is set only when
			// loadProspectData reads a stored row.
			if (!hasHierarchyField) {
				isDataLoaded = true;
			}

			// Lists are loaded after fieldList is complete so loadPickListData reaches every
			// pick-list field; onCreate calls it once more after initialize.
			loadAndInitializeData();

			// isEditMode was set in onCreate before initialize, so it is already valid here;
			// without a prospectId the form stays empty.
			if (isEditMode == true) {
				if (prospectId != null)
					loadProspectData();
			}

		} catch (Exception e) {
			AppLogger.logException("setPropectCustomerBlock", e,
					"AddNewProspectActivity",true);
		}
	}


	/**
	 * Fills the form from the RtProspectDetails row whose ProspectID is prospectId. Each field in
	 * currentFormFields takes the column named by its headerText. Text, pick-list and street
	 * fields show their display value and keep the raw code in TableData.header. Every widget is
	 * locked unless IsNew is 1. No row, or a failed query, leaves the form as it was.
	 */
	public final void loadProspectData() {
		Cursor custCursor = null;
		try {
			LinkedHashMap<String, String> params = new LinkedHashMap<>();
			try {
				// The prospect id is bound through the parameter map to the '?ProspectID'
				// placeholder inside the quoted literal of the query.
				params.put("\\?ProspectID", prospectId);
				custCursor = SyncState.getInstance().getDatabase().getRecordsWithParams(
						"SELECT * FROM RtProspectDetails WHERE ProspectID = '?ProspectID'", params);
			} catch (Exception e) {
				AppLogger.logException("getNewProspectCustomerData", e,
						ProspectQueries.class.getSimpleName(), true);
				custCursor = null;
			}
			if (custCursor != null && custCursor.moveToFirst()) {
				isNewProspect = custCursor.getInt(custCursor.getColumnIndexOrThrow("IsNew"));
				// The stored position is what submitProspect saves, unless a new fix replaces it.
				savedLatitude = custCursor.getDouble(custCursor.getColumnIndexOrThrow("GeoCodeX"));
				savedLongitude = custCursor.getDouble(custCursor.getColumnIndexOrThrow("GeoCodeY"));

				// The stored HierarchyCode is passed through getOutletType before it becomes
				// hierarchyCode.
				app.sales.RouteRepository hierarchyRepository = new app.sales.RouteRepository(0);
				hierarchyCode = hierarchyRepository.getOutletType(custCursor.getString(custCursor
						.getColumnIndexOrThrow("HierarchyCode")));
				isDataLoaded = true;

				// Sub-types are reloaded only now, so they are the children of the loaded
				// hierarchyCode.
				loadSubTypeList(false);
				String val;
				for (ListRowHolder field : currentFormFields) {
					if (field.headerText != null
							&& !field.headerText.equals("")) {
						val = custCursor.getString(custCursor
								.getColumnIndexOrThrow(field.headerText));

					} else {
						// A field without a column still gets a value: the outlet type shows
						// hierarchyCode, the others their own extraText.
						if(field.caption.equals(Integer.toString(1))) {
							val = hierarchyCode;
						}
						else {
							val = field.extraText;
						}
					}
					// only new prospects stay editable
					switch (field.position) {
						case 2:

							((EditText) field.container).setText(val);
							if (isNewProspect != 1) {
								((EditText) field.container).setFocusable(false);
								((EditText) field.container).setFocusableInTouchMode(false);
								((EditText) field.container).setClickable(false);
							}
							break;
						case 3:
							((EditText) field.container).setText(getDisplayValue(
									field, val));
							((TableData) field.container.getTag()).header = val;
							// The sub-type widget also gets the freshly filtered rows, so its
							// picker offers only children of the loaded outlet type.
							if (field.caption.equals(Integer.toString(2))) {
								getDisplayValue(field, val);
								ArrayList pickUpList = getPickListValues(field);
								((TableData) field.container.getTag()).rows = pickUpList;
							}
							if (isNewProspect != 1) {
								((EditText) field.container).setFocusable(false);
								((EditText) field.container).setFocusableInTouchMode(false);
								((EditText) field.container).setClickable(false);
							}
							break;
						case 5:
							((EditText) field.container).setText(getDisplayValue(
									field, val));
							((TableData) field.container.getTag()).header = val;
							if (isNewProspect != 1) {
								((EditText) field.container).setFocusable(false);
								((EditText) field.container).setFocusableInTouchMode(false);
								((EditText) field.container).setClickable(false);
							}
							break;
						case 4:
							// Dates are stored as yyyy-MM-dd and shown in the pattern before the
							// first colon of extraText; with extraText "MM-dd-yyyy:x" the pattern
							// is "MM-dd-yyyy". A null extraText throws and an empty pattern is
							// replaced, and both fall back to dd/MM/yyyy. An empty stored date
							// leaves the button untouched.
							if (val != null && !val.equals("")) {
								String dateFormat;
								try {
									dateFormat = field.extraText.split(":")[0];
								} catch (Exception e) {
									dateFormat = "dd/MM/yyyy";
								}
								if (dateFormat == null || dateFormat.equals("")) {
									dateFormat = "dd/MM/yyyy";
								}
								Calendar cal = Calendar.getInstance();
								cal.setTime(CommonUtils.convertStrToDate(val, "yyyy-MM-dd"));
								((Button) field.container).setText(CommonUtils.formatDate(
										dateFormat, cal.getTime()));
								((TableData) field.container.getTag()).header = val;
								if (isNewProspect != 1) {
									((Button) field.container).setFocusable(false);
									((Button) field.container).setFocusableInTouchMode(false);
									((Button) field.container).setClickable(false);
								}
							}
							break;
						default:
							break;
					}

				}

			}

		} catch (Exception e) {
			AppLogger.logException("loadProspectData", e,
					this.getClass().getSimpleName(),true);
		} finally {
			if (custCursor != null) {
				custCursor.close();
			}
		}
	}

	/**
	 * Rebuilds streetList from RouteVisitRepository.getDistrictList, one insertion-ordered map per
	 * row with "Id" holding StreetCode and "Desc" holding StreetDescription. The keys array is set
	 * before the try, so getDisplayValue can read it even when the query fails.
	 */
	public final void loadStreetData() {
		streetMapKeys = new String[]{"Id", "Desc"};
		Cursor rCursor = null;
		try {
			if (streetList == null) {
				streetList = new ArrayList<HashMap<String, String>>();
			}
			streetList.clear();
			RouteVisitRepository rvr = new RouteVisitRepository(this);
			rCursor = rvr.getDistrictList();
			if (rCursor != null && rCursor.moveToFirst()) {
				do {
					HashMap<String, String> item = new LinkedHashMap<String, String>();
					item.put(streetMapKeys[0], rCursor.getString(rCursor.getColumnIndexOrThrow("StreetCode")));
					item.put(streetMapKeys[1], rCursor.getString(rCursor.getColumnIndexOrThrow("StreetDescription")));
					streetList.add(item);
				} while (rCursor.moveToNext());
				rCursor.close();
			}
		} catch (Exception e) {
			AppLogger.logException("loadStreetData", e,
					this.getClass().getSimpleName(),true);
		} finally {
			if (rCursor != null) {
				rCursor.close();
			}
		}
	}


	/**
	 * Fills outletTypeList (isLevelA true: level A, no parent filter) or subTypeList (false: level
	 * B, limited to hierarchyCode's children when it is non-empty) with {Parent_Hierarchy,
	 * Hierarchy_Code, name} rows. The list is replaced by a new object rather than cleared, so
	 * rows already handed to a widget's TableData keep their old entries until they are assigned
	 * again.
	 */
	public final void loadSubTypeList(boolean isLevelA) {

		Cursor outletCursor = null;
		try {
			if (isLevelA)
				outletTypeList = new ArrayList<>();
			else
				subTypeList = new ArrayList<>();

			if (isLevelA)
				outletCursor = DbCommon.getChildHierarchyCursor(
						AppConfig.hierarchyLevelA, this, null);
			else {
				if (hierarchyCode != null && !hierarchyCode.equals(""))
					outletCursor = DbCommon.getChildHierarchyCursor(
							AppConfig.hierarchyLevelB, this, hierarchyCode);
				else
					outletCursor = DbCommon.getChildHierarchyCursor(
							AppConfig.hierarchyLevelB, this, null);
			}


			// the name column in the current language is read first, the other one is the fallback
			String nameColumn = "Hierarchy_NameA";
			String nameColumnLang = "Hierarchy_Name";
			// Unset or English language reads Hierarchy_Name first with Hierarchy_NameA as
			// fallback; other languages reverse the two.
			if (AppPreferences.language == null
					|| AppPreferences.language.length() == 0
					|| AppPreferences.language
					.equalsIgnoreCase(getString(R.string.LblText_English))) {

				nameColumn = "Hierarchy_Name";
				nameColumnLang = "Hierarchy_NameA";
			}


			if (outletCursor != null) {
				if (outletCursor.moveToFirst()) {
					do {

						String subTypeName = outletCursor.getString(outletCursor
								.getColumnIndexOrThrow(nameColumn));
						// A null or empty name in the preferred column falls back to the other
						// column.
						if (subTypeName == null || subTypeName.length() == 0)
							subTypeName = outletCursor
									.getString(outletCursor
											.getColumnIndexOrThrow(nameColumnLang));
						String parentId = outletCursor.getString(outletCursor
								.getColumnIndexOrThrow("Parent_Hierarchy"));
						String outletTypeCode = outletCursor.getString(outletCursor
								.getColumnIndexOrThrow("Hierarchy_Code"));

						if (isLevelA)
							outletTypeList.add(new String[]{parentId, outletTypeCode, subTypeName});
						else
							subTypeList.add(new String[]{parentId, outletTypeCode, subTypeName});
					} while (outletCursor.moveToNext());
				}
				outletCursor.close();
			}
		} catch (Exception e) {
			AppLogger.logException("loadSubTypeList", e, this.getClass()
					.getSimpleName(),true);
		}
	}

	/**
	 * Has three outcomes. With GPS on and developer options off, a GpsCapture reports to
	 * geoHandler and no dialog is shown. With developer options on, gpsDialog is shown unless it
	 * already is. With GPS off, a prompt offers the location settings screen.
	 */
	public final void startGpsCapturing() {
		Dialog dialog;
		try {
			final LocationManager locationManager = (LocationManager)
					getSystemService(Context.LOCATION_SERVICE);
			if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				if (!CommonUtils.isDeveloperOptionEnabled(this)) {

					GpsCapture capture = new GpsCapture(
							this,
							geoHandler,
							false,
							0, false
					);
					capture.startGps();

					// Returning here skips dialog.show below, which runs only for the two dialog
					// branches.
					return;
				} else {
					if (this.gpsDialog.isShowing()) {

						return;
					}
					dialog = this.gpsDialog;
				}

			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getString(R.string.Msg_Prompt))
						.setMessage(getString(R.string.Msg_Gpsturnon))
						.setPositiveButton(getString(R.string.Msg_Yes),
								new DebouncedDialogClickListener() {
									@Override
									public void handleClick(DialogInterface dialog, int id) {
										Intent gpsOptionsIntent = new Intent(
												android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
										startActivity(gpsOptionsIntent);
									}
								})
						.setNegativeButton(getString(R.string.Msg_No),
								new DialogInterface.OnClickListener() {
									public void onClick(final DialogInterface dialog, final int id) {
										dialog.cancel();
									}
								});
				dialog = builder.create();
			}
			dialog.show();
		} catch (Exception e) {
			AppLogger.logException("startGpsCapturing", e, this.getClass()
					.getSimpleName(),true);
		}
	}


	/**
	 * validateInputDetails first checks every field in fieldList. A non-empty
	 * AppConfig.prospectValidateFields then starts the local and server duplicate checks, whose
	 * success reaches processProspect through validationReceiver; an empty one goes straight to
	 * processProspect.
	 */
	private void moveToNext() {

		AppLogger.trace("moveToNext", "AddNewProspectActivity", 2, "TRACE",
				false);
		try {
			if (validateInputDetails()) {

				if(!AppConfig.prospectValidateFields.equals("")) {
					validateCustomerExistence();
				}else {
					processProspect();
				}
			}

		} catch (Exception e) {
			AppLogger.logException("moveToNext", e, "AddNewProspectActivity",
					true);
		}




	}


	/**
	 * In edit mode a prospect with IsNew 1 is saved at once, and any other is closed with
	 * RESULT_OK without writing. A new prospect needs a position: with both CustomerRepository
	 * coordinates at zero, GPS capture starts and geoHandler continues from there. Otherwise the
	 * current fields are validated and the survey opens, and its result leads to submitProspect.
	 */
	public final void processProspect() {
		try {
			if (isEditMode) {
				if (isNewProspect == 1)
					submitProspect();
				else {
					setResult(RESULT_OK);
					finish();
				}
			} else {
				awaitingGeocode = true;
				if (CustomerRepository.geoCodeY == 0
						&& CustomerRepository.geoCodeX == 0) {
					// The session position is zeroed first so geoHandler reads only the new fix,
					// not an earlier one.
					sessionState.longitude = 0.0;
					sessionState.latitude = 0.0;
					startGpsCapturing();
				} else {
					if (validateData()) {
						startProspectSurvey();

					}
				}
			}
		}
		catch (Exception e) {
			AppLogger.logException("processProspect",e,getClass().getSimpleName(),true);
		}

	}

	/**
	 * Builds an SQL condition from the comma-separated column names in
	 * AppConfig.prospectValidateFields, using the value of the first fieldList field whose
	 * headerText equals each name; names with no such field are skipped. For "Name,Phone" with
	 * values Corner's Shop and 555 the condition is "Name = 'Corner''s Shop' AND Phone = '555'". A
	 * match in RtCustomer or RtProspectDetails shows the exists toast, no match sends names and
	 * values to the server, and no matched column shows the name-mismatch toast.
	 */
	public final void validateCustomerExistence() {

		try {
			String validateFields = AppConfig.prospectValidateFields;
			StringBuilder validateValues = new StringBuilder();
			StringBuilder condition = new StringBuilder();
			// isFirst becomes true after the first clause, so every later clause is prefixed with
			// AND.
			boolean isFirst=false;
			String[] validList = validateFields.split(",");
			for(String colName : validList) {

				for (ListRowHolder field : fieldList) {

					String columnName = field.headerText;
					if (!columnName.equals("") && colName.equals(columnName)) {
						String fieldText = CommonUtils.getControlValue(field);
						// quotes are doubled so the value stays a single SQL literal
						String sqlValue = fieldText.replace("'", "''");
						if (!isFirst) {

							isFirst = true;
							condition.append(colName + " = '" + sqlValue + "'");
						} else {
							condition.append(" AND "+colName+" = '" + sqlValue + "'");

						}
						// Server values are built separately, from the trimmed text passed through
						// CommonUtils.replaceInvalidChars, comma-joined in the order of the
						// matched columns.
						validateValues.append(CommonUtils.replaceInvalidChars(fieldText.trim()) + ",");
						break;
					}
				}
			}

			if (!validateValues.toString().equals(""))
			{
				String vals = validateValues.toString();
				// Drops the trailing comma; the buffer is non-empty here, so at least one value
				// and its comma exist.
				vals = vals.substring(0, vals.length() - 1);
				String customerQuery = "SELECT COUNT(*) FROM RtCustomer WHERE " + condition;
				String prospectQuery = "SELECT COUNT(*) FROM RtProspectDetails WHERE " + condition;
				boolean isOutletExist;
				try {
					isOutletExist = SyncState.getInstance().getDatabase().executeScalarLong(customerQuery) > 0
							|| SyncState.getInstance().getDatabase().executeScalarLong(prospectQuery) > 0;
				} catch (Exception e) {
					AppLogger.logException("validateProspectCustomerInfo", e, "DbCommon", true);
					// A failed count is treated as no duplicate, so the server check still runs.
					isOutletExist = false;
				}
				if (!isOutletExist)
					validateProspectDetails(validateFields, vals);
				else
					Toast.makeText(this, getString(R.string.MsgTxt_ProspectExist),
							Toast.LENGTH_SHORT).show();
			}
			else
				Toast.makeText(this, getString(R.string.MsgTxt_ProspectValidationNameNotMatch), Toast.LENGTH_SHORT).show();

		}catch (Exception e) {
			AppLogger.logException("validateCustomerExistence",e,getClass().getSimpleName(),true);
		}
	}

	/**
	 * Posts {"data": {request_time, connection_name, validate_fields, validate_values}} to the
	 * ValidateProspectDetails service at sessionState.webServiceUrl with a progress message,
	 * tagged with the broadcast action that validationReceiver listens for; request_time uses
	 * yyyy-MM-dd HH:mm:ss.
	 */
	public final void validateProspectDetails(String validateFields, String validateValues) {

		try {
			AppLogger.trace("validateProspectDetails", "AddNewProspectActivity", 2, "NAV",false);
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("request_time", CommonUtils.formatCurrentDate("yyyy-MM-dd HH:mm:ss",true));
			jsonObject.put("connection_name", sessionState.sqlConnectionName);
			jsonObject.put("validate_fields", validateFields);
			jsonObject.put("validate_values", validateValues);
			JSONObject parentObject = new JSONObject();
			parentObject.put("data", jsonObject);
			String postData = parentObject.toString();

			RestCallTask resetCallTask = new RestCallTask(this, getResources().getString(R.string.Msg_Checking_prospectStatus), true);
			resetCallTask.execute(new String[]{sessionState.webServiceUrl, "ValidateProspectDetails", "POST", "intentActionValidateNewProspect",postData});
		} catch (Exception e) {
			AppLogger.logException("validateProspectDetails", e, "AddNewProspectActivity", true);
		}
	}

	/**
	 * Handles the server reply to validateProspectDetails, reading the response body and HTTP
	 * status from the extras. For status 200 it acts on the JSON status_id: 1 continues to
	 * processProspect, 53 shows an exists dialog, 5 and 102 show their own toasts and other values
	 * a retry toast. A non-200 status or an empty body shows a failure toast, and a missing
	 * status_id makes parseInt throw, which is only logged.
	 */
	public final BroadcastReceiver validationReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent receivedIntent) {
			if (receivedIntent.getAction() == null)
				return;
			if (receivedIntent.getAction() == "intentActionValidateNewProspect") {
				String data = null;
				try {
					if (receivedIntent.getExtras() != null) {
						data = receivedIntent
								.getExtras()
								.getString(
										"com.evdenor.xnappsalesng.INTENT_DATA_RESTSERVICE_RESPONSE");
					}
					AppLogger.trace("Add new prospect status ::INTENT_ACTION_VALIDATE_PROSPECT",
							"AddNewProspectActivity", 2, "TRACE",false);
					if (!data.isEmpty()) {
						int status = 0;
						if (receivedIntent.getExtras() != null)
							status = receivedIntent
									.getExtras()
									.getInt("com.evdenor.xnappsalesng.INTENT_DATA_RESTSERVICE_STATUS");

						if (status == HttpURLConnection.HTTP_OK) {
							JSONObject jObjResponse = new JSONObject(data);
							int statusId = Integer.parseInt(jObjResponse.optString("status_id"));
							AppLogger.info("Validate Action with StatusId:"+statusId+" Result: "+data,"AddNewProspectActivity");
							switch (statusId) {
								case 1: {

									processProspect();

								}
								break;
								case 5:
								{
									Toast.makeText(AddNewProspectActivity.this, getString(R.string.MsgTxt_DownloadErorr),
											Toast.LENGTH_SHORT).show();
									break;
								}
								case 102: {
									Toast.makeText(AddNewProspectActivity.this, getString(R.string.MsgTxt_InvalidProspectParam),
											Toast.LENGTH_SHORT).show();
								}
								break;
								case 53: {
									AlertDialog.Builder builder = new AlertDialog.Builder(AddNewProspectActivity.this);
									builder.setIcon(android.R.drawable.ic_dialog_alert)
											.setTitle(getString(R.string.Msg_Prompt))
											.setMessage(getString(R.string.MsgTxt_ProspectExist))
											.setPositiveButton(getString(R.string.Msg_Ok), null)
											.show();
								}
								break;
								default: {
									Toast.makeText(AddNewProspectActivity.this, getString(R.string.Msg_tryAgain),
											Toast.LENGTH_SHORT).show();
								}
								break;

							}

						} else {
							AppLogger.info("Add New Prospect API Response Failed ","AddNewProspectActivity");
							Toast.makeText(
									AddNewProspectActivity.this,
									getString(R.string.MsgTxt_ResponseFail),
									Toast.LENGTH_SHORT).show();
						}
					} else {
						AppLogger.info("Add New Prospect Failed Empty Response: Unable to connect to server","AddNewProspectActivity");
						Toast.makeText(AddNewProspectActivity.this,
								getString(R.string.MsgTxt_DownloadErorr),
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					AppLogger.logException("broadcast receiver with Action:"
							+ receivedIntent.getAction(), e,
							"AddNewProspectActivity", true);
				}
			}
		}
	};

	/**
	 * Checks currentFormFields before the survey opens, with the same rules as
	 * validateInputDetails. A required (selected) empty field fails, except a pick list with no
	 * rows; a position 2 field with spanCount 2 must be a valid email when filled; a date may not
	 * be after today. The first failure shows a toast and returns false, and any exception also
	 * returns false.
	 */
	public final boolean validateData() {

		try {

			for (ListRowHolder formField : currentFormFields) {


				String fieldText = CustomerRepository.getFieldText(formField);

				// Every required empty non-pick field fails: spanCount 2 and all others both
				// return false after the footerText toast.
				if (formField.selected && fieldText.equals("")) {
					if(formField.position != 3) {
						if (formField.spanCount == 2)
						{
							if (fieldText.equals("")) {

								Toast.makeText(this, formField.footerText, Toast.LENGTH_SHORT)
										.show();
								return false;
							}

						}
						else
							Toast.makeText(this, formField.footerText, Toast.LENGTH_SHORT).show();

						return false;
					}
					else {
						// An empty pick list that has rows fails; one without any rows is let
						// through, since nothing could be chosen.
						if(((TableData)formField.container.getTag()).rows.size() > 0)
						{
							Toast.makeText(this, formField.footerText, Toast.LENGTH_SHORT).show();
							return false;
						}
					}
				}

				if (formField.position == 2) {

					// The special-character cleanup runs on the widget, but fieldText was read
					// earlier, so the email test uses the text as typed.
					CommonUtils
							.removeSpecialCharsFromText((EditText) formField.container);
					if (formField.spanCount == 2) {

						if (!fieldText.equals("") && !CommonUtils.isValidEmail(fieldText)) {

							Toast.makeText(this,
									getString(R.string.Msg_InvalidEmail), Toast.LENGTH_SHORT)
									.show();
							return false;
						}
					}
				}

				if (formField.position == 4) {
					String dateVal = CommonUtils.getControlValue(formField);

					if (!dateVal.isEmpty()) {
						Calendar c = Calendar.getInstance();
						String strDate = new SimpleDateFormat("yyyy-MM-dd")
								.format(c.getTime());
						SimpleDateFormat dfDate = new SimpleDateFormat(
								"yyyy-MM-dd");
						// Both sides are parsed as yyyy-MM-dd, so the comparison is by day: today
						// passes and tomorrow fails. A value that does not parse in that pattern
						// throws and makes the method return false.
						if (dfDate.parse(strDate).compareTo(
								dfDate.parse(dateVal)) < 0) {

							Toast.makeText(AddNewProspectActivity.this,
									getString(R.string.Msg_FutureDate),
									Toast.LENGTH_SHORT).show();
							return false;
						}
					}
				}


			}
		} catch (Exception e) {
			AppLogger.logException("validateData", e,
					this.getClass().getSimpleName(),true);
			return false;
		}
		return true;
	}

	/**
	 * Checks every field in fieldList, across all pages, before any duplicate check or save; rules
	 * and messages match validateData. Both try blocks log and return false on any exception.
	 */
	public final boolean validateInputDetails() {

		try {
			AppLogger.trace("validateInputDetails", "AddNewProspectActivity",2, "TRACE", false);
			try {
				for (ListRowHolder formField : fieldList) {

					String fieldText = CustomerRepository.getFieldText(formField);

					if (formField.selected && fieldText.isEmpty()) {
						if(formField.position != 3) {
							if (formField.spanCount == 2) {
								if (fieldText.isEmpty()) {
									Toast.makeText(this, formField.footerText, Toast.LENGTH_SHORT)
											.show();
									return false;
								}

							} else
								Toast.makeText(this, formField.footerText, Toast.LENGTH_SHORT).show();
							return false;
						}
						else
						{
							if(((TableData)formField.container.getTag()).rows.size() > 0)
							{
								Toast.makeText(this, formField.footerText, Toast.LENGTH_SHORT).show();
								return false;
							}
						}
					}

					if (formField.position == 2) {


						CommonUtils.removeSpecialCharsFromText((EditText) formField.container);
						if (formField.spanCount == 2) {

							if (fieldText.length() > 0 && !CommonUtils.isValidEmail(fieldText)) {
								Toast.makeText(this,
										getString(R.string.Msg_InvalidEmail), Toast.LENGTH_SHORT)
										.show();

								return false;
							}
						}
					}

					if (formField.position == 4) {
						String dateVal = CommonUtils.getControlValue(formField);

						if (!dateVal.isEmpty()) {
							Calendar c = Calendar.getInstance();
							String strDate = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
							SimpleDateFormat dfDate = new SimpleDateFormat("yyyy-MM-dd");
							if (dfDate.parse(strDate).compareTo(
									dfDate.parse(dateVal)) < 0) {

								Toast.makeText(AddNewProspectActivity.this,
										getString(R.string.Msg_FutureDate),
										Toast.LENGTH_SHORT).show();
								return false;
							}
						}
					}

				}
			} catch (Exception e) {
				AppLogger.logException("validateInputDetails", e, this.getClass()
						.getSimpleName(),true);
				return false;
			}
		} catch (Exception e) {
			AppLogger.logException("validateInputDetails", e, "AddNewProspectActivity",
					true);
			return false;
		}
		return true;
	}

	/**
	 * Copies the saved position into CustomerRepository, then either updates the prospect by
	 * prospectId in edit mode or adds a new one from currentFormFields with customerId 0, typeCode
	 * 1 and customerStatus 1. On success it shows a toast, sets RESULT_OK and finishes; an
	 * exception is logged and the screen stays open.
	 */
	public final void submitProspect() {
		try {
			// savedLatitude goes to geoCodeX and savedLongitude to geoCodeY, the same pairing
			// loadProspectData reads from GeoCodeX and GeoCodeY.
			CustomerRepository.geoCodeX = savedLatitude;
			CustomerRepository.geoCodeY = savedLongitude;

			if (isEditMode) {

				// Update the prospect
				ProspectQueries.updateNewProspect(currentFormFields, prospectId);
				Toast.makeText(this, getString(R.string.Msg_UpdateSuccess),
						Toast.LENGTH_SHORT).show();
			} else {

				prospectModel.customerId = 0;
				prospectModel.typeCode = 1;
				prospectModel.customerStatus = 1;
				prospectModel.addNewProspectCustomer(currentFormFields);
				Toast.makeText(this, getString(R.string.Msg_AddSuccess),
						Toast.LENGTH_SHORT).show();

			}
			setResult(RESULT_OK);
			finish();
		} catch (Exception e) {
			AppLogger.logException("btnDone", e, this.getClass().getSimpleName(),true);
		}
	}

	// Handler receiving GPS data: 0 = location captured, 2 = capture finished, anything else = timeout
	public final Handler geoHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {

			try {
				// For a new prospect, messages 0 and 2 open the survey only when both coordinates
				// are non-zero, validateData passes and awaitingGeocode is still set.
				switch (message.what) {
					// A fix in edit mode saves a prospect with IsNew 1 and closes any other with
					// RESULT_OK.
					case 0:

						Toast.makeText(AddNewProspectActivity.this, getString(R.string.Msg_ProspectGeoCodeSuccessfull), Toast.LENGTH_LONG).show();
						capturedLongitude = sessionState.longitude;
						capturedLatitude = sessionState.latitude;
						savedLatitude = capturedLongitude;
						savedLongitude = capturedLatitude;
						if (isEditMode) {
							if(isNewProspect == 1)
								submitProspect();
							else {
								setResult(RESULT_OK);
								finish();
							}
						} else {
							if (capturedLongitude != 0 && capturedLatitude != 0) {

								boolean valid = validateData();
								if (valid && awaitingGeocode) {
									awaitingGeocode = false;
									startProspectSurvey();

								}
							}
						}
						break;
					// Capture finished: a zero pair shows a not-geocoded toast, and edit mode
					// closes with RESULT_OK without saving.
					case 2: {
						capturedLatitude = sessionState.latitude;
						capturedLongitude = sessionState.longitude;
						if (capturedLatitude == 0.0 && capturedLongitude == 0.0) {
							Toast.makeText(AddNewProspectActivity.this, getString(R.string.LblText_Location_Not_Geocoded), Toast.LENGTH_LONG).show();
						}
						if (isEditMode) {
							setResult(RESULT_OK);
							finish();
						} else {
							if (capturedLongitude != 0 && capturedLatitude != 0) {

								boolean valid = validateData();
								if (valid && awaitingGeocode) {
									awaitingGeocode = false;
									startProspectSurvey();

								}
							}
						}

					}
					break;
					// Any other message is treated as a timeout and shows the GPS failure dialog.
					default:
						showGpsFailedDialog(AddNewProspectActivity.this
								.getString(R.string.LblText_GpsTimeOut));
						break;
				}
			} catch (Exception e) {
				// An exception while handling a message also ends in the failure dialog, besides
				// being logged.
				showGpsFailedDialog(AddNewProspectActivity.this
						.getString(R.string.LblText_GpsExceptionOccured));
				AppLogger.logException("updateHandler", e,
						getClass().getSimpleName(),true);
			}
		}
	};

	/**
	 * Request code 2 with a granted first result opens the camera for
	 * CustomerRepository.customerCode. A denied first result shows the camera-permission toast
	 * whatever the code, a granted result for another code does nothing, and an empty result array
	 * is ignored.
	 */
	@Override
	public final void onRequestPermissionsResult(int requestCode,
										   String[] permissions, int[] grantResults) {

		try {
			if (grantResults.length > 0) {
				if (requestCode == 2
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					capturePhoto(CustomerRepository.customerCode);
				} else if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
					Toast.makeText(this,
							getString(R.string.Msg_ProvideCameraPermission), Toast.LENGTH_LONG).show();
					return;
				}
			}
		} catch (Exception e) {
			AppLogger.logException("onRequestPermissionsResult", e, this
					.getClass().getSimpleName(),true);
		}
	}

	/**
	 * Opens a single-choice dialog for generic pick lists. The widget's TableData supplies the
	 * fieldList index (rowCount) and the {code, name} rows, and the row whose name equals the
	 * current text is preselected. The title is the field's subtitle in English or unset language,
	 * otherwise its valueText, and empty when that is missing. Picking writes the name to the
	 * widget and the code to TableData.header and to the field's extraText.
	 */
	public final View.OnClickListener pickListListener = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {
			try {
				AppLogger.trace("OnClickListener::onSpnButtonClick",
						"AddNewProspectActivity", 2, "TRACE",false);

				// We use tag to hold flags on the status of the field in one
				// of its parameters. For all button tags it's of type TableData
				TableData buttonData = (TableData) v.getTag();

				final ListRowHolder fld = fieldList.get(buttonData.rowCount);

				if (fld == null)
					return;

				final EditText text = (EditText) v;
				// Values to populate the spinner
				final ArrayList<String[]> values = buttonData.rows;
				String[] names = new String[values.size()];
				int selectedItem = DEFAULT_CONST;
				// When several rows share the shown name, the last one is preselected.
				for (int i = 0; i < names.length; i++) {
					names[i] = values.get(i)[1];
					if (values.get(i)[1].equals(text.getText().toString())) {
						selectedItem = i;
					}
				}

				String title = "";
				if (AppPreferences.language == null
						|| AppPreferences.language.length() == 0
						|| AppPreferences.language
						.equalsIgnoreCase(getString(R.string.LblText_English))) {
					if (fld.subtitle != null && !fld.subtitle.isEmpty()) {
						title = fld.subtitle;
					}
				} else {
					if (fld.valueText != null && !fld.valueText.isEmpty()) {
						title = fld.valueText;
					}
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(AddNewProspectActivity.this);
				builder.setTitle(title);
				builder.setSingleChoiceItems(names, selectedItem, new DebouncedDialogClickListener() {
					@Override
					public void handleClick(DialogInterface dialog, int item) {
						text.setText(values.get(item)[1]);
						TableData header = (TableData) text.getTag();
						header.header = values.get(item)[0];
						text.setTag(header);

						fieldList.get(header.rowCount).extraText = values.get(item)[0];
						dialog.cancel();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();

			} catch (Exception e) {
				AppLogger.logException("onSpnButtonClick", e,
						getClass().getSimpleName(),true);
			}
		}

	};

	/**
	 * Listener for beat fields (code 34), built with this activity.
	 */
	public final View.OnClickListener spinnerListener = new ProspectBeatClickListener(this);

	/**
	 * Opens a date picker at the yyyy-MM-dd value held in TableData.header, or at today when none
	 * is stored. The chosen date is shown and stored as yyyy-MM-dd, not in the display pattern
	 * loadProspectData takes from extraText.
	 */
	public final View.OnClickListener dateClickListener = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {
			try {
				final TableData buttonData = (TableData) v.getTag();
				ListRowHolder fld = fieldList.get(buttonData.rowCount);
				if (fld == null)
					return;
				final Button dateSelector = (Button) v;
				String tableValue = buttonData.header;

				final Calendar cal = Calendar.getInstance();
				if (tableValue != null && !tableValue.equals("")) {
					cal.setTime(CommonUtils.convertStrToDate(tableValue,
							"yyyy-MM-dd"));
				}

				DatePickerDialog dialog = new DatePickerDialog(
						AddNewProspectActivity.this,
						new DatePickerDialog.OnDateSetListener() {

							@Override
							public void onDateSet(DatePicker view, int year,
												  int monthOfYear, int dayOfMonth) {
								Calendar cal = Calendar.getInstance();
								// DatePicker months are zero-based like Calendar's, so they go to
								// cal.set unchanged.
								cal.set(year, monthOfYear, dayOfMonth);

								String dateFormat = "yyyy-MM-dd";
								dateSelector.setText(CommonUtils.formatDate(
										dateFormat, cal.getTime()));
								buttonData.header = CommonUtils.formatDate(
										"yyyy-MM-dd", cal.getTime());

							}
						}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
						cal.get(Calendar.DAY_OF_MONTH));
				dialog.show();

			} catch (Exception e) {
				AppLogger.logException("onDateSelectorClick", e,
						"AddNewProspectActivity",true);
			}
		}

	};

	/**
	 * Listener for outlet-type fields (code 1); its pick also sets hierarchyCode through
	 * showOptionPicker.
	 */
	public final View.OnClickListener hierarchyListener = new HierarchyClickListener(this);

	/**
	 * Listener for sub-type fields (code 2).
	 */
	public final View.OnClickListener subTypeListener = new SubTypeClickListener(this);

	/**
	 * Opens the prospect survey. A new UUID becomes visitKey and ProspectQueries.prospectVisitKey,
	 * a visit with customerId 0 is begun, and SurveyDetailsActivity is started with request code
	 * 1, survey type 5 and "Prospect" as caller. EditSurvey tells it whether the survey was
	 * already answered. A failure to begin the visit is logged and the survey still opens.
	 */
	public final void startProspectSurvey() {
		try
		{
			int surveyId= PromoAdapterContext.getSurveyId();
			visitKey = UUID.randomUUID().toString();
			ProspectQueries.prospectVisitKey = visitKey;
			try {
                CustomerVisitDb customerVisitDb = new CustomerVisitDb(this);
				customerVisitDb.customerId = 0;
				customerVisitDb.beginVisit();
			} catch (Exception e) {
				AppLogger.logException("visitKeyGeneration", e, this.getClass().getSimpleName(), true);
			}
			Intent i = new Intent(this, SurveyDetailsActivity.class);
			i.putExtra("surveyId", surveyId);
			i.putExtra("surveyType", 5);
			i.putExtra("callingClass", "Prospect");
			i.putExtra("prospectId", visitKey);
			boolean isSurveyDone = PromoAdapterContext.isSurveyAnswered(surveyId, false,false);
			if(isSurveyDone)
				i.putExtra("EditSurvey",true);
			else 
				i.putExtra("EditSurvey",false);
			startActivityForResult(i, 1);
		}
		catch (Exception e) {
			AppLogger.logException("startProspectSurvey", e, this.getClass().getSimpleName(), true);
		}
	}


	/**
	 * Any other request code, or a cancelled survey, leaves the form open and unsaved.
	 */
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// the survey finished successfully, so the prospect is saved
		if (requestCode == 1 && resultCode == RESULT_OK) {
			submitProspect();
		}
	}

	/**
	 * On the first page, leaving asks for confirmation only when no profile image name is set and
	 * an image file exists for this prospect; either way, going back is followed by
	 * deleteProfileImage. On later pages, back moves one page back instead of leaving.
	 */
	@Override
	public final void onBackPressed() {
		try {
			if (viewPager.getCurrentItem() == 0) {

				if (profileImageName == null || profileImageName.isEmpty()) {

					if (hasProspectImage()) {
						AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
						alertDialog
								.setTitle(getString(R.string.Msg_DoUWantGoBack));

						alertDialog
								.setMessage(getString(R.string.Msg_DataLost_DoUWantGoBack))
								.setCancelable(false)
								.setPositiveButton(getString(R.string.LblText_Ok),
										new DebouncedDialogClickListener() {
											@Override
											public void handleClick(DialogInterface dialog, int id) {
												AlertDialog alert = (AlertDialog) dialog;
												// The confirm button is disabled at once so a second
												// tap cannot run the exit twice.
												alert.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);

												dialog.dismiss();
												// deleteProfileImage still runs after
												// super.onBackPressed, which starts finishing the
												// activity but does not end this method.
												AddNewProspectActivity.super.onBackPressed();
												deleteProfileImage();
											}
										})
								.setNegativeButton(getString(R.string.Msg_Cancel),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int id) {
												dialog.cancel();
											}
										});

						final AlertDialog dialog = alertDialog.create();
						dialog.show();
					} else {
						super.onBackPressed();
						deleteProfileImage();
					}
				} else {
					super.onBackPressed();
					deleteProfileImage();
				}
			} else
				viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
		} catch (Exception e) {
			AppLogger.logException("onBackPressed", e,
					"AddNewProspectActivity", true);
		}
	}

	/**
	 * isEditMode must be read before initialize, since block setup uses it for titles and prefill.
	 * The first bar has only done (27), and initialize may switch it to next. Lists are loaded
	 * once more after initialize, and the base instance receiver is registered last.
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		try {
			AppLogger.trace("onCreate ", "AddNewProspectActivity", 2, "TRACE",false);
			getIntent().getIntExtra("customer_beatID", 0);

			isEditMode = getIntent().getBooleanExtra(
					"ScreenId", false);
			// A new prospect starts from no customer and no position, as a new customer does.
			if (!isEditMode)
				new CustomerRepository(1, 0);

			setActionBar(null, !isEditMode ? getResources().getString(
					R.string.TitleText_AddProspectCustomer) :
					getResources().getString(R.string.TitleText_EditProspectCustomer),
					1, 27);
			initialize();
			loadAndInitializeData();
			registerInstanceReceiver("AddNewProspectActivity");
		} catch (Exception e) {
			AppLogger.logException("onCreate", e,
					"AddNewProspectActivity", true);
		}
	}

	/**
	 * Both receivers are unregistered in one try, so if the first call throws, the second is
	 * skipped and the error only logged.
	 */
	@Override
	public final void onDestroy() {
		super.onDestroy();
		try {
			unregisterReceiver(validationReceiver);
			unregisterReceiver(baseReceiver);
		}
		catch (Exception e) {
			AppLogger.logException("onDestroy",e,"AddNewProspectActivity", true);
		}
	}

	// 18 = profile photo, 21 = map, 25 = next page, 27 = done
	@Override
	public final void onToolbarMenuItemSelected(int menuId) {
		switch (menuId) {
			// Done starts validation and the save flow through moveToNext.
			case 27:
				AppLogger.trace("eventHandler::Done::Clicked ","AddNewProspectActivity",2, "TRACE",false);
				moveToNext();
				break;
			// A null prospectId becomes an empty string before the image lookup; an existing image
			// opens the profile photo screen, otherwise capturePhoto starts.
			case 18:
				if(prospectId == null)
					prospectId = "";
				if(hasProspectImage()) {

					Intent i = new Intent(this, CustomerProfilePhoto.class);
					i.putExtra("fromWhere", "prospect");
					i.putExtra("customerID", prospectId);
					startActivity(i);
				}
				else
					capturePhoto(String.valueOf(prospectId));
				break;

			case 25:
				AppLogger.trace("eventHandler::MoveToNext::Clicked ","AddNewProspectActivity",2, "TRACE",false);
				// ViewPager clamps the index, so on the last page the step forward leaves the
				// pager where it is; reaching the last page switches the bar to map, photo and
				// done.
				if (viewPager.getCurrentItem() < pagerAdapter.getCount()) {
					viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);

					if (viewPager.getCurrentItem() == pagerAdapter.getCount() - 1) {
						setActionBar(Arrays.asList(21, 18),
								!isEditMode ? getResources().getString(
										R.string.TitleText_AddProspectCustomer) :
										getResources().getString(R.string.TitleText_EditProspectCustomer),
								1, 27);

					}
				}
				break;
			// The map opens only with developer options off and at least one of the GPS or network
			// providers on. A provider query that throws counts as off, and with both off a prompt
			// offers the location settings.
			case 21: {
            	if (CommonUtils.isDeveloperOptionEnabled(this)) {
					if (!gpsDialog.isShowing())
						gpsDialog.show();
				}
				else {
					try {
						LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

						boolean gpsEnabled = false;
						boolean networkEnabled = false;

						try {
							gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
						} catch (Exception ex) {
							gpsEnabled = false;
						}
						try {
							networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
						} catch (Exception ex) {
							networkEnabled = false;
						}

						if (!gpsEnabled && !networkEnabled) {

							AlertDialog.Builder builder = new AlertDialog.Builder(AddNewProspectActivity.this);
							builder.setMessage(getString(R.string.Msg_Gpsturnon));
							builder.setPositiveButton(getString(R.string.Msg_Yes), new LocationSettingsListener(
									AddNewProspectActivity.this));
							builder.setNegativeButton(getString(R.string.Msg_No), new DismissDialogListener()).show();
						}
						else {
							new MapDialogFragment(prospectModel).show(getSupportFragmentManager(), null);
						}
					}
					catch (Exception e) {
						AppLogger.logException("checkGPSStatus", e, getClass().getSimpleName(), true);
					}
				}
				AppLogger.trace("eventHandler::show map::Clicked ","AddNewProspectActivity",2,"TRACE",false);
            }
            break;
			default:
				super.onToolbarMenuItemSelected(menuId);
		}
	}

	/**
	 * The choice dialog of a hierarchy, sub-type or beat field (HierarchyClickListener,
	 * SubTypeClickListener, ProspectBeatClickListener): rows hold the code at codeIndex and the name at
	 * nameIndex. The name goes to the widget, the code to its TableData header and to the field's
	 * value (extraText); a hierarchy pick also becomes hierarchyCode, which narrows the sub-types.
	 */
	public final void showOptionPicker(View v, final ArrayList<String[]> rows, final int codeIndex, final int nameIndex, final boolean isHierarchy) {
		try {
			final TableData buttonData = (TableData) v.getTag();
			final ListRowHolder fld = fieldList.get(buttonData.rowCount);
			// Null rows return without a dialog.
			if (fld == null || rows == null)
				return;
			final EditText text = (EditText) v;
			String[] names = new String[rows.size()];
			int selectedItem = DEFAULT_CONST;
			for (int i = 0; i < names.length; i++) {
				names[i] = rows.get(i)[nameIndex];
				// When several rows share the shown name, the last one is preselected.
				if (names[i].equals(text.getText().toString())) {
					selectedItem = i;
				}
			}
			boolean english = AppPreferences.language == null || AppPreferences.language.length() == 0
					|| AppPreferences.language.equalsIgnoreCase(getString(R.string.LblText_English));
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// Unlike pickListListener, the title is used without a null or empty check.
			builder.setTitle(english ? fld.subtitle : fld.valueText);
			builder.setSingleChoiceItems(names, selectedItem, new DebouncedDialogClickListener() {
				@Override
				public void handleClick(DialogInterface dialog, int item) {
					text.setText(rows.get(item)[nameIndex]);
					buttonData.header = rows.get(item)[codeIndex];
					text.setTag(buttonData);
					fld.extraText = rows.get(item)[codeIndex];
					if (isHierarchy) {
						hierarchyCode = rows.get(item)[codeIndex];
					}
					dialog.cancel();
				}
			});
			builder.create().show();
		} catch (Exception e) {
			AppLogger.logException("showOptionPicker", e, getClass().getSimpleName(), true);
		}
	}
}
