/*
 * Shows the background sync report as a list and offers a toolbar option that requests a
 * background sync. onCreate offers option 72 only when unsynced transactions exist and the
 * connection status is 1, then sets the action bar, finds the RecyclerView and calls
 * loadSyncReport. loadSyncReport binds the cursor from DbCommon.getSyncReportCursor() to a
 * SyncReportAdapter. The cursor stays open in syncCursor while the adapter reads it and is closed
 * in onDestroy.
 */
package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdenor.xnappsalesng.khz.R;

import app.db2.DbCommon;

import app.ui2.SyncReportAdapter;

import java.util.ArrayList;

/**
 * Shows the background sync report list.
 */

public class SyncReportActivity extends BaseNavigationActivity {
	//members
	public Cursor syncCursor;
	public RecyclerView recyclerView;
	private Handler handler = new Handler();
	//event method
	@Override
	public final int getContentLayoutId() {
		return R.layout.activity_transactions;
	}

	@Override
	public final void onToolbarMenuItemSelected(int itemId) {
		switch (itemId) {
			// sync menu option
			case 72:
				// Option 72 is offered only when onCreate's check passed.
				AppLogger.info("onToolBarMenuItemSelected - MENU_OPTIONS_SYNC", "SyncReportActivity");
				sessionState.connected = true;
				sessionState.threadCount = 6;
				// The session fields are set before notifyWaiter, so they are already in place
				// when the waiter on cacheC wakes.
				sessionState.cacheC.notifyWaiter();
				Toast.makeText(SyncReportActivity.this, getString(R.string.Msg_Text_Background_Sync_Requested), Toast.LENGTH_SHORT).show();
				setSelectedIds(new ArrayList<>());
				break;
			default:
				super.onToolbarMenuItemSelected(itemId);
				break;
		}
	}

	//event method
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			AppLogger.trace("onCreate ", "SyncReportActivity", Log.VERBOSE, "TRACE", false);
			ArrayList<Integer> selectedMenuItemIds = new ArrayList<>();
			// init optional menu items
			try {
				// show sync option when there are unsynced transactions and the connection flag is set
				boolean syncPendingCustomers = DbCommon.checkUnSyncedTransactionAvailable();
				// Both conditions are needed: with pending transactions but a connection status
				// other than 1, the sync option is left off the toolbar.
				if (syncPendingCustomers && sessionState.connectionStatus == 1) {
					selectedMenuItemIds.add(72);
				}
			} catch (Exception ex) {
				AppLogger.error("initOptionMenuItems", ex, "SyncReportActivity", true);
			}
			// update the ActionBar
			setActionBar(selectedMenuItemIds, getResources().getString(R.string.title_activity_sync_report), 0, 0);
			// init all views
			try {
				getApplicationContext();
				// This lookup has to come before loadSyncReport, which uses recyclerView; if it
				// fails, loadSyncReport throws and only logs the error.
				recyclerView = findViewById(R.id.rvTransList);
			} catch (Exception ex) {
				AppLogger.error("initVariables", ex, "SyncReportActivity", true);
			}
			// setup initial data
			loadSyncReport(); // load data from database
			// register the instance receiver
			registerInstanceReceiver("SyncReportActivity");
		} catch (Exception ex) {
			AppLogger.error("onCreate", ex, "SyncReportActivity", true);
		}
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		try {
			// The null check covers the case where loadSyncReport failed before assigning the
			// cursor; the isClosed check avoids closing it twice.
			if (syncCursor != null && !syncCursor.isClosed()) syncCursor.close();
		} catch (Exception ex) {
			AppLogger.error("onDestroy", ex, "SyncReportActivity", true);
		}
	}

	public final void loadSyncReport() {
		try {
			AppLogger.trace("getSyncReportList", "SyncReportActivity", Log.VERBOSE, "TRACE", false);
			// load data
			syncCursor = DbCommon.getSyncReportCursor();
			// Any exception here, including a failed query or a missing recyclerView, is logged
			// and leaves the list without an adapter.
			recyclerView.setLayoutManager(new LinearLayoutManager(this));
			SyncReportAdapter syncReportAdapter = new SyncReportAdapter(this, syncCursor);
			recyclerView.setAdapter(syncReportAdapter);
		} catch (Exception ex) {
			AppLogger.error("getSyncReportList", ex, "SyncReportActivity", true);
		}
	}
}
