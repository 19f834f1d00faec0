/*
 * Dialog for the consent fragment; pressing back dismisses it and finishes the activity hosting
 * that fragment, rather than only closing the dialog.
 */
package app.dialogs;

import android.app.Dialog;

import androidx.fragment.app.FragmentActivity;

public final class AckConsentDialog extends Dialog
{
    public final AckConsentPageDlgFragment fragment;

    public AckConsentDialog(AckConsentPageDlgFragment fragment, FragmentActivity activity, int theme)
    {
        super(activity, theme);
        this.fragment = fragment;
    }

    @Override
    public final void onBackPressed()
    {
        dismiss();
        this.fragment.requireActivity().finish();
    }
}
