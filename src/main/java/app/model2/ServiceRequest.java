package app.model2;

/**
 * A customer service request or feedback, as SyncRepository saves it to and reads it from
 * RtServiceRequest. serviceRequestId -1 marks a request not saved yet; assetId -1 or 0 means no
 * asset.
 */
public final class ServiceRequest {
    public int serviceRequestId = -1;
    /** 0 a service request, 1 feedback. */
    public int requestType;
    public String requestTitle;
    public String requestText;
    public String requestImageUrl;
    public String moduleName;
    public String issueType;
    public int requestStatus;
    /** Comma-separated issue ids. */
    public String reasonCodes;
    public int assetId = -1;
    public String requestDate;
    public String responseText;
    public boolean isNew;
}
