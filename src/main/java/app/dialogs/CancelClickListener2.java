package app.dialogs;

import android.view.View;

public final class CancelClickListener2 implements View.OnClickListener{
    public final ReasonCustomConfirmDialog fragment;

    public CancelClickListener2(ReasonCustomConfirmDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // Closes without calling reasonListener, so no reason is reported.
        fragment.dismiss();
    }
}
