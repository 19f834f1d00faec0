package chatui;

import android.app.Dialog;
import android.view.View;

import app.app.messaging.FileTypeClassifier;
import com.evdenor.xnappsalesng.chat.ChatActivity;

/**
 * The Post button of the attachment preview: sends the chosen file to the open chat as an
 * attachment message (status 5, as typed text is sent) and closes the preview.
 */
public final class PostClickListener implements View.OnClickListener {
    public final ChatActivity activity;
    public final String path;
    public final Dialog dialog;

    public PostClickListener(ChatActivity activity, String path, Dialog dialog) {
        this.activity = activity;
        this.path = path;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        activity.sendMessages(path, true, 5, ChatActivity.NO_VALUE,
                FileTypeClassifier.getInstance().chatCode, false);
        if (activity.adapter != null)
            activity.adapter.notifyDataSetChanged();
        dialog.dismiss();
    }
}
