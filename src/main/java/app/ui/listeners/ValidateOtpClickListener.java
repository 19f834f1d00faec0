/*
 * Submits the entered one-time password; an empty field only shows a validation toast. Without the
 * add-new-customer flag on the launching intent, it logs in through the activity's request helper
 * with the typed code and the temporary token. With the flag, it posts a validate_otp JSON request
 * through RestCallTask, tagged with the authenticate intent action.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.Toast;

import app.logging.AppLogger;
import app.sales.CustomerRepository;
import app.sync.RestCallTask;
import app.util.AppPreferences;
import app.util.CommonUtils;
import app.util.SyncState;
import app.util.DebouncedViewClickListener;
import com.evdenor.xnappsalesng.activities.AddNewCustomerActivity;
import com.evdenor.xnappsalesng.activities.LoginWithOptActivity;
import com.evdenor.xnappsalesng.khz.R;
import org.json.JSONObject;

public final class ValidateOtpClickListener extends DebouncedViewClickListener {
	public final LoginWithOptActivity otpActivity;
	
	public ValidateOtpClickListener( final LoginWithOptActivity activity ) {
		super();
		this.otpActivity = activity;
	}
	
	@Override
	public final void handleClick(final View view) {
		// A blank entry skips both branches and falls through to the toast at the end.
		if (((this.otpActivity.otpInput.getText().toString()) != null & (!this.otpActivity.otpInput.getText().toString().isEmpty()))) {
			// Missing extras are treated the same as a false flag, taking the login path.
			if (this.otpActivity.getIntent().getExtras() == null || !this.otpActivity.getIntent().getExtras().getBoolean("IntentAddNewCustomerScreen", false)) {
				this.otpActivity.requestHelper.login(
						this.otpActivity.userName,
						this.otpActivity.otpInput.getText().toString(),
						true,
						this.otpActivity.tempTokenId,
						"com.evdenor.xnappsalesng.INTENT_ACTION_AUTHENTICATE_OTP"
				);
				// The shared counter is reset after each login request sent from here.
				AppPreferences.counter = 0;
				return;
			}
			final String otpValue = this.otpActivity.otpInput.getText().toString();
			final String userName = this.otpActivity.userName;
			
			try {
				AppLogger.trace("mValidateOtp", AddNewCustomerActivity.class.getSimpleName(), 2, "NAV", false);
				final JSONObject jsonObject_submit = new JSONObject();
				jsonObject_submit.put("connection_name", SyncState.getInstance().sqlConnectionName);
				jsonObject_submit.put("request_time", CommonUtils.formatCurrentDate("yyyy-MM-dd HH:mm:ss", true));
				jsonObject_submit.put("mobile_no", userName);
				final String phone = userName;
				// The user name is used as the phone number. OTP type is 1 when that number is not
				// registered and 3 when it is.
				final boolean registered = CustomerRepository.isPhoneNumberRegistered(this.otpActivity, phone);
				final int otpType = !registered ? 1 : 3;
				jsonObject_submit.put("otp_type", otpType);
				jsonObject_submit.put("otp", otpValue);
				final String photoName = "";
				jsonObject_submit.put("selfie_connection_name", photoName);
				final JSONObject jsonObject_main = new JSONObject();
				// Nested under a data key like the resend request, with the typed code in the otp
				// field.
				jsonObject_main.put("data", jsonObject_submit);
				final String entity_data = jsonObject_main.toString();
				final String progressMessage = this.otpActivity.getResources().getString(R.string.Msg_OTP_Validate);
				final RestCallTask restCallTask_submit =
						new RestCallTask(this.otpActivity, progressMessage, true);
				final String intentName = "com.evdenor.xnappsalesng.INTENT_ACTION_AUTHENTICATE_OTP";
				final String action = "validate_otp";
				// The argument array holds, in this order, the upload path, the action name, the
				// HTTP method, the intent action and the JSON body.
				final String[] submitInputs =
						new String[]{SyncState.getInstance().uploadPath, action, "POST", intentName, entity_data};
				restCallTask_submit.execute(submitInputs);
				return;
			} catch (final Exception exception) {
				// Errors are logged, and no toast follows because the method returns from here.
				AppLogger.logException("mValidateOtp", exception, "LoginWithOtpActivity", true);
				return;
			}
		}
		
		// Reached only when the OTP field is empty.
		Toast.makeText(this.otpActivity, this.otpActivity.getResources().getString(R.string.labl_ValidateOTP), Toast.LENGTH_SHORT).show();
	}
}
