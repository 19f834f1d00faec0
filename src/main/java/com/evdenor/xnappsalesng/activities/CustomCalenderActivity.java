/*
 * Calendar screen that only sets the calendar title in the action bar and registers its instance
 * receiver; everything shown comes from custom_calender_layout.
 */
package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;

import android.os.Bundle;
import android.view.Menu;

import com.evdenor.xnappsalesng.khz.R;

public class CustomCalenderActivity extends BaseNavigationActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Registered before the action bar is set; a failure in either step is logged instead
            // of ending onCreate.
            registerInstanceReceiver("CustomCalenderActivity");

            AppLogger.trace("onCreate ", "CustomCalenderActivity", 2, "TRACE", false);
            setActionBar(
                    null,
                    getResources().getString(R.string.LblTxt_item_Calender),
                    Menu.NONE,
                    27
            );

        } catch (Exception e) {
            AppLogger.logException("onCreate", e, "CustomCalenderActivity", true);
        }
    }

	@Override
	public final int getContentLayoutId() {
		return R.layout.custom_calender_layout;
	}

}
