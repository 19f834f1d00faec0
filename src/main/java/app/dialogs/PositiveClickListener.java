package app.dialogs;

import android.view.View;

import app.util.DebouncedViewClickListener;

public final class PositiveClickListener extends DebouncedViewClickListener {

    public final ConfirmOrderDlgFragment owner;

    public PositiveClickListener(ConfirmOrderDlgFragment owner) {
        super();
        this.owner = owner;
    }

    /**
     * onConfirm gets the owner's msgType before dismiss(). A null listener throws before d0
     * runs.
     */
    @Override
    public void handleClick(View v) {
        var owner = this.owner;
        owner.listener.onConfirm(owner.msgType);
        owner.dismiss();
    }
}
