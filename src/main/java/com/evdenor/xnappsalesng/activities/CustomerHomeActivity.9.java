package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.FragmentManager;

import com.evdenor.xnappsalesng.khz.R;

import app.errors.ErrorReporter;

import app.fragments.CustomerHomeFragment;

import listeners.BlockCompleteListener;
import app.listeners.ConfirmDialogListener;
import callbacks.CustomerHomeCallback;
import listeners.EndVisitListener;
import listeners.HomeActionListener;
import listeners.RetryListener;

import app.model2.ItemViewHolder;
import app.ui.listeners.CustomerHomeClickListener;

import app.util.AppConstants;
import app.util.AppPreferences;
import app.util.CustomBlockBuilder;

public class CustomerHomeActivity extends BaseNavigationActivity implements HomeActionListener, v8.c_2, ConfirmDialogListener, RetryListener, BlockCompleteListener, CustomerHomeCallback, EndVisitListener {

    public LinearLayout blocksContainer;
    public LinearLayout profileContainer;
    public String currentCustomerCode;
    public int nextViewId = 1000;
    public CustomerHomeFragment blockFragment;

    /**
     * Appends a title row with a view-all icon, then a fragment container, to blocksContainer.
     * Their position depends on call order.
     */
    public final void setOutletPhotoBlock(ItemViewHolder itemHolderObj) {

        try {
            AppLogger.trace("setCustomerHomeOutletPhotoBlock", "CustomerHomeActivity", 2, "TRACE", false);

            FrameLayout.LayoutParams linearLayoutParam = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);

            LinearLayout layout = createTitleLayout(this);
            TextView txtTitle = new CustomBlockBuilder(this).createDefaultTextView();

            // A null, empty or default-language setting shows defaultTitle. Any other language
            // shows localizedTitle.
            if (AppPreferences.language == null || AppPreferences.language.length() == 0 || AppPreferences.language.equalsIgnoreCase(AppConstants.defaultLanguage)) {
                txtTitle.setText(itemHolderObj.defaultTitle);
            } else {
                txtTitle.setText(itemHolderObj.localizedTitle);
            }

            LinearLayout.LayoutParams txtParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            txtParams.setMargins(0, 20, 0, 10);

            txtTitle.setLayoutParams(txtParams);


            TextView txtMore = new TextView(this);
            txtMore.setTextColor(getResources().getColor(R.color.default_txt));
            // The tag and the holder fields link the views, container and fragment back to
            // itemHolderObj.
            txtMore.setTag(itemHolderObj);
            txtMore.setText("");
            txtMore.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_view_all, 0);
            txtMore.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            // The same params object is shared by txtMore and the fragment container, so editing
            // it changes both.
            txtMore.setLayoutParams(linearLayoutParam);

            itemHolderObj.moreView = txtMore;

            layout.addView(txtTitle);
            layout.addView(txtMore);

            blocksContainer.addView(layout);

            FrameLayout llFragmentContainer = new FrameLayout(this);
            // The fragment is placed by container id, so the id must be set before the add below.
            // This method reads nextViewId but never changes it.
            llFragmentContainer.setId(nextViewId);
            llFragmentContainer.setLayoutParams(linearLayoutParam);
            itemHolderObj.containerLayout = llFragmentContainer;

            blockFragment = CustomerHomeFragment.newProfilePhotoInstance(itemHolderObj, currentCustomerCode);
            BackStackRecord transaction;

            // Adds the block fragment into its container and commits the transaction
            FragmentManager fragmentManager = getSupportFragmentManager();
            transaction = new BackStackRecord(fragmentManager);
            transaction.doAddOp(llFragmentContainer.getId(), blockFragment, null, 1);
            transaction.g();

            itemHolderObj.category = blockFragment;
            blocksContainer.addView(llFragmentContainer);

            // A failure here is only logged, not reported. The block still shows, but tapping the
            // view-all icon does nothing.
            try {
                txtMore.setOnClickListener(new CustomerHomeClickListener(this, txtMore, itemHolderObj));
            } catch (Exception exTxt) {
                AppLogger.logException("txtMoreClickEventHandler", exTxt, "CustomerHomeActivity", true);
            }

        } catch (Exception exGlobal) {
            // Views added to blocksContainer before a failure stay there, so a failed call can
            // leave a title row without its fragment container.
            ErrorReporter.reportError(this, "setCustomerHomeOutletPhotoBlock", exGlobal, true);
        }


    }


    /**
     * profileContainer is replaced on every call, before the try, so it is never null afterwards.
     * It is only attached if styling succeeds.
     */
    public final void setOutletInfoLayout() {

        profileContainer = new LinearLayout(this);

        try {

            LinearLayout.LayoutParams linearLayoutParam = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            profileContainer.setPadding((int) getResources().getDimension(R.dimen.ng_default_gutter_space), 12, 0, 12);
            linearLayoutParam.setMargins(0, 0, 0, 30);
            profileContainer.setLayoutParams(linearLayoutParam);
            profileContainer.setOrientation(LinearLayout.VERTICAL);
            profileContainer.setBackgroundColor(getResources().getColor(R.color.graylight));
            profileContainer.setGravity(Gravity.CENTER_VERTICAL);
            blocksContainer.addView(profileContainer);

        } catch (Exception ex) {
            AppLogger.logException("setLlOutletInfoLayout", ex, "CustomerHomeActivity", true);
        }
    }
}
