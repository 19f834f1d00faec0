package app.model2;

/**
 * One salesman's row of a dashboard leaderboard. zip is a String, so leading zeros are kept.
 */
public final class LeaderboardEntry {
    public int id;
    public String name;
    public String city;
    public String street;
    public String phone;
    public String zip;
    public String state;
}
