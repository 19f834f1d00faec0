package app.visit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import android.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evdenor.xnappsalesng.activities.AddNewCustomerActivity;
import com.evdenor.xnappsalesng.activities.AddNewProspectActivity;
import com.evdenor.xnappsalesng.activities.CustomerSelectionActivity;
import com.evdenor.xnappsalesng.activities.ProspectScreen;
import com.evdenor.xnappsalesng.activities.SalesmanSurveyActivity;
import com.evdenor.xnappsalesng.activities.SurveyDetailsActivity;
import com.evdenor.xnappsalesng.khz.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.model2.CustomerRecord;
import app.model2.ListRowHolder;
import app.promotion.RouteRepository;
import app.sales.AppConfig;
import app.sales.AppDatabaseRule;
import app.sales.CustomerRepository;
import app.sync.LoggedInApp;
import app.sync.SyncManager;
import stubs.s3.S3Server;

/**
 * A new customer from the add-customer options ("New": CustomerStatus 0, request 1): the form of
 * block "OUTLET" is built from XdMobileUIFieldConfig (a required name, a required class list and an
 * optional contact), Done asks to save, and the answer saves the row to RtCstAddChgDetail, which
 * the customer list then shows. The prospect form and the salesman checklist are built by the same
 * form builder.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerFormTest {
    @Rule
    public final AppDatabaseRule database = new AppDatabaseRule();

    /** Field code, row, label, type, mandatory, value, error message, column. */
    private static final Object[][] FIELDS = {
            {"60", 1, "Name", 2, 1, "", "Enter the name", "CustomerName"},
            {"61", 2, "Class", 3, 1, "A:Gold,B:Silver", "Choose the class", "CategoryCode1"},
            {"62", 3, "Contact", 2, 0, "", "", "ContactPerson"}};

    /**
     * Logged in and synced, the customer list's Add offers "New" (route parameter 207): Done with
     * the name empty is refused, the filled form with a photo from the toolbar's camera is saved
     * to RtCstAddChgDetail and closes, and the list that gets its result shows the new customer
     * beside the beat's own. The upload sync puts the photo (renamed to the new CstID) on S3 and
     * sends the customer with its S3 address.
     */
    @Test
    public void newCustomerSavedFromTheListShowsInIt() throws Exception {
        LoggedInApp app = new LoggedInApp();
        S3Server s3 = new S3Server(0).start();
        try {
            serveForm(app, "OUTLET", "RtCstAddChgDetail", 3, "Outlet");
            app.server.tables.get("RtLocationParameters").add("ParameterID,ParameterValue", 207, "1");
            app.login();
            Intent open = new Intent(RuntimeEnvironment.getApplication(), CustomerSelectionActivity.class)
                    .putExtra("WeekNumber", 1).putExtra("DayNumber", 2).putExtra("WorkingDay", 0); // as beat selection opens it
            ActivityController<CustomerSelectionActivity> screen = Robolectric.buildActivity(CustomerSelectionActivity.class, open).setup();
            CustomerSelectionActivity list = screen.get();
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // past the list's double-tap guard

            list.findViewById(R.id.fabBtn).performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog().getListView()).performItemClick(0); // New
            AddNewCustomerActivity form = start(list, AddNewCustomerActivity.class, 1);
            screen.pause().stop();
            assertEquals(3, form.fieldList.size());
            form.findViewById(R.id.fabBtn).performClick();
            confirmSave(form);
            assertEquals("Enter the name", ShadowToast.getTextOfLatestToast());
            assertFalse(form.isFinishing());

            ViewGroup toolbar = form.findViewById(R.id.toolbarLayout);
            toolbar.getChildAt(toolbar.getChildCount() - 1).performClick(); // the camera (18), left of the map (21)
            LoggedInApp.takePhoto(form, "/Customer Profile");
            ((EditText) form.fieldList.get(0).container).setText("Corner Shop");
            ListRowHolder classField = form.fieldList.get(1);
            classField.container.performClick();
            shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
            ShadowLooper.idleMainLooper();
            assertEquals("Silver", ((EditText) classField.container).getText().toString());
            form.findViewById(R.id.fabBtn).performClick();
            confirmSave(form);

            File photo = new File(form.getExternalFilesDir("/Customer Profile"), "3_1.jpg");
            assertEquals("1|Corner Shop|B|null|1|1|3|" + photo.getPath() + ";", LoggedInApp.rows("SELECT CstID, CustomerName, CategoryCode1,"
                    + " ContactPerson, TypeCode, CustomerStatus, RouteKey, OutletPhotoURL FROM RtCstAddChgDetail"));
            assertTrue(form.isFinishing());
            CustomerRecord added = CustomerSelectionActivity.customerList.get(CustomerSelectionActivity.customerList.size() - 1);
            assertEquals("1 Corner Shop", added.cstId + " " + added.customerName); // the save reads its row back into the list
            shadowOf(list).receiveResult(form.getIntent(), shadowOf(form).getResultCode(), null);
            screen.restart().resume(); // the list back in front
            RecyclerView rows = list.findViewById(R.id.rv_serviced); // a new customer's row comes with ServiceStatus 3
            rows.measure(0, 0);
            rows.layout(0, 0, 480, 1600);
            assertEquals("Corner Shop", rowName(rows, 0));

            AppConfig.s3Endpoint = s3.url();
            new SyncManager(RuntimeEnvironment.getApplication()).handleUploadSync("", false);
            assertTrue(s3.objects.containsKey("/images/3_1.jpg"));
            assertEquals("[" + s3.url() + "/images/3_1.jpg]", app.sent("RtCstAddChgDetail", "OutletPhotoURL").toString());
        } finally {
            AppConfig.s3Endpoint = "";
            s3.stop();
            app.stop();
        }
    }

    /** A new customer's form with the name typed and the required class (Gold, Silver) left unpicked: Done is refused. */
    @Test
    public void unpickedRequiredClassIsRefused() throws Exception {
        createFormTables(3, "Outlet", FIELDS);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddNewCustomerActivity.class).putExtra("CustomerStatus", 0);
        AddNewCustomerActivity form = Robolectric.buildActivity(AddNewCustomerActivity.class, intent).setup().get();
        ((EditText) form.fieldList.get(0).container).setText("Corner Shop");
        form.findViewById(R.id.fabBtn).performClick();
        confirmSave(form);

        assertEquals("Choose the class", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
    }

    /**
     * The drawer's checklist (no answers yet on route 3, so EDITCHEKLIST false) builds block "Store
     * check" from XdMobileUIFieldConfig under its description; Done and Yes insert both answers.
     */
    @Test
    public void checklistSavedWithTwoAnswers() throws Exception {
        SQLiteDatabase db = database.db;
        createFormTables(5, "Store check", new Object[][]{
                {"60", 1, "Shelf clean", 3, 1, "Y:Yes,N:No", "Answer", "Response1"},
                {"62", 2, "Remarks", 2, 0, "", "", "Response2"}});
        RouteRepository.routeKey = 3;
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), SalesmanSurveyActivity.class)
                    .putExtra("EDITCHEKLIST", false);
            SalesmanSurveyActivity checklist = Robolectric.buildActivity(SalesmanSurveyActivity.class, intent).setup().get();
            View heading = ((ViewGroup) ((ViewGroup) checklist.surveyBlocks.get(0).container).getChildAt(0)).getChildAt(0);
            assertEquals("Store check", ((TextView) heading).getText().toString());

            checklist.surveyItems.get(0).container.performClick();
            AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
            shadowOf(picker.getListView()).performItemClick(1);
            ((EditText) checklist.surveyItems.get(1).container).setText("Dusty top shelf");
            checklist.findViewById(R.id.fabBtn).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();

            try (Cursor c = db.rawQuery("SELECT RouteKey || '|' || Response1 || '|' || Response2 || '|' || TransmitIndicator"
                    + " FROM RtSalesmanChecklistResponse", null)) {
                assertTrue(c.moveToFirst());
                assertEquals("3|No|Dusty top shelf|2", c.getString(0));
            }
            assertTrue(checklist.isFinishing());
        } finally {
            RouteRepository.routeKey = 0;
        }
    }

    /**
     * Logged in and synced, the customer list's Add offers "Prospect" (route parameters 207 and 288,
     * a prospect survey of type 5 on the server): the form of block "Prospect" is filled, Done
     * takes a GPS fix (25.2 N, 55.3 E) and opens the prospect survey, and the survey left with
     * Yes saves the prospect at that position. The list's prospect item (38) lists it; a tap
     * opens it for editing with its values, and Done saves the changed name at the same position.
     * A second prospect of the session, at 25.3 N, 55.4 E, takes its own fix and keeps it.
     */
    @Test
    public void newProspectsSavedWithTheirPositionsOneEdited() throws Exception {
        LoggedInApp app = new LoggedInApp();
        try {
            serveForm(app, "PROSPECT", "RtProspectDetails", 4, "Prospect");
            app.server.tables.get("RtLocationParameters").add("ParameterID,ParameterValue", 207, "1").add("ParameterID,ParameterValue", 288, "1");
            app.server.tables.get("RtSurveyControl").add("SurveyID,SurveyTitle,SurveyType,Mandatory", 9, "Outlet check", 5, "0");
            app.login();
            CustomerSelectionActivity list = CustomerVisitTest.openList(1, 2, 0);

            AddNewProspectActivity form = addProspect(list, "Corner Kiosk", 25.2, 55.3);
            assertTrue(form.isFinishing());
            assertEquals("Corner Kiosk|B|55.3|25.2|1;", LoggedInApp.rows("SELECT CustomerName, CategoryCode1, GeoCodeX,"
                    + " GeoCodeY, IsNew FROM RtProspectDetails"));

            list.onToolbarMenuItemSelected(38);
            Intent prospectsIntent = shadowOf(list).getNextStartedActivity();
            ProspectScreen prospects = Robolectric.buildActivity(ProspectScreen.class, prospectsIntent).setup().get();
            prospects.recyclerView.measure(0, 0);
            prospects.recyclerView.layout(0, 0, 480, 800);
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            prospects.recyclerView.getChildAt(0).performClick();
            AddNewProspectActivity edit = start(prospects, AddNewProspectActivity.class, 1);
            EditText name = (EditText) edit.fieldList.get(0).container;
            assertEquals("Corner Kiosk|Silver", name.getText() + "|" + ((EditText) edit.fieldList.get(1).container).getText());
            name.setText("Corner Kiosk 2");
            edit.findViewById(R.id.fabBtn).performClick();

            assertTrue(edit.isFinishing());
            assertEquals("Corner Kiosk 2|B|55.3|25.2|1;", LoggedInApp.rows("SELECT CustomerName, CategoryCode1, GeoCodeX,"
                    + " GeoCodeY, IsNew FROM RtProspectDetails"));

            addProspect(list, "Lane Kiosk", 25.3, 55.4);
            assertEquals("Corner Kiosk 2|55.3|25.2;Lane Kiosk|55.4|25.3;", LoggedInApp.rows("SELECT CustomerName, GeoCodeX,"
                    + " GeoCodeY FROM RtProspectDetails"));
        } finally {
            app.stop();
            CustomerRepository.geoCodeX = CustomerRepository.geoCodeY = 0; // the fix the save left
        }
    }

    /**
     * What the server sends for a form of the screen type: its one block (the form code in capitals)
     * with FIELDS' name and class (and contact, for a customer) stored in the table, and the beat of
     * week 1, day 2 on route 3 (31) holding customer 7, "Alpha Stores".
     */
    private static void serveForm(LoggedInApp app, String form, String table, int screenType, String block) {
        for (Object[] f : table.equals("RtProspectDetails") ? new Object[][]{FIELDS[0], FIELDS[1]} : FIELDS) {
            app.server.tables.get("XdMobileUIFieldConfig").add("FormCode,FieldCode,FieldRowNumber,FieldColumnNumber,"
                    + "FieldLayoutNumber,FieldLabel,FieldType,HasTextLabel,IsMandatory,FieldValue,FieldErrorMessage,FieldInputType,"
                    + "DBFieldName,DBFieldTableName,FieldValueLength,IsEnabled", form, f[0], f[1], 1, 1, f[2], f[3], "1", f[4], f[5],
                    f[6], 0, f[7], table, 40, 1);
        }
        app.server.tables.get("xdAppScreenTemplate").add("AppScreenTemplateID,ScreenType", 40, screenType);
        app.server.tables.get("xdAppScreenBlock").add("AppScreenBlockID,AppScreenTemplateID,AppScreenBlockDescription,"
                + "AppScreenBlockDescriptionA,AppScreenBlockType,SequenceNumber,Status", 401, 40, block, block, 1, 1, 1);
        app.server.tables.get("RtRouteControl").add("RouteKey,RouteNumber", 3, 31);
        app.server.tables.get("RtCustomer").add("CustomerID,CustomerCode,CustomerName,CustomerStatus", 7, "C7", "Alpha Stores", 1);
        app.server.tables.get("RtRouteSequence").add("RouteKey,SequenceNumber,ServiceStatus,CustomerID,SequenceWeek,"
                + "SequenceDay,BeatID", 3, 1, 0, 7, 1, 2, 11);
    }

    /**
     * The list's Add, Prospect: the form named and of class Silver, Done with the device's GPS at
     * the fix, the prospect survey left with Yes and its result handed back to the form.
     */
    private static AddNewProspectActivity addProspect(CustomerSelectionActivity list, String name, double latitude,
            double longitude) {
        list.findViewById(R.id.fabBtn).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog().getListView()).performItemClick(1); // New, Prospect
        AddNewProspectActivity form = start(list, AddNewProspectActivity.class, 2);
        ((EditText) form.fieldList.get(0).container).setText(name);
        form.fieldList.get(1).container.performClick();
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        LocationManager gps = (LocationManager) form.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        form.findViewById(R.id.fabBtn).performClick();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        shadowOf(gps).simulateLocation(fix);
        ShadowLooper.idleMainLooper();
        SurveyDetailsActivity survey = start(form, SurveyDetailsActivity.class, 1);
        survey.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(survey.isFinishing());
        shadowOf(form).receiveResult(survey.getIntent(), shadowOf(survey).getResultCode(), null);
        return form;
    }

    /** The customer name that a row of the list shows. */
    private static String rowName(RecyclerView rows, int position) {
        return ((TextView) rows.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.txtCustomerName)).getText().toString();
    }

    /** The screen the caller started last, for the request, as the app starts it. */
    private static <T extends Activity> T start(Activity caller, Class<T> type, int request) {
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // past the buttons' double-tap guard
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(type.getName() + " " + request, started.intent.getComponent().getClassName() + " " + started.requestCode);
        return Robolectric.buildActivity(type, started.intent).setup().get();
    }

    /** The server's tables, and the screen's one block (template of the screen type) and its fields. */
    private void createFormTables(int screenType, String block, Object[][] fields) throws IOException {
        SQLiteDatabase db = database.db;
        db.execSQL("INSERT INTO xdAppScreenTemplate (AppScreenTemplateID, ScreenType) VALUES (30, ?)", new Object[]{screenType});
        db.execSQL("INSERT INTO xdAppScreenBlock (AppScreenBlockID, AppScreenTemplateID, AppScreenBlockDescription,"
                + " AppScreenBlockDescriptionA, AppScreenBlockType, SequenceNumber, Status) VALUES (301, 30, ?, ?, 1, 1, 1)",
                new Object[]{block, block});
        for (Object[] f : fields) {
            db.execSQL("INSERT INTO XdMobileUIFieldConfig (FormCode, FieldCode, FieldRowNumber, FieldColumnNumber,"
                    + " FieldLayoutNumber, FieldLabel, FieldType, HasTextLabel, IsMandatory, FieldValue, FieldErrorMessage,"
                    + " FieldInputType, DBFieldName, DBFieldTableName, FieldValueLength, IsEnabled)"
                    + " VALUES (?, ?, ?, 1, 1, ?, ?, 1, ?, ?, ?, 0, ?, 'RtCstAddChgDetail', 40, 1)",
                    new Object[]{block.toUpperCase(), f[0], f[1], f[2], f[3], f[4], f[5], f[6], f[7]});
        }
    }

    /** Answers "Yes" to the save question that Done shows. */
    private static void confirmSave(AddNewCustomerActivity form) {
        ShadowLooper.idleMainLooper();
        DialogFragment ask = (DialogFragment) form.getSupportFragmentManager().findFragmentByTag("dialog");
        ask.getDialog().findViewById(R.id.btnOK).performClick();
        ShadowLooper.idleMainLooper();
    }
}
