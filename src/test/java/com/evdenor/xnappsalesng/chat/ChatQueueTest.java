package com.evdenor.xnappsalesng.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdenor.xnappsalesng.activities.RouteHomeActivity;
import com.evdenor.xnappsalesng.khz.R;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import app.promotion.RouteRepository;
import app.sync.LoggedInApp;

/**
 * The chat between two salesmen of one company (tenant T1), each on his own route (R31, R32): each
 * login has the server declare the salesman's queue on the broker of this machine (.ci/run starts
 * it), and a message typed on the chat screen goes to the other's queue under the sender's own id,
 * where the other's chat listener takes it.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatQueueTest {

    private LoggedInApp app;

    @After
    public void tearDown() {
        app.stop();
        RouteRepository.routeKey = 0;
    }

    /** The salesman of route routeNumber, his server holding the company and both routes. */
    private static LoggedInApp login(int routeNumber) throws Exception {
        LoggedInApp app = new LoggedInApp();
        app.salesman.routeNumber = routeNumber;
        app.server.tables.get("RtTenantDetails").add("TenantID,TenantCode", 1, "T1");
        app.server.tables.get("RtLocationDetails").add("LocationID,LocationCode,TenantID", 5, "L5", 1);
        app.server.tables.get("RtRouteDetails").add("RouteNumber,RouteCode,RouteName", 31, "R31", "North")
                .add("RouteNumber,RouteCode,RouteName", 32, "R32", "South");
        app.server.tables.get("RtRouteControl").add("RouteKey,RouteNumber", 9, routeNumber);
        return app.login();
    }

    /**
     * North: route home → drawer's Chat → the contact South → two typed messages, which go to
     * South's queue under North's id. South's route home (its chat listener) takes them off his
     * queue before he ever opened the chat; his chat then shows them in North's conversation.
     */
    @Test
    public void messagesFromOneSalesmanShowInTheOthersChat() throws Exception {
        login(32).stop();
        // This device's own salesman logs in on a fresh install.
        RuntimeEnvironment.getApplication().getSharedPreferences("PREFS_XNAPPSALES", Context.MODE_PRIVATE).edit().clear().commit();
        ConnectionFactory factory = new ConnectionFactory();
        factory.setHost("localhost");
        try (Connection connection = factory.newConnection(); Channel channel = connection.createChannel()) {
            channel.queuePurge("T1_R32");
        }
        app = login(31);
        ChatActivity north = openChat(Robolectric.buildActivity(RouteHomeActivity.class).setup().get(), "South");
        for (String text : new String[] {"Van 7 is late", "Stock comes at 3"}) {
            ((TextView) north.findViewById(R.id.edtMessage)).setText(text);
            north.findViewById(R.id.btnSend).performClick();
        }
        app.stop();

        // South's device, a fresh install: his route home's listener takes both messages.
        RuntimeEnvironment.getApplication().getSharedPreferences("PREFS_XNAPPSALES", Context.MODE_PRIVATE).edit().clear().commit();
        app = login(32);
        RouteHomeActivity home = Robolectric.buildActivity(RouteHomeActivity.class).setup().get();
        for (int i = 0; i < 200 && !LoggedInApp.rows("SELECT COUNT(*) FROM ChatHistory").equals("2;"); i++) {
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
        RecyclerView messages = layout(openChat(home, "North").findViewById(R.id.lv_ChatList));

        assertEquals(2, messages.getChildCount());
        assertEquals("Van 7 is late", ((TextView) messages.getChildAt(0).findViewById(R.id.tv_msg)).getText().toString());
        assertEquals("Stock comes at 3", ((TextView) messages.getChildAt(1).findViewById(R.id.tv_msg)).getText().toString());
    }

    /**
     * The queue list holds the all-users queue "ALL", from which a notice came; the salesman has
     * written in that chat, which opens on the company's code. A long press on its row in the
     * chats tab and Yes clear that conversation.
     */
    @Test
    public void clearingTheAllUsersChatClearsTheConversationItOpens() throws Exception {
        app = login(31);
        LoggedInApp.db().execSQL("INSERT INTO xcUserList (QueueName, UserName, Description) VALUES ('ALL', 'All users', 'All users')");
        ChatDataAccess.insertChat(2, "ALL", "T1_R31", "Depot shut on Friday", System.currentTimeMillis(), false, 5, 4);
        ChatDataAccess.insertChat(1, "T1_R31", "T1", "Noted", System.currentTimeMillis(), false, -1, 0);
        RecyclerView rows = layout(openChats(Robolectric.buildActivity(RouteHomeActivity.class).setup().get()).findViewById(R.id.lvRoute));
        assertEquals("All users", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_MenuText)).getText().toString());
        rows.getChildAt(0).findViewById(R.id.llchat_Layout).performLongClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("", LoggedInApp.rows("SELECT Message FROM ChatHistory WHERE ChatTo = 'T1'"));
    }

    /** The drawer's Chat, then the contact named name in its list: the conversation it opens. */
    private static ChatActivity openChat(RouteHomeActivity home, String name) {
        ChatTabList chats = openChats(home);
        RecyclerView contacts = layout(chats.findViewById(R.id.lvSRoute));
        for (int i = 0; i < contacts.getChildCount(); i++) {
            View row = contacts.getChildAt(i);
            if (((TextView) row.findViewById(R.id.tv_MenuText)).getText().toString().equals(name)) {
                row.findViewById(R.id.llchat_Layout).performClick();
            }
        }
        return Robolectric.buildActivity(ChatActivity.class, shadowOf(chats).getNextStartedActivity()).setup().get();
    }

    /** The drawer's Chat: its tabs of chats and contacts. */
    private static ChatTabList openChats(RouteHomeActivity home) {
        home.navigationView.getMenu().performIdentifierAction(R.id.nav_chat, 0);
        ChatTabList chats = Robolectric.buildActivity(ChatTabList.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        return chats;
    }

    private static RecyclerView layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        return list;
    }
}
