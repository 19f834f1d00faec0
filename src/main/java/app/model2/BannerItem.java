/*
 * Holds one tile's data as public fields with no methods, so readers and writers share the fields
 * directly and nothing checks or derives a value. Every String field starts as an empty string
 * rather than null, and each int or long starts at 0, so a tile that was never filled reads as
 * blank text and zero numbers. A field holds null only if a caller assigns null to it.
 */
package app.model2;

/**
 * A banner, video, coupon or promotion tile of the home and product screens, read from the block queries.
 */
public final class BannerItem {

    public String imageUrl = "";
    public String modifiedDateTime = "";
    public int planNumber;
    public String promotionQuotaCode = "";
    public String videoUrl = "";
    public String searchTagCode = "";
    public String description = "";
    public String promotionCode = "";
    public int blockType;
    public int promotionTypeCode;
    public String endDate = "";
    public int qualificationCount;
    public String key = "";
    public String quotaCode = "";
    public String code = "";
    public int typeCode;
    /**
     * The one long field; it is kept apart from modifiedDateTime and imageModifiedDate, and
     * nothing here converts between them.
     */
    public long lastModified;
    public int promoType;
    public String videoId = "";
    public int couponNumber;
    public int couponTypeCode;
    public String k = "";
    public int p;
    public String v = "";
    public String l = "";
    public String q = "";
    public String o = "";
    public int s;
    public String t = "";
    public int u;
    public String w = "";
    public String promoCode = "";
    public String promoName = "";
    public int promoStatus;
    public String promoDetail = "";
    public String promoNote = "";
    public int promoNumber;
    public String timestamp = "";
    public String appliedDate = "";
    public int promoPlanNumber;
    public String planCode = "";
    public int couponId;
    public int detailId;
    public String imageModifiedDate = "";
    public int childBlockType;
}
