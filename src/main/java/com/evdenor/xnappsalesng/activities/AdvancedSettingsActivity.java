/*
 * Settings screen for the web service URL, the connection name, a report email and a screen size
 * choice. onCreate builds the views and then fills them from the "AppConfig" SharedPreferences;
 * the connection name is an exception and comes from the SyncState singleton. The Done action
 * checks input, writes the values into SyncState, AppPreferences and AppConfig, then closes.
 * initVariables must run before readSharedPreferences, which writes into the fields that
 * initVariables sets.
 */
package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.evdenor.xnappsalesng.khz.R;

import app.ui2.SettingsSpinnerAdapter;
import app.util.AppPreferences;
import app.util.SyncState;

import java.util.Arrays;
import java.util.Map;

public class AdvancedSettingsActivity extends BaseNavigationActivity implements Spinner.OnItemSelectedListener{
    public EditText urlEditText;
    public EditText connNameEditText;
    public EditText reportEmailEditText;
    public Spinner screenSizeSpinner;
    /**
     * Holds three labels, so a spinner position from 0 to 2 is what gets stored as SCREENSIZE.
     */
    public String[] screenSizeOptions;

    @Override
    public final int getContentLayoutId() {
        return R.layout.activity_xnapp_adavnced_settings;
    }
    public final void initVariables(){
        try{
            screenSizeSpinner = findViewById(R.id.defaultUOMScreenSizeSpinner);
            screenSizeSpinner.setOnItemSelectedListener(this);

            screenSizeOptions = new String[]{getString(R.string.LblText_DefaultScreen),getString(R.string.LblText_NormalScreen),getString(R.string.LblText_LargeScreen)};

            SettingsSpinnerAdapter settingsSpinnerAdapter =
                    new SettingsSpinnerAdapter(this,null,screenSizeOptions);

            screenSizeSpinner.setAdapter(settingsSpinnerAdapter);

            urlEditText = findViewById(R.id.etWebserviceUrl);
            connNameEditText = findViewById(R.id.etConnName);
            reportEmailEditText = findViewById(R.id.etReportEmailId);
        }
        catch(Exception e){
            AppLogger.logException("initVariables", e,"AdvancedSettingsActivity", true);
        }
    }

    /**
     * When AppConfig holds no entries, the three text fields are cleared and the spinner keeps its
     * first item. Otherwise the URL and email come from AppConfig with "" as the default, while
     * the connection name comes from SyncState. Errors are logged only.
     */
    public final void readSharedPreferences(){
        try{
            SharedPreferences appConfig = getSharedPreferences("AppConfig",0);
            Map<String,?> entries = appConfig.getAll();
            if(entries == null || entries.size() == 0){
                urlEditText.setText("");
                connNameEditText.setText("");
                reportEmailEditText.setText("");
                return;
            }

            urlEditText.setText(appConfig.getString("WEBSERVICEURL", ""));
            connNameEditText.setText(SyncState.getInstance().sqlConnectionName);
            reportEmailEditText.setText(appConfig.getString("REPORTEMAILID", ""));
            // A missing SCREENSIZE gives 0, which selects the first option.
            screenSizeSpinner.setSelection(appConfig.getInt("SCREENSIZE", 0));
        }
        catch(Exception e){
            AppLogger.info("Exception in readSharedPreferences :"+e.getMessage(), "AppConfig");
        }
    }

    /**
     * Checks the raw text, so a value of only spaces passes and is saved as "" after trimming. The
     * email is optional, and an exception during the check counts as valid.
     */
    public final boolean checkValidation(){
        try{
            if(urlEditText.getText().toString().equals(""))
            {
                return false;
            }
            if(connNameEditText.getText().toString().equals("")){
                return false;
            }
        }
        catch(Exception e){
            AppLogger.info("Exception in checkValidation :"+e.getMessage(), "AppConfig");
        }
        return true;
    }


    //Spinner event handlers
    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Both spinner callbacks do nothing; the choice is read when saving, through
     * getSelectedItemPosition.
     */
    @Override
    public final void onNothingSelected(AdapterView<?> parent) {

    }


    @Override
    public final void onToolbarMenuItemSelected(int menuid) {
        switch (menuid) {
            // On valid input this stores the server address and connection (used from the next
            // login on), shows the config-updated toast and closes; otherwise it asks for details
            // and stays open. 27 is the round Done button, 2 the toolbar icon.
            case 2:
            case 27:
            // Code 25 takes the same save path as 2 and 27.
            case 25:
                try{
                    AppLogger.trace("onToolBarMenuItemSelected -MENU_ITEM_NEXT_SCREEN ", "AdvancedSettingsActivity", 2, "TRACE", false);
                    if(checkValidation()){
                        // Values are trimmed before they reach SyncState, so the stored URL and
                        // name have no edge spaces.
                        SyncState.getInstance().webServiceUrl = urlEditText.getText().toString().trim();
                        SyncState.getInstance().sqlConnectionName = connNameEditText.getText().toString().trim();
                        AppPreferences.appContext = this;
                        AppPreferences.writeStringPreference("SQLCONNECTIONNAME", SyncState.getInstance().sqlConnectionName);
                        // apply() updates the in-memory preferences at once and writes to disk in
                        // the background.
                        getSharedPreferences("AppConfig", 0).edit()
                                .putString("WEBSERVICEURL", SyncState.getInstance().webServiceUrl)
                                .putString("REPORTEMAILID", reportEmailEditText.getText().toString().trim())
                                .putInt("SCREENSIZE", screenSizeSpinner.getSelectedItemPosition()).apply();
                        Toast.makeText(this, getString(R.string.LblText_ConfigUpdated), Toast.LENGTH_LONG).show();
                        // The screen closes only after a successful save; on failed validation it
                        // stays open with its input intact.
                        finish();
                    }
                    else {
                        Toast.makeText(this, getString(R.string.LblText_EnterDetails), Toast.LENGTH_LONG).show();
                    }
                }
                catch (Exception ex) {
                    AppLogger.info("Exception in btnDone :" + ex.getMessage(), "AdvancedSettingsActivity");
                }
                break;
        default:
            super.onToolbarMenuItemSelected(menuid);
        }

    }
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            AppLogger.trace("onCreate ", "AdvancedSettingsActivity", 2, "TRACE", false);

            //set action bar with required parameters
            setActionBar(Arrays.asList(2),getResources().getString(R.string.LblMenu_item_Advanced),0, 27);
            // Views are created before the stored values are read into them.
            initVariables();
            readSharedPreferences();
            registerInstanceReceiver("AdvancedSettingsActivity");
        } catch (Exception ex) {
            AppLogger.logException("onCreate", ex, "AdvancedSettingsActivity", true);
        }


    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(baseReceiver);
        } catch (Exception ex) {
            AppLogger.logException("onDestroy", ex, "AdvancedSettingsActivity", true);
        }
    }

    /**
     * Back closes the screen only on its first press, not on auto-repeat. Other key events go to
     * the default handling.
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            AppLogger.trace("onKeyDown ", "AdvancedSettingsActivity", 2, "TRACE", false);
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                finish();
                return true;
            }
        } catch (Exception ex) {
            AppLogger.logException("onKeyDown", ex, "AdvancedSettingsActivity", true);
        }
        // Any key that is not an initial back press is passed to the default handling.
        return super.onKeyDown(keyCode, event);
    }
}
