// Stand-in for the in-app messaging campaign cache (Firebase In-App Messaging, not served here):
// the clock and application that CloudGateway's cache check reads.
package inapp;

import android.app.Application;

public final class CampaignCacheClient {
    public final Application application;
    public final Clock clock;

    public CampaignCacheClient(Application application, Clock clock) {
        this.application = application;
        this.clock = clock;
    }

    /** The time source, in milliseconds. */
    public interface Clock {
        long now();
    }
}
