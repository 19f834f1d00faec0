package com.evdenor.xnappsalesng.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.evdenor.xnappsalesng.khz.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import app.model2.CustomerRecord;
import app.sales.AppDatabaseRule;
import app.sync.LoggedInApp;
import app.util.SyncState;

/**
 * The frame the screens share: the drawer, the route home's own instance broadcast, the customer
 * home's bottom bar and the confirm dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class FrameTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Rule
    public final AppDatabaseRule database = new AppDatabaseRule();

    private ActivityController<RouteHomeActivity> startRouteHome() {
        SyncState.getInstance().hostTitle = folder.getRoot().getAbsolutePath();
        return Robolectric.buildActivity(RouteHomeActivity.class).setup();
    }

    /** The drawer's notifications item opens the message screen. */
    @Test
    public void drawerItemOpensItsScreen() {
        RouteHomeActivity home = startRouteHome().get();

        // The drawer's listener returns false (the item is not kept selected), so the menu does too.
        home.navigationView.getMenu().performIdentifierAction(R.id.nav_notification, 0);

        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * The customer home moves the panels the route offers into its bottom bar (collection, and
     * survey for param280 0), and a panel acts on a click: before today's attendance the
     * collection panel opens the attendance entry.
     */
    @Test
    public void customerHomeBottomBarPanelsAct() throws Exception {
        SyncState.getInstance().hostTitle = folder.getRoot().getAbsolutePath();
        CustomerRecord customer = new CustomerRecord();
        customer.customerId = 5;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomerHomeActivity.class)
                .putExtra("com.evdenor.xnappresales.customer.data", customer);
        CustomerHomeActivity home = Robolectric.buildActivity(CustomerHomeActivity.class, intent).setup().get();

        ViewGroup bar = home.findViewById(R.id.bottom_view);
        assertEquals(2, bar.getChildCount());
        assertEquals(R.id.menu_collection, bar.getChildAt(0).getId());
        assertEquals(R.id.menu_survey, bar.getChildAt(1).getId());

        home.findViewById(R.id.menu_collection).performClick();
        assertEquals(AttendanceEntryActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The drawer's logout asks first: No leaves the home open; Yes closes it, uploads, and the
     * server's LogoutSalesman ends the session, after which the app opens the login screen.
     */
    @Test
    public void logoutConfirmDialogActsOnYesAndNo() throws Exception {
        LoggedInApp app = new LoggedInApp().login();
        try {
            RouteHomeActivity home = Robolectric.buildActivity(RouteHomeActivity.class,
                    shadowOf(app.main).getNextStartedActivity()).setup().get();

            home.navigationView.getMenu().performIdentifierAction(R.id.nav_logout, 0);
            ShadowLooper.idleMainLooper();
            clickInDialog(home, R.id.btnCancel);
            assertFalse(home.isFinishing());

            home.navigationView.getMenu().performIdentifierAction(R.id.nav_logout, 0);
            ShadowLooper.idleMainLooper();
            clickInDialog(home, R.id.btnOK);
            assertTrue(home.isFinishing());
            assertTrue(app.server.sessions.isEmpty());
            assertEquals(LoginActivity.class.getName(),
                    shadowOf(app.main).getNextStartedActivity().getComponent().getClassName());
        } finally {
            app.stop();
        }
    }

    private static void clickInDialog(RouteHomeActivity home, int buttonId) {
        DialogFragment dialog = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("dialog");
        dialog.requireDialog().findViewById(buttonId).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(home.getSupportFragmentManager().findFragmentByTag("dialog"));
    }

    /**
     * Each time the home resumes it tells older homes to close; its own broadcast leaves it open,
     * while a second home's closes the first.
     */
    @Test
    public void routeHomeStaysOpenAfterItResumes() {
        ActivityController<RouteHomeActivity> controller = startRouteHome();
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        assertFalse(controller.get().isFinishing());

        Robolectric.buildActivity(RouteHomeActivity.class).setup();
        ShadowLooper.idleMainLooper();
        assertTrue(controller.get().isFinishing());
    }
}
