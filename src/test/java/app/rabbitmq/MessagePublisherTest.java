package app.rabbitmq;

import static org.junit.Assert.assertEquals;

import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.GetResponse;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Needs the RabbitMQ broker on this machine (.ci/run starts it), with its guest account. */
@RunWith(RobolectricTestRunner.class)
public class MessagePublisherTest {

    /** A chat message, with the headers the receivers read, reaches the queues bound to its key. */
    @Test
    public void chatMessageReachesTheBoundQueue() throws Exception {
        ConnectionFactory factory = new ConnectionFactory();
        factory.setHost("localhost");
        try (Connection connection = factory.newConnection(); Channel channel = connection.createChannel()) {
            channel.exchangeDeclare("xnapp.chat.test", "topic");
            String queue = channel.queueDeclare().getQueue();
            channel.queueBind(queue, "xnapp.chat.test", "S002");
            MessagePublisher publisher = new MessagePublisher("localhost", 5672, "guest", "guest", "/", "xnapp.chat.test");
            HashMap<String, Object> headers = new HashMap<>();
            headers.put("Sender", "S001");
            headers.put("ChatStatus", 4);

            assertEquals(4, publisher.publish("Order 1042 is ready", "S002", 4, headers));

            GetResponse delivery = channel.basicGet(queue, true);
            assertEquals("Order 1042 is ready", new String(delivery.getBody(), StandardCharsets.UTF_8));
            assertEquals("S001", delivery.getProps().getHeaders().get("Sender").toString());
        }
    }

    /** Without a broker the message type comes back negated, so the chat keeps it unsent. */
    @Test
    public void unreachableBrokerGivesTheNegatedType() throws Exception {
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        MessagePublisher publisher = new MessagePublisher("localhost", closedPort, "guest", "guest", "/", "xnapp.chat.test");

        assertEquals(-4, publisher.publish("hello", "S002", 4, new HashMap()));
    }
}
