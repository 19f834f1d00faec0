/*
 * Carries the outcome of a network request and, when run, passes the endpoint, status, error, body
 * and headers to the request's callback in one call.
 */
package app.measurement;

import java.io.IOException;
import java.util.Map;

public final class NetworkResultTask implements Runnable {

    public final NetworkRequest holder;
    public final int statusCode;
    public final Exception error;
    public final byte[] responseBody;
    public final Map responseHeaders;

    public NetworkResultTask(NetworkRequest holder, int statusCode, IOException error, byte[] responseBody, Map responseHeaders) {
        this.holder = holder;
        this.statusCode = statusCode;
        this.error = error;
        this.responseBody = responseBody;
        this.responseHeaders = responseHeaders;
    }

    @Override
    public final void run() {
        // The endpoint comes from the request holder, not from this task.
        this.holder.callback.onComplete(this.holder.endpoint, this.statusCode, this.error, this.responseBody, this.responseHeaders);
    }
}
