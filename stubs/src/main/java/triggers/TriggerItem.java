package triggers;

/**
 * Stand-in for the in-app-messaging library's triggering condition (a protocol message with a
 * one-of value): valueCase 1 holds a trigger code (Integer: 0 unknown, 1 app launch, 2 on
 * foreground), valueCase 2 an event (TriggerDetail).
 */
public class TriggerItem {
    public int valueCase;
    public Object value;

    public TriggerItem(int valueCase, Object value) {
        this.valueCase = valueCase;
        this.value = value;
    }
}
