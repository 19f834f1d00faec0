package app.rabbitmq;

import app.logging.AppLogger;

import com.rabbitmq.client.Channel;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.impl.DefaultCredentialsProvider;

/**
 * Base channel holder class which accepts credentials to initialize channel
 * <ul>
 * <li>Subclasses can override connect method to implement their own logic for channel setup</li>
 * </ul>
 *
 * @see Channel
 */
public abstract class RabbitConnection
{
    /**Channel instance
     * @see Channel */
    public Channel channel = null;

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
     * Instantiates an object of {@code RabbitConnection}
     *
     * @param host the rabbit host address
     * @param port the rabbit port number
     * @param username rabbit user's username
     * @param password rabbit user's password
     * @param virtualHost the rabbit virtual host
     * @param exchange the exchange to use for this channel */
    public RabbitConnection(String host, int port, String username, String password, String virtualHost, String exchange) {
        this.host = host;
        this.port = port;
        this.exchange = exchange;
        this.username = username;
        this.password = password;
        this.virtualHost = virtualHost;
    }

    /**
     * Returns true if channel connected
     * @return boolean */
    public boolean connect() {
        if (channel != null && channel.isOpen()) return true;
        try {
            if (channel != null) channel.getConnection().abort();
            ConnectionFactory factory = new ConnectionFactory();
            factory.setRequestedHeartbeat(10);
            factory.setCredentialsProvider(new DefaultCredentialsProvider(username, password));
            factory.setHost(host);
            factory.setPort(port);
            factory.setVirtualHost(virtualHost);
            channel = factory.newConnection().createChannel();
            return true;
        } catch (Exception e) {
            AppLogger.logException("connectToRabbitMQ",e, getClass().getSimpleName(),true);
        }
        return false;
    }
}
