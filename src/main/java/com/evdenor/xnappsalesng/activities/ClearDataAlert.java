/*
 * Shows the clear-data alert layout as a title-less activity that stays open until its OK button
 * is pressed, which finishes it.
 */
package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.evdenor.xnappsalesng.khz.R;

public class ClearDataAlert  extends Activity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.clear_data_alert);
            // Touches outside the window do not dismiss it, so the user has to acknowledge the
            // alert with OK.
            setFinishOnTouchOutside(false);

            AppLogger.trace("onCreate", getClass().getSimpleName(), Log.INFO, "NAV", false);

            findViewById(R.id.btnOK).setOnClickListener(new View.OnClickListener() {

                @Override
                public final void onClick(View v) {
                    finish();
                }
            });
        } catch (Exception ex) {
            AppLogger.logException("onCreate", ex,this.getClass().getSimpleName(), true);
        }
    }
}
