/*
 * Binds a list of BannerItem coupons into coupon_row views for a RecyclerView. Each bind hides the
 * header, checkbox and loyalty sections and shows the coupon section. It then picks one of two
 * displays: a Glide-loaded banner image when the item's imageUrl is a valid URL, or a text details
 * panel with the promo type name and a reformatted applied date. Row clicks go to
 * PromoBannerClickListener, which receives the holder, the shared list and the position. Failures
 * in either step are logged rather than thrown.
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

import androidx.recyclerview.widget.RecyclerView;

import app.fragments.CouponItemListener;
import app.model2.BannerItem;
import app.util.CommonUtils;
import com.evdenor.xnappsalesng.khz.R;
import app.logging.AppLogger;
import app.view.ViewInflater;

import java.util.ArrayList;

public final class CouponAdapter extends RecyclerView.Adapter {

    public final Context context;
    /**
     * Holds the caller's list object itself, so getItemCount and binding follow whatever the
     * caller later adds or removes; the caller has to notify the adapter of those changes.
     */
    public final ArrayList<BannerItem> coupons;

    public CouponAdapter(
            Context context,
            ArrayList<BannerItem> coupons,
            CouponItemListener listener) {
        this.context = context;
        this.coupons = coupons;
    }

    /**
     * Returning the position gives every row its own view type, so a holder made for one position
     * is never handed to a different position.
     */
    @Override
    public final int getItemViewType(int position) {
        return position;
    }

    @Override
    public final CouponViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = ViewInflater.inflate(parent, R.layout.coupon_row, parent, false);
        return new CouponViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The cast holds because onCreateViewHolder only creates CouponViewHolder instances.
        CouponViewHolder viewHolder = (CouponViewHolder) holder;

        final Context ctx = context;
        final ArrayList<BannerItem> data = coupons;

        BannerItem item;

        // A failure anywhere in this block, including an out-of-range position, is logged and ends
        // the bind early. The return also guarantees that item is assigned before the image step
        // reads it.
        try {
            item = data.get(position);

            // hide header row
            viewHolder.headerLayout.setVisibility(View.GONE);

            // A new listener is attached on every bind, replacing the one from any earlier bind of
            // this holder.
            viewHolder.itemView.setOnClickListener(
                    new PromoBannerClickListener(viewHolder, data, position)
            );

            viewHolder.checkBox.setVisibility(View.GONE);

            // hide loyalty layout
            viewHolder.loyaltyLayout.setVisibility(View.GONE);
            viewHolder.couponLayout.setVisibility(View.VISIBLE);

            viewHolder.typeCode.setTextColor(
                    ctx.getResources().getColor(R.color.txt_red)
            );

            viewHolder.description.setText(item.description);

        } catch (Exception e) {
            AppLogger.logException(
                    "BindViewHolder",
                    e,
                    "CouponFragment",
                    true
            );
            return;
        }

        try {
            String urlString = item.imageUrl;

            // All three checks must pass; a null, empty or malformed imageUrl falls through to the
            // text details panel.
            if (urlString != null &&
                    !TextUtils.isEmpty(urlString) &&
                    URLUtil.isValidUrl(item.imageUrl)) {

                BaseRequestOptions<RequestOptions> options = new RequestOptions();
                options.placeholder(R.drawable.ic_default_banner);
                // The timestamp becomes part of Glide's cache key, so an item whose timestamp
                // changes reloads its image even when the URL is the same. The placeholder shows
                // while the image loads.
                options.signature(new ObjectKey(item.timestamp));

                Glide.with(ctx)
                        .load(item.imageUrl)
                        .apply(options)
                        .into(viewHolder.couponImage);

                viewHolder.detailsLayout.setVisibility(View.GONE);
                viewHolder.autoPromoLayout.setVisibility(View.GONE);
                viewHolder.couponImage.setVisibility(View.VISIBLE);

            } else {

                viewHolder.couponImage.setVisibility(View.GONE);
                viewHolder.autoPromoLayout.setVisibility(View.GONE);
                viewHolder.detailsLayout.setVisibility(View.VISIBLE);

                // Only this branch sets the type text and applied date; on the image branch those
                // views keep whatever they held before.
                String name = CommonUtils.getPromoTypeName(item.promoType);
                viewHolder.typeCode.setText(name);

                // Reparses the stored date from the yyyy-MM-dd HH:mm:ss pattern into day, short
                // month and year form.
                String appliedDate = CommonUtils.convertDateFormat(
                        item.appliedDate,
                        "yyyy-MM-dd HH:mm:ss",
                        "dd MMM yyyy"
                );

                viewHolder.appliedDate.setText(appliedDate);
            }

        } catch (Exception e) {
            // Unlike the first catch, this one has nothing left to skip, so the row keeps whatever
            // visibility had been set before the failure.
            AppLogger.logException(
                    "BindViewHolder",
                    e,
                    "CouponFragment",
                    true
            );
        }
    }

    @Override
    public final int getItemCount() {
        return coupons.size();
    }

    /**
     * Holds the coupon_row child views that onBindViewHolder toggles and fills, looked up once
     * when the holder is created.
     */
    public final class CouponViewHolder extends RecyclerView.ViewHolder {
        /** The adapter that binds this row; its click listeners reach it here. */
        public final CouponAdapter adapter = CouponAdapter.this;

        public final ImageView couponImage;
        public final TextView typeCode;
        public final TextView description;
        public final TextView appliedDate;
        public final LinearLayout detailsLayout;

        public final LinearLayout headerLayout;
        public final ImageView checkBox;

        public final LinearLayout loyaltyLayout;

        public final LinearLayout couponLayout;
        public final LinearLayout autoPromoLayout;

        public CouponViewHolder(View itemView) {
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
            TextView voucherDesc = itemView.findViewById(R.id.tvVoucherDesc);
            TextView voucherAmount = itemView.findViewById(R.id.tvVoucherAmount);
            TextView voucherEndDate = itemView.findViewById(R.id.tvVoucherEndDate);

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
