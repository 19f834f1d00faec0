package com.evdenor.xnappsalesng.chat;

import android.content.DialogInterface;

import app.sales.RouteSettings;

import com.evdenor.xnappsalesng.khz.R;

/**
 * Removes the current user from the group, stores the remaining members and syncs the change.
 */
public final class DeleteSelectionClickListener implements DialogInterface.OnClickListener {
    public final GroupCreationFragment chat;

    public DeleteSelectionClickListener(GroupCreationFragment chat) {
        this.chat = chat;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String memberCodes = "";
        String memberNames = "";

        // Collects every member code except the current user's. The trailing comma is trimmed
        // afterwards.
        for (int i = 0; i < chat.memberCodeList.length; i++) {
            if (!chat.currentUserCode.equals(chat.memberCodeList[i]))
                memberCodes += chat.memberCodeList[i] + ",";
        }

        // An admin takes names from selectedMembers, skipping RouteSettings.routeName. Anyone else
        // drops their own entry from contacts and refreshes the adapter.
        if (chat.adminCode.equals(chat.currentUserCode)) {
            for (String name : chat.selectedMembers.values()) {
                if (!name.equals(RouteSettings.routeName))
                    memberNames += name + ",";
            }
        } else {
            for (int i = 0; i < chat.contacts.size(); i++) {
                if (chat.currentUserCode.equals(chat.contacts.get(i).lineCode)) {
                    chat.contacts.remove(i);
                    // Step back after remove so the element that shifted into slot i is not
                    // skipped.
                    i--;
                } else
                    memberNames += chat.contacts.get(i).lineName + ",";
            }
            chat.contactAdapter.notifyDataSetChanged();
        }

        memberCodes = GroupCreationFragment.trimTrailingComma(memberCodes);
        memberNames = GroupCreationFragment.trimTrailingComma(memberNames);

        String firstGroupCode = chat.groups.get(0).groupName;
        // The local database is updated before the sync starts. memberCodes is also passed as the
        // last argument with mode "4".
        chat.chatDb.updateGroup(chat.groupCode, memberNames, memberCodes);

        chat.new GroupSyncTask().execute(
                chat.groupCode, chat.groups.get(0).groupName, memberNames, memberCodes, "",
                String.valueOf(4), memberCodes);

        chat.groupLabel.setText(chat.getString(R.string.Chat_LblText_Delete_Group));
    }
}
