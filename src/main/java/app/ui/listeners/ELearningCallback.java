package app.ui.listeners;

import app.ui2.ELearningAdapter;
import com.evdenor.xnappsalesng.activities.ELearningActivity;

/**
 * Item listener handed to the e-learning list; it only holds the activity.
 */
public final class ELearningCallback implements ELearningAdapter.ELearningItemListener {
    /**
     * Only the activity reference is kept; this class defines no handler method of its own.
     */
    private final ELearningActivity activity;

    public ELearningCallback(ELearningActivity activity) {
        this.activity = activity;
    }
}
