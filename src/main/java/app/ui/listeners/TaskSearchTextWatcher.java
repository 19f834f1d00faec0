/*
 * Filters the task list on each text change. afterTextChanged skips null text, removes line
 * breaks, doubles single quotes, stores the result in searchQuery, and applies the filter to the
 * full task list.
 */
package app.ui.listeners;

import android.text.Editable;
import android.text.TextWatcher;

import com.evdenor.xnappsalesng.activities.TaskList;

import app.logging.AppLogger;

public final class TaskSearchTextWatcher implements TextWatcher {

    public final TaskList list;

    /**
     * Constructor
     *
     * Initialize the event Handler
     */
    public TaskSearchTextWatcher(TaskList list) {
        this.list = list;
    }

    @Override
    public final void afterTextChanged(Editable filter) {
        if (filter != null) {
            // Empty text matches the second test and any other text the first, so every non-null
            // change filters again.
            if (filter.toString().length() > 0 || filter.toString().equalsIgnoreCase("")) {
                AppLogger.trace("Search:" + filter.toString(), "TaskList", 2,
                        "NAV", false);
                final TaskList list = this.list;
                list.searchQuery = filter.toString().replace("\n", "");
                // Each single quote becomes two. For example, it's is stored as it''s.
                list.searchQuery = list.searchQuery.toString().replace("'", "''");

                // Filtering always starts from allTasks, so deleting characters widens the results
                // again.
                list.applySearchFilter(list.allTasks);
            }
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count,
                                        int after) {

    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before,
                                    int count) {
    }
}
