/*
 * Filters EventState objects by the trigger name held in value. A state matches when value is
 * ON_FOREGROUND and the state's foreground flag is set. It also matches when any of its triggers
 * equals value, either through its event-type code or through its detail name. kind only affects
 * toString.
 */
package app.features;

import androidx.activity.y_2;

import campaigns.EventState;
import io.reactivex.functions.Predicate;
import triggers.TriggerDetail;
import triggers.TriggerItem;

public final class EventTrigger implements Predicate {
    public final int kind;
    public String value;

    /**
     * This form leaves value null.
     */
    public EventTrigger() {
        this.kind = 1;
    }

    public EventTrigger(String value, int kind) {
        this.kind = kind;
        this.value = value;
    }

    @Override
    public final String toString() {
        switch (this.kind) {
            case 3:
                // Kind 3 wraps the value in angle brackets, so value x gives <x>.
                return "<" + this.value + ">";
            default:
                return super.toString();
        }
    }

    @Override
    public final boolean test(Object obj) {
        EventState eventState = (EventState) obj;
        // A foreground match returns true without looking at the trigger list.
        boolean matched = this.value.equals("ON_FOREGROUND") && eventState.matchesForeground;
        if (!matched) {
            for (TriggerItem next : eventState.triggers) {
                // Triggers whose valueCase is not 1 keep event type 1 for the name comparison
                // below.
                int eventType = 1;
                if (next.valueCase == 1) {
                    // Maps the stored code onto the event type index; unknown codes fall back to 4
                    int code = ((Integer) next.value).intValue();
                    // For example, code 0 gives 1, 1 gives 2 and 2 gives 3, while 7 gives 0 and
                    // then 4 below.
                    if (code == 0) {
                        eventType = 1;
                    } else if (code == 1) {
                        eventType = 2;
                    } else if (code != 2) {
                        eventType = 0;
                    } else {
                        eventType = 3;
                    }
                    if (eventType == 0) {
                        eventType = 4;
                    }
                }
                // Each trigger is compared twice: by the string y_2.n returns for the event type,
                // and by its detail name. When valueCase is not 2, the detail used is
                // TriggerDetail.DEFAULT.
                if (y_2.n(eventType).equals(this.value) || (next.valueCase == 2 ? ((TriggerDetail) next.value) : TriggerDetail.DEFAULT).name.equals(this.value)) {
                    String.format("The event %s is contained in the list of triggers", new Object[]{this.value});
                    df.g_2.H();
                    return true;
                }
            }
            // Reached only when no trigger matched.
            return false;
        }
        return matched;
    }
}
