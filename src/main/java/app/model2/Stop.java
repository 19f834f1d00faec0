package app.model2;

/**
 * Stop address fields. zip is a String, so leading zeros are kept.
 */
public final class Stop {
    public int id;
    public String name;
    public String city;
    public String street;
    public String phone;
    public String zip;
    public String state;
}
