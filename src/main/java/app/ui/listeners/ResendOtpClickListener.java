/*
 * Sends a fresh one-time password when tapped. Without the add-new-customer flag on the launching
 * intent, it asks the activity's request helper for a login OTP. With the flag, it builds a
 * generate_otp JSON request and posts it through RestCallTask, tagged with the resend intent
 * action.
 */
package app.ui.listeners;

import android.view.View;

import app.sales.CustomerRepository;
import app.sync.RestCallTask;
import app.util.CommonUtils;
import app.util.SyncState;
import com.evdenor.xnappsalesng.activities.AddNewCustomerActivity;
import com.evdenor.xnappsalesng.activities.LoginWithOptActivity;
import com.evdenor.xnappsalesng.khz.R;
import org.json.JSONObject;

import app.logging.AppLogger;
import app.sales.AppConfig;
import app.util.DebouncedViewClickListener;

public final class ResendOtpClickListener extends DebouncedViewClickListener {
	public final LoginWithOptActivity otpActivity;
	
	public ResendOtpClickListener( final LoginWithOptActivity activity ) {
		super();
		this.otpActivity = activity;
	}
	
	@Override
	public final void handleClick(final View view) {
		// Missing extras are treated the same as a false flag, taking the login path.
		if (this.otpActivity.getIntent().getExtras() == null || !this.otpActivity.getIntent().getExtras().getBoolean("IntentAddNewCustomerScreen", false)) {
			this.otpActivity.requestHelper.requestOtpLogin(
					this.otpActivity.userName,
					"com.evdenor.xnappsalesng.INTENT_ACTION_RESEND_OTP"
			);
			return;
		}
		
		final String fromOrderCustName = this.otpActivity.fromOrderCustName;
		final String userName = this.otpActivity.userName;
		
		try {
			AppLogger.trace("mAddNewCustomerWithOtp", AddNewCustomerActivity.class.getSimpleName(), 2, "NAV", false);
			final JSONObject jsonObject_submit = new JSONObject();
			jsonObject_submit.put("connection_name", SyncState.getInstance().sqlConnectionName);
			jsonObject_submit.put("request_time", CommonUtils.formatCurrentDate("yyyy-MM-dd HH:mm:ss", true));
			jsonObject_submit.put("mobile_no", userName);
			final String phoneNumber = CustomerRepository.phone;
			// OTP type is 3 when the repository's customer phone equals the user name, otherwise
			// 1. A null on either side gives 1.
			final int otpType = (phoneNumber != null && userName != null && phoneNumber.equals(userName)) ? 3 : 1;
			jsonObject_submit.put("otp_type", otpType);
			jsonObject_submit.put("customer_name", fromOrderCustName);
			int propShowNewCustomerFlagsrIndex;
			// The principle id comes from SyncState's batch size once SyncState is initialized,
			// otherwise from the configured default.
			final boolean sharedPreferences = SyncState.getInstance().initialized;
			if (sharedPreferences)
				propShowNewCustomerFlagsrIndex = SyncState.getInstance().batchSize;
			else
				propShowNewCustomerFlagsrIndex = AppConfig.defaultPrincipleId;
			
			jsonObject_submit.put("principle_id", propShowNewCustomerFlagsrIndex);
			final String photoName = "";
			jsonObject_submit.put("selfie_connection_name", photoName);
			final JSONObject jsonObject_main = new JSONObject();
			// The fields are nested under a data key, giving a body shaped like
			// {"data":{"connection_name":...,"otp_type":1,...}}.
			jsonObject_main.put("data", jsonObject_submit);
			final String entity_data = jsonObject_main.toString();
			final String progressMessage = this.otpActivity.getResources().getString(R.string.Msg_requestionOTP);
			final RestCallTask restCallTask_submit =
					new RestCallTask(this.otpActivity, progressMessage, true);
			final String intentName = "com.evdenor.xnappsalesng.INTENT_ACTION_RESEND_OTP";
			final String action = "generate_otp";
			// The argument array holds, in this order, the upload path, the action name, the HTTP
			// method, the intent action and the JSON body.
			final String[] submitInputs =
					new String[]{SyncState.getInstance().uploadPath, action, "POST", intentName, entity_data};
			restCallTask_submit.execute(submitInputs);
		} catch (final Exception exception) {
			AppLogger.logException("mAddNewCustomerWithOtp", exception, "LoginWithOtpActivity", true);
			return;
		}
	}
}
