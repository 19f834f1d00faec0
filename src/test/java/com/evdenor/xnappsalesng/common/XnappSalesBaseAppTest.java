package com.evdenor.xnappsalesng.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.evdenor.xnappsalesng.khz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = XnappSalesBaseApp.class)
public class XnappSalesBaseAppTest {

    /** The app's process starts through its application class, which installs multidex first. */
    @Test
    public void applicationStartsWithItsBaseContext() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof XnappSalesBaseApp);
        assertEquals("Xnapp Sales", app.getString(R.string.app_name));
    }
}
