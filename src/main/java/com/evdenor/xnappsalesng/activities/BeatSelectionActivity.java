/*
 * Lists the route's beats for the user to pick today's beat, then sends them on to beat review,
 * joint-visitor selection or customer selection. onCreate loads the route sequence into
 * beatCursor, shows it through BeatSelectionAdapter, and selects the row whose week and day match
 * the ones RouteRepository works out. The chosen beat's week, day, working day, label and ID go
 * into RouteRepository's static fields, which the later screens read through intent extras.
 * Changing the beat can require approval: the request status comes from the local
 * RtApprovalRequest table or from REST calls, whose replies arrive as broadcasts in
 * approvalReceiver.
 */
package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppPreferences;
import app.util.CommonUtils;
import app.util.SyncState;

import app.sales.RouteSettings;

import app.dialogs.CustomConfirmDialogFragment;
import app.dialogs.ReasonCustomConfirmDialog;

import app.listeners.ConfirmDialogListener;
import app.callbacks.ReasonDialogCallback;

import app.approval.ApprovalRepository;

import com.evdenor.xnappsalesng.khz.R;

import java.util.UUID;

import org.json.JSONObject;

import app.ui.listeners.BeatItemClickListener;

import app.ui2.BeatSelectionAdapter;

import app.sync.RestCallTask;

import app.promotion.RouteRepository;

public class BeatSelectionActivity extends BaseNavigationActivity  implements ConfirmDialogListener, ReasonDialogCallback {
    /**
     * Used both as the log tag and as the name passed to registerInstanceReceiver.
     */
    private static final String TAG = "BeatSelectionActivity";
    public static final int DEFAULT_REQUEST_CODE = 0;
    public Context applicationContext;
    public TextView todayBeatView, dateView, totalBeatCountView;
    public RecyclerView beatListView;
    public AlertDialog jointVisitDialog;
    public Cursor beatCursor;
    public BeatSelectionAdapter beatAdapter;
    public BeatItemClickListener eventHandler;
    /**
     * Row index of the selected beat in the adapter cursor; -1 means no row matched today's week
     * and day.
     */
    public int selectedBeatPosition = -1;
    /**
     * Request codes for startActivityForResult; onActivityResult picks the next screen from them.
     */
    public final int beatReviewRequestCode = 1, jointVisitorRequestCode = 2, customerRequestCode = 3;
    /**
     * Read from the "CurrentAppModule" preference; the values 0 and 1 allow the beat review
     * screen, and onActivityResult sets the preference back to 1 after each result.
     */
    public int currentAppModule = 1;
    public String requestReason = "", requestComments;
    /**
     * Status from the last getApprovalStatus reply (0 waiting, 1 approved, 2 rejected); it stays
     * -1 until such a reply arrives.
     */
    public int approvalStatus = -1;
    /**
     * Holds the RtApprovalRequest query result only while checkRequestStatus runs, which closes it
     * afterwards.
     */
    public Cursor approvalCursor;
    @Override
    public final int getContentLayoutId() {
        return R.layout.activity_beat_selection;
    }
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The whole setup runs after the base class has been created; any failure is logged and
        // the screen stays open.
        super.onCreate(savedInstanceState);
        try {
            AppLogger.trace("onCreate ", TAG, 2, "TRACE", false);

            registerInstanceReceiver(TAG);

            setActionBar(null, getResources().getString(R.string.title_activity_beat_selection), 0, 0);

            // Must run before the preference read below, because it sets applicationContext and
            // registers approvalReceiver.
            initViews();
            try {
                // A failure here leaves eventHandler null, and the adapter is then built without a
                // click handler.
                eventHandler = new BeatItemClickListener(this);
            } catch (Exception exe) {
                AppLogger.logException("setEventHandlers", exe, TAG, true);
            }
            try {
                Cursor cursor = null;
                try {
                    // LEFT OUTER JOIN keeps route days that have no beat master row, so BeatID,
                    // BeatCode and BeatName can be null. COALESCE treats a null InRoutePlan as 0,
                    // so only rows marked -1 are dropped. The ORDER BY fixes the row order, which
                    // is also the list order and the position index used for selection.
                    cursor = SyncState.getInstance().getXsdDbAdapter().getRecordsByQuery("SELECT DISTINCT RS.SequenceWeek AS SequenceWeek, RS.SequenceDay AS SequenceDay, BM.BeatID AS BeatID, BM.BeatCode AS BeatCode, BM.BeatName AS BeatName, RS.WorkingDay AS WorkingDay FROM RtRouteSequence AS RS LEFT OUTER JOIN RtBeatMaster AS BM ON BM.BeatID = RS.BeatID WHERE COALESCE (InRoutePlan, 0) != -1 ORDER BY SequenceWeek, SequenceDay, BM.BeatCode, BM.BeatName, RS.WorkingDay");
                } catch (Exception exe) {
                    AppLogger.logException("getBeatDetails", exe, "DbCommon", true);
                }
                // beatCursor stays null if the query threw; the adapter then gets a null cursor.
                beatCursor = cursor;
                setBeatAdapter();
                // Needs the adapter from setBeatAdapter, because it scans and highlights through
                // beatAdapter.cursor.
                setDefaultBeat();
            } catch (Exception exe) {
                AppLogger.logException("getBeatList", exe, TAG, true);
            }

            currentAppModule = AppPreferences.readIntPreference(applicationContext, "CurrentAppModule");
            // A module of 0 or 1 is treated as the sales flow and stored as 1. Any other module
            // goes straight to startCustomerSelection, where the module check fails, so customer
            // selection opens.
            if (currentAppModule == 0 || currentAppModule == 1) {
                AppPreferences.writeIntPreference("CurrentAppModule", 1);

                navigateToNextScreen();
            } else {
                startCustomerSelection();
            }
        } catch (Exception ex) {
            AppLogger.logException("onCreate", ex, TAG, true);
        }
    }
    @Override
    public final void onResume() {
        super.onResume();
        // Runs every time the screen comes back to the front, including on return from the screens
        // started here.
        showOrderNotTakenAlert();
    }
    @Override
    public final void onDestroy() {
        super.onDestroy();

        try {
            // baseReceiver and approvalReceiver are both unregistered here. All steps share one
            // try, so an exception in one step skips the steps after it.
            unregisterReceiver(baseReceiver);

            if(beatCursor != null && !beatCursor.isClosed()){
                beatCursor.close();
            }

            unregisterReceiver(approvalReceiver);
        } catch (Exception ex) {
            AppLogger.logException("onDestroy", ex, TAG, true);
        }
    }
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            AppLogger.info("onKeyDown:", TAG);
            // The repeat count check stops a held back key from finishing twice. Only the back
            // key is marked as handled; other keys go to the default handling.
            if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
                setResult(RESULT_OK);
                finish();
            }
        } catch (Exception ex) {
            AppLogger.logException("onKeyDown", ex, TAG, true);
        }
        // Returns true for every back key press, including repeats, so the default back handling
        // never runs. Other keys get the superclass result.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Beat review accepted: continues to customer selection with the week, day and working
            // day held in RouteRepository.
            if (requestCode == beatReviewRequestCode && resultCode == RESULT_OK) {
                AppLogger.info("Call CustomerSelectionActivity on Beat change listener", TAG);

                Intent intent = new Intent(this, CustomerSelectionActivity.class);
                intent.putExtra("WeekNumber", RouteRepository.routeWeek);
                intent.putExtra("DayNumber", RouteRepository.routeDay);
                intent.putExtra("WorkingDay", RouteRepository.routeKeyStatus);
                startActivityForResult(intent, customerRequestCode);

            } else if (requestCode == jointVisitorRequestCode && resultCode == RESULT_OK) {
                // After a joint visitor is chosen, startCustomerSelection decides between beat
                // review and customer selection.
                startCustomerSelection();
            } else if (requestCode == customerRequestCode && resultCode == RESULT_OK && RouteSettings.param208 == 0) {
                finish();
            }
            // Written for every result, cancelled ones included, so the next onCreate takes the
            // module-1 path.
            AppPreferences.writeIntPreference("CurrentAppModule", 1);
        }catch (Exception exe){
            AppLogger.logException("onActivityResult", exe, TAG, true);
        }
    }

    public final void initViews(){
        try{
            // The application context is kept for the preference read in onCreate.
            applicationContext = getApplicationContext();

            todayBeatView = findViewById(R.id.tvTodayBeat);
            dateView = findViewById(R.id.tvDate);
            totalBeatCountView = findViewById(R.id.tvTotalBeatCount);
            beatListView = findViewById(R.id.rvBeatList);

            AppState.screenTitle = "";
            intentFilter = new IntentFilter();
            intentFilter.addAction("com.evdenor.xnappsalesng.intentdata.requestApproval");
            intentFilter.addAction("com.evdenor.xnappsalesng.intentdata.getApprovalStatus");
            // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app. The two actions
            // match the action strings handed to RestCallTask in fetchApprovalStatus and
            // submitApprovalRequest.
            registerReceiver(approvalReceiver, intentFilter, null, null, Context.RECEIVER_NOT_EXPORTED);

        } catch (Exception exe) {
            AppLogger.logException("initVariables", exe, TAG, true);
        }
    }
    
    public final void setBeatAdapter() {
        try {
            // The adapter receives the click listener, so row taps reach BeatItemClickListener,
            // which holds this activity.
            beatListView.setLayoutManager(new LinearLayoutManager(this));
            beatAdapter = new BeatSelectionAdapter(this, beatCursor, eventHandler);
            beatListView.setAdapter(beatAdapter);
        } catch (Exception exe) {
            AppLogger.logException("setBeatAdapter", exe, TAG, true);
        }
    }

    public final void setDefaultBeat(){
        try{
            // setWeekAndDay fills RouteRepository.routeWeek and routeDay, which are compared with
            // each row below.
            RouteRepository rtRouteRepo = new RouteRepository(this, 4);
            rtRouteRepo.setWeekAndDay();

            // This local cursor shadows the beatCursor field but is the same object the adapter
            // reads.
            Cursor beatCursor = beatAdapter.cursor;
            if(beatCursor != null) {
                if (beatCursor.moveToFirst()) {
                    do {
                        int sequenceWeek = beatCursor.getInt(beatCursor.getColumnIndex("SequenceWeek"));
                        int sequenceDay = beatCursor.getInt(beatCursor.getColumnIndex("SequenceDay"));

                        // The first row with a matching week and day wins. For example, with
                        // routeWeek 2 and routeDay 3, the first row (in query order) with
                        // SequenceWeek 2 and SequenceDay 3 is selected; if that is row 5, it
                        // becomes selectedBeatPosition 5 and is highlighted and scrolled into
                        // view.
                        if (sequenceWeek == RouteRepository.routeWeek && sequenceDay == RouteRepository.routeDay) {
                            selectedBeatPosition = beatCursor.getPosition();
                            beatAdapter.selectedPosition = selectedBeatPosition;
                            beatAdapter.notifyDataSetChanged();
                            beatListView.scrollToPosition(selectedBeatPosition);
                            break;
                        }
                    } while (beatCursor.moveToNext());
                }
            }

            if(beatAdapter != null && beatAdapter.cursor.getCount() > 0){
                if(selectedBeatPosition != -1){
                    // The scan left the cursor on the matched row or past the end, so it is moved
                    // back before the details are read.
                    beatAdapter.cursor.moveToPosition(selectedBeatPosition);
                    setSelectedBeatDetails(beatAdapter.cursor);
                }
            }

            // Runs whether or not a beat matched; with no match, the header shows whatever
            // routeLabel RouteRepository already holds.
            updateHeaderValues();
        }catch (Exception ex){
            AppLogger.logException("setDefaultBeat", ex, TAG, true);
        }
    }
    
    public final void updateHeaderValues() {
        try {
            AppLogger.debug(beatAdapter.getItemCount() + " setValues Total Beat " + beatAdapter.cursor.getCount());

            if (beatAdapter.cursor != null) {
                // routeLabel comes from setSelectedBeatDetails. The count is the number of cursor
                // rows, so 12 rows show "12" followed by the Beats label.
                todayBeatView.setText(RouteRepository.routeLabel);
                dateView.setText(CommonUtils.formatCurrentDate("dd-MM-yyyy"));
                totalBeatCountView.setText(beatAdapter.cursor.getCount() + " " + getString(R.string.LblText_Beats));
            }
        } catch (Exception exe) {
            AppLogger.logException("setValues", exe, TAG, true);
        }
    }

    public final void navigateToNextScreen() {
        try {
            // The character at index 2 of param287 gates any automatic navigation: only '0' opens
            // the next screen, otherwise the user stays on the beat list. For example, "1101" has
            // '0' at index 2, so navigation happens.
            if(RouteSettings.param287 != null && RouteSettings.param287.charAt(2) == '0'){
                Intent intent;
                int requestCode;

                // A character other than '0' at index 3 sends the user to beat review first. With
                // "1101" index 3 is '1', so BeatReviewActivity opens with request code 1; with
                // "1100" customer selection opens with code 3.
                if(RouteSettings.param287.charAt(3) != '0' && (currentAppModule == 1 || currentAppModule == 0)) {
                    AppLogger.info("Call BeatReviewActivity ", TAG);
                    intent = new Intent(this, BeatReviewActivity.class);
                    requestCode = beatReviewRequestCode;
                } else{
                    AppLogger.info("Call CustomerSelectionActivity on Beat change listener", TAG);
                    intent = new Intent(this, CustomerSelectionActivity.class);
                    intent.putExtra("WeekNumber", RouteRepository.routeWeek);
                    intent.putExtra("DayNumber", RouteRepository.routeDay);
                    intent.putExtra("WorkingDay", RouteRepository.routeKeyStatus);
                    requestCode = customerRequestCode;
                }

                startActivityForResult(intent, requestCode);
            }
        }catch (Exception ex){
            AppLogger.logException("navigateToCustomSelectionScreen", ex, TAG, true);
        }
    }

    /**
     * Has the same branching as navigateToNextScreen, but without the index-2 gate and without a
     * try/catch, so a null param287 or a short string throws to the caller.
     */
    public final void startCustomerSelection(){
        Intent intent;
        int requestCode;
        if(RouteSettings.param287.charAt(3) != '0' && (currentAppModule == 1 || currentAppModule == 0)) {
            intent = new Intent(this, BeatReviewActivity.class);
            requestCode = beatReviewRequestCode;
        } else{
            AppLogger.info("Call CustomerSelectionActivity on Beat change listener", TAG);
            intent = new Intent(this, CustomerSelectionActivity.class);
            intent.putExtra("WeekNumber", RouteRepository.routeWeek);
            intent.putExtra("DayNumber", RouteRepository.routeDay);
            intent.putExtra("WorkingDay", RouteRepository.routeKeyStatus);
            requestCode = customerRequestCode;
        }

        startActivityForResult(intent, requestCode);
    }

    public final void setSelectedBeatDetails(Cursor beatCursor){
        try{
            // WorkingDay and BeatID are read as strings and converted with
            // CommonUtils.stringToInt, because the join can leave them null.
            int workingDay = CommonUtils.stringToInt(beatCursor.getString(beatCursor.getColumnIndex("WorkingDay")));
            String week = getString(R.string.LblText_Week) + " " + beatCursor.getInt(beatCursor.getColumnIndex("SequenceWeek"));
            String day = CommonUtils.convertDayToName(beatCursor.getInt(beatCursor.getColumnIndex("SequenceDay")));
            String routeLabel = "";
            // With param286 at 0, the label is built from week and day, for example the week
            // label, " 2 ", the day name and " (3)" for working day 3. A working day of 0 or less
            // adds no bracket. Otherwise the beat name is used, with the working day added in
            // brackets when it is above 0.
            if(RouteSettings.param286 == 0) {
                if (workingDay > 0) {
                    routeLabel = week + " " + day + " " + "(" + workingDay + ")";
                } else {
                    routeLabel = week + " " + day;
                }
            }else{
                routeLabel = beatCursor.getString(beatCursor.getColumnIndex("BeatName"));
                // BeatName is null when the outer join found no beat master row; the week and day
                // text is then used instead.
                if (routeLabel == null) {
                    routeLabel = week + " " + day;
                }

                if(workingDay > 0){
                    routeLabel += " (" + workingDay + ")";
                }
            }

            // These statics are the state later screens use: routeKeyStatus goes out as the
            // "WorkingDay" extra, and routeLabel appears in the header and in the beat change
            // question.
            RouteRepository.routeKeyStatus = workingDay;
            RouteRepository.routeLabel = routeLabel;
            RouteRepository.beatId = CommonUtils.stringToInt(beatCursor.getString(beatCursor.getColumnIndex("BeatID")));

            AppLogger.trace("setSelectedBeatDetails - BeatID : " + RouteRepository.beatId , TAG, 2, "TRACE", false);
        }catch (Exception exe){
            AppLogger.logException("setSelectedBeatDetails", exe, TAG, true);
        }
    }

    @Override
    public final void onConfirmOk(int requestCode) {
        // Request code 0, the code passed by showBeatChangeConfirmation, changes the beat;
        // showDeviationMessage uses 6, after which the selected beat stays.
        if (requestCode == 0) {
            try {
                AppLogger.info("BeatChange - Yes clicked", TAG);

                // Reads the row the adapter cursor currently points at, which is taken to be the
                // tapped beat. Its position becomes the new selection.
                Cursor beatCursor = beatAdapter.cursor;

                selectedBeatPosition = beatCursor.getPosition();
                beatCursor.moveToPosition(selectedBeatPosition);
                int sequenceWeek = beatCursor.getInt(beatCursor.getColumnIndex("SequenceWeek"));
                int sequenceDay = beatCursor.getInt(beatCursor.getColumnIndex("SequenceDay"));

                // Only week and day are copied here; routeKeyStatus, routeLabel and beatId keep
                // whatever setSelectedBeatDetails last stored.
                RouteRepository.routeWeek = sequenceWeek;
                RouteRepository.routeDay = sequenceDay;

                beatAdapter.selectedPosition = selectedBeatPosition;
                beatAdapter.notifyDataSetChanged();
                beatListView.scrollToPosition(selectedBeatPosition);

                try {
                    // When param377 is 1, the user first chooses a single or joint visit;
                    // otherwise the screen moves straight on to beat review or customer selection.
                    if (RouteSettings.param377 == 1) {
                        showJointVisitDialog();
                    } else {
                        startCustomerSelection();
                    }
                } catch (Exception exe) {
                    AppLogger.logException("startAppFlowActivity", exe, TAG, true);
                }

                // Refreshes the header after the next screen has been started, using the labels
                // already in RouteRepository.
                updateHeaderValues();
            } catch (Exception exe) {
                AppLogger.logException("doConfirmClick", exe, TAG, true);
            }
        } else {
            keepSelectedBeat();
        }
    }

    @Override
    public final void onConfirmCancel(int requestCode){
        AppLogger.info("BeatChange - No clicked", TAG);
        // Any cancel, whatever the request code, restores the previously selected beat.
        keepSelectedBeat();
    }

    /** A beat change refused (request 6) or declined keeps the selected beat: its details go back. */
    public final void keepSelectedBeat() {
        if (selectedBeatPosition != -1 && beatAdapter.cursor.moveToPosition(selectedBeatPosition)) {
            setSelectedBeatDetails(beatAdapter.cursor);
            updateHeaderValues();
        }
    }

    public final void showDeviationMessage(String message) {
        try {
            // Request code 6 sends both OK and cancel to keepSelectedBeat, so this dialog only
            // informs and never changes the beat.
            CustomConfirmDialogFragment dlgFragment = CustomConfirmDialogFragment.newInstance(6, getString(R.string.beatChange), message, true);

            dlgFragment.show(getSupportFragmentManager(), "dlgFragment");
        } catch (Exception exceptionInstance) {
            AppLogger.logException("showPJPDeviationDialogue", exceptionInstance, TAG, true);
        }
    }

    public final void showBeatChangeConfirmation(){
        try {
            // Request code 0 makes onConfirmOk apply the beat change. The question uses the
            // current RouteRepository.routeLabel as the target beat's name.
            CustomConfirmDialogFragment dlgFragment = CustomConfirmDialogFragment.newInstance(0, getString(R.string.beatChange),
                    getString(R.string.changeBeatTo) +" " + RouteRepository.routeLabel + "?", true);

            dlgFragment.show(getSupportFragmentManager(), "dlgFragment");
        } catch (Exception exceptionInstance) {
            AppLogger.logException("showPJPDeviationDialogue", exceptionInstance, TAG, true);
        }
    }

    public final void showJointVisitDialog(){
        try{
            AppLogger.trace("jointVisitPopUp", TAG, 2, "NAV", false);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LayoutInflater inflater = getLayoutInflater();
            // The shared custom alert layout is reused: OK becomes the joint-visit button and
            // Cancel the single-visit button.
            View dialogLayout = inflater.inflate(R.layout.custom_alert_dlg, null);

            TextView labelView = dialogLayout.findViewById(R.id.tvTitle);
            TextView labelText = dialogLayout.findViewById(R.id.tvMessage);
            labelView.setText(getResources().getString(R.string.TitleText_VisitorMode));
            labelText.setText(getResources().getString(R.string.MsgText_SingleOrJointVisit));

            Button okBtn = dialogLayout.findViewById(R.id.btnOK);
            okBtn.setText(R.string.LblText_VisitJoint);
            Button cancelBtn = dialogLayout.findViewById(R.id.btnCancel);
            cancelBtn.setText(R.string.LblText_VisitSingle);
            ((GradientDrawable) okBtn.getBackground().getCurrent()).setColor(themedResources.getColor(R.color.NeutralBtnColor, null));
            ((GradientDrawable) cancelBtn.getBackground().getCurrent()).setColor(themedResources.getColor(R.color.NeutralBtnColor, null));

            builder.setView(dialogLayout);

            // Joint visit opens JointVisitorSelectionActivity with request code 2; on RESULT_OK,
            // onActivityResult then calls startCustomerSelection.
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View cview) {
                    AppLogger.trace("Joint Visit", TAG, 2, "NAV", false);

                    setResult(RESULT_OK);
                    jointVisitDialog.dismiss();

                    Intent intent = new Intent(BeatSelectionActivity.this, JointVisitorSelectionActivity.class);
                    startActivityForResult(intent, jointVisitorRequestCode);
                }
            });

            // Single visit skips joint-visitor selection and continues at once.
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    jointVisitDialog.dismiss();

                    startCustomerSelection();
                }
            });
            // jointVisitDialog is assigned before show, so both click listeners can dismiss it
            // through the field.
            jointVisitDialog = builder.create();
            jointVisitDialog.show();

        }catch (Exception ex){
            AppLogger.logException("jointVisitPopUp", ex, TAG, true);
        }
    }

    public final void checkRequestStatus(){
        try{
            // Only RequestType 1 rows are read, which is the type submitApprovalRequest sends and
            // the receiver stores.
            String query = "SELECT RequestStatus FROM RtApprovalRequest WHERE RequestType = 1";
            Cursor cursor;
            try {
                cursor = SyncState.getInstance().getXsdDbAdapter().getRecordsByQuery(query);
            } catch (Exception exe) {
                AppLogger.logException("getRequestStatus", exe, "", true);
                cursor = null;
            }
            approvalCursor = cursor;
            // With no stored request, the user is asked for a reason so that a new approval
            // request can be sent.
            if(approvalCursor == null || approvalCursor.getCount() <= 0){
                showReasonDialog();
            } else {
                // The status of the first row decides the step: 0 (pending) asks the server again,
                // 1 (approved) offers the beat change, 2 (rejected) shows the rejection. The -1
                // failure value and any other value do nothing.
                switch (getRequestApprovalData()) {
                    case 0:
                        fetchApprovalStatus();
                        break;
                    case 1:
                        showBeatChangeConfirmation();
                        break;
                    case 2:
                        showDeviationMessage(getString(R.string.Msg_Request_Rejected));
                        break;
                }
            }
            // Closed here in every case, as the status has already been read into a value.
            if (approvalCursor != null && !approvalCursor.isClosed()) {
                approvalCursor.close();
            }
        }catch (Exception ex){
            AppLogger.logException("basedOnApproval", ex, TAG, true);
        }
    }

    /**
     * Returns RequestStatus from the first row of approvalCursor, or -1 when the cursor is null,
     * empty or the column is missing.
     */
    private int getRequestApprovalData(){
        int value = -1;
        try {
            if (approvalCursor != null) {
                if (approvalCursor.moveToFirst()) {
                    value = approvalCursor.getInt(approvalCursor.getColumnIndexOrThrow("RequestStatus"));
                } else {
                    approvalCursor.close();
                }
            }
        } catch (Exception ex) {
            AppLogger.logException("getRtApprovalRequestData", ex, TAG, true);
        }
        return value;
    }

    public final void showReasonDialog() {
        try {
            String headerText = getString(R.string.beatChange);

            ReasonCustomConfirmDialog dialogFragment = new ReasonCustomConfirmDialog();
            try {
                Bundle args = new Bundle();
                args.putString("Heading", headerText);
                args.putBoolean("NetworkCheck", false);
                // The arguments go into the fragment before it is shown. If setting them throws,
                // the dialog is still shown with the defaults.
                dialogFragment.setArguments(args);
                dialogFragment.setStyle(1, 0);
                dialogFragment.setCancelable(true);
            } catch (Exception exe) {
                AppLogger.logException("ReasonCustomConfirmDlgFragment - newInstance", exe, "ReasonCustomConfirmDlgFragment", true);
            }
            dialogFragment.show(getSupportFragmentManager(), "dlgFragment");
        } catch (Exception exe) {
            AppLogger.logException("showReasonDialogue", exe, TAG, true);
        }
    }

    @Override
    public final void onReasonSelected(String comments, String reasonText) {
        try {
            if (comments.isEmpty()) {
                Toast.makeText(this, getString(R.string.Msg_Enter_Reason), Toast.LENGTH_SHORT).show();
            } else {
                // Kept in fields because the requestApproval reply handler writes them into the
                // local approval record.
                this.requestComments = comments;
                this.requestReason = reasonText;
                submitApprovalRequest();
            }
        } catch (Exception exe) {
            AppLogger.logException("doConfirmClick", exe, TAG, true);
        }
    }

    public final void fetchApprovalStatus() {
        try {
            AppLogger.trace("getApprovalStatus", TAG, 2, "NAV", false);
            JSONObject jsn = new JSONObject();
            // The request ID comes from ApprovalRepository.generateRequestId, unlike the random
            // UUID used when a request is submitted.
            jsn.put("connection_name", SyncState.getInstance().sqlConnectionName);
            jsn.put("request_id", ApprovalRepository.generateRequestId());
            jsn.put("supervisor_mode", AppState.supervisorMode ? 1 : 0);
            jsn.put("request_time", CommonUtils.formatCurrentDate("yyyy-MM-dd HH:mm:ss", true));

            JSONObject jsnMain = new JSONObject();
            jsnMain.put("data", jsn);
            String strJsonAuthenticate = jsnMain.toString();

            AppLogger.trace("getApprovalStatus strJsonAuthenticate"+ strJsonAuthenticate, TAG, 2, "NAV", false);
            // The action string tells RestCallTask which broadcast to send, and the
            // getApprovalStatus branch of approvalReceiver handles the reply.
            new RestCallTask(BeatSelectionActivity.this, getResources().getString(R.string.MsgTxt_Please_Wait),true).execute(AppState.baseUrl, "getapprovalstatus", "POST",
                    "com.evdenor.xnappsalesng.intentdata.getApprovalStatus", strJsonAuthenticate);
            // Checks approvalStatus as last stored by approvalReceiver, not the reply to the call
            // just made.
            if(approvalStatus == 0){
                showDeviationMessage(getString(R.string.Msg_Waiting_Approval));
            }
        } catch(Exception ex){
            AppLogger.logException("getApprovalStatus", ex, TAG, true);
        }
    }

    public final void submitApprovalRequest(){
        try {
            AppLogger.trace("requestApproval", TAG, 2, "NAV", false);
            JSONObject jsn = new JSONObject();
            jsn.put("connection_name", SyncState.getInstance().sqlConnectionName);
            jsn.put("request_id", UUID.randomUUID().toString());
            // request_type 1 matches the RequestType filter in checkRequestStatus, and the reason
            // and comments come from onReasonSelected.
            jsn.put("route_key", RouteRepository.routeKey);
            jsn.put("route_number", RouteSettings.routeNumber);
            jsn.put("request_type", 1);
            jsn.put("request_reason", requestReason);
            jsn.put("request_comments", requestComments);
            jsn.put("supervisor_mode", AppState.supervisorMode ? 1 : 0);
            jsn.put("principle_number", AppState.principleNumber);
            jsn.put("request_time", CommonUtils.formatCurrentDate("yyyy-MM-dd HH:mm:ss", true));

            JSONObject jsnMain = new JSONObject();
            jsnMain.put("data", jsn);
            String strJsonAuthenticate = jsnMain.toString();

            AppLogger.trace("requestApproval strJsonAuthenticate"+ strJsonAuthenticate, TAG, 2, "NAV", false);
            // The reply comes back as the requestApproval broadcast handled in approvalReceiver.
            new RestCallTask(BeatSelectionActivity.this, getResources().getString(R.string.MsgTxt_Please_Wait),true).execute(AppState.baseUrl, "requestapproval", "POST",
                    "com.evdenor.xnappsalesng.intentdata.requestApproval", strJsonAuthenticate);
        } catch(Exception ex){
            AppLogger.logException("requestApproval", ex, TAG, true);
        }
    }

    public final BroadcastReceiver approvalReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // A broadcast with no action is ignored, since the switch below cannot work on null.
            if (intent.getAction() == null) {
                return;
            }

            switch (intent.getAction()) {
                case "com.evdenor.xnappsalesng.intentdata.requestApproval":
                    try {
                        String strAuthenticate = null;
                        if (intent.getExtras() != null) {
                            strAuthenticate = intent.getExtras().getString("com.evdenor.xnappsalesng.INTENT_DATA_RESTSERVICE_RESPONSE");
                        }
                        AppLogger.trace("Beat request approval status : INTENT_BEAT_REQUEST_APPROVAL_STATUS", TAG, 2, "TRACE", false);

                        // This toast is shown on every requestApproval reply, before the reply is
                        // checked; failures then add a second toast.
                        Toast.makeText(BeatSelectionActivity.this,
                                getString(R.string.Msg_Request_Approval_sent), Toast.LENGTH_SHORT).show();
                        String msgText;
                        if (strAuthenticate != null && !strAuthenticate.isEmpty()) {
                            int statusCode = 0;
                            if (intent.getExtras() != null) {
                                statusCode = intent.getExtras().getInt("com.evdenor.xnappsalesng.INTENT_DATA_RESTSERVICE_STATUS");
                            }
                            if (statusCode == 200) {
                                AppLogger.trace("Beat request AuthenticateResult : " + strAuthenticate, TAG, 2, "TRACE", false);
                                JSONObject requestResult = new JSONObject(strAuthenticate);
                                // A missing status_id gives an empty string, parseInt throws, and
                                // the catch below only logs it.
                                int statusId = Integer.parseInt(requestResult.optString("status_id"));

                                // On success the server's request ID is stored locally with the
                                // reason and comments. Because this adds a RequestType 1 row, the
                                // next checkRequestStatus reads its status instead of asking for a
                                // reason again.
                                if (statusId == 1) {
                                    String requestId = requestResult.optString("request_id");
                                    ApprovalRepository.insertApprovalRequest(requestId, RouteRepository.routeKey, RouteSettings.routeNumber,
                                            requestReason, requestComments);

                                    // Returns so that no error toast follows a success.
                                    return;
                                } else {
                                    msgText = getString(R.string.error_API_not_exists);
                                }
                            } else {
                                AppLogger.info("Beat request approval status Failed Empty Response: Unable to connect to server", TAG);
                                msgText = getString(R.string.error_API_not_exists);
                            }
                        } else {
                            // An empty or missing response body gives the generic error text; a
                            // body with a non-200 status gives the API error text.
                            msgText = getResources().getString(R.string.TextMsg_Error);
                        }
                        Toast.makeText(BeatSelectionActivity.this, msgText, Toast.LENGTH_SHORT).show();

                    } catch (Exception ex) {
                        AppLogger.logException("broadcast receiver with Action:" + intent.getAction(), ex, TAG, true);
                    }
                    break;

                case "com.evdenor.xnappsalesng.intentdata.getApprovalStatus":
                    try {
                        String strAuthenticate = null;
                        if (intent.getExtras() != null) {
                            strAuthenticate = intent.getExtras().getString("com.evdenor.xnappsalesng.INTENT_DATA_RESTSERVICE_RESPONSE");
                        }
                        AppLogger.trace("Beat Get Approval status : INTENT_BEAT_GET_APPROVAL_STATUS", TAG, 2, "TRACE", false);

                        String msgText;
                        if (strAuthenticate != null && !strAuthenticate.isEmpty()) {
                            int statusCode = 0;
                            if (intent.getExtras() != null) {
                                statusCode = intent.getExtras().getInt("com.evdenor.xnappsalesng.INTENT_DATA_RESTSERVICE_STATUS");
                            }
                            if (statusCode == 200) {
                                AppLogger.trace("Get Approval AuthenticateResult : " + strAuthenticate, TAG, 2, "TRACE", false);
                                JSONObject requestResult = new JSONObject(strAuthenticate);
                                int statusId = Integer.parseInt(requestResult.optString("status_id"));

                                if (statusId == 1) {
                                    // request_status is kept in approvalStatus and written to the
                                    // local record, so later checks made while offline see the
                                    // same status.
                                    approvalStatus = Integer.parseInt(requestResult.optString("request_status"));
                                    String requestId = requestResult.optString("request_id");
                                    String approvalComments = requestResult.optString("approval_comments");
                                    String approvalDatetime = requestResult.optString("approval_datetime");

                                    AppLogger.info("Validate Action with StatusId:"+ approvalStatus+" Result: "+strAuthenticate, TAG);
                                    ApprovalRepository.updateApprovalStatus(requestId, approvalStatus, approvalComments, approvalDatetime);

                                    try {
                                        String message;
                                        // Status 1 shows the approved toast and then the beat
                                        // change question. Statuses 0 and 2 only show a toast, and
                                        // any other value shows nothing.
                                        switch (approvalStatus) {
                                            case 0:
                                                message = getString(R.string.Msg_Waiting_Approval);
                                                break;
                                            case 1:
                                                message = getString(R.string.Msg_Request_Approved);
                                                Toast.makeText(BeatSelectionActivity.this, message, Toast.LENGTH_SHORT).show();

                                                showBeatChangeConfirmation();
                                                return;
                                            case 2:
                                                message = getString(R.string.Txt_REJECTED);
                                                break;
                                            default:
                                                return;
                                        }

                                        Toast.makeText(BeatSelectionActivity.this, message, Toast.LENGTH_SHORT).show();
                                    } catch (Exception exe) {
                                        AppLogger.logException("showMessage", exe, TAG, true);
                                    }
                                    // Returns so that the error toast at the end of this branch is
                                    // only shown for failed replies.
                                    return;
                                } else {
                                    msgText = getString(R.string.error_API_not_exists);
                                }
                            } else{
                                AppLogger.info("Beat Get Approval status Failed Empty Response: Unable to connect to server", TAG);
                                msgText = getString(R.string.error_API_not_exists);
                            }
                        } else {
                            msgText = getResources().getString(R.string.TextMsg_Error);
                        }
                        // Reached when the body is empty, the HTTP status is not 200, or status_id
                        // is not 1.
                        Toast.makeText(BeatSelectionActivity.this, msgText, Toast.LENGTH_SHORT).show();

                    } catch (Exception ex) {
                        AppLogger.logException("broadcast receiver with Action:" + intent.getAction(), ex, TAG, true);
                    }
                    break;
            }
        }
    };
}
