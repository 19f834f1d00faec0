/*
 * Filters a PromotionListFragment's promotion list as the user types. After each edit it shows the
 * fragment's clear-search button, stores a cleaned copy of the text in the fragment's searchText,
 * and runs a new CustomerPromotionFilter over the fragment's promoAdapter.
 */
package app.fragments;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import app.logging.AppLogger;
import app.ui2.CustomerPromotionFilter;
import app.ui2.PromotionsAdapter;

    public final class SearchTextWatcher implements TextWatcher
    {
        /**
         * Fragment whose clear button, searchText and promoAdapter are used on every edit.
         */
        public final PromotionListFragment fragment;

        public SearchTextWatcher(PromotionListFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public final void afterTextChanged(Editable s) {
            try {
                // The test passes for any text, empty included, so clearing the box also runs the
                // filter with an empty string.
                if (s.toString().length() > 0 || s.toString().equalsIgnoreCase("")) {
                    AppLogger.trace("Promotion search:" + s.toString(),
                            "BtoBPromotionListFragment", 2, "TRACE",
                            false);
                    fragment.btnClearSearch.setVisibility(View.VISIBLE);
                    // Newlines are removed and each single quote is doubled, so it's becomes
                    // it''s, before the text is stored and filtered.
                    fragment.searchText = s.toString().replace("\n", "");
                    fragment.searchText = fragment.searchText.replace("'", "''");
                    String searchText = fragment.searchText;

                    try {
                        AppLogger.trace("refreshViews ", "BtoBPromotionListFragment", 2, "TRACE", false);
                        PromotionsAdapter promoAdapter = fragment.promoAdapter;
                        new CustomerPromotionFilter(promoAdapter).filter(searchText);
                    } catch (Exception ex) {
                        AppLogger.logException("refreshViews", ex, "BtoBPromotionListFragment", true);
                    }
                }
            } catch (Exception ex) {
                AppLogger.logException("afterTextChanged", ex, "BtoBPromotionListFragment", true);
            }
        }
    }
