/*
 * Runs one foreground download sync as an AsyncTask and reports the outcome. doInBackground first
 * decides, from the shared SyncState and connection status, whether to skip (result 139), defer
 * (138), fail (5) or run. A run may wait on another sync's lock, then either handles an
 * app-version change (upload, clear data, full download) or does an upload followed by a logout or
 * a download. The status is collapsed to 1 or 5. Dialogs are switched through updateProgressDialog
 * on the UI callbacks, and onPostExecute broadcasts the result to the intent action given at
 * construction.
 */
package app.sync;

import app.logging.AppLogger;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import app.db.TaskQueryHelper;
import app.db2.DbCommon;
import app.promotion.LoginManager;
import app.sales.AppConfig;
import app.sales.CustomerRepository;
import app.util.AppConstants;
import app.util.AppPreferences;
import app.util.CommonUtils;
import app.util.LogUploader;
import app.util.SyncState;

import java.util.Date;

/**
 * syncResult is written at several steps of doInBackground and ends as the value returned to
 * onPostExecute; it starts at 5 so any early exit reports failure.
 */
public final class DownloadSyncTask extends AsyncTask<String, Integer, Integer> {
	public final SyncState appState;
	public final Context context;
	public String intentAction = "";
	public final ProgressDialog progressDialog;
	public final ProgressDialog waitDialog;
	public int syncResult = 5;
	public final SyncManager syncManager;
	public final int syncSource;
	public final int syncType;

	/**
	 * Configures its own SyncManager in mode 1 with the given supervisor mode, and clears the
	 * background-sync flag on the SyncState singleton shared with other sync code.
	 */
	public DownloadSyncTask(Context context, ProgressDialog progressDialog, ProgressDialog waitDialog,
			String intentAction, int syncType, int supervisorMode, int syncSource) {
		this.context = context;
		this.appState = SyncState.getInstance();
		this.syncManager = new SyncManager(context);
		this.syncManager.supervisorMode = supervisorMode;
		this.progressDialog = progressDialog;
		this.waitDialog = waitDialog;
		this.intentAction = intentAction;
		this.syncManager.syncMode = 1;
		this.syncType = syncType;
		this.syncSource = syncSource;
		SyncState.getInstance().setBackgroundSync(false);
	}

	/**
	 * publishProgress is protected, so this public wrapper lets other objects push progress
	 * through the task; the task registers itself with the SyncManager as its progress listener
	 * before syncing.
	 */
	public final void reportProgress(Integer[] progress) {
		publishProgress(progress);
	}

	/**
	 * Status 1 hides the progress dialog and shows the wait dialog, 2 does the reverse, and any
	 * other value hides both, hiding the wait dialog when syncStatus is 1 and dismissing it
	 * otherwise. Context must be an Activity; a wrong context type or a null dialog raises an
	 * exception that is caught and logged.
	 */
	public final void updateProgressDialog(int progresStatus, int syncStatus) {
		Context localContext = this.context;
		Dialog progressDialog = this.progressDialog;
		Dialog waitDialog = this.waitDialog;
		try {
			if (progresStatus == 1) {
				if (!((Activity) localContext).isFinishing()) {
					progressDialog.hide();
					if (waitDialog != null) {
						waitDialog.show();
					}
				}
			} else if (progresStatus == 2) {
				if (!((Activity) localContext).isFinishing()) {
					waitDialog.hide();
					if (progressDialog != null)
						progressDialog.show();
				}
			} else {
				progressDialog.hide();
				if (syncStatus == 1)
					waitDialog.hide();
				else
					waitDialog.dismiss();
			}
		} catch (Exception exception) {
			AppLogger.logException("setProgressDlg",
					exception, "DownloadSyncTask", true);
		}
	}

	@Override
	public final Integer doInBackground(String[] args) {
		boolean isStartSync;
		boolean isStartSyncWithoutWait;
		int status;
		boolean isSynceDoneToday;
		boolean isFullDownloadDoneToday;
		boolean isLoginDoneToday;
		long lastFullDownloadTime;
		long lastLoginTime;
		boolean isLogoutRequested;
		int logMode;
		int downloadMode = syncType;
		String syncAction = this.intentAction;
		SyncState appState = this.appState;
		SyncManager syncManager = this.syncManager;
		Context context = this.context;
		AppLogger.info("Download Sync started", "DownloadSyncTask");
		this.syncResult = 5;
		try {
			Date lastSyncTime = appState.lastSyncTime;
			String lastSyncTimeStr = "";
			boolean isSynceDoneTodayTemp = false;
			if (lastSyncTime != null) {
				lastSyncTimeStr = CommonUtils.formatDate("yyyy-MM-dd HH:mm:ss", appState.lastSyncTime);
				isSynceDoneTodayTemp = CommonUtils.isToday(appState.lastSyncTime);
			}

			// A reset action first uploads logs in mode 3 before any sync decision is made.
			boolean isSyncActionReset = syncAction.equals("com.evdenor.xnappsalesng.intentaction.downloadtask.reset");
			if (isSyncActionReset) {
				new LogUploader().uploadLogs(0, AppConstants.logUploadTarget,
						3);
			}

			CommonUtils.fetchFirebaseToken();
			int connectionStatus = syncManager.checkForConnectionStatus(false);
			boolean isJourneyDateChanged = CommonUtils.isDateDifferent();
			// Source 10 skips the sync only when the current location is non-zero, equals the
			// customer location and was synced within maxSyncWaitTime; e.g. last tenant sync 30s
			// ago with a 60s limit gives isStartSync false.
			if (syncSource == 10) {
				AppLogger.info(
						"Download  CstTenantDownload: with currentLocationId: " + appState.itemCount
								+ ", Customer LocationId: " + CustomerRepository.locationId +
								",lastCustomerTenantSyncTime:" + (appState.lastCustomerTenantSyncTime != null ? appState
								.lastCustomerTenantSyncTime.toString() : "null") + ",maxSyncWaitTime: "
								+ AppConfig.maxSyncWaitTime
						, "DownloadSyncTask");
				if (appState.itemCount != 0 && appState.itemCount == CustomerRepository.locationId
						&& appState.lastCustomerTenantSyncTime != null
						&& (System.currentTimeMillis()
						- appState.lastCustomerTenantSyncTime.getTime() <= AppConfig.maxSyncWaitTime)) {
					isStartSync = false;
				} else {
					isStartSync = true;
				}
				isSynceDoneToday = isSynceDoneTodayTemp;
			} else {

				// Source 2 skips only if every check holds: no pending needsUpload, a stored
				// session id, a last sync that is recent, from today, and no journey date change.
				// Any other source always starts.
				if (syncSource == 2 && !appState.needsUpload && !appState.sessionId.isEmpty()
						&& appState.lastSyncTime != null
						&& (System.currentTimeMillis() - appState.lastSyncTime.getTime() <= AppConfig.maxSyncWaitTime)
						&& isSynceDoneTodayTemp && !isJourneyDateChanged) {
					isSynceDoneToday = isSynceDoneTodayTemp;
					isStartSync = false;
				} else {
					isStartSync = true;
					isSynceDoneToday = isSynceDoneTodayTemp;
				}
			}

			// Only source 2 can be deferred: it waits when the previous sync started less than
			// minSyncStartInterval ago.
			isStartSyncWithoutWait = syncSource != 2 || appState.lastSyncStartTime == null || (System.currentTimeMillis() - appState.lastSyncStartTime.getTime() > AppConfig.minSyncStartInterval);

			AppLogger.info("Download Sync with isStartSync: " + isStartSync + ",isJourneyDateChanged:" + isJourneyDateChanged + ",isSynceDoneToday:"
							+ isSynceDoneToday + ",isStartSyncWithoutWait:" + isStartSyncWithoutWait + ",lastSyncTime:" + lastSyncTimeStr +
							",lastSyncServerDBTime:" + appState.sessionId + ",lastSyncStartTime:" + appState.lastSyncStartTime +
							",isUserLogoutRequested:" + appState.needsUpload + ",isConnectionAvailable:" + (connectionStatus == 1)
					, "DownloadSyncTask");
			if (connectionStatus != 1) {
				Thread.sleep(1000L);
			}

			if (!isStartSync) {
				this.syncResult = 139;
			} else if (!isStartSyncWithoutWait) {
				this.syncResult = 138;
			} else {
				// Without a connection the result is 5 and the connection status is kept in
				// lastSyncStatus for the broadcast; status 104 also uploads logs in mode 7.
				if (connectionStatus != 1) {
					this.syncResult = 5;
					syncManager.lastSyncStatus = connectionStatus;
					if (connectionStatus == 104)
						new LogUploader().uploadLogs(0, AppConstants.logUploadTarget, 7);

				} else {

					appState.setBackgroundSync(false);
					if (appState.failureCount == 2) {
						// Another sync is running: wait for it to finish
						try {
							publishProgress(new Integer[] {Integer.valueOf(1)});
							TaskQueryHelper syncLock =
									appState.cacheA;
							synchronized (syncLock.target) {
								syncLock.target.wait(60 * 1000L);
							}
							AppLogger.info("Sync Thread in progress", "DownloadSyncTask");
						} catch (InterruptedException interruptedException) {
							interruptedException.printStackTrace();
						}
					}
					if (appState.failureCount != 2) {
						appState.failureCount = 3;
						syncManager.setProgressListener(this);
						int storedVersionCode =
								AppPreferences.readIntPreference(context, "CURRENT_VERSION_CODE");
						AppLogger.log("Current versionCode: " + storedVersionCode +
								" Build Version:64", "DownloadSyncTask", "TRACE");
						// A stored version code other than 64 takes the upgrade path: any data
						// tied to a session id is uploaded first, then local data and the stored
						// server DB time are cleared and a full download runs.
						if (storedVersionCode != 64) {
							AppLogger.log("Uploading log. App Upgraded from versionCode: " +
									storedVersionCode + " to new version:64 and ServerDBTime: " +
									appState.sessionId, "DownloadSyncTask", "TRACE");
							if (!appState.sessionId
									.isEmpty()) {
								appState.offline = true;
								this.syncResult = syncManager
										.handleUploadSync(syncAction,
												false);

								new LogUploader().uploadLogs(0, AppConstants.logUploadTarget, 6);
							}
							AppLogger.log("Upload Status " + this.syncResult +
									" + Setting lastSyncServerDBTime to empty. Clearing Data.  App Upgraded from versionCode: " +
									storedVersionCode + " to new version:64", "DownloadSyncTask", "TRACE");
							new LoginManager(context).clearData(false);
							appState.sessionId = "";
							AppPreferences
									.writeStringPreference("LASTSYNCSERVER_DBTIME", "");
							// The download returns an object whose pageSize field carries the
							// status code used as the result.
							this.syncResult = syncManager.processDownloadPushSyncForDistributor("",
									syncSource).pageSize;
							AppLogger.log("Downlaod Status " + this.syncResult +
									" + Setting lastSyncServerDBTime to empty. App Upgraded from versionCode: " +
									storedVersionCode + " to new version:64", "DownloadSyncTask", "TRACE");
						} else {
							long currentTime = System.currentTimeMillis();
							long elapsedTime = (currentTime - 0L) / 1000L;
							AppLogger.log("ProcessDownloadSync Start with SyncType: " + downloadMode,
									"DownloadSyncTask", "TRACE");
							// An empty session id or a sync type other than 0 or 1 goes straight
							// to download; type 1 only uploads, and type 0 continues to the date
							// checks after a successful upload (1 or 128).
							if (appState.sessionId
									.isEmpty() || (downloadMode != 0 && downloadMode !=
									1)) {
								this.syncResult = syncManager.processDownloadPushSyncForDistributor("",
										syncSource).pageSize;
							} else {
								this.syncResult = syncManager.handleUploadSync(syncAction, false);
								if (downloadMode == 0 && (this.syncResult == 1 || this.syncResult ==
										128)) {
									lastSyncTime = appState.lastSyncTime;
									if (lastSyncTime != null) {
										isSynceDoneToday = CommonUtils.isToday(lastSyncTime);
									} else {
										isSynceDoneToday = false;
									}
									syncManager.syncDoneToday = isSynceDoneToday;
									if (!isSynceDoneToday) {
										lastLoginTime =
												AppPreferences.readLongPreference(context, "LOGINTIME");
										lastFullDownloadTime =
												AppPreferences.readLongPreference(context, "LASTFULLDOWNLOADTIME");
										// A stored time of 0 counts as done today, so a missing
										// preference never triggers the date-change logout.
										isLoginDoneToday = lastLoginTime != 0 ? CommonUtils.isToday(new Date(lastLoginTime)) : true;
										isFullDownloadDoneToday = lastFullDownloadTime != 0 ? CommonUtils.isToday(new Date(lastFullDownloadTime)) : true;
										AppLogger.log("Sync not done today with isLoginDoneToday: " + isLoginDoneToday + " isFullDownloadDoneToday:" + isFullDownloadDoneToday +
												" dateChangeSyncMode:" + AppConfig.dateChangeSyncMode + " lastLoginTime:"
												+ (lastLoginTime != 0) + " lastFullDownload:" + (lastFullDownloadTime != 0), "DownloadSyncTask", "TRACE");
									} else {
										isLoginDoneToday = true;
										isFullDownloadDoneToday = true;
									}

									isLogoutRequested = appState.needsUpload;
									// Logout happens on a needsUpload request, or when the sync
									// and the login are both not from today and dateChangeSyncMode
									// is 3. Logout mode 2 marks the remote request, 6 the date
									// change.
									if (isLogoutRequested || !(isSynceDoneToday || AppConfig.dateChangeSyncMode != 3 || isLoginDoneToday)) {

										if (isLogoutRequested) {
											logMode = 2;
											AppLogger.log("Logout due to remote command: Foreground Sync: Upload Success " + this.syncResult, "DownloadSyncTask", "TRACE");
										} else {
											logMode = 6;
											AppLogger.log("Logout due to date change based on config", "DownloadSyncTask", "TRACE");
										}
										// Pending transactions block the logout; the sync
										// downloads instead so nothing unsent is cleared.
										if (!DbCommon.hasPendingTransactions()) {
											new LoginManager(context).logout(logMode, true);
										} else {
											AppLogger.log("Logout Not allowed: Transactions pending ", "DownloadSyncTask", "TRACE");
											this.syncResult = syncManager.processDownloadPushSyncForDistributor("",
													syncSource).pageSize;
										}

									} else {

										// In dateChangeSyncMode 2, a day without a full download
										// clears the stored server DB time before the download.
										if (!isSynceDoneToday && AppConfig.dateChangeSyncMode == 2) {
											if (!isFullDownloadDoneToday) {
												AppLogger.log("Setting lastSyncServerDBTime to empty due to date change based on config", "DownloadSyncTask", "TRACE");
												appState.sessionId = "";
												AppPreferences.writeStringPreference("LASTSYNCSERVER_DBTIME", "");
											}
										}
										this.syncResult = syncManager.processDownloadPushSyncForDistributor("",
												syncSource).pageSize;
									}
								}
							}
						}
						AppLogger.info("Status: " + this.syncResult + ",Error Count:" +
								syncManager.failureCount, "DownloadSyncTask");
						status = this.syncResult;
						// Success requires both an accepted code and zero errors on the
						// SyncManager; e.g. upload 128 with failureCount 0 gives 1, while 128 with
						// failureCount 1 gives 5.
						if ((status == 1 || status == 21 || status == 128 || status == 106) && syncManager.failureCount == 0) {
							this.syncResult = 1;
						} else {
							this.syncResult = 5;
						}
					} else {
						this.syncResult = 1;
					}
				}
			}
		}
		catch (Exception exception) {
			AppLogger.logException("doInBackground",
					exception, "DownloadSyncTask", true);
			this.syncResult = 5;
		}

		return Integer.valueOf(this.syncResult);
	}

	@Override
	public final void onPostExecute(Integer result){
		SyncState appState = this.appState;
		SyncManager syncManager = this.syncManager;
		try {
				AppLogger.info("Sync completed updating progress. : " + syncManager.lastSyncStatus + "," + result + ",tokenId:"
								+ appState.currentDocument.isEmpty(),
						"DownloadSyncTask");

				// With an empty currentDocument nothing is changed or broadcast, and the dialogs
				// are left as they are.
				if (!appState.currentDocument.isEmpty()) {
					appState.priority = 0;

					updateProgressDialog(0, result.intValue());
					// The broadcast goes to the intent action given at construction and carries
					// the final result, the last connection or sync status and a data-changed flag
					// fixed at 0, restricted to receivers holding broadcastPermission.
					Intent resultIntent = new Intent(this.intentAction);
					resultIntent.putExtra("com.evdenor.xnappsalesng.intentdata.result", result.intValue());
					resultIntent.putExtra("com.evdenor.xnappsalesng.intentdata.restservice.syncresultid", syncManager.lastSyncStatus);
					resultIntent.putExtra("com.evdenor.xnappsalesng.intentdata.syncorderdatachanged", 0);
					Context context = this.context;
					String broadcastPermission = AppConstants.broadcastPermission;
					context.sendBroadcast(resultIntent, broadcastPermission);
				}
		}
		catch (Exception exception) {
			AppLogger.logException("onPostExecute",
					exception, "DownloadSyncTask", true);
		}
		super.onPostExecute(result);
	}

	@Override
	public final void onPreExecute() {
		super.onPreExecute();
		updateProgressDialog(1, 0);
	}

	@Override
	public final void onProgressUpdate(Integer[] values) {
		super.onProgressUpdate(values);
		if (values[0].intValue() == 1) {
			updateProgressDialog(1, 0);
			return;
		}
		updateProgressDialog(2, 0);
		values[1].intValue();
		int progress = values[2].intValue();
		this.progressDialog.setProgress(progress);
	}
}
