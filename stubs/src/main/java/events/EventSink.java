// Stand-in for the crash reporter's breadcrumb source (Firebase Crashlytics, not served here):
// what app.features.CloudGateway, as a receiver of analytics events, hands its events to.
package events;

public interface EventSink {
    void setEventWriter(EventWriter eventWriter);
}
