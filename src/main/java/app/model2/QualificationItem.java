package app.model2;

/**
 * length is stored, not computed from the endpoints; nothing here keeps it in step.
 */
public final class QualificationItem {
    public int index;
    public double startLat;
    public double startLng;
    public double endLat;
    public double endLng;
    public double length;
    public String itemDescription;
    public String itemCode;
    // A product of a promotion's assignment (CustomerPromotionDetailsActivity quick buy): its
    // price, type, unit conversion (numerator/denominator), the quantity already ordered and the
    // quantity the promotion needs.
    public double itemPrice, numerator, denominator, orderQuantity, qualificationQty;
    public int itemTypeCode;
}
