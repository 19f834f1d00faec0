/*
 * Serializable holder of report values. It covers location (lat, lng, alt, bearing and zoom), the
 * minX to maxY bounds, money (currency, fee, rate and tax), region and country codes and names,
 * locale, time zone, counts, and start and end dates kept as strings.
 */
package app.model2;

import java.io.Serializable;

public final class Report implements Serializable {
    public double lng;
    public double bearing;
    public double zoom;
    public String currency;
    public String timeZone;
    public double maxY;
    public double ratio;
    public int count;
    public int total;
    public String source;
    public double minY;
    public String regionName;
    public double maxX;
    public String countryCode;
    public String locale;
    public double fee;
    public double lat;
    public String endDate;
    public String regionCode;
    public double rate;
    public double minX;
    public double alt;
    public double tax;
    public String startDate;
    public String countryName;
}
