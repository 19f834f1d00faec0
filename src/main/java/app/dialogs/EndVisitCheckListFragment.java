/*
 * Dialog fragment listing end-of-visit messages as checkboxes before a visit is closed.
 * onCreateView loads the messages from CustomerRepository into ToggleFlag items, finds the views
 * and only then binds EndVisitAdapter, because setupAdapter needs both the list and the views. The
 * OK button is handled by EndVisitOkClickListener, which reads messages and allMandatory and calls
 * the EndVisitListener taken from the host in onAttach.
 */
package app.dialogs;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;

import com.evdenor.xnappsalesng.khz.R;

import listeners.EndVisitListener;
import app.logging.AppLogger;
import app.model2.ToggleFlag;
import app.sales.AppConfig;
import app.sales.CustomerRepository;
import app.ui2.EndVisitAdapter;

import java.util.ArrayList;

public class EndVisitCheckListFragment extends DialogFragment {

    public View rootView;
    public CardView listCard;
    public ListView listView;
    public Button endOkButton;
    /**
     * Set from the host context in onAttach and cleared in onDetach; EndVisitOkClickListener calls
     * it on confirm.
     */
    public EndVisitListener listener;
    public EndVisitAdapter adapter;
    public ArrayList<ToggleFlag> messages;
    /**
     * True only when AppConfig.customerMessageFlag is 4; then every message must be checked before
     * OK succeeds.
     */
    public boolean allMandatory = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host must implement EndVisitListener; a failed cast is logged and leaves
            // listener null.
            listener = (EndVisitListener)context;
        }
        catch(Exception e) {
            AppLogger.logException("onAttach", e, "EndVisitCheckListActivity", true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            rootView = inflater.inflate(R.layout.activity_end_visit_check_list, container);

            loadEndVisitMessages();
            listView = rootView.findViewById(R.id.lvEndList);
            listCard = rootView.findViewById(R.id.endListCard);
            endOkButton = rootView.findViewById(R.id.endOKButton);

            setupAdapter();

            try {
                endOkButton.setOnClickListener(new EndVisitOkClickListener(this));
            }
            catch (Exception e){
                AppLogger.logException("endOKButtonClick", e, getClass().getSimpleName(), true);
            }
        }
        catch(Exception e) {
            AppLogger.logException("onCreateView", e, "ReasonCustomConfirmDlgFragment", true);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Drops the host reference taken in onAttach.
            listener = null;
        }
        catch(Exception e) {
            AppLogger.logException("onDetach", e, "EndVisitCheckListActivity", true);
        }
    }

    /**
     * Rebuilds messages from scratch, one unchecked ToggleFlag per cursor row labelled with
     * MessageDescription. A null or empty cursor gives an empty list; an error partway through
     * keeps the rows already added. The cursor is closed in finally either way.
     */
    public void loadEndVisitMessages() {
        Cursor cursor = null;
        try {
            messages = new ArrayList<>();
            cursor = CustomerRepository.getEndVisitMessages(getActivity(),10);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    ToggleFlag message = new ToggleFlag();

                    message.label = cursor.getString(cursor.getColumnIndexOrThrow("MessageDescription"));
                    message.checked = false;

                    messages.add(message);
                } while (cursor.moveToNext());
            }
            AppLogger.log("endVisitMessages" + messages.size());

        } catch (Exception e) {
            AppLogger.logException("getCustomerMessageEndVisit", e, getClass().getSimpleName(), true);
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
    }

    public void setupAdapter() {
        try {
            if (AppConfig.customerMessageFlag == 4) {
                allMandatory = true;
            }

            // An empty list hides the whole card but the adapter is still bound, so OK then
            // confirms with nothing to check.
            if (messages.isEmpty()) {
                listCard.setVisibility(View.GONE); //hiding EndVisit card

            }

            adapter = new EndVisitAdapter(getActivity(), messages, allMandatory);
            listView.setAdapter(adapter);

            // Tapping a row flips the checkbox inside that row view, then the adapter is told to
            // redraw.
            listView.setOnItemClickListener((parent, view, position, id) -> {

                if (view != null) {
                    CheckBox cb = view.findViewById(R.id.checkBoxEnd);
                    cb.setChecked(!cb.isChecked());
                }
                adapter.notifyDataSetChanged();
            });
        } catch (Exception e) {
            AppLogger.logException("setAdapter", e, getClass().getSimpleName(), true);
        }
    }
}
