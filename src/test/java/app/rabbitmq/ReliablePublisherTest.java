/*
 * Publishes one tracking message through ReliablePublisher to a local broker and checks that it
 * arrives on a queue bound with the key made from SyncState's sqlConnectionName and the kind
 * "location". The test declares its own topic exchange and a server-named queue on a separate
 * connection, so the publisher's delivery can be read back with basicGet. The true result of
 * publishMessage stands for the broker's confirmation.
 */
package app.rabbitmq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.util.SyncState;

import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.GetResponse;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Needs the RabbitMQ broker on this machine, as MessagePublisherTest does. */
@RunWith(RobolectricTestRunner.class)
public class ReliablePublisherTest {

    /** A tracking message goes out under the company connection name and is confirmed by the broker. */
    @Test
    public void trackingMessageIsConfirmedUnderTheConnectionName() throws Exception {
        ConnectionFactory factory = new ConnectionFactory();
        factory.setHost("localhost");
        try (Connection connection = factory.newConnection(); Channel channel = connection.createChannel()) {
            channel.exchangeDeclare("xnapp.tracking.test", "topic");
            String queue = channel.queueDeclare().getQueue();
            // Set before publishing, so the message's routing key "XNAPPDB1.location" matches the
            // queue's binding.
            SyncState.getInstance().sqlConnectionName = "XNAPPDB1";
            channel.queueBind(queue, "xnapp.tracking.test", "XNAPPDB1.location");
            ReliablePublisher publisher = new ReliablePublisher("localhost", 5672, "guest", "guest", "/", "xnapp.tracking.test");

            assertTrue(publisher.publishMessage("{\"lat\":25.2,\"lon\":55.3}", "location"));

            // autoAck true removes the message as it is read; if nothing was routed, delivery is
            // null and getBody fails.
            GetResponse delivery = channel.basicGet(queue, true);
            assertEquals("{\"lat\":25.2,\"lon\":55.3}", new String(delivery.getBody(), StandardCharsets.UTF_8));
        }
    }
}
