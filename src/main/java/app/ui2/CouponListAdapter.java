/*
 * Binds Summary records into coupon_row views, choosing one of three displays from each record's
 * level and code. Level 1 shows the loyalty voucher panel with name, score and a local end date.
 * Other levels show the coupon panel, which loads code as a banner image when it is a valid URL.
 * Otherwise it fills a details panel whose type label and date format depend on whether level is
 * 0. Row and checkbox clicks go to CouponItemClickListener and TickClickListener, each given the
 * holder, the callback, the shared list and the position. Any failure during a bind is logged
 * under CouponsList.
 */
package app.ui2;

import com.bumptech.glide.signature.ObjectKey;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.Glide;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.fragments.CouponItemListener;
import app.model2.Summary;
import app.util.CommonUtils;
import com.evdenor.xnappsalesng.khz.R;
import listeners.CouponCallback;
import app.logging.AppLogger;
import app.view.ViewInflater;

import java.util.ArrayList;

public final class CouponListAdapter extends RecyclerView.Adapter {

    public final ArrayList<Summary> coupons;
    /**
     * The constructor takes a CouponItemListener and stores it here, which compiles only because
     * that type is assignable to CouponCallback.
     */
    public final CouponCallback listener;
    public final Context context;

    /**
     * Set true by the constructor. While it stays true, the checkbox stays hidden and the extra
     * left padding on level 0 rows is skipped.
     */
    public boolean initialized = false;

    public CouponListAdapter(
            FragmentActivity activity,
            ArrayList<Summary> coupons,
            CouponItemListener listener) {
        this.context = activity;
        this.listener = listener;
        this.coupons = coupons;
        this.initialized = true;
    }

    @Override
    public final int getItemViewType(int position) {
        // Gives every row its own view type, so a holder created for one position is only ever
        // rebound to that same position.
        return position;
    }

    @Override
    public final CouponListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = ViewInflater.inflate(parent, R.layout.coupon_row, parent, false);
        return new CouponListViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        CouponListViewHolder viewHolder = (CouponListViewHolder) holder;

        final ArrayList<Summary> data = coupons;

        Summary item;

        try {
            // The whole bind shares one try, so an out-of-range position or a failure part way
            // through leaves the row with only the views set before the failure.
            item = data.get(position);

            viewHolder.headerLayout.setVisibility(View.GONE);

            int level = item.level;
            // Example: a level 2 row with initialized false shows the checkbox; a level 3 row, or
            // any row while initialized is true, hides it.
            if (level != 3 && !initialized) {
                viewHolder.checkBox.setVisibility(View.VISIBLE);
            } else {
                viewHolder.checkBox.setVisibility(View.GONE);
            }

            viewHolder.itemView.setOnClickListener(
                    new CouponItemClickListener(viewHolder, listener, data, position)
            );

            // Both listeners are replaced on every bind, so they carry this bind's position.
            viewHolder.checkBox.setOnClickListener(
                    new TickClickListener(viewHolder, listener, data, position)
            );

            // Resets the checkbox image to grey on every bind, whatever image it held before.
            viewHolder.checkBox.setImageResource(R.drawable.tick_grey);

            int type = item.level;

            // Level 1 is the only level that uses the voucher panel; both coupon panels are hidden
            // so the row shows nothing else.
            if (type == 1) {

                viewHolder.couponLayout.setVisibility(View.GONE);
                viewHolder.autoPromoLayout.setVisibility(View.GONE);
                viewHolder.loyaltyLayout.setVisibility(View.VISIBLE);

                viewHolder.voucherDesc.setText(item.name);

                // Example: a score of 20 shows as 20, two spaces, then the LblText_Off string.
                viewHolder.voucherAmount.setText(
                        item.score +
                                "  " +
                                context.getString(R.string.LblText_Off)
                );

                // Here note holds the end date, converted from UTC to local time and shown as day,
                // short month and year.
                String endDate = CommonUtils.convertUtcToLocal(
                        item.note,
                        "dd MMM yyyy"
                );

                viewHolder.voucherEndDate.setText(endDate);
            }

            else {

                viewHolder.loyaltyLayout.setVisibility(View.GONE);
                viewHolder.couponLayout.setVisibility(View.VISIBLE);

                viewHolder.typeCode.setTextColor(
                        context.getResources().getColor(R.color.txt_red)
                );

                viewHolder.description.setText(item.name);

                // On non-voucher rows the code field serves as the banner image URL; only a
                // non-empty, valid URL takes the image branch.
                String urlString = item.code;

                if (urlString != null &&
                        !TextUtils.isEmpty(urlString) &&
                        URLUtil.isValidUrl(item.code)) {

                    BaseRequestOptions<RequestOptions> options = new RequestOptions();
                    options.placeholder(R.drawable.ic_default_banner);
                    // status is the Glide cache signature, so a changed status forces a fresh load
                    // of the same URL.
                    options.signature(new ObjectKey(item.status));

                    Glide.with(context)
                            .load(item.code)
                            .apply(options)
                            .into(viewHolder.couponImage);

                    viewHolder.detailsLayout.setVisibility(View.GONE);
                    viewHolder.autoPromoLayout.setVisibility(View.GONE);
                    viewHolder.couponImage.setVisibility(View.VISIBLE);

                } else {

                    int extralevel = item.level;
                    // Level 0 rows read note as a UTC time and label the type by count. Every
                    // other level reads note as yyyy-MM-dd HH:mm:ss and names the type through
                    // getPromoTypeName(count).
                    if (extralevel == 0) {

                        if (!initialized) {

                            int sublevel = item.level;
                            if (sublevel == 2 || sublevel == 0) {
                                // Indents the details by 80 pixels; setPadding takes raw pixels,
                                // so the indent's physical width varies with screen density.
                                viewHolder.detailsLayout.setPadding(80, 0, 0, 0);
                            }
                        }

                        viewHolder.couponImage.setVisibility(View.GONE);
                        viewHolder.autoPromoLayout.setVisibility(View.GONE);
                        viewHolder.detailsLayout.setVisibility(View.VISIBLE);

                        String appliedDate = CommonUtils.convertUtcToLocal(
                                item.note,
                                "dd MMM yyyy"
                        );

                        viewHolder.appliedDate.setText(appliedDate);

                        // A count of 0 labels the row as a percentage discount, and any other
                        // value as an amount discount.
                        CharSequence typeName = context.getResources().getText(
                                item.count == 0 ?
                                        R.string.LblText_PercentageOff :
                                        R.string.LblText_AmountOff);

                        viewHolder.typeCode.setText(typeName);
                    }

                    else {

                        viewHolder.couponImage.setVisibility(View.GONE);
                        viewHolder.autoPromoLayout.setVisibility(View.GONE);
                        viewHolder.detailsLayout.setVisibility(View.VISIBLE);

                        String name = CommonUtils.getPromoTypeName(item.count);
                        viewHolder.typeCode.setText(name);

                        String appliedDate = CommonUtils.convertDateFormat(
                                item.note,
                                "yyyy-MM-dd HH:mm:ss",
                                "dd MMM yyyy"
                        );

                        viewHolder.appliedDate.setText(appliedDate);
                    }
                }
            }

        } catch (Exception e) {
            // The exception is logged and not rethrown, so one bad record does not stop the rest
            // of the list from rendering.
            AppLogger.logException(
                    "BindViewHolder",
                    e,
                    "CouponsList",
                    true
            );
        }
    }

    @Override
    public final int getItemCount() {
        return coupons.size();
    }

    /**
     * Holds the coupon_row child views, including the voucher text fields that only the level 1
     * display fills.
     */
    public final class CouponListViewHolder extends RecyclerView.ViewHolder {

        public final ImageView couponImage;
        public final TextView typeCode;
        public final TextView description;
        public final TextView appliedDate;
        public final LinearLayout detailsLayout;

        public final LinearLayout headerLayout;
        public final ImageView checkBox;

        public final LinearLayout loyaltyLayout;
        public final TextView voucherDesc;
        public final TextView voucherAmount;
        public final TextView voucherEndDate;

        public final LinearLayout couponLayout;
        public final LinearLayout autoPromoLayout;

        public CouponListViewHolder(View itemView) {
            super(itemView);

            couponImage = itemView.findViewById(R.id.imgCoupon);
            typeCode = itemView.findViewById(R.id.tvCouponTypeCode);
            description = itemView.findViewById(R.id.tvCouponDesc);
            appliedDate = itemView.findViewById(R.id.tvCouponAppliedDate);
            detailsLayout = itemView.findViewById(R.id.llCouponDetails);

            headerLayout = itemView.findViewById(R.id.llHeader);
            TextView headerText = itemView.findViewById(R.id.tvHeaderText);
            checkBox = itemView.findViewById(R.id.imgcheckbox);

            loyaltyLayout = itemView.findViewById(R.id.llLoyaltyVoucher);
            voucherDesc = itemView.findViewById(R.id.tvVoucherDesc);
            voucherAmount = itemView.findViewById(R.id.tvVoucherAmount);
            voucherEndDate = itemView.findViewById(R.id.tvVoucherEndDate);

            couponLayout = itemView.findViewById(R.id.llCouponMain);
            autoPromoLayout = itemView.findViewById(R.id.llAutoPromoMain);

            ImageView promoBanner = itemView.findViewById(R.id.ivPromoBanner);
            ImageView promoTypeIcon = itemView.findViewById(R.id.ivPromoTypeIcon);

            TextView dynamicDesc = itemView.findViewById(R.id.tvDynamicDesc);
            TextView promoDesc = itemView.findViewById(R.id.tvPromoDesc);
            TextView promoExpiry = itemView.findViewById(R.id.tvPromoExpiry);

            View underlineView = itemView.findViewById(R.id.underlineView);
        }
    }
}
