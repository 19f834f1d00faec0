package data;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import app.db2.DbCommon;
import app.logging.AppLogger;
import app.model2.ItemDetail;
import app.sales.AppConfig;
import app.sales.CustomerRepository;
import app.sales.CustomerVisitDb;
import app.promotion.RouteRepository;

import com.evdenor.xnappsalesng.khz.R;

/**
 * The survey lists of a visit: the survey types of the customer's surveys (the survey home) and
 * the surveys of one type (the survey list), from the survey control and plan tables (XnSurvey*
 * when AppConfig.useXnSurvey is 1, RtSurvey* otherwise) for the customer's survey keys. Questions
 * and answers are PromoAdapterContext's.
 */
public final class DataBase {
    public final Object context;

    public DataBase(Object context) {
        this.context = context;
    }

    /** The customer's surveys of the visit, optionally of one type (type 0: all). */
    private static Cursor selectSurveys(int surveyType) {
        boolean xn = AppConfig.useXnSurvey == 1;
        String prefix = xn ? "Xn" : "Rt";
        String keys = xn ? CustomerRepository.surveyKeys : Integer.toString(CustomerRepository.surveyKey);
        return DbCommon.select("selectSurveys",
                "SELECT A.SurveyID, A.SurveyTitle, A.SurveyType, A.EndDate, COALESCE(A.Mandatory, 0),"
                        + " (SELECT COUNT(*) FROM " + prefix + "SurveyDefinition AS SD WHERE SD.SurveyID = A.SurveyID),"
                        + " (SELECT COUNT(DISTINCT R.QuestionID) FROM RtSurveyResponse AS R WHERE R.SurveyID = A.SurveyID AND R.RouteKey = ? AND R.VisitKey = ?)"
                        + " FROM " + prefix + "SurveyControl AS A WHERE A.SurveyID IN (SELECT B.SurveyID FROM " + prefix + "SurveyPlan AS B"
                        + " WHERE ',' || ? || ',' LIKE '%,' || B.SurveyKey || ',%') AND (? = 0 OR A.SurveyType = ?) ORDER BY A.SurveyType, A.SurveyID",
                RouteRepository.routeKey, CustomerVisitDb.visitKey, keys == null ? "" : keys, surveyType, surveyType);
    }

    /**
     * One entry per survey type (the survey home): surveyType, a title, totalCount the surveys of
     * the type and completedCount those answered in this visit.
     */
    public static ArrayList<ItemDetail> getSurveys(Context context) {
        ArrayList<ItemDetail> types = new ArrayList<>();
        Cursor cursor = selectSurveys(0);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                ItemDetail type = null;
                do {
                    if (type == null || type.surveyType != cursor.getInt(2)) {
                        type = new ItemDetail();
                        type.surveyType = cursor.getInt(2);
                        type.title = context.getString(R.string.LblMenu_Surveys) + " " + type.surveyType;
                        types.add(type);
                    }
                    type.totalCount++;
                    if (PromoAdapterContext.checkSurveyStatus(cursor.getInt(0), true, false)) {
                        type.completedCount++;
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            AppLogger.logException("getSurveys", e, "DataBase", true);
        } finally {
            DbCommon.close(cursor);
        }
        return types;
    }

    /**
     * The surveys of a type (the survey list): surveyId, title, expiryDate (EndDate),
     * completionRequired (Mandatory), totalCount its questions and completedCount those answered
     * in this visit.
     */
    public ArrayList<ItemDetail> getSurveyListByType(int surveyType) {
        ArrayList<ItemDetail> surveys = new ArrayList<>();
        Cursor cursor = selectSurveys(surveyType);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    ItemDetail survey = new ItemDetail();
                    survey.surveyId = cursor.getInt(0);
                    survey.title = cursor.getString(1);
                    survey.surveyType = cursor.getInt(2);
                    survey.expiryDate = cursor.getString(3);
                    survey.completionRequired = cursor.getInt(4);
                    survey.totalCount = cursor.getInt(5);
                    survey.completedCount = cursor.getInt(6);
                    surveys.add(survey);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            AppLogger.logException("getSurveyListByType", e, "DataBase", true);
        } finally {
            DbCommon.close(cursor);
        }
        return surveys;
    }

    /** True when the survey has responses (in this visit when inVisit; every mandatory question with mandatoryOnly). */
    public boolean isSurveyCompleted(int surveyId, boolean inVisit, boolean mandatoryOnly) {
        return PromoAdapterContext.checkSurveyStatus(surveyId, inVisit, mandatoryOnly);
    }

    public boolean checkIsSurveyCompleted(int surveyId, boolean inVisit, boolean mandatoryOnly) {
        return isSurveyCompleted(surveyId, inVisit, mandatoryOnly);
    }
}
