/*
 * Binds special-rate comparison rows from a cursor: each row shows an item code built from its
 * short description and item code, the item description, and two price columns. Every position
 * gets its own view type, so a holder is only reused for the same position.
 */
package app.ui2;

import android.view.ViewGroup;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdenor.xnappsalesng.khz.R;

import app.logging.AppLogger;
import app.sales.SessionLoader;
import app.util.CommonUtils;

public final class SpecialRateAdapter extends CursorRecyclerAdapter
{
   /**
    * Holds the row view inflated by the latest onCreateViewHolder call.
    */
   public View rowView;

   public SpecialRateAdapter(Context context, Cursor cursor)
   {
      super(context, cursor);
   }

   @Override
   public final int getItemCount()
   {
      return super.getItemCount();
   }

   @Override
   public final long getItemId(int position)
   {
      return super.getItemId(position);
   }

   @Override
   public final int getItemViewType(int position)
   {
      // Returning the position as the view type keeps RecyclerView from handing a holder built for
      // one position to another.
      return position;
   }

   @Override
   public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
   {
      try
      {
         rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.special_rate_item_row, parent, false);
      }
      catch (Exception ex)
      {
         AppLogger.logException("onCreateViewHolder", ex, "SpecialRateAdapter", true);
      }
      return new SpecialRateViewHolder(rowView);
   }

   @Override
   public final void bindItem(RecyclerView.ViewHolder holder, Cursor cursor, int position)
   {
      SpecialRateViewHolder viewHolder = (SpecialRateViewHolder) holder;

      double specialPrice;
      try
      {
         viewHolder.valueCodeView.setText(CommonUtils.getItemCode(
                 cursor.getString(cursor.getColumnIndex("ShortDescription")),
                 cursor.getString(cursor.getColumnIndex("ItemCode"))));
         viewHolder.valueNameView.setText(cursor.getString(cursor.getColumnIndex("ItemDescription")));
         specialPrice = cursor.getDouble(cursor.getColumnIndex("DisplayItemPrice"));
      }
      catch (Exception ex)
      {
         AppLogger.logException("onDestroy", ex, "SpecialRateComparisonActivity", true);
         // A failure reading the code, name or display price leaves both price views as they were
         // and skips setting them.
         return;
      }
      try
      {
         // With a special price above zero, the first column shows NormalItemPrice rounded to the
         // session's amount decimals; otherwise it repeats DisplayItemPrice. Example:
         // DisplayItemPrice 0 makes both columns show the same value.
         viewHolder.value1View.setText(specialPrice > 0.0 ? CommonUtils.formatNumber(cursor.getDouble(cursor.getColumnIndex("NormalItemPrice")), SessionLoader.amountDecimals) : CommonUtils.formatDouble(cursor.getDouble(cursor.getColumnIndex("DisplayItemPrice"))));
         viewHolder.value2View.setText(CommonUtils.formatDouble(cursor.getDouble(cursor.getColumnIndex("DisplayItemPrice"))));
      }
      catch (Exception ex)
      {
         AppLogger.logException("onDestroy", ex, "SpecialRateComparisonActivity", true);
      }
   }

   public final class SpecialRateViewHolder extends RecyclerView.ViewHolder
   {
      public final TextView valueCodeView;
      public final TextView valueNameView;
      public final TextView value1View;
      public final TextView value2View;

      /**
       * Looks up the four text views once so that each bind can reuse them.
       */
      public SpecialRateViewHolder(View v)
      {
         super(v);
         valueCodeView = v.findViewById(R.id.tvValueCode);
         valueNameView = v.findViewById(R.id.tvValueName);
         value1View = v.findViewById(R.id.tvValue1);
         value2View = v.findViewById(R.id.tvValue2);
      }
   }
}
