/*
 * Photographs pages one at a time and merges them into a PDF for the caller. The Done button calls
 * finishDocument; the capture button calls capturePage, which starts the camera with a file path.
 * onActivityResult then redraws the previews with showPages. The Temp folder's contents are the
 * only record of the pages between these calls, and pages() lists it again each time.
 * pendingImagePath carries the latest capture's path from capturePage to onActivityResult.
 */
package com.evdenor.xnappsalesng.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.pdf.PdfDocument;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evdenor.xnappsalesng.khz.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import app.logging.AppLogger;

/**
 * Document capture: the pages are photographed with CameraXActivity into the Temp folder and
 * shown here; Done writes them as one PDF (an A4 page each) into the Document folder and returns
 * its path as "com.evdenor.xnappsalesng.INTENT_DATA_PDF" (the callers open it with request 14).
 * The optional "ImageLabel" extra names the document.
 */
public class ImageViewer extends BaseNavigationActivity {

    public static final String EXTRA_PDF = "com.evdenor.xnappsalesng.INTENT_DATA_PDF";

    public LinearLayout pagesLayout;
    public String documentLabel = "";
    /**
     * Path handed to the camera for the latest capture; onActivityResult reads it to remove a
     * capture that did not return RESULT_OK.
     */
    public String pendingImagePath;

    @Override
    public final int getContentLayoutId() {
        return R.layout.activity_image_viewer;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            registerInstanceReceiver("ImageViewer");
            String label = getIntent().getStringExtra("ImageLabel");
            documentLabel = label == null ? "" : label;
            // Without a label the title falls back to "Document", while the label view is left
            // empty.
            setActionBar(null, documentLabel.isEmpty() ? "Document" : documentLabel, 0, 0);
            pagesLayout = findViewById(R.id.llImagePages);
            ((TextView) findViewById(R.id.tvImageLabel)).setText(documentLabel);
            findViewById(R.id.btnCapture).setOnClickListener(v -> capturePage());
            findViewById(R.id.btnDone).setOnClickListener(v -> finishDocument());
            showPages();
        } catch (Exception ex) {
            AppLogger.logException("onCreate", ex, "ImageViewer", true);
        }
    }

    /**
     * getExternalFilesDir returns null when shared storage is unavailable, so callers get null
     * here too; the result of mkdirs is not checked.
     */
    public final File tempFolder() {
        File folder = getExternalFilesDir("/Temp");
        if (folder != null && !folder.exists())
            folder.mkdirs();
        return folder;
    }

    /** Pages in the order they were taken. */
    public final File[] pages() {
        File folder = tempFolder();
        File[] files = folder == null ? null : folder.listFiles();
        if (files == null)
            return new File[0];
        // Every file in Temp counts as a page, not only the PAGE_ ones. Sorting File objects
        // compares their paths. The names are "PAGE_" plus the current milliseconds, which have
        // the same digit count, so name order matches capture order.
        Arrays.sort(files);
        return files;
    }

    public final void capturePage() {
        // Request code 1 is the only one onActivityResult reacts to.
        pendingImagePath = new File(tempFolder(), "PAGE_" + System.currentTimeMillis() + ".jpg").getPath();
        Intent intent = new Intent(this, CameraXActivity.class);
        intent.putExtra("imageFilePath", pendingImagePath);
        startActivityForResult(intent, 1);
    }

    public final void showPages() {
        pagesLayout.removeAllViews();
        for (File page : pages()) {
            ImageView imageView = new ImageView(this);
            imageView.setAdjustViewBounds(true);
            imageView.setPadding(0, 8, 0, 8);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A sample size of 4 decodes a quarter of the width and height (a sixteenth of the
            // pixels), which keeps the preview list small in memory; finishDocument decodes at
            // full size.
            options.inSampleSize = 4;
            imageView.setImageBitmap(BitmapFactory.decodeFile(page.getPath(), options));
            pagesLayout.addView(imageView, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        // Done is hidden while there are no pages, so finishDocument's empty branch is reached
        // only if the folder empties some other way.
        findViewById(R.id.btnDone).setVisibility(pages().length > 0 ? View.VISIBLE : View.GONE);
    }

    /** Writes the pages into one PDF, clears them and returns the PDF's path. */
    public final void finishDocument() {
        File[] pages = pages();
        if (pages.length == 0) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        PdfDocument document = new PdfDocument();
        try {
            File folder = getExternalFilesDir("Document");
            if (folder != null && !folder.exists())
                folder.mkdirs();
            // Every character outside A-Z, a-z and 0-9 becomes an underscore, e.g. label "Bill
            // 2/3" gives "Bill_2_3_<millis>.pdf".
            String name = (documentLabel.isEmpty() ? "DOC" : documentLabel.replaceAll("[^A-Za-z0-9]", "_"))
                    + "_" + System.currentTimeMillis() + ".pdf";
            File pdfFile = new File(folder, name);
            // PdfDocument measures pages in points of 1/72 inch, so 595 by 842 is the A4 size.
            int pageWidth = 595, pageHeight = 842;
            for (int i = 0; i < pages.length; i++) {
                Bitmap bitmap = BitmapFactory.decodeFile(pages[i].getPath());
                // A file that does not decode gets no page, but i still advances, so the page
                // numbers passed to the builder skip it; the file is still deleted with the rest
                // below.
                if (bitmap == null)
                    continue;
                PdfDocument.Page page = document.startPage(new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, i + 1).create());
                // Fit inside the page keeping the aspect ratio, then center. E.g. a 3000x4000
                // photo: min(0.198, 0.2105) = 0.198, giving 595x793, left 0, top (842-793)/2 = 24.
                double scale = Math.min((double) pageWidth / bitmap.getWidth(), (double) pageHeight / bitmap.getHeight());
                int width = (int) (bitmap.getWidth() * scale), height = (int) (bitmap.getHeight() * scale);
                int left = (pageWidth - width) / 2, top = (pageHeight - height) / 2;
                page.getCanvas().drawBitmap(bitmap, null, new Rect(left, top, left + width, top + height), null);
                document.finishPage(page);
                // Each full-size bitmap is freed before the next is decoded, so only one is held
                // at a time.
                bitmap.recycle();
            }
            try (FileOutputStream out = new FileOutputStream(pdfFile)) {
                document.writeTo(out);
            }
            // Pages are removed only after the PDF was written; an exception before this point
            // leaves them in Temp and the screen open, with the error toast.
            for (File page : pages)
                page.delete();
            Intent result = new Intent();
            result.putExtra(EXTRA_PDF, pdfFile.getPath());
            setResult(RESULT_OK, result);
            finish();
        } catch (Exception ex) {
            AppLogger.logException("finishDocument", ex, "ImageViewer", true);
            Toast.makeText(this, getString(R.string.TextMsg_Error), Toast.LENGTH_SHORT).show();
        } finally {
            // Runs on success and failure alike; the empty-pages return happens before the
            // document exists.
            document.close();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            // Deleting the pending path keeps a cancelled capture's file, if any, out of pages();
            // the previews are redrawn for every result, cancelled or not.
            if (resultCode != RESULT_OK && pendingImagePath != null)
                new File(pendingImagePath).delete();
            showPages();
        }
    }
}
