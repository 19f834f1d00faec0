/*
 * Keeps the chat feature's local records (messages, groups, delivery statuses and the contact
 * list) in the ChatHistory, ChatGroup, MessageStatus and UserList tables, all reached through the
 * DatabaseManager singleton. The open conversation comes from shared FileTypeClassifier state: an
 * empty groupMembers list means a one-to-one chat, matched in both directions between chatCode and
 * the local identity tenantCode + "_" + routeCode, while a non-empty list means a group chat,
 * matched only by ChatTo equal to chatCode. insertChat writes a message and then calls
 * getInsertedId to read back its generated MessageSentID by its CurrentTimeMillis value. Every
 * method catches any Exception, logs it through AppLogger and falls back to a default result such
 * as false, an empty list, 0 or -1.
 */
package com.evdenor.xnappsalesng.chat;

import app.logging.AppLogger;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import app.chat.ChatMessage;

import app.model2.ChatEntry;

import app.util.CommonUtils;
import app.util.DatabaseManager;

import app.app.messaging.FileTypeClassifier;

import app.sales.AppConfig;
import app.sales.RouteSettings;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Holds only static methods with no fields of its own, so any state lives in the database or in
 * the FileTypeClassifier and config singletons.
 */
public final class ChatDataAccess {

    public static void insertGroup(String groupCode, String groupName, String adminCode, String members,
                                   String memberCodes, String createdDate) {
        try {
            ContentValues values = new ContentValues();
            values.put("GroupCode", groupCode);
            values.put("GroupName", groupName);
            values.put("Admin", adminCode);
            values.put("Members", members);
            values.put("MembersCode", memberCodes);
            values.put("CreateDate", createdDate);
            // Inserts a single ChatGroup row; no check is made here for an existing GroupCode, so
            // callers can use isGroupExists first to avoid duplicates.
            DatabaseManager.getInstance().getDatabase().insertRecord(values, "ChatGroup");
        } catch (Exception e) {
            AppLogger.logException("Exception in insertData ", e, "", true);
        }
    }

    public static void deleteChat() {
        try {
            String query;
            // The query shape depends on the chat kind: for a one-to-one chat both directions of
            // the conversation are removed, for a group chat every message sent to the group code
            // is removed, whoever sent it.
            if (FileTypeClassifier.getInstance().groupMembers.isEmpty())
                query = "DELETE FROM ChatHistory WHERE (ChatFrom = "
                        + DatabaseUtils.sqlEscapeString(FileTypeClassifier.getInstance().chatCode) + " AND ChatTo = "
                        + DatabaseUtils.sqlEscapeString(AppConfig.tenantCode + "_" + RouteSettings.routeCode)
                        + ") OR (ChatFrom = "
                        + DatabaseUtils.sqlEscapeString(AppConfig.tenantCode + "_" + RouteSettings.routeCode)
                        + " AND ChatTo = "
                        + DatabaseUtils.sqlEscapeString(FileTypeClassifier.getInstance().chatCode) + ")";
            else
                query = "DELETE FROM ChatHistory WHERE ChatTo = "
                        + DatabaseUtils.sqlEscapeString(FileTypeClassifier.getInstance().chatCode);
            // Any failure, including an empty singleton field, is caught below and only logged, so
            // nothing is deleted and the caller is not told.
            DatabaseManager.getInstance().getDatabase().executeNonQuery(query);
        } catch (Exception e) {
            AppLogger.logException("deleteChatData ", e, "", true);
        }
    }

    public static void deleteAllTables() {
        try {
            // Runs four separate statements with no transaction; if one throws, the later tables
            // are not cleared while the earlier ones already are.
            DatabaseManager.getInstance().getDatabase().executeNonQuery("DELETE FROM ChatHistory");
            DatabaseManager.getInstance().getDatabase().executeNonQuery("DELETE FROM ChatGroup");
            DatabaseManager.getInstance().getDatabase().executeNonQuery("DELETE FROM MessageStatus");
            DatabaseManager.getInstance().getDatabase().executeNonQuery("DELETE FROM UserList");
        } catch (Exception e) {
            AppLogger.logException("deleteTables ", e, "", true);
        }
    }

    public static boolean hasChatType(int messageId, int chatType) {
        Cursor cursor = null;
        int type = 0;
        try {
            // messageId is an int, so concatenating it cannot break the SQL text.
            String query = "SELECT ChatType FROM ChatHistory WHERE MessageSentID = " + messageId;
            cursor = DatabaseManager.getInstance().getDatabase().getRecordsByQuery(query);
            // Only the first matching row is checked, so the result is true when that row's
            // ChatType equals chatType, and false when no row matches, the types differ or the
            // query fails.
            if (cursor != null && cursor.moveToFirst()) {
                type = cursor.getInt(cursor.getColumnIndex("ChatType"));
                if (type == chatType)
                    return true;
            }
        } catch (Exception e) {
            AppLogger.logException("getChatType ", e, "", true);
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return false;
    }

    public static ArrayList<ChatEntry.Line> getContactList(boolean isGroup) {
        Cursor cursor = null;
        ArrayList<ChatEntry.Line> contactList = new ArrayList<>();
        new ChatEntry();
        try {
            String query = "SELECT * FROM UserList";
            cursor = DatabaseManager.getInstance().getDatabase().getRecordsByQuery(query);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String userName = cursor.getString(cursor.getColumnIndex("UserName"));
                    // In group mode the "ALL" entry is left out, since that name is only shown
                    // when picking a single contact.
                    if (!isGroup || !userName.equals("ALL")) {
                        ChatEntry.Line diversionDetail = new ChatEntry.Line();
                        String userCode = cursor.getString(cursor.getColumnIndex("UserCode"));
                        diversionDetail.lineCode = userCode;
                        diversionDetail.lineName = userName;
                        diversionDetail.lineNote = cursor.getString(cursor.getColumnIndex("UserNameA"));
                        // lineRank carries the raw UserType value; lineNote carries the UserNameA
                        // column.
                        diversionDetail.lineRank = cursor.getInt(cursor.getColumnIndex("UserType"));

                        // Group mode also drops users whose UserType is 3; for example rows (ALL,
                        // type 1), (Ann, type 3), (Bob, type 2) give all three entries when
                        // isGroup is false but only Bob when it is true.
                        if (!isGroup || cursor.getInt(cursor.getColumnIndex("UserType")) != 3)
                            contactList.add(diversionDetail);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            AppLogger.logException("getContactDetails ", e, "", true);
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return contactList;
    }

    public static int getInsertedId(String messageId) {
        String query;
        long sentMessageId = 0;
        try {
            // The message timestamp stored as CurrentTimeMillis serves as the lookup key for the
            // row's generated MessageSentID, so this lookup relies on that timestamp being the one
            // insertChat wrote.
            query = "SELECT MessageSentID FROM ChatHistory WHERE CurrentTimeMillis = "
                    + DatabaseUtils.sqlEscapeString(messageId);
            sentMessageId = DatabaseManager.getInstance().getDatabase().executeScalarLong(query);
        } catch (Exception e) {
            AppLogger.logException("getInsertedID", e, ChatDataAccess.class.getSimpleName(), true);
        }
        // Returns 0 when the query fails; the long result is narrowed to int.
        return (int) sentMessageId;
    }

    public static int getNewGroupId() {
        long groupId = 0;
        try {
            // COALESCE turns the NULL that MAX gives on an empty table into 0, so an empty
            // ChatGroup yields 1 and a highest GroupID of 7 yields 8.
            groupId = DatabaseManager.getInstance().getDatabase()
                    .executeScalarLong("SELECT COALESCE(MAX(GroupID), 0) AS cnt FROM ChatGroup");
        } catch (Exception e) {
            AppLogger.logException("getMaxNewGoupID", e, ChatDataAccess.class.getSimpleName(), true);
        }
        // The cast binds before the addition, so the narrowed value is incremented; on failure
        // groupId stays 0 and the result is 1.
        return (int) groupId + 1;
    }

    public static String getUserName(String code) {
        Cursor cursor = null;
        String userName = "";
        try {
            // Returns the first matching name, or an empty string when the code is not in UserList
            // or the query fails.
            String query = "SELECT UserName FROM UserList WHERE UserCode = " + DatabaseUtils.sqlEscapeString(code);
            cursor = DatabaseManager.getInstance().getDatabase().getRecordsByQuery(query);
            if (cursor != null && cursor.moveToFirst()) {
                userName = cursor.getString(cursor.getColumnIndex("UserName"));
            }
        } catch (Exception e) {
            AppLogger.logException("getUserName ", e, "", true);
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return userName;
    }

    public static void insertUserList(ArrayList<ContentValues> list) {
        try {
            // All rows go in as one transaction; success is marked only after every row has been
            // inserted.
            DatabaseManager.getInstance().getDatabase().beginTransaction();
            try {
                for (int row = 0; row < list.size(); row++)
                    DatabaseManager.getInstance().getDatabase().insertRecord(list.get(row), "UserList");
                DatabaseManager.getInstance().getDatabase().setTransactionSuccess();
            } finally {
                // endTransaction runs in finally even when an insert throws, and the exception is
                // then caught and logged by the outer handler.
                DatabaseManager.getInstance().getDatabase().endTransaction();
            }
        } catch (Exception e) {
            AppLogger.logException("insertBatchChat", e, "", true);
        }
    }

    public static int insertChat(int chatType, String chatFrom, String chatTo, String message,
                                 long messageId, boolean sentFile, int messageReceivedId, int messageStatus) {
        int sentMessageId = -1;
        try {
            ContentValues values = new ContentValues();
            values.put("ChatFrom", chatFrom);
            values.put("MessageReceivedID", messageReceivedId);
            values.put("ChatTo", chatTo);
            values.put("ChatType", chatType);
            // The message text is passed through CommonUtils.removeInvalidChars before storage, so
            // the stored text can differ from the argument.
            values.put("Message", CommonUtils.removeInvalidChars(message));
            // messageId doubles as the epoch-millisecond timestamp: it is formatted as yyyy-MM-dd
            // HH:mm:ss with US locale symbols in the device's default time zone, and also stored
            // raw in CurrentTimeMillis as the row's lookup key.
            String dateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(messageId));
            values.put("ChatDateTime", dateTime);
            values.put("CurrentTimeMillis", messageId);
            values.put("MessageStatus", messageStatus);
            values.put("SentFile", sentFile);
            // New rows always start with TransmitIndicator 0.
            values.put("TransmitIndicator", 0);
            DatabaseManager.getInstance().getDatabase().insertRecord(values, "ChatHistory");
            // Reads back the generated id by the timestamp just stored; the result stays -1 if the
            // insert or lookup throws, and is 0 when getInsertedId itself fails.
            sentMessageId = getInsertedId(String.valueOf(messageId));
        } catch (Exception e) {
            AppLogger.logException("Exception in insertData ", e, "", true);
        }
        return sentMessageId;
    }

    public static void insertMessageStatus(int messageId, int messageStatus, long statusTime, String receiverCode) {
        try {
            // The existence check keeps one row per receiver, message and status combination, so
            // repeated delivery reports for the same status are ignored.
            if (!isMessageStatusExists(receiverCode, messageId, messageStatus)) {
                ContentValues values = new ContentValues();
                values.put("MessageID", messageId);
                values.put("ReceiverCode", receiverCode);
                values.put("MessageStatus", messageStatus);
                values.put("StatusTime", statusTime);
                DatabaseManager.getInstance().getDatabase().insertRecord(values, "MessageStatus");
            }
        } catch (Exception e) {
            AppLogger.logException("Exception in insertMessageStatus ", e, "", true);
        }
    }

    public static boolean isChatAvailable() {
        Cursor cursor = null;
        int count = 0;
        try {
            // Counts every ChatHistory row, across all conversations, and answers whether there is
            // at least one.
            String query = "SELECT Count(MessageSentID) AS Available FROM ChatHistory";
            cursor = DatabaseManager.getInstance().getDatabase().getRecordsByQuery(query);
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getInt(cursor.getColumnIndex("Available"));
                if (count > 0)
                    return true;
            }
        } catch (Exception e) {
            AppLogger.logException("isChatAvailability ", e, "", true);
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return false;
    }

    public static boolean isGroupExists(String groupCode) {
        Cursor cursor = null;
        try {
            String query = "SELECT GroupCode FROM ChatGroup WHERE GroupCode = "
                    + DatabaseUtils.sqlEscapeString(groupCode);
            cursor = DatabaseManager.getInstance().getDatabase().getRecordsByQuery(query);
            // Uses the cursor's row count instead of moving to the first row; any match returns
            // true, and the finally block still closes the cursor.
            if (cursor != null && cursor.getCount() > 0) {
                return true;
            }
        } catch (Exception e) {
            AppLogger.logException("loadChatGroupDetails ", e, "", true);
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return false;
    }

    public static boolean isMessageStatusExists(String receiverCode, int messageId, int messageStatus) {
        Cursor cursor = null;
        int count = 0;
        try {
            // Matches on all three fields, so the same message may hold several status rows for
            // one receiver as long as each status value differs.
            String query = "SELECT Count(MessageID) Available FROM MessageStatus WHERE MessageID = " + messageId
                    + " AND ReceiverCode = " + DatabaseUtils.sqlEscapeString(receiverCode)
                    + " AND MessageStatus = " + messageStatus;
            cursor = DatabaseManager.getInstance().getDatabase().getRecordsByQuery(query);
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getInt(cursor.getColumnIndex("Available"));
                if (count > 0)
                    return true;
            }
        } catch (Exception e) {
            AppLogger.logException("isUsersExists ", e, "", true);
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return false;
    }

    public static boolean isUserExists(String userCode, int userType) {
        Cursor cursor = null;
        int count = 0;
        try {
            // A user counts as present only when both code and type match, so the same code with
            // another UserType returns false.
            String query = "SELECT Count(UserCode) AS Available FROM UserList WHERE UserCode = "
                    + DatabaseUtils.sqlEscapeString(userCode)
                    + " AND UserType = " + userType;
            cursor = DatabaseManager.getInstance().getDatabase().getRecordsByQuery(query);
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getInt(cursor.getColumnIndex("Available"));
                if (count > 0)
                    return true;
            }
        } catch (Exception e) {
            AppLogger.logException("isUsersExists ", e, "", true);
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return false;
    }

    public static void loadChatData() {
        Cursor cursor = null;
        Date lastDate = null;
        try {
            String query;
            // Builds the same conversation filter as deleteChat, here selecting the rows instead
            // of deleting them.
            if (FileTypeClassifier.getInstance().groupMembers.isEmpty())
                query = "SELECT * FROM ChatHistory WHERE (ChatFrom = "
                        + DatabaseUtils.sqlEscapeString(FileTypeClassifier.getInstance().chatCode)
                        + " AND ChatTo = "
                        + DatabaseUtils.sqlEscapeString(AppConfig.tenantCode + "_" + RouteSettings.routeCode)
                        + ") OR (ChatFrom = "
                        + DatabaseUtils.sqlEscapeString(AppConfig.tenantCode + "_" + RouteSettings.routeCode)
                        + " AND ChatTo = "
                        + DatabaseUtils.sqlEscapeString(FileTypeClassifier.getInstance().chatCode) + ")";
            else
                query = "SELECT * FROM ChatHistory WHERE ChatTo = "
                        + DatabaseUtils.sqlEscapeString(FileTypeClassifier.getInstance().chatCode);

            cursor = DatabaseManager.getInstance().getDatabase().getRecordsByQuery(query);
            // Rows are appended to the shared FileTypeClassifier messages list, which this method
            // does not clear, and arrive in whatever order the cursor returns them since the query
            // has no ORDER BY.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Date currentDate = null;
                    long messageId = cursor.getLong(cursor.getColumnIndex("CurrentTimeMillis"));
                    String message = cursor.getString(cursor.getColumnIndex("Message"));
                    int chatType = cursor.getInt(cursor.getColumnIndex("ChatType"));
                    int sentMessageId = cursor.getInt(cursor.getColumnIndex("MessageSentID"));
                    String from = cursor.getString(cursor.getColumnIndex("ChatFrom"));
                    int messageStatus = cursor.getInt(cursor.getColumnIndex("MessageStatus"));
                    boolean sentFile = cursor.getInt(cursor.getColumnIndex("SentFile")) != 0;

                    // Formatting to dd-MMM-yyyy and parsing back drops the time of day, so
                    // currentDate is midnight of the message's calendar day in the default time
                    // zone and locale.
                    SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy");
                    currentDate = formatter.parse(formatter.format(new Date(messageId)));
                    // The last flag marks the first message of a new day
                    if (lastDate != null) {
                        // The two comparisons together hold only when both dates are equal, so a
                        // message on the same day as the previous one gets the day flag false and
                        // one on a different day gets true.
                        if (lastDate.compareTo(currentDate) <= 0 && lastDate.compareTo(currentDate) >= 0) {
                            FileTypeClassifier.getInstance().messages.add(new ChatMessage(sentMessageId, messageId, false,
                                    from, false, message, sentFile, messageStatus, chatType, false));
                        } else {
                            FileTypeClassifier.getInstance().messages.add(new ChatMessage(sentMessageId, messageId, false,
                                    from, false, message, sentFile, messageStatus, chatType, true));
                        }
                        // On the same day lastDate already equals currentDate, so skipping the
                        // assignment changes nothing; continue in a do-while still runs
                        // moveToNext. For messages at 09:00 and 17:00 on one day and 08:00 the
                        // next, the flags come out true, false, true.
                        if (lastDate.compareTo(currentDate) == 0)
                            continue;
                    } else {
                        // The first row has no previous day to compare with, so it always carries
                        // the day flag true.
                        currentDate = formatter.parse(formatter.format(new Date(messageId)));
                        FileTypeClassifier.getInstance().messages.add(new ChatMessage(sentMessageId, messageId, false,
                                from, false, message, sentFile, messageStatus, chatType, true));
                    }
                    lastDate = currentDate;
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            AppLogger.logException("loadChatData ", e, "Xnapp Chat", true);
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
    }

    public static ArrayList<GroupCreationFragment.GroupRecord> loadChatGroup(String groupCode) {
        ArrayList<GroupCreationFragment.GroupRecord> groups = new ArrayList<>();
        Cursor cursor = null;
        try {
            String query = "SELECT * FROM ChatGroup WHERE GroupCode = " + DatabaseUtils.sqlEscapeString(groupCode);
            cursor = DatabaseManager.getInstance().getDatabase().getRecordsByQuery(query);
            // Only the first matching row is read, so the returned list holds at most one record,
            // or none when the code is unknown or the query fails.
            if (cursor != null && cursor.moveToFirst()) {
                new GroupCreationFragment();
                GroupCreationFragment.GroupRecord record = new GroupCreationFragment.GroupRecord();

                cursor.getString(cursor.getColumnIndex("GroupCode"));
                record.groupName = cursor.getString(cursor.getColumnIndex("GroupName"));
                record.adminCode = cursor.getString(cursor.getColumnIndex("Admin"));
                record.createDate = cursor.getString(cursor.getColumnIndex("Members"));
                record.memberCodes = cursor.getString(cursor.getColumnIndex("MembersCode"));
                cursor.getString(cursor.getColumnIndex("CreateDate"));
                groups.add(record);

            }
        } catch (Exception e) {
            AppLogger.logException("loadChatGroupDetails ", e, "", true);
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return groups;
    }

    public static ArrayList<Integer> loadUnreadMessageIds() {
        Cursor cursor = null;
        ArrayList<Integer> messageIDLists = new ArrayList<>();
        int messageId = 0;
        try {
            String query;
            // The one-to-one query takes rows sent by the peer with ChatType 2; the group query
            // takes rows addressed to the group with ChatType 5; both require MessageStatus 4.
            if (FileTypeClassifier.getInstance().groupMembers.isEmpty())
                query = "SELECT MessageReceivedID FROM ChatHistory WHERE MessageStatus = 4 AND ChatFrom = "
                        + DatabaseUtils.sqlEscapeString(FileTypeClassifier.getInstance().chatCode) + " AND ChatType = 2";
            else
                query = "SELECT MessageReceivedID FROM ChatHistory WHERE MessageStatus = 4 AND ChatTo = "
                        + DatabaseUtils.sqlEscapeString(FileTypeClassifier.getInstance().chatCode) + " AND ChatType = 5";
            cursor = DatabaseManager.getInstance().getDatabase().getRecordsByQuery(query);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // Collects MessageReceivedID values, not the local MessageSentID, so the list
                    // holds the ids carried by received messages.
                    messageId = cursor.getInt(cursor.getColumnIndex("MessageReceivedID"));
                    messageIDLists.add(messageId);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            AppLogger.logException("loadUnReadMessageID ", e, "Xnapp Chat", true);
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return messageIDLists;
    }

    public static void updateMessageStatus(int status, long sentMessageId) {
        try {
            // Despite its parameter name, sentMessageId is matched against CurrentTimeMillis, the
            // timestamp that insertChat stored for the row.
            String query = "UPDATE ChatHistory SET MessageStatus = " + status
                    + " WHERE CurrentTimeMillis = '" + sentMessageId + "'";
            DatabaseManager.getInstance().getDatabase().executeNonQuery(query);
        } catch (Exception e) {
            AppLogger.logException("updateChatData ", e, "", true);
        }
    }

    public static void updateMessageStatusByField(String columnName, int columnValue, int status) {
        try {
            // The column to match is chosen by the caller and written straight into the statement,
            // so it must be a real ChatHistory column name.
            String query = "UPDATE ChatHistory SET MessageStatus = " + status
                    + " WHERE " + columnName + " = " + columnValue;
            DatabaseManager.getInstance().getDatabase().executeNonQuery(query);
        } catch (Exception e) {
            AppLogger.logException("updateChatData ", e, "", true);
        }
    }

    public static void updateGroup(String groupCode, String members, String memberCodes) {
        try {
            ContentValues values = new ContentValues();
            values.put("Members", members);
            values.put("MembersCode", memberCodes);
            // Only the member name and member code columns are rewritten; the group code goes in
            // as a bound argument, and a code with no row updates nothing without raising an
            // error.
            DatabaseManager.getInstance().getDatabase().updateData(values, "ChatGroup",
                    "GroupCode=?", new String[]{groupCode});
        } catch (Exception e) {
            AppLogger.logException("Exception in updateGroup ", e, "", true);
        }
    }
}
