package app.model2;

/**
 * One status step of an order; every string starts null and status starts 0.
 */
public final class OrderStatusStep {
    public String region;
    public int status;
    public String country;
    public String postalCode;
    public String modifiedDateTime;
    public String statusName;
    /** As an order status step: its colour code, local-language name and icon URL (null when unknown). */
    public String colorCode;
    public String statusNameLocal;
    public String statusImageUrl;
}
