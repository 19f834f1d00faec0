/*
 * Click handler for one row of the chat group list. It picks the group at the captured position,
 * copies its code, name and description into the FileTypeClassifier singleton, and then opens
 * ChatActivity. All the singleton fields are set before the activity is started. Any exception is
 * logged instead of reaching the click dispatch.
 */
package app.chat;

import android.content.Intent;
import android.view.View;

import app.logging.AppLogger;
import app.app.messaging.FileTypeClassifier;
import app.sales.AppConfig;

import com.evdenor.xnappsalesng.chat.ChatActivity;

public final class GroupItemClickListener implements View.OnClickListener {
    public final ChatGroupListFragment.GroupAdapter groupAdapter;
    /**
     * Row index captured when the row was bound.
     */
    public final int position;

    public GroupItemClickListener(ChatGroupListFragment.GroupAdapter groupAdapter, int position) {
        this.groupAdapter = groupAdapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        try {
            // While the fragment is searching, position indexes filteredGroups, otherwise groups,
            // so it must match the list the adapter was built with.
            String groupCode = groupAdapter.fragment.searching ? groupAdapter.fragment.filteredGroups.get(position).code : groupAdapter.fragment.groups.get(position).code;
            FileTypeClassifier.getInstance().chatName = groupAdapter.fragment.searching ? groupAdapter.fragment.filteredGroups.get(position).name : groupAdapter.fragment.groups.get(position).name;
            FileTypeClassifier.getInstance().groupMembers = groupAdapter.fragment.searching ? groupAdapter.fragment.filteredGroups.get(position).description : groupAdapter.fragment.groups.get(position).description;
            // The code "ALL", in any letter case, maps to AppConfig.tenantCode.
            if (groupCode.equalsIgnoreCase("ALL")) {
                FileTypeClassifier.getInstance().chatCode = AppConfig.tenantCode;
            } else {
                FileTypeClassifier.getInstance().chatCode = groupCode;
            }
            Intent intent = new Intent(groupAdapter.fragment.getActivity(), ChatActivity.class);
            groupAdapter.fragment.startActivity(intent);
        } catch (Exception ex) {
            AppLogger.logException("setOnItemClickListener", ex, GroupItemClickListener.class.getSimpleName(), true);
        }
    }


}
