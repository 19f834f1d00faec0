/*
 * Fills the sync status screen with five stored timestamps, a connection flag and two pending
 * flags. onCreate sets the action bar and then calls loadData. loadData reads each time as a long
 * preference and formats it as dd-MM-yyyy HH:mm:ss; a stored 0 is shown as an empty label. Pending
 * records come from DbCommon.checkTransactionsPendingForUpload(), pending images from
 * sessionState.mediaUploadFailed, and the connection label from sessionState.connectionStatus. All
 * views are filled in one try block, so an exception stops the remaining labels from being set and
 * is only logged.
 */
package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.evdenor.xnappsalesng.khz.R;

import app.db2.DbCommon;

import app.util.AppPreferences;
import app.util.CommonUtils;

import java.util.ArrayList;
import java.util.Date;

/**
 * This class displays the sync status information.
 */

public class SyncStatusActivity extends BaseNavigationActivity {

	//event method
	@Override
	public final int getContentLayoutId() {
		AppLogger.trace("About NextGen", "About", Log.VERBOSE, "TRACE", false);
		return R.layout.sync_status;
	}

	private void loadData() {
		try {
			// get data from preference
			long loginTime = AppPreferences.readLongPreference(this, "LOGINTIME");
			// The five times are read up front, so a preference read failure leaves every label
			// unset.
			long downloadTime = AppPreferences.readLongPreference(this, "LASTDOWNLOADTIME");
			long uploadDownloadTime = AppPreferences.readLongPreference(this, "LASTUPLOADDOWNLOADTIME");
			long lastFullDownloadTime = AppPreferences.readLongPreference(this, "LASTFULLDOWNLOADTIME");
			long lastDeltaDownloadTime = AppPreferences.readLongPreference(this, "LASTDELTADOWNLOADTIME");
			String loginTimeText = "";
			// A value of 0 means no time is stored, and the label stays blank instead of showing
			// the epoch; any non-zero value, such as a login time stored in milliseconds, is
			// formatted to a day-month-year string with seconds.
			if (loginTime != 0) {
				loginTimeText = CommonUtils.formatDate("dd-MM-yyyy HH:mm:ss", new Date(loginTime));
			}
			String downloadTimeText = "";
			if (downloadTime != 0) {
				downloadTimeText = CommonUtils.formatDate("dd-MM-yyyy HH:mm:ss", new Date(downloadTime));
			}
			String uploadTimeText = "";
			if (uploadDownloadTime != 0) {
				uploadTimeText = CommonUtils.formatDate("dd-MM-yyyy HH:mm:ss", new Date(uploadDownloadTime));
			}
			String lastFullDownloadTimeText = "";
			if (lastFullDownloadTime != 0) {
				lastFullDownloadTimeText = CommonUtils.formatDate("dd-MM-yyyy HH:mm:ss", new Date(lastFullDownloadTime));
			}
			String lastDeltaDownloadTimeText = "";
			if (lastDeltaDownloadTime != 0) {
				lastDeltaDownloadTimeText = CommonUtils.formatDate("dd-MM-yyyy HH:mm:ss", new Date(lastDeltaDownloadTime));
			}
			// set connection status
			TextView tvValue = findViewById(R.id.tvConnectionStatus);

			 // Only a status of exactly 1 shows Yes; 0 or any other value shows No.
			 if (sessionState.connectionStatus == 1) {
				tvValue.setText(R.string.LblText_Yes);
			} else {
				tvValue.setText(R.string.LblText_No);
			}
			//init and set login time
			TextView tvDate = findViewById(R.id.tvLoginTime);
			tvDate.setText(loginTimeText);
			// The same TextView variable is reused for each date label; each findViewById call
			// picks the next view before its text is set.
			tvDate = findViewById(R.id.tvFullDownloadTime);
			tvDate.setText(lastFullDownloadTimeText);
			tvDate = findViewById(R.id.tvDeltaDownloadTime);
			tvDate.setText(lastDeltaDownloadTimeText);
			//init and set last download time
			tvDate = findViewById(R.id.tvDownloadTime);
			tvDate.setText(downloadTimeText);
			//init and set last upload time
			tvDate = findViewById(R.id.tvUploadTime);
			tvDate.setText(uploadTimeText);
			//init and set pending records status
			tvValue = findViewById(R.id.tvPendingRecords);
			// This query runs against the database on each screen load, so the label reflects the
			// pending state at the time the screen opens and is not updated afterwards.
			if (!DbCommon.checkTransactionsPendingForUpload()) {
				tvValue.setText(R.string.LblText_No);
			} else {
				tvValue.setText(R.string.LblText_Yes);
			}
			//init and set pending images status
			tvValue = findViewById(R.id.tvPendingImages);
			// Pending images are judged only from the session flag, not from the database, so the
			// label shows Yes only after a media upload has failed in this session.
			if (!sessionState.mediaUploadFailed) {
				tvValue.setText(R.string.LblText_No);
			} else {
				tvValue.setText(R.string.LblText_Yes);
			}
		} catch (Exception ex) {
			AppLogger.error("loadData", ex, "About", true);
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// update the ActionBar
		ArrayList<Integer> selectedMenuItemIds = null;
		// A null list is passed for the menu item ids, so this screen requests no toolbar options
		// of its own.
		setActionBar(selectedMenuItemIds, getResources().getString(R.string.LblText_SyncStatus_Title), 0, 0);
		// loadData runs once per creation; the labels are not refreshed later by anything shown
		// here.
		loadData();
	}
}
