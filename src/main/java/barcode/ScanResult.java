package barcode;

/**
 * The answers of an asset survey (AssetSurveyActivity): the asset, when it was answered, and its
 * five responses (cabinet sales, POS sales, range card, temperature, frost thickness), as they
 * go into RtAssetResponse.
 */
public final class ScanResult {
    public String assetId;
    public String responseDateTime;
    public String response1;
    public String response2;
    public String response3;
    public String response4;
    public String response5;
}
