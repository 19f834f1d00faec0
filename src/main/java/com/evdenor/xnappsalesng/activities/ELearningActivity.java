/*
 * Shows the e-learning modules stored in the local xdMobileELearningMaster table as a vertical
 * list. When the launching intent carries a positive "ModuleID" extra, only the children of that
 * module are listed; otherwise only the top-level modules are. Each row becomes a ServerConfig
 * that is handed to ELearningAdapter together with an ELearningCallback. onCreate must run
 * initVariable before loadModules, because loadModules writes into recyclerView. If no rows come
 * back, a toast is shown and the activity closes.
 */
package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;

import android.database.Cursor;
import android.os.Bundle;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model2.ServerConfig;
import app.ui2.ELearningAdapter;
import core.AppSettings2;

import com.evdenor.xnappsalesng.khz.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import app.ui.listeners.ELearningCallback;

public class ELearningActivity extends BaseNavigationActivity {
    public RecyclerView recyclerView;

    @Override
    public final int getContentLayoutId() {
        return R.layout.activity_e_learning;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            AppLogger.trace("onCreate ", "ElearningActivity", 2, "TRACE", false);

            setActionBar(null, getResources().getString(R.string.LblMenu_Item_ELearning), 0, 0);
            initVariable();
            loadModules();
        } catch (Exception ex) {
            AppLogger.logException("onCreate", ex, getClass().getSimpleName(), true);
        }
    }

    /**
     * Looks up the list view; loadModules depends on it being set before the list is filled.
     */
    private void initVariable() {
        try {
            recyclerView = findViewById(R.id.rv_eLearningList);
        } catch (Exception ex) {
            AppLogger.logException("initVariable", ex, getClass().getSimpleName(), true);
        }
    }

    /**
     * Chooses the query from the intent, copies each row into a ServerConfig in SequenceNumber
     * order, and then binds the list or closes the screen.
     */
    public final void loadModules() {
        ArrayList<ServerConfig> listModules = new ArrayList<>();

        Cursor cursor = null;
        try {

            // A missing extra reads as 0, so both a missing extra and a value of 0 or below fall
            // through to the top-level query.
            if (getIntent().getIntExtra("ModuleID", 0) > 0) {

                LinkedHashMap<String, String> databaseParams = new LinkedHashMap<String, String>();
                // The key spells the query's ?ParentModuleID placeholder with a backslash before
                // the '?'. The value is the module id as text, for example "7" for ModuleID 7.
                databaseParams.put("\\?" + "ParentModuleID", String.valueOf(getIntent().getIntExtra("ModuleID", 0)));

                cursor = AppSettings2.getInstance().getXsdDbAdapter().getRecordsWithParams(
                        "SELECT " +
                                "ModuleID, ModuleName, ModuleNameA, MediaURL, ParentModuleID " +
                                "FROM xdMobileELearningMaster " +
                                "WHERE ParentModuleID = ?ParentModuleID " +
                                "ORDER BY SequenceNumber", databaseParams);
            } else {
                cursor = AppSettings2.getInstance().getXsdDbAdapter().getRecordsByQuery("SELECT " +
                        "ModuleID, ModuleName, ModuleNameA, MediaURL, ParentModuleID " +
                        "FROM xdMobileELearningMaster " +
                        "WHERE ParentModuleID IS NULL OR ParentModuleID = 0 " +
                        "ORDER BY SequenceNumber");
            }
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    ServerConfig serverConfig = new ServerConfig();
                    // The ServerConfig fields carry the row values: host holds ModuleName,
                    // userName holds ModuleNameA, port holds ModuleID and password holds MediaURL.
                    serverConfig.host = cursor.getString(cursor.getColumnIndexOrThrow("ModuleName"));
                    serverConfig.userName = cursor.getString(cursor.getColumnIndexOrThrow("ModuleNameA"));
                    serverConfig.port = cursor.getInt(cursor.getColumnIndexOrThrow("ModuleID"));
                    serverConfig.password = cursor.getString(cursor.getColumnIndexOrThrow("MediaURL"));
                    cursor.getInt(cursor.getColumnIndexOrThrow("ParentModuleID"));
                    listModules.add(serverConfig);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            // If a failure happens partway through, the rows read before it stay in listModules
            // and are still shown.
            AppLogger.logException("loadModuleNames", ex, "ElearningActivity", true);
        } finally {
            // The cursor is closed whether or not reading threw.
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        // An empty result, including one caused by a failed query, ends the screen rather than
        // showing an empty list.
        if (listModules.size() > 0) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
            ELearningCallback clickListener = new ELearningCallback(this);
            ELearningAdapter adapter = new ELearningAdapter(this, listModules, clickListener);
            recyclerView.setAdapter(adapter);
        } else {
            Toast.makeText(this,
                    getString(R.string.Msg_Video_Not_Available),
                    Toast.LENGTH_SHORT).show();
            finish();
        }

    }
}
