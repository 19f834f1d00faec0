/*
 * Lets the user pick one paired Bluetooth device, either as the printer or as the scanner,
 * depending on the "Mode" extra. onCreate calls initBluetooth. If the device has no adapter, it
 * shows a dialog that closes the page. If permission or an enabled adapter is missing, it asks for
 * them first. Otherwise it calls listBTPrinters at once. The permission result (request code 2)
 * runs initBluetooth again, and the enable result (request code 1) runs listBTPrinters.
 * listBTPrinters fills two parallel lists, marks the row whose address equals the saved one, and a
 * tap on a row stores that address and returns RESULT_OK.
 */
package com.evdenor.xnappsalesng.activities;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.sales.AppConfig;
import app.ui2.BluetoothPrinterAdapter;
import app.util.AppConstants;
import app.util.AppPreferences;
import app.util.SyncState;

import com.evdenor.xnappsalesng.khz.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import app.callbacks.DocumentActionListener;
import app.logging.AppLogger;

/**
 * Configure the bluetooth printer.
 */
public class BTPrinterConfigActivity extends com.evdenor.xnappsalesng.activities.BaseNavigationActivity {

	public RecyclerView printerList;
	public BluetoothAdapter bluetoothAdapter;
	/**
	 * Names and addresses are added in the same loop step, so index i in one list belongs to index
	 * i in the other; the adapter and the click handler both rely on this pairing.
	 */
	public final ArrayList<String> deviceNames = new ArrayList<>();
	public final ArrayList<String> deviceAddresses = new ArrayList<>();
	public DocumentActionListener printerClickListener;
	/**
	 * "Printer" selects the session printer address; any other value selects the scanner address.
	 * listBTPrinters calls mode.equals, so a missing extra throws there and is only logged.
	 */
	public String mode;
	/**
	 * Row of the paired device whose address equals the saved one; stays -1 when no device
	 * matches.
	 */
	public int selectedIndex = -1;

	@Override
	public final void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
		try{
			AppLogger.trace("onCreate ", "BTPrinterConfigActivity", 2, "TRACE",false);
			String title;
			title = getResources().getString(R.string.LblMenu_BTPrinter_Config);
			setActionBar(null, title, 0, 0);

			mode = this.getIntent().getStringExtra("Mode");

			printerList = findViewById(R.id.listView_PrinterSelection);
			// The list is built here only when Bluetooth is already on; otherwise it is built
			// later from one of the result callbacks below.
			initBluetooth();
            registerInstanceReceiver("BTPrinterConfigActivity");
		}catch(Exception ex){
			AppLogger.logException("onCreate", ex, "BTPrinterConfigActivity", true);
		}
	}

	/**
	 *  Initialize bluetooth config page
	 */
	public final void initBluetooth(){

		try {
			// If the adapter is null, then Bluetooth is not supported
			bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			// Without an adapter a toast and a dialog are shown; pressing Ok in the dialog closes
			// the page.
			if (bluetoothAdapter == null) {

				Toast toast = Toast.makeText(this, getResources().getString(R.string.MsgTitle_NoBluetooth),
						Toast.LENGTH_SHORT);
				toast.show();
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
				alertDialog.setTitle(R.string.MsgTitle_NoBluetooth);
				alertDialog.setMessage(R.string.Msg_BTNotSupported);
				alertDialog.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						AppLogger.trace("No Bluetooth supported - ok clicked", getClass().getSimpleName(), 3, "NAV",false);
						AlertDialog alert = (AlertDialog) dialog;
						alert.getButton(AlertDialog.BUTTON_NEUTRAL).setEnabled(false);
						finish();
					}
				});
				alertDialog.show();
			} else {
				if (!bluetoothAdapter.isEnabled()) {
					Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					// If the permission is not granted, it is requested first and the page is
					// initialised again once it is granted.
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT)!=PackageManager.PERMISSION_GRANTED){
						// Request code 2 is matched in onRequestPermissionsResult, which runs
						// initBluetooth again.
						ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_CONNECT}, 2);
						return;
					}
					// Request code 1 is matched in onActivityResult; if the user declines, no list
					// is built.
					startActivityForResult(enableBluetooth, 1);

				} else {
					listBTPrinters();
				}
			}
		} catch (Exception ex) {
			AppLogger.logException("loadPrinterList", ex, getClass().getSimpleName(), true);
		} 
	}



	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the first grant result is checked because exactly one permission is requested; a
		// denial leaves the page without a list.
		if (requestCode == 2 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			initBluetooth();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			listBTPrinters();
		}
	}

	@Override
	public final int getContentLayoutId() {
		return R.layout.btprinterconfig;
	}

	@Override
	public final void onAlertCancel() {
		//Not needed
	}

	/**
	 * Option 3 resets the session unless a background sync is running.
	 */
	@Override
	public final void onAlertOk(int option) {
		if (option == 3) {
			// When syncStatus is 2 only a toast is shown and the session is left as it is.
			if (sessionState.syncStatus == 2) {
				Toast.makeText(this, R.string.Msg_Text_Background_Sync_Progress, Toast.LENGTH_LONG).show();
			} else {
				sessionState.resetSession(false);
				sendBroadcast(new Intent("com.evdenor.xnappsalesng.intentaction.msg.reset"));
			}
		}
	}

	/**
	 * listBTPrinters : List previously paired bluetooth printers
	 */
	@SuppressWarnings("deprecation")
	public final void listBTPrinters(){

		BluetoothDevice device;
		String btPrinter="";
		int i=0;
		try{
			// Any exception from here on is caught at the end of the method and only logged, so no
			// adapter is set.
			Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
			String savedAddress;
			// The saved value is read in the same format that onItemClick writes, so the
			// comparison below can match.
			if(mode.equals("Printer"))
				savedAddress = SyncState.getSessionState().deviceId;
			else 
				savedAddress = AppPreferences.bluetoothScannerAddress;

			// If there are paired devices
			if (pairedDevices.size() > 0) {
				// Loop through paired devices
				for (Iterator<BluetoothDevice> iterator = pairedDevices.iterator(); iterator.hasNext();){
					device = (BluetoothDevice) iterator.next();
					deviceNames.add(device.getName());
					deviceAddresses.add(device.getAddress());
					// For any model except the two colon models, every colon is dropped, so six
					// colon-separated pairs become a twelve-character string; this matches the
					// format onItemClick stores.
					if (!AppConfig.printerModel.equals(AppConstants.COLON_ADDRESS_MODEL)
							&& !AppConfig.printerModel.equals(AppConstants.COLON_ADDRESS_MODEL_ALT))
						btPrinter = device.getAddress().replace(":", "");
					else
						btPrinter = device.getAddress();
					// i advances on both branches, so it always equals the position of the current
					// device in the two lists.
					if(!(btPrinter).equals(savedAddress)){
						i=i+1;
					} else {
						selectedIndex = i;
						i=i+1;
						if(mode.equals("Printer"))
							SyncState.getSessionState().deviceId= (btPrinter);
					}
				}
			}else{
				// With no paired devices the method returns before an adapter is attached, so the
				// list stays empty.
				Toast toast = Toast.makeText(this, getResources().getString(R.string.MsgTitle_NoBluetooth), Toast.LENGTH_SHORT);
				toast.show();
				return;
			}

            printerClickListener = new DocumentActionListener() {
                @Override
                public void onItemLongClick(int pos) {

                }

                @Override
                public void onItemClick(int pos) {
                    AppLogger.info("pos : "+pos,"BTPrinterConfigActivity");
                    String btPrinter = "";
                    // Same address format rule as in the matching loop, so the stored value is
                    // found again on the next visit.
                    if (AppConfig.printerModel.equals(AppConstants.COLON_ADDRESS_MODEL)
                            || AppConfig.printerModel.equals(AppConstants.COLON_ADDRESS_MODEL_ALT)) {
                        btPrinter = deviceAddresses.get(pos);
                    } else {
                        btPrinter = deviceAddresses.get(pos).replace(":", "");
                    }
                    // Printer mode stores the address in the session and under "BTPRINTERADDRESS";
                    // other modes store it in the static scanner field and under "BTSCANNERADDR".
                    if (mode.equals("Printer")) {
                        sessionState.deviceId = btPrinter;
                        AppPreferences.writeStringPreference("BTPRINTERADDRESS", btPrinter);
                    } else {
                        AppPreferences.bluetoothScannerAddress = btPrinter;
                        AppPreferences.writeStringPreference("BTSCANNERADDR", btPrinter);
                    }
                    // Only a tap on a device returns RESULT_OK with a new address. Back closes
                    // the page without setting a result.
                    BTPrinterConfigActivity.this.setResult(Activity.RESULT_OK);
                    finish();
                }
            };

            LinearLayoutManager horizontalLayoutManagaer = new LinearLayoutManager(this);
            horizontalLayoutManagaer.setOrientation(RecyclerView.VERTICAL);
            printerList.setLayoutManager(horizontalLayoutManagaer);
            // selectedIndex is handed to the adapter so it can mark the saved device; with -1 no
            // row matches.
            BluetoothPrinterAdapter bluetoothPrinterAdapter = new BluetoothPrinterAdapter(deviceNames,deviceAddresses,printerClickListener,selectedIndex);
            printerList.setAdapter(bluetoothPrinterAdapter);

			
		}catch(Exception ex){
			AppLogger.logException("listBTPrinters", ex, getClass().getSimpleName(), true);
		}
	}




	
	@Override
	public final void onToolbarMenuItemSelected(int itemId) {
		// Item 27 returns RESULT_OK without changing any address; every other id is passed to the
		// base class.
		if (itemId == 27) {
			AppLogger.trace("onToolBarMenuItemSelected-MENU_ITEM_DONE ", "BTPrinterConfigActivity", 2,
					"TRACE", false);
			try {
				Toast.makeText(BTPrinterConfigActivity.this, getString(R.string.LblText_ConfigUpdated),
						Toast.LENGTH_LONG).show();
				this.setResult(Activity.RESULT_OK);
				finish();
			} catch (Exception ex) {
				AppLogger.info("Exception in btnDone :"+ex, "BTPrinterConfigActivity");
				
			}
		} else {
			super.onToolbarMenuItemSelected(itemId);
		}
	}

	/**
	 * onKeyDown - closes the page on the Back key.
	 */	
	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		try{
			// Only the first Back press closes the page. Other key events go to the default
			// handling.
			if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
                finish();
				return true;
            }
		} catch (Exception ex) {
			AppLogger.logException("onKeyDown", ex, "BTPrinterConfigActivity", true);
		} 
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		try {
			// Unregistering a receiver that was never registered throws; that case is logged here.
			unregisterReceiver(baseReceiver);

		} catch (Exception ex) {
			AppLogger.logException("onDestroy", ex, "BTPrinterConfigActivity", true);
		} 
	}

}
