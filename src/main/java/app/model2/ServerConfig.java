/*
 * Holds a server's host, port and login; Serializable for passing whole.
 */
package app.model2;

import java.io.Serializable;

public final class ServerConfig implements Serializable {
    public String host;
    public String userName;
    public int port;
    public String password;
}
