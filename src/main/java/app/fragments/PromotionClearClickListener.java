/*
 * Clears the promotion search box when tapped, then hides the fragment's clear button.
 */
package app.fragments;

import android.view.View;

import androidx.annotation.NonNull;

import app.logging.AppLogger;

public final class PromotionClearClickListener implements View.OnClickListener {

    // Fields.
    public final PreSalesPromotionListFragment fragment;


    /**
     * Constructor.
     */
    public PromotionClearClickListener(@NonNull PreSalesPromotionListFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public void onClick(View v) {
        AppLogger.trace("Clear button click:", "PreSalesPromotionListFragment", 2, "TRACE", false);
        fragment.searchEdit.setText("");
        // Hidden after the text is cleared, so the button is gone once the tap finishes.
        fragment.clearButton.setVisibility(View.GONE);
    }

}
