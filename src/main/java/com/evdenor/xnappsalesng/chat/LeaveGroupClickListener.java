/*
 * On confirming the dialog, builds comma-separated member codes without the current user, builds
 * the matching names, writes both to the chat database, starts a GroupSyncTask in mode 4 and
 * updates the group label.
 */
package com.evdenor.xnappsalesng.chat;

import android.content.DialogInterface;

import app.sales.RouteSettings;

import com.evdenor.xnappsalesng.khz.R;

/**
 * Removes the current user from the group, stores the remaining members and syncs the change.
 */
public final class LeaveGroupClickListener implements DialogInterface.OnClickListener {
    public final GroupCreationFragment fragment;

    public LeaveGroupClickListener(GroupCreationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String memberCodes = "";
        String memberNames = "";

        // Each code except the current user's is appended with a trailing comma, e.g. codes a, b,
        // c with current user b give "a,c,".
        for (int i = 0; i < fragment.memberCodeList.length; i++) {
            if (!fragment.currentUserCode.equals(fragment.memberCodeList[i]))
                memberCodes += fragment.memberCodeList[i] + ",";
        }

        // An admin takes names from selectedMembers, skipping RouteSettings.routeName. Anyone else
        // drops their own entry from contacts and refreshes the adapter.
        if (fragment.adminCode.equals(fragment.currentUserCode)) {
            for (String name : fragment.selectedMembers.values()) {
                if (!name.equals(RouteSettings.routeName))
                    memberNames += name + ",";
            }
        } else {
            for (int i = 0; i < fragment.contacts.size(); i++) {
                if (fragment.currentUserCode.equals(fragment.contacts.get(i).lineCode)) {
                    // Decrementing i after the removal keeps the loop from skipping the entry that
                    // shifts into index i.
                    fragment.contacts.remove(i);
                    i--;
                } else
                    memberNames += fragment.contacts.get(i).lineName + ",";
            }
            fragment.contactAdapter.notifyDataSetChanged();
        }

        // Both loops leave a comma after each entry, so the trailing one is trimmed before storing
        // and syncing.
        memberCodes = GroupCreationFragment.trimTrailingComma(memberCodes);
        memberNames = GroupCreationFragment.trimTrailingComma(memberNames);

        String firstGroupName = fragment.groups.get(0).groupName;
        fragment.chatDb.updateGroup(fragment.groupCode, memberNames, memberCodes);

        // Mode 4 passes the new member codes both as the member list and as the last argument,
        // with an empty create date.
        fragment.new GroupSyncTask().execute(
                fragment.groupCode, fragment.groups.get(0).groupName, memberNames, memberCodes, "",
                String.valueOf(4), memberCodes);

        fragment.groupLabel.setText(fragment.getString(R.string.Chat_LblText_Delete_Group));
    }
}
