package app.ui.listeners;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import app.util.CommonUtils;
import com.evdenor.xnappsalesng.activities.SurveyAnswerActivity;
import com.evdenor.xnappsalesng.activities.SurveyDetailsActivity;

import java.util.ArrayList;

/**
 * Date answer handler for SurveyAnswerActivity: formats Y/M/D into
 * yyyy-MM-dd, stores it as a single-item answer list of the current
 * question and shows it as dd-MM-yyyy in {@code numericEditText}.
 */
public final class SurveyDateSetListener implements DatePickerDialog.OnDateSetListener {
    private final SurveyAnswerActivity activity;

    public SurveyDateSetListener(SurveyAnswerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // DatePicker months start at 0, so one is added. For example, month 8 gives "09" and month
        // 9 gives "10".
        String monthText = (month < 9) ? "0" + String.valueOf(month + 1) : String.valueOf(month + 1);
        // Days are 1-based and padded to two digits, so 5 gives "05".
        String dayText = (day <= 9) ? "0" + String.valueOf(day) : String.valueOf(day);
        String answerDate = String.valueOf(year) + "-" + monthText + "-" + dayText;
        System.out.println("here is the date" + answerDate);
        ArrayList<String> answers = new ArrayList<>();
        answers.add(answerDate);
        // supports only single date answer
        activity.questions.get(activity.questionIndex).responses = answers;
        new SurveyDetailsActivity().isCaptureRunning = true;
        // The stored value stays yyyy-MM-dd; only the displayed text is dd-MM-yyyy.
        activity.numericEditText.setText(
                CommonUtils.convertDateFormat(
                        activity.questions.get(activity.questionIndex).responses.get(0),
                        "yyyy-MM-dd",
                        "dd-MM-yyyy"));
    }
}
