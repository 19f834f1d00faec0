/*
 * Shows the promotions applied to an order as rows of three kinds: a free-goods header, a general
 * header, or a detail row with code, description, quota reason and an applied value next to the
 * actual one. Type 4 detail rows compare quantities formatted with UnitMeasureUtils through
 * buildAmountHtml. All other types compare amounts, adjusted for tax according to AppConfig flags
 * and rounded to AppConfig.decimalDigits. The list lives in a static field that each new adapter
 * replaces, so every instance shows the most recently passed list.
 */
package app.ui2;

import android.content.Context;
import android.graphics.Paint;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdenor.xnappsalesng.khz.R;

import app.view.ViewInflater;
import app.model2.AppliedPromotion;
import app.sales.AppConfig;
import app.sales.TaxCalculator;
import app.settings.UnitMeasureUtils;
import app.util.CommonUtils;

import java.util.ArrayList;

public final class PromoAppliedAdapter extends RecyclerView.Adapter {

    /**
     * Static, so it is shared by all instances and outlives any one adapter; getItemCount and
     * onBindViewHolder read it on each call.
     */
    public static ArrayList<AppliedPromotion> promoItems = new ArrayList<>();
    public final Context context;

    public PromoAppliedAdapter(Context context, ArrayList<AppliedPromotion> promoItems) {

        this.context = context;
        // Replaces the shared list for every existing adapter as well, not just this one.
        PromoAppliedAdapter.promoItems = promoItems;
    }

    @Override
    public final int getItemCount() {
        return promoItems.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final PromoViewHolder viewHolder = (PromoViewHolder) holder;

        final AppliedPromotion promo = promoItems.get(position);

        // freeGoodsHeader is tested first, so a row with both header flags shows the free layout;
        // each branch sets all three sections because holders are recycled across row kinds.
        if (promo.freeGoodsHeader == true) {
            viewHolder.freeLayout.setVisibility(View.VISIBLE);
            viewHolder.cashLayout.setVisibility(View.GONE);
            viewHolder.detailsLayout.setVisibility(View.GONE);
        } else if (promo.generalHeader == true) {
            viewHolder.freeLayout.setVisibility(View.GONE);
            viewHolder.cashLayout.setVisibility(View.VISIBLE);
            viewHolder.detailsLayout.setVisibility(View.GONE);
        } else {
            viewHolder.freeLayout.setVisibility(View.GONE);
            viewHolder.cashLayout.setVisibility(View.GONE);
            viewHolder.detailsLayout.setVisibility(View.VISIBLE);

            viewHolder.quotaCodeText.setText(promo.promotionQuotaCode);
            viewHolder.descriptionText.setText(promo.promotionDescription);

            if (promo.isDiscretionary == 1) {
                viewHolder.discretionaryIcon.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the icon's space, so descriptions stay aligned
                // whether or not the promotion is discretionary.
                viewHolder.discretionaryIcon.setVisibility(View.INVISIBLE);
            }


            if ((promo.promotionTypeCode != 8)) {
                viewHolder.insufficientReasonText.setVisibility(View.VISIBLE);
                // A non-empty message gets a bold asterisk in the NG_Default color in front of it,
                // while an empty one leaves the text blank but still visible. getQuotaMessage runs
                // again for each use, so a reason that fails to parse throws out of the bind.
                viewHolder.insufficientReasonText.setText(!getQuotaMessage(promo.insufficientReason).isEmpty() ? Html.fromHtml("<b> <font color=" + context.getResources().getColor(R.color.NG_Default) + ">* </font></b>" + getQuotaMessage(promo.insufficientReason)) : getQuotaMessage(promo.insufficientReason));

            } else {
                viewHolder.insufficientReasonText.setVisibility(View.GONE);
            }

            // Strike-through is cleared first so a recycled holder does not carry it over from a
            // previous promotion; the branches below only ever add it.
            viewHolder.actualText.setPaintFlags(viewHolder.actualText.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            if (promo.promotionTypeCode == 4) {
                double appliedQty = promo.promotionQuantity;
                double actualQty = promo.actualPromoQuantity;
                String appliedQtyText = UnitMeasureUtils.getDisplayQty(promo.itemCode, appliedQty, promo.itemNumber, promo.itemTypeCode);
                String actualQtyText = UnitMeasureUtils.getDisplayQty(promo.itemCode, actualQty, promo.itemNumber, promo.itemTypeCode);

                String showUomType = UnitMeasureUtils.getDisplayQtyUom(promo.itemTypeCode, promo.itemCode, false);
                viewHolder.appliedText.setText(Html.fromHtml(buildAmountHtml(appliedQtyText, showUomType)));
                viewHolder.actualText.setText(Html.fromHtml(buildAmountHtml(actualQtyText, showUomType)));

                // For example, an actual quantity of 10 against 6 applied strikes through the
                // actual text; an equal or smaller actual quantity leaves it plain.
                if (actualQty > appliedQty) {
                    viewHolder.actualText.setPaintFlags(viewHolder.actualText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                }
            } else {
                double ApliedPrice = promo.promotionAmount;
                double totalPrice = promo.originalValue;
                // The two tax steps can both apply: first TaxCalculator.lastTaxPercentage when
                // applyVatOn is 1, then the promotion's own taxPercentage on the already adjusted
                // amount when showPriceWithTax is 1.
                if ((AppConfig.applyVatOn == 1)) {
                    ApliedPrice = ViewInflater.addPercentage(TaxCalculator.lastTaxPercentage, ApliedPrice, 100, ApliedPrice);
                }

                if (AppConfig.showPriceWithTax == 1) {
                    ApliedPrice = ViewInflater.addPercentage(promo.taxPercentage, ApliedPrice, 100, ApliedPrice);
                    // The tax-included label appears only for a positive result, so a zero
                    // promotion amount never shows it.
                    if (ApliedPrice>0)
                        viewHolder.includeTaxText.setVisibility(View.VISIBLE);
                    else
                        viewHolder.includeTaxText.setVisibility(View.GONE);

                } else {
                    viewHolder.includeTaxText.setVisibility(View.GONE);
                    if (AppConfig.includeExtraCharge == 1) {
                        ApliedPrice += 0.0;
                    }
                }


                // Rounded to AppConfig.decimalDigits, then formatted with the same digit count.
                viewHolder.appliedText.setText(CommonUtils.formatNumber((CommonUtils.roundDecimal(ApliedPrice, AppConfig.decimalDigits)), AppConfig.decimalDigits));


                // Type 8 shows the adjusted applied amount in both fields, with no strike-through.
                if (promo.promotionTypeCode == 8) {
                    viewHolder.actualText.setText(CommonUtils.formatNumber((CommonUtils.roundDecimal(ApliedPrice, AppConfig.decimalDigits)), AppConfig.decimalDigits));

                } else {
                    viewHolder.actualText.setText(CommonUtils.formatDouble(totalPrice));
                    // The strike test compares the original value with the raw promotionAmount,
                    // not with the tax-adjusted figure shown beside it.
                    if (totalPrice > promo.promotionAmount) {
                        viewHolder.actualText.setPaintFlags(viewHolder.actualText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    }
                }
            }
        }


    }

    /**
     * Pairs each non-zero part of quantities with the unit part at the same index. For example, "2/0/5"
     * with "a/b/c" gives "   2 a   <font color=#595959>,</font>   5 c". The 0 part is dropped, and
     * everything after the last three-space run is cut off.
     */
    public final String buildAmountHtml(String quantities, String units) {
        // Input whose parts are all "0", such as "0/0", builds nothing and returns the empty
        // string; a null argument throws inside the try and also returns empty.
        String html = "";
        try {
            // If quantities has more parts than units, the index runs past units. The catch then
            // returns the text built so far, without the final cut.
            String[] quantityParts = quantities.split("/");
            String[] unitParts = units.split("/");
            for (int i = 0; i < quantityParts.length; i++) {

                if (!quantityParts[i].equals("0")) {
                    html = html + "   " + quantityParts[i] + " " + unitParts[i] + "   ";
                    html = html + "<font color=#595959>,</font>";
                }
            }
            if (!html.isEmpty())
                html = html.substring(0, html.lastIndexOf("   "));
        } catch (Exception ex) {

        }

        return html;
    }

    /**
     * Maps quota codes to messages: 1 to Msg_route_quota, 2 to Msg_customer_quota, 4 to
     * Msg_location_quota and 5 to Msg_cap_quota; other codes give no message. In a comma list the
     * loop keeps overwriting msg, so the last recognized code wins: "1,5" and "5,3" both give the
     * Msg_cap_quota text. Codes go through Integer.parseInt with no catch, so text like "1, 2" or
     * "a" throws NumberFormatException to the caller.
     */
    public final String getQuotaMessage(String key) {

        String msg = "";
        if (key == null || key.isEmpty())
            return msg;

        if (key.contains(",")) {

            final String[] keySet = key.split(",");
            for (int i = 0; i < keySet.length; i++) {

                if (Integer.parseInt(keySet[i]) == 1)
                    msg = context.getResources().getString(R.string.Msg_route_quota);
                else if (Integer.parseInt(keySet[i]) == 2)
                    msg = context.getResources().getString(R.string.Msg_customer_quota);
                else if (Integer.parseInt(keySet[i]) == 4)
                    msg = context.getResources().getString(R.string.Msg_location_quota);
                else if (Integer.parseInt(keySet[i]) == 5)
                    msg = context.getResources().getString(R.string.Msg_cap_quota);

            }
        } else {
            if (Integer.parseInt(key) == 1)
                msg = context.getResources().getString(R.string.Msg_route_quota);
            else if (Integer.parseInt(key) == 2)

                msg = context.getResources().getString(R.string.Msg_customer_quota);
            else if (Integer.parseInt(key) == 4)

                msg = context.getResources().getString(R.string.Msg_location_quota);
            else if (Integer.parseInt(key) == 5)

                msg = context.getResources().getString(R.string.Msg_cap_quota);
        }

        return msg;
    }

    /**
     * Every row uses the single promo_applied_row layout; viewType is ignored because
     * onBindViewHolder picks the row kind by hiding sections.
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        final View view = ViewInflater.inflate(parent, R.layout.promo_applied_row, parent, false);

        return new PromoViewHolder(view);
    }


    /**
     * Holds the views of all three sections, so one holder can show any row kind.
     */
    public final class PromoViewHolder extends RecyclerView.ViewHolder {

        public final TextView quotaCodeText;

        public final TextView descriptionText;

        public final TextView appliedText;

        public final TextView actualText;

        public final TextView insufficientReasonText;

        public final TextView includeTaxText;

        public final LinearLayout detailsLayout;

        public final LinearLayout freeLayout;

        public final LinearLayout cashLayout;

        public final ImageView discretionaryIcon;


        public PromoViewHolder(View view) {
            super(view);
            quotaCodeText = view.findViewById(R.id.tvPromoQuotaCode);
            descriptionText = view.findViewById(R.id.tvPromoDescription);
            insufficientReasonText = view.findViewById(R.id.tvInsufficientReason);
            appliedText = view.findViewById(R.id.tvPromoApplied);
            actualText = view.findViewById(R.id.tvPromoActual);
            includeTaxText = view.findViewById(R.id.includeTax);
            freeLayout = view.findViewById(R.id.llFree);
            cashLayout = view.findViewById(R.id.llCash);
            detailsLayout = view.findViewById(R.id.llDetails);
            discretionaryIcon = view.findViewById((R.id.imgDiscretionaryPromo));
        }
    }
}
