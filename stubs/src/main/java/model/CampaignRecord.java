// Stand-in for a cached in-app messaging campaign response (Firebase In-App Messaging, not served
// here): only its expiration time, in milliseconds, 0 when it has none.
package model;

public final class CampaignRecord {
    public final long expiration;

    public CampaignRecord(long expiration) {
        this.expiration = expiration;
    }
}
