/*
 * Shows one coupon or promotion in a no-title dialog, with an optional apply or remove button. A
 * factory method packs everything into the fragment arguments. onCreateView unpacks them into
 * fields, logs a view_coupon analytics event and binds the views. onViewCreated then fills the
 * views, either straight from the promotion arguments or from a database row looked up by coupon
 * code and number. The apply button forwards to the host through CouponActionListener, which
 * onCreateView takes from the context and onDetach drops again.
 */
package app.dialogs;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import app.listeners.CouponActionListener;
import app.logging.AppLogger;
import app.sales.DbOrderTransaction;
import app.util.CommonUtils;
import app.util.DebouncedViewClickListener;
import com.evdenor.xnappsalesng.activities.BaseNavigationActivity;

public class CouponDetailsFragment extends androidx.fragment.app.DialogFragment {

    /**
     * Bound by bindViews from fragment_coupon_details_dlg and filled by onViewCreated or
     * loadCouponFromDb.
     */
    public TextView dateView, typeView, descView, termsTitleView, termsView;
    public ImageView bannerImage;
    public View imageDivider;
    /**
     * The caption and visibility of applyButton follow applyButtonMode. Every click on
     * cancelButton closes the dialog, and it turns into a positive OK button when fromHomeScreen
     * is set.
     */
    public Button applyButton , cancelButton;

    /**
     * Overwritten in onCreateView from the arguments. When the key is absent, as with newPromoInstance,
     * Bundle.getInt gives 0, not -1.
     */
    public int couponNumber = -1;
    /**
     * Read from arg_isFomHomeScreen; both factory methods store false there.
     */
    public boolean fromHomeScreen;
    /**
     * Host context cast in onCreateView only when applyButtonMode is non-zero; the apply click
     * calls it, and onDetach clears it.
     */
    public CouponActionListener listener;
    /**
     * The promotion fields come straight from the promo arguments, while couponCode and
     * couponNumber are the lookup key for loadCouponFromDb. With newInstance the promotion strings
     * read as null because their keys are absent.
     */
    public String imageUrl, description, expiryDate, modifiedDateTime, promoCode, couponCode;
    public int typeCode;
    /**
     * Chooses the data source in onViewCreated and the coupon_type sent with both analytics
     * events.
     */
    public boolean  isPromoCoupon;
    /**
     * Read from arg_iShowApplyBtn with default 0; both factories store 0, so their dialogs open
     * without the apply button.
     */
    public int applyButtonMode;

    /**
     * Database-backed entry point: onViewCreated will look the coupon up by couponCode and
     * couponNumber.
     */
    public static CouponDetailsFragment newInstance(int couponNumber, String couponCode) {
        CouponDetailsFragment fragment = new CouponDetailsFragment();
        Bundle args = new Bundle();
        // Each key string must match its read in onCreateView exactly, or the read silently falls
        // back to the Bundle default.
        args.putInt("com.evdenor.xnappselfie.intentdata.couponNumber", couponNumber);
        args.putBoolean("arg_isFomHomeScreen", false);
        args.putString("arg_isCouponCode", couponCode);
        args.putInt("arg_iShowApplyBtn", 0);
        fragment.setArguments(args);
        // Style 1 is DialogFragment.STYLE_NO_TITLE, and theme 0 keeps the default theme for that
        // style.
        fragment.setStyle(1, 0);
        return fragment;
    }

    /**
     * Promotion entry point. Everything shown comes from these arguments and the database is not
     * queried. expiryDate must be in "yyyy-MM-dd HH:mm:ss" form for onViewCreated to format it.
     */
    public static CouponDetailsFragment newPromoInstance(String imageUrl, String description,
                                                         int typeCode, String expiryDate,
                                                         String modifiedDateTime, String promoCode){
        CouponDetailsFragment fragment = new CouponDetailsFragment();
        Bundle args = new Bundle();
        args.putString("com.evdenor.xnappselfie.intentdata.promotionImageURL", imageUrl);
        args.putString("com.evdenor.xnappselfie.intentdata.promotionDescription", description);
        args.putInt("com.evdenor.xnappselfie.intentdata.promotionTypeCode", typeCode);
        args.putString("com.evdenor.xnappselfie.intentdata.expiryDate", expiryDate);
        args.putString("com.evdenor.xnappselfie.intentdata.ModifiedDateTime", modifiedDateTime);
        args.putString("com.evdenor.xnappselfie.intentdata.promoCode", promoCode);
        // This flag alone routes onViewCreated into the promotion branch instead of loadCouponFromDb.
        args.putBoolean("com.evdenor.xnappselfie.intentdata.isPromoCoupon", true);
        args.putBoolean("arg_isFomHomeScreen", false);
        args.putInt("arg_iShowApplyBtn", 0);
        fragment.setArguments(args);
        fragment.setStyle(1, 0);
        return fragment;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Stays null, and null is returned, if inflation throws.
        View rootView = null;
        try {
            rootView = inflater.inflate(com.evdenor.xnappsalesng.khz.R.layout.fragment_coupon_details_dlg, container, false);
            Bundle arguments = getArguments();
            couponNumber = arguments.getInt("com.evdenor.xnappselfie.intentdata.couponNumber");
            fromHomeScreen = arguments.getBoolean("arg_isFomHomeScreen");
            // Null for promotions, because newPromoInstance never puts arg_isCouponCode.
            couponCode = arguments.getString("arg_isCouponCode");
            //promo
            imageUrl = arguments.getString("com.evdenor.xnappselfie.intentdata.promotionImageURL");
            description = arguments.getString("com.evdenor.xnappselfie.intentdata.promotionDescription");
            typeCode = arguments.getInt("com.evdenor.xnappselfie.intentdata.promotionTypeCode");
            expiryDate = arguments.getString("com.evdenor.xnappselfie.intentdata.expiryDate");
            modifiedDateTime = arguments.getString("com.evdenor.xnappselfie.intentdata.ModifiedDateTime");
            // Missing for newInstance, so it reads false there.
            isPromoCoupon = arguments.getBoolean("com.evdenor.xnappselfie.intentdata.isPromoCoupon");
            applyButtonMode = arguments.getInt("arg_iShowApplyBtn", 0);
            promoCode = arguments.getString("com.evdenor.xnappselfie.intentdata.promoCode");
            //tracking
            HashMap params = new HashMap<>();
            // Example: a promotion logs coupon_type p with its promoCode; a stored coupon logs cp
            // with couponCode.
            params.put("coupon_type", isPromoCoupon ? "p" : "cp");
            params.put("coupon_code", isPromoCoupon ? promoCode : couponCode);
            CommonUtils.logAnalyticsEvent("view_coupon", params);

            // The host must implement CouponActionListener whenever a button mode is set. A failed
            // cast is caught below and skips bindViews, leaving every view field null for
            // onViewCreated.
            if (applyButtonMode != 0){
                listener = (CouponActionListener) getContext();
            }
            // Runs only after the arguments are read, because the button setup in bindViews
            // depends on applyButtonMode and fromHomeScreen.
            bindViews(rootView);
        } catch (Exception e) {
            // Any failure here is only logged; the dialog still gets whatever rootView holds.
            AppLogger.logException("onCreateView", e, "CouponDetails", true);
        }
        return rootView;
    }

    /**
     * Finds the views, colours and captions the buttons, and wires their clicks. It is called from
     * onCreateView once the fields are set.
     */
    public final void bindViews(View rootView) {
        try {
            dateView = rootView.findViewById(com.evdenor.xnappsalesng.khz.R.id.tvCouponDate);
            typeView = rootView.findViewById(com.evdenor.xnappsalesng.khz.R.id.tvCouponType);
            descView = rootView.findViewById(com.evdenor.xnappsalesng.khz.R.id.tvCouponDesc);
            termsTitleView = rootView.findViewById(com.evdenor.xnappsalesng.khz.R.id.tvCouponTermsAndCondtionsTitle);
            termsView = rootView.findViewById(com.evdenor.xnappsalesng.khz.R.id.tvCouponTermsAndCondtions);
            bannerImage = rootView.findViewById(com.evdenor.xnappsalesng.khz.R.id.ivCouponDesc);
            imageDivider = rootView.findViewById(com.evdenor.xnappsalesng.khz.R.id.couponImageDivider);
            applyButton = rootView.findViewById(com.evdenor.xnappsalesng.khz.R.id.btnCouponApply);
            cancelButton = rootView.findViewById(com.evdenor.xnappsalesng.khz.R.id.btnCouponCancel);

            // themedResources is read statically from BaseNavigationActivity; getColor with a null
            // theme resolves the colour without theme attributes.
            applyButton.setBackgroundColor(BaseNavigationActivity.themedResources.getColor(com.evdenor.xnappsalesng.khz.R.color.btn_bg_postive, null));
            applyButton.setVisibility(View.GONE);
            cancelButton.setBackgroundColor(BaseNavigationActivity.themedResources.getColor(com.evdenor.xnappsalesng.khz.R.color.btn_bg_negative, null));

            // 1 = apply, 2 = remove, 0 = no action button
            switch (applyButtonMode){
                case 1:
                    applyButton.setText(getContext().getString(com.evdenor.xnappsalesng.khz.R.string.BtnTxt_Apply));
                    applyButton.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    applyButton.setText(getContext().getString(com.evdenor.xnappsalesng.khz.R.string.LblText_Remove));
                    applyButton.setVisibility(View.VISIBLE);
                    break;
                case 0:
                default:
                    applyButton.setVisibility(View.GONE);
                    break;
            }

            applyButton.setOnClickListener(new DebouncedViewClickListener() {
                @Override
                public final void handleClick(View view) {
                    // The host action runs before dismiss. The button is visible only in modes 1
                    // and 2, both non-zero, so onCreateView has already tried to take the
                    // listener.
                    listener.onCouponAction();
                    //dismiss dialog
                    dismiss();

                }
            });
            cancelButton.setOnClickListener(new DebouncedViewClickListener() {
                @Override
                public final void handleClick(View v) {
                    //tracking
                    HashMap params = new HashMap<>();
                    // Same coupon_type and coupon_code pair as view_coupon, logged as
                    // dismiss_coupon; the apply button logs no event.
                    params.put("coupon_type", isPromoCoupon ? "p" : "cp");
                    params.put("coupon_code", isPromoCoupon ? promoCode : couponCode);
                    CommonUtils.logAnalyticsEvent("dismiss_coupon", params);
                    //dismiss dialog
                    dismiss();

                }
            });

            // Applied last so it overrides the switch: the apply button is hidden whatever
            // applyButtonMode says, and cancel becomes a positive OK.
            if (fromHomeScreen){
                applyButton.setVisibility(View.GONE);
                cancelButton.setText(getResources().getString(com.evdenor.xnappsalesng.khz.R.string.Msg_Ok));
                cancelButton.setBackgroundColor(BaseNavigationActivity.themedResources.getColor(com.evdenor.xnappsalesng.khz.R.color.btn_bg_postive, null));
            }
        } catch (Exception e) {
            // Views found before a failure stay bound; the ones after it remain null.
            AppLogger.logException("initialize", e, "CouponDetails", true);
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        try {
            // Promotion path: every text comes from the arguments and the terms block is hidden.
            if (isPromoCoupon){
                descView.setText(description);
                typeView.setText(CommonUtils.getPromoTypeName(typeCode));
                termsView.setVisibility(View.GONE);
                // expiryDate is parsed with the factory's pattern and shown as day, short month
                // name and year. Unlike the database path, it is not converted from UTC.
                dateView.setText(CommonUtils.convertDateFormat(expiryDate,"yyyy-MM-dd HH:mm:ss", "d MMM yyyy"));

                if (!TextUtils.isEmpty(imageUrl) && URLUtil.isValidUrl(imageUrl)) {
                    // The ObjectKey signature ties Glide's cache entry to modifiedDateTime, so a
                    // new value reloads an image whose URL has not changed. Glide.with(this) binds
                    // the request to this fragment's lifecycle.
                    RequestOptions options = new RequestOptions().placeholder(com.evdenor.xnappsalesng.khz.R.drawable.ic_default_banner).signature(new ObjectKey(modifiedDateTime));
                    Glide.with(this)
                            .load(imageUrl)
                            .apply(options)
                            .into(bannerImage);
                    bannerImage.setVisibility(View.VISIBLE);
                } else {
                    // Without a usable URL the divider is hidden along with the banner.
                    bannerImage.setVisibility(View.GONE);
                    imageDivider.setVisibility(View.GONE);
                }

            }else {
                loadCouponFromDb();
            }

            // couponNumber is logged on both paths; for promotions it reads 0.
            AppLogger.trace("OnCreateView - Coupon# : " + couponNumber, "CouponDetails", 2, "NAV", false);
        } catch (Exception e) {
            AppLogger.logException("onViewCreated", e, "CouponDetails", true);
        }
    }

    /**
     * Fills the views from the first row returned for couponCode and couponNumber, and closes the
     * cursor whatever happens.
     */
    public final void loadCouponFromDb() {
        Cursor rs = null;
        try {
            rs = DbOrderTransaction.getCouponByCouponNumber(couponCode, couponNumber);
            // A null cursor is the one case that tells the user and closes the dialog; an empty
            // cursor leaves the layout's defaults on screen.
            if (rs != null) {
                if (rs.moveToFirst()) {

                    descView.setText(rs.getString(rs.getColumnIndex("CouponDescription")));
                    // Example: CouponTypeCode 0 shows the percentage-off label, while 1 or any
                    // other value shows the amount-off label.
                    typeView.setText(rs.getInt(rs.getColumnIndex("CouponTypeCode")) == 0 ? getResources().getString(com.evdenor.xnappsalesng.khz.R.string.LblText_PercentageOff) : getResources().getString(com.evdenor.xnappsalesng.khz.R.string.LblText_AmountOff));

                    String terms = rs.getString(rs.getColumnIndex("TermsAndConditions"));
                    // Terms and their title are made visible only for non-empty text; otherwise
                    // they keep their layout visibility.
                    if(!TextUtils.isEmpty(terms)) {
                        termsView.setText(terms);
                        termsView.setVisibility(View.VISIBLE);
                        termsTitleView.setVisibility(View.VISIBLE);
                    }
                    // EndDate is converted from UTC to local time and shown as day, short month
                    // and year.
                    dateView.setText(CommonUtils.convertUtcToLocal(rs.getString(rs.getColumnIndex("EndDate")), "d MMM yyyy"));

                    String imageURL = rs.getString(rs.getColumnIndex("CouponBannerURL"));
                    if (!TextUtils.isEmpty(imageURL) && URLUtil.isValidUrl(imageURL)) {
                        // The row's ModifiedDateTime keys the cached banner, as on the promotion
                        // path.
                        RequestOptions options = new RequestOptions().placeholder(com.evdenor.xnappsalesng.khz.R.drawable.ic_default_banner)
                                .signature(new ObjectKey(rs.getString(rs.getColumnIndex("ModifiedDateTime"))));
                        Glide.with(this).load(imageURL).apply(options).into(bannerImage);
                        bannerImage.setVisibility(View.VISIBLE);
                    } else {
                        bannerImage.setVisibility(View.GONE);
                        imageDivider.setVisibility(View.GONE);
                    }
                }
            } else {
                Toast.makeText(getContext(), com.evdenor.xnappsalesng.khz.R.string.Msg_Text_No_Coupon, Toast.LENGTH_LONG).show();
                dismiss();
            }
        } catch (Exception e) {
            AppLogger.logException("loadData", e, "CouponDetails", true);
        }finally {
            // Closed only after all the column reads above, which need the cursor open; the
            // isClosed check avoids a second close.
            if (rs != null && !rs.isClosed()){
                rs.close();
            }
        }
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onResume() {
        super.onResume();
        try {
            AppLogger.trace("onResume", "CouponDetails", 2, "NAV", false);
        } catch (Exception e) {
            AppLogger.logException("onResume", e, "CouponDetails", true);
        }
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        try {
            // Dropping the host reference at detach means a later attach does not restore it,
            // since the cast happens only in onCreateView.
            listener = null;
        } catch (Exception e) {
            AppLogger.logException("onDetach", e, "MinimumOrderFactor", true);
        }
    }
}
