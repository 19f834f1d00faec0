/*
 * Shows a two-button question whose title and labels depend on the msgType argument:
 * confirm-or-save an order (1), or yes/no for retailer enabling (2) or removal (3). The confirm
 * button is shown only when CustomerRepository.isRetailer is set. Clicks go to
 * PositiveClickListener and NegativeClickListener, each given this fragment. The host activity is
 * cast to ConfirmOrderListener in onAttach, and the reference is cleared in onDestroyView.
 */
package app.dialogs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import app.logging.AppLogger;
import app.listeners.ConfirmOrderListener;
import app.sales.CustomerRepository;
import com.evdenor.xnappsalesng.activities.BaseNavigationActivity;
import com.evdenor.xnappsalesng.khz.R;

public class ConfirmOrderDlgFragment extends DialogFragment
{
    public View rootView;
    public int msgType;
    public TextView titleText;
    public Button btnConfirm;
    public Button btnSave;
    public ConfirmOrderListener listener;

    /**
     * Stores msgType in the arguments under the key that onViewCreated reads back; fragments
     * created any other way have no arguments.
     */
    public static ConfirmOrderDlgFragment newInstance(int msgType) {
        ConfirmOrderDlgFragment f= new ConfirmOrderDlgFragment();
        Bundle args= new Bundle();
        try
        {
            args.putInt("com.evdenor.xnappselfie.intentdata.msgtype", msgType);
            f.setArguments(args);
        }
        catch (Exception ex)
        {
            AppLogger.logException("ConfirmOrderDlgFragment - newInstance",ex,"ConfirmOrderDlgFragment",true);
        }
        return f;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try
        {
            // If the host does not implement ConfirmOrderListener, the cast fails, the error is
            // logged and listener stays null.
            listener =(ConfirmOrderListener)context;
        }
        catch (Exception ex)
        {
            AppLogger.logException("onAttach",ex,"ConfirmOrderDlgFragment",true);
        }
    }

    @SuppressLint({"InflateParams", "ResourceType"})
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        try
        {
            // The two-argument inflate attaches the layout to container when container is
            // non-null.
            rootView = inflater.inflate(R.layout.dlg_confirm_order, container);
            btnConfirm = rootView.findViewById(R.id.btnConfirmOrder);
            btnSave = rootView.findViewById(R.id.btnSaveTheOrder);
            titleText = rootView.findViewById(R.id.tvTitle);

            // Both buttons get the theme colour on their current GradientDrawable; any other
            // drawable type throws here and is logged, leaving the later buttons untinted.
            GradientDrawable gD = (GradientDrawable) btnSave.getBackground().getCurrent();
            gD.setColor(BaseNavigationActivity.themedResources.getColor(R.color.ul_theme_background, null));

            GradientDrawable gDP = (GradientDrawable) btnConfirm.getBackground().getCurrent();
            gDP.setColor(BaseNavigationActivity.themedResources.getColor(R.color.ul_theme_background, null));

        }
        catch (Exception ex)
        {
            AppLogger.logException("onCreateView ", ex, "ConfirmOrderDlgFragment", true);
        }
        return rootView;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the reference here avoids holding the activity after the view is gone; onAttach
        // sets it again on the next attach.
        listener = null;
    }

    @SuppressLint("UseRequireInsteadOfGet")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        try
        {
            // Without arguments, args is null, and the outer catch logs the failure, leaving the
            // texts, visibility and click listeners unset.
            Bundle args = getArguments();
            msgType = args.getInt("com.evdenor.xnappselfie.intentdata.msgtype");
            // Any msgType other than 1, 2 or 3 keeps the layout's own texts but still applies the
            // visibility and listeners below.
            if (msgType == 1)
            {
                if(CustomerRepository.isRetailer) {
                    titleText.setText(getResources().getString(R.string.LblText_ConfirmOrSaveOrder));
                }
                else {
                    titleText.setText(getResources().getString(R.string.Msg_ConfirmOrder));
                }
                btnConfirm.setText(getResources().getString(R.string.LblText_CnfWithOutlet));
                btnSave.setText(getResources().getString(R.string.LblText_SaveTheOrder));
            }
            else if (msgType == 2)
            {
                titleText.setText(getResources().getString(R.string.LblText_enbletoRetailer));
                btnConfirm.setText(getResources().getString(R.string.LblText_Yes));
                btnSave.setText(getResources().getString(R.string.LblText_No));
            }
            else if (msgType == 3)
            {
                titleText.setText(getResources().getString(R.string.LblText_enbletoRetailer_removed));
                btnConfirm.setText(getResources().getString(R.string.LblText_Yes));
                btnSave.setText(getResources().getString(R.string.LblText_No));
            }

            // Applied for every msgType, so a non-retailer sees only the save/"No" button, even
            // for the retailer questions.
            if(CustomerRepository.isRetailer) {

                btnConfirm.setVisibility(View.VISIBLE);
            }else{

                btnConfirm.setVisibility(View.GONE);
            }


            try {

                // The click listeners get this fragment so they can act on the dialog and its
                // listener.
                btnConfirm.setOnClickListener(new PositiveClickListener(this));
                btnSave.setOnClickListener(new NegativeClickListener(this));
            }
            catch (Exception ex){
                AppLogger.logException("initButtonClickEvents ",ex,"ConfirmOrderDlgFragment",true);
            }
        }
        catch (Exception ex)
        {
            AppLogger.logException("onViewCreated ", ex, "ConfirmOrderDlgFragment", true);
        }
    }

}
