/*
 * Copies the holder's slash-separated sales order quantities into the row's unit input fields when
 * the copy control is clicked. soDisplayQty is split on "/" and the parts fill the units in order,
 * so "2/5" puts 2 in the first field and 5 in the second. Fields beyond the parts keep their text,
 * and parts beyond the fields are dropped.
 */
package app.ui2;

import android.view.View;

import app.logging.AppLogger;

   public final class CopySoClickListener implements View.OnClickListener {
   public final OrderHomeDefaultAdapter.ItemViewHolder holder;

   public CopySoClickListener(OrderHomeDefaultAdapter.ItemViewHolder itemViewHolder) {
        this.holder = itemViewHolder;
      }


      @Override
      public final void onClick(
          final View view) {
        OrderHomeDefaultAdapter.ItemViewHolder itemViewHolder = holder;
        try {
          AppLogger.trace("onClick CopySO ", "OrderHomeDefaultAdapter", 2, "TRACE", false);
          String[] split = itemViewHolder.soDisplayQty.split("/");
          // The copy is skipped only when every part is exactly "0"; an empty part counts as a
          // value, so "/0" still copies.
          boolean allZero = true;
          for (int length = split.length, index = 0; index < length; index++) {
            String str = split[index];
            if (!str.equals("0") || str.equals("")) {
              allZero = false;
            }
          }
          if (allZero) {
            return;
          }
          int row = 0;
          while (row < itemViewHolder.units.size()) {
            if (row < split.length) {
              itemViewHolder.units.get(row).inputField.setText(
                  split[row]);
              // Moves the cursor to the end of the copied text.
              itemViewHolder.units.get(row).inputField.setSelection(
                  itemViewHolder.units.get(row).inputField.getText().length());
            }
            row++;
          }
        } catch (Exception e) {
          AppLogger.logException("Button Copy So Click", e, "OrderHomeDefaultAdapter", true);
        }
      }
    }
