// Stand-in for the crash reporter's breadcrumb handler (Firebase Crashlytics, not served here):
// takes one breadcrumb line, such as the "$A$:" analytics events that CloudGateway writes.
package events;

public interface EventWriter {
    void write(String breadcrumb);
}
