/*
 * Settings screen for the language, the route printer, the default unit of measure and the
 * Bluetooth printer address, plus shortcuts for data reset, manual download, log upload or share,
 * about and sync status. onCreate must load the language arrays, the printer names and the units
 * before initViews builds spinner adapters from them; restoreSelections then positions the
 * spinners from saved values. Language and unit choices are written to preferences as soon as they
 * are picked. Applying the locale and storing the printer index wait for the toolbar done action.
 * Reset and download share sessionState timestamps that throttle repeat requests.
 */
package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import app.util.AppPreferences;
import app.sales.AppSettings;
import app.util.DebouncedViewClickListener;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import com.evdenor.xnappsalesng.khz.R;

import app.sales.AppConfig;
import app.sales.RouteSettings;

import app.db2.DbCommon;

import app.ui2.SettingsSpinnerAdapter;

import app.dialogs.AlertDialogFragment;

import app.sync.LocaleHelper;

import java.util.ArrayList;
import java.util.Date;

/**
 * Every lifecycle and setup step catches and logs its own exceptions, so a failing step leaves the
 * screen partly set up instead of crashing it.
 */
public class ConfigActivity extends BaseNavigationActivity {
	/**
	 * Reassigned once for each spinner in initViews, so afterwards it holds only the unit adapter;
	 * code that needs another spinner's adapter must fetch it from that spinner.
	 */
	public SettingsSpinnerAdapter adapter ;
    /**
     * Each entry is a pair: [0] is the name in the current language and [1] is the other-language
     * name, or the same name when that one is blank.
     */
    public ArrayList<String[]> uomList;

    /**
     * Parallel arrays indexed by language spinner position, filled by loadLanguageConfig before
     * initViews reads them.
     */
    public static String[] languageValues;
    public static String[] languageLabels;
    public static String[] languageLocales;
    /**
     * A position in this array is the value stored as the route printer, so it is compared
     * directly with RouteSettings.routePrinter.
     */
    public String[] printerTypes;
    public int uomIndex = 0;
    public int selectedPrinterIndex = 0;

    public Spinner languageSpinner;
    public Spinner defaultUomSpinner;
    public Spinner printerSpinner;

    public TextInputEditText printerAddressField;
    public TextInputEditText scannerAddressField;
    public LinearLayout clearDataLayout;
    public LinearLayout downloadDataLayout;
    public LinearLayout shareLogLayout;
    /**
     * False until the language spinner's first selection callback has passed, so that callback
     * does not count as a user change.
     */
    public boolean languageInitialized;
    public boolean languageChanged = false;
    public boolean routePrinterChanged = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            AppLogger.trace("onCreate ", "ConfigActivity", 2, "TRACE", false);
            // The last argument, 27, is the same id that onToolbarMenuItemSelected handles as the
            // done action.
            setActionBar(
                    null,
                    getResources().getString(R.string.LblMenu_item_Config),
                    Menu.NONE,
                    27
            );
            // Order matters: initViews reads languageLabels, printerTypes and uomList, and
            // restoreSelections needs the spinners that initViews found.
            loadLanguageConfig(this);
            loadPrinterTypes();
            loadUoms();
            initViews();
            restoreSelections();
            setupClickListeners();
            registerInstanceReceiver("ConfigActivity");
        } catch (Exception e) {
            AppLogger.logException("onCreate", e, "ConfigActivity", true);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        try {
            // Pairs with registerInstanceReceiver in onCreate. The platform throws if the receiver
            // is not registered, and that is logged here rather than rethrown.
            unregisterReceiver(baseReceiver);
        } catch (Exception e) {
            AppLogger.logException("onDestroy", e, "ConfigActivity", true);
        }
    }

    public final void loadPrinterTypes() {
        try {
            AppLogger.trace("loadPrinterTypes ", "ConfigActivity", 2, "TRACE", false);
            // The index of each name is the stored printer value, so reordering or removing
            // entries would change which printer a saved index means.
            printerTypes = new String[] {
                    "ONeil Print PAD",     //0
                    "ONeil RP1000",        //1
                    "Intermec 6820",       //2
                    "Wireless MF8i",       //3
                    "Tally Genicom",       //4
                    "RP2000 Cradle",       //5
                    "BlueTooth Printer",   //6
                    "Zebra RW420",         //7
                    "Intermec PB42",       //8
                    "Type 9",              //9
                    "PORTI-SW40",          //10
                    "OCOM-2INCH",          //11
                    "OCOM-3INCH",          //12
                    "APEX-2INCH",          //13
                    "CITIZEN PD-24",       //14
                    "Zebra iMZ320",        //15
                    "Zebra QL420",         //16
                    "Zebra ZQ520",         //17
                    "Intermec 6822",       //18
                    "Logon-LS-P800",       //19
                    "Xeumior-SM-80BL",     //20
                    "Brother PocketJet",   //21
                    "Epson L6160",    //List 22
                    "Epson LQ310",    //List 23
                    "Nippon POS RPP300",    //List 24
                    "HCCBPL SDK",    //List 25
                    "HCCBPL GENERIC",    //List 26
                    "Bixolon SPP-R410",    //List 27
                    "DASCOM MIP480",    //List 28
                    "Bixolon SPP-R200II"    //List 29
            };
        } catch (Exception e) {
            AppLogger.logException("loadPrinterTypes", e, "ConfigActivity", true);
        }
    }

    public final void loadUoms() {
        Cursor cursor = null;
        try {
            AppLogger.trace("loadUOM ", "ConfigActivity", 2, "TRACE", false);
            cursor=DbCommon.getAllUom();
            uomList = new ArrayList<>();
            // With no units, the default-unit row is hidden and uomList stays empty, so the unit
            // spinner gets an empty adapter.
            if(cursor==null || cursor.getCount()==0){
                this.findViewById(R.id.linDefaultUOM).setVisibility(View.GONE);
            } else {
            	// By default the shown name comes from UnitsOfMeasureA. When the language is
            	// unset, empty or equal to the English label, the two columns swap and
            	// UnitsOfMeasure is shown.
            	String nameColumn = "UnitsOfMeasureA";
            	String altNameColumn = "UnitsOfMeasure";
            	if(AppPreferences.language == null 
            			|| (AppPreferences.language.length() == 0) 
            			|| AppPreferences.language.equalsIgnoreCase(getString(R.string.LblText_English))) {
                	nameColumn = "UnitsOfMeasure";
                	altNameColumn = "UnitsOfMeasureA"; 
                }
                if (cursor.moveToFirst()) {
                    do {
                    	String uomName = cursor.getString(cursor.getColumnIndex(nameColumn));
                        String altUomName = cursor.getString(cursor.getColumnIndex(altNameColumn));                        
                        // A blank alternate name falls back to the shown name, so matching in
                        // restoreSelections still has two non-null values.
                        if(altUomName == null || altUomName.length()== 0) altUomName = uomName;
                        uomList.add(new String[] { uomName, altUomName });
                    } while (cursor.moveToNext());
                }
                // Closed on the normal path; the finally block closes only if an exception left
                // the cursor open, which avoids a double close.
                cursor.close();
            }

        } catch (Exception e) {
            AppLogger.logException("loadUOM", e, "ConfigActivity", true);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    public final void initViews() {
        try {
            // Flags are reset here so that a re-run of initViews starts with no pending changes
            // for the done action.
            languageInitialized = false;
            languageChanged = false;
            routePrinterChanged = false;
            languageSpinner = findViewById(R.id.languageSpinner);
            printerSpinner = findViewById(R.id.selectPrinterSpinner);
            defaultUomSpinner = findViewById(R.id.defaultUOMSpinner);
            printerAddressField = findViewById(R.id.etPrinterBTAddress);
            scannerAddressField = findViewById(R.id.etScannerBTAddress);
            TextInputLayout journeyDateLayout = findViewById(R.id.tilJourneyDate);
            TextInputLayout deliveryDateLayout = findViewById(R.id.tilDeliveryDate);
            LinearLayout routePrinterLayout = findViewById(R.id.linRoutePrinter);
            clearDataLayout=findViewById(R.id.llClearData);
            shareLogLayout=findViewById(R.id.llShareLog);

            languageSpinner.setPrompt(getResources().getString(R.string.LblText_selectLanguage));
            downloadDataLayout=findViewById(R.id.llDownloadData);
            adapter = new SettingsSpinnerAdapter(this, languageLabels, languageValues);
            languageSpinner.setAdapter(adapter);
            
            // The printer spinner is built from printerTypes alone, so a spinner position maps
            // one-to-one to a printer index.
            adapter = new SettingsSpinnerAdapter(this, null, printerTypes);
            printerSpinner.setAdapter(adapter);
            
            // Each unit shows under its name in the current language, the first of its pair.
            adapter = new SettingsSpinnerAdapter(this, null, uomList.stream().map(uom -> uom[0]).toArray(String[]::new));
            defaultUomSpinner.setAdapter(adapter);
            
            // Shows the stored device id. A long press opens the Bluetooth printer setup with
            // request code 1, and onActivityResult reloads the field when that screen returns
            // RESULT_OK.
            printerAddressField.setText(AppSettings.getInstance().deviceId);
            printerAddressField.setLongClickable(true);
            printerAddressField.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public final boolean onLongClick(View view) {
                    Intent intent = new Intent(ConfigActivity.this, BTPrinterConfigActivity.class);
                    intent.putExtra("Mode", "Printer");
                    startActivityForResult(intent, 1);
                    // Returning false leaves the long press unconsumed, so the text field's own
                    // long-press handling still runs.
                    return false;
                }
            });

            scannerAddressField.setLongClickable(true);
            scannerAddressField.setOnLongClickListener(new NoLongClickListener());
            
            languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public final void onItemSelected(AdapterView<?> adapterView,View view, int position, long l) {
                    // The spinner reports its initial selection once after setup; that first call
                    // only sets languageInitialized, so only later picks are saved and mark
                    // languageChanged.
                    if(languageInitialized) {
                    	AppPreferences.appContext = ConfigActivity.this;
                    	AppPreferences.language = languageValues[position];
                        AppPreferences.writeStringPreference("LANGUAGE", AppPreferences.language);
                        // The locale is stored beside the language value because restoreSelections
                        // matches the saved locale, not the language value, to reposition the
                        // spinner.
                        AppPreferences.writeStringPreference("LANGUAGE_LOCALE", languageLocales[position]);
                        ((SettingsSpinnerAdapter) languageSpinner.getAdapter()).notifyDataSetChanged();
                        languageChanged = true;
                    }
                    languageInitialized = true;
                }

                @Override
                public final void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
            printerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public final void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                    printerSpinner.setTag(printerTypes[position]);
                    selectedPrinterIndex = position;
                    // This listener has no first-call guard, so the initial selection callback
                    // also sets routePrinterChanged and the done action rewrites the index even if
                    // the user never touched the spinner.
                    routePrinterChanged = true;
                    AppLogger.trace("Selected Route Printer : " + printerTypes[position], "ConfigActivity", 2, "TRACE", false);
                }

                @Override
                public final void onNothingSelected(AdapterView<?> adapterView) {}
            });
            defaultUomSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public final void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                    AppPreferences.appContext = ConfigActivity.this;
                    // Saved right away, without waiting for done, and always as the
                    // current-language name of the pair.
                    AppPreferences.defaultUom = uomList.get(position)[0];
                    // Kept where the route parameter loader (ParameterID 278) reads it back.
                    getSharedPreferences("AppConfig", 0).edit().putString("DEFAULTUOM", AppPreferences.defaultUom).apply();
                }

                @Override
                public final void onNothingSelected(AdapterView<?> adapterView) {}
            });
        } catch (Exception e) {
            AppLogger.logException("initVariables", e, "ConfigActivity", true);
        }
    }

    public final void restoreSelections() {
        try {
            for (int i = 0; i < languageLocales.length; i++) {

                // The saved locale is compared case-insensitively and the first match wins; with
                // no match the spinner stays at its first entry.
                String savedLocale=AppPreferences.readStringPreference("LANGUAGE_LOCALE");
                if (languageLocales[i].equalsIgnoreCase(savedLocale)) {
                    languageSpinner.setSelection(i);
                    break;
                }
            }

            selectedPrinterIndex = RouteSettings.routePrinter;
            // An index at or beyond the array length is ignored and the printer spinner keeps
            // position 0.
            if(selectedPrinterIndex < printerTypes.length) {
                printerSpinner.setSelection(selectedPrinterIndex);
            }
            uomIndex =0;
            // Either name of a pair may match, so a default saved under the other language still
            // restores. For example, with pairs [Case, X] and [Piece, Piece] and a saved value of
            // "piece", the match is at index 1. With no match, uomIndex ends equal to
            // uomList.size().
            outerloop:
            for(String uom[] : uomList) {
                for (String val : uom) {
                    if (AppPreferences.defaultUom.equalsIgnoreCase(val)) {
                        defaultUomSpinner.setSelection(uomIndex);
                        break outerloop;
                    }
                }
                uomIndex++;
            }

        } catch (Exception e) {
            AppLogger.logException("readSharedPreferences", e, "ConfigActivity", true);
        }
    }
    /**
     * Returns false without acting, so a long press is left to the view's default handling.
     */
    public static final class NoLongClickListener implements View.OnLongClickListener {
        @Override
        public final boolean onLongClick(View v) {
            return false;
        }
    }

    @Override
    public final void onToolbarMenuItemSelected(int id) {
        switch (id) {
            case 27:
                AppLogger.trace("onToolBarMenuItemSelected-MENU_ITEM_DONE ", "ConfigActivity", 2, "TRACE", false);
                try {
                    // A language change applies the locale and broadcasts it so other screens can
                    // react. The printer index is persisted whenever the printer selection changed.
                    if (languageChanged) {
                        AppPreferences.appContext = ConfigActivity.this;
                        LocaleHelper.setLocale(ConfigActivity.this);
                        sendBroadcast(new Intent("com.evdenor.xnappsalesng.intentaction.msg.languagechange"));
                    }
                    if (routePrinterChanged) {
                        // Writes the index into RtRouteParameters row ParameterID 243, then
                        // updates RouteSettings.routePrinter in memory so the next visit restores
                        // the new choice without a reload.
                        int printerIndex = selectedPrinterIndex;
                        try {
                            RouteSettings.appSettings = AppSettings.getInstance();
                            ContentValues values = new ContentValues();
                            values.put("ParameterValue", Integer.valueOf(printerIndex));
                            RouteSettings.appSettings.getDatabase().updateData(values, "RtRouteParameters", "ParameterID = 243", null);
                            RouteSettings.routePrinter = printerIndex;
                        } catch (Exception e) {
                            // A failed write is only logged. The toast, RESULT_OK and finish still
                            // follow, so the screen reports the update as done either way.
                            AppLogger.logException("setRoutePrinter", e, RouteSettings.context.getClass().getSimpleName(), true);
                        }
                    }

                    Toast.makeText(this, getString(R.string.LblText_ConfigUpdated), Toast.LENGTH_LONG).show();
                    setResult(RESULT_OK);
                    finish();
                } catch (Exception e) {
                    AppLogger.info("Exception in btnDone :" + e, "ConfigActivity");
                }
                break;
            default:
                super.onToolbarMenuItemSelected(id);
        }
    }

    public final void setupClickListeners(){
        try{

            findViewById(R.id.llUploadLog).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    AppLogger.trace("upload log button click", "ConfigActivity", 2, "TRACE", false);
                    startActivity(new Intent(ConfigActivity.this, UploadLogsActivity.class)
                            .putExtra("strToolbarTitle",getResources().getString(R.string.UploadLog))
                    );
                }
            });

            clearDataLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    AppLogger.trace("Clear Data button click with LastFullDownloadSyncTime "
                            +new Date(sessionState.lastTransmitTime) +" WaitSuccessFG:"+ AppConfig.waitSuccessFg,"ConfigActivity", 2, "TRACE", false);

                    // A reset is offered only if no transmit has been recorded (time 0) or more
                    // than waitSuccessFg milliseconds have passed since the last one.
                    if(sessionState.lastTransmitTime==0
                            || System.currentTimeMillis() - sessionState.lastTransmitTime > AppConfig.waitSuccessFg){

                        String msg = getString(R.string.Msg_Text_Confirm_Reset);
                        // Dialog id 3 comes back through onAlertOk, which performs the
                        // reset only if the user confirms and no sync is busy.
                        DialogFragment alertDialog = AlertDialogFragment.newInstance(
                                msg, 3, true, false, true,
                                getResources().getString(R.string.LblText_Yes), getResources().getString(R.string.LblText_No));

                        alertDialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                        alertDialog.show(getSupportFragmentManager(), "dialog");
                    } else {
                        // convert the remaining wait from milliseconds to seconds
                        int timeDiff = (int) ((AppConfig.waitSuccessFg
                                - (System.currentTimeMillis() - sessionState.lastTransmitTime))/1000);

                        // 129 seconds gives 2 minutes and 9 seconds, so the text is "2 Min  : 9
                        // Sec". With under one second left both parts are 0 and the text is empty.
                        int minutes = timeDiff/60 ;
                        int seconds = timeDiff%60 ;
                        String timeString = "";

                        if(minutes>0) {
                            timeString = timeString + minutes + " Min " ;
                        }
                        if(seconds > 0) {
                            if(minutes>0) {
                                timeString = timeString + " : " ;
                            }
                            timeString = timeString + seconds + " Sec" ;
                        }

                        String message = String.format(getString(R.string.Msg_Text_Retry_After_Seconds), timeString);
                        AppLogger.trace("Clear not allowed retry after "+timeString, "ConfigActivity", 2, "TRACE", false);
                        Toast.makeText(ConfigActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                }
            });
            downloadDataLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    AppLogger.trace("Download Data button click with last  sync time "+new Date(sessionState.lastManualDeltaDownloadTime)+ " ,WaitManualDeltaSync:"+AppConfig.waitManualDeltaSync,"ConfigActivity", 2, "TRACE", false);
                    long currentTime = System.currentTimeMillis();
                    // Same throttle rule as the reset, using lastManualDeltaDownloadTime and
                    // waitManualDeltaSync.
                    if(sessionState.lastManualDeltaDownloadTime==0 ||
                            currentTime - sessionState.lastManualDeltaDownloadTime >  AppConfig.waitManualDeltaSync){

                        // Marks the session connected, sets threadCount and records now as the
                        // last manual download before waking the waiter on sessionState.cacheC. A
                        // second tap within the wait interval therefore gets the retry message.
                        sessionState.connected = true;
                        sessionState.threadCount = 7;
                        sessionState.setLastManualDeltaDownloadTime(false, System.currentTimeMillis());

                        sessionState.cacheC.notifyWaiter();
                        Toast.makeText(ConfigActivity.this, R.string.Msg_Text_Background_Sync_Requested, Toast.LENGTH_SHORT).show();
                    } else {
                        // convert the remaining wait from milliseconds to seconds
                        int timeDiff = (int) ((AppConfig.waitManualDeltaSync
                                - (System.currentTimeMillis() - sessionState.lastManualDeltaDownloadTime))/1000);

                        int minutes = timeDiff/60 ;
                        int seconds = timeDiff%60 ;
                        String timeString = "";

                        if(minutes>0) {
                            timeString = timeString + minutes + " Min " ;
                        }
                        if(seconds > 0) {
                            if(minutes>0) {
                                timeString = timeString + " : " ;
                            }
                            timeString = timeString + seconds + " Sec" ;
                        }

                        String message = String.format(getString(R.string.Msg_Text_Retry_After_Seconds), timeString);
                        AppLogger.trace("Download not allowed retry after "+timeString, "ConfigActivity", 2, "TRACE", false);
                        Toast.makeText(ConfigActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                }
            });
            findViewById(R.id.llAbout).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    AppLogger.trace("About button clicked", "ConfigActivity", 2, "TRACE", false);
                    startActivity(new Intent(ConfigActivity.this, About.class));
                }
            });

            findViewById(R.id.llSyncStatus).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    AppLogger.trace("Sync Status clicked", "ConfigActivity", 2, "TRACE", false);
                    startActivity(new Intent(ConfigActivity.this, SyncStatusActivity.class));
                }
            });
            // Share log opens the same activity as upload log and differs only in the toolbar
            // title extra.
            shareLogLayout.setOnClickListener(new DebouncedViewClickListener() {
                @Override
                public final void handleClick(View v) {
                    startActivity(new Intent(ConfigActivity.this, UploadLogsActivity.class)
                            .putExtra("strToolbarTitle",getResources().getString(R.string.LblText_Share_log)));
                }
            });
        }catch (Exception e){
            AppLogger.logException("eventClickHandler", e, "ConfigActivity", true);
        }
    }

    @Override
    public final void onAlertOk(int operation) {
        // Operation 3 is the id given to the reset confirmation dialog in the clear-data listener.
        if (operation == 3) {
            // The reset runs only when backgroundSyncState is not 2 and no upload sync is flagged;
            // otherwise the user sees a sync-in-progress toast and nothing is cleared.
            if (sessionState.backgroundSyncState != 2 && !sessionState.isUploadSyncInProgress) {

                sessionState.setBackgroundSync(false);
                // Turns background sync off before broadcasting the reset action for receivers to
                // act on.
                sendBroadcast(new Intent("com.evdenor.xnappsalesng.intentaction.msg.reset"));

            } else {
                AppLogger.debug("Background sync in progress with isUploadSyncInProgress: "+sessionState.isUploadSyncInProgress);
                Toast.makeText(this, R.string.Msg_Text_Background_Sync_Progress, Toast.LENGTH_LONG).show();
            }
        }
    }


	@Override
	public final int getContentLayoutId() {
		return R.layout.activity_xnapp_config_settings;
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 comes only from the printer address long press.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				printerAddressField.setText(AppSettings.getInstance().deviceId);
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public final void onAlertCancel() {

	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		try {
			// The first back press closes the screen; other keys reach the default handling.
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
				finish();
				return true;
			}
			return super.onKeyDown(keyCode, event);
		} catch (Exception e) {
			AppLogger.logException("onKeyDown", e, "ConfigActivity", true);
		}
		// Reached only after an exception, and it reports the key as handled.
		return true;
	}
}
