/*
 * Lists surveys with a title, counts, a percentage bar and, in one mode, an expiry date.
 * showCompleted, fixed at construction, selects either completed and total survey counts or
 * question, answered and expiry text. Each bind computes the percentage from the completed and
 * total counts. Rows with both closed and pending items are dimmed and made unclickable, while the
 * others forward clicks by position.
 */
package app.ui2;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdenor.xnappsalesng.khz.R;

import java.util.ArrayList;

import app.logging.AppLogger;
import app.model2.ItemDetail;
import app.util.CommonUtils;
import app.view.ViewInflater;
import app.callbacks.DocumentActionListener;

public final class SurveyListAdapter extends RecyclerView.Adapter {
    public final DocumentActionListener listener;
    /**
     * A copy of the constructor's list, so later changes to the caller's list do not show here.
     */
    public final ArrayList<ItemDetail> surveys = new ArrayList<>();
    public final boolean showCompleted;
    public final Context context;

    public SurveyListAdapter(Context context, ArrayList<ItemDetail> surveyList, DocumentActionListener listener, boolean showCompleted) {
        this.context = context;
        surveys.addAll(surveyList);
        this.listener = listener;
        this.showCompleted = showCompleted;
	}

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = ViewInflater.inflate(parent, R.layout.survey_list_item, parent, false);
        return new SurveyViewHolder(view);
	}

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        SurveyViewHolder holder = (SurveyViewHolder) viewHolder;
        try {
            TextView menuText = holder.menuText;
            TextView countText = holder.countText;
            TextView completedText = holder.completedText;
            TextView expiryText = holder.expiryText;

            menuText.setText(surveys.get(position).title);
            // The mode never changes for an adapter, so a recycled holder keeps the same fields in
            // use; expiryText is shown but never hidden here.
            if (showCompleted) {
                completedText.setText(surveys.get(position).completedCount + " " + context.getResources().getString(R.string.LblText_completed));
                countText.setText(surveys.get(position).totalCount + " " + context.getResources().getString(R.string.LblMenu_Surveys));
            } else {
                expiryText.setVisibility(View.VISIBLE);
                // The stored expiry, in yyyy-MM-dd HH:mm:ss form, is shown as dd/MM/yyyy.
                expiryText.setText(context.getResources().getString(R.string.Msg_ExpirySurvey) + " " + CommonUtils.convertDateFormat(surveys.get(position).expiryDate, "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy"));
                countText.setText(surveys.get(position).totalCount + " " + context.getResources().getString(R.string.LblText_Questions));
                completedText.setText(surveys.get(position).completedCount + " " + context.getResources().getString(R.string.LblText_answered));
            }

            this.setPercentageBar(surveys.get(position).completedCount, surveys.get(position).totalCount, holder);
            // Both counts must be positive to dim a row. The else branch restores full alpha and a
            // listener because holders are recycled from dimmed rows.
            if (surveys.get(position).closedCount > 0 && surveys.get(position).pendingCount > 0) {
                holder.itemView.setAlpha(0.5f);
                holder.itemView.setOnClickListener(null);
            } else {
                holder.itemView.setAlpha(1f);
                holder.itemView.setOnClickListener(new SurveyItemClickListener(listener, position));
            }

        } catch (Exception exc) {
            AppLogger.logException("onBindViewHolder", exc, SurveyListAdapter.class.getSimpleName(), true);
        }
    }

    @Override
    public int getItemCount() {
        return surveys.size();
    }

    /**
     * Integer percentage rounded down: 2 of 3 gives 66; a survey with no questions shows 0.
     */
    public void setPercentageBar(int completedCount, int totalCount, SurveyViewHolder holder) {
        try {
            // Multiplying before dividing keeps the result: 1 of 3 gives 100 / 3 = 33, whereas
            // dividing 1 / 3 first would give 0.
            int val = totalCount == 0 ? 0 : (completedCount * 100) / totalCount;
            holder.percentageText.setText(val+ "%");
            ProgressBar progressBar = holder.progressBar;
            // The value goes to the secondary progress layer; while completed does not exceed
            // total it stays within 0 to 100.
            progressBar.setSecondaryProgress(val);
            // Green only at exactly 100; anything below it, or above it when completed exceeds
            // total, is yellow.
            if (val == 100) {
                progressBar.getProgressDrawable().setColorFilter(context.getResources().getColor(R.color.green), PorterDuff.Mode.SRC_IN);
            } else {
                progressBar.getProgressDrawable().setColorFilter(context.getResources().getColor(R.color.yellow), PorterDuff.Mode.SRC_IN);
            }
        } catch (Exception exc) {
            // A failure is only logged, leaving the bar and text from the holder's previous row.
            AppLogger.logException("setPercentageBar", exc, SurveyListAdapter.class.getSimpleName(), true);
        }
    }

    /**
     * Looks up all six views once per holder, so binds avoid repeated findViewById calls.
     */
    public final class SurveyViewHolder extends RecyclerView.ViewHolder {
        public final TextView menuText;
        public final TextView countText;
        public final TextView completedText;
        public final TextView percentageText;
        public final TextView expiryText;
        public final ProgressBar progressBar;

        public SurveyViewHolder(View view) {
            super(view);
            menuText = (view.findViewById(R.id.tv_MenuText));
            countText = (view.findViewById(R.id.tvSurveyCount));
            completedText = (view.findViewById(R.id.tvCompletedCount));
            percentageText = view.findViewById(R.id.tvPercentage);
            expiryText = view.findViewById(R.id.tvSurveyExpires);
            progressBar = view.findViewById(R.id.circularProgressbar);
        }
    }
}
