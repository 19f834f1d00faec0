package app.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;

import com.evdenor.xnappsalesng.activities.CustomerHomeActivity;
import com.evdenor.xnappsalesng.activities.SubTask;
import com.evdenor.xnappsalesng.activities.SubTaskList;
import com.evdenor.xnappsalesng.activities.TaskBase;
import com.evdenor.xnappsalesng.activities.TaskImagePopUp;
import com.evdenor.xnappsalesng.activities.TaskList;
import com.evdenor.xnappsalesng.activities.TaskMain;
import com.evdenor.xnappsalesng.khz.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import app.promotion.RouteRepository;
import app.sales.AppConfig;
import app.sales.CustomerRepository;
import app.sales.CustomerVisitDb;
import app.sales.AppDatabaseRule;
import app.sync.LoggedInApp;
import app.sync.SyncManager;
import app.util.AppConstants;
import app.util.SyncState;
import app.visit.CustomerVisitTest;
import stubs.s3.S3Server;

/**
 * A task done in a visit (TaskMain, SubTaskList, SubTask: RtTaskResponse rows), and one answered
 * with a photo that the upload sends to S3. The asset added through the back end's validate_asset
 * is in StockClaimAssetTest.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskAndAssetTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    @Rule
    public final AppDatabaseRule database = new AppDatabaseRule();

    private SQLiteDatabase db;
    /** The task screen that openTaskCamera opened. */
    private TaskMain task;

    /** The visit, customer and status list (59) that the task screens are opened with. */
    private void setUp() throws Exception {
        SyncState state = SyncState.getInstance();
        state.hostTitle = folder.getRoot().getAbsolutePath();
        db = database.db;
        RouteRepository.routeKey = 3;
        CustomerVisitDb.visitKey = 10;
        CustomerRepository.customerId = 25;
        db.execSQL("INSERT INTO RtListSelection (ListTypeCode, ListIDCode, Description)"
                + " VALUES (59, 1, 'Damaged'), (59, 2, 'Missing')");
    }

    @After
    public void tearDown() {
        RouteRepository.routeKey = 0;
        CustomerVisitDb.visitKey = 0;
        CustomerRepository.customerId = 0;
        TaskBase.taskId = TaskBase.hasPrevData = 0;
        TaskBase.taskList = new ArrayList<>();
        TaskBase.subTaskList = new ArrayList<>();
        AppConstants.taskStartTime = 0;
    }

    /**
     * Task 7 (one instruction, mandatory sub-task 2) opened as the task list opens it: next opens
     * the sub-task list, sub-task 2 is answered No with reason Missing (second of list 59), the
     * list's next returns to the task, which saves: the parent row (no sub-task, status 1, no
     * remarks) and the sub-task row with status 0 and remarks Missing, of route 3, visit 10,
     * customer 25.
     */
    @Test
    public void taskDoneWithItsSubTaskAnswerSaved() throws Exception {
        setUp();
        db.execSQL("INSERT INTO xnTaskInstruction (TaskID, Description, DescriptionA, SequenceNo)"
                + " VALUES (7, 'Check the shelf', '', 1)");
        db.execSQL("INSERT INTO xnSubTaskDefinition (TaskID, SubTaskID, Description, DescriptionA, ImageURL,"
                + " Important, SequenceNo)"
                + " VALUES (7, 2, 'Shelf stocked', '', NULL, 1, 1)");
        Intent start = new Intent(RuntimeEnvironment.getApplication(), TaskMain.class)
                .putExtra("TaskId", 7).putExtra("PrevTaskId", 0);
        TaskMain task = Robolectric.buildActivity(TaskMain.class, start).setup().get();

        task.onToolbarMenuItemSelected(25);
        Intent listIntent = shadowOf(task).getNextStartedActivityForResult().intent;
        SubTaskList list = Robolectric.buildActivity(SubTaskList.class, listIntent).setup().get();
        shadowOf(list.taskListView).performItemClick(0);
        Intent answerIntent = shadowOf(list).getNextStartedActivityForResult().intent;
        SubTask answer = Robolectric.buildActivity(SubTask.class, answerIntent).setup().get();
        answer.reasonSpinner.setSelection(1);
        ShadowLooper.idleMainLooper();
        answer.onToolbarMenuItemSelected(25);
        list.onActivityResult(1, Activity.RESULT_OK, shadowOf(answer).getResultIntent());
        list.onToolbarMenuItemSelected(25);
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        task.onActivityResult(10, Activity.RESULT_OK, null);

        Cursor c = db.rawQuery("SELECT group_concat(RouteKey || '|' || VisitKey || '|' || CustomerID || '|' || TaskID"
                + " || '|' || IFNULL(SubTaskID, '-') || '|' || Status || '|' || IFNULL(Remarks, '-'), ';') FROM RtTaskResponse", null);
        try {
            assertTrue(c.moveToFirst());
            assertEquals("3|10|25|7|-|1|-;3|10|25|7|2|0|Missing", c.getString(0));
        } finally {
            c.close();
        }
        assertTrue(task.isFinishing());
    }

    /**
     * From the app's start, in a visit of customer 5 (route parameter 280 = 3 puts Task on the
     * home's bottom bar): Task lists task 7, mapped to the customer; its row opens the task and the
     * toolbar's camera (18) is tapped. The task screen is kept in task; the home is returned.
     */
    private CustomerHomeActivity openTaskCamera(LoggedInApp app) throws Exception {
        CustomerVisitTest.serveVisitOfCustomer5(app);
        app.server.tables.get("RtLocationParameters").add("ParameterID,ParameterValue", 280, "3");
        app.server.tables.get("xnTaskDefinition").add("TaskID,Description,Important,SystemTaskType", 7, "Shelf photo", 0, 0);
        app.server.tables.get("xnTaskPlanDetail").add("TaskID,TaskKey", 7, 70);
        app.server.tables.get("xnCustomerTaskMapping").add("TaskKey,CustomerID,StartDate,EndDate", 70, 5, "2020-01-01",
                "2099-12-31");
        app.server.tables.get("xnTaskInstruction").add("TaskID,Description,SequenceNo", 7, "Photograph the shelf", 1);
        app.login();
        CustomerHomeActivity home = CustomerVisitTest.startVisitOfCustomer5(app);
        home.findViewById(R.id.menu_task).performClick();
        TaskList list = Robolectric.buildActivity(TaskList.class, shadowOf(home).getNextStartedActivityForResult().intent)
                .setup().get();
        list.recyclerView.measure(0, 0);
        list.recyclerView.layout(0, 0, 480, 800);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // past the rows' double-tap guard
        list.recyclerView.getChildAt(0).performClick();
        task = Robolectric.buildActivity(TaskMain.class, shadowOf(list).getNextStartedActivity()).setup().get();
        ViewGroup toolbar = task.findViewById(R.id.toolbarLayout);
        toolbar.getChildAt(toolbar.getChildCount() - 1).performClick(); // the camera (18)
        return home;
    }

    /**
     * A task answered with a photo: Next saves the task's response with the photo's path. End
     * visit's upload puts the photo on S3 and sends the response with its S3 address.
     */
    @Test
    public void taskAnsweredWithAPhotoReachesS3AndTheUpload() throws Exception {
        LoggedInApp app = new LoggedInApp();
        S3Server s3 = new S3Server(0).start();
        try {
            CustomerHomeActivity home = openTaskCamera(app);
            File photo = LoggedInApp.takePhoto(task, "/Images/Merchandising_OutBound");
            task.findViewById(R.id.fabBtn).performClick();

            assertTrue(task.isFinishing());
            assertEquals("7|5|" + photo.getPath() + ";",
                    LoggedInApp.rows("SELECT TaskID, CustomerID, TaskLongURL FROM RtTaskResponse"));
            AppConfig.s3Endpoint = s3.url();
            CustomerVisitTest.endVisitWithoutSaleAndUpload(home);
            assertTrue(s3.objects.containsKey("/images/" + photo.getName()));
            assertEquals("[7|" + s3.url() + "/images/" + photo.getName() + "]",
                    app.sent("RtTaskResponse", "TaskID", "TaskLongURL").toString());
        } finally {
            CustomerVisitDb.visitKey = CustomerVisitDb.visitStatus = CustomerVisitDb.visitState = 0;
            AppConfig.s3Endpoint = "";
            s3.stop();
            app.stop();
        }
    }

    /**
     * A task photo that S3 refused at end visit (the response went up with its device path) goes to
     * S3 at the next upload, which sends the response's S3 address as RtTaskResponseUpdate.
     */
    @Test
    public void taskPhotoUploadedLaterSendsItsS3Address() throws Exception {
        LoggedInApp app = new LoggedInApp();
        S3Server s3 = new S3Server(0).start();
        try {
            CustomerHomeActivity home = openTaskCamera(app);
            File photo = LoggedInApp.takePhoto(task, "/Images/Merchandising_OutBound");
            task.findViewById(R.id.fabBtn).performClick();
            AppConfig.s3Endpoint = "http://127.0.0.1:1"; // no S3 there
            CustomerVisitTest.endVisitWithoutSaleAndUpload(home);
            AppConfig.s3Endpoint = s3.url();
            new SyncManager(RuntimeEnvironment.getApplication()).handleUploadSync("", true);

            assertEquals("[7|" + s3.url() + "/images/" + photo.getName() + "]",
                    app.sent("RtTaskResponseUpdate", "TaskID", "TaskLongURL").toString());
        } finally {
            CustomerVisitDb.visitKey = CustomerVisitDb.visitStatus = CustomerVisitDb.visitState = 0;
            AppConfig.s3Endpoint = "";
            s3.stop();
            app.stop();
        }
    }

    /**
     * The photo shows as the task's thumbnail, whose tap opens the pop-up (request 20). The pop-up's
     * retake button starts the camera again (request 6) on the task's photo file.
     */
    @Test
    public void taskPhotoRetakenFromItsPopUp() throws Exception {
        LoggedInApp app = new LoggedInApp();
        try {
            openTaskCamera(app);
            File photo = LoggedInApp.takePhoto(task, "/Images/Merchandising_OutBound");
            task.findViewById(R.id.imgThumbnail).performClick();
            ShadowActivity.IntentForResult opened = shadowOf(task).getNextStartedActivityForResult();
            assertEquals(20, opened.requestCode);
            TaskImagePopUp popUp = Robolectric.buildActivity(TaskImagePopUp.class, opened.intent).setup().get();

            popUp.findViewById(R.id.btnNext).performClick();
            ShadowActivity.IntentForResult retake = shadowOf(popUp).getNextStartedActivityForResult();
            Uri output = retake.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE + " 6 " + photo.getName(),
                    retake.intent.getAction() + " " + retake.requestCode + " " + output.getLastPathSegment());
        } finally {
            CustomerVisitDb.visitKey = CustomerVisitDb.visitStatus = CustomerVisitDb.visitState = 0;
            app.stop();
        }
    }
}
