package app.rabbitmq;

import app.logging.AppLogger;

import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.impl.DefaultCredentialsProvider;

/**
 * Base channel holder class which accepts credentials to initialize channel
 *
 * @see Channel
 */
public abstract class RabbitChannelHolder
{
    /**Channel instance
     * @see Channel */
    public Channel channel = null;

    /**Underlying broker connection that owns the channel*/
    private Connection brokerConnection = null;

    /**Rabbit host address*/
    public final String host;

    /**Rabbit host port*/
    public final int port;

    /**Default exchange*/
    public final String exchange;

    /**Rabbit virtual host*/
    public final String virtualHost;

    /**Rabbit user credentials username*/
    public final String username;

    /**Rabbit user credentials password*/
    public final String password;

    /**
     * Instantiates an object of {@code RabbitChannelHolder}
     *
     * @param host the rabbit host address
     * @param port the rabbit port number
     * @param username rabbit user's username
     * @param password rabbit user's password
     * @param virtualHost the rabbit virtual host
     * @param exchange the exchange to use for this channel */
    public RabbitChannelHolder(String host, int port, String username, String password, String virtualHost, String exchange) {
        this.host = host;
        this.port = port;
        this.exchange = exchange;
        this.username = username;
        this.password = password;
        this.virtualHost = virtualHost;
    }

    /**
     * Creates {@link Channel} and connect to broker */
    public final void connect() {
        if (channel != null && channel.isOpen()) return;
        try {
            ConnectionFactory factory = new ConnectionFactory();
            factory.setRequestedHeartbeat(10);
            factory.setCredentialsProvider(new DefaultCredentialsProvider(username, password));
            factory.setHost(host);
            factory.setPort(port);
            factory.setVirtualHost(virtualHost);
            if (brokerConnection != null) {
                brokerConnection.abort();
                brokerConnection = null;
            }
            brokerConnection = factory.newConnection();
            channel = brokerConnection.createChannel();
            // Put the channel into publisher confirm mode
            channel.confirmSelect();
        } catch (Exception e) {
            if (brokerConnection != null) {
                brokerConnection.abort();
                brokerConnection = null;
            }
            AppLogger.logException("connectToRabbitMQ",e, getClass().getSimpleName(), false);
        }
    }
}
