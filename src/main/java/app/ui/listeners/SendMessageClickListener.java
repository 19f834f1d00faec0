/*
 * Sends a customer message typed in a dialog. onClick checks that the trimmed text is not empty,
 * quotes the text and a fresh id, and inserts them through insertMessage as a row of
 * RtCustomerNotification for the current customer. It then closes the dialog and refreshes the
 * customer home screen. Empty input leaves the dialog open with an error on the field.
 */
package app.ui.listeners;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;

import app.logging.AppLogger;
import app.sales.CustomerQueries;
import app.util.CommonUtils;
import app.util.SyncState;
import com.google.android.material.textfield.TextInputEditText;
import com.evdenor.xnappsalesng.activities.CustomerHomeActivity;
import com.evdenor.xnappsalesng.khz.R;

import java.util.LinkedHashMap;
import java.util.UUID;

public final class SendMessageClickListener implements View.OnClickListener {
    private final AlertDialog dialog;
    private final View view;
    private final CustomerHomeActivity activity;
    public SendMessageClickListener(CustomerHomeActivity activity,View view,AlertDialog dialog){
        this.activity=activity;
        this.view=view;
        this.dialog=dialog;
    }
    @Override
    public void onClick(View v) {
        // A new id is made on every click, even though it is used only when the text is accepted.
        String msgId=UUID.randomUUID().toString();
        TextInputEditText message=view.findViewById(R.id.etMessage);
        String replyValue = message.getText().toString().trim();

        // Text that is empty or only whitespace is refused, and the dialog stays open for
        // correction.
        if (TextUtils.isEmpty(replyValue)) {
            message.setError(activity.getString(R.string.error_field_required));
            message.requestFocus();
        } else {
            msgId = "'" + msgId + "'";
            // quotes inside the text are doubled so it stays one SQL literal
            replyValue = "'" + replyValue.replace("'", "''") + "'";
            insertMessage(msgId, replyValue);
            dialog.dismiss();
            // The screen is refreshed even if the insert failed, because insertMessage logs errors
            // instead of throwing them.
            activity.refreshView();
        }
    }

    private void insertMessage(String msgId, String replyValue)
    {
        SyncState syncState = SyncState.getInstance();


        LinkedHashMap<String, String> valuesNotification = new LinkedHashMap<String, String>();

        try
        {
            valuesNotification.clear();
            // Each key is a placeholder name in escaped form for a ?Name token in the statement.
            // String values bring their own single quotes, while numbers go in bare.
            valuesNotification.put("\\?CustomerID", String.valueOf(syncState.currentCustomer.customerId));
            valuesNotification.put("\\?NotificationID", msgId);
            valuesNotification.put("\\?NotificationType", String.valueOf(2));
            valuesNotification.put("\\?NotificationTitle", "'Customer message'");
            valuesNotification.put("\\?NotificationBody", replyValue);
            valuesNotification.put("\\?ModifiedDateTime","'"+ CommonUtils.formatCurrentDate("yyyy-MM-dd HH:mm:ss", true)+"'");
            valuesNotification.put("\\?TransmitIndicator", "2");
            valuesNotification.put("\\?ReadStatus", String.valueOf(0));
            valuesNotification.put("\\?NotificationSourceType",String.valueOf(0));
            valuesNotification.put("\\?NotificationSource", "'"+CustomerQueries.salesmanId+"'");
            syncState.getXsdDbAdapter().executeNonQueryWithParams("INSERT INTO RtCustomerNotification (CustomerID, NotificationID, NotificationType, NotificationTitle, NotificationBody, ModifiedDateTime, TransmitIndicator, ReadStatus, NotificationSourceType, NotificationSource)" +
                            " VALUES (?CustomerID, ?NotificationID, ?NotificationType, ?NotificationTitle, ?NotificationBody, ?ModifiedDateTime, ?TransmitIndicator, ?ReadStatus, ?NotificationSourceType, ?NotificationSource)"
                    , valuesNotification);
        }
        catch (Exception e)
        {
            AppLogger.logException("insertMessage",e,"MessageActivity",true);
        }
        finally
        {
            // The map is cleared whether or not the insert succeeded.
            valuesNotification.clear();
        }
    }
}
