package app.fragments;

import java.util.Comparator;

import org.json.JSONObject;

/**
 * Orders JSON rows by case volume, using the year-to-date key when the owner's yearMode is set and
 * the month-to-date key otherwise. The order is ascending, so 12.5 against 40 compares as
 * negative.
 */
public final class ProductVolumeComparator implements Comparator {
    public final TopSalesChartFragment owner;

    public ProductVolumeComparator(TopSalesChartFragment topSalesChartFragment) {
        this.owner = topSalesChartFragment;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        JSONObject jSONObject = (JSONObject) obj;
        JSONObject jSONObject2 = (JSONObject) obj2;
        TopSalesChartFragment topSalesChartFragment = this.owner;
        double d = 0.0d;
        double d2 = 0.0d;
        try {
            double d3 = jSONObject.getDouble(topSalesChartFragment.isYear ? "volume_cs_year_till_date" : "volume_cs_month_till_date");
            try {
                double d4 = jSONObject2.getDouble(!topSalesChartFragment.isYear ? "volume_cs_month_till_date" : "volume_cs_year_till_date");
                d2 = d3;
                d = d4;
            } catch (Exception e) {
                double d5 = d3;
                d = d2;
                d2 = d5;
            }
        } catch (Exception e2) {
        }
        return Double.compare(d2, d);
    }
}
