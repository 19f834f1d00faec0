package data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.InputType;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.evdenor.xnappsalesng.activities.CustomerHomeActivity;
import com.evdenor.xnappsalesng.activities.SurveyAnswerActivity;
import com.evdenor.xnappsalesng.activities.SurveyDetailsActivity;
import com.evdenor.xnappsalesng.activities.SurveyHeaderQuestionActivity;
import com.evdenor.xnappsalesng.activities.SurveyHomeActivity;
import com.evdenor.xnappsalesng.activities.SurveyListActivity;
import com.evdenor.xnappsalesng.khz.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import app.model2.ItemDetail;
import app.promotion.RouteRepository;
import app.sales.AppConfig;
import app.sales.CustomerRepository;
import app.sales.AppDatabaseRule;
import app.sales.CustomerVisitDb;
import app.sales.VisitSession;
import app.sync.LoggedInApp;
import app.sync.SyncManager;
import app.visit.CustomerVisitTest;
import stubs.backend.BackendServer;
import stubs.s3.S3Server;

/**
 * A survey at a customer: SurveyDetailsActivity loads the survey's top-level questions
 * (PromoAdapterContext.getSurveyQuestions), takes each answer screen's result and, on Done and
 * Yes, saves the responses to RtSurveyResponse (saveSurveyResponses) unless a mandatory question
 * is unanswered; a photo answer goes up to S3.
 */
@RunWith(RobolectricTestRunner.class)
public class SurveyTest {

    @Rule
    public final AppDatabaseRule database = new AppDatabaseRule();

    private SQLiteDatabase db;

    /** Survey 7's questions and earlier answers, in visit 9 of customer 5 on route 3. */
    private void setUp() {
        db = database.db;
        db.execSQL("INSERT INTO xnSurveyDefinition (SurveyID, QuestionID, QuestionTitle, QuestionType, SequenceNumber,"
                + " IsMandatory, ParentQuestionID) VALUES (7, 12, 'Facings', 2, 2, 0, NULL),"
                + " (7, 11, 'Shelf clean', 6, 1, 1, 0), (7, 13, 'Why not', 2, 1, 0, 11), (8, 21, 'Other', 2, 1, 1, NULL)");
        // an earlier answer to Q12 in this visit, and one of another visit
        db.execSQL("INSERT INTO RtSurveyResponse (RouteKey, VisitKey, SurveyID, QuestionID, SurveyResponse)"
                + " VALUES (3, 9, 7, 12, '2'), (3, 8, 7, 12, '1')");
        RouteRepository.routeKey = 3;
        VisitSession.visitKey = 9;
        CustomerRepository.customerId = 5;
    }

    @After
    public void tearDown() {
        RouteRepository.routeKey = 0;
        VisitSession.visitKey = 0;
        CustomerRepository.customerId = 0;
    }

    private SurveyDetailsActivity openSurvey() {
        setUp();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SurveyDetailsActivity.class)
                .putExtra("surveyId", 7).putExtra("surveyType", 1);
        return Robolectric.buildActivity(SurveyDetailsActivity.class, intent).setup().get();
    }

    /** Done (menu 27) and Yes on the confirmation. */
    private static void done(SurveyDetailsActivity activity) {
        activity.onToolbarMenuItemSelected(27);
        ShadowLooper.idleMainLooper();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The answer screen's result for question number n (1-based): the questions with its answer. */
    private static void answer(SurveyDetailsActivity activity, int n, String response, String answerId, String score) {
        ArrayList<ItemDetail> questions = new ArrayList<>(activity.questions);
        ItemDetail question = questions.get(n - 1);
        question.responses = new ArrayList<>(Arrays.asList(response));
        question.answerIds = answerId == null ? null : new ArrayList<>(Arrays.asList(answerId));
        question.answerScores = score == null ? null : new ArrayList<>(Arrays.asList(score));
        activity.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("NEXT_POSITION", n)
                .putExtra("isHeader", false).putExtra("SurveyDatas", questions));
    }

    /**
     * Survey 7's top level is Q11 then Q12 by sequence (Q13 hangs under Q11, Q21 is survey 8's).
     * Q11 answered "Yes" (answer 3, score 1.5) and Q12 typed "4" (no answer id: 0) replace this
     * visit's earlier "2"; visit 8's row stays. Rows are for customer 5, marked for upload (2).
     */
    @Test
    public void questionsLoadAndAnswersReplaceTheVisitsResponses() {
        SurveyDetailsActivity activity = openSurvey();
        ItemDetail first = activity.questions.get(0);
        assertEquals("2: 11 Shelf clean mandatory 1, 12", activity.questions.size() + ": " + first.questionId
                + " " + first.title + " mandatory " + first.mandatory + ", " + activity.questions.get(1).questionId);

        answer(activity, 1, "Yes", "3", "1.5");
        answer(activity, 2, "4", null, null);
        done(activity);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertArrayEquals(new String[]{"3|9|7|11|3|Yes|1.5|5|2", "3|9|7|12|0|4|0.0|5|2", "3|8|7|12||1|||"}, rows());
    }

    /** Done with the mandatory Q11 unanswered shows "1. Shelf clean" and writes nothing. */
    @Test
    public void unansweredMandatoryQuestionBlocksTheSave() {
        SurveyDetailsActivity activity = openSurvey();
        answer(activity, 2, "4", null, null);

        done(activity);

        assertFalse(activity.isFinishing());
        AlertDialog shown = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(shadowOf(shown).getMessage().toString().startsWith("1. Shelf clean\n"));
        assertArrayEquals(new String[]{"3|9|7|12||2|||", "3|8|7|12||1|||"}, rows());
    }

    /** Range question 41 (10 to 20) typed key by key, "1" then "5", keeps 15 and saves it. */
    @Test
    public void rangeAnswerTypedKeyByKeyIsKept() {
        setUp();
        db.execSQL("INSERT INTO xnSurveyDefinition (SurveyID, QuestionID, QuestionTitle, QuestionType, SequenceNumber, IsMandatory,"
                + " MinValue, MaxValue) VALUES (6, 41, 'Facings', 3, 1, 1, 10, 20)");
        SurveyDetailsActivity survey = Robolectric.buildActivity(SurveyDetailsActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                SurveyDetailsActivity.class).putExtra("surveyId", 6).putExtra("surveyType", 1)).setup().get();
        tapRow(survey.recyclerView, 0);
        SurveyAnswerActivity range = answerScreen(survey);
        EditText field = range.findViewById(R.id.edtNumericText);
        field.append("1");
        field.append("5");
        assertEquals("15", field.getText().toString());
        tapDone(survey, range);
        done(survey);

        assertArrayEquals(new String[]{"3|9|7|12||2|||", "3|9|6|41|0|15|0.0|5|2", "3|8|7|12||1|||"}, rows());
    }

    /**
     * From the app's start, in a visit of customer 5 (survey key 90 plans survey 9): the home's
     * Survey opens the survey types, then the surveys of type 1; survey 9's photo questions 31 and
     * 33, tapped, each start the camera, and Done and Yes save each photo's path as its answer; its
     * range question 32 (1 to 20, remarks enabled), tapped, opens an answer field that takes digits
     * only and the remark field, refuses 25 and keeps 12 with the remark typed; header question 35
     * opens its sub-question 36, answered 3. The upload sync puts the two photos on S3 and sends
     * each answer with its own S3 address, 36's with its parent 35, and 32's remark; the survey
     * opened again shows the remark saved.
     * Range drop-down question 38 (2 to 5), tapped and left unanswered, shows the list of 2 to 5
     * and not the number field. Date question 39, tapped, takes 1 Dec 2026 from its date picker,
     * saved and sent as 2026-12-01.
     */
    @Test
    public void answersReachS3AndTheUpload() throws Exception {
        LoggedInApp app = new LoggedInApp();
        S3Server s3 = new S3Server(0).start();
        try {
            CustomerVisitTest.serveVisitOfCustomer5(app);
            BackendServer.Table customers = app.server.tables.get("RtCustomer");
            customers.rows.get(0)[Arrays.asList(customers.columns).indexOf("SurveyKey")] = 90;
            app.server.tables.get("RtSurveyControl").add("SurveyID,SurveyTitle,SurveyType,Mandatory,EndDate", 9, "Shelf check",
                    1, "0", "2099-12-31 00:00:00");
            app.server.tables.get("RtSurveyPlan").add("SurveyID,SurveyKey", 9, 90);
            String question = "SurveyID,QuestionID,QuestionTitle,QuestionType,SequenceNumber,IsMandatory";
            app.server.tables.get("xnSurveyDefinition").add(question, 9, 31, "Shelf photo", 8, 1, 1)
                    .add(question + ",MinValue,MaxValue,RemarksEnabled", 9, 32, "Facings", 3, 2, 0, 1, 20, 1)
                    .add(question, 9, 33, "Display photo", 8, 3, 1).add(question, 9, 35, "Shelf", 9, 4, 0)
                    .add(question + ",ParentQuestionID", 9, 36, "Rows", 2, 1, 0, 35)
                    .add(question + ",MinValue,MaxValue", 9, 38, "Shelves", 4, 5, 0, 2, 5)
                    .add(question, 9, 39, "Restock date", 10, 6, 0);
            app.login();
            CustomerHomeActivity home = CustomerVisitTest.startVisitOfCustomer5(app);
            home.findViewById(R.id.menu_survey).performClick();
            SurveyHomeActivity types = Robolectric.buildActivity(SurveyHomeActivity.class,
                    shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
            tapRow(types.surveyMenuView, 0);
            SurveyListActivity surveys = Robolectric.buildActivity(SurveyListActivity.class,
                    shadowOf(types).getNextStartedActivity()).setup().get();
            tapRow(surveys.surveyListView, 0);
            SurveyDetailsActivity survey = Robolectric.buildActivity(SurveyDetailsActivity.class,
                    shadowOf(surveys).getNextStartedActivityForResult().intent).setup().get();
            tapRow(survey.recyclerView, 0);
            File shelf = LoggedInApp.takePhoto(survey, "/SURVEY/");
            tapRow(survey.recyclerView, 1);
            SurveyAnswerActivity range = answerScreen(survey);
            EditText field = range.findViewById(R.id.edtNumericText);
            assertEquals("true|false|true", field.isShown() + "|" + range.findViewById(R.id.lvPickList).isShown() + "|"
                    + range.findViewById(R.id.editTextRemark).isShown());
            assertEquals(InputType.TYPE_CLASS_NUMBER, field.getInputType());
            field.setText("25");
            assertEquals("Range should be between 1 - 20|", ShadowToast.getTextOfLatestToast() + "|" + field.getText());
            ((EditText) range.findViewById(R.id.editTextRemark)).setText("Near the door");
            type(survey, range, "12");
            tapRow(survey.recyclerView, 2);
            File display = LoggedInApp.takePhoto(survey, "/SURVEY/");
            tapRow(survey.recyclerView, 3);
            Intent toHeader = shadowOf(survey).getNextStartedActivityForResult().intent;
            SurveyHeaderQuestionActivity header = Robolectric.buildActivity(SurveyHeaderQuestionActivity.class,
                    toHeader).setup().get();
            tapRow(header.questionRecyclerView, 0);
            type(header, answerScreen(header), "3");
            header.findViewById(R.id.fabBtn).performClick();
            shadowOf(survey).receiveResult(toHeader, shadowOf(header).getResultCode(), shadowOf(header).getResultIntent());
            tapRow(survey.recyclerView, 4);
            SurveyAnswerActivity dropDown = answerScreen(survey);
            assertEquals("true|false|[2, 3, 4, 5]", dropDown.findViewById(R.id.lvPickList).isShown() + "|"
                    + dropDown.findViewById(R.id.edtNumericText).isShown() + "|" + Arrays.toString(dropDown.pickListItems));
            tapRow(survey.recyclerView, 5);
            SurveyAnswerActivity date = answerScreen(survey);
            DatePickerDialog picker = (DatePickerDialog) ShadowAlertDialog.getLatestDialog();
            picker.getDatePicker().updateDate(2026, 11, 1);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            tapDone(survey, date);
            done(survey);

            assertTrue(survey.isFinishing());
            assertEquals("9|31|" + shelf.getPath() + ";9|32|12;9|33|" + display.getPath() + ";9|35|Yes;9|36|3;9|39|2026-12-01;",
                    LoggedInApp.rows("SELECT SurveyID, QuestionID, SurveyResponse FROM RtSurveyResponse ORDER BY QuestionID"));
            assertEquals("32|Near the door;", LoggedInApp.rows("SELECT QuestionID, Remarks FROM RtSurveyResponse WHERE Remarks <> ''"));
            AppConfig.s3Endpoint = s3.url();
            new SyncManager(RuntimeEnvironment.getApplication()).handleUploadSync("", false);
            assertEquals(Arrays.asList("/images/" + shelf.getName(), "/images/" + display.getName()),
                    new ArrayList<>(new TreeSet<>(s3.objects.keySet())));
            assertEquals("[31|0|" + s3.url() + "/images/" + shelf.getName() + ", 32|0|12, 33|0|" + s3.url() + "/images/"
                    + display.getName() + ", 35|0|Yes, 36|35|3, 39|0|2026-12-01]",
                    app.sent("RtSurveyResponse", "QuestionID", "ParentQuestionID", "SurveyResponse").toString());
            assertTrue(app.sent("RtSurveyResponse", "QuestionID", "Remarks").contains("32|Near the door"));
            tapRow(surveys.surveyListView, 0);
            SurveyDetailsActivity again = Robolectric.buildActivity(SurveyDetailsActivity.class,
                    shadowOf(surveys).getNextStartedActivityForResult().intent).setup().get();
            tapRow(again.recyclerView, 1);
            assertEquals("Near the door", ((EditText) answerScreen(again).findViewById(R.id.editTextRemark)).getText().toString());
        } finally {
            CustomerVisitDb.visitKey = CustomerVisitDb.visitStatus = CustomerVisitDb.visitState = 0;
            AppConfig.s3Endpoint = "";
            s3.stop();
            app.stop();
        }
    }

    /** The answer screen that the caller started last. */
    private static SurveyAnswerActivity answerScreen(Activity caller) {
        return Robolectric.buildActivity(SurveyAnswerActivity.class,
                shadowOf(caller).getNextStartedActivityForResult().intent).setup().get();
    }

    /** Types the answer on the answer screen, taps its Done and hands its result to the caller. */
    private static void type(Activity caller, SurveyAnswerActivity screen, String typed) {
        ((EditText) screen.findViewById(R.id.edtNumericText)).setText(typed);
        tapDone(caller, screen);
    }

    /** Taps the answer screen's Done and hands its result to the caller. */
    private static void tapDone(Activity caller, SurveyAnswerActivity screen) {
        screen.findViewById(R.id.fabBtn).performClick();
        shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** Lays the list out and taps its row at index, past the rows' double-tap guard. */
    private static void tapRow(RecyclerView rows, int index) {
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 800);
        rows.getChildAt(index).performClick();
    }

    private String[] rows() {
        ArrayList<String> rows = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT RouteKey || '|' || VisitKey || '|' || SurveyID || '|' || QuestionID || '|'"
                + " || IFNULL(AnswerID, '') || '|' || SurveyResponse || '|' || IFNULL(AnswerScore, '') || '|'"
                + " || IFNULL(CustomerID, '') || '|' || IFNULL(TransmitIndicator, '') FROM RtSurveyResponse"
                + " ORDER BY VisitKey DESC, QuestionID", null)) {
            while (c.moveToNext()) {
                rows.add(c.getString(0));
            }
        }
        return rows.toArray(new String[0]);
    }
}
