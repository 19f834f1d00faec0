/*
 * Shows a numbered list of survey questions. For each question, its level decides which answer
 * widgets appear, and an indicator shows once the first response holds text. The constructor
 * copies the given list into questions, and each bind reads level and responses from the entry at
 * that position. Each bind that gets through the answer steps attaches a SurveyItemClickListener
 * carrying the listener and the position.
 */
package app.ui2;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.DocumentActionListener;
import app.logging.AppLogger;
import app.model2.ItemDetail;
import app.util.CommonUtils;
import app.view.ViewInflater;
import com.evdenor.xnappsalesng.khz.R;

import java.util.ArrayList;

public final class SurveyAdapter extends RecyclerView.Adapter<SurveyAdapter.SurveyViewHolder> {
    public final DocumentActionListener listener;
    /**
     * Filled with a copy in the constructor, so later changes to the caller's list are not shown
     * here.
     */
    public ArrayList<ItemDetail> questions;

    public final class SurveyViewHolder extends RecyclerView.ViewHolder {
        public final ImageView answerIcon;
        public final TextView answerText;
        public final ImageView indicator;
        public final TextView questionNumber;
        public final TextView questionText;

        public SurveyViewHolder(View view) {
            super(view);
            this.questionNumber = (TextView) view.findViewById(R.id.tvQnumber);
            this.questionText = (TextView) view.findViewById(R.id.tvQuestions);
            this.answerText = (TextView) view.findViewById(R.id.tvAnswer);
            this.answerIcon = (ImageView) view.findViewById(R.id.imageViewIcon);
            this.indicator = (ImageView) view.findViewById(R.id.ivIndicator);
        }
    }

    public SurveyAdapter(ArrayList<ItemDetail> questions, DocumentActionListener listener) {
        ArrayList<ItemDetail> copy = new ArrayList<>();
        this.questions = copy;
        copy.addAll(questions);
        this.listener = listener;
    }

    @Override
    public SurveyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new SurveyViewHolder(ViewInflater.inflate(viewGroup, R.layout.survey_question_row, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(SurveyViewHolder surveyViewHolder, int i) {
        try {
            // Positions are 0-based and the displayed number is 1-based, so position 0 shows "1".
            surveyViewHolder.questionNumber.setText(String.valueOf(i + 1));
            surveyViewHolder.questionText.setText(this.questions.get(i).description);
            TextView answerText = surveyViewHolder.answerText;
            ImageView answerIcon = surveyViewHolder.answerIcon;
            try {
                // Level 8 shows only the icon, level 7 the scan icon with text, level 10 only the
                // text, and any other level hides both. Levels 1 and 6 can turn the text back on
                // further down.
                if (this.questions.get(i).level == 8) {
                    answerIcon.setVisibility(View.VISIBLE);
                    answerText.setVisibility(View.GONE);
                } else if (this.questions.get(i).level == 7) {
                    answerIcon.setVisibility(View.VISIBLE);
                    answerIcon.setImageResource(R.mipmap.ic_scan);
                    answerText.setVisibility(View.VISIBLE);
                } else if (this.questions.get(i).level == 10) {
                    answerIcon.setVisibility(View.GONE);
                    answerText.setVisibility(View.VISIBLE);
                } else {
                    answerIcon.setVisibility(View.GONE);
                    answerText.setVisibility(View.GONE);
                }
                ArrayList<String> responses = this.questions.get(i).responses;
                ImageView indicator = surveyViewHolder.indicator;
                if (responses != null) {
                    // An empty responses list makes get(0) throw; the inner catch logs it, and
                    // that bind sets no click listener.
                    if (this.questions.get(i).responses.get(0) == null || this.questions.get(i).responses.get(0).isEmpty()) {
                        answerText.setText("");
                        indicator.setVisibility(View.GONE);
                    } else {
                        // Only levels 7 and 10 get text in this step. A level 10 response is
                        // passed to convertDateFormat with the patterns yyyy-MM-dd and dd-MM-yyyy.
                        if (this.questions.get(i).level == 7) {
                            answerText.setText(this.questions.get(i).responses.get(0));
                        } else if (this.questions.get(i).level == 10) {
                            answerText.setText(CommonUtils.convertDateFormat(this.questions.get(i).responses.get(0), "yyyy-MM-dd", "dd-MM-yyyy"));
                        }
                        indicator.setVisibility(View.VISIBLE);
                        // Levels 1 and 6 were hidden by the else branch above. They become visible
                        // here only when a first response exists, and they show it as entered.
                        if (this.questions.get(i).level == 1 || this.questions.get(i).level == 6) {
                            answerText.setVisibility(View.VISIBLE);
                            answerText.setText(this.questions.get(i).responses.get(0));
                        }
                    }
                } else {
                    indicator.setVisibility(View.GONE);
                }
                // Reached only when the steps above succeed, because an exception jumps to the
                // inner catch first.
                surveyViewHolder.itemView.setOnClickListener(new SurveyItemClickListener(this.listener, i));
            } catch (Exception e) {
                AppLogger.logException("onBindViewHolder", e, SurveyAdapter.class.getSimpleName(), true);
            }
        } catch (Exception e) {
            AppLogger.logException("onBindViewHolder", e, SurveyAdapter.class.getSimpleName(), true);
        }
    }

    @Override
    public int getItemCount() {
        return this.questions.size();
    }
}
