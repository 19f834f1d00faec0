package triggers;

/**
 * Stand-in for the in-app-messaging library's analytics event condition (a protocol message): the
 * event's name; DEFAULT is the empty event.
 */
public class TriggerDetail {
    public static final TriggerDetail DEFAULT = new TriggerDetail("");
    public final String name;

    public TriggerDetail(String name) {
        this.name = name;
    }
}
