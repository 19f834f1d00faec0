package com.evdenor.xnappsalesng.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdenor.xnappsalesng.activities.RouteHomeActivity;
import com.evdenor.xnappsalesng.khz.R;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.GetResponse;

import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.promotion.RouteRepository;
import app.sync.LoggedInApp;

/**
 * The chat between two salesmen of one company (tenant T1), each on his own route (R31, R32): each
 * login has the server declare the salesman's queue on the broker of this machine (.ci/run starts
 * it), and a message typed on the chat screen goes to the other's queue under the sender's own id.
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

    /** Route home → drawer's Chat → the contact South → a typed message: it waits in South's queue, sent by North's id. */
    @Test
    public void messageFromOneSalesmanReachesTheOthersQueue() throws Exception {
        login(32).stop();
        // This device's own salesman logs in on a fresh install.
        RuntimeEnvironment.getApplication().getSharedPreferences("PREFS_XNAPPSALES", Context.MODE_PRIVATE).edit().clear().commit();
        ConnectionFactory factory = new ConnectionFactory();
        factory.setHost("localhost");
        try (Connection connection = factory.newConnection(); Channel channel = connection.createChannel()) {
            channel.queuePurge("T1_R32");
            app = login(31);

            RouteHomeActivity home = Robolectric.buildActivity(RouteHomeActivity.class).setup().get();
            home.navigationView.getMenu().performIdentifierAction(R.id.nav_chat, 0);
            ChatTabList chats = Robolectric.buildActivity(ChatTabList.class, shadowOf(home).getNextStartedActivity()).setup().get();
            ShadowLooper.idleMainLooper();
            RecyclerView contacts = chats.findViewById(R.id.lvSRoute);
            contacts.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            contacts.layout(0, 0, 1000, 2000);
            for (int i = 0; i < contacts.getChildCount(); i++) {
                View row = contacts.getChildAt(i);
                if (((TextView) row.findViewById(R.id.tv_MenuText)).getText().toString().equals("South")) {
                    row.findViewById(R.id.llchat_Layout).performClick();
                }
            }
            ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(chats).getNextStartedActivity()).setup().get();
            ((TextView) chat.findViewById(R.id.edtMessage)).setText("Van 7 is late");
            chat.findViewById(R.id.btnSend).performClick();

            GetResponse delivery = channel.basicGet("T1_R32", true);
            assertEquals("Van 7 is late", new String(delivery.getBody(), StandardCharsets.UTF_8));
            assertEquals("T1_R31", delivery.getProps().getHeaders().get("Sender").toString());
        }
    }
}
