/*
 * Binds customer service requests and feedback from a database cursor through
 * CursorRecyclerAdapter. Each row shows the request date, a type label, a colour-coded status
 * badge, the title and text, and the response and issue type where present. Binding runs in
 * stages, and most stages are guarded only against Resources.NotFoundException. A failed guarded
 * stage logs the error and returns, so later fields keep whatever the recycled view last showed.
 */
package app.ui2;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.listeners.CursorItemClickListener;
import app.logging.AppLogger;
import app.util.CommonUtils;
import app.view.ViewInflater;
import com.evdenor.xnappsalesng.khz.R;

public final class ServiceRequestAdapter extends CursorRecyclerAdapter {

    public final Context context;
    public final CursorItemClickListener itemClickListener;

    public final class ServiceRequestViewHolder
        extends RecyclerView.ViewHolder {
        public final TextView dateView;
        public final TextView descView;
        public final TextView issueView;
        public final LinearLayout statusLayout;
        public final TextView statusView;
        public final TextView titleView;
        public final TextView typeView;
        public final TextView responseView;

        public ServiceRequestViewHolder(View itemView) {
            super(itemView);
            dateView = itemView.findViewById(R.id.tv_Date);
            typeView = itemView.findViewById(R.id.tv_reqType);
            statusView = itemView.findViewById(R.id.tv_itemStatus);
            descView = itemView.findViewById(R.id.tv_RequestDesc);
            responseView = itemView.findViewById(R.id.tv_ResponseDesc);
            issueView = itemView.findViewById(R.id.tv_IssueTye);
            statusLayout = itemView.findViewById(R.id.llReqItemStatus);
            titleView = itemView.findViewById(R.id.tv_RequestTitle);
        }
    }

    public ServiceRequestAdapter(Context context, Cursor cursor, CursorItemClickListener itemClickListener) {
        super(context, cursor);
        this.context = context;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = ViewInflater.inflate(parent, R.layout.cust_serv_req_main, parent, false);
        ServiceRequestViewHolder holder = new ServiceRequestViewHolder(v);
        return holder;
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, Cursor cursor, final int position) {

        ServiceRequestViewHolder requestHolder = (ServiceRequestViewHolder) holder;
        // The click listener is set first, outside any try, so the row stays clickable even when a
        // later stage returns early.
        holder.itemView.setOnClickListener(new CursorPositionClickListener(itemClickListener, cursor, position));

        try {
            requestHolder.dateView.setText(
                CommonUtils.convertDateFormat(cursor.getString(cursor.getColumnIndex("RequestDate")),
                    "yyyy-MM-dd", "yyyy-MM-dd"));

            TextView typeView = requestHolder.typeView;
            int requestType = cursor.getInt(cursor.getColumnIndex("RequestType"));

            Context resContext = context;

            // Only RequestType 0 is labelled as a service request. Every other value is labelled
            // as feedback.
            if (requestType == 0) {
                typeView.setText(resContext.getResources().getString(R.string.Msg_ServiceReq));
            } else {
                typeView.setText(resContext.getResources().getString(R.string.TitleText_Feedback));
            }

        } catch (Resources.NotFoundException e) {
            AppLogger.logException("onBindViewHolder", e, "CustomerServiceRequest", true);
            return;
        }

        int reqStatus = cursor.getInt(cursor.getColumnIndex("RequestStatus"));
        Context resContext = context;

        try {
            View statusLayout = requestHolder.statusLayout;
            TextView statusView = requestHolder.statusView;
            // RequestStatus values 0 to 3 map to Open, In progress, Resolved and Rejected, each
            // with white text and its own background. Any other value changes nothing, so a
            // recycled row keeps the previous row's badge.
            if (reqStatus != 0) {
                if (reqStatus != 1) {
                    if (reqStatus != 2) {
                        if (reqStatus == 3) {
                            statusView.setText(resContext.getResources().getString(R.string.Txt_REJECTED));
                            statusView.setTextColor(resContext.getResources().getColor(R.color.white));
                            statusLayout.setBackgroundResource(R.drawable.req_status_rejected);
                        }
                    } else {
                        statusView.setText(resContext.getResources().getString(R.string.Txt_RESOLVED));
                        statusView.setTextColor(resContext.getResources().getColor(R.color.white));
                        statusLayout.setBackgroundResource(R.drawable.req_status_resolved);
                    }
                } else {
                    statusView.setText(resContext.getResources().getString(R.string.Txt_IN_PROGRESS));
                    statusView.setTextColor(resContext.getResources().getColor(R.color.white));
                    statusLayout.setBackgroundResource(R.drawable.req_status_inprogress);
                }
            } else {
                statusView.setText(resContext.getResources().getString(R.string.Txt_OPEN));
                statusView.setTextColor(resContext.getResources().getColor(R.color.white));
                statusLayout.setBackgroundResource(R.drawable.req_status_open);
            }
        } catch (Resources.NotFoundException e) {
            AppLogger.logException("onBindViewHolder", e, "CustomerServiceRequest", true);
            return;
        }

        // These four reads sit outside any try, so an exception in them leaves the method
        // unhandled.
        requestHolder.titleView.setText(cursor.getString(cursor.getColumnIndex("RequestTitle")));
        requestHolder.descView.setText(cursor.getString(cursor.getColumnIndex("RequestText")));
        String responseText = cursor.getString(cursor.getColumnIndex("ResponseText"));
        String issueTypeStr = cursor.getString(cursor.getColumnIndex("IssueType"));

        boolean emptyResponse = TextUtils.isEmpty(responseText);
        TextView responseView = requestHolder.responseView;

        try {
            // An empty or null response hides the view, and a non-empty one sets the text and
            // shows it. Both branches set state, so a recycled row never keeps an old response.
            if (!emptyResponse) {
                responseView.setText(responseText);
                responseView.setVisibility(View.VISIBLE);
            } else {
                responseView.setVisibility(View.GONE);
            }
        } catch (Resources.NotFoundException e) {
            AppLogger.logException("onBindViewHolder", e, "CustomerServiceRequest", true);
            return;
        }

        boolean emptyIssue = TextUtils.isEmpty(issueTypeStr);
        TextView issueView = requestHolder.issueView;

        try {
            // A non-empty issue type follows the label after one space. For "Billing" the view
            // shows the label text, a space, then "Billing", and the view is made visible.
            if (!emptyIssue) {
                StringBuilder sb = new StringBuilder();
                sb.append(resContext.getResources().getString(R.string.Lbl_IssueType));
                sb.append(" ");
                sb.append(issueTypeStr);
                String issueLabel = sb.toString();

                issueView.setText(issueLabel);
                issueView.setVisibility(View.VISIBLE);
            } else {
                // With no issue type, only the bare label is set and visibility is left as it was.
                // If the view was visible before, it now shows the label alone.
                String issueLabel = resContext.getResources().getString(R.string.Lbl_IssueType);
                issueView.setText(issueLabel);
            }
        } catch (Resources.NotFoundException e) {
            AppLogger.logException("onBindViewHolder", e, "CustomerServiceRequest", true);
        }

    }
}
