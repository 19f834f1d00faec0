/*
 * Toggles a contact row's selection on click by adding or removing the contact's lineCode and
 * lineName in the fragment's selectedMembers map, and shows the state through the row's tag, image
 * and radio button.
 */
package com.evdenor.xnappsalesng.chat;

import android.graphics.Color;
import android.view.View;

/**
 * Toggles a contact's selection (row tag color, image visibility, check state).
 */
public final class UserCheckClickListener implements View.OnClickListener {
    public final GroupCreationFragment.ContactAdapter owner;
    public final GroupCreationFragment.ContactAdapter.ContactViewHolder holder;
    public final int position;

    public UserCheckClickListener(GroupCreationFragment.ContactAdapter owner,
                                  GroupCreationFragment.ContactAdapter.ContactViewHolder holder, int position) {
        this.owner = owner;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        // Only the UserList caller or the group admin may change the selection, so other users'
        // clicks do nothing.
        if (owner.fragment.callingClass.equals("UserList") || owner.fragment.adminCode.equals(owner.fragment.currentUserCode)) {
            // A white tag marks an unselected row, so the click selects it, and any other tag
            // deselects it.
            if (holder.rowLayout.getTag() == (Integer) Color.WHITE) {
                owner.fragment.selectedMembers.put(
                        owner.contacts.get(position).lineCode, owner.contacts.get(position).lineName);
                holder.rowImage.setVisibility(View.VISIBLE);
                holder.rowLayout.setTag(Color.LTGRAY);
                holder.selectRadio.setChecked(true);
            } else {
                // Removal is keyed by lineCode, the same key used when selecting.
                owner.fragment.selectedMembers.remove(owner.contacts.get(position).lineCode);
                holder.rowImage.setVisibility(View.INVISIBLE);
                holder.rowLayout.setTag(Color.WHITE);
                holder.selectRadio.setChecked(false);
            }
        }
    }
}
