/*
 * Binds message rows from a cursor into a RecyclerView through CursorRecyclerAdapter, which hands
 * each row to bindItem. Each row shows a read-status dot, the local date and time of the UTC Time
 * column and the message text. When both flags allow it, the row also shows the customer name in
 * the column matching AppPreferences.language.
 */
package app.ui2;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.logging.AppLogger;
import app.util.AppPreferences;
import app.util.CommonUtils;
import app.view.ViewInflater;

import com.evdenor.xnappsalesng.khz.R;

public final class MessageAdapter extends CursorRecyclerAdapter {

    public final Context context;

    public final boolean showCustomerName;

    public final boolean customerNameEnabled;

    /**
     * Looks up the row_message views once per inflated row, so bindItem only sets values.
     */
    public final class MessageViewHolder extends RecyclerView.ViewHolder {

        public final ImageView statusImage;

        public final TextView dateText;

        public final TextView timeText;

        public final TextView messageText;

        public final TextView customerNameText;

        public MessageViewHolder(View view) {
            super(view);
            LinearLayout mainLayout = view.findViewById(R.id.llMainLayout);
            this.statusImage = (ImageView) view.findViewById(R.id.imgStatus);
            this.dateText = (TextView) view.findViewById(R.id.tvWhen);
            this.timeText = (TextView) view.findViewById(R.id.tvTime);
            this.messageText = (TextView) view.findViewById(R.id.tvMessage);
            this.customerNameText = (TextView) view.findViewById(R.id.tvCustomerName);
        }
    }

    /**
     * showCustomerName is unboxed here, so it must not be null. The customer name is shown only when both
     * flags are true.
     */
    public MessageAdapter(Context context, Cursor cursor, Boolean showCustomerName, boolean customerNameEnabled) {
        super(context, cursor);
        this.context = context;
        this.showCustomerName = showCustomerName.booleanValue();
        this.customerNameEnabled = customerNameEnabled;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        // The view type is ignored; every row uses row_message.
        return new MessageViewHolder(ViewInflater.inflate(parent, R.layout.row_message, parent, false));
    }

    @Override
    public final void bindItem(RecyclerView.ViewHolder holder, Cursor cursor, int i) {
        MessageViewHolder messageHolder = (MessageViewHolder) holder;
        String nameColumn = "CustomerName";
        try {
            // A ReadStatus of 0 tints the dot red; any other value tints it green.
            int readStatus = cursor.getInt(cursor.getColumnIndex("ReadStatus"));
            messageHolder.statusImage.setColorFilter(readStatus == 0 ? this.context.getResources().getColor(R.color.red) : this.context.getResources().getColor(R.color.txt_green));
            // The same Time value is converted twice, with pattern dd MMMM for the date label and
            // hh:mm a for the time label.
            messageHolder.dateText.setText(CommonUtils.convertUtcToLocal(cursor.getString(cursor.getColumnIndex("Time")), "dd MMMM"));
            messageHolder.timeText.setText(CommonUtils.convertUtcToLocal(cursor.getString(cursor.getColumnIndex("Time")), "hh:mm a"));
            // A non-empty language other than the LblText_English string switches to the
            // CustomerNameA column, while a null or empty language keeps CustomerName.
            if (AppPreferences.language != null && AppPreferences.language.length() != 0) {
                if (!AppPreferences.language.equalsIgnoreCase(this.context.getString(R.string.LblText_English))) {
                    nameColumn = "CustomerNameA";
                }
            }
            // When either flag is false, the name view is left untouched.
            if (this.showCustomerName && this.customerNameEnabled) {
                messageHolder.customerNameText.setText(cursor.getString(cursor.getColumnIndex(nameColumn)));
                messageHolder.customerNameText.setVisibility(View.VISIBLE);
            }
            messageHolder.messageText.setText(cursor.getString(cursor.getColumnIndex("Message")));
        } catch (Exception e) {
            AppLogger.logException("onBindViewHolder", e, "MessageAdapter", true);
        }
    }
}
