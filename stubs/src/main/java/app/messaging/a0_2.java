package app.messaging;

/**
 * Stand-in for the in-app-messaging library's message stream manager (the shrinker named it
 * app.messaging.a0_2): whether the device is in test mode (k.b) and its clock (d.a(), now in
 * milliseconds).
 */
public class a0_2 {
    public final TestDevice k = new TestDevice();
    public final Clock d = new Clock();

    public static class TestDevice {
        public boolean b;
    }

    public static class Clock {
        public long a() {
            return System.currentTimeMillis();
        }
    }
}
