/*
 * Dialog click handler that stores the chosen status option, after replaceInvalidChars, as the
 * remarks of the first row in TaskBase's shared static task list, then closes the dialog.
 */
package com.evdenor.xnappsalesng.activities;

import android.content.DialogInterface;

import app.util.CommonUtils;

public final class StatusSelectListener implements DialogInterface.OnClickListener {
    public final CharSequence[] options;
    public StatusSelectListener(CharSequence[] options) {
        this.options = options;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        TaskBase.taskList.get(0).remarks = CommonUtils.replaceInvalidChars(options[which].toString());
        dialog.cancel();
    }
}
