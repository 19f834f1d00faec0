/*
 * Starts the task at a fixed list position when any button of a dialog is pressed.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.evdenor.xnappsalesng.activities.TaskList;

public final class TaskListDialogClickListener implements DialogInterface.OnClickListener {
    private final int position;
    private final TaskList list;
    public TaskListDialogClickListener(TaskList list,int position){
        this.list=list;
        this.position=position;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The button clicked is ignored; the position was fixed when the listener was created.
        TaskList.startTaskMain(list,position);
    }
}
