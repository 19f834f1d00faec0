/*
 * Lists the messages of one customer in a RecyclerView and reloads them when a filter broadcast
 * names another customer. customerId and messageCursor are shared by the lifecycle methods and the
 * receiver. Each load closes the previous cursor, fetches a new one from
 * CustomerRepository.getCustomerMessages and binds it through a fresh MessageAdapter. The receiver
 * is registered in onCreate and unregistered in onDestroy, where the last cursor is also closed.
 */
package app.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import app.sales.CustomerRepository;
import app.ui2.MessageAdapter;
import com.evdenor.xnappsalesng.khz.R;

public class CustomerMessagesFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_CUST_ID = "customerID";

    public String customerId;

    public RecyclerView messageList;

    /**
     * Owned by this fragment: it is closed before every reload and in onDestroy, because
     * loadMessages overwrites the field and would otherwise leave the old cursor open.
     */
    public Cursor messageCursor = null;

    public final BroadcastReceiver filterReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // customerId is cleared before the action check, and Bundle.getString returns null
            // when the extra is missing, so the value passed on to getCustomerMessages can be
            // empty or null.
            customerId = "";

            if (intent.getAction().equalsIgnoreCase("com.evdenor.xnappsalesng.INTENT_DATA_FILTERED_MESSAGES")) {
                Bundle bundle = intent.getExtras();
                customerId = bundle.getString("com.evdenor.xnappsalesng.intentdata.filterSELECTED");
                // Close the current cursor before loadMessages replaces the reference, or it could
                // no longer be closed.
                if (messageCursor != null && !messageCursor.isClosed()) {
                    messageCursor.close();
                }
                loadMessages();
            }
        }
    };

    public CustomerMessagesFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getString("param1");
            getArguments().getString("param2");
            customerId = getArguments().getString(ARG_CUST_ID);
        }
        // RECEIVER_NOT_EXPORTED keeps broadcasts sent by other apps from reaching filterReceiver,
        // so only this app's filter intents trigger a reload.
        getContext().registerReceiver(filterReceiver, new IntentFilter("com.evdenor.xnappsalesng.INTENT_DATA_FILTERED_MESSAGES"), null, null, Context.RECEIVER_NOT_EXPORTED);
        DbCommon.updateMessagesRead(2);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_customer_messages, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        // messageList must be set before loadMessages runs, because showMessages calls it
        // directly. A broadcast that arrives before the view exists makes showMessages throw, and
        // the exception is only logged.
        messageList = (RecyclerView) view.findViewById(R.id.rvMessageList);
        if (messageCursor != null && !messageCursor.isClosed()) {
            messageCursor.close();
        }
        loadMessages();
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate. A receiver that is not registered, or is
        // unregistered twice, makes unregisterReceiver throw IllegalArgumentException.
        getActivity().unregisterReceiver(filterReceiver);
        if (messageCursor != null && !messageCursor.isClosed()) {
            messageCursor.close();
        }
        super.onDestroy();
    }

    public void loadMessages() {
        try {
            AppLogger.log("getMessageListCursor", "MessageActivity", 2, "TRACE", false);
            messageCursor = CustomerRepository.getCustomerMessages(customerId, 0);
            showMessages(messageCursor);
        } catch (Exception ex) {
            AppLogger.logException("getMessageList", ex, "MessageActivity", true);
        }
    }

    /**
     * Binds the message list to the adapter.
     **/
    public void showMessages(Cursor messageCursor) {
        try {
            AppLogger.log("setMessage list", "MessageActivity", 2, "TRACE", false);
            messageList.setLayoutManager(new LinearLayoutManager(getContext()));
            // A new adapter is built for every load, so the list always shows the cursor just
            // fetched rather than a stale one.
            final MessageAdapter adapter = new MessageAdapter(getContext(), messageCursor, true, true);
            messageList.setAdapter(adapter);
        } catch (Exception e) {
            AppLogger.logException("setAdapter", e, "MessageActivity", true);
        }

    }
}
