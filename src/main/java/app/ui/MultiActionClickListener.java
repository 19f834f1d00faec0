/*
 * Click listener that dispatches on mode. Mode 0 calls c_2.a. Mode 1 routes a settings option from
 * an f_2 holder. Mode 2 toggles password masking on a PasswordToggleHelper's field. Mode 3 starts
 * the image viewer for owner proof of an asset placement. Any other mode posts the selected QPS
 * enrollments as JSON through RestCallTask.
 */
package app.ui;

import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.TextView;

import app.input.PasswordToggleHelper;
import app.logging.AppLogger;
import app.sales.AppConfig;
import app.sync.RestCallTask;

import com.evdenor.xnappsalesng.activities.AssetPlacementRequestActivity;
import com.evdenor.xnappsalesng.activities.ImageViewer;
import com.evdenor.xnappsalesng.activities.QPSEnrollmentActivity;
import com.evdenor.xnappsalesng.khz.R;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MultiActionClickListener implements View.OnClickListener {
    public final int mode;
    public final Object target;

    public MultiActionClickListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0:
                androidx.media3.ui.c_2.a((androidx.media3.ui.c_2) target);
                break;

            case 1:
                // Settings option click
                androidx.media3.ui.c_2.f_2 holder = (androidx.media3.ui.c_2.f_2) target;
                final int holderType = androidx.media3.ui.c_2.f_2.y;
                int optionId = holder.c();
                final androidx.media3.ui.c_2 outer = holder.this$0;

                // Position 0 shows outer.q and position 1 shows outer.s, both through e with J,
                // which must be non-null or requireNonNull throws; any other position only
                // dismisses the window.
                if (optionId != 0) {
                    if (optionId == 1) {
                        outer.e(outer.s, Objects.requireNonNull(outer.J));
                    } else {
                        outer.u.dismiss();
                    }
                } else {
                    outer.e(outer.q, Objects.requireNonNull(outer.J));
                }
                break;

            case 2:
                // Password toggle
                TextView passwordField = ((PasswordToggleHelper) target).editText;
                // A masked field becomes plain, with a null method, and any other field becomes
                // masked. A null field skips the whole toggle, including refreshToggleState.
                if (passwordField != null) {
                    // The cursor end is saved and restored around the swap so the cursor stays in
                    // place; -1, meaning no selection, is not restored.
                    int cursorPos = passwordField.getSelectionEnd();
                    ((PasswordToggleHelper) target).editText.setTransformationMethod(
                            ((PasswordToggleHelper) target).editText != null && ((PasswordToggleHelper) target).editText.getTransformationMethod() instanceof PasswordTransformationMethod ? null : PasswordTransformationMethod.getInstance());
                    if (cursorPos >= 0) {
                        ((PasswordToggleHelper) target).editText.setSelection(cursorPos);
                    }
                    ((PasswordToggleHelper) target).refreshToggleState();
                }
                break;

            case 3:
                // Proof of asset placement
                AssetPlacementRequestActivity activity=(AssetPlacementRequestActivity) target;
                // Both flags are set before the viewer starts, so they already hold when its
                // result under request code 14 returns.
                activity.isOwnerProof = true;
                activity.isOutletProof = false;
                Intent intent = new Intent(activity, ImageViewer.class);
                activity.startActivityForResult(intent, 14);
                break;

            default:
                // QPS scheme enrollment
                QPSEnrollmentActivity qps=(QPSEnrollmentActivity) target;
                final int qpsSeq = QPSEnrollmentActivity.DEFAULT_CODE;
                qps.getClass();
                try {
                    // The body carries the principle, location and customer codes and the
                    // connection name, plus one details entry per selected enrollment with
                    // agreementAccepted fixed at 1.
                    JSONObject object = new JSONObject();
                    object.put("principleCode", AppConfig.principleCode);
                    object.put("locationCode", AppConfig.locationCode);
                    object.put("customerCode", qps.sessionState.customer.customerCode);
                    object.put("connectionName", qps.sessionState.sqlConnectionName);

                    JSONArray details = new JSONArray();
                    // getSelectedEnrollmentList() is called again for each test and read, so it
                    // must return the same array each time; an empty selection sends an empty
                    // details array.
                    for (int i = 0; i < qps.qpsEnrollmentAdapter.getSelectedEnrollmentList().length(); i++) {
                        JSONObject enrollment = new JSONObject();
                        enrollment.put("promotionCode", qps.qpsEnrollmentAdapter.getSelectedEnrollmentList().getJSONObject(i).get("promotionCode"));
                        enrollment.put("promotionPlanNumber", qps.qpsEnrollmentAdapter.getSelectedEnrollmentList().getJSONObject(i).get("promotionPlanNumber"));
                        enrollment.put("agreementAccepted", 1);
                        details.put(enrollment);
                    }
                    object.put("details", details);
                    AppLogger.trace("callUploadApi: " + object, qps.getClass().getSimpleName(), 2, "NAV", false);

                    // Arguments are positional: the QPS URL, an empty second value, POST, the
                    // action name intentActionUploadQPSApi, then the JSON body. The task is built
                    // with the please-wait message and true.
                    new RestCallTask(qps, qps.getResources().getString(R.string.MsgTxt_Please_Wait), true).execute(new String[]{
                            AppConfig.qpsUploadUrl,
                            "",
                            "POST",
                            "intentActionUploadQPSApi",
                            object.toString()
                    });
                } catch (JSONException exception) {
                    // Only JSONException is caught; when building the body fails, the request is
                    // never started.
                    AppLogger.logException("callUploadApi", exception, qps.getClass().getSimpleName(), true);
                }
                break;
        }
    }
}
