package app.model2;

/**
 * Plain address holder; every string starts null and id starts 0.
 */
public final class PostalAddress {
    public String region;
    public int id;
    public String country;
    public String postalCode;
    public String city;
    public String street;
}
