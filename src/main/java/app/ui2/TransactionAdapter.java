/*
 * Lists transaction documents, orders or returns as chosen by docType, from a cursor in one of two
 * layouts picked by the view mode. Mode 1 shows the document number, relative time, print copies
 * and an edit button for orders of the current visit; mode 2 shows the customer name, document
 * number and amount with any net-off. After either mode the print button may be hidden, and the
 * holder's click listeners are rebound to the shared collection listener with the row's cursor and
 * position.
 */
package app.ui2;

import app.constants.TransactionTypes;
import android.view.ViewGroup;
import android.content.Context;
import android.database.Cursor;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.evdenor.xnappsalesng.khz.R;

import app.logging.AppLogger;
import app.fragments.TransactionItemListener;
import app.sales.AppConfig;
import app.sales.CustomerVisitDb;
import app.sales.RouteSettings;
import app.sales.SessionLoader;
import app.util.AppPreferences;
import app.util.CommonUtils;
import app.view.ViewInflater;
import listeners.CollectionListener;

public final class TransactionAdapter extends CursorRecyclerAdapter
{
   public final Context context;
   public final int mode;
   /**
    * Both constructors store their listener here; the second accepts a TransactionItemListener,
    * which therefore has to be a CollectionListener.
    */
   public final CollectionListener listener;
   public final int docType;
   /**
    * Set only by the second constructor; the first leaves it false, so the print button stays as
    * inflated.
    */
   public boolean hidePrintButton;

   public TransactionAdapter(Context context, Cursor cursor, int viewMode, CollectionListener listener, int docType)
   {
      super(context, cursor);
      this.context = context;
      this.mode = viewMode;
      this.listener = listener;
      this.docType = docType;
   }

   public TransactionAdapter(FragmentActivity context, Cursor cursor, int viewMode, TransactionItemListener listener, int docType, boolean hidePrintButton)
   {
      super(context, cursor);
      this.context = context;
      this.mode = viewMode;
      this.listener = listener;
      this.docType = docType;
      this.hidePrintButton = hidePrintButton;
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
      // Each position is its own view type, so holders are only reused for the position they were
      // created for.
      return position;
   }

   @Override
   public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
   {
      // Both modes fill different views of this same row layout.
      View itemView = ViewInflater.inflate(parent, R.layout.row_transaction, parent, false);
      return new TransactionViewHolder(itemView);
   }

   @Override
   public final void bindItem(RecyclerView.ViewHolder holder, Cursor cursor, int position)
   {
      TransactionViewHolder viewHolder = (TransactionViewHolder) holder;
      try
      {
         final int mode = this.mode;
         Context context = this.context;
         TextView quantityView = viewHolder.quantityView, timeView = viewHolder.timeView,
                 amountView = viewHolder.amountView, itemsView = viewHolder.itemsView,
                 headingView = viewHolder.headingView;

         int docType = this.docType;
         // Modes other than 1 and 2 fill no text, but they still pass through the print-button and
         // listener steps below.
         switch (mode)
         {
            case 1:
               ImageView editButton = viewHolder.editButton;
               if (docType == TransactionTypes.order)
               {
                  headingView.setText(context.getResources().getString(R.string.LblText_Order) + "-" + cursor.getInt(cursor.getColumnIndex("DocumentNumber")));

                  // The edit button appears only for an order whose VisitKey equals the current
                  // visit key; returns never show it.
                  if (cursor.getInt(cursor.getColumnIndexOrThrow("VisitKey")) != CustomerVisitDb.visitKey)
                  {
                     editButton.setVisibility(View.GONE);
                  }
                  else
                  {
                     editButton.setVisibility(View.VISIBLE);
                  }
               }
               else
               {
                  headingView.setText(context.getResources().getString(R.string.MenuBtnText_Returns) + "-" + cursor.getInt(cursor.getColumnIndex("DocumentNumber")));
                  editButton.setVisibility(View.GONE);
               }

               // The amount is rounded to the session's amount decimals before it is formatted.
               amountView.setText(CommonUtils.formatDouble(CommonUtils.roundDecimal(cursor.getDouble(cursor.getColumnIndex("Amount")), SessionLoader.amountDecimals)));
               itemsView.setText(cursor.getString(cursor.getColumnIndex("TLSD")));
               // When uomQtyFactor is positive the quantity comes from DefaultUOMQuantity,
               // otherwise from TotalQty.
               quantityView.setText(AppConfig.uomQtyFactor > 0.0f ? CommonUtils.formatDoubleDecimals(cursor.getDouble(cursor.getColumnIndex("DefaultUOMQuantity"))) : CommonUtils.formatDouble(cursor.getDouble(cursor.getColumnIndex("TotalQty"))));
               // The stored date and time is parsed to milliseconds and shown relative to now with
               // second granularity, such as a few minutes ago.
               timeView.setText(DateUtils.getRelativeTimeSpanString(CommonUtils.parseDateTime(cursor.getString(cursor.getColumnIndex("TransactionDateTime"))), System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS));
               int printCount = cursor.getInt(cursor.getColumnIndex("NoofCopies"));
               TextView printCopyView = viewHolder.printCopiesView;
               // The copy count appears only after at least one print; zero hides it.
               if (printCount > 0)
               {
                  printCopyView.setVisibility(View.VISIBLE);
                  printCopyView.setText(String.valueOf(cursor.getInt(cursor.getColumnIndex("NoofCopies"))));
               }
               else
               {
                  printCopyView.setVisibility(View.GONE);
               }

               break;
            case 2:
               String language = AppPreferences.language;
               // Any set language other than the English label reads CustomerNameA; an empty or
               // null language reads CustomerName.
               String columnName = language != null && !language.isEmpty()
                       && !AppPreferences.language.equalsIgnoreCase(context.getString(R.string.LblText_English))
                       ? "CustomerNameA" : "CustomerName";
               TextView documentNumberView = viewHolder.documentNumberView;
               itemsView.setText(cursor.getString(cursor.getColumnIndex("TLSD")));
               headingView.setText(cursor.getString(cursor.getColumnIndex(columnName)));
               // The document number is shown and set at each bind, so a holder bound again shows
               // its own row's number.
               documentNumberView.setVisibility(View.VISIBLE);
               // The order or returns label follows docType, not the mode.
               documentNumberView.setText(docType == TransactionTypes.order ? context.getResources().getString(R.string.LblText_Order) + "-" + cursor.getInt(cursor.getColumnIndex("DocumentNumber")) :
                       context.getResources().getString(R.string.MenuBtnText_Returns) + "-" + cursor.getInt(cursor.getColumnIndex("DocumentNumber")));
               double amtDouble = cursor.getDouble(cursor.getColumnIndex("Amount"));
               cursor.getString(cursor.getColumnIndex("TransactionKey"));
               String netoffAmt = cursor.getString(cursor.getColumnIndex("NetOffAmount"));
               String tuom_qty;
               if (AppConfig.uomQtyFactor > 0)
                  tuom_qty = CommonUtils.formatDoubleDecimals(cursor.getDouble(cursor.getColumnIndex("DefaultUOMQuantity")));
               else
                  tuom_qty = CommonUtils.formatDouble(cursor.getDouble(cursor.getColumnIndex("TotalQty")));
               timeView.setVisibility(View.GONE);
               // With param316 equal to 1, the quantity column repeats the TLSD text instead of
               // the quantity.
               quantityView.setText(RouteSettings.param316 == 1 ? cursor.getString(cursor.getColumnIndex("TLSD")) : tuom_qty);
               // NetOffAmount is read as a string and converted; a positive value is shown after
               // the amount in parentheses, so an amount of 120 with a net-off of 20 shows both
               // numbers, the 20 in brackets.
               double netoffAmount = CommonUtils.stringToDouble(netoffAmt);
               amountView.setText(netoffAmount > 0 ? CommonUtils.formatNumber(amtDouble, SessionLoader.amountDecimals) + "(" + CommonUtils.formatDouble(netoffAmount) + ")" : CommonUtils.formatNumber(amtDouble, SessionLoader.amountDecimals));

               break;
         }

         // This only hides the button; nothing here shows it again.
         if (hidePrintButton)
         {
            viewHolder.printButton.setVisibility(View.GONE);
         }
         // Listeners are rebound at every bind so that they carry this row's position and cursor.
         viewHolder.bindClickListeners(cursor, position, listener);
      }
      catch (Exception ex)
      {
         // Any failure while binding is logged and leaves the row only partly filled.
         AppLogger.logException("onBindViewHolder", ex, "TransactionAdapter", true);
      }
   }

   public final class TransactionViewHolder extends RecyclerView.ViewHolder
   {
      public final TextView amountView;
      public final TextView headingView;
      public final RelativeLayout printCountLayout;
      public final TextView printCopiesView;
      public final TextView timeView;
      public final TextView quantityView;
      public final TextView itemsView;
      public final ImageView printButton;
      public final ImageView editButton;
      public final TextView documentNumberView;

      public TransactionViewHolder(View v)
      {
         super(v);
         headingView = v.findViewById(R.id.tvHeading);
         amountView = v.findViewById(R.id.tvAmount);
         printCopiesView = v.findViewById(R.id.tvPrintCopy);
         itemsView = v.findViewById(R.id.tvItems);
         quantityView = v.findViewById(R.id.tvQuantity);
         timeView = v.findViewById(R.id.tvTime);
         TextView transOdrTknAmountView = v.findViewById(R.id.tvTransOdrTknAmount);
         TextView transOdrTktQty = v.findViewById(R.id.tvTransOdrTknQty);
         documentNumberView = v.findViewById(R.id.tvDocumentNumber);
         LinearLayout todaysTransactionLayout = v.findViewById(R.id.llTodaysTransaction);
         printCountLayout = v.findViewById(R.id.rlPrintCount);
         printButton = v.findViewById(R.id.btnPrint);
         editButton = v.findViewById(R.id.ivEdit);
      }

      /**
       * The print-count area, the whole row and the print button each get a new listener holding
       * the same cursor, position and collection listener; a failure to set them is logged.
       */
      public final void bindClickListeners(Cursor cursor, int position, CollectionListener listener)
      {
         try
         {
            printCountLayout.setOnClickListener(new PrintCountClickListener(listener, cursor, position));
            itemView.setOnClickListener(new ItemClickListener(listener, cursor, position));
            printButton.setOnClickListener(new PrintClickListener(listener, cursor, position));
         }
         catch (Exception ex)
         {
            AppLogger.logException("onClickListener", ex, "TransactionAdapter", true);
         }
      }
   }
}
