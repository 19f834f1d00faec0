/*
 * Screen where the user chooses, for DB, log and image files, whether each kind is uploaded and
 * how many files go. Switches and spinners write into two parallel arrays indexed 0 for DB, 1 for
 * log and 2 for image, and toolbar item 27 hands both arrays to LogUploadTask. onCreate reads the
 * title extra, builds the toolbar, calls initViews and registers the receiver that onDestroy
 * unregisters.
 */
package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Switch;

import com.evdenor.xnappsalesng.khz.R;

import app.sync.LogUploadTask;
import app.util.CommonUtils;

/**
 * Lets the user choose which DB, log and image files to upload and how many of each.
 **/
public class UploadLogsActivity extends BaseNavigationActivity {
	
	/**
	 * Count per file kind, indexed like supportFiles: the parsed spinner number, or -1 for an
	 * "ALL" item.
	 */
	public int[] selectedRange;
	/**
	 * Upload flag per file kind: index 0 DB, 1 log, 2 image; written only by the switch listeners.
	 */
	public boolean[] supportFiles;
	public Switch swDBUploadable,swLogUploadable,swImgUploadable;
	public Spinner spinnerDb,spinnerLog,spinnerImage;
	
	public String strToolbarTitle;
	
	
	public final void initViews() {
		
		try {
			// per file type (DB, log, image): upload flag and number of files
			supportFiles = new boolean[]{false,false,false};
			// These starting counts hold only until a spinner listener reports a selection.
			selectedRange = new int []{2,2,2};
			swDBUploadable  = findViewById(R.id.swDBfiles);
			swLogUploadable = findViewById(R.id.swLogfiles);
			swImgUploadable = findViewById(R.id.swImgFiles);
			spinnerDb = findViewById(R.id.spinnerDbUpload);
			spinnerLog = findViewById(R.id.spinnerLogUpload);
			spinnerImage = findViewById(R.id.spinnerImageUpload);
			// One adapter serves all three spinners: positions 0 to 2 are the counts 1 to 3 and
			// position 3 is the Msg_All text.
			ArrayAdapter<String> adapter = new ArrayAdapter(this,
					android.R.layout.simple_spinner_item, new String[]{"1","2","3",getString(R.string.Msg_All)});
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			spinnerDb.setAdapter(adapter);
			spinnerLog.setAdapter(adapter);
			spinnerImage.setAdapter(adapter);
			
			// Listeners go on before the setSelection and setChecked calls below, so the defaults
			// those calls set pass through the listeners into selectedRange and supportFiles
			// instead of leaving the arrays at 2 and false.
			setListeners();
			
			spinnerDb.setSelection(3);
			spinnerLog.setSelection(3);
			spinnerImage.setSelection(3);
			
			swDBUploadable.setChecked(true);
			swLogUploadable.setChecked(true);
			swImgUploadable.setChecked(true);
			
		}catch (Exception ex){
			AppLogger.logException("initialize",ex,UploadLogsActivity.class.getSimpleName(),true);
		}
	}
	
	/**
	 * Each spinner listener writes only its own index of selectedRange and each switch listener
	 * only its own index of supportFiles, so the three kinds never overwrite each other.
	 */
	public final void setListeners(){
		try{
						
			spinnerDb.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					AppLogger.trace("onItemSelected:spinnerDb",UploadLogsActivity.class.getSimpleName(), Log.VERBOSE, "TRACE",false);
					// Item text "ALL" in any letter case becomes -1; any other text is parsed,
					// e.g. "3" gives selectedRange[0] = 3.
					if(spinnerDb.getItemAtPosition(position).toString() != null && 
							spinnerDb.getItemAtPosition(position).toString().equalsIgnoreCase("ALL")){
						selectedRange[0] = -1;
					}else{
						selectedRange[0] = CommonUtils.stringToInt(spinnerDb.getItemAtPosition(position).toString());
					}
				}
				
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			
			// Same text-to-count mapping as the DB spinner, stored at index 1; the image spinner
			// below stores at index 2.
			spinnerLog.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					AppLogger.trace("onItemSelected:spinnerLog",UploadLogsActivity.class.getSimpleName(), Log.VERBOSE, "TRACE",false);
					if(spinnerLog.getItemAtPosition(position).toString() != null &&
							spinnerLog.getItemAtPosition(position).toString().equalsIgnoreCase("ALL")){
						selectedRange[1] = -1;
					}else{
						selectedRange[1] = CommonUtils.stringToInt(spinnerLog.getItemAtPosition(position).toString());
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			
			spinnerImage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					AppLogger.trace("onItemSelected:spinnerImage",UploadLogsActivity.class.getSimpleName(), Log.VERBOSE, "TRACE",false);
					if(spinnerImage.getItemAtPosition(position).toString() != null && 
							spinnerImage.getItemAtPosition(position).toString().equalsIgnoreCase("ALL")){
						selectedRange[2] = -1;
					}else{
						selectedRange[2] = CommonUtils.stringToInt(spinnerImage.getItemAtPosition(position).toString());
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			
			// Each switch copies its checked state straight into supportFiles, so the array holds
			// the last state each switch reported.
			swDBUploadable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
					supportFiles[0] = isChecked;
				}
			});
			
			swLogUploadable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
					supportFiles[1] = isChecked;
				}
			});
			
			swImgUploadable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
					supportFiles[2] = isChecked;
				}
			});
			
		} catch (Exception e) {
			AppLogger.logException("setListeners",e,UploadLogsActivity.class.getSimpleName(),true);
		}
	}
	
	/**
	 * Opens the DB spinner's dropdown as if the spinner itself had been tapped; the View argument
	 * is not used. The log and image versions below work the same way.
	 */
	public void spinnerDbClick(View v){
		try{
			spinnerDb.performClick();
		}catch (Exception e){
			AppLogger.logException("spinnerDbClick",e,UploadLogsActivity.class.getSimpleName(),true);
		}
	}
	
	public void spinnerLogClick(View v){
		try{
			spinnerLog.performClick();
		}catch (Exception e){
			AppLogger.logException("spinnerLogClick",e,UploadLogsActivity.class.getSimpleName(),true);
		}
	}
	
	public void spinnerImageClick(View v){
		try{
			spinnerImage.performClick();
		}catch (Exception e){
			AppLogger.logException("spinnerImageClick",e,UploadLogsActivity.class.getSimpleName(),true);
		}
	}
	
	@Override
	public final int getContentLayoutId() {
		return R.layout.activity_upload_log;
	}
	
	@Override
	public final void onToolbarMenuItemSelected(int itemId) {
		// 27: toolbar done button
		if (itemId == 27) {
			try{
				AppLogger.info("Upload Log Click",UploadLogsActivity.class.getSimpleName());
				// While AppState.isTaskRunning is set the tap does nothing, so no second
				// LogUploadTask is started then.
				if(!AppState.isTaskRunning){
					// The boolean passed to LogUploadTask is true only when the title equals the
					// UploadLog string, ignoring case, and false for any other title; a null title
					// throws here and the exception is only logged below.
					if(strToolbarTitle.equalsIgnoreCase(getResources().getString(R.string.UploadLog))){
						new LogUploadTask(UploadLogsActivity.this, true, supportFiles, selectedRange).execute();
					}else{
						new LogUploadTask(UploadLogsActivity.this, false, supportFiles, selectedRange).execute();
					}
				}
				
			}catch (Exception e) {
				AppLogger.info("Exception in btnDone :" + e, UploadLogsActivity.class.getSimpleName());
			}
		}else{
			super.onToolbarMenuItemSelected(itemId);
		}
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
			AppLogger.trace("onCreate ", UploadLogsActivity.class.getSimpleName(), Log.VERBOSE, "TRACE",false);
			
			//To implement toolbar  
			if (getIntent() != null) {
				Intent t_Intent = getIntent();
				// This extra serves both as toolbar text and, in onToolbarMenuItemSelected, as the
				// switch between the two upload modes; it stays null when absent.
				strToolbarTitle = t_Intent.getStringExtra("strToolbarTitle");
			}
			
			// The 27 passed here is the same id onToolbarMenuItemSelected compares against.
			setActionBar(null,strToolbarTitle, 
					0, 27);
			
			//To Initialize Variables
			initViews();
			registerInstanceReceiver(UploadLogsActivity.class.getSimpleName());
		}catch(Exception ex){
			AppLogger.logException("onCreate", ex,UploadLogsActivity.class.getSimpleName(),true);
		}
	}
	
	@Override
	public final void onDestroy() {
		super.onDestroy();
		try{
			// Pairs with registerInstanceReceiver in onCreate; if registration never happened, the
			// unregister call throws and the exception is logged.
			unregisterReceiver(baseReceiver);
		}catch(Exception ex){
			AppLogger.logException("onDestroy",ex,UploadLogsActivity.class.getSimpleName(),true);
		}
	}
}
