/*
 * Fills a list of sub-tasks from an ArrayList of SubTaskInfo and reuses rows through a view holder
 * stored as each row's tag. getView inflates sub_task_definition_v2 only for a fresh row. It then
 * shows the description and, depending on completion, the detail text, completed layout, task
 * image and a coloured indicator. The holder field is shared across calls and is reassigned on
 * every getView.
 */
package app.ui2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.logging.AppLogger;
import app.model2.SubTaskInfo;

import com.evdenor.xnappsalesng.khz.R;

import java.util.ArrayList;

public final class SubTaskAdapter extends BaseAdapter {
    public final Context context;
    /**
     * Set once, to sub_task_definition_v2, in the constructor.
     */
    public final int layout;
    public final ArrayList<SubTaskInfo> subTaskList;
    /**
     * Reassigned on every getView, so it only refers to the current row during that call.
     */
    public SubTaskViewHolder holder = null;

    /**
     * The raw list is stored as ArrayList<SubTaskInfo>, so an element of another type fails with
     * ClassCastException when getView reads it.
     */
    public SubTaskAdapter(Context context, ArrayList subTaskList) {
        this.context = context;
        this.subTaskList = subTaskList;
        this.layout = R.layout.sub_task_definition_v2;
    }

    @Override
    public final int getCount() {
        return this.subTaskList.size();
    }

    @Override
    public final Object getItem(int i) {
        // Always null; rows are read from subTaskList by index instead.
        return null;
    }

    @Override
    public final long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        // Read before the try, so an index past the end throws out of getView instead of being
        // logged.
        SubTaskInfo info = this.subTaskList.get(i);
        try {
            if (view == null) {
                this.holder = new SubTaskViewHolder();
                // Inflated with a null parent, so the row root's layout params are not applied
                // from a parent.
                View rowView = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(this.layout, null);
                this.holder.descriptionText = (TextView) rowView.findViewById(R.id.tvTaskDescription);
                this.holder.detailText = (TextView) rowView.findViewById(R.id.tvDesc2);
                this.holder.indicatorImage = (ImageView) rowView.findViewById(R.id.ivIndicator);
                this.holder.taskImage = (ImageView) rowView.findViewById(R.id.ivTaskImg);
                this.holder.completedLayout = (LinearLayout) rowView.findViewById(R.id.llTaskCompleted);
                // Detail text starts hidden on a fresh row; completed rows reveal it only when
                // detail has text.
                this.holder.detailText.setVisibility(View.GONE);
                view = rowView;
                rowView.setTag(this.holder);
            } else {
                this.holder = (SubTaskViewHolder) view.getTag();
            }
            if (this.holder != null) {
                this.holder.descriptionText.setText(info.description);
                // For example, a completed task with empty detail and a non-empty imageUrl shows
                // the completed layout and the image, hides the detail and uses the green
                // indicator.
                if (info.completed) {
                    if (info.detail == null || info.detail.isEmpty()) {
                        this.holder.detailText.setVisibility(View.GONE);
                    } else {
                        this.holder.detailText.setText(info.detail);
                        this.holder.detailText.setVisibility(View.VISIBLE);
                    }
                    this.holder.completedLayout.setVisibility(View.VISIBLE);
                    this.holder.indicatorImage.setImageResource(R.drawable.green_indicator);
                    if (info.imageUrl == null || info.imageUrl.isEmpty()) {
                        this.holder.taskImage.setVisibility(View.GONE);
                    } else {
                        this.holder.taskImage.setVisibility(View.VISIBLE);
                    }
                    // A status of "0" with non-empty detail replaces the green indicator with red.
                    // A null detail reaches isEmpty here, and the exception is caught with the row
                    // already partly bound.
                    if (info.status.equals("0") && !info.detail.isEmpty()) {
                        this.holder.indicatorImage.setImageResource(R.drawable.circle_mainrow_status_red);
                    }
                } else {
                    // An incomplete task hides everything except the description and shows the
                    // grey indicator, resetting anything a recycled row showed.
                    this.holder.indicatorImage.setImageResource(R.drawable.grey_indicator);
                    this.holder.completedLayout.setVisibility(View.GONE);
                    this.holder.taskImage.setVisibility(View.GONE);
                    this.holder.detailText.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            AppLogger.logException("getView", e, SubTaskAdapter.class.getSimpleName(), true);
        }
        return view;
    }

    public final class SubTaskViewHolder {
        public TextView descriptionText;
        public TextView detailText;
        public ImageView taskImage;
        public ImageView indicatorImage;
        public LinearLayout completedLayout;
    }
}
