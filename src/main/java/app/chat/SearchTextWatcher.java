/*
 * Watches the chat search field. After each edit it shows the clear button, normalizes the text
 * into ChatTabList.searchText and runs search with it; the other two callbacks do nothing.
 */
package app.chat;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import app.logging.AppLogger;

import com.evdenor.xnappsalesng.chat.ChatTabList;

public final class SearchTextWatcher implements TextWatcher {
    public final ChatTabList chatTabList;

    public SearchTextWatcher(ChatTabList chatTabList) {
        this.chatTabList = chatTabList;
    }

    @Override
    public void afterTextChanged(Editable s) {


        // Both empty and non-empty text pass this check, so each edit, including clearing the
        // field, reruns the search.
        if (s.toString().length() > 0 || s.toString().equalsIgnoreCase("")) {
            AppLogger.trace("Customer Search:" + s.toString(), "CustomerSelectionActivity", 2, "TRACE", false);
            chatTabList.clearButton.setVisibility(View.VISIBLE);
            chatTabList.searchText = s.toString().replace("\n", "");
            // Newlines are already removed; each single quote is now doubled, so O'Neil becomes
            // O''Neil.
            chatTabList.searchText = chatTabList.searchText.replace("\'", "\'\'");
            chatTabList.search(chatTabList.searchText);

        }


    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
}
