/*
 * Serializable session holder for a user name, token, id, enabled flag, rating, count and level.
 */
package app.model2;

import java.io.Serializable;

public final class SessionInfo implements Serializable {
    public boolean enabled;
    public int id;
    public String userName;
    public int rating;
    public int count;
    public int level;
    public String token;
}
