package app.fragments;

import java.util.Comparator;

import org.json.JSONObject;

/**
 * Orders JSON rows by case volume, using the year-to-date key when the owner's isYear is set and
 * the month-to-date key otherwise. The order is ascending, so 12.5 against 40 compares as
 * negative.
 */
public final class ProductVolumeComparator implements Comparator {
    public final TopSalesChartFragment owner;

    public ProductVolumeComparator(TopSalesChartFragment owner) {
        this.owner = owner;
    }

    @Override
    public final int compare(Object first, Object second) {
        JSONObject firstRow = (JSONObject) first;
        JSONObject secondRow = (JSONObject) second;
        double secondVolume = 0.0d;
        double firstVolume = 0.0d;
        try {
            double readFirstVolume = firstRow.getDouble(owner.isYear ? "volume_cs_year_till_date" : "volume_cs_month_till_date");
            try {
                double readSecondVolume = secondRow.getDouble(!owner.isYear ? "volume_cs_month_till_date" : "volume_cs_year_till_date");
                firstVolume = readFirstVolume;
                secondVolume = readSecondVolume;
            } catch (Exception e) {
                double heldFirstVolume = readFirstVolume;
                secondVolume = firstVolume;
                firstVolume = heldFirstVolume;
            }
        } catch (Exception e2) {
        }
        return Double.compare(firstVolume, secondVolume);
    }
}
