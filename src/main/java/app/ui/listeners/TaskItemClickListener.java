/*
 * Responds to taps in the task list. A tap decides whether the task at that position needs
 * confirmation, which is the case when its indicatorState is 1. Tasks that need it go through a
 * confirmation dialog, and the rest open straight away. Long presses do nothing.
 */
package app.ui.listeners;

import com.evdenor.xnappsalesng.activities.TaskList;
import com.evdenor.xnappsalesng.khz.R;

import app.callbacks.DocumentActionListener;
import app.logging.AppLogger;

public final class TaskItemClickListener implements DocumentActionListener {

    public final TaskList list;

    /**
     * Constructor
     *
     * Initialize the event Handler
     */
    public TaskItemClickListener(TaskList list) {
        this.list = list;
    }

    @Override
    public final void onItemLongClick(int pos) {

    }

    @Override
    public final void onItemClick(int pos) {
        TaskList list = this.list;
        try {
            AppLogger.trace("onClick", "TaskList", 2,
                    "NAV", false);

            boolean requiresConfirmation;
            if (list.isFiltered) {
                // pos refers to whichever list is on screen: the filtered tasks when a filter is
                // active, otherwise all tasks. An index outside that list throws, and the
                // exception is logged below.
                requiresConfirmation = list.filteredTasks.get(pos).indicatorState == 1;
            } else {
                requiresConfirmation = list.allTasks.get(pos).indicatorState == 1;
            }

            if (requiresConfirmation) {
                // ask before updating the task.
                TaskList.showAlertDialog(list, list.getString(R.string.msg_task_update), pos);
            } else {
                // pos is passed on unchanged, so startTaskMain must resolve it against the same
                // list that was checked here.
                TaskList.startTaskMain(list, pos);
            }
        } catch (Exception ex) {
            AppLogger.logException("onItemClick", ex, "TaskList", true);
        }
    }
}
