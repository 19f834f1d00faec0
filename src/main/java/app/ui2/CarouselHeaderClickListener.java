/*
 * Handles a tap on one carousel header by marking that header's indicator as the single selected
 * one in the adapter, clearing the indicator selected before, and then passing the tapped position
 * to the adapter's listener. The adapter's selectedView and selectedPosition are shared by every
 * listener built for the same adapter, so each tap updates that shared state before the callback
 * runs.
 */
package app.ui2;

import android.graphics.Color;
import android.view.View;

import com.evdenor.xnappsalesng.activities.BaseNavigationActivity;
import com.evdenor.xnappsalesng.khz.R;

import app.logging.AppLogger;
import app.callbacks.CarouselActionListener;

public final class CarouselHeaderClickListener implements View.OnClickListener
{
   public final CarouselHeaderAdapter.CarouselHeaderViewHolder holder;
   public final int position;
   public final CarouselHeaderAdapter adapter;

   public CarouselHeaderClickListener(CarouselHeaderAdapter adapter, CarouselHeaderAdapter.CarouselHeaderViewHolder holder, int position)
   {
      this.adapter = adapter;
      this.holder = holder;
      this.position = position;
   }

   @Override
   public final void onClick(View view)
   {
      holder.indicator.setBackgroundColor(BaseNavigationActivity.themedResources.getColor(R.color.ul_theme_background, null));
      holder.indicator.setVisibility(View.VISIBLE);
      // The earlier indicator is cleared only when it belongs to another header; selectedView must
      // already be set whenever this branch runs, and the branch has to run before selectedView is
      // replaced below so the old view is still reachable.
      if (adapter.selectedPosition != position && adapter.selectedView != holder.indicator)
      {
         adapter.selectedView.setBackgroundColor(Color.TRANSPARENT);
         adapter.selectedView.setVisibility(View.GONE);
      }

      adapter.selectedView = holder.indicator;
      adapter.selectedPosition = position;

      // the adapter's listener is the product list activity's carousel callback, which moves its
      // product pager to the tapped page
      CarouselActionListener listener = adapter.listener;
      AppLogger.log("CarouselHeader onItemClick ", "ProductListViewPagerActivity", 2, "TRACE", false);
      listener.onClick(position);
   }
}
