/*
 * Publishes one message with caller-supplied headers to the exchange under a routing key and
 * reports the outcome through the sign of the caller's message type. The channel opens on demand,
 * and each call enables publisher confirms and waits for the broker.
 */
package app.rabbitmq;

import app.logging.AppLogger;

import java.util.HashMap;

import com.rabbitmq.client.AMQP.BasicProperties;

public final class MessagePublisher extends RabbitConnection {

    public MessagePublisher(String host, int port, String username, String password, String virtualHost, String exchange) {
        super(host, port, username, password, virtualHost, exchange);
    }

    public int publish(String message, String routingKey, int MessType, HashMap header) {
        final byte[] messageBodyBytes = message.getBytes();
        boolean success = false;
        if (channel == null || !channel.isOpen()) connect();
        success = channel != null && channel.isOpen();

        if (success) {
            try {
                BasicProperties.Builder builder = new BasicProperties().builder();
                builder.headers(header);
                BasicProperties basicProperties = builder.build();
                channel.confirmSelect();
                channel.basicPublish(exchange, routingKey, basicProperties, messageBodyBytes);
                // Waits at most 5000 ms. With MessType 4, a confirm returns 4, while a nack,
                // timeout or error returns -4; MessType 0 returns 0 either way.
                return channel.waitForConfirms(5000) ? MessType : -MessType;
            } catch (Exception e) {
                AppLogger.logException("PublishMessage",e, MessagePublisher.class.getSimpleName(),true);
                return -MessType;
            }
        }

        return -MessType;
    }
}
