/*
 * Checks that the application Robolectric creates is the app's own XnappSalesBaseApp and that its
 * string resources resolve through it, with the app name reading "Xnapp Sales".
 */
package com.evdenor.xnappsalesng.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.evdenor.xnappsalesng.khz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class XnappSalesBaseAppTest {

    /** The manifest starts the app's process through its application class, which installs multidex first. */
    @Test
    public void applicationStartsWithItsBaseContext() {
        // The application instance that Robolectric built for this test run.
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof XnappSalesBaseApp);
        assertEquals("Xnapp Sales", app.getString(R.string.app_name));
    }
}
