package rc;

/**
 * Stand-in for the in-app-messaging library's campaign (a protocol message the shrinker named
 * rc.b_2): q() is its payload kind (1 campaign, 2 experiment, 3 none), r() the campaign payload and
 * p() the experiment payload, each with its start (p) and end (q) times in milliseconds.
 */
public class b_2 {
    public int payloadCase = 3;
    public Payload campaign = new Payload();
    public Payload experiment = new Payload();

    public int q() {
        return payloadCase;
    }

    public Payload r() {
        return campaign;
    }

    public Payload p() {
        return experiment;
    }

    public static class Payload {
        public long p;
        public long q;
    }
}
