/*
 * Shows a one-time token and accepts the screen only when the user types a password derived from
 * that token and the current UTC date. setPasswordLabel builds the token, generatePassword
 * recomputes the expected answer from it, and verifyPassword compares the two when the OK button
 * is clicked. The token field is the state these methods share, so setPasswordLabel must run
 * before any verification. On a match the screen returns RESULT_OK to its caller and, when it was
 * opened from route home, also opens the customer home screen.
 */
package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evdenor.xnappsalesng.khz.R;

import app.db2.DbCommon;
import app.ui.listeners.PasswordDialogOkListener2;
import app.model2.CustomerRecord;
import app.promotion.RouteRepository;
import app.sales.CustomerSalesStats;
import app.util.AppPreferences;
import app.util.CommonUtils;
import app.util.DebouncedViewClickListener;

import java.util.Calendar;
import java.util.Random;

public class RouteDeviationPassword extends BaseNavigationActivity {
	public TextView passwordLabel;
    public EditText passwordInput;
    public View okButton;
    public CustomerRecord customer;
    /**
     * Holds the token shown to the user; it stays empty until setPasswordLabel runs, and
     * generatePassword then works from just the appended "3".
     */
    public String token = "";
    /**
     * Static, so the value read from the intent in initViews is shared by every instance of this
     * screen, not just the current one.
     */
    public static boolean isFromRouteHome=false;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        try {
            setActionBar(null, getResources().getString(R.string.TitleText_GetPassword), 0, 27);
            // Views must be bound before setPasswordLabel writes the token into passwordLabel.
            initViews();
            setPasswordLabel();

            okButton.setOnClickListener(new DebouncedViewClickListener() {
                @Override
                public void handleClick(View v) {
                    // Any failure while checking the password is logged here, so a click never
                    // crashes the screen.
                    try {
                        AppLogger.trace("moveToNext", RouteDeviationPassword.this.getClass().getSimpleName(), 2, "TRACE", false);
                        verifyPassword();
                    } catch (Exception e) {
                        AppLogger.logException("moveToNext", e, RouteDeviationPassword.this.getClass().getSimpleName(), true);
                    }
                }
            });
        } catch (Exception ex) {
            AppLogger.logException("onCreate", ex, RouteDeviationPassword.this.getClass().getSimpleName(), true);
        }
	}
	
	@Override
	public final int getContentLayoutId() {
		return R.layout.route_deviation_password;
	}	

	public final void setPasswordLabel() {
		try {
			Calendar calendar = Calendar.getInstance();
			// nextInt(8999) gives 0..8998, so the random part ranges from 1000 to 9998.
			int randomNumber = new Random().nextInt(8999) + 1000;
			// These four fields are added together, not concatenated; for example 10:30:15.200
			// gives 10+30+15+200 = 255, and the largest possible sum is 23+59+59+999 = 1140.
			int dateString = calendar.get(Calendar.HOUR_OF_DAY) + calendar.get(Calendar.MINUTE) + calendar.get(Calendar.SECOND) + calendar.get(Calendar.MILLISECOND);
			// With the example above and a random part of 4321, the token is 255 + 4321 = 4576;
			// tokens range from 1000 to 11138.
			long result = dateString +  (long)randomNumber ;
			token = String.valueOf(result);
			passwordLabel.setText(getString(R.string.LblText_PwdTokenNo) + " : "  + token);
		} catch (Exception ex) {
			AppLogger.logException("setPasswordLabel", ex, RouteDeviationPassword.this.getClass().getSimpleName(), true);
		}
	}
	
	public final void initViews(){
		try {
			 passwordLabel = (TextView) findViewById(R.id.txtPassword);
		     passwordInput = (EditText) findViewById(R.id.edtPassword);
		     okButton = findViewById(R.id.btnOK);
			 // If the extra is missing, customer is null and openCustomerHome fails on
			 // customer.customerId, which is caught and logged there.
			 customer = (CustomerRecord)getIntent().getSerializableExtra("com.evdenor.xnappresales.customer.data");
			 isFromRouteHome =  getIntent().getBooleanExtra("IsFromRouteHome", false);
		} catch (Exception ex) {			
			AppLogger.logException("initialize", ex, RouteDeviationPassword.this.getClass().getSimpleName(), true);
		}
	}
	
	public final void verifyPassword() {
        try {
            String entered = passwordInput.getText().toString();
            String generated = generatePassword();

            if (entered.equals(generated)) {
                Intent resultIntent = new Intent();
                // The result is set before finish so the calling activity receives RESULT_OK.
                setResult(RESULT_OK, resultIntent);
                finish();
                // finish does not end this method, so the customer home screen is still started
                // after this screen is closed.
                if(isFromRouteHome)
                    openCustomerHome(customer);
            } else showIncorrectPasswordDialog();
        } catch (Exception ex) {
            AppLogger.logException("comparepassword", ex, getClass().getSimpleName(), true);
        }
    }

	// Expected password: weighted sum of the token's prefixes plus today's date, digits reversed.
	public final String generatePassword() {
		// For token "4576" the string becomes "45763", and its prefixes 4, 45, 457, 4576 and 45763
		// are weighted 1 to 5: 4 + 90 + 1371 + 18304 + 228815 = 248584.
		String pwdString = "";
        try {
            pwdString = token + "3";
            int finalPwd = 0;
            for (int i = 1; i <= pwdString.length(); i++)
                finalPwd += CommonUtils.stringToInt(pwdString.substring(0, i)) * i;
            // The current UTC date as a six-digit yyMMdd number is added, so the expected password
            // changes at UTC midnight.
            finalPwd += CommonUtils.stringToInt(CommonUtils.getCurrentUtcDateTime("yyMMdd"));
            // Reversing the digits means a sum ending in 0 yields a password starting with 0,
            // which must be typed as shown.
            pwdString = new StringBuffer(String.valueOf(finalPwd)).reverse().toString();
        } catch (Exception ex) {
            AppLogger.logException("generatePassword", ex, getClass().getSimpleName(), true);
            // Any exception makes the expected password an empty string.
            pwdString = "";
        }
        return pwdString;
	}

	public final void showIncorrectPasswordDialog() {
		try {
            String message = getString(R.string.Msg_IncorrectPWD);
			AlertDialog.Builder dialog = new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(getString(R.string.app_name))
				.setMessage(message).setPositiveButton(getString(R.string.Msg_Ok),
                        new PasswordDialogOkListener2());
			dialog.show();
		} catch (Exception ex) {			
			AppLogger.logException("showMessageDialog", ex, getClass().getSimpleName(), true);
		}
	}

	@Override
    public final void onDestroy() {
        super.onDestroy();
    }
    /**
     * Sets the route week and day, loads the customer's sales data and the current beat id, then
     * opens the customer home screen with the customer under the same extra key read in initViews,
     * and stores the customer id as the current one.
     */
    public final void openCustomerHome(CustomerRecord customer) {
        try {
			AppLogger.trace("TodayRouteOnItemClick", "RouteHomeActivity", 2, "NAV", false);

			RouteRepository routeRepository = new RouteRepository(this, 4);
			routeRepository.setWeekAndDay();

			CustomerSalesStats salesStats = new CustomerSalesStats();
			salesStats.loadCustomerSaleData(customer.customerId);
			RouteRepository.beatId = DbCommon.getCurrentBeatId();

			Intent openCustomerHome = new Intent(this, CustomerHomeActivity.class);
			openCustomerHome.putExtra("com.evdenor.xnappresales.customer.data", customer);
			startActivity(openCustomerHome);
			AppPreferences.writeIntPreference("CurrentCustomerID", customer.customerId);
		} catch (Exception ex) {
			String className = "RouteHomeActivity";
			String functionName = "TodayRouteOnItemClick";
			AppLogger.logException(functionName, ex, className, true);
		}


	}
}
