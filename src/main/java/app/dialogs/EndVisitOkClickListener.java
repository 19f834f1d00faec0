/*
 * OK handler for the end-visit checklist: when every message is mandatory and the list is
 * non-empty it requires all of them to be checked; otherwise it confirms to the listener and
 * dismisses straight away.
 */
package app.dialogs;

import android.view.View;
import android.widget.Toast;

import com.evdenor.xnappsalesng.khz.R;

import java.util.ArrayList;

public final class EndVisitOkClickListener implements View.OnClickListener {
    public final EndVisitCheckListFragment fragment;

    public EndVisitOkClickListener(EndVisitCheckListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        boolean mandatoryChecked = true;
        if(fragment.allMandatory && !fragment.messages.isEmpty()) {
            ArrayList<Boolean> isCheckedValue = new ArrayList<>();
            // Counts checked items; example: 3 messages with 2 checked gives 2 != 3, so a toast
            // shows and the dialog stays open.
            for(int i=0; i<fragment.messages.size(); i++) {
                if(fragment.messages.get(i).checked) {
                    isCheckedValue.add(true);
                }
            }
            if (isCheckedValue.size() != fragment.messages.size()) {
                mandatoryChecked = false;
            }
        }
        if(mandatoryChecked){
            fragment.listener.onEndVisitConfirmed();
            fragment.dismiss();
        }
        else {
            Toast.makeText(fragment.getActivity(), fragment.getString(R.string.Msg_Mandatory_Endvisit), Toast.LENGTH_SHORT).show();
        }
    }
}
