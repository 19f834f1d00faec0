/*
 * A tap only calls the collection listener's onListUpdated, and no row data is passed on with it.
 */
package app.ui2;

import android.database.Cursor;
import android.view.View;

import listeners.CollectionListener;

public final class PrintCountClickListener implements View.OnClickListener
{
   private final CollectionListener listener;

   public PrintCountClickListener(CollectionListener listener, Cursor cursor, int position)
   {
      this.listener = listener;
   }

   @Override
   public final void onClick(View view)
   {
      listener.onListUpdated();
   }
}
