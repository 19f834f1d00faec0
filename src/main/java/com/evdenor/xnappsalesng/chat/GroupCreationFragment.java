/*
 * A dialog that creates a chat group, or shows and edits the members of an existing one, from the
 * local contact list. onCreateView decides the mode from the calling-class argument. It loads
 * contacts and, when editing, the stored group, and fills selectedMembers, which ContactAdapter
 * reads to draw each row's radio state. The submit button either inserts a new group and starts a
 * notifier thread per member, or diffs the selection against the stored member codes, updates the
 * group and sends add or remove notices. GroupSyncTask publishes group-change messages over
 * RabbitMQ and, in onPostExecute, chains the follow-up step for each status.
 */
package com.evdenor.xnappsalesng.chat;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.evdenor.xnappsalesng.khz.R;

import app.chat.BitmapLoader;
import app.chat.CancelDialogListener;
import app.chat.DeleteGroupListener;
import app.chat.DismissDialogListener;
import app.logging.AppLogger;
import app.messaging.RabbitMqServices;
import app.model2.ChatEntry;
import app.rabbitmq.MessagePublisher;
import app.sales.AppConfig;
import app.sales.RouteSettings;
import app.util.CommonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

public class GroupCreationFragment extends androidx.fragment.app.DialogFragment {
    /**
     * Comma-joined codes of stored members left out of the selection on submit. Built with a
     * trailing comma, then trimmed; GroupSyncTask splits it to name the removed users.
     */
    public String removedCodes = "";
    /**
     * Comma-joined member names sent with the group; the submit handler always starts it with the
     * current route's own name.
     */
    public String memberNames = "";
    /**
     * Comma-joined member codes in the same order as memberNames, starting with currentUserCode.
     */
    public String memberIds = "";
    public ChatDataAccess chatDb;
    /**
     * callingClass equal to "ChatActivity" switches the dialog to view/edit mode for groupCode;
     * any other value means a new group is created.
     */
    public String groupCode, groupName, callingClass = "";
    public TextView groupLabel;
    public FloatingActionButton fabSubmit;
    public EditText searchInput;
    public Button createButton = null;
    /**
     * contacts is the list the adapter starts with, and search always filters from it;
     * filteredContacts holds the latest search result.
     */
    public ArrayList<ChatEntry.Line> contacts,filteredContacts;
    public ArrayList<GroupRecord> groups;
    /**
     * Selected contacts as code to name. The adapter reads it for each row's checked state, and
     * the submit handler builds member lists from it; it is not rebuilt by searching, so
     * selections survive filtering.
     */
    public final HashMap<String, String> selectedMembers = new HashMap<>();
    public View rootView;
    public RecyclerView contactList;
    public EditText groupNameInput = null;
    public final Handler handler = new Handler();
    public int count = 0;
    /**
     * Stored member codes of the group being edited, split from GroupRecord.memberCodes; the
     * submit diff compares the selection against it.
     */
    public String[] memberCodeList;
    /**
     * Comma-joined codes of newly selected members, excluding the current user; read by
     * GroupSyncTask for status 2.
     */
    public String addedCodes = "";
    public ContactAdapter contactAdapter;
    /**
     * Same codes as removedCodes, as a list; used to decide whether removal must be sent and to
     * close chats per removed member.
     */
    public final ArrayList<String> removedMembers = new ArrayList<>();
    public String adminCode = "";
    /**
     * Built as tenant code, underscore, route code, e.g. tenant "T1" and route "R5" give "T1_R5";
     * it is also the prefix of new group codes.
     */
    public String currentUserCode = "";

    // --- HELPER METHODS ---
    public static String trimTrailingComma(String joinedList) {
        // Drops the last character whatever it is, so callers must pass a list built with a
        // trailing comma: "a,b," becomes "a,b". An empty string stays empty.
        if (joinedList.length() <= 0) return "";
        return joinedList.substring(0, joinedList.length() - 1);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Both values come from the dialog's arguments; without arguments callingClass keeps
            // its empty default and groupCode stays null, which onCreateView treats as new-group
            // mode.
            if (getArguments() != null) {
                this.callingClass = getArguments().getString("arg_CallingClass");
                this.groupCode = getArguments().getString("arg_GroupCode");
            }
        } catch (Exception e) {
            AppLogger.logException("onCreate - ProductRichDescription1Frag", e, "ProductDetailsFragment", true);
        }
    }

    /**
     * Binds contact rows and shows selection from the enclosing fragment's selectedMembers, so
     * several adapter instances created by searching share one selection state.
     */
    public final class ContactAdapter extends RecyclerView.Adapter {
        public final GroupCreationFragment fragment = GroupCreationFragment.this;
        public View itemView;
        public ArrayList<ChatEntry.Line> contacts = new ArrayList<>();

        public ContactAdapter(ArrayList<ChatEntry.Line> contacts) {
            // Keeps the list passed in, so the adapter shows exactly the full or filtered list it
            // was built with.
            this.contacts = contacts;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            ContactViewHolder holder = (ContactViewHolder) viewHolder;
            try {
                // Salesmen get the plain avatar; supervisors get their avatar plus the dot marker
                Bitmap bitmap;
                // imgBG defaults to the dot image; for salesmen (rank 1) it is redirected to the
                // avatar, so the one setImageBitmap below fills whichever view the branch chose.
                ImageView imgBG = holder.menuDot;
                if (contacts.get(position).lineRank == 1) {
                    bitmap = new BitmapLoader(GroupCreationFragment.this.getActivity()).loadBitmap(R.drawable.chat_avatar);
                    imgBG = holder.avatarImage;
                    holder.menuDot.setVisibility(View.GONE);
                } else {
                    holder.menuDot.setVisibility(View.VISIBLE);
                    holder.avatarImage.setImageBitmap(new BitmapLoader(GroupCreationFragment.this.getActivity()).loadBitmap(R.drawable.chat_supervisor_avater));
                    bitmap = new BitmapLoader(GroupCreationFragment.this.getActivity()).loadBitmap(R.drawable.supervisor_dot);
                }
                imgBG.setImageBitmap(bitmap);
                final ContactViewHolder finalHolder = holder;
                holder.nameText.setText(contacts.get(position).lineName);
                // The code is followed by " - " so the row reads code - user type next to the type
                // label.
                holder.userCodeText.setText(contacts.get(position).lineCode + " - ");
                finalHolder.userTypeText.setText(contacts.get(position).lineRank == 1 ? "Saleman" : "SuperVisor");
                // The listener is given this adapter, the holder and the position at bind time, so
                // a click acts on the row in this adapter's current list.
                holder.rowLayout.setOnClickListener(new UserCheckClickListener(this, holder, position));
                // The checked state and row tag colour are reset on every bind because holders are
                // recycled; light grey marks a selected row, white an unselected one.
                if (selectedMembers.containsKey(contacts.get(position).lineCode)) {
                    holder.selectRadio.setChecked(true);
                    holder.rowLayout.setTag(Color.LTGRAY);
                } else {
                    holder.rowLayout.setTag(Color.WHITE);
                    holder.selectRadio.setChecked(false);
                }
            } catch (Exception e) {
                AppLogger.logException("onBindViewHolder", e, ContactAdapter.class.getSimpleName(), true);
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            try {
                // The inflated row is kept in the itemView field and wrapped in a new holder
                // below.
                this.itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_group_listitem, parent, false);
            } catch (Exception e) {
                AppLogger.logException("onCreateViewHolder", e, "RouteAdapter", true);
            }
            return new ContactViewHolder(itemView);
        }

        @Override
        public final int getItemCount() {
            return contacts.size();
        }

        public final class ContactViewHolder extends RecyclerView.ViewHolder {
            public final TextView nameText;
            public final TextView userCodeText;
            public final  LinearLayout rowLayout;
            public final ImageView rowImage;
            public final ImageView avatarImage;
            public final ImageView menuDot;
            public final TextView userTypeText;
            public final RadioButton selectRadio;

            public ContactViewHolder(View itemView) {
                super(itemView);
                nameText = itemView.findViewById(R.id.tvSalesMan);
                rowLayout = itemView.findViewById(R.id.lstRow1);
                avatarImage = itemView.findViewById(R.id.iv_SalesMan);
                menuDot = itemView.findViewById(R.id.iv_menuDot);
                userTypeText = itemView.findViewById(R.id.tvusertype);
                userCodeText = itemView.findViewById(R.id.tvusercode);
                rowImage = itemView.findViewById(R.id.imgRow);
                selectRadio = itemView.findViewById(R.id.radioBtn);
            }
        }
    }

    // --- INNER CLASSES ---

    public static final class GroupRecord {
        /**
         * memberCodes is a comma-separated code list; onCreateView splits it on commas and reads
         * only the first record of a loaded group.
         */
        public String groupName, adminCode, createDate, memberCodes;
    }

    /**
     * Publishes one group-change message per run. Arguments are, in order: group code, group name,
     * member names, member codes, create date, chat status and update members. All of them become
     * message properties.
     */
    public final class GroupSyncTask extends AsyncTask<String, Integer, String> {
        public final GroupCreationFragment fragment = GroupCreationFragment.this;
        @Override
        public final String doInBackground(String... args) {
            try {
                Object connectionFactory = RabbitMqServices.getInstance().connectionFactory;
                MessagePublisher publisher = new MessagePublisher(AppConfig.rabbitHost,AppConfig.rabbitPort,AppConfig.rabbitUsername,AppConfig.rabbitPassword,AppConfig.rabbitVirtualHost,AppConfig.rabbitExchange);
                HashMap<Object, Object> msgProps = new HashMap<>();
                // Sender and Admin are both set to the current user, so every message from this
                // task names the current route as admin.
                msgProps.put("Sender", currentUserCode);
                msgProps.put("GroupCode", args[0]);
                msgProps.put("GroupName", args[1]);
                msgProps.put("Admin", currentUserCode);
                msgProps.put("Members", args[2]);
                msgProps.put("MembersCodes", args[3]);
                msgProps.put("CreateDate", args[4]);
                msgProps.put("ChatStatus", args[5]);
                msgProps.put("UpdateMembers", args[6]);
                msgProps.put("Message_Id", -1);
                String msgBody = "";
                // Chat status: 3 = members removed, 2 = members added, 4 = member left
                if (args[5].equals(String.valueOf(3))) {
                    // Each removed code is looked up to a user name and joined with commas. An
                    // empty removedCodes still splits into one empty code.
                    String[] rcodes = removedCodes.split(",");
                    if (rcodes != null) {
                        for (int i = 0; i < rcodes.length; i++) {
                            chatDb.getClass();
                            msgBody = msgBody + ChatDataAccess.getUserName(rcodes[i]) + ",";
                        }
                    }
                    // With removed names Ann and Bob the body reads route name, the removed label,
                    // then "Ann,Bob".
                    msgBody = RouteSettings.routeName + " " + getString(R.string.Chat_LblText_Removed) + " " + trimTrailingComma(msgBody);
                    publisher.publish(msgBody, args[0], -1, msgProps);
                } else if (args[5].equals(String.valueOf(2))) {
                    String[] acodes = addedCodes.split(",");
                    if (acodes != null) {
                        for (int i2 = 0; i2 < acodes.length; i2++) {
                            chatDb.getClass();
                            msgBody = msgBody + ChatDataAccess.getUserName(acodes[i2]) + ",";
                        }
                    }
                    String msgBody2 = RouteSettings.routeName + " " + getString(R.string.Chat_LblText_Added) + " " + trimTrailingComma(msgBody);
                    publisher.publish(msgBody2, args[0], -1, msgProps);
                } else if (args[5].equals(String.valueOf(4))) {
                    // Leaving needs no name lookup; the body is the route name followed by "has
                    // left".
                    String msgBody3 = RouteSettings.routeName + " has left";
                    publisher.publish(msgBody3, args[0], -1, msgProps);
                } else {
                    // Any other status publishes an empty body; the change is then carried only by
                    // the message properties.
                    publisher.publish("", args[0], -1, msgProps);
                }
                // The status is returned on success and on failure, so onPostExecute runs its
                // follow-up step even when publishing threw.
                return args[5];
            } catch (Exception e) {
                AppLogger.logException("doInBackground - run", e, GroupSyncTask.class.getSimpleName(), true);
                return args[5];
            }
        }

        @Override
        public final void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // Chains work by status: after a removal, each removed member's chat is closed;
                // after an addition, the pending removal is sent; after leaving, the default close
                // runs.
                if (result.equals(String.valueOf(3))) {
                    for (String rmember : removedMembers) {
                        // One thread per removed member code.
                        new Thread(new ChatCloseRunnable(this, rmember)).start();
                    }
                } else if (result.equals(String.valueOf(2))) {
                    if (removedMembers.size() > 0) {
                        // Removals found in the same submit as additions are sent here, after the
                        // addition finishes, as a status-3 run using the fields the submit handler
                        // filled.
                        String[] removecode = {groupCode, groups.get(0).groupName, memberNames, memberIds, "", String.valueOf(3), removedCodes};
                        new GroupSyncTask().execute(removecode);
                    }
                } else if (result.equals(String.valueOf(4))) {
                    // Status 4 starts a single close thread that takes no member code.
                    new Thread(new ChatCloseDefaultRunnable(this)).start();
                }
            } catch (Exception e) {
                AppLogger.logException("onPostExecute", e, GroupSyncTask.class.getSimpleName(), true);
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            rootView = inflater.inflate(R.layout.chat_group_creation, container, false);
            chatDb = new ChatDataAccess();
            currentUserCode = AppConfig.tenantCode + "_" + RouteSettings.routeCode;
            chatDb.getClass();
            // Full contact list from local storage; in read-only mode it is replaced below by the
            // group members only.
            contacts = ChatDataAccess.getContactList(true);
            contactList = rootView.findViewById(R.id.lvRoute);
            contactList.setLayoutManager(new LinearLayoutManager(getActivity()));
            groupNameInput = rootView.findViewById(R.id.etGroupName);
            createButton = rootView.findViewById(R.id.btnCreate);
            groupLabel = rootView.findViewById(R.id.tvGroup);
            fabSubmit = rootView.findViewById(R.id.fabBtn);
            searchInput = rootView.findViewById(R.id.etSearchContact);

            // Edit/view mode: the exit bar is shown and the stored group's first record supplies
            // admin, members and name.
            if (callingClass.equals("ChatActivity")) {
                rootView.findViewById(R.id.llBottomExit).setVisibility(View.VISIBLE);
                chatDb.getClass();
                groups = ChatDataAccess.loadChatGroup(groupCode);
                adminCode = groups.get(0).adminCode;
                memberCodeList = groups.get(0).memberCodes.split(",");
                // Only the admin gets an editable list: every contact whose code is a stored
                // member is preselected, so unticking it marks that member for removal on submit.
                if (adminCode.equals(currentUserCode)) {
                    for (int i = 0; i < contacts.size(); i++) {
                        for (int j = 0; j < memberCodeList.length; j++) {
                            if (contacts.get(i).lineCode.equals(memberCodeList[j])) {
                                selectedMembers.put(contacts.get(i).lineCode, contacts.get(i).lineName);
                            }
                        }
                    }
                    createButton.setText(getString(R.string.Chat_LblText_AddRemove));
                    // An admin who is not in the member list gets the delete label, which the exit
                    // bar click later reads to offer deletion instead of leaving.
                    if (!Arrays.asList(memberCodeList).contains(currentUserCode)) {
                        groupLabel.setText(getString(R.string.Chat_LblText_Delete_Group));
                    }
                } else {
                    // Non-admins only view the group: submit controls are hidden and the list is
                    // narrowed to copies of contacts that are stored members.
                    ArrayList<ChatEntry.Line> groupMembers = new ArrayList<>();
                    getString(R.string.Chat_TitleViewGroup);
                    createButton.setVisibility(View.GONE);
                    fabSubmit.setVisibility(View.GONE);
                    for (int i2 = 0; i2 < contacts.size(); i2++) {
                        for (int j2 = 0; j2 < memberCodeList.length; j2++) {
                            if (contacts.get(i2).lineCode.equals(memberCodeList[j2])) {
                                new ChatEntry();
                                ChatEntry.Line member = new ChatEntry.Line();
                                member.lineCode = contacts.get(i2).lineCode;
                                member.lineName = contacts.get(i2).lineName;
                                member.lineNote = contacts.get(i2).lineNote;
                                member.lineRank = contacts.get(i2).lineRank;
                                groupMembers.add(member);
                            }
                        }
                    }
                    // The current user is appended as a rank-1 line when stored as a member;
                    // otherwise the label switches to delete, as in the admin case.
                    if (Arrays.asList(memberCodeList).contains(currentUserCode)) {
                        new ChatEntry();
                        ChatEntry.Line currentUserLine = new ChatEntry.Line();
                        currentUserLine.lineCode = currentUserCode;
                        currentUserLine.lineName = RouteSettings.routeName;
                        currentUserLine.lineNote = RouteSettings.routeNameAlternate;
                        currentUserLine.lineRank = 1;
                        groupMembers.add(currentUserLine);
                    } else {
                        groupLabel.setText(getString(R.string.Chat_LblText_Delete_Group));
                    }
                    // The full list is cleared and the field repointed, so search later filters
                    // only group members.
                    contacts.clear();
                    contacts = groupMembers;
                }
                // The stored name is shown but cannot be focused, so it cannot be edited here.
                groupNameInput.setText(groups.get(0).groupName);
                groupNameInput.setFocusable(false);
                groupNameInput.setFocusableInTouchMode(false);
            } else {
                // New-group mode: no exit bar, create label and an empty name field.
                rootView.findViewById(R.id.llBottomExit).setVisibility(View.GONE);
                getString(R.string.Chat_TitleNewGroup);
                createButton.setText(getString(R.string.Chat_LblText_Create));
                groupNameInput.setText("");
            }
            contactAdapter = new ContactAdapter(contacts);
            contactList.setAdapter(contactAdapter);
            fabSubmit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    try {
                        // Both lists restart with the current user on each click, so the creator
                        // or editor is always the first entry.
                        memberNames = RouteSettings.routeName + ",";
                        memberIds = currentUserCode + ",";
                        if (!callingClass.equals("ChatActivity")) {
                            String createDate = CommonUtils.formatCurrentDate("yyyy-MM-dd HH:mm:ss");
                            // A new group needs at least one selected member; otherwise a toast is
                            // shown and nothing is saved.
                            if (selectedMembers.size() == 0) {
                                Toast.makeText(getActivity(), getResources().getString(R.string.Chat_LblText_SelMember), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // Names and codes come from the same unchanged map in two passes, with
                            // no change in between, so the two lists are meant to line up entry
                            // for entry.
                            for (String memberName : selectedMembers.values()) {
                                memberNames = memberNames + memberName + ",";
                            }
                            for (String key : selectedMembers.keySet()) {
                                memberIds = memberIds + key + ",";
                            }
                            groupName = groupNameInput.getText().toString();
                            chatDb.getClass();
                            int newGroupId = ChatDataAccess.getNewGroupId();
                            // The new code is currentUserCode plus the next group id, e.g. "T1_R5"
                            // with id 7 gives "T1_R5_7".
                            String newGroupCode = currentUserCode + "_" + newGroupId;
                            if (groupName.isEmpty()) {
                                // An empty name falls back to "Group_" plus the code, e.g.
                                // "Group_T1_R5_7".
                                groupName = "Group_" + newGroupCode;
                            }
                            memberNames = trimTrailingComma(memberNames);
                            memberIds = trimTrailingComma(memberIds);
                            chatDb.getClass();
                            ChatDataAccess.insertGroup(newGroupCode, groupName, currentUserCode, memberNames, memberIds, createDate);
                            // The current user is added only after the lists are built, so it is
                            // not listed twice but still gets its own notify thread below.
                            selectedMembers.put(currentUserCode, RouteSettings.routeName);
                            Iterator<String> it = selectedMembers.keySet().iterator();
                            while (it.hasNext()) {
                                new Thread(new ChatSendAndNotifyRunnable(GroupCreationFragment.this, it.next(), newGroupCode, createDate)).start();
                            }
                        } else {
                            // Edit mode: the selection is diffed against memberCodeList. Every
                            // selected code goes into the new member lists, and only codes not
                            // stored before count as additions.
                            ArrayList<String> memberstoAdd = new ArrayList<>();
                            Iterator<String> it2 = selectedMembers.keySet().iterator();
                            while (it2.hasNext()) {
                                boolean isStoredMember = false;
                                String memberCode = it2.next();
                                int i = 0;
                                // Linear search of the stored codes; a match appends the member
                                // and stops the scan.
                                while (true) {
                                    if (i < memberCodeList.length) {
                                        if (memberCode.equals(memberCodeList[i])) {
                                            memberNames = memberNames + selectedMembers.get(memberCode) + ",";
                                            memberIds = memberIds + memberCode + ",";
                                            isStoredMember = true;
                                            break;
                                        }
                                        i++;
                                    } else {
                                        break;
                                    }
                                }
                                if (!isStoredMember) {
                                    memberNames = memberNames + selectedMembers.get(memberCode) + ",";
                                    memberIds = memberIds + memberCode + ",";
                                    // The current user is never reported as added, even when it
                                    // was not a stored member.
                                    if (!memberCode.equals(currentUserCode)) {
                                        addedCodes = addedCodes + memberCode + ",";
                                        memberstoAdd.add(memberCode);
                                    }
                                }
                            }
                            // For each stored code, found is true only if some selected code
                            // equals it; every mismatch resets it and a match breaks out. With an
                            // empty selection it stays false, so all stored members except the
                            // current user are treated as removed.
                            boolean found = false;
                            int i2 = 0;
                            while (i2 < memberCodeList.length) {
                                Iterator<String> it3 = selectedMembers.keySet().iterator();
                                while (true) {
                                    if (it3.hasNext()) {
                                        if (it3.next().equals(memberCodeList[i2])) {
                                            found = true;
                                            break;
                                        }
                                        found = false;
                                    } else {
                                        break;
                                    }
                                }
                                // The current user is never listed as removed, so an admin cannot
                                // drop itself through this diff.
                                if (!found && !memberCodeList[i2].equals(currentUserCode)) {
                                    removedCodes = removedCodes + memberCodeList[i2] + ",";
                                    removedMembers.add(memberCodeList[i2]);
                                }
                                i2++;
                            }
                            // All four lists were built with trailing commas and are trimmed once
                            // each here before saving and sending.
                            memberNames = trimTrailingComma(memberNames);
                            memberIds = trimTrailingComma(memberIds);
                            addedCodes = trimTrailingComma(addedCodes);
                            removedCodes = trimTrailingComma(removedCodes);
                            String storedGroupName = groups.get(0).groupName;
                            chatDb.getClass();
                            // The stored member lists are replaced with the new selection before
                            // any notice is sent.
                            ChatDataAccess.updateGroup(groupCode, memberNames, memberIds);
                            // Additions take priority: one thread per added user gets the full add
                            // list. Removals then follow through GroupSyncTask's status-2
                            // follow-up. With no additions the removal is published straight away
                            // as status 3.
                            if (memberstoAdd.size() > 0) {
                                for (String user : memberstoAdd) {
                                    new Thread(new ChatSendAllRunnable(GroupCreationFragment.this, user, memberstoAdd)).start();
                                }
                            } else if (removedMembers.size() > 0) {
                                new GroupSyncTask().execute(groupCode, groups.get(0).groupName, memberNames, memberIds, "", String.valueOf(3), removedCodes);
                            }
                        }
                        // The dialog closes after both create and edit, and a new ChatTabList is
                        // asked to clear its search.
                        dismiss();
                        ChatTabList chatTabList = new ChatTabList();
                        chatTabList.clearSearch();
                    } catch (Exception e2) {
                        AppLogger.logException("onCreate button - run", e2, GroupCreationFragment.this.getClass().getSimpleName(), true);
                    }
                }
            });
            rootView.findViewById(R.id.llBottomExit).setOnClickListener(new View.OnClickListener() {AlertDialog.Builder builder;
                @Override
                public void onClick(View v) {
                    try {
                        // The label text acts as the mode flag set in onCreateView: the delete
                        // text leads to a delete confirmation, and any other text leads to a leave
                        // confirmation naming the group.
                        if (groupLabel.getText().toString().equals(getString(R.string.Chat_LblText_Delete_Group))) {
                            builder = new AlertDialog.Builder(getActivity());
                             builder.setTitle(getString(R.string.Msg_Prompt)).setMessage(getString(R.string.Msg_DeleteConfirm)).setPositiveButton(getString(R.string.Msg_Yes), new DeleteGroupListener(GroupCreationFragment.this)).setNegativeButton(getString(R.string.Msg_No), new DismissDialogListener());
                            builder.create().show();
                        } else {
                            builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle(getString(R.string.Msg_Prompt))
                                    .setMessage(getString(R.string.LblText_Exit)+" '"+groups.get(0).groupName+"' "+getString(R.string.Chat_Msg_Leave_Conversation))
                                    .setPositiveButton(getString(R.string.Msg_Yes), new LeaveGroupClickListener(GroupCreationFragment.this))
                                    .setNegativeButton(getString(R.string.Msg_No), new CancelDialogListener());
                            builder.create().show();
                        }
                    } catch (Exception e) {
                        AppLogger.logException("OnLeaveGroup", e, GroupCreationFragment.this.getClass().getSimpleName(), true);
                    }
                }
            });
            searchInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}

                @Override
                public void afterTextChanged(Editable value) {
                    // Filters the current contacts by case-insensitive substring of the name; an
                    // empty query matches every contact.
                    final String searchText = value.toString();
                    filteredContacts = new ArrayList<>();
                    try {
                        for (int i = 0; i < contacts.size(); i++) {
                            if (contacts.get(i).lineName.toUpperCase().contains(searchText.toUpperCase())) {
                                filteredContacts.add(contacts.get(i));
                            }
                        }
                        // A fresh adapter replaces the old one on each change; checked states stay
                        // because rows read them from selectedMembers.
                        contactAdapter = new ContactAdapter(filteredContacts);
                        contactList.setAdapter(contactAdapter);
                    } catch (Exception e) {
                        AppLogger.logException("onBtnSearch", e, GroupCreationFragment.this.getClass().getSimpleName(), true);
                    }
                }
            });
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return rootView;
    }
}
