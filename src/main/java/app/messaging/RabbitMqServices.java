package app.messaging;

import com.rabbitmq.client.ConnectionFactory;

import app.sales.AppConfig;

/**
 * The chat's RabbitMQ settings in one place (getInstance()): a connection factory pointed at the
 * broker that AppConfig names.
 */
public final class RabbitMqServices {
    private static RabbitMqServices instance;

    public final ConnectionFactory connectionFactory = new ConnectionFactory();

    private RabbitMqServices() {
        connectionFactory.setHost(AppConfig.rabbitHost);
        connectionFactory.setPort(AppConfig.rabbitPort);
        connectionFactory.setUsername(AppConfig.rabbitUsername);
        connectionFactory.setPassword(AppConfig.rabbitPassword);
        connectionFactory.setVirtualHost(AppConfig.rabbitVirtualHost);
    }

    public static synchronized RabbitMqServices getInstance() {
        if (instance == null)
            instance = new RabbitMqServices();
        return instance;
    }
}
