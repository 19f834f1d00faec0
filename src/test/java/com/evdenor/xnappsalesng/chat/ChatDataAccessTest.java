/*
 * Stores messages through ChatDataAccess.insertChat into the rule's database, then checks what
 * loadChatData puts into the FileTypeClassifier singleton's message list for the conversation its
 * chatCode names.
 */
package com.evdenor.xnappsalesng.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.app.messaging.FileTypeClassifier;
import app.chat.ChatMessage;
import app.sales.AppConfig;
import app.sales.AppDatabaseRule;
import app.sales.RouteSettings;

import java.util.ArrayList;
import java.util.Calendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Ready for when the chat screens join with the knot (ChatDataAccess reaches GroupCreationFragment).
@RunWith(RobolectricTestRunner.class)
public class ChatDataAccessTest {

    @Rule
    public final AppDatabaseRule database = new AppDatabaseRule();

    /**
     * The open one-to-one chat loads both directions of that conversation only, with a day header
     * on the first message of each day.
     */
    @Test
    public void conversationLoadsWithDayHeaders() throws Exception {
        // Tenant S and route 001 match the S_001 code on one side of every inserted row.
        AppConfig.tenantCode = "S";
        RouteSettings.routeCode = "001";
        Calendar day = Calendar.getInstance();
        // Fixed at 10:00, so one and two hours later stay on the same day while 24 hours later
        // falls on the next.
        day.set(2024, Calendar.MARCH, 4, 10, 0, 0);
        long first = day.getTimeInMillis();

        ChatDataAccess.insertChat(1, "S_001", "S_002", "Order 1042 is ready", first, false, -1, 0);
        ChatDataAccess.insertChat(2, "S_002", "S_001", "Thanks", first + 3600000L, false, 7, 4);
        // Sent to S_003, another conversation, so the load leaves it out.
        ChatDataAccess.insertChat(1, "S_001", "S_003", "Another chat", first + 7200000L, false, -1, 0);
        ChatDataAccess.insertChat(1, "S_001", "S_002", "Next day", first + 86400000L, false, -1, 0);

        FileTypeClassifier chat = FileTypeClassifier.getInstance();
        // The singleton keeps its list between loads, so it is cleared first; chatCode names the
        // other party and groupMembers is empty.
        chat.chatCode = "S_002";
        chat.groupMembers = "";
        chat.messages.clear();
        ChatDataAccess.loadChatData();

        ArrayList<ChatMessage> messages = chat.messages;
        // Three of the four rows belong to S_002; headers fall on the first message and the next
        // day's, not on the reply an hour later.
        assertEquals(3, messages.size());
        assertEquals("Order 1042 is ready", messages.get(0).text);
        assertTrue(messages.get(0).showDate);
        assertEquals("S_002", messages.get(1).sender);
        assertFalse(messages.get(1).showDate);
        assertEquals("Next day", messages.get(2).text);
        assertTrue(messages.get(2).showDate);
    }
}
