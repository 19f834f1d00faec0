/*
 * Lets the user pick joint visitors from a list and hands the choice back to the calling screen.
 * onCreate sets up the RecyclerView, then loadJointVisitors reads Code and Description rows from
 * RouteRepository into Preference key/value pairs and shows them through JointVisitorAdapter. When
 * toolbar item 27 is selected, the keys of entries whose dirty flag is true are joined with commas
 * into AppState.selectjointVisits and the activity finishes with RESULT_OK. With none marked it
 * shows a toast and stays open.
 */
package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;

import android.database.Cursor;
import android.os.Bundle;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdenor.xnappsalesng.khz.R;

import app.model2.Preference;

import app.promotion.RouteRepository;

import app.ui2.JointVisitorAdapter;

import java.util.ArrayList;

public class JointVisitorSelectionActivity extends BaseNavigationActivity {
    public RecyclerView recyclerView;
    /**
     * Filled by loadJointVisitors and passed as-is to the adapter; the toolbar handler reads the
     * dirty flags from this same list.
     */
    public ArrayList<Preference> jointVisitors;

    @Override
    public final int getContentLayoutId() {
        return R.layout.activity_xnapp_joint_visitor;
    }

    @Override
    public final void onToolbarMenuItemSelected(int itemId) {
        if (itemId == 27) {
            AppLogger.trace("onToolBarMenuItemSelected:", "JointVisitorSelectionActivity", 2,"TRACE",false);
            try {
                String selectjointVisitList = "";
                // Example: with keys A, B, C and only A and C dirty, the loop builds "A,C," and
                // the trim below turns it into "A,C".
                for (Preference jointVisit: jointVisitors) {
                    if (jointVisit.dirty) {
                        selectjointVisitList += jointVisit.key + ",";
                    }
                }
                if (selectjointVisitList.length() > 0) {
                    // drop the trailing comma
                    selectjointVisitList = selectjointVisitList.substring(0, selectjointVisitList.length() - 1);
                    AppState.selectjointVisits = selectjointVisitList;
                    setResult(RESULT_OK);
                    finish();
                } else {
                    Toast.makeText(this, getString(R.string.MsgSelect_JointVisit), Toast.LENGTH_LONG).show();
                }
            } catch (Exception ex) {
                AppLogger.logException("onToolBarMenuItemSelected", ex, "JointVisitorSelectionActivity", true);
            }
        }
        // Reached for every item id, including 27 after a finish or a toast, so the base class
        // still sees the event.
        super.onToolbarMenuItemSelected(itemId);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        try {
            AppLogger.trace("onCreate ","JointVisitorSelectionActivity", 2,"TRACE",false);
            // The last argument, 27, is the same id the toolbar handler checks for.
            setActionBar(null, getResources().getString(R.string.LblText_JointVisitor), 0, 27);
            try {
                recyclerView = findViewById(R.id.rvJointVisitor);
                recyclerView.setMotionEventSplittingEnabled(false);
                recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
            } catch (Exception ex) {
                AppLogger.logException("initVariables", ex, "JointVisitorSelectionActivity", true);
            }
            // Runs after the RecyclerView setup because loadJointVisitors sets the adapter on it;
            // if the lookup above failed, recyclerView stays null and setAdapter throws inside
            // loadJointVisitors, where it is logged.
            loadJointVisitors();
            registerInstanceReceiver("JointVisitorSelectionActivity");
        } catch (Exception ex) {
            AppLogger.logException("onCreate",ex, "JointVisitorSelectionActivity",true);
        }
    }

    public final void loadJointVisitors() {
        AppLogger.trace("loadJointvisitor","JointVisitorSelectionActivity", 2,"TRACE",false);
        jointVisitors = new ArrayList<Preference>();
        Cursor cursor=null;
        try {
            cursor = RouteRepository.getJointVisitList(this);
            // A null cursor leaves the list empty, yet the adapter is still attached, so the
            // screen shows no rows.
            if(cursor != null){
                if (cursor.moveToFirst()) {
                    do {
                        Preference jointvisitorValues = new Preference();
                        jointvisitorValues.key = cursor.getString(cursor.getColumnIndex("Code"));
                        jointvisitorValues.value = cursor.getString(cursor.getColumnIndex("Description"));
                        jointVisitors.add(jointvisitorValues);

                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            JointVisitorAdapter jvAdapter = new JointVisitorAdapter(jointVisitors);
            recyclerView.setAdapter(jvAdapter);
        }catch (Exception ex) {
            AppLogger.logException("loadJointVisitor", ex, "JointVisitorSelectionActivity", true);
        } finally {
            // Closes the cursor when an exception stops the loop before the close above is
            // reached.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public final void onDestroy()
    {
        super.onDestroy();
        try {
            // Exceptions here, such as unregistering a receiver that is not registered, are logged
            // rather than thrown.
            unregisterReceiver(baseReceiver);
        }catch (Exception ex) {
            AppLogger.logException("onDestroy", ex, "JointVisitorSelectionActivity", true);
        }
    }
}
