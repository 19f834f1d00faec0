package app.ui2;

import android.database.Cursor;
import android.view.View;

import listeners.CollectionListener;

/**
 * Forwards a row tap with the position and cursor captured at bind. The cursor is the same object,
 * not a copy of the row's values.
 */
public final class ItemClickListener implements View.OnClickListener
{
   private final int position;
   private final Cursor cursor;
   private final CollectionListener listener;

   public ItemClickListener(CollectionListener listener, Cursor cursor, int position)
   {
      this.listener = listener;
      this.cursor = cursor;
      this.position = position;
   }

   @Override
   public final void onClick(View view)
   {
      listener.onItemClick(position, cursor);
   }
}
