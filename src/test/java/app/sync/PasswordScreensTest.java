package app.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.evdenor.xnappsalesng.activities.ChangePasswordActivity;
import com.evdenor.xnappsalesng.activities.ForgotPasswordActivity;
import com.evdenor.xnappsalesng.activities.LoginActivity;
import com.evdenor.xnappsalesng.activities.LoginWithOptActivity;
import com.evdenor.xnappsalesng.khz.R;

/**
 * The password screens against the back-end stand-in: the OTP step of the login, forgot password
 * from the login screen, change password.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordScreensTest {

    /**
     * Fresh for each test, since its constructor resets SyncState and starts a new server, so no
     * test sees another's salesman or sessions.
     */
    private LoggedInApp app;

    @Before
    public void setUp() throws Exception {
        app = new LoggedInApp();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /**
     * Sets a field's text by id, for screens whose inputs the test reaches only through
     * findViewById.
     */
    private static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /**
     * A salesman whose login asks for an OTP: the password opens the OTP screen and the server sends
     * the OTP; a wrong one is refused there, the right one completes the login.
     */
    @Test
    public void otpLoginCompletesWithTheServersOtp() throws Exception {
        app.salesman.authenticationMode = 1;
        // start() stops at the login screen that MainActivity asks for, so the test drives the
        // login itself instead of calling login().
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, app.start().intent).setup().get();
        login.usernameInput.setText("S042");
        login.passwordInput.setText("secret");
        // Runs the main looper's tasks due within the next two seconds before the click, as
        // login() does, so work that the screen posted on creation is done first.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        login.loginButton.performClick();
        ShadowLooper.idleMainLooper();
        // In OTP mode the password alone opens no session; one appears only after the right OTP,
        // as the last assertion checks.
        assertTrue(app.server.sessions.isEmpty());
        ShadowActivity.IntentForResult toOtp = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(LoginWithOptActivity.class.getName(), toOtp.intent.getComponent().getClassName());
        LoginWithOptActivity otp = Robolectric.buildActivity(LoginWithOptActivity.class, toOtp.intent).setup().get();

        type(otp, R.id.etEnterOTP, "wrong");
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        otp.findViewById(R.id.btnLogin).performClick();
        ShadowLooper.idleMainLooper();
        // A wrong OTP shows the invalid-OTP toast and leaves the screen open for another try.
        assertEquals(otp.getString(R.string.labl_txtInvalidOtp), ShadowToast.getTextOfLatestToast());
        assertFalse(otp.isFinishing());

        type(otp, R.id.etEnterOTP, app.salesman.otp);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        otp.findViewById(R.id.btnLogin).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(otp.isFinishing());
        // The two screens were built apart, so the OTP screen's result code and intent are handed
        // to the login screen here; login then finishes with RESULT_OK.
        shadowOf(login).receiveResult(toOtp.intent, shadowOf(otp).getResultCode(), shadowOf(otp).getResultIntent());
        ShadowLooper.idleMainLooper();
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // The one open session belongs to S042, so the values of sessions are user names.
        assertEquals("S042", app.server.sessions.values().iterator().next());
    }

    /** An OTP typed while the resend countdown runs can still be sent once the countdown ends. */
    @Test
    public void otpTypedDuringTheCountdownIsSentAfterIt() throws Exception {
        app.salesman.authenticationMode = 1;
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, app.start().intent).setup().get();
        login.usernameInput.setText("S042");
        login.passwordInput.setText("secret");
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        login.loginButton.performClick();
        ShadowLooper.idleMainLooper();
        LoginWithOptActivity otp = Robolectric.buildActivity(LoginWithOptActivity.class,
                shadowOf(login).getNextStartedActivityForResult().intent).setup().get();

        type(otp, R.id.etEnterOTP, app.salesman.otp);
        // With the right OTP already typed, advances the clock 61 seconds, past the resend
        // countdown; the button must be enabled again and the typed code still accepted.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertEquals(true, otp.findViewById(R.id.btnLogin).isEnabled());
        otp.findViewById(R.id.btnLogin).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(otp.isFinishing());
    }

    /** The code the server sends opens the reset; a wrong code is refused, the right one sets the new password. */
    @Test
    public void forgotPasswordResetsItWithTheServersCode() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, app.start().intent).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // The recover-password link starts its screen without asking for a result, hence
        // getNextStartedActivity.
        login.findViewById(R.id.tvRecoverPwd).performClick();
        Intent opened = shadowOf(login).getNextStartedActivity();
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class, opened).setup().get();

        type(forgot, R.id.etUserName, "S042");
        forgot.findViewById(R.id.btnOK).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(6, app.salesman.validationCode.length());
        assertEquals(View.VISIBLE, forgot.findViewById(R.id.llResetPassword).getVisibility());

        type(forgot, R.id.edtValidationCode, "wrong");
        type(forgot, R.id.edtNewPwd, "Newpass12");
        type(forgot, R.id.edtConfirmPwd, "Newpass12");
        // The same OK button now submits the reset; the wrong code leaves the password unchanged
        // and puts the mismatch text in tvInfo.
        forgot.findViewById(R.id.btnOK).performClick();
        ShadowLooper.idleMainLooper();
        TextView info = forgot.findViewById(R.id.tvInfo);
        assertEquals(forgot.getString(R.string.error_validationCode_mismatch), info.getText().toString());
        assertEquals("secret", app.salesman.password);

        type(forgot, R.id.edtValidationCode, app.salesman.validationCode);
        forgot.findViewById(R.id.btnOK).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(forgot.getString(R.string.Msg_PwdResetSucessfull), info.getText().toString());
        assertEquals("Newpass12", app.salesman.password);
    }

    /** After login, a wrong old password is refused by the server; the right one changes it. */
    @Test
    public void changePasswordNeedsTheOldOne() throws Exception {
        // Change password runs for a signed-in salesman, so the whole login and first sync come
        // first.
        app.login();
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();

        type(change, R.id.edtOldPassword, "wrong");
        type(change, R.id.edtNewPwd, "Newpass12");
        type(change, R.id.edtConfirmPwd, "Newpass12");
        change.onToolbarMenuItemSelected(27);
        ShadowLooper.idleMainLooper();
        assertEquals(change.getString(R.string.error_incorrect_password), ShadowToast.getTextOfLatestToast());
        assertEquals("secret", app.salesman.password);

        type(change, R.id.edtOldPassword, "secret");
        // Only the old password differs between the two submits; the new passwords typed earlier
        // are still in their fields.
        change.onToolbarMenuItemSelected(27);
        ShadowLooper.idleMainLooper();
        assertEquals(change.getString(R.string.Msg_PasswordChangeSuccess), ShadowToast.getTextOfLatestToast());
        assertTrue(change.isFinishing());
        assertEquals("Newpass12", app.salesman.password);
    }
}
