package app.model2;

import java.io.Serializable;

/**
 * A request to place an asset at the outlet, as CustomerRepository.addAssetPlacementRequest writes
 * it to RtAssetPlacementRequest. It travels between screens as an intent extra.
 */
public final class AssetPlacementRequest implements Serializable {
    public String assetRequestId;
    public String assetSize;
    public String placementType;
    public String authorizedPerson;
    public String signName;
    public String signDesignation;
    public String signIdentityNumber;
    public String outletProofUrl;
    public String ownerProofUrl;
    public String digitalSignUrl;
}
