/*
 * Shows the terms-and-conditions consent dialog and sends the user's acceptance to the server.
 * onCreateView shows either a WebView with a language-dependent terms URL or static text, and
 * wires the accept button. The button posts a JSON request through RestCallTask, tagged with a
 * broadcast action. responseReceiver listens for that action and hands the returned body and
 * status to handleAcceptResponse. On success, that method stores a "ConsentAcceptance" preference,
 * sets RESULT_OK and finishes the host activity. The receiver is registered in onCreateView and
 * unregistered in onDestroy, so the two must stay paired.
 */
package app.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import org.json.JSONObject;

import app.logging.AppLogger;
import app.sync.RestCallTask;
import app.util.AppConstants;
import app.util.CommonUtils;
import app.util.AppPreferences;
import app.util.SyncState;
import app.promotion.LoginManager;
import app.promotion.RouteRepository;
import app.sales.AppConfig;
import app.sales.RouteSettings;
import com.evdenor.xnappsalesng.activities.BaseNavigationActivity;
import com.evdenor.xnappsalesng.khz.R;

public class AckConsentPageDlgFragment extends DialogFragment
{

    public View rootView;
    public LoginManager apiConnector;

    public Button acceptButton;
    public String termsUrl;
    public String termsUrlAlt;
    public WebView termsWebView;
    public TextView bodyText;
    public TextView footerText;
    /**
     * Reacts only to the terms action; if the broadcast carries no extras, the response is null
     * and the status 0, which handleAcceptResponse treats as a connection failure.
     */
    public final BroadcastReceiver responseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action == null) {
                return;
            }
            switch (action) {
                case "com.evdenor.xnappsalesng.INTENT_ACTION_TERMS_AND_CONDITIONS":
                    try {
                        handleAcceptResponse(AckConsentPageDlgFragment.this, intent.getExtras() != null ? intent.getExtras().getString("com.evdenor.xnappsalesng.INTENT_DATA_RESTSERVICE_RESPONSE") : null, intent.getExtras() != null ? intent.getExtras().getInt("com.evdenor.xnappsalesng.INTENT_DATA_RESTSERVICE_STATUS") : 0);
                    } catch (Exception ex) {
                        AppLogger.logException("ApiResponse AcceptTermsAndConditionsResult", ex, "AckConsentPageDlgFragment", true);
                        Toast.makeText(context, requireContext().getResources().getString(R.string.Msg_Login_NetworkError), Toast.LENGTH_SHORT).show();
                        dismiss();
                    }
                    break;
            }
        }
    };

    /**
     * setCancelable(false) stops the DialogFragment from cancelling itself, but a back press still
     * reaches AckConsentDialog.onBackPressed, which finishes the activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setCancelable(false); // This prevents closing by touching outside or back button
    }

    @SuppressLint("InflateParams")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false; the view is returned and placed by the DialogFragment.
        rootView = inflater.inflate(R.layout.custom_dialog_consent_page, container, false);

        try
        {
            acceptButton = rootView.findViewById(R.id.btn_Accept);
            termsWebView = rootView.findViewById(R.id.wvTremsCondition);
            bodyText = rootView.findViewById(R.id.txtView_Body);
            footerText = rootView.findViewById(R.id.txtView_footer);

            // The background is set first so that the drawable cast below acts on this shape; if
            // the current drawable is not a GradientDrawable, the outer catch logs the error and
            // the rest of the setup, including the click listener and receiver registration, is
            // skipped.
            acceptButton.setBackgroundResource(R.drawable.accept_btn_bck);

            GradientDrawable gD = (GradientDrawable) acceptButton.getBackground().getCurrent();
            gD.setColor(BaseNavigationActivity.themedResources.getColor(R.color.ul_theme_background, null));

            // Both URLs come from the fragment arguments; without arguments both stay null and the
            // static text is shown.
            if (getArguments() != null)
            {
                termsUrl = getArguments().getString("userTermsAndConditionUrl");
                termsUrlAlt = getArguments().getString("userTermsAndConditionAUrl");
            }

            String language = AppPreferences.language;
            String selectedUrl;

            // A non-empty language other than the English label selects only the alternate URL,
            // while a null, empty or English language selects only the primary URL. Neither falls
            // back to the other: with a non-English language and only "userTermsAndConditionUrl"
            // supplied, selectedUrl is "" and the static text appears.
            if (language != null && !language.isEmpty() && !AppPreferences.language.equalsIgnoreCase(getString(R.string.LblText_English))) {
                // Use termsUrlAlt if it's non-empty
                selectedUrl = (termsUrlAlt != null && !termsUrlAlt.isEmpty()) ? termsUrlAlt :  "";
            } else {
                selectedUrl = (termsUrl != null && !termsUrl.isEmpty()) ? termsUrl :  "";
            }

            // An empty URL means no web page, so the body and footer text views are shown instead
            // of the WebView.
            if ( !selectedUrl.isEmpty() ) {
                termsWebView.setVisibility(View.VISIBLE);
                bodyText.setVisibility(View.GONE);
                footerText.setVisibility(View.GONE);
                termsWebView.getSettings().setJavaScriptEnabled(true);
                termsWebView.loadUrl(selectedUrl);
            } else {
                termsWebView.setVisibility(View.GONE);
                bodyText.setVisibility(View.VISIBLE);
                footerText.setVisibility(View.VISIBLE);
            }

            // Each tap builds a new LoginManager and reads its SyncState for the salesman id and
            // the target path. The request body has the form
            // {"data":{"selfie_connection_name":"","request_time":…,"salesman_id":…}}.
            acceptButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    apiConnector =  new LoginManager(requireContext());
                    SyncState config = apiConnector.db;
                    try {
                        AppLogger.debug("callAcceptTermsAndConditionsApi");
                        JSONObject json = new JSONObject();
                        json.put("selfie_connection_name","");
                        json.put("request_time", CommonUtils.formatCurrentDate("yyyy-MM-dd HH:mm:ss", true));
                        json.put("salesman_id", config.currentTask);

                        JSONObject loginManagerObject = new JSONObject();
                        loginManagerObject.put("data", json);

                        String loginManagerObjectData = loginManagerObject.toString();

                        AppLogger.trace("performLogin with loginkey: [hidden]", "LoginActivity",2,"TRACE",false);
                        String loadingMessage = apiConnector.context.getResources().getString(R.string.MsgTxt_Please_Wait);

                        // The action string passed here is the same one the filter below
                        // registers, which is how the server's answer comes back to
                        // responseReceiver.
                        new RestCallTask(apiConnector.context,loadingMessage,true).execute(config.configPath,"accept_termsandconditions","POST","com.evdenor.xnappsalesng.INTENT_ACTION_TERMS_AND_CONDITIONS",loginManagerObjectData);
                    }
                    catch (Exception ex)
                    {
                        AppLogger.logException("callAcceptTermsAndConditionsApi ",ex,"LoginActivity",true);
                    }
                }
            });

            // Only broadcasts with this action whose sender holds the permission named by
            // AppConstants.value are delivered; the receiver is exported so that restriction is
            // what limits senders.
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.evdenor.xnappsalesng.INTENT_ACTION_TERMS_AND_CONDITIONS");
            Context context = requireContext();
            String receiverPermission = AppConstants.value;
            context.registerReceiver(responseReceiver, filter, receiverPermission,null,Context.RECEIVER_EXPORTED);
        }
        catch (Exception ex)
        {
            AppLogger.logException("onCreateView",ex,"AckConsentPageDlgFragment",true);
        }
        return rootView;
    }

    /**
     * Unregisters the receiver registered in onCreateView, so no broadcast reaches this fragment
     * after it is destroyed.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        requireContext().unregisterReceiver(responseReceiver);
    }

    /**
     * Supplying AckConsentDialog is what makes the back key finish the host activity instead of
     * leaving it open behind a closed dialog.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new AckConsentDialog(this, requireActivity(), getTheme());
    }


    /**
     * Static, so the fragment is passed in explicitly. Only status 200 with a non-empty body whose
     * "status_id" parses to 1 counts as acceptance. Any other status id shows the text from
     * CommonUtils.getErrorMessage, and a non-200 status or an empty body shows the network-error
     * message. Every path ends in dismiss(), either at the end of the try or in the catch.
     */
    public static void handleAcceptResponse(AckConsentPageDlgFragment fragment, String response, int statusCode) {
        try {
            if (statusCode == 200) {
                if (response != null && !response.isEmpty()) {
                    JSONObject jsonObject = new JSONObject(response);
                    // optString returns "" for a missing key, so parseInt throws and the catch
                    // shows the network error; for example, {"status_id":"1"} gives 1 and takes
                    // the success branch.
                    int statusId = Integer.parseInt(jsonObject.optString("status_id"));
                    AppLogger.info("ApiResponse AcceptTermsAndConditionsResult StatusId:" + statusId + " Result: " + response, "AckConsentPageDlgFragment");
                    if (statusId == 1) {
                        // Update the SharedPreferences to indicate the terms have been accepted
                        CommonUtils.prefsEditor = PreferenceManager.getDefaultSharedPreferences(fragment.getActivity()).edit();
                        CommonUtils.prefsEditor.putBoolean("ConsentAcceptance", true);
                        // commit() writes synchronously, so the acceptance flag is stored before
                        // the activity is finished below.
                        CommonUtils.prefsEditor.commit();
                        // RESULT_OK is set before finish() so that the caller of the host activity
                        // receives it.
                        fragment.getActivity().setResult(Activity.RESULT_OK);

                        AppLogger.info("Login - RouteKey:" + RouteRepository.routeKey + ",RouteCode:" + RouteSettings.routeCode +",TenantCode:" + AppConfig.tenantCode, "AckConsentPageDlgFragment");
                        fragment.getActivity().finish();
                    } else {
                        String errorMessage = CommonUtils.getErrorMessage(statusId);
                        AppLogger.info("Login Failed Error " + errorMessage + ":" + statusId, "AckConsentPageDlgFragment");
                        Toast.makeText(fragment.requireContext(), errorMessage, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    AppLogger.info("Login Failed Empty Response: Unable to connect to server", "AckConsentPageDlgFragment");
                    Toast.makeText(fragment.requireContext(), fragment.requireContext().getResources().getString(R.string.Msg_Login_NetworkError), Toast.LENGTH_SHORT).show();
                }
            } else {
                AppLogger.info("Login Failed: Unable to connect to server. with response:" + statusCode, "AckConsentPageDlgFragment");
                Toast.makeText(fragment.getActivity(), fragment.requireContext().getResources().getString(R.string.Msg_Login_NetworkError), Toast.LENGTH_SHORT).show();
            }
            // Reached after success too, where the activity has already been asked to finish.
            fragment.dismiss();
        } catch (Exception ex) {
            AppLogger.logException("ApiResponse AcceptTermsAndConditionsResult", ex, "AckConsentPageDlgFragment", true);
            Toast.makeText(fragment.getActivity(), fragment.requireContext().getResources().getString(R.string.Msg_Login_NetworkError), Toast.LENGTH_SHORT).show();
            fragment.dismiss();
        }
    }
}
