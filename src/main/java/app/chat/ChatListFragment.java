/*
 * Shows the list of chats with users in a RecyclerView, reloading it from the local database on
 * every resume. onCreateView inflates the layout and gives the list a linear layout manager.
 * onResume runs one SQL query, turns each row into a ChatEntry, keeps the full list in allChats
 * and installs a new ChatListAdapter. filterChats narrows allChats by name, so it depends on
 * onResume having filled allChats first. The adapter binds each entry to a ChatViewHolder, using
 * formatTime for the time column and FileTypeClassifier to label media messages.
 */
package app.chat;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.logging.AppLogger;

import app.app.messaging.FileTypeClassifier;

import app.model2.ChatEntry;

import app.util.SyncState;

import com.evdenor.xnappsalesng.khz.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ChatListFragment extends Fragment {

  /**
   * Returns HH:mm when the timestamp falls on today's date and dd/MM/yy otherwise; for example, a
   * message sent today at 14:05 gives "14:05". Both days go through dd/MM/yy and are parsed back,
   * so only the calendar day is compared. A timestamp of 0 gives an empty string, and so does any
   * error, which is logged under the fragment's class name.
   */
  public static String formatTime(ChatListFragment chatListFragment, long timeStamp) {
    String time = "";
    try {
      if (timeStamp != 0) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        SimpleDateFormat sdate = new SimpleDateFormat("dd/MM/yy");
        SimpleDateFormat sdate01 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Formatting and parsing with this pattern drops the milliseconds; only the hour and
        // minute of the result are shown.
        Date date = sdate01.parse(sdate01.format(new Date(timeStamp)));
        Date seldate = sdate.parse(sdate.format(new Date(timeStamp)));
        Date currentDate = sdate.parse(sdate.format(new Date(System.currentTimeMillis())));
        if (seldate.compareTo(currentDate) != 0) {
          String todDate = sdate.format(seldate);
          time = todDate;
        } else {
          String currentTime = sdf.format(date);
          time = currentTime;
        }
      }
    } catch (Exception ex) {
      AppLogger.logException("setTime", ex, chatListFragment.getClass().getSimpleName(), true);
    }
    return time;
  }

  /**
   * Found in onCreateView; onResume and filterChats replace its adapter.
   */
  public RecyclerView chatList;
  public boolean searching = false;
  /**
   * Every entry loaded by the last onResume; filterChats searches this list.
   */
  public ArrayList<ChatEntry> allChats;
  public ArrayList<ChatEntry> filteredChats;

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    AppLogger.trace("onCreateView", this.getClass().getSimpleName(), 4, "NAV", false);
    // Passing false leaves the view unattached, because the fragment framework adds the returned
    // view to the container itself.
    View currentView = inflater.inflate(R.layout.fragment_salesman, container, false);

    chatList = (RecyclerView) currentView.findViewById(R.id.lvRoute);
    getActivity();
    chatList.setLayoutManager(new LinearLayoutManager(getActivity()));

    return currentView;
  }


  @Override
  public final void onResume() {
    super.onResume();
    // Rows are read into a local list, so allChats is replaced only after the cursor has been
    // read.
    ArrayList<ChatEntry> tempChatList = new ArrayList<>();
    Cursor chatCursor = null;
    try {
      // The inner join drops users with no type 1 or 2 history, and GROUP BY gives one row per
      // user name. UnRead counts that user's type-2 messages with status 4. SortTime, Message and
      // CurrentTimeMillis come from the newest such message, or an empty string. Rows are sorted
      // newest first.
      String QURY_SelectChat = " SELECT UL.UserCode, UL.UserName, UL.UserNameA, '' AS Admin, '' AS Members, '' AS MembersCode, '' AS CreateDate, UL.UserType, " +
          "(SELECT COUNT(MessageReceivedID) FROM ChatHistory WHERE MessageStatus = 4 AND ChatType = 2 AND ChatFrom = UL.UserCode) AS UnRead, " +
          "COALESCE((SELECT ChatDateTime FROM ChatHistory WHERE ChatType IN (1,2) AND (ChatFrom = UL.UserCode OR ChatTo = UL.UserCode) ORDER BY ChatDateTime DESC LIMIT 1), '') AS SortTime, " +
          "COALESCE((SELECT Message FROM ChatHistory WHERE ChatType IN (1,2) AND (ChatFrom = UL.UserCode OR ChatTo= UL.UserCode) ORDER BY ChatDateTime DESC LIMIT 1), '') AS Message, " +
          "COALESCE((SELECT CurrentTimeMillis FROM ChatHistory WHERE ChatType IN (1,2) AND (ChatFrom = UL.UserCode OR ChatTo= UL.UserCode)  ORDER BY ChatDateTime DESC LIMIT 1), '') AS CurrentTimeMillis " +
          "FROM UserList AS UL INNER JOIN ChatHistory AS CH ON CH.ChatType IN (1,2) AND (CH.ChatFrom = UL.UserCode OR ChatTo = UL.UserCode) GROUP BY UL.UserName ORDER BY SortTime DESC";
      chatCursor = SyncState.getInstance().getXsdDbAdapter().getRecordsByQuery(QURY_SelectChat);
      // If the cursor is null or the result is empty, the list stays empty and the adapter is
      // still installed, so the screen shows no rows.
      if (chatCursor != null && chatCursor.moveToFirst()) {
        do {
          String code = "", name = "", admin = "", members = "", membersCode = "", createDate = "", lastMessage = "", sortTime = "";
          int type = 0, unread = 0;
          long timeStamp = 0L;
          ChatEntry chat = new ChatEntry();
          // Columns are looked up by name, so the aliases in the SELECT must keep these exact
          // spellings.
          code = chatCursor.getString(chatCursor.getColumnIndex("UserCode"));
          name = chatCursor.getString(chatCursor.getColumnIndex("UserName"));
          admin = chatCursor.getString(chatCursor.getColumnIndex("Admin"));
          members = chatCursor.getString(chatCursor.getColumnIndex("Members"));
          membersCode = chatCursor.getString(chatCursor.getColumnIndex("MembersCode"));
          createDate = chatCursor.getString(chatCursor.getColumnIndex("CreateDate"));
          type = chatCursor.getInt(chatCursor.getColumnIndex("UserType"));
          unread = chatCursor.getInt(chatCursor.getColumnIndex("UnRead"));
          lastMessage = chatCursor.getString(chatCursor.getColumnIndex("Message"));
          sortTime = chatCursor.getString(chatCursor.getColumnIndex("SortTime"));
          timeStamp = chatCursor.getLong(chatCursor.getColumnIndex("CurrentTimeMillis"));
          // ChatEntry fields are reused here: description holds the members, index the unread
          // count, quantity the user type and source the last message.
          chat.code = code;
          chat.name = name;
          chat.description = members;
          chat.index = unread;
          chat.quantity = type;
          chat.source = lastMessage;
          chat.timestamp = timeStamp;
          tempChatList.add(chat);
        } while (chatCursor.moveToNext());
      }
    } catch (Exception e) {
      AppLogger.logException("loadChatGroup ", e, "", true);
    } finally {
      // Closing in finally releases the cursor whether the read succeeds or fails.
      if (chatCursor != null && !chatCursor.isClosed()) {
        chatCursor.close();
      }
    }
    allChats = tempChatList;
    getActivity();
    // A new adapter on each resume picks up messages and unread counts that changed while the
    // screen was hidden.
    chatList.setAdapter(new ChatListAdapter(tempChatList));
  }


  /**
   * Keeps the entries whose name contains the filter, ignoring case. An empty filter keeps every
   * entry. allChats itself is not changed, so a later call can widen the search again.
   */
  public final void filterChats(String filter) {
    searching = true;
    filteredChats = new ArrayList<ChatEntry>();
    try {
      for (int i = 0; i < allChats.size(); i++) {
        if (allChats.get(i).name.toUpperCase().contains(filter.toUpperCase()))

          filteredChats.add(allChats.get(i));
      }

      getActivity();
      chatList.setAdapter(new ChatListAdapter(filteredChats));
    } catch (Exception localException) {
      AppLogger.logException("searchList", localException, getClass().getSimpleName(), true);
    }
  }

  /**
   * Shows a fixed list of entries; each reload or filter builds a new adapter instead of changing
   * this list.
   */
  public final class ChatListAdapter extends RecyclerView.Adapter {
    public final ChatListFragment fragment = ChatListFragment.this;
    public ArrayList<ChatEntry> chats = new ArrayList();
    public View itemLayout;

    public ChatListAdapter(ArrayList<ChatEntry> chats) {
      this.chats = chats;
    }


    @Override
    public final int getItemCount() {
      return chats.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      // Rows are recycled, so each branch below sets the icon's visibility and the text again.
      ChatViewHolder itemHolder = (ChatViewHolder) holder;
      try {
        String source = chats.get(position).source;
        itemHolder.title.setText(chats.get(position).name);
        // Media kinds get a fixed label and icon in place of the raw text. Any other result shows
        // the text itself with no icon.
        switch (FileTypeClassifier.getInstance().classify(source)) {
          case "Image":
            itemHolder.lastMessage.setText("Photo");
            itemHolder.typeIcon.setImageResource(R.drawable.media);
            itemHolder.typeIcon.setVisibility(View.VISIBLE);
            break;
          case "Video":
            itemHolder.lastMessage.setText("Video");
            itemHolder.typeIcon.setVisibility(View.VISIBLE);
            itemHolder.typeIcon.setImageResource(R.drawable.lv_icon_media);
            break;
          case "Files":
            itemHolder.lastMessage.setText("File");
            itemHolder.typeIcon.setVisibility(View.VISIBLE);
            itemHolder.typeIcon.setImageResource(R.drawable.menu_icon_reports);
            break;
          default:
            itemHolder.typeIcon.setVisibility(View.GONE);
            itemHolder.lastMessage.setText(source);
        }
        // index holds the unread count, so the badge appears only when the count is above zero.
        if (chats.get(position).index > 0) {
          itemHolder.unreadBadge.setVisibility(View.VISIBLE);
          itemHolder.unreadBadge.setText(String.valueOf(chats.get(position).index));
        } else {
          itemHolder.unreadBadge.setVisibility(View.GONE);
        }
        itemHolder.timeText.setText(formatTime(ChatListFragment.this, chats.get(position).timestamp));

        // The dot is hidden first so that a recycled row never keeps the dot from an earlier
        // entry.
        itemHolder.dotIcon.setVisibility(View.GONE);
        // An entry with no members gets a user avatar: a user type other than 1 adds the
        // supervisor avatar and dot. Entries with members get the group avatar.
        if (chats.get(position).description.equals("")) {
          if (chats.get(position).quantity != 1) {
            itemHolder.dotIcon.setVisibility(View.VISIBLE);
            itemHolder.avatar.setImageBitmap(new BitmapLoader(ChatListFragment.this.getActivity()).loadBitmap(R.drawable.chat_supervisor_avater));
            itemHolder.dotIcon.setImageBitmap(new BitmapLoader(ChatListFragment.this.getActivity()).loadBitmap(R.drawable.supervisor_dot));
          } else {
            itemHolder.avatar.setImageBitmap(new BitmapLoader(ChatListFragment.this.getActivity()).loadBitmap(R.drawable.chat_avatar));
          }
        } else {
          itemHolder.avatar.setImageBitmap(new BitmapLoader(ChatListFragment.this.getActivity()).loadBitmap(R.drawable.chat_group_avatar));
        }
        // The listeners capture this position, so they are set again on every bind to match the
        // row's current entry.
        itemHolder.container.setOnClickListener(new ChatItemClickListener(this, position));
        itemHolder.container.setOnLongClickListener(new ChatItemLongClickListener(this, position));
      } catch (Exception localException) {
        localException.printStackTrace();
      }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      try {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        itemLayout = inflater.inflate(R.layout.chat_lv_layout, parent, false);
      } catch (Exception e) {
        AppLogger.logException("onCreateViewHolder", e, "RouteAdapter", true);
      }
      return new ChatViewHolder(itemLayout);
    }

    public final class ChatViewHolder extends RecyclerView.ViewHolder {
      public final TextView title;
      public final TextView lastMessage;
      public final TextView timeText;
      public final TextView unreadBadge;
      public final ImageView typeIcon;
      public final ImageView dotIcon;
      public final ImageView avatar;
      public final LinearLayout container;

      /**
       * Each child view is looked up once here, so binding only sets values on these cached
       * references.
       */
      public ChatViewHolder(View item) {
        super(item);
        title = item.findViewById(R.id.tv_MenuText);
        unreadBadge = item.findViewById(R.id.tv_unreadmsg);
        lastMessage = item.findViewById(R.id.tv_Menu_Msg);
        timeText = item.findViewById(R.id.tv_time);
        avatar = item.findViewById(R.id.iv_menuIcon);
        typeIcon = item.findViewById(R.id.ivRecieve);
        dotIcon = item.findViewById(R.id.iv_menuDot);
        container = item.findViewById(R.id.llchat_Layout);
      }
    }

  }
}
