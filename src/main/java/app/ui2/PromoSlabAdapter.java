/*
 * Shows the slab rows of one promotion. Each cursor row supplies a range low quantity and a
 * promotion amount, and buildPromoText combines them with the promotion's quantity and amount
 * types and units into HTML text built from message formats in the database. Rows whose text comes
 * out empty, or whose binding throws, are hidden rather than shown blank.
 */
package app.ui2;

import android.view.ViewGroup;
import android.content.Context;
import android.database.Cursor;
import android.text.Html;
import android.view.View;
import android.widget.CheckedTextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdenor.xnappsalesng.khz.R;

import app.errors.ErrorReporter;
import app.logging.AppLogger;
import app.features.DatabaseQuery;
import app.model2.BonusItem;
import app.util.CommonUtils;
import app.view.ViewInflater;

public final class PromoSlabAdapter extends CursorRecyclerAdapter
{
   public final Context context;
   public final BonusItem promo;

   public PromoSlabAdapter(Context ctx, Cursor cursor, BonusItem promo)
   {
      super(ctx, cursor);
      this.context = ctx;
      this.promo = promo;
   }

   @Override
   public final int getItemCount()
   {
      return super.getItemCount();
   }

   @Override
   public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
   {
      View promoView = ViewInflater.inflate(parent, R.layout.promo_slab_row, parent, false);
      return new PromoSlabViewHolder(promoView);
   }

   @Override
   public final void bindItem(RecyclerView.ViewHolder holder, Cursor cursor, int position)
   {
      PromoSlabViewHolder viewHolder = (PromoSlabViewHolder) holder;
      View layout = viewHolder.itemView;
      try
      {
         double tilAmount = cursor.getDouble(cursor.getColumnIndex("PromotionAmount"));
         double qtyFrom = cursor.getDouble(cursor.getColumnIndex("RangeLow"));

         // Example: a row with RangeLow 10 and PromotionAmount 50 fills the bold placeholders of
         // the looked-up message formats with these two values.
         String promoText = buildPromoText(this.promo, qtyFrom, tilAmount);
         // Text is empty when the quantity type is neither 1 nor 2, so no lookup happens, or when
         // no non-null format rows come back.
         if (promoText == null || promoText.isEmpty())
         {
            layout.setVisibility(View.GONE);
         }
         else
         {
            layout.setVisibility(View.VISIBLE);
            // Html.fromHtml renders the b tags that buildPromoText inserts, and the row is then
            // made non-clickable and non-focusable so it only displays text.
            viewHolder.descriptionView.setText(Html.fromHtml(promoText));
            layout.setClickable(false);
            layout.setFocusable(false);
         }
      }
      catch (Exception ex)
      {
         layout.setVisibility(View.GONE);
         ErrorReporter.report(context, "setPromoSlab", ex, true);
      }
   }

   public final class PromoSlabViewHolder extends RecyclerView.ViewHolder
   {
      public final CheckedTextView descriptionView;

      public PromoSlabViewHolder(View view)
      {
         super(view);
         descriptionView = view.findViewById(R.id.tvPromoSlabDesc);
      }
   }

   /**
    * Picks a quantity message id from quantityType (1 gives 5, 2 gives 6, anything else none) and
    * an amount message id from amountType (falling back to 11), so only the quantity type can stop
    * the lookup. Example: quantityType 2 and amountType 4 query formats for 6 and 9.
    */
   public final String buildPromoText(BonusItem promo, double qtyFrom, double tilAmount)
   {
      String promoText = "";
      Cursor promoCursor = null;
      try
      {
         int quantityMessage = -1;
         int amountMessage = -1;

         if (promo.quantityType == 1)
            quantityMessage = 5;
         else if (promo.quantityType == 2)
            quantityMessage = 6;

         if (promo.amountType == 1)
            amountMessage = 7;
         else if (promo.amountType == 2)
            amountMessage = 8;
         else if (promo.amountType == 4)
            amountMessage = 9;
         else if (promo.amountType == 5)
            amountMessage = 7;
         else if (promo.amountType == 6)
            amountMessage = 8;
         else amountMessage = 11;

         if (quantityMessage != -1 && amountMessage != -1)
         {
            promoCursor = DatabaseQuery.getMessageFormats(quantityMessage, amountMessage);
            if (promoCursor != null && promoCursor.moveToFirst())
            {
               do
               {
                  // Each non-null format is appended with a leading space, so several formats join
                  // into one text that starts with a space.
                  String msg = promoCursor.getString(promoCursor.getColumnIndex("MessageFormat"));
                  if (msg != null)
                     promoText += " " + msg;
               } while (promoCursor.moveToNext());
            }

            promoText = promoText.replace("<QFN>", "<b>" + CommonUtils.formatDoubleDecimals(qtyFrom) + "</b>");
            promoText = promoText.replace("<CS>", "<b> " + "</b>");
            promoText = promoText.replace("<QUOM>", "<b>" + promo.quantityUom + "</b>");
            // tilAmount is concatenated as a raw double, so 50 appears as 50.0, unlike qtyFrom,
            // which goes through formatDoubleDecimals.
            promoText = promoText.replace("<ASN>", "<b>" + tilAmount + "</b>");
            promoText = promoText.replace("<AUOM>", "<b>" + promo.amountUom + "</b>");
         }
      }
      catch (Exception ex)
      {
         AppLogger.logException("setDynamicBanner", ex, this.context.getClass().getSimpleName(), true);
      }
      finally
      {
         // The message cursor is closed whether or not an exception occurred; after an exception
         // the method returns whatever text was built up to that point.
         if (promoCursor != null && !promoCursor.isClosed())
            promoCursor.close();
      }

      return promoText;
   }
}
