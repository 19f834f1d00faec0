/*
 * Lists the current customer's tasks, read through TaskQueryHelper for
 * CustomerRepository.taskKeys, in a RecyclerView with a search box, and keeps the user on the
 * screen until important tasks are dealt with. onCreate calls initVariables, which sets dbHelper
 * and the views, then creates eventHandler, then loadAndInitializeData fills allTasks and installs
 * the search watcher; that order matters because loading uses dbHelper, recyclerView and
 * searchEditText. searchQuery, isFiltered and filteredTasks are shared state: applySearchFilter
 * sets them, and startTaskMain uses isFiltered to decide which list a clicked index refers to.
 * Back navigation goes through isAllTasksCompleted, which checks each important task for a
 * completion row or remarks.
 */
package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdenor.xnappsalesng.khz.R;

import app.ui2.TaskListAdapter;
import app.db.TaskQueryHelper;
import app.ui.listeners.TaskItemClickListener;
import app.ui.listeners.TaskListDialogClickListener;
import app.ui.listeners.TaskSearchTextWatcher;
import app.model2.PendingTask;
import app.sales.CustomerRepository;
import app.util.AppPreferences;
import app.util.AppConstants;

import java.util.ArrayList;

public class TaskList extends BaseNavigationActivity {

    /**
     * Full task list from the last load; cleared and refilled by loadAssetsData.
     */
    public final ArrayList<PendingTask> allTasks = new ArrayList<>();
    public static final int DEFAULT_TASK_TYPE = 0;
    public TaskQueryHelper dbHelper;
    public TaskItemClickListener eventHandler;
    /**
     * Tasks matching searchQuery; rebuilt by every applySearchFilter call.
     */
    public ArrayList<PendingTask> filteredTasks;
    public RecyclerView recyclerView;
    public EditText searchEditText;
    /**
     * True while the adapter shows filteredTasks, so item indexes from the adapter must be read
     * against filteredTasks rather than allTasks.
     */
    public boolean isFiltered;
    public CharSequence searchQuery = "";
    /**
     * Set during isAllTasksCompleted and reset before it returns false, so each check starts from
     * false.
     */
    public boolean mandatoryMissing = false;

    @Override
    public final int getContentLayoutId() {
        return R.layout.activity_task_list;
    }

    /**
     * Shows a Yes/No prompt; Yes is handled by {@link TaskListDialogClickListener} for the given task.
     *
     * @param taskList Activity showing the prompt
     * @param message  Prompt message
     * @param taskIdx  Selected Task Index
     */
    public static void showAlertDialog(TaskList taskList, String message, int taskIdx) {
        try {
            new AlertDialog.Builder(taskList).setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(taskList.getString(R.string.Msg_Prompt)).setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(taskList.getString(R.string.Msg_Yes), new TaskListDialogClickListener(taskList, taskIdx))
                    .setNegativeButton(taskList.getString(R.string.Msg_No), null).show();
        } catch (Exception e) {
            AppLogger.logException("alertDialog", e, "TaskList", true);
        }
    }

    /**
     * Returns how many completion rows exist for this customer and task, 0 if none or on error.
     * When a row exists, the first row also refreshes the task's hasTaskUrl (true only for a
     * non-empty TaskURL) and remarks (empty string instead of null); with no row those fields keep
     * their previous values. For example, two completion rows give 2.
     */
    public final int loadCompletionStatus(PendingTask task) {
        Cursor cursorTask = null;
        int taskStatus = 0;
        try {
            new TaskQueryHelper(this);
            cursorTask = TaskQueryHelper.getCompletedTask(CustomerRepository.customerId, task.taskId);
            if (cursorTask != null && cursorTask.moveToFirst()) {
                taskStatus = cursorTask.getCount();
                task.hasTaskUrl = cursorTask.getString(cursorTask.getColumnIndex("TaskURL")) != null && !cursorTask.getString(cursorTask.getColumnIndex("TaskURL")).isEmpty();
                task.remarks = cursorTask.getString(cursorTask.getColumnIndex("Remarks")) != null ? cursorTask.getString(cursorTask.getColumnIndex("Remarks")) : "";
            }
        } catch (Exception e) {
            AppLogger.logException("getCompletedTasks", e, "ChangePasswordActivity", true);
        } finally {
            if (cursorTask != null) {
                // Closed in finally so the cursor is released even when reading a column throws.
                cursorTask.close();
            }
        }
        return taskStatus;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            AppLogger.trace("onCreate", "TaskList",
                    2,
                    "NAV", false);
            setActionBar(null, getResources().getString(R.string.Title_TaskList), 0, 0);
            initVariables();
            try {
                AppLogger.trace(
                        "eventHandler ",
                        "OrderHierarchyList",
                        2,
                        "TRACE", false);
                // Built before loadAndInitializeData because populateAdapter hands this listener
                // to every adapter it creates.
                eventHandler = new TaskItemClickListener(this);
            } catch (Exception e) {
                AppLogger.logException("eventHandler", e,
                        "TaskList", true);
            }
            loadAndInitializeData();
            registerInstanceReceiver("TaskList");
        } catch (Exception e) {
            AppLogger.logException("onCreate", e, "TaskList", true);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(baseReceiver);
        } catch (Exception e) {
            AppLogger.logException("onDestroy", e, "TaskList",
                    true);

        }
    }

    @Override
    public final void onResume() {
        try {
            super.onResume();
            // Reapplies the current query when the screen returns, so the rebuilt adapter reflects
            // any changes made while another screen was open.
            applySearchFilter(allTasks);
        } catch (Exception e) {
            AppLogger.logException("onResume", e, "TaskList", true);
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            // The first back press is always consumed; the activity finishes only when
            // isAllTasksCompleted passes, otherwise that method's toast is the only response.
            // Other keys return false.
            if ((keyCode == KeyEvent.KEYCODE_BACK)
                    && event.getRepeatCount() == 0) {
                if (isAllTasksCompleted()) {
                    finish();
                    return true;
                } else
                    return true;
            }
        } catch (Exception e) {
            AppLogger.logException("onKeyDown", e,
                    "ChangePasswordActivity", true);
        }
        return false;
    }

    @Override
    public final void onBackPressed() {
        try {

            // When important tasks are still open, super is not called, so the screen stays.
            if (isAllTasksCompleted()) {
                super.onBackPressed();
            }
        } catch (Exception e) {
            AppLogger.logException("onBackPressed", e,
                    "ChangePasswordActivity", true);
        }
    }

    /**
     * Open the task details activity (TaskMain.java)
     *
     * @param taskList Activity holding the task lists
     * @param taskIdx  Selected Task Index
     */
    public static void startTaskMain(TaskList taskList, int taskIdx) {
        try {
            // Records when the task was opened; if this fails nothing is started.
            AppConstants.taskStartTime = System.currentTimeMillis();
        } catch (Exception e) {
            AppLogger.logException("startTaskMain", e, "TaskList",
                    true);
            return;
        }

        try {
            // Only tasks of type DEFAULT_TASK_TYPE (0) open TaskMain; other types are ignored. The
            // list is picked by isFiltered because taskIdx is a position in the list currently
            // displayed.
            if ((taskList.isFiltered ? taskList.filteredTasks : taskList.allTasks).get(taskIdx).systemTaskType != DEFAULT_TASK_TYPE) return;
            Intent intent = new Intent(taskList, TaskMain.class);
            // TaskMain reads TaskId and PrevTaskId from these extras, defaulting to 0.
            intent.putExtra(
                    "TaskId",
                    taskList.isFiltered ? taskList.filteredTasks.get(taskIdx).taskId : taskList.allTasks.get(taskIdx).taskId);
            intent.putExtra(
                    "PrevTaskId",
                    taskList.isFiltered ? taskList.filteredTasks.get(taskIdx).prevTaskId : taskList.allTasks.get(taskIdx).prevTaskId);
            taskList.startActivity(intent);
        } catch (Exception e) {
            AppLogger.logException("startTaskMain", e, "TaskList",
                    true);
        }
    }

    /**
     * To Initialize variables and UI
     */
    public final void initVariables() {
        try {
            dbHelper = new TaskQueryHelper(this);
            searchEditText = findViewById(R.id.etProductSearch);
            recyclerView = findViewById(R.id.recycler_view);
            LinearLayout linearLayout = findViewById(R.id.layout_search);
            // themedResources is read here; if any lookup in this block throws, the remaining
            // steps, including the layout manager, are skipped and the exception is logged.
            linearLayout.setBackgroundColor(themedResources.getColor(R.color.ul_theme_background, null));

            if (recyclerView != null) {
                recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
            }
        } catch (Exception e) {
            AppLogger.logException("initVariables", e, "TaskList",
                    true);
        }
    }

    /**
     * Returns false and shows a toast as soon as one task has important == 1, no completion row
     * and empty remarks; otherwise, or on error, returns true. loadCompletionStatus is called
     * first so remarks are refreshed from the database when a completion row exists; with no row,
     * the remarks already held in memory are tested.
     */
    public final boolean isAllTasksCompleted() {
        try {
            for (int i = 0; i < allTasks.size(); i++) {
                if (allTasks.get(i).important == 1
                        && loadCompletionStatus(allTasks.get(i)) == 0 && (allTasks.get(i).remarks == null || allTasks.get(i).remarks.isEmpty())) {
                    mandatoryMissing = true;
                    break;
                }
            }
            if (mandatoryMissing) {
                Toast.makeText(this, getResources().getString(R.string.msg_mandatory_maintask), Toast.LENGTH_SHORT).show();
                mandatoryMissing = false;
                return false;
            }
        } catch (Exception e) {
            AppLogger.logException("isAllTaskCOmpleted", e, "ChangePasswordActivity", true);
        }
        return true;

    }

    /**
     * <p>Function to Load Data</>
     */
    public final void loadAndInitializeData() {
        try {
            loadAssetsData();
            AppLogger.trace(
                    "loadAndInitializeData ",
                    "TaskList",
                    2,
                    "TRACE", false);
            // Shows the unfiltered list first; filtering only happens after the search watcher or
            // onResume calls applySearchFilter.
            populateAdapter(allTasks);
            try {
                AppLogger.trace(
                        "searchInHierachy ",
                        "TaskList",
                        2,
                        "TRACE", false);

                searchEditText.addTextChangedListener(new TaskSearchTextWatcher(this));

            } catch (Exception e) {
                AppLogger.logException("searchInHierachy", e,
                        "TaskList", true);
            }

        } catch (Exception e) {
            AppLogger.logException("loadAndInitializeData", e,
                    "TaskList", true);
        }

    }

    /**
     * <p>Function to Load Assets Data into Task List UI</>
     */
    public final void loadAssetsData() {
        // Column choice depends on language: with a non-empty language the title comes from
        // DescriptionA and the description from Description; with no language the two are swapped.
        String sTaskTitle = "DescriptionA";
        String sTaskDesc = "Description";
        if (AppPreferences.language == null
                || AppPreferences.language.length() == 0) {
            sTaskTitle = "Description";
            sTaskDesc = "DescriptionA";
        }
        try {
            Cursor cursor;
            // Cleared first so reloading does not duplicate entries.
            allTasks.clear();
            cursor = dbHelper.getTaskDescriptionDetails(CustomerRepository.taskKeys);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        PendingTask task = new PendingTask();
                        task.title = cursor.getString(cursor.getColumnIndex(sTaskTitle));
                        task.description = cursor.getString(cursor.getColumnIndex(sTaskDesc));
                        task.taskId = cursor.getInt(cursor.getColumnIndex("TaskID"));
                        task.important = cursor.getInt(cursor.getColumnIndex("Important"));
                        task.systemTaskType = cursor.getInt(cursor.getColumnIndex("SystemTaskType"));
                        task.minCompletionThreshold = cursor.getInt(cursor.getColumnIndex("MinCompletionThreshold"));
                        // A task with no title in the chosen column falls back to its description
                        // so the list never shows a blank title from that column alone.
                        if (task.title == null || task.title.length() == 0)
                            task.title = task.description;
                        allTasks.add(task);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception e) {
            AppLogger.logException("loadAssetsData", e, "TaskList", true);
        }

    }

    /**
     * Method to apply the current search query on the task list
     *
     * @param tasks Tasks to filter.
     */
    public final void applySearchFilter(ArrayList<PendingTask> tasks) {
        if (tasks == null) return;
        try {
            filteredTasks = new ArrayList<>();
            // An empty query shows allTasks and sets isFiltered to false.
            boolean isTaskEmpty = searchQuery.equals("");
            if (!isTaskEmpty) {
                // filteredTasks is shown even when nothing matches, producing an empty list;
                // isFiltered is only set when a match is found, so with zero matches it keeps its
                // earlier value.
                for (int i = 0; i < tasks.size(); i++) {
                    PendingTask task = tasks.get(i);
                    if (matchesSearchQuery(task)) {
                        filteredTasks.add(task);
                        isFiltered = true;
                    }
                }

                if (!searchQuery.equals("")) {
                    populateAdapter(filteredTasks);
                    return;
                }
            }
            populateAdapter(allTasks);
            isFiltered = false;
        } catch (Exception e) {
            AppLogger.logException("searchText", e, "TaskList", true);
        }

    }


    /**
     * A new adapter is created on every call instead of updating the old one.
     */
    public final void populateAdapter(ArrayList<PendingTask> tasks) {
        try {
            recyclerView.setAdapter(new TaskListAdapter(this, eventHandler, tasks));
        } catch (Exception e) {
            AppLogger.logException("setAdapter", e, "TaskList",
                    true);
        }
    }

    /**
     * Method to check whether a task's title contains every word of the search query
     *
     * @param task Task to check against the search query.
     * @return return the result in boolean.
     */
    public final boolean matchesSearchQuery(PendingTask task) {
        boolean matched = false;
        try {
            // The query is split on single spaces, so "a  b" gives an empty middle token, and an
            // empty token is contained in every title.
            String[] tokens = String.valueOf(searchQuery).contains(" ") ? String.valueOf(searchQuery).split(" ") : new String[]{String.valueOf(searchQuery)};
            for (String token : tokens) {
                // Every token must appear, case-insensitively, somewhere in the title, in any
                // order. For example "shelf check" matches "Check Shelf Stock" because both
                // "SHELF" and "CHECK" are substrings of "CHECK SHELF STOCK".
                if (!task.title.toUpperCase().contains(token.toUpperCase()))
                    return false;
                matched = true;
            }
            return matched;
        } catch (Exception e) {
            AppLogger.logException("wildCardFilter", e, "TaskList", true);
        }
        // Reached only after an exception, such as a null title, in which case the result is
        // false.
        return matched;

    }
}
