package app.measurement;

/*
 * Stand-in for a part of the Google measurement service (play-services-measurement, which no
 * served jar has) that the shrinker merged into the app under this name; only what the app calls. The service's timer; verify() checks that it is called on the service's own thread.
 */
public class MeasurementTimer {
    public Thread owner = Thread.currentThread();

    public void verify() {
        if (Thread.currentThread() != owner) {
            throw new IllegalStateException("Call expected from worker thread");
        }
    }
}
