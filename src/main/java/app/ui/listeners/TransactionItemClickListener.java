/*
 * Decides what a tap on a transaction row does. A row from another visit opens in the order
 * summary. A row of the current visit shows a dialog and stops if it is already transmitted, or if
 * its document involves another division. Any other row gets a confirmation dialog whose Edit
 * button hands the cursor and position to OrderEditDialogListener. openOrderSummary reads every
 * value from the cursor's current row, so the cursor must stay on the tapped row.
 */
package app.ui.listeners;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.widget.Button;

import app.db2.DbCommon;
import listeners.CollectionListener;
import app.logging.AppLogger;
import app.sales.CustomerVisitDb;
import app.util.AppPreferences;
import app.util.CommonUtils;
import com.evdenor.xnappsalesng.activities.BaseNavigationActivity;
import com.evdenor.xnappsalesng.activities.OrderSummaryActivity;
import com.evdenor.xnappsalesng.activities.TransactionsActivity;
import com.evdenor.xnappsalesng.khz.R;

public final class TransactionItemClickListener implements CollectionListener {
	public final TransactionsActivity transactionsActivity;
	
	public TransactionItemClickListener( final TransactionsActivity activity ) {
		super();
		this.transactionsActivity = activity;
	}
	
	@Override
	public final void onItemClick(final int position, final Cursor data) {
		// Moving to the tapped row comes first, because every column read below depends on it.
		if (!data.moveToPosition(position))
			return;
		
		try {
			AppLogger.trace("onItemClick::", "TransactionActivity", 2, "TRACE", false);
			// Compared with the current visit key held statically by CustomerVisitDb.
			final int visitKey = data.getInt(data.getColumnIndexOrThrow("VisitKey"));
			
			// Transactions of another visit are only shown in the order summary
			if (visitKey != CustomerVisitDb.visitKey) {
				this.openOrderSummary(position, data);
				return;
			}
			
			final int transmitIndicator = data.getInt(data.getColumnIndexOrThrow("TransmitIndicator"));
			TransactionsActivity activity = this.transactionsActivity;

			// A nonzero transmit indicator shows the cannot-edit dialog, and the later checks are
			// skipped.
			if (transmitIndicator != 0) {
				CommonUtils.showStockCannotEditDialog(activity);
				return;
			}
			
			final int trxKey = data.getInt(data.getColumnIndexOrThrow("TransactionKey"));
			final int docNumber = data.getInt(data.getColumnIndexOrThrow("DocumentNumber"));
			// The division check runs only after the transmit check, using the row's transaction
			// key and document number.
			if (DbCommon.hasTransactionOtherDivision(trxKey, docNumber)) {
				TransactionsActivity.showTransactionRestrictionDialog(activity);
				return;
			}

			// Edit passes this listener, the cursor and the position on, so the cursor must still
			// be on this row when the button is pressed. No uses an empty listener.
			final AlertDialog editDialog =
					new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert)
							.setTitle(activity.getString(R.string.appname))
							.setMessage(activity.getString(R.string.Msg_Edit_Visit_Customer))
							.setPositiveButton(activity.getString(R.string.LblText_Edit), new OrderEditDialogListener(this, data, position)).setNegativeButton(activity.getString(R.string.LblText_No), new EmptyDialogClickListener())
							.create();
			editDialog.show();
			// An AlertDialog's buttons are available only after show(), which is why the colors
			// are set afterwards.
			Button noButton = editDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
			noButton.setTextColor(BaseNavigationActivity.themedResources.getColor(R.color.NeutralBtnColor, null));
			Button yesButton = editDialog.getButton(DialogInterface.BUTTON_POSITIVE);
			yesButton.setTextColor(BaseNavigationActivity.themedResources.getColor(R.color.NeutralBtnColor, null));
			
			return;
		} catch (final Exception exception) {
			AppLogger.logException("initTransactionItemClick", exception, "TransactionActivity", true);
			return;
		}
	}
	
	@Override
	public final void onListUpdated() {
	}
	
	@Override
	public final void onPrintClick(final int position, final Cursor data) {
	}
	
	/**
	 * Fills the extras the summary screen receives from the current cursor row. documentno is
	 * always -1 and fromtransaction true, while orderNo carries the row's DocumentNumber as text.
	 */
	public final void openOrderSummary(final int position, final Cursor data) {
		final Intent intent = new Intent(this.transactionsActivity, OrderSummaryActivity.class);
		intent.putExtra("com.evdenor.xnappsalesng.intentdata.fromreturnscreen", false);
		intent.putExtra("com.evdenor.xnappsalesng.intentdata.fromtransaction", true);
		intent.putExtra("com.evdenor.xnappsalesng.intentdata.documentno", -1);
		intent.putExtra("com.evdenor.xnappsalesng.intentdata.itemposition", position);
		intent.putExtra("com.evdenor.xnappsalesng.intentdata.orderNo", String.valueOf(data.getInt(data.getColumnIndexOrThrow("DocumentNumber"))));
		intent.putExtra("com.evdenor.xnappsalesng.intentdata.SapNo", data.getString(data.getColumnIndexOrThrow("DocPrefixNumber")));
		intent.putExtra("com.evdenor.xnappsalesng.intentdata.iVisitKey", data.getInt(data.getColumnIndexOrThrow("VisitKey")));
		intent.putExtra("com.evdenor.xnappsalesng.intentdata.transactionkey", data.getInt(data.getColumnIndexOrThrow("TransactionKey")));
		intent.putExtra("com.evdenor.xnappsalesng.intentdata.orderDeliveryDate", data.getString(data.getColumnIndexOrThrow("OrderDeliveryDate")));
		// A null, empty or English language setting uses CustomerName; any other language uses
		// CustomerNameA.
		final String currentLanguage = AppPreferences.language;
		// A non-English language uses the alternate customer name column
		if (currentLanguage != null
				&& (currentLanguage.length() != 0)
				&& (!AppPreferences.language.equalsIgnoreCase(this.transactionsActivity.getString(R.string.LblText_English)))) {
			intent.putExtra("com.evdenor.xnappsalesng.intentdata.fromordercustname", data.getString(data.getColumnIndex("CustomerNameA")));
		} else
			intent.putExtra("com.evdenor.xnappsalesng.intentdata.fromordercustname", data.getString(data.getColumnIndex("CustomerName")));
		// Unlike the reads above, getColumnIndex returns -1 for an absent column instead of
		// throwing.
		intent.putExtra("com.evdenor.xnappsalesng.intentdata.fromordercustcode", data.getString(data.getColumnIndex("CustomerCode")));
		this.transactionsActivity.startActivity(intent);
	}
}
