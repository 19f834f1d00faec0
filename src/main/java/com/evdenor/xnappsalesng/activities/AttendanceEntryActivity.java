/*
 * Shows a salesman's attendance for one date and lets a new entry be recorded as a field visit,
 * non-field visit or leave. The date comes from the intent twice: as display text, which
 * checkAttendanceDate compares with today to set isFutureDate, isPastDate and canEdit, and as a
 * key used both to read the stored entries and to prefix startDateTime. loadDateDetails and
 * showSelectedDetails fill the time labels from a stored record, and a horizontal list lets the
 * user switch records when there are several. Tapping a type opens a bottom sheet through
 * openMapDialog, which holds the map, photo, time, reason and beat controls; its Done button
 * validates the fields and writes the entry with insertAttendance. Location arrives from the fused
 * provider, which is requested in onResume and released in onStop, and lands in the latitude and
 * longitude fields that the map callback and marker drag listener also overwrite.
 */
package com.evdenor.xnappsalesng.activities;

import androidx.core.content.ContextCompat;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import app.logging.AppLogger;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.sales.AppConfig;
import app.sales.CustomerQueries;
import app.db2.DbCommon;
import app.listeners.CursorItemClickListener;
import app.ui.listeners.AttendanceDatePickerListener;
import app.ui.listeners.AttendanceEndTimeListener;
import app.ui.listeners.AttendanceViewLoader;
import app.ui2.AttendanceCursorAdapter;
import app.promotion.RouteRepository;
import app.util.CommonUtils;
import app.util.SyncState;
import com.bumptech.glide.Glide;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.evdenor.xnappsalesng.khz.R;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Most fields are public because MapReadyCallback and MarkerDragListener in this package read and
 * write latitude, longitude, currentLatLng and googleMap directly on the activity.
 */
public class AttendanceEntryActivity  extends BaseNavigationActivity {

    public Spinner reasonSpinner,beatSpinner;
    public ArrayList<String> reasonList,beatNames;
    public ArrayAdapter reasonAdapter,beatAdapter;
    public BottomSheetDialog bottomSheetDialog;
    public   DbCommon dbCommon;
    /**
     * imagePath stays empty until a photo is taken or a stored image is reused, and the Done
     * button treats an empty value as no photo; attendanceDate must be in "dd MMMM yyyy" form with
     * English month names, because checkAttendanceDate parses it that way.
     */
    public String imagePath = "",attendanceDate;
    public Bitmap bitmap = null;
    public LinearLayout remarksLayout, reasonLayout;
    public EditText remarksEdit;
    public Button doneButton;
    public TextView timeStartView,  timeEndView, timeView, dateView, fieldVisitTimeView,nonFieldVisitTimeView,sessionView;
    public ImageView cameraImageView, profileImageView;
    public MapView mapView;
    public GoogleMap googleMap;
    public LatLng currentLatLng;
    public static final int DEFAULT_VALUE = 0;
    /**
     * Request code that onActivityResult matches to recognise the camera result.
     */
    private static final int REQUEST_IMAGE = 100;
    public LocationManager locationManager;
    public String bestProvider,imageFileName;
    public File imageDirectory, imageFile;
    public Criteria criteria;
    public FusedLocationProviderClient fusedLocationClient;
    /**
     * Both stay 0 until a fix, a last-known location or a marker drag writes them, and their
     * current values are what insertAttendance saves.
     */
    public double latitude, longitude;
    /**
     * startDateTime is the date key plus " " plus the time in "HH:mm" form, built in
     * setPopUpFieldVisibility; startTimeText and endTimeText are 12-hour "hh:mm a" labels taken
     * from the selected stored record.
     */
    public String currentTimeText, endDateTime, startDateTime, formattedDate, pickedTime,startTimeText,endTimeText,attendanceDateTime;
    /**
     * canEdit is set only in checkAttendanceDate, and only when the date is today; all three date
     * flags stay false until that method runs.
     */
    public boolean canEdit, isFutureDate, isPastDate,isStartVisit;

    public final Handler handler = new Handler();
    /**
     * Stays empty until a reason row with a non-zero ListIDCode is selected, and it is passed to
     * insertAttendance unchanged.
     */
    public String reasonId = "";
    public String fieldImageUrl,nonFieldImageUrl,selectedBeatId,selectedStartDate;
    /**
     * selectedType is the type of the entry being created (1 field, 2 non-field, 3 leave), while
     * attendanceType is the type of the stored record currently displayed.
     */
    public int selectedType,attendanceType;
    public LinearLayout fieldVisitLayout, nonFieldVisitLayout;
    public RecyclerView attendanceRecyclerView;
    public AttendanceCursorAdapter attendanceAdapter;
    /**
     * -1 means no list row has been matched to selectedStartDate yet.
     */
    public int selectedCursorPosition = -1;
    public AlertDialog attendanceDialog;
    /**
     * Kept so the same callback can be removed in onStop and before fetchLastLocation registers a
     * new one.
     */
    private LocationCallback locationUpdateCallback;
    /**
     * Both cursors stay open while their spinner listeners read rows from them, and they are
     * closed when reloaded or in onDestroy.
     */
    private Cursor openReasonCursor;
    private Cursor openBeatCursor;

    public Date currentDate;
    public ProgressDialog progressDialog;

    @Override
    public final int getContentLayoutId() {
        return R.layout.activity_attendance_entry;
    }
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // attendanceDialog is created here because onResume shows or dismisses it on every resume.
        super.onCreate(savedInstanceState);

        try {
            AppLogger.trace("onCreate ","AttendanceEntryActivity",2, "TRACE",false);

            setActionBar(null, getResources().getString(R.string.LblMenu_item_attendance), 0, 0);
            attendanceDialog = CommonUtils.showDeveloperOptionDisabledDialog(this);
            initVariables();
            registerInstanceReceiver("AttendanceEntryActivity");
        } catch (Exception e) {
            AppLogger.logException("onCreate",e,"AttendanceEntryActivity",true);
        }

    }

    @Override
    public final void onDestroy() {
        // Closes the dialog and the cursors that the spinners kept open while the activity lived.
        super.onDestroy();
        try {
            if (bottomSheetDialog != null && bottomSheetDialog.isShowing())
                bottomSheetDialog.dismiss();
            if (openReasonCursor != null)
                openReasonCursor.close();
            if (openBeatCursor != null)
                openBeatCursor.close();
            unregisterReceiver(baseReceiver);
        }catch (Exception e){
            AppLogger.logException("onDestroy",e,"CustomerServiceRequest",true);
        }
    }

    /**
     * setup default values
     */
    @SuppressLint("SetTextI18n")
    public final void initVariables() {
        // The order matters: getOutputDirectory sets imageFileName before any camera tap, and
        // loadDateDetails fills the text fields before the date flags exist, so
        // setAttendanceDetails runs again after checkAttendanceDate, once the flags are set.
        try {

            dbCommon = new DbCommon();
            // attendanceDate is the displayed text that gets parsed into a date, and
            // attendanceDateTime is the lookup key for stored entries and the prefix of
            // startDateTime.
            attendanceDate = getIntent().getStringExtra("com.evdenor.xnappsalesng.intentdata.attendanceDate");
            attendanceDateTime = getIntent().getStringExtra("com.evdenor.xnappsalesng.intentdata.attendanceDateTime    ");
            isStartVisit = getIntent().getBooleanExtra("com.evdenor.xnappsalesng.intentdata.startVisit",false);
            currentDate = Calendar.getInstance().getTime();
            // A 12-hour format with an AM/PM marker and English locale, so a clock of 14:05
            // becomes "02:05 PM"; this is the default time shown when an editable day has no
            // stored start time.
            SimpleDateFormat simpleFormate = new SimpleDateFormat("hh:mm a", new Locale("en"));
            currentTimeText = simpleFormate.format(new Date(currentDate.getTime()));

            ((TextView) findViewById(R.id.tvAttendanceSalesManCode)).setText(CustomerQueries.salesmanCode);
            ((TextView) findViewById(R.id.tvSalesManName)).setText(CustomerQueries.resolveSalesmanName());
            ((TextView) findViewById(R.id.tvAttendanceDate)).setText(attendanceDate);

            timeView = findViewById(R.id.tvAttendanceTime);

            fieldVisitTimeView = findViewById(R.id.tvFieldVisitTime);
            nonFieldVisitTimeView = findViewById(R.id.tvNonFieldVisitTime);
            sessionView = findViewById(R.id.tvSession);

            fieldVisitLayout = findViewById(R.id.llFieldVisit);
            nonFieldVisitLayout = findViewById(R.id.llNonFieldVisit);
            attendanceRecyclerView = findViewById(R.id.rv_attendance);

            getOutputDirectory();
            loadDateDetails(attendanceDateTime);
            checkAttendanceDate();
            setAttendanceDetails();

            try {
                // On a future date only the leave option stays visible.
                if(isFutureDate) {
                    fieldVisitLayout.setVisibility(View.GONE);
                    nonFieldVisitLayout.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                AppLogger.logException("setFieldVisibility",e,getClass().getSimpleName(),true);
            }
            setClickListeners();

        } catch (Exception e) {
            AppLogger.logException("initVariables",e,"AttendanceEntryActivity",true);
        }
    }


    /**
     * With more than one stored record, a horizontal list is shown and the first record is
     * displayed and highlighted. With exactly one, that record is displayed without the list. With
     * none, nothing is displayed and the time texts stay null. The cursor is handed to the adapter
     * and is not closed here.
     */
    public final void loadDateDetails(String dateTime) {
        try {
            Cursor attendanceCursor = dbCommon.getAttendanceDetailsByDate(dateTime);

        // Example: three records for the date show the list, display the first row and highlight
        // position 0; a single record skips the list and attendanceAdapter stays null.
        if(attendanceCursor.getCount() > 1) {

            attendanceRecyclerView.setVisibility(View.VISIBLE);
            attendanceRecyclerView.setLayoutManager(new LinearLayoutManager(AttendanceEntryActivity.this, LinearLayoutManager.HORIZONTAL, false));
            CursorItemClickListener listener = new CursorItemClickListener() {
                @Override
                public void onItemClick(int position, Cursor cursor) {
                    // The adapter's cursor is positioned on the tapped row before it is read, and
                    // setSelectedPosition then rescans it to find the row whose StartDate matches.
                    cursor.moveToPosition(position);

                    showSelectedDetails(cursor);
                    setSelectedPosition(cursor);
                    AppLogger.trace("loadAttendanceDetails:" + attendanceAdapter.selectedPosition, getClass().getSimpleName(), 2, "NAV", false);
                }
            };
            attendanceAdapter = new AttendanceCursorAdapter(this, attendanceCursor, listener);
            attendanceRecyclerView.setAdapter(attendanceAdapter);
            // Reset before matching, so that setSelectedPosition finds the first row through
            // selectedStartDate, which showSelectedDetails has just taken from that row.
            attendanceAdapter.selectedPosition = -1;
            if (attendanceCursor.moveToFirst())
                showSelectedDetails(attendanceCursor);
            setSelectedPosition(attendanceCursor);
        }else {
            attendanceRecyclerView.setVisibility(View.GONE);
           if (attendanceCursor.moveToFirst())
               showSelectedDetails(attendanceCursor);

        }
        } catch (Exception e) {
            AppLogger.logException("loadDateDetails",e,getClass().getSimpleName(),true);
        }

    }

    /**
     * set attendance time text based on the selected date state
     */
    public final void setAttendanceDetails() {
        // Picks the main time label from the date state. When today is editable, it shows the
        // current time for a start visit, otherwise the stored start time or the current time.
        // When the date is not editable, a future date shows "00:00", and a past day or a locked
        // today shows the stored start time. Every path except the start visit and the future date
        // ends by filling the per-type range labels.
        try {

            if (canEdit) {
                // A start visit shows only the current time and returns before setStartEndTime, so
                // the stored ranges are not displayed.
                if (isStartVisit) {
                    timeView.setText(currentTimeText);
                    return;
                } else if (startTimeText != null)
                    timeView.setText(startTimeText);
                else
                    timeView.setText(currentTimeText);
            } else {
                // Future dates can only hold leave, so only a type 3 record fills the session
                // range, and no other label is touched.
                if (isFutureDate) {
                    timeView.setText("00:00");
                    if (attendanceType != 3) return;
                    sessionView.setText(this.startTimeText +" - "+ endTimeText);
                    return;

                } else if (isPastDate) {
                    timeView.setText(this.startTimeText);
                } else if (canEdit)
                    return;
                else
                    timeView.setText(this.startTimeText);
            }
                // Reached by the editable non-start-visit path and the past or locked-today path.
                setStartEndTime();
        } catch (Exception e) {
            AppLogger.logException("setAttendanceDetails",e,getClass().getSimpleName(),true);
        }
    }

    /**
     * click events for field visit, non field visit and leave
     */

    public final void setClickListeners() {
        // Field and non-field visits open the sheet only on a day that is editable and not past,
        // which in practice means today when it is not locked. Leave also opens on any future
        // date. Example: tomorrow allows leave only, today with an existing route attendance
        // during a start visit allows nothing, and a past day allows nothing.
        try {
            //Start attendance for field visit
            fieldVisitLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!isPastDate && canEdit)
                        openMapDialog(AttendanceEntryActivity.this, true, false, false);
                    else
                        AppLogger.info("  read only mode","AttendanceEntryActivity");
                }
            });
            //Start attendance for non field visit
            nonFieldVisitLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!isPastDate && canEdit)
                        openMapDialog(AttendanceEntryActivity.this, false, true, false);
                    else
                    AppLogger.info("  read only mode","AttendanceEntryActivity");
                }
            });
            //Start  Leave attendance
            findViewById(R.id.llLeave).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (((!isPastDate && canEdit) || isFutureDate))
                        openMapDialog(AttendanceEntryActivity.this, false, false, true);
                    else
                        AppLogger.info("  read only mode","AttendanceEntryActivity");

                }
            });

        } catch (Exception e) {
            AppLogger.logException("eventClick",e,getClass().getSimpleName(),true);
        }
    }

    /**
     * show Pop up dialog
     * CLick event
     */

    public static void openMapDialog(AttendanceEntryActivity activity, boolean isFieldVisit, boolean isNonFieldVisit, boolean isLeave) {
        // Each call builds a new sheet and rebinds the activity's view fields to that sheet's
        // views, so the helper calls below and the later click handlers all work on the sheet
        // being opened. setSalesmanImage sets imagePath, setPopUpFieldVisibility sets the start
        // time and selectedType and may load beats, and loadReasons, initMap and the click events
        // follow. If any step throws, the message is logged and the sheet is not shown.
        try {

            activity.bottomSheetDialog = new BottomSheetDialog(activity);
            activity.bottomSheetDialog.setContentView(R.layout.dialogue_map);

            activity.cameraImageView = activity.bottomSheetDialog.findViewById(R.id.imageCamera);
            activity.profileImageView = activity.bottomSheetDialog.findViewById(R.id.imageProfile);
            activity.dateView = activity.bottomSheetDialog.findViewById(R.id.tvDate);
            activity.timeStartView = activity.bottomSheetDialog.findViewById(R.id.tvTimeStart);
            activity.timeEndView = activity.bottomSheetDialog.findViewById(R.id.tvTimeEnd);
            activity.beatSpinner = activity.bottomSheetDialog.findViewById(R.id.tvBeat);
            activity.remarksLayout = activity.bottomSheetDialog.findViewById(R.id.llRemarks);
            activity.remarksEdit = activity.bottomSheetDialog.findViewById(R.id.edtRemarks);
            activity.reasonLayout = activity.bottomSheetDialog.findViewById(R.id.llReason);
            activity.mapView = activity.bottomSheetDialog.findViewById(R.id.mapView);
            activity.reasonSpinner = activity.bottomSheetDialog.findViewById(R.id.tvReason);
            activity.doneButton = activity.bottomSheetDialog.findViewById(R.id.buttonDone);

            // formattedDate is the "dd/MM/yyyy" text produced by checkAttendanceDate.
            activity.dateView.setText(activity.formattedDate);

            activity.setSalesmanImage(isFieldVisit, isNonFieldVisit);
            activity.setPopUpFieldVisibility(isFieldVisit, isNonFieldVisit, isLeave);
            activity.loadReasons(isNonFieldVisit);
            activity.initMap();
            activity.setPopUpClickEvents(isFieldVisit, isLeave);

            activity.bottomSheetDialog.show();

        } catch (Exception e) {
            AppLogger.info("Exception in openMap onclick :" + e.getMessage(),"AppConfig");
        }
    }

    /**
     * @param start - checking for start date or end date
     *              show present date
     */
    public static void openDatePicker(AttendanceEntryActivity activity, boolean start) {
        // Opens a date picker preset to today, and the start flag tells
        // AttendanceDatePickerListener whether the picked date is the start or the end.
        try {
            Calendar calendar = Calendar.getInstance();

            DatePickerDialog dialogPicker = new DatePickerDialog(activity,
                    new AttendanceDatePickerListener(activity, start),
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));

            dialogPicker.show();
        } catch (Exception e) {
            AppLogger.info("Exception in selectedDate onclick :" + e.getMessage(),"AppConfig");
        }
    }

    /**
     * @param isStartTime - checking for start date or end date
     */

    public static void openTimePicker(AttendanceEntryActivity activity, boolean isStartTime, Date date) {
        // pickedTime is cleared before the dialog opens. The picker starts at the current hour and
        // minute in 12-hour mode (the final false), and the same Calendar and date are passed to
        // AttendanceEndTimeListener together with the start flag.
        try {
            activity.pickedTime = "";
            Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);

            TimePickerDialog timePickerDialog = new TimePickerDialog(activity, new AttendanceEndTimeListener(activity, c, isStartTime, date),
                    hour, minute, false);
            timePickerDialog.setTitle("Select Time");
            timePickerDialog.show();

        } catch (Exception e) {
            AppLogger.info("Exception in endTime onclick :" + e.getMessage(),"AppConfig");
        }
    }


    /**
     * request location updates and the last known location
     * assign values to latitude & longitude
     */
    public final void fetchLastLocation() {
        // Returns early only when both fine and coarse permission are missing. Otherwise it asks
        // once for the last known fix and also starts repeating high-accuracy updates every 30
        // seconds, waiting for an accurate first fix; both results are passed to updateLocation on
        // the main thread.
        try {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                AppLogger.trace("fetchLastLocation : location permission missing","AttendanceEntryActivity",2, "NAV",false);
                return;
            }
            AppLogger.trace("fetchLastLocation","AttendanceEntryActivity",2, "NAV",false);

            LocationRequest locationRequest = new LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 30 * 1000)
                    .setWaitForAccurateLocation(true)
                    .build();
            // A resume without a stop comes here again, so the previous callback is removed first.
            if (locationUpdateCallback != null)
                fusedLocationClient.removeLocationUpdates(locationUpdateCallback);
            LocationCallback mLocationCallback = new LocationUpdateCallback();
            locationUpdateCallback = mLocationCallback;
            fusedLocationClient.getLastLocation().addOnCompleteListener(this, new LastLocationCompleteListener());
            // The callback is delivered on the main looper, so the latitude and longitude writes
            // happen on the UI thread, the same thread that reads them.
            fusedLocationClient.requestLocationUpdates(locationRequest, mLocationCallback, Looper.getMainLooper());
        } catch (Exception e) {
            AppLogger.logException("fetchLastLocation",e,"AttendanceEntryActivity",true);
        }
    }

    /**
     * Each location in a batch overwrites the coordinates in turn, so the last one in the list is
     * the one kept.
     */
    private class LocationUpdateCallback extends LocationCallback {
        private LocationUpdateCallback() {
        }

        @Override
        public void onLocationResult(LocationResult locationResult) {
            if (locationResult == null) {
                return;
            }
            try {
                for (Location location : locationResult.getLocations()) {
                    if ((location != null)) {
                        updateLocation(AttendanceEntryActivity.this,location);
                        AppLogger.trace("locationCallback : location changed "+location.getLatitude(), this.getClass().getSimpleName(),2, "NAV",false);
                    } else {
                        // A null entry falls back to LocationManager's last known fix for
                        // bestProvider, the provider chosen in onResume.
                        Location lastKnownLocation = locationManager.getLastKnownLocation(bestProvider);
                        updateLocation(AttendanceEntryActivity.this,lastKnownLocation);
                    }
                }
            } catch (Exception e) {
                AppLogger.logException("locationCallback:onLocationResult",e,this.getClass().getSimpleName(),true);
            }
        }
    }

    /**
     * Only a successful task updates the coordinates; a null result reaches updateLocation, which
     * logs the failure and leaves the old values.
     */
    private class LastLocationCompleteListener implements OnCompleteListener<Location> {
        @Override
        public void onComplete(Task<Location> task) {
            try {
                Location now;
                if (task.isSuccessful()) {
                    now = task.getResult();
                    updateLocation(AttendanceEntryActivity.this,now);
                }
            } catch (Exception exception) {
                AppLogger.logException("addOnCompleteListener:onComplete",exception,LastLocationCompleteListener.class.getSimpleName(),true);
            }
        }
    }

    /**
     * Static so the callbacks and listeners can pass the activity in explicitly. A null location
     * throws inside the try, the error is logged, and latitude and longitude keep their previous
     * values.
     */
    public static void updateLocation(AttendanceEntryActivity activity,Location location){
        try {
            activity.latitude = location.getLatitude();
            activity.longitude = location.getLongitude();
            AppLogger.trace("loadLastLocation " + activity.latitude + activity.longitude, "AttendanceEntryActivity", 2, "NAV", false);
        } catch (Exception e) {
            AppLogger.logException("loadLastLocation",e,"MapDialogFragment",true);
        }
    }


    /**
     * Stores the path first, then shows a progress dialog that cannot be cancelled and runs
     * AttendanceViewLoader on a new thread. progressDialog is a field, so it stays reachable after
     * this method returns.
     */
    public final void loadImageInThread(String imgPath) {
        try {
            imagePath = imgPath;
            try {
                progressDialog = ProgressDialog.show(this, "", "Loading Image", true, false);
                new Thread(new AttendanceViewLoader(AttendanceEntryActivity.this)).start();
            } catch (Exception e) {
                AppLogger.logException("loadViewInThread",e,this.getClass().getSimpleName(),true);
            }
        } catch (Exception exception) {
            AppLogger.logException("Capture ASSET UpdateImage",exception,this.getClass().getName(),true);
        }
    }

    /**
     * Creating directory to store image & getting fileName
     */
    public final File getOutputDirectory() {
        // Uses the app's external files folder ATTENDANCE, creating it when absent, and builds a
        // new file name from the current time in milliseconds, in the form
        // "/Attendance_<millis>.jpg". Each call replaces imageFileName and imageFile. If the
        // folder is unavailable, the error is logged and the previous imageFile is returned, which
        // is null on the first call.
        try {
            AppLogger.trace("getOutputDirectory","AttendanceEntryActivity",2, "TRACE",false);
            imageDirectory = getExternalFilesDir("/ATTENDANCE/");
            if (!imageDirectory.exists())
                imageDirectory.mkdirs();

            imageFileName = "/Attendance_" + Calendar.getInstance().getTimeInMillis() + ".jpg";

            imageFile = new File(imageDirectory.getPath(), imageFileName);
        } catch (Exception e) {
            AppLogger.logException("getOutputDirectory",e,"AttendanceEntryActivity",true);
        }
        return imageFile;
    }

    /**
     * Create and resume the map view of the pop up, then request the map
     */
    public final void initMap() {
        // MapView needs its lifecycle calls forwarded by hand: creation and resume happen here,
        // and pause and destroy happen when the sheet is dismissed.
        MapsInitializer.initialize(this);
        // The sheet's saved state is handed to the map's creation step; the map is then resumed
        // and asked for, and the callback runs once it is ready.
        mapView.onCreate(bottomSheetDialog.onSaveInstanceState());
        mapView.onResume();
        // Captured in a final local so that the dismiss listener tears down this sheet's map even
        // after mapView points at a newer sheet.
        final MapView sheetMapView = mapView;
        bottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                sheetMapView.onPause();
                sheetMapView.onDestroy();
            }
        });
        // MapReadyCallback reads the activity's current coordinates when the map becomes ready, so
        // the marker uses whatever fix has arrived by then, or 0,0 if none has.
        MapReadyCallback mapReadyCallback = new MapReadyCallback(AttendanceEntryActivity.this);
        mapView.getMapAsync(mapReadyCallback);

    }

    /**
     * Fetch reasons from DB and put in list then set to adapter
     */
    public final void loadReasons(boolean isNonFieldVisit) {
        // Reads code 62 when isNonFieldVisit is true and 61 otherwise, so field visit and leave
        // use the same list. The previous reason cursor is closed first, and the new one stays
        // open for the spinner listener.
        try {

            if (reasonList == null)
                reasonList = new ArrayList<>();

            reasonList.clear();

            if (openReasonCursor != null)
                openReasonCursor.close();
            Cursor reasonCursor = DbCommon.getReasons(isNonFieldVisit ? 62 : 61);
            openReasonCursor = reasonCursor;
            if (reasonCursor != null) {
                if (reasonCursor.moveToFirst()) {

                    // Rows are added in cursor order, so spinner position i is cursor row i, and
                    // the listener below relies on that when it calls moveToPosition(i).
                    do {
                        String reason = reasonCursor.getString(reasonCursor.getColumnIndexOrThrow("Description"));
                        reasonList.add(reason);

                    } while (reasonCursor.moveToNext());
                }
            }

            reasonAdapter = new ArrayAdapter<>(this, R.layout.spinner_layout, reasonList);
            reasonAdapter.setDropDownViewResource(R.layout.spinner_layout_check);

            reasonSpinner.setAdapter(reasonAdapter);
            reasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @SuppressLint("Range")
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    if (reasonCursor != null) {
                        reasonCursor.moveToPosition(i);
                    try {
                        AppLogger.trace("selected:"+reasonCursor.getString(reasonCursor.getColumnIndexOrThrow("Description")),getClass().getSimpleName(),2, "NAV",false);
                        // A row whose ListIDCode is 0 leaves reasonId at its previous value, which
                        // is empty if nothing has been chosen yet.
                        int reasonID = reasonCursor.getInt(reasonCursor.getColumnIndexOrThrow("ListIDCode"));
                        if (reasonID != 0)
                        reasonId = String.valueOf(reasonID);
                    } catch (Exception exception) {
                        AppLogger.logException("onItemClick",exception,"NoSalesReason",true);

                        }
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });

        } catch (Exception e) {
            AppLogger.logException("loadReasonList",e,getClass().getSimpleName(),true);
        }
    }

    /**
     * Loads distinct beats from the route sequence, sorted by name. Rows with InRoutePlan equal to
     * -1 are excluded, and a null InRoutePlan counts as 0 and is kept. A missing beat name becomes
     * an empty string. When the query fails, the cursor stays null and the spinner is neither
     * shown nor filled.
     */
    public final void loadBeatNames() {
        try {

            if (beatNames == null)
                beatNames = new ArrayList<>();

            beatNames.clear();
            if (openBeatCursor != null) {
                openBeatCursor.close();
                openBeatCursor = null;
            }
            Cursor beatCursor;
            try {
                // The LEFT OUTER JOIN keeps route rows that have no beat master, and for those
                // BeatID comes back null, so selecting such a row sets selectedBeatId to null.
                beatCursor = SyncState.getInstance().getXsdDbAdapter().getRecordsByQuery("SELECT DISTINCT BM.BeatID AS BeatID, COALESCE(BM.BeatName, '') AS BeatName FROM RtRouteSequence AS RS LEFT OUTER JOIN RtBeatMaster AS BM ON BM.BeatID = RS.BeatID WHERE COALESCE (InRoutePlan, 0) != -1 ORDER BY BeatName");
            } catch (Exception e) {
                AppLogger.logException("getBeatName",e,"DbCommon",true);
                beatCursor = null;
            }
            openBeatCursor = beatCursor;
            if (beatCursor != null) {
                if (beatCursor.moveToFirst()) {
                    do {
                        String beatName = beatCursor.getString(beatCursor.getColumnIndexOrThrow("BeatName"));
                        beatNames.add(CommonUtils.nullToEmpty(beatName));

                    } while (beatCursor.moveToNext());
                }

                beatAdapter = new ArrayAdapter<>(this, R.layout.spinner_layout, beatNames);
                beatAdapter.setDropDownViewResource(R.layout.spinner_layout_check);
                beatSpinner.setVisibility(View.VISIBLE);
                beatSpinner.setAdapter(beatAdapter);

                // The same cursor backs the spinner listener and stays open in openBeatCursor, so
                // position i reads row i.
                final Cursor selectedBeatCursor = beatCursor;
                beatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @SuppressLint("Range")
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        selectedBeatCursor.moveToPosition(i);
                        try {
                            AppLogger.trace("selected:"+selectedBeatCursor.getString(selectedBeatCursor.getColumnIndexOrThrow("BeatName")),getClass().getSimpleName(),2, "NAV",false);

                            // The Done button requires a non-null selectedBeatId only when beat
                            // selection mode is 2 and the spinner is visible.
                            selectedBeatId = selectedBeatCursor.getString(selectedBeatCursor.getColumnIndexOrThrow("BeatID"));
                        } catch (Exception exception) {
                            AppLogger.logException("onItemClick",exception,"NoSalesReason",true);

                        }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });
            }

        } catch (Exception e) {
            AppLogger.logException("loadBeatNameDetails",e,getClass().getSimpleName(),true);
        }
    }

    /**
     * show start & end time and image of the selected attendance
     *
     * @param cursor
     */
    public final void showSelectedDetails(Cursor cursor) {
        // Reads one stored record at the cursor's current row. StartDate and EndDate are parsed as
        // "yyyy-MM-dd HH:mm" and reformatted to 12-hour labels, so a stored time of 14:30 becomes
        // "02:30 PM". Then the record's type and image URL are kept, and the labels are refreshed.
        try {

            selectedStartDate = cursor.getString(cursor.getColumnIndexOrThrow("StartDate"));
            String endDate = cursor.getString(cursor.getColumnIndexOrThrow("EndDate"));
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

            try {
                SimpleDateFormat startFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
                // If a date does not parse, the ParseException is logged and the label keeps its
                // earlier value. A null date makes parse throw NullPointerException instead, which
                // the outer catch logs, skipping the type and the label refresh.
                Date date = dateFormat.parse(selectedStartDate);
                startTimeText = startFormat.format(date);

                SimpleDateFormat endFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
                Date parsedEndDate = dateFormat.parse(endDate);
                endTimeText        = endFormat.format(parsedEndDate);

            } catch (ParseException e) {
                e.printStackTrace();
                AppLogger.logException("loadSelectedDetails", e, getClass().getSimpleName(), true);
            }
            attendanceType = cursor.getInt(cursor.getColumnIndexOrThrow("AttendanceType"));

            // Only the URL for this record's type is replaced, and the other type keeps whatever
            // an earlier record set. A type 3 record stores no image.
            if (attendanceType == 1) {
                fieldImageUrl = cursor.getString(cursor.getColumnIndexOrThrow("ImageURL"));
                AppLogger.trace("strFieldVisitImage:"+cursor.getString(cursor.getColumnIndexOrThrow("ImageURL")),getClass().getSimpleName(),2, "NAV",false);

                 }  else if (attendanceType == 2) {
                nonFieldImageUrl = cursor.getString(cursor.getColumnIndexOrThrow("ImageURL"));
                AppLogger.trace("strNonFieldVisitImage:"+cursor.getString(cursor.getColumnIndexOrThrow("ImageURL")),getClass().getSimpleName(),2, "NAV",false);
            }
            setAttendanceDetails();

        } catch (Exception exception) {
            AppLogger.logException("loadSelectedDetails",exception,getClass().getSimpleName(),true);
        }
    }

    /**
     * Click event for Pop up image & done button
     *
     * @param isFieldVisit
     * @param isLeave
     */
    public final void setPopUpClickEvents(boolean isFieldVisit, boolean isLeave) {
        // Wires the sheet controls for the entry being created. The camera stores its result in
        // imageFile for onActivityResult. The time views open pickers. Done validates the fields,
        // inserts the entry, signals the upload waiter and closes the activity with RESULT_OK.
        try {

            cameraImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String[] permissions = new String[] {Manifest.permission.CAMERA};
                    AttendanceEntryActivity activity = AttendanceEntryActivity.this;
                    // The capture starts only when arePermissionsGranted reports the camera
                    // permission as granted.
                    if(CommonUtils.arePermissionsGranted(activity,permissions,2)) {
                        // capturing an image using camera
                        try {
                            AppLogger.trace("captureAssetImage", activity.getClass().getSimpleName(), 2, "TRACE", false);
                            Intent intent;
                            // Camera type 0 uses the system camera, writing to imageFileName in
                            // the ATTENDANCE folder through a content URI. Any other type launches
                            // CameraXActivity with a path from getOutputDirectory, and that call
                            // also replaces imageFile with a new name.
                            if (AppConfig.cameraType == 0) {
                                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, CommonUtils.getCaptureImageUri(activity, "/ATTENDANCE/", activity.imageFileName));
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            } else {
                                intent = new Intent(activity, CameraXActivity.class);
                                intent.putExtra("imageFilePath", activity.getOutputDirectory().getPath());
                            }

                            activity.startActivityForResult(intent, REQUEST_IMAGE);
                        } catch (Exception e){
                            AppLogger.logException("captureAssetImage", e, activity.getClass().getName(), true);
                        }
                    }
                }
            });

            timeStartView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // For visits the start time is fixed to the moment the sheet opened, so only
                    // leave lets the user pick a start date.
                    if (isLeave)
                        openDatePicker(AttendanceEntryActivity.this, true);
                }
            });
            timeEndView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isLeave)
                        openDatePicker(AttendanceEntryActivity.this, false);
                    else
                        openTimePicker(AttendanceEntryActivity.this, false, Calendar.getInstance().getTime());
                }
            });
            doneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Both ends are required. For visits, a start and end with identical text,
                        // such as both ending in "10:15", are rejected with the future-time
                        // message; for leave, equal values are allowed.
                        if (startDateTime != null && endDateTime != null) {
                            boolean isValid = true;
                            try {
                                if (!isLeave)
                                    isValid = !startDateTime.equals(endDateTime);

                            } catch (Exception e) {
                                AppLogger.info("Exception in checkValidation :"+e.getMessage(),"AppConfig");
                            }

                            if (isValid) {
                                // The photo is mandatory only when photoCaptureMode is 2 and the
                                // entry is not leave. A stored image reused by setSalesmanImage
                                // fills imagePath, so it satisfies the check.
                                if (AppConfig.photoCaptureMode == 2 && !isLeave && imagePath.equals(""))
                                    Toast.makeText(AttendanceEntryActivity.this, getString(R.string.Msg_Photo_capture_Mandatory), Toast.LENGTH_LONG).show();
                                else if (isFieldVisit && AppConfig.beatSelectionMode == 2 && beatSpinner.getVisibility() == View.VISIBLE && selectedBeatId == null)
                                    Toast.makeText(AttendanceEntryActivity.this, getString(R.string.Msg_beat_selection_Mandatory), Toast.LENGTH_LONG).show();
                                else {
                                    // Saves the current latitude and longitude, which may come
                                    // from a marker drag, together with the remarks after
                                    // replaceInvalidChars.
                                    dbCommon.insertAttendance(selectedType, startDateTime, endDateTime, latitude, longitude, imagePath, CommonUtils.replaceInvalidChars(remarksEdit.getText().toString()), reasonId);
                                   Toast.makeText(AttendanceEntryActivity.this, getString(R.string.LblText_attendance), Toast.LENGTH_LONG).show();

                                    // Signals the upload event before the sheet is dismissed and
                                    // the activity finishes with RESULT_OK.
                                    sessionState.attendanceUploadEvent.notifyWaiter();
                                    bottomSheetDialog.dismiss();
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            } else {
                                Toast.makeText(AttendanceEntryActivity.this, getString(R.string.Msg_Future_Time), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(AttendanceEntryActivity.this, getString(R.string.LblText_EnterTime), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        AppLogger.info("Exception in dialogButton onclick :"+e.getMessage(),"AppConfig");
                    }

                }
            });
        } catch (Exception e) {
            AppLogger.logException("popUpClickEvents",e,getClass().getSimpleName(),true);
        }
    }

    /**
     * show visibility of layout based on condition
     * @param isFieldVisit
     * @param isLeave
     */

    public final void setPopUpFieldVisibility(boolean isFieldVisit, boolean isNonFieldVisit, boolean isLeave) {
        // For any visit, the start is set to the current "HH:mm", giving startDateTime = date key
        // + " " + time; for example, key K at 09:05 gives "K 09:05". Callers pass exactly one true
        // flag, so selectedType ends as 1, 2 or 3. For leave, startDateTime is not set here.
        try {
        if (!isLeave) {
            timeStartView.setText(CommonUtils.formatCurrentDate("HH:mm"));
            startDateTime = attendanceDateTime +" "+ CommonUtils.formatCurrentDate("HH:mm");
        }
        if (isFieldVisit) {
            remarksLayout.setVisibility(View.GONE);
            reasonLayout.setVisibility(View.GONE);
            selectedType = 1;
            // Beats are loaded only for field visits, and only when beatSelectionMode is non-zero.
            if (AppConfig.beatSelectionMode !=0) //fetch beat master from DB
                loadBeatNames();
        }
        if (isNonFieldVisit)
            selectedType = 2;

        // Leave hides the map and both images, so no location preview and no photo is taken.
        if (isLeave) {
            mapView.setVisibility(View.GONE);
            cameraImageView.setVisibility(View.GONE);
            profileImageView.setVisibility(View.GONE);
            selectedType = 3;
        }
            } catch (Exception e) {
                AppLogger.logException("popUpFieldVisibility",e,getClass().getSimpleName(),true);
            }
    }

    /**
     * show the stored visit image in the pop up
     */
    public final void setSalesmanImage(boolean isFieldVisit, boolean isNonFieldVisit) {
        // Reuses the stored image of the chosen visit type as both the preview and imagePath. When
        // none exists, it shows the placeholder and clears imagePath, so a mandatory photo has to
        // be taken. Leave matches neither branch and leaves imagePath unchanged.
        try {

            if (isFieldVisit) {
                if (fieldImageUrl == null || fieldImageUrl.matches("")) {
                    profileImageView.setImageResource(R.drawable.user);
                    imagePath = "";
                } else {
                    Glide.with(AttendanceEntryActivity.this).load(fieldImageUrl).apply(RequestOptions.circleCropTransform()).into(profileImageView);
                    imagePath = fieldImageUrl;
                }

            } else if (isNonFieldVisit) {
                if (nonFieldImageUrl == null || nonFieldImageUrl.matches("")) {
                    profileImageView.setImageResource(R.drawable.user);
                    imagePath = "";
                } else {
                    Glide.with(AttendanceEntryActivity.this).load(nonFieldImageUrl).apply(RequestOptions.circleCropTransform()).into(profileImageView);
                    imagePath = nonFieldImageUrl;
                }
            }

        } catch (Exception e) {
            AppLogger.logException("setSalesmanImage",e,getClass().getSimpleName(),true);
        }
    }

    /**
     * check current date with selected  date
     */
    public final void checkAttendanceDate() {
        // Both dates are reduced to whole days: today is formatted as "dd/MM/yyyy" and parsed
        // back, which drops the time before comparing. A day after today sets isFutureDate, and a
        // day before sets isPastDate. On the same day the entry is editable unless this is a start
        // visit and the route already has attendance rows. Only ParseException is caught here;
        // other errors reach the catch in initVariables, which skips the setup steps after this
        // call.
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("dd MMMM yyyy", new Locale("en"));
            SimpleDateFormat simpleFormate = new SimpleDateFormat("dd/MM/yyyy", new Locale("en"));
            Date selectedDate = formatter.parse(attendanceDate);
            formattedDate = simpleFormate.format(selectedDate);
            Date currentDate = simpleFormate.parse(simpleFormate.format(this.currentDate.getTime()));
            if (currentDate.compareTo(selectedDate) < 0)
                isFutureDate = true;
            else if (currentDate.compareTo(selectedDate) > 0)
                isPastDate = true;
            else if (currentDate.compareTo(selectedDate) == 0) {
                boolean hasRouteAttendance = false;
                if (isStartVisit){
                    int routeKeyId = RouteRepository.routeKey;
                HashMap queryArgsMap = new HashMap<>();
                    try {
                        // The key is a regex-escaped placeholder, so the "?RouteKey" text in the
                        // query is replaced with the route key.
                        queryArgsMap.put("\\?RouteKey",String.valueOf(routeKeyId));
                        long attendanceCount = SyncState.getInstance().getXsdDbAdapter().executeScalarLongWithParams("SELECT Count(*)  FROM RtSalesmanAttendance   WHERE RouteKey = ?RouteKey", queryArgsMap);

                        if (attendanceCount > 0)
                        hasRouteAttendance = true;
                    } catch (Exception e) {
                        AppLogger.logException("checkAttendanceRoute",e,"",true);
                    }
                }
                    if (!hasRouteAttendance)
                canEdit = true;
                AppLogger.info("checkDate"+canEdit,getClass().getSimpleName());
            }

        } catch (ParseException e) {
            e.printStackTrace();
            AppLogger.logException("checkDate",e,getClass().getSimpleName(),true);
        }
    }
    /**
     * @param cursor
     * set selected position
     */
    public final void setSelectedPosition(Cursor cursor) {
        // Scans from the first row for the StartDate equal to selectedStartDate, and the first
        // match wins when duplicates exist. On a match it highlights that row, refreshes the list
        // and scrolls to it. When nothing matches, selectedCursorPosition keeps its previous
        // value.
        try {

        if (cursor != null && cursor.moveToFirst()) {
            do {
                String startDate = cursor.getString(cursor.getColumnIndexOrThrow("StartDate"));
                if (startDate.equals(this.selectedStartDate)) {
                    selectedCursorPosition = cursor.getPosition();
                    attendanceAdapter.selectedPosition = selectedCursorPosition;
                    attendanceAdapter.notifyDataSetChanged();
                    attendanceRecyclerView.smoothScrollToPosition(selectedCursorPosition);
                    break;
                }
            } while (cursor.moveToNext());
        }
        // The scan moved the adapter's cursor, because it is the same cursor object, so it is put
        // back on the selected row.
        if (attendanceAdapter != null && attendanceAdapter.cursor.getCount() > 0 && selectedCursorPosition != -1)
            attendanceAdapter.cursor.moveToPosition(selectedCursorPosition);

                AppLogger.trace("setSelected:" + attendanceAdapter.selectedPosition,getClass().getSimpleName(), 2, "NAV", false);

            } catch (Exception e) {
                AppLogger.logException("setSelected",e,getClass().getSimpleName(),true);
            }
    }

    /**
     * show start - end time for the attendance type
     */

    @SuppressLint("SetTextI18n")
    public final void setStartEndTime() {
        // Shows the "start - end" range in the label for the displayed type and clears the other
        // two; for example, type 2 puts "09:00 AM - 05:30 PM" in the non-field label. A type other
        // than 1, 2 or 3 leaves all three labels unchanged.
        try {

            if (attendanceType == 1) {
                fieldVisitTimeView.setText(startTimeText+" - "+endTimeText);
                nonFieldVisitTimeView.setText("");
                sessionView.setText("");

            } else if (attendanceType == 2) {
                nonFieldVisitTimeView.setText(startTimeText+" - "+endTimeText);
                fieldVisitTimeView.setText("");
                sessionView.setText("");

            } else if (attendanceType == 3) {
                sessionView.setText(startTimeText+" - "+endTimeText);
                fieldVisitTimeView.setText("");
                nonFieldVisitTimeView.setText("");

            }

        } catch (Exception e) {
            AppLogger.logException("setStartEndTime",e,getClass().getSimpleName(),true);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLogger.trace("onActivityResult ", getClass().getSimpleName(), 2, "TRACE", false);
        // Runs only for a successful capture. The image is compressed in place (same source and
        // target path) and then loaded. If the file does not exist, nothing happens.
        if (requestCode == REQUEST_IMAGE && resultCode == Activity.RESULT_OK) {
            try {
                if (imageFile.exists()) {
                    CommonUtils.compressedImage(imageFile.toString(), imageFile.toString());
                    loadImageInThread(imageFile.toString());
                }
            } catch (Exception e) {
                AppLogger.logException("onActivityResult", e, getClass().getSimpleName(), true);
            }
        }
    }

    @Override
    public final void onResume() {
        try {
            super.onResume();
            // With developer options enabled, the blocking dialog stays up and location setup is
            // skipped entirely.
            if (CommonUtils.isDeveloperOptionEnabled(this)) {
                if (!attendanceDialog.isShowing())
                    attendanceDialog.show();
            } else {
                attendanceDialog.dismiss();
                locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
                fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
                criteria = new Criteria();
                criteria.setAccuracy(Criteria.ACCURACY_FINE);
                // bestProvider is used only as the fallback source when an update batch contains a
                // null location.
                bestProvider = locationManager.getBestProvider(criteria, true);
                fetchLastLocation();
                // A second one-shot last-location request in addition to the one inside
                // fetchLastLocation; whichever result completes last sets the coordinates.
                fusedLocationClient.getLastLocation().addOnCompleteListener(this, new OnCompleteListener<Location>() {
                    @Override
                    public void onComplete(Task<Location> task) {
                        if (task.isSuccessful()) {
                            Location now = task.getResult();
                            updateLocation(AttendanceEntryActivity.this,now);

                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.logException("onResume",e,getClass().getSimpleName(),true);
        }
    }

    /**
     * Ends the repeating location updates; onResume requests them again.
     */
    @Override
    public final void onStop() {
        super.onStop();
        try {
            // Both may be null when onResume skipped location setup because developer options were
            // enabled.
            if (fusedLocationClient != null && locationUpdateCallback != null)
                fusedLocationClient.removeLocationUpdates(locationUpdateCallback);
        } catch (Exception e) {
            AppLogger.logException("onStop",e,getClass().getSimpleName(),true);
        }
    }
}
