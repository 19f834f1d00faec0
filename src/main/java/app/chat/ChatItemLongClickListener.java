package app.chat;

import android.app.AlertDialog;
import android.view.View;

import app.app.messaging.FileTypeClassifier;
import app.logging.AppLogger;
import app.model2.ChatEntry;

import com.evdenor.xnappsalesng.chat.ChatDataAccess;
import com.evdenor.xnappsalesng.khz.R;

/**
 * A long press on a chat row asks whether to clear that chat, as the chat screen's Clear All
 * does, and reloads the list after clearing it.
 */
public final class ChatItemLongClickListener implements View.OnLongClickListener {
    public final ChatListFragment.ChatListAdapter adapter;
    public final int position;

    public ChatItemLongClickListener(ChatListFragment.ChatListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View view) {
        try {
            final ChatEntry chat = adapter.chats.get(position);
            final ChatListFragment fragment = adapter.fragment;
            new AlertDialog.Builder(fragment.getActivity())
                    .setTitle(fragment.getString(R.string.Msg_Prompt))
                    .setMessage(fragment.getString(R.string.Chat_Msg_Clear))
                    .setPositiveButton(fragment.getString(R.string.Msg_Yes), (dialog, which) -> {
                        // deleteChat clears the chat that the classifier names, one-to-one: the one the row opens.
                        FileTypeClassifier.getInstance().chatCode = ChatItemClickListener.conversationCode(chat);
                        FileTypeClassifier.getInstance().groupMembers = "";
                        ChatDataAccess.deleteChat();
                        FileTypeClassifier.getInstance().chatCode = "";
                        fragment.onResume();
                    })
                    .setNegativeButton(fragment.getString(R.string.Msg_No), null)
                    .show();
        } catch (Exception ex) {
            AppLogger.logException("onLongClick", ex, ChatItemLongClickListener.class.getSimpleName(), true);
        }
        return true;
    }
}
