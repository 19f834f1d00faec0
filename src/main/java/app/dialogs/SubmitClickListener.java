/*
 * Submit handler for ReasonCustomConfirmDialog: it always dismisses the dialog, and it reports the
 * reason and code to reasonListener unless networkCheck is set and no network is available, in
 * which case it only shows a toast.
 */
package app.dialogs;

import android.view.View;
import android.widget.Toast;

import com.evdenor.xnappsalesng.khz.R;

import app.util.CommonUtils;

public final class SubmitClickListener implements View.OnClickListener {

    public final ReasonCustomConfirmDialog fragment;

    public SubmitClickListener(ReasonCustomConfirmDialog fragment) {
        this.fragment = fragment;
    }


    @Override
    public void onClick(View view) {
        if (fragment.networkCheck) {
            if (!CommonUtils.isNetworkAvailable()) {
                Toast.makeText(fragment.getActivity(), fragment.getActivity().getResources().getString(R.string.Text_Msg_NetWorkAvailability), Toast.LENGTH_LONG).show();
                fragment.dismiss();
                return;
            }
        }
        fragment.dismiss();
        // Without a reason list, the typed reason is used
        if (fragment.reasonList.isEmpty()) {
            // Typed text passes through CommonUtils.replaceInvalidChars; a reason picked from a
            // list is passed on as stored, with selectedReasonCode either way.
            fragment.selectedReason = CommonUtils.replaceInvalidChars(fragment.reasonEdit.getText().toString());
        }
        fragment.reasonListener.onReasonSelected(fragment.selectedReason, fragment.selectedReasonCode);
    }
}
