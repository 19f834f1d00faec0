/*
 * Opens ProductListViewPagerActivity when a block's see-more label is tapped, but only for
 * builders not on product details. It reads the OrderHomeBlock from the tapped view's tag and
 * finds the first block in the static moreList whose title matches, ignoring case. It stores that
 * index on the builder and sends the whole list, the isMore flag and the index as extras.
 */
package app.util;

import android.content.Intent;
import android.view.View;

import app.logging.AppLogger;
import app.model2.OrderHomeBlock;

import com.evdenor.xnappsalesng.activities.ProductListViewPagerActivity;

public final class MoreClickListener implements View.OnClickListener {
    public final CustomBlockBuilder block;

    public MoreClickListener(CustomBlockBuilder cbBuilder) {
        this.block = cbBuilder;
    }

    @Override
    public final void onClick(View view) {
        CustomBlockBuilder cb = this.block;
        try {
            if(!cb.isProductDetails) {
                OrderHomeBlock routeCard = (OrderHomeBlock) view.getTag();

                // With no matching title, moreClickPosition keeps its previous value, which is 0
                // on a new builder, so the pager opens at that page.
                for(int Pageno = 0; Pageno < CustomBlockBuilder.moreList.size(); ++Pageno) {
                    OrderHomeBlock cust = CustomBlockBuilder.moreList.get(Pageno);
                    if(routeCard.title.equalsIgnoreCase(cust.title)) {
                        cb.moreClickPosition = Pageno;
                        break;
                    }
                }

                Intent intent = new Intent(cb.activity, ProductListViewPagerActivity.class);
                intent.putExtra("MoreClicked", CustomBlockBuilder.moreList);
                intent.putExtra("isMore", true);
                intent.putExtra("MoreClickPosition", cb.moreClickPosition);
                cb.activity.startActivity(intent);
            }
        } catch (Exception e) {
            AppLogger.logException("txtMoreClickEventHandler::isProductDetails" + cb.isProductDetails,
                    e, "OrderHomeActivity", true);
        }

    }
}
