/*
 * Handles the confirm button of a delete-group dialog. It calls ChatDataAccess.deleteChat, then
 * deletes the ChatGroup row whose GroupCode matches the classifier's chatCode. It then sets
 * RESULT_OK on the hosting activity and finishes it. An error in the SQL step is logged and does
 * not stop the activity from closing.
 */
package app.chat;

import android.app.Activity;
import android.content.DialogInterface;

import app.util.SyncState;

import app.app.messaging.FileTypeClassifier;

import com.evdenor.xnappsalesng.chat.ChatDataAccess;

import com.evdenor.xnappsalesng.chat.GroupCreationFragment;

import app.logging.AppLogger;

public final class DeleteGroupListener implements DialogInterface.OnClickListener {
  public final GroupCreationFragment fragment;

  public DeleteGroupListener(GroupCreationFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onClick(final DialogInterface dialog, final int id) {
    ChatDataAccess.deleteChat();
    try {
      // The group code comes from the classifier's chatCode field.
      String groupCode = FileTypeClassifier.getInstance().chatCode;
      // Quotes are doubled so the code cannot end the SQL literal early
      String QRY_DELETE_GROUP = "DELETE FROM ChatGroup WHERE GroupCode = '" + (groupCode == null ? null : groupCode.replace("'", "''")) + "'";
      final SyncState state = SyncState.getInstance();
      state.getXsdDbAdapter().executeNonQuery(QRY_DELETE_GROUP);
    } catch (Exception ex) {
      AppLogger.logException("deleteGroup ", ex, "", true);
    }
    fragment.getActivity().setResult(Activity.RESULT_OK);
    fragment.getActivity().finish();
  }
}
