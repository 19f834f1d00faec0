/*
 * Publishes a message without headers under a routing key prefixed with the current SQL connection
 * name and reports whether the broker confirmed it. The base class opens the channel on demand and
 * puts it in confirm mode, so each call only publishes and waits up to five seconds. Every failure
 * becomes false and is logged, except a timeout.
 */
package app.rabbitmq;

import app.logging.AppLogger;

import app.util.SyncState;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

import com.rabbitmq.client.AMQP.BasicProperties;

public final class ReliablePublisher extends RabbitChannelHolder {

    public ReliablePublisher(String host, int port, String username, String password, String virtualHost, String exchange) {
        super(host, port, username, password, virtualHost, exchange);
    }

    public boolean publishMessage(String message, String routingKey) {
        boolean success = false;
        final byte[] messageBodyBytes = message.getBytes();
        try {
            // This connect belongs to the holder, which enables confirm mode on each new channel;
            // waitForConfirms below depends on that.
            if (channel == null || !channel.isOpen()) connect();
            success = channel != null && channel.isOpen();
            if (success) {
                try {
                    BasicProperties.Builder builder = new BasicProperties().builder();
                    builder.headers(null);
                    BasicProperties basicProperties = builder.build();
                    // For example, connection name db1 and routing key orders give the key
                    // db1.orders.
                    channel.basicPublish(exchange, SyncState.getInstance().sqlConnectionName + "." + routingKey, basicProperties, messageBodyBytes);
                    boolean confirmed = channel.waitForConfirms(5000);
                    success = confirmed;
                } catch (IOException e) {
                    success = false;
                    AppLogger.logException("PublishMessage2",e, ReliablePublisher.class.getSimpleName(),true);
                } catch (InterruptedException ex) {
                    AppLogger.logException("PublishMessage1",ex, ReliablePublisher.class.getSimpleName(),true);
                    // Restores the interrupt flag cleared by the wait, so callers can still see
                    // the interruption.
                    Thread.currentThread().interrupt();
                    success = false;
                } catch (TimeoutException ex) {
                    // A timeout counts as unconfirmed and is not logged.
                    success = false;
                } catch (Exception ex) {
                    success = false;
                    AppLogger.logException("PublishMessage3", ex, ReliablePublisher.class.getSimpleName(),true);
                }
            } else {
                AppLogger.info("Inside publishMessage mChannel was null", ReliablePublisher.class.getSimpleName());
            }
        } catch (final Exception exp) {
            success = false;
            AppLogger.logException("publishMessage",exp, ReliablePublisher.class.getSimpleName(),true);
        }
        return success;
    }
}
