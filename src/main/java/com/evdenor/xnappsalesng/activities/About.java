/*
 * Shows the about screen. It sets the action bar title, then fills four text views with fixed
 * version, branch, version-code and environment values that are written into the code, not read
 * from the package or build settings.
 */
package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.evdenor.xnappsalesng.khz.R;

public class About extends BaseNavigationActivity
{
    @Override
	public final int getContentLayoutId()
	{
		AppLogger.trace("About NextGen", "About", Log.VERBOSE,"TRACE", false);
        return R.layout.about;
	}

    /*********************************************************************************
    * DESC		 : onCreate
    * IN PARAMS : savedInstanceState
    * OUT PARAMS: None
    *********************************************************************************/
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setActionBar(null, getResources().getString(R.string.aboutTitle), 0, 0);
		
		// A missing view id makes findViewById return null and the chained call throw. The
		// exception is only logged, so the screen stays open, and views filled before the failure
		// keep their text.
		try
		{
			((TextView)findViewById(R.id.tvVersion)).setText("1.31.1");
			((TextView)findViewById(R.id.tvBranch)).setText("20240916");
			((TextView)findViewById(R.id.tvVersionCode)).setText(String.valueOf(64));
			((TextView)findViewById(R.id.tvEnvironment)).setText("saasProd");
		}
		catch(Exception exp)
		{
			AppLogger.logException("loadData", exp, "About", true);
		}
	}


}
