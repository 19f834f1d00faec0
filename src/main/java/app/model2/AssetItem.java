package app.model2;

/**
 * An asset of the customer (a row of the asset list: code, serial and EAN numbers, verification
 * and photo), or an asset type of the add-asset spinner (listIdCode and description).
 */
public final class AssetItem {
    public int assetId;
    public String assetCode;
    public String serialNo;
    public String assetDescription;
    public String eanNo;
    /** 1 once the asset was scanned or otherwise verified in this visit. */
    public int isVerified;
    /** The reason code given for an asset that could not be verified. */
    public String routeRemark;
    /** The captured photo of the asset, "" when none. */
    public String assetPhotoPath;
    public String photoPath;
    /** An asset type: its list id code and description. */
    public int listIdCode;
    public String description;

    /** The spinner of asset types shows the description. */
    @Override
    public String toString() {
        return description;
    }
}
