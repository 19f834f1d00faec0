/*
 * Runs a survey whose first question is a header through SurveyDetailsActivity and
 * SurveyHeaderQuestionActivity, then reads back what the save wrote to RtSurveyResponse. The test
 * seeds the survey's questions and answers into the rule's database and sets the route, visit and
 * customer keys that the screens read. It then opens the header row, fills in its sub-question's
 * answer, passes the header screen's result back by hand and confirms Done. The saved rows come
 * out ordered by question, so the header and its sub-question compare as one string.
 */
package data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.recyclerview.widget.RecyclerView;

import com.evdenor.xnappsalesng.activities.SurveyDetailsActivity;
import com.evdenor.xnappsalesng.activities.SurveyHeaderQuestionActivity;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import app.promotion.RouteRepository;
import app.sales.AppDatabaseRule;
import app.sales.CustomerRepository;
import app.sales.VisitSession;

/**
 * A header question (type 9): its row opens SurveyHeaderQuestionActivity with its sub-questions;
 * their saved answers come back and give the header its own answer by weightage, which Done saves.
 */
@RunWith(RobolectricTestRunner.class)
public class SurveyHeaderTest {

    /**
     * Supplies the database that the screens read and write; the test writes into it through
     * database.db.
     */
    @Rule
    public final AppDatabaseRule database = new AppDatabaseRule();

    /**
     * These keys are static, so they are set back to 0; otherwise the next test would start inside
     * this visit.
     */
    @After
    public void tearDown() {
        RouteRepository.routeKey = 0;
        VisitSession.visitKey = 0;
        CustomerRepository.customerId = 0;
    }

    /**
     * Header Q11 "Shelf" has answers Good (weight 5) and Poor (0); its sub-question Q13 answered
     * Clean (weight 5) makes the header Good (answer 31, score 2), saved beside Q13's Clean.
     */
    @Test
    public void headerQuestionsAnswerIsSaved() throws Exception {
        SQLiteDatabase db = database.db;
        // Q13 hangs under Q11 through ParentQuestionID 11, so it is asked on the header's own
        // screen.
        db.execSQL("INSERT INTO xnSurveyDefinition (SurveyID, QuestionID, QuestionTitle, QuestionType, SequenceNumber,"
                + " IsMandatory, ParentQuestionID) VALUES (7, 11, 'Shelf', 9, 1, 1, NULL), (7, 13, 'Clean?', 6, 1, 1, 11)");
        // AnswerScore is written as text ('2') and AnswerWeightage as a number; the header's Good
        // and the sub-question's Clean share a weightage of 5.
        db.execSQL("INSERT INTO xnSurveyAnswerDetail (SurveyID, QuestionID, AnswerID, AnswerTitle, AnswerType, AnswerScore,"
                + " AnswerWeightage) VALUES (7, 11, 31, 'Good', 1, '2', 5), (7, 11, 32, 'Poor', 1, '0', 0),"
                + " (7, 13, 41, 'Clean', 1, '1', 5), (7, 13, 42, 'Dirty', 1, '0', 0)");
        RouteRepository.routeKey = 3;
        VisitSession.visitKey = 9;
        CustomerRepository.customerId = 5;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SurveyDetailsActivity.class)
                .putExtra("surveyId", 7).putExtra("surveyType", 1);
        SurveyDetailsActivity survey = Robolectric.buildActivity(SurveyDetailsActivity.class, intent).setup().get();
        RecyclerView rows = survey.findViewById(R.id.rvSurveyQuestions);
        // Measuring and laying out the list creates its row views; without this, getChildAt(0)
        // would be null.
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 800);

        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // past the row's double-tap guard
        rows.getChildAt(0).performClick();
        Intent opened = shadowOf(survey).getNextStartedActivity();
        assertEquals(SurveyHeaderQuestionActivity.class.getName(), opened.getComponent().getClassName());
        SurveyHeaderQuestionActivity header = Robolectric.buildActivity(SurveyHeaderQuestionActivity.class, opened)
                .setup().get();
        // the sub-question's answer screen returned Clean
        header.questions.get(0).responses = new ArrayList<>(Arrays.asList("Clean"));
        header.questions.get(0).answerIds = new ArrayList<>(Arrays.asList("41"));
        header.questions.get(0).answerScores = new ArrayList<>(Arrays.asList("1"));
        header.findViewById(R.id.fabBtn).performClick();
        // Robolectric does not pass a result between activities on its own, so the header screen's
        // result goes to the survey under the intent that started it.
        shadowOf(survey).receiveResult(opened, Activity.RESULT_OK, shadowOf(header).getResultIntent());

        // Done on the survey shows its confirmation, and the looper is idled so the dialog exists
        // before Yes is pressed.
        survey.findViewById(R.id.fabBtn).performClick();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        ArrayList<String> saved = new ArrayList<>();
        // Each row is folded into one pipe-joined string, so the whole table compares in a single
        // assertion.
        try (Cursor c = db.rawQuery("SELECT QuestionID || '|' || AnswerID || '|' || SurveyResponse || '|' || AnswerScore"
                + " FROM RtSurveyResponse ORDER BY QuestionID", null)) {
            while (c.moveToNext()) {
                saved.add(c.getString(0));
            }
        }
        // The scores, saved from '2' and '1', read back as 2.0 and 1.0.
        assertEquals("[11|31|Good|2.0, 13|41|Clean|1.0]", saved.toString());
        // The survey closes itself after the save.
        assertTrue(survey.isFinishing());
    }
}
