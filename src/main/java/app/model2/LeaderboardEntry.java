package app.model2;

/**
 * One salesman's row of a dashboard leaderboard. lastDate is a String, so leading zeros are kept.
 */
public final class LeaderboardEntry {
    public int id;
    public String name;
    public String lastMonthTillDate;
    public String monthTillDate;
    public String phone;
    public String lastDate;
    public String weekTillDate;
}
