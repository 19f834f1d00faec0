package app.chat;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.logging.AppLogger;
import app.app.messaging.FileTypeClassifier;
import app.model2.ChatEntry;
import app.sales.AppSettings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import com.evdenor.xnappsalesng.chat.GroupCreationFragment;
import com.evdenor.xnappsalesng.khz.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Lists chat groups with their last message, unread count and time, and opens a group chat on tap.
 * GroupItemClickListener reads this fragment's lists and search flag to resolve a tapped position.
 */
public class ChatGroupListFragment extends Fragment {

    public RecyclerView groupList;
    public ArrayList<ChatEntry> groups;
    public ArrayList<ChatEntry> filteredGroups;
    /**
     * While true, GroupItemClickListener looks up taps in filteredGroups instead of groups, so
     * this must match the list the adapter currently shows.
     */
    public boolean searching = false;
    public FloatingActionButton addButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView;
        AppLogger.trace("onCreateView", this.getClass().getSimpleName(), 4, "NAV", false);
        rootView = inflater.inflate(R.layout.fragment_salesman, container, false);
        groupList = (RecyclerView)rootView.findViewById(R.id.lvRoute);
        groupList.setLayoutManager(new LinearLayoutManager(getActivity()));
        addButton = (FloatingActionButton)rootView.findViewById(R.id.fabBtn);
        addButton.setVisibility(View.VISIBLE);
        // Opens the group-creation dialog with "UserList" as the calling class and an empty group
        // code.
        addButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                GroupCreationFragment groupCreationDialog = new GroupCreationFragment();
                Bundle args = new Bundle();
                args.putString("arg_CallingClass", "UserList");
                args.putString("arg_GroupCode", "");

                groupCreationDialog.setArguments(args);
                groupCreationDialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                groupCreationDialog.show(fragmentManager, "dialog");
            }
        });

        return rootView;
    }

    /**
     * Reloads the groups from the database on every resume and replaces the adapter with the full
     * list.
     */
    @Override
    public void onResume() {
        super.onResume();
        Cursor cursor = null;
        ArrayList<ChatEntry> loadedGroups = new ArrayList<>();
        try {
            // One row per ChatGroup. UnRead counts history rows sent to the group with
            // MessageStatus 4 and ChatType 4 or 5. Message is the newest history text of type 3, 4
            // or 5, or '' when there is none. CurrentTimeMillis comes only from types 4 and 5, so
            // a type-3 message changes the preview but not the shown time. Groups without history
            // fall back to CreateDate for sorting.
            cursor = AppSettings.getInstance().getDatabase().getRecordsByQuery("SELECT CG.GroupCode AS UserCode, CG.GroupName AS UserName,CG.GroupName AS UserNameA, CG.Admin AS Admin, CG.Members AS Members, CG.MembersCode AS MembersCode,  CG.CreateDate AS CreateDate, 0 AS UserType, (SELECT COUNT(MessageReceivedID) FROM ChatHistory WHERE MessageStatus = 4 AND ChatType IN (4,5) AND ChatTo = CG.GroupCode) AS UnRead,  COALESCE(ChatDateTime,CG.CreateDate) AS SortTime, COALESCE((SELECT Message FROM ChatHistory WHERE ChatType IN (4,5,3) AND ChatTo = CG.GroupCode ORDER BY ChatDateTime DESC LIMIT 1), '') AS Message, COALESCE((SELECT COALESCE(CurrentTimeMillis,0) FROM ChatHistory WHERE ChatType IN (4,5) AND ChatTo = CG.GroupCode ORDER BY ChatDateTime DESC LIMIT 1), '') AS CurrentTimeMillis FROM ChatGroup AS CG LEFT OUTER JOIN ChatHistory AS CH ON CG.GroupCode = CH.ChatTo  GROUP BY CG.GroupCode ORDER BY SortTime DESC");

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        ChatEntry item = new ChatEntry();
                        item.code = cursor.getString(cursor.getColumnIndex("UserCode"));
                        item.name = cursor.getString(cursor.getColumnIndex("UserName"));
                        item.description = cursor.getString(cursor.getColumnIndex("Members"));
                        String type = cursor.getString(cursor.getColumnIndex("Admin"));
                        String memberscode = cursor.getString(cursor.getColumnIndex("MembersCode"));
                        String create = cursor.getString(cursor.getColumnIndex("CreateDate"));
                        // UserType is the constant 0 in the query, so quantity is always 0 for
                        // group rows.
                        item.quantity = cursor.getInt(cursor.getColumnIndex("UserType"));
                        item.index = cursor.getInt(cursor.getColumnIndex("UnRead"));
                        item.source = cursor.getString(cursor.getColumnIndex("Message")); //Message
                        String sort = cursor.getString(cursor.getColumnIndex("SortTime"));

                        // Rows with no type 4 or 5 message carry '' here, which reads as 0;
                        // formatSortTime then shows no time.
                        item.timestamp = cursor.getLong(cursor.getColumnIndex("CurrentTimeMillis"));

                        loadedGroups.add(item);

                    } while (cursor.moveToNext());
                }

            }

        } catch (Exception ex) {
            // A failure mid-read is only logged, and the rows read before it are still shown.
            AppLogger.logException("loadChatGroup ", ex, "", true);
        } finally {
            if (cursor != null) {
                if (!cursor.isClosed())
                    cursor.close();
            }
        }
        groups = loadedGroups;


        groupList.setAdapter(new GroupAdapter(groups));
    }

    /**
     * Case-insensitive substring match on the group name; an empty text keeps every group.
     */
    public void filterGroups(String textString) {
        searching = true;
        filteredGroups = new ArrayList<ChatEntry>();
        try {
            for (int i = 0; i < groups.size(); i++) {
                String value = groups.get(i).name.toUpperCase();
                if (value.contains(textString.toUpperCase())) {
                    filteredGroups.add(groups.get(i));
                }

            }
            // A new adapter over filteredGroups keeps adapter positions in line with what
            // GroupItemClickListener reads while searching.
            groupList.setAdapter(new GroupAdapter(filteredGroups));
        } catch (Exception ex) {
            AppLogger.logException("searchList", ex, this.getClass().getSimpleName(), true);
        }

    }
    // Shows only the time for today's messages, otherwise the date.
    private String formatSortTime(long time) {
        // A time of 0, or any formatting failure, gives an empty string.
        if (time != 0) {
            SimpleDateFormat df = null;
            try {
                df = new SimpleDateFormat("HH:mm");
                DateFormat format = new SimpleDateFormat("dd/MM/yy");

                DateFormat curformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String currentformat = curformat.format(new Date(time));
                Date currentdate = curformat.parse(currentformat);

                // Formatting to "dd/MM/yy" and parsing back drops the time of day, so the check is
                // by calendar day in the default time zone. For example, a message at 09:05 today
                // shows "09:05", while one from an earlier day shows only its day, month and
                // two-digit year.
                String nowDate = format.format(new Date(time));
                Date fmDate = format.parse(nowDate);
                String today = format.format(new Date(System.currentTimeMillis()));
                Date todayDate = format.parse(today);
                if (fmDate.compareTo(todayDate) != 0)
                    return format.format(fmDate);
                else
                    return df.format(currentdate);
            } catch (Exception ex) {
                AppLogger.logException("setTime", ex, this.getClass().getSimpleName(), true);
            }

        }
        return "";
    }


    /**
     * Adapter over whichever list it is given: groups or filteredGroups.
     */
    public final class GroupAdapter extends RecyclerView.Adapter {
        // Outer fragment, used by the item click listener.
        public final ChatGroupListFragment fragment = ChatGroupListFragment.this;
        public ArrayList<ChatEntry> items=new ArrayList<>();
        public View inflatedView;

        public GroupAdapter(ArrayList<ChatEntry> data){
            super();
            items=data;
        }
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            try {
                inflatedView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.chat_lv_layout, parent, false);
            }catch (Exception ex){
                AppLogger.logException("onCreateViewHolder",ex,"RouteAdapter",true);
            }
            return new GroupViewHolder(inflatedView);
        }
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            GroupViewHolder vh = (GroupViewHolder) holder;
            try {
                vh.nameText.setText(items.get(position).name);
                String messagetype = FileTypeClassifier.getInstance().classify(items.get(position).source);
                // Every branch sets both the icon visibility and messageText, because a recycled
                // holder still carries the previous row's values. Media messages show a fixed
                // label instead of the stored text.
                switch (messagetype) {
                    case "Image": {
                        vh.messageText.setText("Photo");
                        vh.iconImage.setImageResource(R.drawable.media);
                        vh.iconImage.setVisibility(View.VISIBLE);
                        break;
                    }

                    case "Video": {
                        vh.messageText.setText("Video");
                        vh.iconImage.setVisibility(View.VISIBLE);
                        vh.iconImage.setImageResource(R.drawable.lv_icon_media);
                        break;
                    }
                    case "Files": {
                        vh.messageText.setText("File");
                        vh.iconImage.setVisibility(View.VISIBLE);
                        vh.iconImage.setImageResource(R.drawable.menu_icon_reports);
                        break;
                    }
                    default: {
                        vh.iconImage.setVisibility(View.GONE);
                        vh.messageText.setText(items.get(position).source);
                        break;
                    }
                }

                // index holds the UnRead count; the badge is hidden at 0.
                if (items.get(position).index > 0) {
                    vh.unreadText.setVisibility(View.VISIBLE);
                    vh.unreadText.setText(String.valueOf(items.get(position).index));
                } else
                    vh.unreadText.setVisibility(View.GONE);
                vh.timeText.setText(formatSortTime(items.get(position).timestamp));

                // A group with an empty Members value gets the supervisor avatar and dot, since
                // quantity is always 0 from onResume. Any other group gets the group avatar.
                vh.dotImage.setVisibility(View.GONE);
                if(items.get(position).description.equals(""))
                {
                    if(items.get(position).quantity != 1)
                    {
                        vh.dotImage.setVisibility(View.VISIBLE);
                        BitmapLoader bitmapLoader = new BitmapLoader(getActivity());
                        android.graphics.Bitmap avatarBitmap = bitmapLoader.loadBitmap(R.drawable.chat_supervisor_avater);
                        vh.avatarImage.setImageBitmap(avatarBitmap);
                        BitmapLoader dotLoader = new BitmapLoader(getActivity());
                        android.graphics.Bitmap dotBitmap = dotLoader.loadBitmap(R.drawable.supervisor_dot);
                        vh.dotImage.setImageBitmap(dotBitmap);
                    }
                    else
                    {
                        BitmapLoader bitmapLoader = new BitmapLoader(getActivity());
                        android.graphics.Bitmap avatarBitmap = bitmapLoader.loadBitmap(R.drawable.chat_avatar);
                        vh.avatarImage.setImageBitmap(avatarBitmap);

                    }
                }
                else
                {
                    BitmapLoader bitmapLoader = new BitmapLoader(getActivity());
                    android.graphics.Bitmap avatarBitmap = bitmapLoader.loadBitmap(R.drawable.chat_group_avatar);
                    vh.avatarImage.setImageBitmap(avatarBitmap);
                }

                // The listener is replaced on every bind so its captured position belongs to the
                // row now shown.
                vh.chatLayout.setOnClickListener(new GroupItemClickListener(this, position));
            }
            catch(Exception ex){
                AppLogger.logException("onBindViewHolder",ex,"RouteAdapter",true);
            }
        }
        @Override
        public int getItemCount() {
            return items.size();
        }


        /**
         * Holds the views of one chat_lv_layout row.
         */
        public final class GroupViewHolder extends RecyclerView.ViewHolder{
            public final TextView nameText;
            public final TextView unreadText;
            public final TextView messageText;
            public final TextView timeText;
            public final ImageView avatarImage;
            public final ImageView iconImage;
            public final LinearLayout chatLayout;
            public final ImageView dotImage;

            public  GroupViewHolder(View view) {
                super(view);
                chatLayout = (LinearLayout) view.findViewById(R.id.llchat_Layout);
                nameText = (TextView) view.findViewById(R.id.tv_MenuText);
                unreadText = (TextView) view.findViewById(R.id.tv_unreadmsg);
                messageText = (TextView) view.findViewById(R.id.tv_Menu_Msg);
                timeText = (TextView) view.findViewById(R.id.tv_time);
                avatarImage = (ImageView) view.findViewById(R.id.iv_menuIcon);
                iconImage = (ImageView) view.findViewById(R.id.ivRecieve);
                dotImage = (ImageView) view.findViewById(R.id.iv_menuDot);

            }
        }
    }

}
