/*
 * Shows route messages from a database cursor in a RecyclerView. onCreate calls
 * DbCommon.updateMessagesRead(1) each time the fragment is created, before any view exists.
 * onViewCreated queries the messages through RouteDataHelper and hands the cursor to a
 * MessageAdapter. onDestroyView closes that cursor if it is still open.
 */
package app.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.logging.AppLogger;
import app.db2.DbCommon;
import app.features.RouteDataHelper;
import app.ui2.MessageAdapter;

import com.evdenor.xnappsalesng.khz.R;

/*
Shows the route messages.
 */
public class RouteMessagesFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    public RecyclerView messageList;

    /**
     * Kept in a field so onDestroyView can close it. The adapter reads from this same cursor, so
     * it must stay open while the list is shown.
     */
    public Cursor cursor = null;

    public RouteMessagesFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            arguments.getString(ARG_PARAM1);
            arguments.getString(ARG_PARAM2);
        }

        //Update database: Notification read in database
        DbCommon.updateMessagesRead(1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_route_messages, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Closing on view destruction pairs with the query in onViewCreated, and a re-created view
        // queries a fresh cursor. The isClosed check avoids closing an already closed cursor.
        if (cursor != null && !cursor.isClosed())
            cursor.close();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        messageList = (RecyclerView) view.findViewById(R.id.rvMessageList);
        try {
            AppLogger.trace("getMessageListCursor", "MessageActivity", 2, "TRACE", false);
            // A failing query is logged and leaves the list without an adapter, so it shows
            // nothing.
            cursor = RouteDataHelper.getRouteMessages( null);
            setMessageAdapter(cursor);
        } catch (Exception ex) {
            AppLogger.logException("getMessageList", ex, "MessageActivity", true);
        }
    }

    public void setMessageAdapter(Cursor cursor) {
        try {
            AppLogger.trace("setMessage list", "MessageActivity", 2, "TRACE", false);
            // The layout manager is set on each call, so calling this again with a new cursor
            // rebuilds the list from scratch.
            messageList.setLayoutManager(new LinearLayoutManager(getContext()));
            MessageAdapter messageAdapter = new MessageAdapter(getContext(), cursor, false, true);
            messageList.setAdapter(messageAdapter);

        } catch (Exception ex) {
            AppLogger.logException("setAdapter", ex, "MessageActivity", true);
        }
    }
}
