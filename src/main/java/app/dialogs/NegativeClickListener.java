package app.dialogs;

import android.view.View;

import app.util.DebouncedViewClickListener;

public final class NegativeClickListener extends DebouncedViewClickListener {

    public final ConfirmOrderDlgFragment owner;

    public NegativeClickListener(ConfirmOrderDlgFragment owner) {
        super();
        this.owner = owner;
    }

    /**
     * onDecline gets the owner's msgType before dismiss(). A null listener throws before d0
     * runs.
     */
    @Override
    public void handleClick(View v) {
        var owner = this.owner;
        owner.listener.onDecline(owner.msgType);
        owner.dismiss();
    }
}
