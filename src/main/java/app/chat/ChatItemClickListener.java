package app.chat;

import android.content.Intent;
import android.view.View;

import app.app.messaging.FileTypeClassifier;
import app.logging.AppLogger;
import app.model2.ChatEntry;
import app.sales.AppConfig;

import com.evdenor.xnappsalesng.chat.ChatActivity;

/**
 * Opens ChatActivity for the tapped one-to-one chat. As for a group, the chat's name and code go
 * through the FileTypeClassifier singleton; an empty member list marks the chat as one-to-one.
 */
public final class ChatItemClickListener implements View.OnClickListener {
    public final ChatListFragment.ChatListAdapter adapter;
    public final int position;

    public ChatItemClickListener(ChatListFragment.ChatListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    /** The code of the conversation that a chat row opens: the all-users row "ALL" opens the tenant's. */
    static String conversationCode(ChatEntry chat) {
        return chat.code.equalsIgnoreCase("ALL") ? AppConfig.tenantCode : chat.code;
    }

    @Override
    public void onClick(View view) {
        try {
            ChatEntry chat = adapter.chats.get(position);
            FileTypeClassifier.getInstance().chatName = chat.name;
            FileTypeClassifier.getInstance().groupMembers = "";
            FileTypeClassifier.getInstance().chatCode = conversationCode(chat);
            adapter.fragment.startActivity(new Intent(adapter.fragment.getActivity(), ChatActivity.class));
        } catch (Exception ex) {
            AppLogger.logException("onClick", ex, ChatItemClickListener.class.getSimpleName(), true);
        }
    }
}
