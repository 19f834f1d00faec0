package campaigns;

import java.util.ArrayList;
import java.util.List;

import triggers.TriggerItem;

/**
 * Stand-in for the in-app-messaging library's campaign content (a protocol message the shrinker
 * named campaigns.EventState): whether it shows on every foreground (matchesForeground) and its
 * triggering conditions (triggers).
 */
public class EventState {
    public boolean matchesForeground;
    public final List<TriggerItem> triggers = new ArrayList<>();
}
