package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import listeners.NavActionListener;
import com.evdenor.xnappsalesng.khz.R;
import app.sales.AppConfig;
import app.sales.CustomerRepository;
import app.sales.DivisionSettings;
import app.sales.RouteSettings;
import app.db2.DbCommon;
import app.dialogs.AlertDialogFragment;
import app.dialogs.PasswordDialogFragment;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.List;
import navigation.BaseActivity;
import app.ui.listeners.UpgradeOkListener;
import org.json.JSONObject;
import app.promotion.RouteRepository;
import app.sync.RestCallTask;
import app.util.CommonUtils;
import app.util.DebouncedDialogClickListener;
import app.util.SyncState;

/**
 * Static fields here (latitude, longitude, gpsAttemptCount, isShipToAddressSelected, canOrder) are
 * shared by every subclass instance, so a value set on one screen is still there on the next.
 */
@SuppressWarnings("deprecation")
public abstract class BaseNavigationActivity extends BaseActivity implements NavActionListener {

    public SyncState sessionState;

    public boolean isPaused = false;
    public boolean geoCodeMissing = false;
    public boolean startVisitOnGps = false;
    public boolean busy = false;
    public boolean isAcquiringGps = false;

    public boolean autoGeoCodeFailed = false;

    /**
     * A latitude and longitude of both 0 is read throughout as "no fix yet", not as a real
     * position.
     */
    public static double latitude;
    public static double longitude;
    public static int gpsAttemptCount;

    public static boolean isShipToAddressSelected = false;
    public static boolean canOrder = false;
    public String currentActivityName = "";

    public int fabActionId = 0;
    /**
     * The locale, label and flag arrays are matched by index, so an entry added to one must be
     * added at the same position in the other two. Flags are stored as drawable resource ids
     * turned into strings.
     */
    public static void loadLanguageConfig(Context context) {
        try {
            ConfigActivity.languageLocales = new String[]{"EN", "IN", "VI","BD","TH","TR"};
            ConfigActivity.languageValues = new String[]{context.getResources().getString(R.string.LblText_English),
                    context.getResources().getString(R.string.LblText_Indonesia),
                    context.getResources().getString(R.string.LblText_VN),
                    context.getResources().getString(R.string.LblText_Bangla),
                    context.getResources().getString(R.string.LblText_Thai),
                    context.getResources().getString(R.string.LblText_Turkey)
            };

            ConfigActivity.languageFlags = new String[]{
                    String.valueOf(R.drawable.flag_english),
                    String.valueOf(R.drawable.flag_bahasa),
                    String.valueOf(R.drawable.flag_vietnamese),
                    String.valueOf(R.drawable.flag_bangladesh),
                    String.valueOf(R.drawable.flag_thailand),
                    String.valueOf(R.drawable.flag_turkey)
            };
        } catch (Exception e) {
            AppLogger.logException("loadLanguages", e, "ConfigActivity", true);
        }
    }
    /**
     * The Later button is hidden and the dialog cannot be cancelled, so OK is the only way out of
     * it.
     */
    public static void showAppUpgradeDialog(final BaseNavigationActivity activity) {
        try {
            LayoutInflater layoutInflater = LayoutInflater.from(activity);
            @SuppressLint("InflateParams") View contentView = layoutInflater.inflate(R.layout.dlg_frag_app_upgrade, null);
            TextView tVMessage = contentView.findViewById(R.id.tvMessage);
            tVMessage.setText(activity.getString(R.string.MsgText_New_Version_Available_Continue));

            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
            androidx.appcompat.app.AlertDialog infoDlg = builder.create();

            Button okButton = contentView.findViewById(R.id.btnOk);
            View laterButton = contentView.findViewById(R.id.btnLater);
            laterButton.setVisibility(View.GONE);

            okButton.setOnClickListener(new UpgradeOkListener(activity));
            infoDlg.setView(contentView);
            infoDlg.setCancelable(false);
            infoDlg.show();
        } catch (Exception e) {
            AppLogger.logException("appUpgradeDialog: ", e, "BaseNavigation", true);
        }
    }
    public static void showConfigPasswordDialog(final BaseNavigationActivity activity) {
        try {
            AppLogger.info("displayConfigPassword ", "BaseNavigation");
            String passWord = RouteSettings.configPassword;
            // A null or empty config password skips the prompt and opens advanced settings
            // directly.
            if (passWord != null && passWord.length() > 0) {
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                PasswordDialogFragment passwordDialog = new PasswordDialogFragment();
                // This inner catch only logs, so the dialog is still shown even if its arguments
                // could not be set.
                try {
                    Bundle args = new Bundle();
                    args.putInt("passwordType", 2);
                    passwordDialog.setArguments(args);
                    passwordDialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                } catch (Exception e) {
                    AppLogger.logException("PasswordDlgFragment - newInstance", e, "PasswordDialogFragment", true);
                }
                passwordDialog.show(fragmentManager, "fragment_display_config_password");
            } else {
                activity.startActivity(new Intent(activity, AdvancedSettingsActivity.class));
            }
        } catch (Exception e) {
            androidx.activity.h_2.n(activity, "displayConfigPassword", e, true);
        }
    }
    public static void startImportDb(final BaseNavigationActivity activity) {
        try {
            AppLogger.trace("getImportDb", "BaseNavigation", 2, "NAV", false);
            // The body sent is
            // {"data":{"connection_name":..,"salesman_id":..,"request_time":"yyyy-MM-dd
            // HH:mm:ss"}}.
            JSONObject input = new JSONObject();
            input.put("connection_name", activity.sessionState.connectionName);
            input.put("salesman_id", activity.sessionState.salesmanId);
            input.put("request_time", CommonUtils.getCurrentDateFormatted("yyyy-MM-dd HH:mm:ss", true));

            JSONObject inputData = new JSONObject();
            inputData.put("data", input);

            String dataToSend = inputData.toString();
            RestCallTask task = new RestCallTask(activity, activity.getResources().getString(R.string.MsgTxt_Please_Wait), true);
            task.execute(activity.sessionState.serviceUrl, "getimportdbpath", "POST", "com.evdenor.xnappsalesng.intentdata.importDb", dataToSend);
        } catch (Exception e) {
            AppLogger.logException("getImportDb", e, "BaseNavigation", true);
        }
    }
    public static void openTaskList(final BaseNavigationActivity activity) {
        // Request code 8 is also used for the DynamicPassword launch in startVisitWithGreeting.
        activity.startActivityForResult(new Intent(activity, TaskList.class), 8);
        if (activity.isOnline)
            activity.enableNextMenuItem(R.id.menu_task);
    }
    public static void showLogOutDialog(BaseNavigationActivity activity) {
        try {
            AppLogger.info("LogOut Click", "BaseNavigation");
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            String message = activity.getString(R.string.Msg_Text_Confirm_LogOut);
            Resources resources = activity.getResources();
            String yesTxt = resources.getString(R.string.LblText_Yes);
            String noTxt = resources.getString(R.string.LblText_No);
            DialogFragment alertDialog = AlertDialogFragment.newLogoutInstance(message, yesTxt, noTxt);
            alertDialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
            alertDialog.show(fragmentManager, "dialog");
        } catch (Exception e) {
            AppLogger.logException("logOutDialog", e, "BaseNavigation", true);
        }
    }

    public static boolean isConfigUnlocked() {
        return canOrder;
    }

    /**
     * Expects "HH:mm", e.g. "09:30". It is true from 09:30:00.001 onward, because now() carries
     * seconds. A parse failure or null input gives false.
     */
    public static boolean isTimeAfterCurrent(String timeToCompare) {
        boolean timeAfterCurrent;
        try {
            timeAfterCurrent = LocalTime.now().isAfter(LocalTime.parse(timeToCompare, DateTimeFormatter.ofPattern("HH:mm")));
        } catch (Exception e) {
            AppLogger.logException("checkTimeAfterCurrentTime", e, "BaseNavigation", true);
            timeAfterCurrent = false;
        }
        return timeAfterCurrent;
    }

    /**
     * callingMethod 1 means start of day and 2 means end of day. Any other value leaves the title
     * and message as the layout has them. bIfEODNotDone only matters for end of day when isEOD is
     * false, and then adds the not-done text in front of the confirmation.
     */
    public final void showStartOrEndDayDialog(int callingMethod, boolean isEOD, boolean bIfEODNotDone) {
        try {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            @SuppressLint("InflateParams") View d = getLayoutInflater().inflate(R.layout.custom_alert_dlg, null);

            TextView textViewTitle = d.findViewById(R.id.tvTitle);
            TextView textView1 = d.findViewById(R.id.tvMessage);

            if (callingMethod == 1) {
                textViewTitle.setText(getResources().getString(R.string.LblText_startday));

                String msg = isEOD
                        ? getResources().getString(R.string.MsgTxt_Continue_Startday_StartVisit)
                        : getResources().getString(R.string.MsgTxt_Continue_Startday);

                textView1.setText(msg);
            } else if (callingMethod == 2) {
                textViewTitle.setText(getResources().getString(R.string.LblText_endday));

                String msg;
                if (isEOD) {
                    msg =
                            getResources().getString(R.string.MsgTxt_Continue_Endday_StartVisit);
                } else if (bIfEODNotDone) {
                    msg = getResources().getString(R.string.MsgTxt_Endday_NotDone)
                            + getResources().getString(R.string.MsgTxt_Continue_Endday);
                } else {
                    msg =
                            getResources().getString(R.string.MsgTxt_Continue_Endday);
                }
                textView1.setText(msg);
            }

            Button textViewRetry = d.findViewById(R.id.btnOK);
            Button textViewSave = d.findViewById(R.id.btnCancel);

            textViewRetry.setText(getString(R.string.LblText_Yes));
            textViewSave.setText(getString(R.string.Msg_No));

            GradientDrawable shape = (GradientDrawable) textViewRetry.getBackground().getCurrent();

            alert.setView(d);
            final AlertDialog dialoginput = alert.create();

            textViewRetry.setOnClickListener(new StartEndDayConfirmListener(callingMethod, dialoginput, this, isEOD));

            textViewSave.setOnClickListener(new DialogDismissListener(dialoginput));

            dialoginput.show();
        } catch (Exception e) {
            AppLogger.logException("dialogForStartOrEndDay", e, "BaseNavigation", true);
        }
    }
    /**
     * The checks run in a fixed order, and each one that fails ends this call: device date/time,
     * attendance, day start/end, ship-to address, authorized divisions, then GPS. The follow-up
     * screens and dialogs call back in here, so every check is made again from the top.
     */
    public final void startVisitWithGreeting() {
        AppLogger.info("startVisitOperationWithGreeting ", "BaseNavigation");
        boolean bAttendanceMarked = DbCommon.isAttendanceMarked();
        if (!CommonUtils.validateDeviceDateTime()) {
            CommonUtils.showDateTimeSettingsDialog(this);

        } else if (!bAttendanceMarked) {
            startDailyAttendance();
        } else if (AppConfig.dayStartEndCheck == 1 && sessionState.currentStep == 0) {
            showStartOrEndDayDialog(1, true, false);
        } else if (AppConfig.dayStartEndCheck == 1 && sessionState.currentStep == 2) {
            showStartOrEndDayDialog(2, true, false);
        } else if (AppConfig.shipToAddressMode == 1 && !isShipToAddressSelected) {
            try {
                AppLogger.trace("SelectShipToAddress", getClass().getSimpleName(), 4, "NAV", false);
                startActivityForResult(new Intent(this, CustomerShipToAddressActivity.class), 16);
            } catch (Exception e) {
                androidx.activity.h_2.n(this, "SelectShipToAddress", e, true);
            }
        } else {
            // No authorized division stops the visit before any GPS work begins.
            if (DivisionSettings.authorizedDivisionCount == 0) {
                Toast.makeText(this, getString(R.string.Msg_Sync_NoAuthorizedDivision), Toast.LENGTH_LONG).show();
                return;
            }

            // GPS is required when the PJP check applies and the customer is not geo-code compliant
            boolean gpsRequired;
            int pjpCheckMode = RouteSettings.pjpCheckMode;
            if (pjpCheckMode == 1) {
                gpsRequired = true;
            } else if (pjpCheckMode == 2) {
                boolean existsInTodaysPjp = false;
                LinkedHashMap<String, String> params = new LinkedHashMap<>();
                try {
                    // The keys must match the ?CustomerID and ?RouteKey placeholders in the SQL,
                    // written with the backslash as shown.
                    params.put("\\?CustomerID", String.valueOf(CustomerRepository.customerId));
                    params.put("\\?RouteKey", String.valueOf(RouteRepository.routeKey));
                    existsInTodaysPjp = SyncState.getInstance().getDatabase()
                            .queryLong("SELECT COALESCE(COUNT(CustomerID),0) AS TodayPJPCustomer FROM RtRouteSequence WHERE  RouteKey = ?RouteKey AND CustomerID = ?CustomerID AND InRoutePlan =  1",
                                    params) > 0L;
                } catch (Exception e) {
                    AppLogger.logException("customerExistInTodaysPJP", e, "DbCommon", true);
                    existsInTodaysPjp = false;
                } finally {
                    params.clear();
                }
                gpsRequired = existsInTodaysPjp;
            } else {
                gpsRequired = false;
            }

            if (gpsRequired) {
                // Mode 1 keeps GPS required unless the customer has a row with GeoCodeCompliance =
                // 2. A failed lookup counts as non-compliant, which keeps GPS required. Mode 0
                // leaves the PJP result as it is, and any other mode drops the requirement.
                int geoCodeComplianceMode = AppConfig.geoCodeComplianceMode;
                if (geoCodeComplianceMode == 1) {
                    boolean geoCodeCompliant;
                    LinkedHashMap<String, String> params = new LinkedHashMap<>();
                    try {
                        params.put("\\?CustomerID", String.valueOf(CustomerRepository.customerId));
                        params.put("\\?RouteKey", String.valueOf(RouteRepository.routeKey));
                        geoCodeCompliant = SyncState.getInstance().getDatabase()
                                .queryLong("SELECT COUNT(*) AS GeoCodeCompliance FROM RtCstOpControl WHERE  RouteKey = ?RouteKey AND CustomerID = ?CustomerID  AND GeoCodeCompliance = 2",
                                        params) > 0L;
                    } catch (Exception e) {
                        AppLogger.logException("isGeoCodeCompliance", e, "DbCommon", true);
                        geoCodeCompliant = false;
                    }
                    gpsRequired = !geoCodeCompliant;
                } else if (geoCodeComplianceMode != 0) {
                    gpsRequired = false;
                }
            }

            if (gpsRequired) {
                // This is computed before startGps so it reflects the position held before this
                // attempt.
                geoCodeMissing = latitude == 0 && longitude == 0;

                startVisitOnGps = true;
                busy = true;

                // After three GPS attempts the user goes to DynamicPassword instead of trying GPS
                // again.
                if (gpsAttemptCount >= 3) {
                    AppLogger.trace("startVisitOperation: MAX_GPS_ATTEMPT reached calling dynamic password", getClass().getSimpleName(), 2, "NAV", false);
                    startActivityForResult(new Intent(this, DynamicPassword.class), 8);
                } else {
                    AppLogger.trace("startVisitOperation:AcquiringGps ", getClass().getSimpleName(), 2, "NAV", false);
                    isAcquiringGps = true;
                    startGps(geoCodeMissing,false);
                }
            } else if (!autoGeoCodeFailed	&& RouteSettings.primaryGeoCodeMode == 2
                    && CustomerRepository.geoCodeX == 0 && CustomerRepository.geoCodeY == 0 )  {
                geoCodeMissing = true;
                startVisitOnGps = false;
                // busy and startVisitOnGps stay false here because this capture is not followed
                // directly by a visit start.
                busy = false;
                isAcquiringGps = true;
                isPaused = true;
                startGpsCapturing("", true, false, false);            }
            else {
                AppLogger.trace("startVisitOperation:bIsAutoGeoCodeFailed= false ", getClass().getSimpleName(), 2, "NAV", false);

                isAcquiringGps = false;
                // The master geocode and customer image alerts only apply while no position is
                // held.
                if (RouteSettings.masterGeoCodeMode == 1  && latitude == 0 && longitude == 0)
                    showMasterGeoCodeAlert();
                else if (RouteSettings.masterGeoCodeMode == 2 && latitude == 0 && longitude == 0)
                    showMasterGeoCodeMandatoryAlert();
                else if (RouteSettings.customerImageMode == 2 && !hasCustomerImage() && latitude == 0 && longitude == 0)
                    showCustomerImageAlert();
                else {
                    startVisit();
                }
            }
        }
    }

    /**
     * OK re-runs startVisitWithGreeting from the start rather than jumping straight to the visit.
     */
    public final void showSingleMsgDialog(String msg) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.Msg_Prompt)).setMessage(msg)
                    .setPositiveButton(getString(R.string.Msg_Ok), new DebouncedDialogClickListener() {
                        @Override
                        public final void handleClick(DialogInterface dialog, int id) {
                            if (dialog != null) dialog.dismiss();
                            startVisitWithGreeting();
                        }
                    });
            Dialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } catch (Exception e) {
            androidx.activity.h_2.n(this, "dialogWithSingleMsg", e, true);
        }
    }

    public final void updateCustomerGeoCode(Context context) {
        try {
            Toast.makeText(context,
                    getString(R.string.Msg_GeoCodeSuccessfull),
                    Toast.LENGTH_LONG).show();
            // Both repository calls take longitude before latitude. geoCodeX holds longitude and
            // geoCodeY holds latitude.
            CustomerRepository.updateCustomerGeoCode(context, sessionState.longitude, sessionState.latitude);
            CustomerRepository.saveCustomerGeoCode(context, sessionState.longitude, sessionState.latitude);
            CustomerRepository.geoCodeX = sessionState.longitude;
            CustomerRepository.geoCodeY = sessionState.latitude;

            // Copying the fix into the static fields makes the 0,0 checks in
            // startVisitWithGreeting pass on the next run.
            longitude = sessionState.longitude;
            latitude = sessionState.latitude;
        } catch (Exception e) {
            androidx.activity.h_2.n(this, "updateCustomerGeoCode", e, true);
        }
    }

    /**
     * Yes retries the visit start. No finishes this activity.
     */
    public final void showMandatoryMsgDialog(String msg) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.Msg_Prompt)).setMessage(msg)
                    .setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {
                        @Override
                        public final void handleClick(DialogInterface dialog, int id) {
                            if (dialog != null) dialog.dismiss();
                            startVisitWithGreeting();
                        }
                    })
                    .setNegativeButton(getString(R.string.Msg_No), new DebouncedDialogClickListener() {
                        @Override
                        public final void handleClick(DialogInterface dialog, int id) {
                            finish();
                            if (dialog != null) dialog.dismiss();
                        }
                    });
            Dialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } catch (Exception e) {
            androidx.activity.h_2.n(this, "dialogWithSingleMsgMandatory", e, true);
        }
    }

    /**
     * A null list is ignored, and the previous actionIds and menu stay as they were.
     */
    public final void setSelectedIds(List<Integer> selectedIds) {
        if (selectedIds != null) {
            actionIds = selectedIds;
            refreshToolbarMenu(true);
        }
    }

    public List<Integer> actionIds;

    public boolean isBannerShowing = false;

    public Toolbar toolbar;
    public LinearLayout menuLayout;

    public IntentFilter intentFilter;
    public AlertDialog.Builder alertDialogBuilder;
    public AlertDialog alertDialog;

    public boolean isOnline = false;

    public boolean gpsCheckDone = false;
  }
