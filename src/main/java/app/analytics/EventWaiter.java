package app.analytics;

import android.os.Bundle;
import android.util.Log;


import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class EventWaiter implements b_2, AppEventLogger {
    public final AppEventLogger delegate;
    public final TimeUnit timeout;
    public CountDownLatch eventLatch;
    public final Object lock;

    public EventWaiter(AppEventLogger analyticsLogger, TimeUnit timeUnit) {
        this.lock = new Object();
        this.delegate = analyticsLogger;
        this.timeout = timeUnit;
    }

    @Override
    public final void b(String str, Bundle bundle) {
        CountDownLatch countDownLatch = this.eventLatch;
        // A null latch means no logAppEvent call is waiting, so events arriving then are ignored.
        if (countDownLatch == null) {
            return;
        }
        // Only the "_ae" event releases a waiting sender
        if ("_ae".equals(str)) {
            countDownLatch.countDown();
        }
    }

    @Override
    public final void logAppEvent(Bundle bundle) {
        // The lock serialises logAppEvent calls, so only one latch is live at a time.
        synchronized (this.lock) {
            Objects.toString(bundle);
            Log.isLoggable("FirebaseCrashlytics", 2);
            // The latch is created before delegating, so an "_ae" event sent during delegate.logAppEvent
            // still counts down.
            this.eventLatch = new CountDownLatch(1);
            this.delegate.logAppEvent(bundle);
            Log.isLoggable("FirebaseCrashlytics", 2);
            try {
                // Waits at most 500 units of the given TimeUnit; timeout and interruption both
                // fall through to clearing the latch.
                if (this.eventLatch.await(500, this.timeout)) {
                    Log.isLoggable("FirebaseCrashlytics", 2);
                }
            } catch (InterruptedException unused) {
            }
            this.eventLatch = null;
        }
    }
}
