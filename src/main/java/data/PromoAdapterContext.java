package data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import listeners.ItemCheckListener;

import app.db2.DbCommon;
import app.fragments.PromotionTabFragment;
import app.logging.AppLogger;
import app.model2.ItemDetail;
import app.model2.PromotionRecord;
import app.promotion.RouteRepository;
import app.sales.AppConfig;
import app.sales.CustomerRepository;
import app.sales.CustomerVisitDb;

/**
 * The survey data: a survey's questions (xnSurveyDefinition) and answers
 * (xnSurveyAnswerDetail), and the responses given in the visit (RtSurveyResponse, uploaded from
 * there). An instance is the promotion selection screen's state (PromotionSelectionActivityV1
 * .promoState), told when a promotion row is tapped.
 */
public final class PromoAdapterContext implements ItemCheckListener {

    public PromoAdapterContext() {
    }

    /** Flips the tapped promotion's selection (a PromotionRecord row) and redraws the eligible list. */
    @Override
    public void onItemChecked(int position, ArrayList list) {
        PromotionRecord promotion = (PromotionRecord) list.get(position);
        promotion.isSelected = !promotion.isSelected;
        if (PromotionTabFragment.promotionAdapter != null) {
            PromotionTabFragment.promotionAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The survey prospects are asked (the survey control of type 5, in the table that the
     * prospect option counts: xnSurveyControl with surveySource 1, else RtSurveyControl), 0 when none.
     */
    public static int getSurveyId() {
        return DbCommon.scalarInt("getSurveyId", "SELECT SurveyID FROM " + (AppConfig.surveySource == 1 ? "xnSurveyControl"
                : "RtSurveyControl") + " WHERE SurveyType = 5 LIMIT 1");
    }

    /**
     * The questions of a survey in their order, below parentQuestionId (0: the top level): itemId
     * is the question id, description its text, level its answer type, rank its sequence,
     * quantity 1 when it must be answered, and refId the header question it hangs on (0: none).
     * questionNo and subQuestionNo, which name a photo answer's file, are the question id and 0 at
     * the top level, and below it the parent's id and the question's own. minValue and maxValue
     * are the bounds that a range answer (types 3 and 4) takes; remarksEnabled 1 asks for a remark.
     */
    public static ArrayList<ItemDetail> getSurveyQuestions(int surveyId, int parentQuestionId, boolean withResponses) {
        ArrayList<ItemDetail> questions = new ArrayList<>();
        Cursor cursor = DbCommon.select("getSurveyQuestions",
                "SELECT QuestionID, QuestionTitle, QuestionType, SequenceNumber, IsMandatory, COALESCE(ParentQuestionID, 0),"
                        + " MinValue, MaxValue, RemarksEnabled FROM xnSurveyDefinition"
                        + " WHERE SurveyID = ? AND COALESCE(ParentQuestionID, 0) = ? ORDER BY SequenceNumber",
                surveyId, parentQuestionId);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    ItemDetail question = new ItemDetail();
                    question.itemId = cursor.getInt(0);
                    question.description = cursor.getString(1);
                    question.level = cursor.getInt(2);
                    question.rank = cursor.getInt(3);
                    question.quantity = cursor.getInt(4);
                    // the same values under the names the survey screens read
                    question.questionId = question.itemId;
                    question.title = question.description;
                    question.questionType = question.level;
                    question.mandatory = question.quantity;
                    question.refId = cursor.getInt(5);
                    question.questionNo = parentQuestionId == 0 ? question.itemId : parentQuestionId;
                    question.subQuestionNo = parentQuestionId == 0 ? 0 : question.itemId;
                    question.minValue = cursor.getInt(6);
                    question.maxValue = cursor.getInt(7);
                    question.remarksEnabled = cursor.getInt(8);
                    if (withResponses) {
                        loadResponses(question, surveyId);
                    }
                    questions.add(question);
                } while (cursor.moveToNext());
            }
        } finally {
            DbCommon.close(cursor);
        }
        return questions;
    }

    /** The answers a question offers: AnswerID, AnswerTitle, AnswerType, AnswerScore, AnswerWeightage. */
    public static Cursor getSurveyAnswers(int questionId, int surveyId) {
        return DbCommon.select("getSurveyAnswers",
                "SELECT AnswerID, AnswerTitle, AnswerType, AnswerScore, AnswerWeightage FROM xnSurveyAnswerDetail"
                        + " WHERE QuestionID = ? AND SurveyID = ? ORDER BY AnswerWeightage DESC",
                questionId, surveyId);
    }

    /** The visit's stored responses to a question, with their answer ids and scores, and its remark. */
    private static void loadResponses(ItemDetail question, int surveyId) {
        Cursor cursor = DbCommon.select("getSurveyQuestions",
                "SELECT SurveyResponse, AnswerID, AnswerScore, Remarks FROM RtSurveyResponse"
                        + " WHERE RouteKey = ? AND VisitKey = ? AND SurveyID = ? AND QuestionID = ?",
                RouteRepository.routeKey, CustomerVisitDb.visitKey, surveyId, question.itemId);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                question.responses = new ArrayList<>();
                question.answerIds = new ArrayList<>();
                question.answerScores = new ArrayList<>();
                do {
                    question.responses.add(cursor.getString(0));
                    question.answerIds.add(cursor.getString(1));
                    question.answerScores.add(cursor.getString(2));
                    question.remark = cursor.getString(3);
                } while (cursor.moveToNext());
            }
        } finally {
            DbCommon.close(cursor);
        }
    }

    /**
     * Replaces the visit's responses to the given questions with the answers given (one row per
     * entry of a question's responses, with its answer id and score, the question's remark and the
     * header question it hangs on, 0 at the top level), marked for upload; questions without
     * responses get none.
     * prospectId names the prospect when the survey is a prospect's.
     */
    public static void saveSurveyResponses(ArrayList<ItemDetail> questions, String prospectId, int surveyId, Context context) {
        SQLiteDatabase db = DbCommon.sqlite();
        if (db == null) {
            return;
        }
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        db.beginTransaction();
        try {
            for (ItemDetail question : questions) {
                db.execSQL("DELETE FROM RtSurveyResponse WHERE RouteKey = ? AND VisitKey = ? AND SurveyID = ? AND QuestionID = ?",
                        new Object[]{RouteRepository.routeKey, CustomerVisitDb.visitKey, surveyId, question.questionId});
                for (int i = 0; question.responses != null && i < question.responses.size(); i++) {
                    ContentValues values = new ContentValues();
                    values.put("RouteKey", RouteRepository.routeKey);
                    values.put("VisitKey", CustomerVisitDb.visitKey);
                    values.put("SurveyID", surveyId);
                    values.put("QuestionID", question.questionId);
                    values.put("ParentQuestionID", question.refId);
                    values.put("AnswerID", entry(question.answerIds, i));
                    values.put("SurveyResponse", question.responses.get(i));
                    values.put("AnswerScore", entry(question.answerScores, i));
                    values.put("Remarks", question.remark);
                    values.put("SurveyDateTime", now);
                    values.put("CustomerID", CustomerRepository.customerId);
                    values.put("ProspectCode", prospectId == null ? "" : prospectId);
                    values.put("SequenceNumber", question.rank);
                    values.put("TransmitIndicator", 2);
                    values.put("FileUploadStatus", 0);
                    db.insertOrThrow("RtSurveyResponse", null, values);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            AppLogger.logException("saveSurveyResponses", e, "PromoAdapterContext", true);
        } finally {
            db.endTransaction();
        }
    }

    /** Entry i of a response's answer ids or scores, 0 where the answer has none (typed text). */
    private static String entry(ArrayList<String> list, int i) {
        return list != null && i < list.size() ? list.get(i) : "0";
    }

    /**
     * True when the survey has responses: in this visit (inVisit), else of this customer at all;
     * with mandatoryOnly every mandatory question must have one.
     */
    public static boolean checkSurveyStatus(int surveyId, boolean inVisit, boolean mandatoryOnly) {
        String visitTerm = inVisit ? " AND R.RouteKey = ? AND R.VisitKey = ?" : " AND R.CustomerID = ?";
        Object[] args = inVisit
                ? new Object[]{surveyId, RouteRepository.routeKey, CustomerVisitDb.visitKey}
                : new Object[]{surveyId, CustomerRepository.customerId};
        if (!mandatoryOnly) {
            return DbCommon.scalarLong("checkSurveyStatus",
                    "SELECT COUNT(*) FROM RtSurveyResponse AS R WHERE R.SurveyID = ?" + visitTerm, args) > 0;
        }
        // the same values: the survey, then the visit or the customer
        Object[] all = args;
        return DbCommon.scalarLong("checkSurveyStatus",
                "SELECT COUNT(*) FROM xnSurveyDefinition AS D WHERE D.SurveyID = ? AND D.IsMandatory = 1"
                        + " AND NOT EXISTS (SELECT 1 FROM RtSurveyResponse AS R WHERE R.SurveyID = D.SurveyID AND R.QuestionID = D.QuestionID"
                        + visitTerm + ")",
                all) == 0
                && DbCommon.scalarLong("checkSurveyStatus",
                "SELECT COUNT(*) FROM RtSurveyResponse AS R WHERE R.SurveyID = ?" + visitTerm, args) > 0;
    }

    public static boolean isSurveyAnswered(int surveyId, boolean inVisit, boolean mandatoryOnly) {
        return checkSurveyStatus(surveyId, inVisit, mandatoryOnly);
    }

    /** Survey responses whose captured file waits for upload. */
    public static Cursor getSurveyCursor(Context context) {
        return DbCommon.select("getSurveyCursor",
                "SELECT RouteKey, VisitKey, SurveyID, QuestionID, AnswerID, SurveyResponse FROM RtSurveyResponse"
                        + " WHERE FileUploadStatus = 0");
    }
}
