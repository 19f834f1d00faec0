/*
 * Captures a signature on a drawing view, crops it to the drawn strokes, saves it as a JPEG and
 * records the file path against the current order transaction. onCreate loads the last
 * transaction's details, which the header fields and the file name both need. Toolbar key 32 asks
 * before clearing the signature, and key 27 saves it and closes the screen. Back and the back key
 * are controlled by RouteSettings.param312: a value of 1 asks before leaving without a result, and
 * a value of 2 only shows a toast that the signature is mandatory.
 */
package com.evdenor.xnappsalesng.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.logging.AppLogger;

import app.util.CommonUtils;
import app.util.DebouncedDialogClickListener;

import app.db2.DbCommon;

import app.promotion.RouteRepository;

import app.sales.AppConfig;
import app.sales.CustomerRepository;
import app.sales.CustomerVisitDb;
import app.sales.DbOrderTransaction;
import app.sales.RouteSettings;
import app.sales.SessionLoader;
import app.sales.TransactionDetails;

import com.evdenor.xnappsalesng.charts.SignCapture;
import com.evdenor.xnappsalesng.khz.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import app.order.OrderCounter;

public class CapturePOD extends BaseNavigationActivity {

    /**
     * Loaded in onCreate from the last transaction key, and read later by loadHeader and by the
     * file name built on save.
     */
    public TransactionDetails podData;
    public LinearLayout subHeaderLayout;
    public SignCapture signCapture;
    /**
     * Comes from the "AssetPlacementRequest" extra. When true, the sub-header is hidden and the
     * file is named after the customer code instead of the transaction keys.
     */
    public boolean assetPlacement = false;

    public final void initViews() {
        try {
            LinearLayout linInfo1 = findViewById(R.id.linInfo1);
            LinearLayout linInfo2 = findViewById(R.id.linInfo2);
            subHeaderLayout = findViewById(R.id.linSubHeader);
            signCapture = findViewById(R.id.signCapture1);
            // Brought to the front and made visible so the drawing surface is not covered by the
            // other views in the layout.
            signCapture.bringToFront();
            signCapture.setVisibility(View.VISIBLE);

            assetPlacement = getIntent().getBooleanExtra("AssetPlacementRequest", false);
            if (assetPlacement) {
                subHeaderLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            AppLogger.logException("initialize", e, "CapturePOD", true);
        }
    }

    @Override
    public final int getContentLayoutId() {
        return R.layout.activity_capture_pod;
    }


    public final void loadHeader() {
        try {
            TextView txtCustCode = findViewById(R.id.txtCustCode);
            TextView txtInvoiceNumber = findViewById(R.id.txtInvNumber);
            TextView txtTotalQty = findViewById(R.id.txtTotalQty);
            TextView txtTotalValue = findViewById(R.id.txtTotalValue);

            txtCustCode.setText(CustomerRepository.customerCode);
            txtTotalQty.setText(CommonUtils.formatNumber(podData.totalQuantity, 0));
            txtTotalValue.setText(AppConfig.currencySymbol + " " + CommonUtils.formatNumber(podData.balanceDueAmount, SessionLoader.amountDecimals));
            // The invoice label joins the prefix and document number with a dash, for example
            // prefix "INV" and number 1024 give "INV-1024".
            String invoice = OrderCounter.invoicePrefix + "-" + podData.documentNumber;
            txtInvoiceNumber.setText(invoice);
        } catch (Exception ex) {
            AppLogger.logException("loadHeader", ex, "CapturePOD", true);
        }

    }

    /**
     * Mode 1 asks before clearing the signature. Any other mode asks before leaving with
     * RESULT_CANCELED.
     */
    public final void showConfirmDialog(final int mode) {
        try {
            String promptMessage = mode == 1 ? getString(R.string.Alert_Clear_Sign) : getString(R.string.Msg_DoUWantGoBack);
            AlertDialog.Builder customDialogBuilder = new AlertDialog.Builder(this);
            String Messages = getString(R.string.Msg_Prompt);
            customDialogBuilder.setTitle(Messages);
            // The dialog cannot be cancelled, so the user must answer Yes or No to close it.
            customDialogBuilder.setMessage(promptMessage).setCancelable(false);

            customDialogBuilder.setPositiveButton(getString(R.string.Msg_Yes),
                    new DebouncedDialogClickListener() {
                        @Override
                        public final void handleClick(DialogInterface dialog, int which) {
                            AppLogger.trace("Yes clicked", getClass().getSimpleName(), 3, "NAV", false);

                            if (mode == 1){
                                // Clearing the stored points and invalidating the view makes it
                                // redraw empty.
                                signCapture.points.clear();
                                signCapture.invalidate();
                            } else {
                                setResult(RESULT_CANCELED);
                                finish();
                            }
                            dialog.dismiss();
                        }
                    });

            customDialogBuilder.setNegativeButton(getString(R.string.Msg_No),
                    new NoClickListener());

            AlertDialog customDialog = customDialogBuilder.create();
            customDialog.show();

        } catch (Exception e) {
            AppLogger.logException("showCustomDialog", e, "CapturePOD", true);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            AppLogger.trace("onCreate ", "CapturePOD", 2, "TRACE", false);
            setActionBar(Arrays.asList(32), getResources().getString(R.string.title_activity_Capture_Pod_Details), 0, 27);

            // initViews must come first so signCapture and the sub-header exist. loadHeader must
            // follow loadTransactionDetails because it reads podData.
            initViews();
            podData = new TransactionDetails(this);
            podData.loadTransactionDetails(DbOrderTransaction.getLastTransactionKey());
            loadHeader();
            registerInstanceReceiver("CapturePOD");
        } catch (Exception e) {
            AppLogger.logException("onCreate", e, "CapturePOD", true);
        }
    }

    @Override
    public final void onToolbarMenuItemSelected(int key) {
        switch (key) {
            case 27:
                try {
                    View view = findViewById(R.id.signCapture1);
                    // The drawing cache is switched on only long enough to copy it into an
                    // independent bitmap, which stays usable after the cache is switched off
                    // again.
                    view.setDrawingCacheEnabled(true);
                    Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
                    view.setDrawingCacheEnabled(false);
                    // Get pixels of bitmap
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    int[] pixels = new int[width * height];
                    bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

                    // Initial crop bounds
                    int minX = bitmap.getWidth();
                    int maxX = 0;
                    int minY = bitmap.getHeight();
                    int maxY = 0;

                    // Find the crop bounds
                    for (int i = 0; i < pixels.length; i++) {

                        // If not white
                        if (pixels[i] != Color.WHITE) {

                            // Set the new bounds
                            int x = i % bitmap.getWidth();
                            // The flat index is split into column and row. For example, with a
                            // width of 300, index 650 gives x 50 and y 2.
                            int y = i / bitmap.getWidth();

                            if (x > maxX)
                                maxX = x;
                            if (x < minX)
                                minX = x;

                            if (y > maxY)
                                maxY = y;
                            if (y < minY)
                                minY = y;
                        }

                    } // End of check pixels

                    // Add a margin around the bounds
                    minX -= 10;
                    maxX += 10;
                    minY -= 10;
                    maxY += 10;

                    // Safety check
                    if (minX < 0)
                        minX = 0;

                    if (minY < 0)
                        minY = 0;

                    if (maxX >= bitmap.getWidth())
                        maxX = bitmap.getWidth() - 1;

                    if (maxY >= bitmap.getHeight())
                        maxY = bitmap.getHeight() - 1;

                    // The width and height are max minus min, so the maximum column and row
                    // themselves fall just outside the crop.
                    Bitmap cropped = Bitmap.createBitmap(bitmap, minX, minY, maxX - minX, maxY - minY);

                    String tempSDcardFolder = "";
                    File calendar = getExternalFilesDir(tempSDcardFolder + "/POD/");
                    File taskFile = new File(String.valueOf(calendar));
                    if (!taskFile.exists()) {
                        taskFile.mkdir();
                    }
                    File myCaptureFile;
                    // The asset placement file depends only on the customer code. The order file
                    // combines the transaction, visit and route keys, so each order gets its own
                    // signature file.
                    if (assetPlacement) {
                        myCaptureFile = new File(calendar + "/DigitalSign_" + CustomerRepository.customerCode + "_" + ".jpg");
                    } else {
                        myCaptureFile = new File(calendar + "/Sign_" + podData.transactionKey + "_" + podData.visitKey + "_" + podData.routeKey + ".jpg");
                    }
                    // Any earlier file with the same name is deleted first, so saving again
                    // replaces the previous signature.
                    if (myCaptureFile.exists()) {
                        myCaptureFile.delete();
                        AppLogger.info("Already existing File Deleted " + myCaptureFile.getName(), getClass().getName());

                    }
                    FileOutputStream fos = new FileOutputStream(myCaptureFile);
                    // JPEG at quality 100. Both bitmaps are recycled only after compress has
                    // written the data to the stream.
                    cropped.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    cropped.recycle();
                    bitmap.recycle();
                    fos.close();

                    if (myCaptureFile.exists()) {
                        // The path is saved to the database under "SignaturePath" only when the
                        // file exists. The route and visit keys come from the repositories, not
                        // from podData.
                        DbCommon.updateOrderCommentColumn(this, RouteRepository.routeKey, CustomerVisitDb.visitKey, podData.transactionKey, myCaptureFile.getPath(), "SignaturePath", 0);
                    }
                    finish();
                } catch (Exception e) {
                    AppLogger.logException("CapturePOD onBtnDone", e, "CapturePOD", true);
                }
                break;
            case 32:
                // The clear prompt appears only when something has been drawn. An empty pad
                // ignores the key.
                if (signCapture.getSignPointCount() != 0) {
                    showConfirmDialog(1);
                }
                break;

        }
    }


    @Override
    public final void onBackPressed() {
        try {
            AppLogger.trace("onBackPressed", "CapturePOD", 2, "TRACE", false);
            // For values other than 1 and 2, back does nothing, because super.onBackPressed is
            // never called.
            if (RouteSettings.param312 == 1) {
                showConfirmDialog(0);

            } else if (RouteSettings.param312 == 2) {
                Toast.makeText(this, getString(R.string.Msg_SalesmanSign_Mandatory), Toast.LENGTH_LONG).show();

            }

        } catch (Exception e) {
            AppLogger.logException("onBackPressed", e, "CapturePOD", true);
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        try {

            // Only the first press is handled. Repeats from a held key fall through to return
            // false.
            if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
                if (RouteSettings.param312 == 1) {
                    showConfirmDialog(0);
                    return true;

                } else if (RouteSettings.param312 == 2) {
                    Toast.makeText(this, getString(R.string.Msg_SalesmanSign_Mandatory), Toast.LENGTH_LONG).show();
                    return true;
                }
            }

        } catch (Exception e) {
            AppLogger.logException("onKeyDown", e, "CapturePOD", true);
        }
        // Returns false when the event is not consumed, including for param312 values other than 1
        // and 2.
        return false;
    }

}
