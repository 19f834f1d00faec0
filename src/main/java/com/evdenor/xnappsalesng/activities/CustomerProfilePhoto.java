/*
 * Displays a customer's profile photo and, outside new-customer mode, offers a camera button to
 * take a new one. onCreate picks the image source: for the add-new-customer flow or new-customer
 * mode it resolves a path through getCustomerImagePath, otherwise it uses the path
 * CustomerRepository holds for the current customer. A string that is a valid URL is loaded as a
 * URL, and any other non-null string as a local file. When a result with request code 1 and
 * RESULT_OK comes back, loadProfileImage reloads the local file named from the route key and
 * customer id.
 */
package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import app.util.DebouncedViewClickListener;
import app.util.AppConstants;
import app.util.SyncState;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.sales.SalesDbAdapter;
import app.sales.CustomerRepository;

import app.image.ImageOptionsBase;
import app.imaging.ImageOptions;

import imagekeys.TimestampSignature;

import app.promotion.RouteRepository;

import com.evdenor.xnappsalesng.khz.R;

import java.io.File;
import java.util.LinkedHashMap;

public class CustomerProfilePhoto extends BaseNavigationActivity {


    public ImageView photoView;
    /**
     * Customer code or id used for lookups and for the photo file name; onCreate replaces it with
     * the intent extra or, failing that, CustomerRepository.customerCode.
     */
    public String customerId = "0";
    /**
     * Intent extra naming the calling screen; onCreate compares it, ignoring case, with
     * addNewCustomer.
     */
    public String fromWhere = null;


    /**
     * Tries three sources in turn and returns the first one found: the OutletPhotoURL of the
     * matching RtCstAddChgDetail row, then a local photo file, then the repository's current
     * customer image path. Any exception is logged, and whatever path was found so far, possibly
     * null, is returned.
     */
    public final String getCustomerImagePath(String customerCode) {
        String path = null;
        try {
            Cursor cursor;
            String cstId = customerCode;

            // codes containing a dash are resolved to their CstID first
            if (customerCode.contains("-")) {
                // Double quotes in the code are doubled so the code stays inside the quoted SQL
                // literal. If no row matches, cstId keeps the original code.
                String sqlCustomerID = " SELECT CstID FROM RtCstAddChgDetail WHERE CustomerCode=\"" + customerCode.replace("\"", "\"\"") + "\"";
                cursor = SyncState.getInstance().getXsdDbAdapter().getRecordsByQuery(sqlCustomerID);

                if (cursor != null && cursor.moveToFirst()) {
                    cstId = String.valueOf(cursor.getInt(cursor.getColumnIndex("CstID")));
                }
                if (cursor != null) {
                    cursor.close();
                }

            }

            String sqlPhotoLocal = "SELECT *, '' AS SalesMode, CustomerName AS CustomerNameA FROM RtCstAddChgDetail WHERE CstID = ?CstID";
            LinkedHashMap<String, String> pairs = new LinkedHashMap<>();
            // The id is wrapped in single quotes, with embedded single quotes doubled, before
            // replaceTokens puts it in place of ?CstID.
            pairs.put("\\?CstID", "'" + cstId.replace("'", "''") + "'");
            sqlPhotoLocal = SalesDbAdapter.replaceTokens(sqlPhotoLocal, pairs);

            cursor = SyncState.getInstance().getXsdDbAdapter().getRecordsByQuery(sqlPhotoLocal);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String customerCodeCur = cursor.getString(cursor.getColumnIndex("CstID"));

                    // Only a row whose CstID equals cstId, ignoring case, supplies the path, and
                    // the first such row wins.
                    if (customerCodeCur.equalsIgnoreCase(cstId)) {
                        path = cursor.getString(cursor.getColumnIndex("OutletPhotoURL"));
                        break;
                    }
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }

            if (path == null) {
                File sdCard = getExternalFilesDir("/Customer Profile");

                if (sdCard.exists()) {
                    // The file name uses the original customerCode, not the resolved cstId, with
                    // slashes turned into underscores: route key R1 and code A/12 give
                    // R1_A_12.jpg.
                    File image = new File(sdCard.getPath(), RouteRepository.routeKey + "_" + customerCode.replaceAll("/", "_") + ".jpg");

                    if (image.exists()) {
                        path = image.getPath();
                    }
                }
            }

            if (path == null) {
                path = CustomerRepository.getCustomerImagePath();
            }
        } catch (Exception e) {
            AppLogger.logException("getCustomerImagePath", e, "CustomerHomeActivity", true);
        }
        return path;
    }

    @Override
    public final int getContentLayoutId() {
        return R.layout.customer_profile_photo;
    }

    public final void loadProfileImage() {

        try {
            String strXNExternal = AppConstants.externalPath;
            // Creates the photo folder if it is absent, before building the file path inside it.
            File sdCard = getExternalFilesDir("/Customer Profile");

            if (!sdCard.exists()) {
                sdCard.mkdirs();
            }

            // Uses the same naming as getCustomerImagePath but takes customerId; if no file
            // exists, nothing is loaded and the current image stays.
            File image = new File(sdCard.getPath(), RouteRepository.routeKey + "_" + customerId.replaceAll("/", "_") + ".jpg");

            if (image.exists()) {
                Uri imgUri = Uri.fromFile(image);
                ImageOptionsBase<ImageOptions> options = new ImageOptions();
                options.placeholder(R.drawable.category_default);
                options.centerCrop();
                // A signature built from the current time gives each load a new cache key, so a
                // photo retaken to the same file is not served from Glide's cache.
                options.signature(new TimestampSignature(System.currentTimeMillis()));

                Glide.with(this)
                        .load(imgUri)
                        .apply(options)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(photoView);
            }
        } catch (Exception e) {
            AppLogger.logException("getImgCustProfile", e, getClass().getSimpleName(), true);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK reloads the image; any other result leaves it as it
        // is.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                try {
                    loadProfileImage();
                } catch (Exception e) {
                    AppLogger.logException("onActivityResult", e, getClass().getSimpleName(), true);
                }
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            AppLogger.trace("onCreate", "CustomerHomeActivity", Log.VERBOSE, "TRACE", false);

            setActionBar(null, getResources().getString(R.string.TitleText_Customer_Profile_Photo), 0, 0);
            // The customerID extra takes priority; without it, the repository's current customer
            // code is used.
            customerId = getIntent().getStringExtra("customerID");
            fromWhere = getIntent().getStringExtra("fromWhere");
            if (customerId == null) {
                customerId = CustomerRepository.customerCode;
            }
            photoView = findViewById(R.id.custImgProfilePhoto);
            FloatingActionButton cameraButton = findViewById(R.id.custProfileImgFabBtn);
            // The add-new-customer flow and new-customer mode resolve the path from customerId;
            // every other caller shows the repository's current customer image.
            String customerProfileImage = fromWhere.equalsIgnoreCase("addNewCustomer") || AppState.isNewCustomerMode ? getCustomerImagePath(customerId) : CustomerRepository.getCustomerImagePath();

            ImageOptionsBase<ImageOptions> options = new ImageOptions();
            options.placeholder(R.drawable.category_default);
            options.centerCrop();
            options.signature(new TimestampSignature(System.currentTimeMillis()));

            // URLUtil.isValidUrl decides between loading a remote address and wrapping the string
            // as a local file; a null path loads nothing, so the view stays as laid out.
            if (customerProfileImage != null &&
                    !customerProfileImage.isEmpty() &&
                    URLUtil.isValidUrl(customerProfileImage)) {
                Glide.with(this)
                        .load(customerProfileImage)
                        .apply(options)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(photoView);
            } else if (customerProfileImage != null) {
                Glide.with(this)
                        .load(Uri.fromFile(new File(customerProfileImage)))
                        .apply(options)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(photoView);
            }

            // New-customer mode hides the camera button; otherwise a debounced click starts
            // capture for customerId and the button takes the theme color.
            if (!AppState.isNewCustomerMode) {
                cameraButton.setOnClickListener(new DebouncedViewClickListener() {
                    @Override
                    public final void handleClick(View v) {
                        startPhotoCapture(customerId);
                    }
                });

                cameraButton.setBackgroundTintList(ColorStateList.valueOf(AppState.themeColor));
            } else {
                cameraButton.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            AppLogger.logException("onCreate", e, "CustomerHomeActivity", true);
        }
    }
}
