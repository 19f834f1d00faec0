/*
 * Clears the promotion list's search box when its clear button is tapped, then hides that button.
 * The listener keeps the owning fragment, whose etCustSearch and btnClearSearch fields it changes,
 * so both must already be set.
 */
package app.fragments;

import android.view.View;

import app.logging.AppLogger;

public final class PromotionListClearButtonListener implements View.OnClickListener {

    public final PromotionListFragment fragment;

    public PromotionListClearButtonListener(PromotionListFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Empties the search box and hides the clear button.
     */
    @Override
    public final void onClick(View view) {
        AppLogger.trace("Clear button click:", "BtoBPromotionListFragment", 2, "TRACE", false);
        PromotionListFragment fragment = this.fragment;
        fragment.etCustSearch.setText("");
        fragment.btnClearSearch.setVisibility(View.GONE);
    }
}
