package com.evdenor.xnappsalesng.activities;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.RemoteException;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.widget.NestedScrollView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.evdenor.xnappsalesng.khz.R;

import d8.o_2;

import app.sales.AppConfig;
import app.sales.CustomerRepository;
import app.sales.CustomerSalesStats;
import app.sales.CustomerVisitDb;
import app.sales.DbOrderTransaction;
import app.sales.RouteSettings;

import app.errors.ErrorReporter;

import f.v_2;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import listeners.BlockCompleteListener;
import app.listeners.ConfirmDialogListener;
import listeners.CounterListener;
import listeners.EndVisitListener;
import listeners.HomeActionListener;
import listeners.RetryListener;

import app.logging.AppLogger;

import app.ui.listeners.MapLoader;

import app.model2.JobRecord2;
import app.model2.PendingTask;

import app.db2.DbCommon;

import app.promotion.RouteRepository;

import app.db.TaskQueryHelper;

import ui.ScrollChangeListener;

import app.util.AppConstants;
import app.util.AppPreferences;
import app.util.CommonUtils;
import app.util.CustomizedFormBuilder;

public class CustomerHomeActivity extends BaseNavigationActivity implements HomeActionListener, v8.c_2, ConfirmDialogListener,
		RetryListener, BlockCompleteListener, CounterListener, EndVisitListener {
	/**
	 * Holds the selected division name, set while division values are initialised. Being static,
	 * it outlives this activity.
	 */
	public static String currentCustomerName;
	public static boolean firstLoad;
	public CustomizedFormBuilder blockHelper;
	public int customerStatus;
	public String currentDivisionName;
	public int currentDivisionId;
	public ArrayList<String[]> divisionList;
	public String[] divisionNames;
	public LinearLayout blocksContainer;
	public SupportMapFragment mapFragment;
	public v8.a_2 googleMap;
	public TextView footerTotalView;
	public LinearLayout mapLayout;
	public TextView addressText;
	public TextView phoneText;
	public TextView customerNameText;
	public ImageView callImage;
	public ImageView callIcon;
	public ImageView productAvailIcon;
	public NestedScrollView contentScrollView;
	public boolean busy2;
	public boolean divisionLoaded2;
	public boolean isAutoAddToCart;
	public LinearLayout llPurchasedMoreThenDaysWarning;
	public CustomerRepository customerData;
	public JobRecord2 appSettings;

	public final void initVariables() {
		try {
			firstLoad = false;
			isUpgradeRequired = false;
			gpsAttemptCount = 0;
			appSettings = (JobRecord2) getIntent().getSerializableExtra("com.evdenor.xnappresales.customer.data");
			AppState.FieldConstants = appSettings;
			divisionList = new ArrayList<>();
			visitBlocks = new ArrayList<>();
			customerData = new CustomerRepository(1, 0);
			// appSettings is null when the intent lacks the extra. The exception then lands in the
			// outer catch, and the rest of initialisation is skipped.
			customerData.loadCustomerDetails(appSettings.customerId);

			CustomerRepository.pendingSyncCount = appSettings.pendingSync;
			// Only a sequence number of -2 with a nonzero customer location replaces the
			// repository location.
			if (appSettings.seqNo == -2 && appSettings.customerLocationId != 0) {
				AppLogger.log("New Customer setting locationID as " + appSettings.customerLocationId + " instead of  " + CustomerRepository.locationId,
						"CustomerHomeActivity", 2, "TRACE", false);
				CustomerRepository.locationId = appSettings.customerLocationId;
			}

			getApplicationContext();
			new CustomerSalesStats().loadCustomerSaleData(appSettings.customerId);
			// Copied after the override above so route and customer use the same location.
			RouteRepository.locationId = CustomerRepository.locationId;
			AppLogger.log("Customer selected with Id " + appSettings.customerId + " code: " + appSettings.customerCode + ",Location ID: " + CustomerRepository.locationId
					+ " SeqNo: " + appSettings.seqNo + " Route LocationID: " + RouteRepository.locationId, "CustomerHomeActivity", 2, "TRACE", false);

			blockHelper = new CustomizedFormBuilder(CustomerHomeActivity.this, 10);
			blocksContainer = (LinearLayout) findViewById(R.id.tableLayoutHeader);
			mapLayout = (LinearLayout) findViewById(R.id.mapLayout);
			footerTotalView = (TextView) findViewById(R.id.tvMap);

			footerTotalView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The label text is the toggle state: showing the view-map text means the map
					// is currently hidden.
					if (footerTotalView.getText().toString().equalsIgnoreCase(getString(R.string.LblText_view_map))) {
						// Show the customer's location with a marker coloured by service status
						try {
							AppLogger.log("loadMap started", CustomerHomeActivity.this.getClass().getSimpleName(), 2, "NAV", false);
							customerStatus = appSettings.serviceStatus;
							AppLogger.log("loadMap - service status set: " + customerStatus, CustomerHomeActivity.this.getClass().getSimpleName(),
									2, "NAV", false);
							// The map is drawn only when both coordinates are nonzero. The camera
							// follows latitude and longitude, which a ship-to address may have
							// replaced, while the marker always uses the customer's own geo codes.
							if (latitude != 0.0 && longitude != 0.0) {
								View mapView = mapFragment.Q;
								if (mapView != null) {
									mapView.setVisibility(View.VISIBLE);
								}
								getResources().getDrawable(2131231330);
								new MapLoader(customerStatus, Boolean.FALSE, CustomerHomeActivity.this).drawOnMap(googleMap);
								googleMap.c(wa.a_2.b0(new LatLng(latitude, longitude), 12.0F));
								int markerIcon;
								// Statuses other than 1, 2, 4 and 5 get the default marker.
								if (customerStatus == 1) {
									markerIcon = 2131231329;
								} else if (customerStatus == 4) {
									markerIcon = 2131231327;
								} else if (customerStatus == 5) {
									markerIcon = 2131231328;
								} else if (customerStatus == 2) {
									markerIcon = 2131231326;
								} else {
									markerIcon = 2131231331;
								}
								x8.d_2 markerOptions = new x8.d_2();
								markerOptions.t(new LatLng(CustomerRepository.geoCodeY, CustomerRepository.geoCodeX));
								v_2 icon;
								try {
									s8.f_2 descriptorFactory = v8.b_2.m;
									o_2.j(descriptorFactory, "IBitmapDescriptorFactory is not initialized");
									l8.b_2 iconWrapper = descriptorFactory.k(markerIcon);
									icon = new v_2(iconWrapper);
								} catch (RemoteException ex) {
									throw new x8.g_2(ex);
								}
								markerOptions.n = icon;
								markerOptions.l = CustomerRepository.customerName;
								markerOptions.m = CustomerRepository.address;
								googleMap.a(markerOptions);
							} else {
								View mapView = mapFragment.Q;
								if (mapView != null) {
									mapView.setVisibility(View.GONE);
								}
							}
						} catch (Exception ex) {
							// A drawing failure is reported, but the toggle still switches to the
							// hide-map state below.
							ErrorReporter.report(CustomerHomeActivity.this, "loadMap", ex, true);
						}
						footerTotalView.setText(getString(R.string.LblText_hide_map));
						footerTotalView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_view_less_white, 0);
						mapLayout.setVisibility(View.VISIBLE);
					} else {
						footerTotalView.setText(getString(R.string.LblText_view_map));
						footerTotalView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_view_more_white, 0);
						mapLayout.setVisibility(View.GONE);
					}
				}
			});

			addressText = (TextView) findViewById(R.id.address);
			phoneText = (TextView) findViewById(R.id.phone);
			customerNameText = (TextView) findViewById(R.id.customer);
			callImage = (ImageView) findViewById(R.id.imgCall);
			callIcon = (ImageView) findViewById(R.id.imgVisitCompliance);
			productAvailIcon = (ImageView) findViewById(R.id.imgStockIndicator);

			AppConfig config = new AppConfig();
			config.loadParameters(this, appSettings.paramKey);
			RouteSettings.loadRouteParameters(this, appSettings.paramKey);
			AppState.coverageIndicators.clear();
			AppState.coverageIndicators.addAll(CommonUtils.getCoverageIndicators());

			loadDivisionDetails();

			busy2 = true;
			divisionLoaded2 = false;
			isAutoAddToCart = false;
			findViewById(R.id.addressBackground).setVisibility(View.GONE);
			findViewById(R.id.actual_content).setVisibility(View.GONE);

			BroadcastReceiver gpsReceiver = this.gpsReceiver;
			// Register the receiver for GPS capture, recommendation, SKU list and shelf-watch KPI broadcasts
			IntentFilter filter = new IntentFilter("com.evdenor.xnappsalesng.INTENT_ACTION_GPS_CAPTURE");
			String receiverTag = AppConstants.receiverTag;
			// RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from this app.
			registerReceiver(gpsReceiver, filter, null, null, RECEIVER_NOT_EXPORTED);
			registerReceiver(gpsReceiver, new IntentFilter("com.evdenor.xnappsalesng.INTENT_ACTION_GPS_CAPTURE"), null, null, RECEIVER_NOT_EXPORTED);
			registerReceiver(gpsReceiver, new IntentFilter("intentActionGetProductRecommendation"), null, null, RECEIVER_NOT_EXPORTED);
			registerReceiver(gpsReceiver, new IntentFilter("intentActionGetSmartRecommendation"), null, null, RECEIVER_NOT_EXPORTED);
			registerReceiver(gpsReceiver, new IntentFilter("com.evdenor.xnappsalesng.intentdata.not_purchased_sku_list_vis_block"), null, null, RECEIVER_NOT_EXPORTED);
			registerReceiver(gpsReceiver, new IntentFilter("com.evdenor.xnappsalesng.intentdata.shelfwatch_kpi_url"), null, null, RECEIVER_NOT_EXPORTED);

			CustomerVisitDb.visitKey = 0;

			initProgressDialogs();

			// Assigned after the footer listener is set; that listener reads mapFragment only when
			// clicked.
			mapFragment = (SupportMapFragment) X().D(R.id.mapCustomer);
			mapFragment.d0(this);

			// Call button dials the customer once the CALL_PHONE permission is granted
			callImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String[] permissions = {Manifest.permission.CALL_PHONE};
					// Dials only when the permission is already granted; otherwise this tap places
					// no call.
					if (CommonUtils.arePermissionsGranted(CustomerHomeActivity.this, permissions, 3)) {
						String divisionName = currentCustomerName;
						callPhone();
					}
				}
			});

			contentScrollView = (NestedScrollView) findViewById(R.id.scrollViewNested);
			LinearLayout llAnimLayout = (LinearLayout) findViewById(R.id.llAnimLayout);
			RelativeLayout rlHeaderName = (RelativeLayout) findViewById(R.id.rlHeaderName);
			// Cleared so that loadShipToAddress sets it only when exactly one ship-to address
			// exists.
			DbOrderTransaction.deviceId = null;
			if (AppConfig.geoCodeEnabled == 1) {
				loadShipToAddress();
			}
			alertDialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface i) {
					setSelectedIds(buildOptionMenuItems());
				}
			});
			llPurchasedMoreThenDaysWarning = (LinearLayout) findViewById(R.id.llPurchasedMoreThenDaysWarning);
			AppLogger.debug("getNoSaleCustomerHighlightMode " + AppConfig.noSaleHighlightMode + " getNoOfNoSalesDays " + AppConfig.noSaleDays);
			// A value of 0 or less disables the warning. The difference is taken as absolute. For
			// example, a limit of 30 and a last purchase 45 days away gives 45 > 30, which shows
			// the warning unless the highlight mode is 0. Below the limit the view is left as it
			// is.
			if (AppConfig.noSaleDays > 0) {
				int diff = Math.abs(CommonUtils.getDateDifferenceFromString(appSettings.lastPurchaseDate));
				if (diff > AppConfig.noSaleDays) {
					llPurchasedMoreThenDaysWarning.setVisibility(AppConfig.noSaleHighlightMode == 0 ? View.GONE : View.VISIBLE);
				}
			}
			fetchNotPurchasedSkuList();
			if (AppConfig.recommendationEnabled == 1) {
				callProductRecommendationApi();
				callSmartRecommendationApi();
			}

			if (contentScrollView != null) {
				contentScrollView.setOnScrollChangeListener(new ScrollChangeListener(14, this));
			}
		} catch (Exception e) {
			AppLogger.logException("initVariables", e, "CustomerHomeActivity", true);
		}
	}

	/**
	 * Builds divisionNames and chooses the current division, returning its index.
	 */
	public final int initialiseDivisionValues() {
		String[] divisionTemp = new String[divisionList.size()];
		ArrayList<String> divisionTempList = new ArrayList<>();
		int index = 0;
		try {
			int numOfAvailableDivisionForRole = 0;
			boolean isAddedToList = false;

			for (int i = 0; i < divisionList.size(); i++) {
				// Load default division
				if (AppPreferences.getInt(this, "CurrentDivisionId") == Integer.valueOf(divisionList.get(i)[0]).intValue()) {
					currentDivisionId = Integer.valueOf(divisionList.get(i)[0]);
					currentDivisionName = divisionList.get(i)[1];
					divisionTemp[i] = divisionList.get(i)[1];
				}
				// If division values to be filtered based on App Config setting
				else if (!AppConfig.divisionFilter.trim().equals("")) {
					// Office Account
					if (CustomerRepository.officeAccount == 1) {
						if (!AppConfig.divisionFilter.trim().equalsIgnoreCase(divisionList.get(i)[1])) {
							divisionTempList.add(divisionList.get(i)[1]);
							isAddedToList = true;
						}
					}
					// DrillDown Account
					else {
						if (AppConfig.divisionFilter.trim().equalsIgnoreCase(divisionList.get(i)[1])) {
							divisionTempList.add(divisionList.get(i)[1]);
							isAddedToList = true;
						}
					}
				} else {
					divisionTemp[i] = divisionList.get(i)[1];
				}

				if (AppConfig.divisionFilter.trim().equals("")) {
					if (divisionList.get(i)[1].equals(currentDivisionName)) {
						currentCustomerName = currentDivisionName;
						index = i;
					}
				} else {
					// Position of the current division within the filtered list
					if (divisionList.get(i)[1].equals(currentDivisionName)) {
						currentCustomerName = currentDivisionName;
						index = numOfAvailableDivisionForRole;
					}
					if (isAddedToList) {
						numOfAvailableDivisionForRole++;
						isAddedToList = false;
					}
				}
			}

			// A held order in another division overrides the stored default, so the screen opens
			// on the division already in the cart. The index found here is its position in
			// divisionList.
			if (DbCommon.isHeldOrderExistForCustomer()) {
				if (!DbCommon.isHeldOrderExistWithSameDivisionId(currentDivisionId)) {
					Pair<Integer, String> divisionDetail = DbCommon.getDivisionInCart();
					currentDivisionId = divisionDetail.first;
					currentCustomerName = currentDivisionName = divisionDetail.second;
					// Find index for this division value
					for (int i = 0; i < divisionList.size(); i++) {
						if (divisionList.get(i)[1].equals(currentDivisionName)) {
							index = i;
							break;
						}
					}
				}
			}

			if (!AppConfig.divisionFilter.trim().equals("")) {
				divisionNames = new String[divisionTempList.size()];
				for (int i = 0; i < divisionTempList.size(); i++) {
					divisionNames[i] = divisionTempList.get(i);
				}
			} else {
				divisionNames = divisionTemp;
			}

			//for AuotAddToCart
			isAutoAddToCart = divisionNames.length == 1 ? true : false;
		} catch (Exception e) {
			AppLogger.logException("initialiseDivisionValues", e, "CustomerHomeActivity", true);
		}

		// Stays 0 when nothing matches or an exception occurs.
		return index;
	}

	public final void loadShipToAddress() {
		// Reset first so that no coordinates from an earlier customer survive when no single
		// ship-to is found or the query fails.
		CustomerShipToAddressActivity.shipToLat = 0;
		CustomerShipToAddressActivity.shipToLon = 0;
		try {
			AppLogger.log("isShipToAddressAvailable ", "CustomerHomeActivity", 2, "TRACE", false);
			Cursor shipToAddressCursor = CustomerRepository.getShipToAddresses(this);
			// Only a single ship-to address is picked automatically. With two or more, no ship-to
			// code is set and isShipToAddressSelected is left as it was.
			if (shipToAddressCursor.getCount() > 0) {
				if (shipToAddressCursor.getCount() == 1) {
					if (shipToAddressCursor.moveToFirst()) {
						DbOrderTransaction.deviceId = shipToAddressCursor.getString(shipToAddressCursor.getColumnIndexOrThrow("ShipToCode"));
						CustomerShipToAddressActivity.shipToLat = shipToAddressCursor.getDouble(shipToAddressCursor.getColumnIndexOrThrow("GeoCodeX"));
						CustomerShipToAddressActivity.shipToLon = shipToAddressCursor.getDouble(shipToAddressCursor.getColumnIndexOrThrow("GeoCodeY"));
						if (RouteSettings.param211 == 1 && AppConfig.geoCodeEnabled == 1) {
							// A ship-to at 0,0 leaves the customer's own coordinates in place. One
							// nonzero component is enough to override them.
							if (CustomerShipToAddressActivity.shipToLat != 0 || CustomerShipToAddressActivity.shipToLon != 0) {
								// GeoCodeY is read into shipToLon and GeoCodeX into shipToLat.
								// Latitude therefore takes GeoCodeY and longitude takes GeoCodeX,
								// the same pairing the map marker uses with geoCodeY and geoCodeX.
								latitude = CustomerShipToAddressActivity.shipToLon;
								longitude = CustomerShipToAddressActivity.shipToLat;
							}
						}
						isShipToAddressSelected = true;
					}
				}
			} else {
				// No ship-to rows counts as selected, with no ship-to code and zero coordinates.
				isShipToAddressSelected = true;
				DbOrderTransaction.deviceId = null;
				CustomerShipToAddressActivity.shipToLat = 0;
				CustomerShipToAddressActivity.shipToLon = 0;
			}
		} catch (Exception ex) {
			ErrorReporter.report(this, "isShipToAddrAvailable", ex, true);
		}
	}

	/**
	 * Returns true when a mandatory task for the customer's task keys has no completed response or
	 * its response has expired.
	 */
	public final boolean hasPendingTasks() {
		ArrayList<PendingTask> pendingTasks = new ArrayList<>();

		new TaskQueryHelper(this);
		try {
			// charAt(6) needs param275 to be at least 7 characters long. A shorter value throws
			// into the outer catch, and the method reports no pending tasks. getNumericValue gives
			// -1 for a non-digit, so only a digit above 0 enables the check, and only when
			// param280 is from 3 to 7.
			if (Character.getNumericValue(RouteSettings.param275.charAt(6)) > 0 && (RouteSettings.param280 == 3
					|| RouteSettings.param280 == 4
					|| RouteSettings.param280 == 5
					|| RouteSettings.param280 == 6
					|| RouteSettings.param280 == 7)) {
				AppLogger.log("isTaskPending ", getClass().getSimpleName(), 2, "NAV", false);
				String taskKeys = CustomerRepository.taskKeys;
				LinkedHashMap queryParams = new LinkedHashMap<>();
				Cursor taskCursor;
				try {
					queryParams.put("\\?TaskKeys", taskKeys);
					// COALESCE turns a missing validity into -1, which the check below treats as
					// never expiring. DISTINCT keeps a task listed in several plan rows from being
					// counted twice.
					taskCursor = TaskQueryHelper.dbAccess.getDatabase()
							.executeQuery("SELECT DISTINCT TD.TaskID AS TaskID, COALESCE(TD.ResponseValidityInDays, -1) AS ResponseValidityInDays   FROM xnTaskDefinition AS TD INNER JOIN xnTaskPlanDetail AS TP ON TP.TaskID = TD.TaskID WHERE TD.Mandatory = 1  AND TP.TaskKey IN(?TaskKeys) ",
									queryParams);
				} catch (Exception ex) {
					AppLogger.logException("getTaskMandatoryDetailList", ex, TaskQueryHelper.class.getSimpleName(), true);
					// A failed query is treated as having no mandatory tasks.
					taskCursor = null;
				}
				if (taskCursor != null) {
					if (taskCursor.moveToFirst()) {
						do {
							PendingTask task = new PendingTask();
							task.taskId = taskCursor.getInt(taskCursor.getColumnIndexOrThrow("TaskID"));
							task.responseValidityInDays = taskCursor.getInt(taskCursor.getColumnIndexOrThrow("ResponseValidityInDays"));
							// Rows with a task id of 0 or less are ignored.
							if (task.taskId > 0)
								pendingTasks.add(task);
						} while (taskCursor.moveToNext());
					}
					taskCursor.close();
				}
				// Any mandatory task without a completed response is pending. A completed one
				// becomes pending again once the day difference reaches its validity. For example,
				// a validity of 7 with the last response 7 days back returns true.
				for (int i = 0; i < pendingTasks.size(); i++) {
					if (!hasCompletedTask(pendingTasks.get(i)))
						return true;
					else {
						if (pendingTasks.get(i).responseValidityInDays > 0) {
							String taskDateStr;
							String latestResponseDateStr = TaskQueryHelper.getLatestTaskResponseDate(pendingTasks.get(i).taskId, CustomerRepository.customerId);
							if (latestResponseDateStr != null) {
								try {
									taskDateStr = CommonUtils.formatCurrentDate("yyyy-MM-dd");
									if (CommonUtils.calculateDaysDifference(taskDateStr, latestResponseDateStr) >= pendingTasks.get(i).responseValidityInDays) {
										return true;
									}
								} catch (Exception ex) {
									// A date that cannot be handled is logged, and that task is
									// not counted as pending.
									AppLogger.logException("latestResponseDateStr" + latestResponseDateStr, ex, "CustomerHomeActivity", true);
								}
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			AppLogger.logException("isTaskPending", ex, "CustomerHomeActivity", true);
		}

		return false;
	}
}
