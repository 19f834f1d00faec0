/*
 * Builds a titled block on screen: a header row holding a title and a "see more" label, and a
 * FrameLayout that hosts a fragment. Both are appended to a LinearLayout supplied by the caller.
 * addCustomList needs block and container, which only the three longer constructors set. Those
 * constructors also pick the hosted fragment and the hide flags. The created views are stored back
 * on the OrderHomeBlock. The label carries the block as its tag so that MoreClickListener can
 * match it against the static moreList. The other create methods return styled views, and
 * capitalizeWords title-cases text.
 */
package app.util;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import navigation.BaseActivity;
import app.fragments.OrderHomeFragment;
import app.fragments.ProductDetailsFragment;
import app.logging.AppLogger;
import app.model2.OrderHomeBlock;

import com.evdenor.xnappsalesng.activities.BaseNavigationActivity;
import com.evdenor.xnappsalesng.activities.OrderHomeActivity;
import com.evdenor.xnappsalesng.activities.OrderSummaryActivity;
import com.evdenor.xnappsalesng.activities.ProductDetailsActivity;
import com.evdenor.xnappsalesng.khz.R;

import java.util.ArrayList;

public final class CustomBlockBuilder {
    /**
     * Static and shared by every builder. This class only reads it, through MoreClickListener,
     * which searches it by title and passes the whole list to the pager screen.
     */
    public static final ArrayList<OrderHomeBlock> moreList = new ArrayList<>();
    public final BaseActivity activity;
    public OrderHomeBlock block;
    public OrderHomeFragment listData;
    public LinearLayout container;
    public boolean hideMore;
    public boolean hideSeeMore;
    public boolean isProductDetails;
    /**
     * Set by MoreClickListener to the matching index in moreList. It keeps its last value when no
     * title matches.
     */
    public int moreClickPosition;
    public ProductDetailsFragment detailsFragment;

    /**
     * Casts any Activity to BaseActivity and throws ClassCastException if the cast fails. Only
     * activity is set, so this form suits the create helpers but not addCustomList.
     */
    public CustomBlockBuilder(Activity activity) {
        this.activity = (BaseActivity) activity;
    }

    /**
     * Order home form: the header row is always added (hideMore false), and only the see-more
     * label can be hidden.
     */
    public CustomBlockBuilder(OrderHomeActivity activity, OrderHomeBlock block, LinearLayout container, OrderHomeFragment listData, boolean hideSeeMore) {
        this.activity = activity;
        this.block = block;
        this.listData = listData;
        this.container = container;
        this.hideMore = false;
        this.hideSeeMore = hideSeeMore;
        this.isProductDetails = false;
    }

    /**
     * Product details form: isProductDetails makes addCustomList host detailsFragment and makes
     * the see-more tap do nothing. listData stays null.
     */
    public CustomBlockBuilder(ProductDetailsActivity activity, OrderHomeBlock block, LinearLayout container, ProductDetailsFragment detailsFragment,
                       boolean hideMore, boolean hideSeeMore) {
        this.activity = activity;
        this.isProductDetails = true;
        this.block = block;
        this.container = container;
        this.detailsFragment = detailsFragment;
        this.hideSeeMore = hideSeeMore;
        this.hideMore = hideMore;
    }

    /**
     * Order summary form: nothing is hidden.
     */
    public CustomBlockBuilder(OrderSummaryActivity activity, OrderHomeBlock block, LinearLayout container, OrderHomeFragment listData) {
        this.activity = activity;
        this.block = block;
        this.listData = listData;
        this.container = container;
        this.hideMore = false;
        this.hideSeeMore = false;
        this.isProductDetails = false;
    }

    /**
     * Lower-cases the whole text, then upper-cases the first letter of each word. For example,
     * "o'NEIL st.louis" becomes "O'Neil St.Louis". A leading non-letter does not count as the
     * start of a word, so "3rd" becomes "3Rd".
     */
    public static String capitalizeWords(String text) {
        // A null text makes toLowerCase throw; the exception is logged and this empty array gives
        // a result of "".
        char[] chars = "".toCharArray();

        try {
            chars = text.toLowerCase().toCharArray();
            boolean found = false;

            // Upper-case the first letter after whitespace, '.' or '\''
            for(int i = 0; i < chars.length; ++i) {
                if(!found && Character.isLetter(chars[i])) {
                    chars[i] = Character.toUpperCase(chars[i]);
                    found = true;
                } else if(Character.isWhitespace(chars[i]) || chars[i] == 46 || chars[i] == 39) {
                    found = false;
                }
            }
        } catch (Exception e) {
            AppLogger.logException("capitalizeString", e, "OutletBalanceReportActivity", true);
        }

        return String.valueOf(chars);
    }

    /**
     * layType becomes the id of the new FrameLayout and the fragment's container id, so it should
     * be unique among the activity's views. commit only schedules the transaction, which is why
     * the frame can be added to the container afterwards, before the fragment attaches.
     */
    public final void addCustomList(int layType) {
        try {
            FrameLayout subLayout = new FrameLayout(this.activity);
            subLayout.setId(layType);
            // MATCH_PARENT width, WRAP_CONTENT height, gravity 1 (CENTER_HORIZONTAL).
            FrameLayout.LayoutParams rlp = new FrameLayout.LayoutParams(-1, -2, 1);
            subLayout.setLayoutParams(rlp);
            this.block.container = subLayout;
            androidx.fragment.app.FragmentTransaction tr = this.activity.getSupportFragmentManager().beginTransaction();
            tr.add(subLayout.getId(), this.isProductDetails ? this.detailsFragment : this.listData);
            tr.commit();
            if(!this.isProductDetails) {
                // Only the list fragment is recorded as the block's card; detailsFragment is not.
                this.block.card = this.listData;
            }

            LinearLayout customTitleLayout = this.createCustomListLayout();
            customTitleLayout.setBackgroundColor(this.activity.getResources().getColor(R.color.graylight));
            TextView txtTitle = this.createTextView();
            // The title is used for the default language (or no language set), and the subtitle is
            // used for any other language.
            if(AppPreferences.language == null || AppPreferences.language.length() == 0 ||
                    AppPreferences.language.equalsIgnoreCase(AppConstants.defaultLanguage)) {
                txtTitle.setText(this.block.title);
            } else {
                txtTitle.setText(this.block.subtitle);
            }

            LinearLayout.LayoutParams llpt = new LinearLayout.LayoutParams(-2, -2);
            llpt.setMargins(0, 20, 0, 10);
            txtTitle.setLayoutParams(llpt);
            // flp is the same object as rlp, so the label and the frame share one LayoutParams
            // instance, and a change to either affects both.
            FrameLayout.LayoutParams flp = rlp;
            final TextView txtMore = new TextView(this.activity);
            txtMore.setTextColor(this.activity.getResources().getColor(R.color.clr_SkyBlue));
            txtMore.setTag(this.block);
            float scale = this.activity.getResources().getDisplayMetrics().density;
            this.activity.getResources().getDimension(R.dimen.xs_text_xsmall);
            // The float overload takes scaled pixels, so this is 12 sp.
            txtMore.setTextSize(12.0F);
            txtMore.setText(this.activity.getResources().getString(R.string.LblText_SeeMore));
            // This replaces the sky-blue color set above with a themed color.
            txtMore.setTextColor(BaseNavigationActivity.themedResources.getColor(R.color.NG_Dim, null));
            txtMore.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_see_more, 0);
            // 21 is Gravity.RIGHT (5) combined with Gravity.CENTER_VERTICAL (16).
            txtMore.setGravity(21);
            txtMore.setLayoutParams(flp);
            this.block.label = txtMore;
            // The header goes into the container before the frame, so the title sits above the
            // fragment. With hideMore set, the header row is built but never attached.
            if(!this.hideMore) {
                customTitleLayout.addView(txtTitle);
                customTitleLayout.addView(txtMore);
                this.container.addView(customTitleLayout);
            }

            // actions is set even when the header was not attached.
            this.block.actions = customTitleLayout;
            this.container.addView(subLayout);
            // This hides only the label; the title stays visible.
            if(this.hideSeeMore) {
                this.block.label.setVisibility(View.GONE);
            }

            if(this.hideMore) {
                txtTitle.setVisibility(View.GONE);
            }

            // The listener is attached even when the label is hidden or the header is not shown.
            txtMore.setOnClickListener(new MoreClickListener(this));
        } catch (Exception e) {
            AppLogger.logException("getCustomList::isProductDetails" + this.isProductDetails, e, "customBlockList", true);
        }

    }

    /**
     * Unit 0 is pixels, matching getDimension, which returns pixels. The top and bottom padding is
     * a fixed 12 px.
     */
    public final TextView createDefaultTextView() {
        TextView tv = new TextView(this.activity);

        try {
            tv.setTextSize(0, this.activity.getResources().getDimension(R.dimen.ng_txt_large));
            tv.setPadding((int) this.activity.getResources().getDimension(R.dimen.ng_default_gutter_space), 12,
                    0, 12);
            tv.setAllCaps(false);
            tv.setTypeface(Typeface.DEFAULT_BOLD);
            tv.setTextColor(this.activity.getResources().getColor(R.color.NG_Default));
        } catch (Exception e) {
            AppLogger.logException("getRouteTextView", e, "RouteHomeActivity", true);
        }

        return tv;
    }

    /**
     * Fills the parent in both directions with weight 1, lays out horizontally and centers
     * children vertically.
     */
    public final LinearLayout createTitleLayout(int from) {
        LinearLayout subLayout = new LinearLayout(this.activity);

        try {
            LinearLayout.LayoutParams RLP = new LinearLayout.LayoutParams(-1, -1, 1.0F);
            if(from != 1) {
                RLP.setMargins(0, 0, 0, 0);
            }

            subLayout.setLayoutParams(RLP);
            subLayout.setOrientation(LinearLayout.HORIZONTAL);
            subLayout.setBackgroundColor(this.activity.getResources().getColor(R.color.graylight));
            subLayout.setGravity(Gravity.CENTER_VERTICAL);
        } catch (Exception e) {
            AppLogger.logException("getTitleLayout", e, "RouteHomeActivity", true);
        }

        return subLayout;
    }

    /**
     * Full width, wrap height, weight 1, with a 6 px top margin. addCustomList replaces this white
     * background with graylight.
     */
    public final LinearLayout createCustomListLayout() {
        LinearLayout subLayout = new LinearLayout(this.activity);

        try {
            LinearLayout.LayoutParams RLP = new LinearLayout.LayoutParams(-1, -2, 1.0F);
            RLP.setMargins(0, 6, 0, 0);
            subLayout.setLayoutParams(RLP);
            subLayout.setOrientation(LinearLayout.HORIZONTAL);
            subLayout.setBackgroundColor(this.activity.getResources().getColor(R.color.clr_white));
            subLayout.setGravity(Gravity.CENTER_VERTICAL);
        } catch (Exception e) {
            AppLogger.logException("getCustomList::isProductDetails" + this.isProductDetails, e,
                    "customBlockList", true);
        }

        return subLayout;
    }

    /**
     * The same styling as createDefaultTextView; addCustomList uses it for the block title.
     */
    public final TextView createTextView() {
        TextView txtTitle = new TextView(this.activity);

        try {
            txtTitle.setTextSize(0, this.activity.getResources().getDimension(R.dimen.ng_txt_large));
            txtTitle.setPadding((int) this.activity.getResources().getDimension(R.dimen.ng_default_gutter_space), 12,
                    0, 12);
            txtTitle.setAllCaps(false);
            txtTitle.setTypeface(Typeface.DEFAULT_BOLD);
            txtTitle.setTextColor(this.activity.getResources().getColor(R.color.NG_Default));
        } catch (Exception e) {
            AppLogger.logException("getTextView::isProductDetails" + this.isProductDetails, e,
                    "customBlockList", true);
        }

        return txtTitle;
    }

    /**
     * A smaller, black variant that takes its size from margin_level_14.
     */
    public final TextView createRouteTextView() {
        TextView tv = new TextView(this.activity);

        try {
            tv.setTextSize(0, this.activity.getResources().getDimension(R.dimen.margin_level_14));
            tv.setPadding((int) this.activity.getResources().getDimension(R.dimen.ng_default_gutter_space), 12, 0, 12);
            tv.setTypeface(Typeface.DEFAULT_BOLD);
            tv.setAllCaps(false);
            tv.setTextColor(this.activity.getResources().getColor(R.color.black));
        } catch (Exception e) {
            AppLogger.logException("getRouteTextView", e, "RouteHomeActivity", true);
        }

        return tv;
    }
}
