/*
 * Acts on a choice in the customer options dialog by comparing the chosen label with localized
 * strings. The new label opens the add-customer screen under request code 1. The existing label
 * switches the selection pager to page 2. The prospect label opens the add-prospect screen under
 * request code 2, but only when a prospect survey is configured. A label matching none of these
 * does nothing except cancel the dialog.
 */
package app.ui.listeners;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import app.logging.AppLogger;
import app.sales.AppConfig;
import app.sales.ProspectQueries;
import app.util.DebouncedDialogClickListener;
import app.util.SyncState;
import com.evdenor.xnappsalesng.activities.AddNewCustomerActivity;
import com.evdenor.xnappsalesng.activities.AddNewProspectActivity;
import com.evdenor.xnappsalesng.activities.CustomerSelectionActivity;
import com.evdenor.xnappsalesng.khz.R;

public final class CustomerOptionDialogListener extends DebouncedDialogClickListener {
	public final CustomerSelectionActivity customerActivity;
	/**
	 * Labels in the order the dialog shows them; the clicked index picks one.
	 */
	public final CharSequence[] options;
	
	public CustomerOptionDialogListener( final CustomerSelectionActivity activity, final CharSequence[] options ) {
		super();
		this.customerActivity = activity;
		this.options = options;
	}
	
	@Override
	public final void handleClick(final DialogInterface dialog, final int which) {
		final String newLabel = this.customerActivity.getString(R.string.Msg_New);
		// Matching is by text, so each option must equal its string resource exactly to reach a
		// branch.
		if (this.options[which].equals(newLabel)) {
			try {
				final String tag = CustomerSelectionActivity.class.getSimpleName();
				AppLogger.trace("addNewCustomer ", tag, 2, "TRACE", false);
				final Intent intent = new Intent(this.customerActivity, AddNewCustomerActivity.class);
				// The add-customer screen receives status 0, and its result comes back to the
				// selection activity under request code 1.
				intent.putExtra("CustomerStatus", 0);
				this.customerActivity.startActivityForResult(intent, 1);
			} catch (final Exception exception) {
				AppLogger.logException("addNewCustomer", exception, this.customerActivity.getClass().getSimpleName(), true);
			}
		} else {
			final String existingLabel = this.customerActivity.getString(R.string.Msg_Existing);
			if (this.options[which].equals(existingLabel))
				this.customerActivity.pager.setCurrentItem(2);
			else {
				final String prospectLabel = this.customerActivity.getString(R.string.Msg_Prospect);
				if (this.options[which].equals(prospectLabel)) {
					new ProspectQueries();
					int surveyCount = 0;
					try {
						String recordSql = "";
						// The survey source picks the table: 1 selects the xn control table and
						// any other value the Rt table. Both queries count surveys of type 5.
						if (AppConfig.surveySource == 1)
							recordSql = "SELECT count(*) FROM xnSurveyControl WHERE SurveyType = 5";
						else
							recordSql = "SELECT count(*) FROM RtSurveyControl WHERE SurveyType = 5";
						
						surveyCount = (int) SyncState.getInstance().getDatabase().executeScalarInt(recordSql);
					} catch (final Exception exception) {
						AppLogger.logException("getSurveyCount", exception, ProspectQueries.class.getSimpleName(), true);
						surveyCount = 0;
					}
					
					// A prospect can only be added when a prospect survey exists
					if (surveyCount > 0) {
						try {
							final String tag = CustomerSelectionActivity.class.getSimpleName();
							AppLogger.trace("addProspectCustomer ", tag, 2, "TRACE", false);
							final Intent prospectIntent = new Intent(this.customerActivity, AddNewProspectActivity.class);
							prospectIntent.putExtra("ScreenId", false);
							this.customerActivity.startActivityForResult(prospectIntent, 2);
						} catch (final Exception exception) {
							AppLogger.logException("addProspectCustomer", exception, this.customerActivity.getClass().getSimpleName(), true);
						}
					} else {
						final String surveyTitle = this.customerActivity.getResources().getString(R.string.Msg_No_Survey);
						Toast.makeText(this.customerActivity, surveyTitle, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
		
		// Runs after whichever branch was taken, including the toast and no-match cases.
		dialog.cancel();
	}
}
