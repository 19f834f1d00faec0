/*
 * Binds PendingTask entries into task_list_view rows, numbering them from 1 and deciding per task
 * whether to show a completion indicator and an attachment image. For each task, countTaskRows
 * looks up its completed record for the current customer and also fills hasTaskUrl and remarks.
 * Non-system tasks with a record show the indicator. System tasks are mapped to a transaction
 * kind, and their completed transactions for the current route, visit and customer are counted
 * with a SQL query; the indicator is hidden when that count misses minCompletionThreshold. Route,
 * visit, customer and settings values are read from static fields at bind time.
 */
package app.ui2;

import app.constants.TransactionTypes;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.db.TaskQueryHelper;
import app.model2.PendingTask;
import app.promotion.RouteRepository;
import app.sales.AppConfig;
import app.sales.ClaimSubmitter;
import app.sales.CustomerRepository;
import app.sales.CustomerVisitDb;
import app.sales.RouteSettings;
import com.evdenor.xnappsalesng.khz.R;
import app.callbacks.DocumentActionListener;
import app.logging.AppLogger;
import app.ui.listeners.TaskItemClickListener;
import app.view.ViewInflater;

import java.util.ArrayList;

public final class TaskListAdapter extends RecyclerView.Adapter {

    public final Context context;
    public final ArrayList<PendingTask> tasks;
    public final DocumentActionListener listener;

    public TaskListAdapter(
            Context context,
            TaskItemClickListener listener,
            ArrayList<PendingTask> tasks) {
        // Copies the caller's list, so later changes to that list do not reach this adapter.
        this.tasks = new ArrayList<>();
        this.tasks.addAll(tasks);
        this.context = context;
        // Stored as a DocumentActionListener; the TaskItemClickListener argument must be
        // assignable to that type.
        this.listener = listener;
    }

    @Override
    public final TaskViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = ViewInflater.inflate(parent, R.layout.task_list_view, parent, false);
        return new TaskViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TaskViewHolder viewHolder = (TaskViewHolder) holder;
        PendingTask data = tasks.get(position);

        int taskType;

        viewHolder.title.setText(data.title);

        // Shows a 1-based row number: position 0 displays 1.
        viewHolder.count.setText(
                String.valueOf(position + 1)
        );

        // Every row starts with the non-system icon and tint; system tasks swap the icon further
        // down.
        viewHolder.typeIcon.setImageResource(
                R.drawable.nonsysterm_task
        );

        viewHolder.typeIcon.setColorFilter(
                context.getResources().getColor(R.color.sbc_header_text)
        );

        // countTaskRows also writes hasTaskUrl and remarks onto the task, so those fields are
        // refreshed on every bind.
        int rows = countTaskRows(data);

        // When there is no completed record, the indicator and image are hidden and indicatorState
        // is reset to 0, whatever the task type.
        if (rows <= 0) {
            data.indicatorState = 0;
            viewHolder.indicator.setVisibility(View.GONE);
            viewHolder.image.setVisibility(View.GONE);
        }
        else {

            // Runs the completed-record lookup again, rewriting hasTaskUrl and remarks from this
            // second query.
            int completedRowCount = countTaskRows(data);
            if (data.systemTaskType == 0 && completedRowCount > 0) {
                data.indicatorState = 1;

                // The image appears only for a completed non-system task whose task URL column is
                // non-empty.
                if (data.hasTaskUrl) {
                    viewHolder.image.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.image.setVisibility(View.GONE);
                }

                viewHolder.indicator.setVisibility(View.VISIBLE);
            }
            if (data.systemTaskType != 0) {

                viewHolder.typeIcon.setImageResource(
                        R.drawable.systerm_task
                );
                // Stays 0 unless the query below runs and succeeds.
                int completedCount = 0;

                TaskQueryHelper queryHelper = new TaskQueryHelper(context);

                String transactionName = "";

                taskType = data.systemTaskType;
                // transactionType starts equal to the task type, so cases 2 to 5 query with that
                // same number as TransactionType.
                int transactionType = taskType;

                switch (taskType) {

                    case 0:
                        transactionType = -1;
                        break;

                    case 1:

                        // Example: on route type 6 with claimCount 3, the task maps to invoice
                        // (type 2), but param387 equal to 1 overrides that to order. If neither
                        // condition holds, transactionType stays 1 and the name stays empty, so
                        // the generic RtCstTrnHeader query runs with TransactionType 1.
                        if (RouteRepository.routeType == 6) {

                            if (ClaimSubmitter.claimCount == 3 ||
                                    RouteSettings.param223 == 0) {

                                transactionName = context.getResources()
                                        .getString(R.string.MenuBtnText_Invoice);
                                transactionType = 2;
                            }

                            if (RouteSettings.param387 == 1) {
                                transactionType = TransactionTypes.order;
                                transactionName = context.getResources()
                                        .getString(R.string.MenuBtnText_Order);
                            }

                        } else {
                            transactionType = TransactionTypes.order;
                            transactionName = context.getResources()
                                    .getString(R.string.MenuBtnText_Order);
                        }
                        break;

                    case 2:
                        transactionName = context.getResources()
                                .getString(R.string.MenuBtnText_StockTake);
                        break;

                    case 3:
                        transactionName = context.getResources()
                                .getString(R.string.LblText_Collection);
                        break;

                    case 4:
                        transactionName = context.getResources()
                                .getString(R.string.MenuBtnText_Survey);
                        break;

                    case 5:
                        transactionName = context.getResources()
                                .getString(R.string.MenuBtnText_Returns);
                        break;
                }

                // A task type with no positive mapping skips the query, leaving completedCount at
                // 0.
                if (transactionType > 0) {

                    try {
                        String checkTaskQuery = "";

                        // The query is chosen by comparing the resolved display name with the same
                        // string resources, so this relies on those strings being distinct from
                        // one another.
                        if (transactionName.equals(
                                context.getResources().getString(R.string.MenuBtnText_StockTake))) {

                            checkTaskQuery =
                                    "SELECT COUNT(*) FROM RtCustomerInventory WHERE RouteKey = " +
                                            RouteRepository.routeKey +
                                            " AND VisitKey = " +
                                            CustomerVisitDb.visitKey;
                        }
                        else if (transactionName.equals(
                                context.getResources().getString(R.string.MenuBtnText_Survey))) {

                            // surveyResponseMode 1 counts responses in xdSurveyResponse; any other
                            // mode counts them in RtSurveyResponse.
                            if (AppConfig.surveyResponseMode == 1) {
                                checkTaskQuery =
                                        "SELECT COUNT(*) FROM xdSurveyResponse WHERE RouteKey = " +
                                                RouteRepository.routeKey +
                                                " AND VisitKey = " +
                                                CustomerVisitDb.visitKey +
                                                " AND CustomerID = " +
                                                CustomerRepository.customerId;
                            } else {
                                checkTaskQuery =
                                        "SELECT COUNT(*) FROM RtSurveyResponse WHERE RouteKey = " +
                                                RouteRepository.routeKey +
                                                " AND VisitKey = " +
                                                CustomerVisitDb.visitKey +
                                                " AND CustomerID = " +
                                                CustomerRepository.customerId;
                            }
                        }
                        else if (transactionName.equals(
                                context.getResources().getString(R.string.MenuBtnText_Returns))) {

                            // Returns are counted only where the text of BalanceDueAmount starts
                            // with a minus sign, that is, negative balances.
                            checkTaskQuery =
                                    "SELECT COUNT(*) FROM RtCstTrnHeader WHERE TransactionType = " +
                                            transactionType +
                                            " AND RouteKey = " +
                                            RouteRepository.routeKey +
                                            " AND VisitKey = " +
                                            CustomerVisitDb.visitKey +
                                            " AND CustomerID = " +
                                            CustomerRepository.customerId +
                                            " AND BalanceDueAmount LIKE '-%' ";
                        }
                        else {

                            // Order, invoice, collection and any mapping without a name count the
                            // transaction headers of that type for this route, visit and customer.
                            checkTaskQuery =
                                    "SELECT COUNT(*) FROM RtCstTrnHeader WHERE TransactionType = " +
                                            transactionType +
                                            " AND RouteKey = " +
                                            RouteRepository.routeKey +
                                            " AND VisitKey = " +
                                            CustomerVisitDb.visitKey +
                                            " AND CustomerID = " +
                                            CustomerRepository.customerId;
                        }


                        // The scalar result of the query becomes completedCount.
                        completedCount = TaskQueryHelper.dbManager.getDatabase().executeScalarInt(checkTaskQuery);

                    } catch (Exception e) {
                        AppLogger.logException(
                                "getCompletedSystemTask",
                                e,
                                TaskQueryHelper.class.getSimpleName(),
                                true
                        );
                        // Any query failure counts as no completions.
                        completedCount = 0;
                    }
                }

                int requiredCount = data.minCompletionThreshold;

                // Keeps the indicator only when the threshold is met. With a threshold of 3, a
                // count of 2 hides it and 3 keeps it. With a threshold of 0, a count above 0 keeps
                // it and 0 hides it. A negative threshold always hides it.
                if ((requiredCount <= 0 ||
                        completedCount < requiredCount) &&
                        (requiredCount != 0 || completedCount <= 0)) {

                    // This branch only hides the indicator and never makes it visible, so a system
                    // task that meets its threshold keeps the visibility the holder already had.
                    viewHolder.indicator.setVisibility(View.GONE);
                    data.indicatorState = 0;
                }
            }
        }

        // The click listener carries only the adapter's listener and the position.
        viewHolder.itemView.setOnClickListener(
                new TaskRowClickListener(listener, position)
        );
    }

    @Override
    public final int getItemCount() {
        return tasks.size();
    }

    /**
     * Returns the number of completed-task rows found for the current customer and this task, or 0
     * when the cursor is null or empty.
     */
    public final int countTaskRows(PendingTask data) {

        final int returnCount;

        TaskQueryHelper queryHelper = new TaskQueryHelper(context);

        Cursor cursor = TaskQueryHelper.getCompletedTask(
                CustomerRepository.customerId,
                data.taskId
        );

        int rows = 0;

        if (cursor != null && cursor.moveToFirst()) {

            rows = cursor.getCount();

            // A useLongTaskUrl value other than 1 checks the TaskLongURL column, and 1 checks
            // TaskURL; only the first row is read.
            if (AppConfig.useLongTaskUrl != 1) {

                data.hasTaskUrl =
                        cursor.getString(cursor.getColumnIndex("TaskLongURL")) != null &&
                                !cursor.getString(cursor.getColumnIndex("TaskLongURL")).isEmpty();

            } else {

                data.hasTaskUrl =
                        cursor.getString(cursor.getColumnIndex("TaskURL")) != null &&
                                !cursor.getString(cursor.getColumnIndex("TaskURL")).isEmpty();
            }

            // A null Remarks value becomes an empty string, so later readers of remarks need no
            // null check.
            data.remarks =
                    cursor.getString(cursor.getColumnIndex("Remarks")) != null
                            ? cursor.getString(cursor.getColumnIndex("Remarks"))
                            : "";
        }

        // Closes the cursor whether or not it had rows.
        if (cursor != null) {
            cursor.close();
        }

        returnCount = rows;

        return returnCount;
    }

    public final class TaskViewHolder extends RecyclerView.ViewHolder {

        public final TextView title;
        public final TextView count;
        public final ImageView image;
        public final ImageView typeIcon;
        public final ImageView indicator;

        public TaskViewHolder(View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.tvTaskList);
            count = (TextView) itemView.findViewById(R.id.tvCount);

            itemView.findViewById(R.id.lstRow1);

            image = (ImageView) itemView.findViewById(R.id.ivImg);
            typeIcon = (ImageView) itemView.findViewById(R.id.ivTaskType);
            indicator = (ImageView) itemView.findViewById(R.id.ivIndicator);

            // Fresh holders start with the indicator INVISIBLE and the image GONE.
            // onBindViewHolder changes these only in some branches, so these defaults remain
            // wherever no branch touches them.
            indicator.setVisibility(View.INVISIBLE);
            image.setVisibility(View.GONE);
        }
    }
}
