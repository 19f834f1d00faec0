/*
 * Resets the collections search: it empties the search box, hides the clear button and reapplies
 * the adapter filter with an empty query.
 */
package app.ui.listeners;

import android.view.View;

import com.evdenor.xnappsalesng.activities.CollectionsActivity;

public final class CollectionsClearListener implements View.OnClickListener {
    public final CollectionsActivity activity;

    public CollectionsClearListener(CollectionsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.searchEdit.setText("");
        activity.clearTextButton.setVisibility(View.GONE);
        activity.adapter.filter("");
    }
}
