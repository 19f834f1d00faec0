/*
 * Click handler that resets the chat search in ChatTabList: it logs a trace, empties the search
 * field, hides the clear button, then calls search with empty text.
 */
package app.chat;

import android.view.View;

import app.logging.AppLogger;

import com.evdenor.xnappsalesng.chat.ChatTabList;

public final class ClearSearchClickListener implements View.OnClickListener {
    public final ChatTabList chatTabList;

    public ClearSearchClickListener(ChatTabList chatTabList) {

        this.chatTabList = chatTabList;
    }

    @Override
    public void onClick(View v) {


        AppLogger.trace("Clear button click:", "CustomerPromotionList", 2, "TRACE", false);
        chatTabList.searchEdit.setText("");
        chatTabList.clearButton.setVisibility(View.GONE);

        chatTabList.search("");
    }
}
