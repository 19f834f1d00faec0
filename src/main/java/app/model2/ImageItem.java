package app.model2;

/**
 * A product not bought for some days, as the SKU list shows it: its image, the date it was last
 * ordered and the days since.
 */
public final class ImageItem {

    public int days;
    public String code = "";
    /** The days since the last order, as shown. */
    public String quantity = "";
    public String description = "";
    public String descriptionAlt = "";
    /** The thumbnail shown in the list. */
    public String imageUrl = "";
    public String date = "";
    /** The full images shown when the item is tapped, separated by ';'. */
    public String imagePaths = "";
    public String title = "";

    public ImageItem() {
    }

    public ImageItem(String code, int days, String date, String description, String descriptionAlt,
                     String imageUrl, String thumbnailUrl) {
        this.code = code;
        this.days = days;
        this.quantity = String.valueOf(days);
        this.date = date;
        this.description = description;
        this.descriptionAlt = descriptionAlt;
        this.title = description;
        this.imagePaths = imageUrl == null ? "" : imageUrl;
        this.imageUrl = thumbnailUrl == null || thumbnailUrl.isEmpty() ? this.imagePaths : thumbnailUrl;
    }
}
