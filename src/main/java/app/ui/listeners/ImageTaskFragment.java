package app.ui.listeners;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.i_2;
import app.callbacks.ImageTaskListener;
import app.db.TaskQueryHelper;
import app.logging.AppLogger;
import com.bumptech.glide.b_2;
import com.evdenor.xnappsalesng.khz.R;
import q6.a_2;
import q6.g_2;
import t6.d_2;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Shows a task image. When imageType is 1, it shows a captured image with camera and cancel
 * buttons; otherwise it loads the URL from the task table.
 */
public class ImageTaskFragment extends i_2 {
    /**
     * Static, so every instance of the fragment reads the same task id.
     */
    public static int imageId;
    public View rootView;
    public ImageView imageView;
    public String capturedImagePath = "";
    public Button cameraButton;
    public Button cancelButton;
    public LinearLayout bottomButtons;
    public int imageType;
    public int mainPosition;
    public ImageTaskListener listener;
    /**
     * -1 marks imageType and mainPosition as unset until D reads them from the arguments.
     */
    public ImageTaskFragment() {
        imageType = -1;
        mainPosition = -1;
    }

    /**
     * The host context must implement ImageTaskListener. Otherwise the cast failure is logged and
     * listener stays null.
     */
    @Override
    public final void C(Context context) {
        super.C(context);
        try {
            listener = (ImageTaskListener) context;
        } catch (Exception e) {
            AppLogger.logException("onAttach",
                    e,
                    "AlertDialogFragment",
                    true);
        }
    }

    /**
     * Reads the image path, type and position from q. Missing keys leave the getInt result at 0.
     */
    @Override
    public final void D(Bundle savedInstanceState) {
        super.D(savedInstanceState);
        try {
            if (q != null) {
                capturedImagePath = q.getString("com.evdenor.xnappsales.intentdata.imagecaptured");
                imageType = q.getInt("com.evdenor.xnappsales.intentdata.imageType");
                mainPosition = q.getInt("com.evdenor.xnappsales.intentdata.mainposition");
            }
        } catch (Exception e) {
            AppLogger.logException("ImageTaskFrag - onCreate", e, "ImageTaskFrag", true);
        }
    }

    /**
     * When inflation fails, the failure is logged and a null rootView is returned.
     */
    @Override
    public final View E(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        try {
            rootView = inflater.inflate(R.layout.fragment_image_task, parent, false);
            initViews();
            loadImage();
        } catch (Exception e) {
            AppLogger.logException("onCreateView",
                    e,
                    this.getClass().getSimpleName(),
                    true);
        }
        return rootView;
    }

    /**
     * Drops the host reference set in C.
     */
    @Override
    public final void I() {
        super.I();
        listener = null;
    }

    @Override
    public final void P() {
        super.P();
        // Both -1 values are MATCH_PARENT, so the window fills the screen.
        if (r0 != null) {
            r0.getWindow().setLayout(-1, -1);
        }
    }

    /**
     * Returns the ImageURL of the first row for imageId. It returns an empty string when there is
     * no cursor, no row, or an exception.
     */
    public final String getImageUrl() {
        try {
            new TaskQueryHelper(l());
            Cursor cursor = TaskQueryHelper.getTaskImageUrl(imageId);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    String imageUrl = cursor.getString(cursor.getColumnIndex("ImageURL"));
                    cursor.close();
                    return imageUrl;
                }
                cursor.close();
            }
        } catch (Exception e) {
            AppLogger.logException("getImageName",
                    e,
                    this.getClass().getSimpleName(),
                    true);
        }
        return "";
    }

    public final void initViews() {
        try {
            imageView = rootView.findViewById(R.id.ivTaskDescription);
            // The buttons are looked up and shown only for captured images, type 1.
            if (imageType == 1) {
                bottomButtons = rootView.findViewById(R.id.llBottomBtns);
                cameraButton = rootView.findViewById(R.id.btnCamera);
                cancelButton = rootView.findViewById(R.id.btnCancel);
                bottomButtons.setVisibility(View.VISIBLE);
                try {
                    cancelButton.setOnClickListener(new CancelClickListener(this));
                    cameraButton.setOnClickListener(new CameraClickListener(this));
                } catch (Exception e) {
                    AppLogger.logException("ImageTaskFrag - setOnClickListener",
                            e,
                            "ImageTaskFrag",
                            true);
                }
            }
        } catch (Exception e) {
            AppLogger.logException("initilize",
                    e,
                    this.getClass().getSimpleName(),
                    true);
        }
    }

    /**
     * A null or empty path shows category_default instead of a request.
     */
    public final void loadImage() {
        try {
            String imagePath;
            if (imageType == 1) {
                imagePath = capturedImagePath;
            } else {
                imagePath = getImageUrl();
            }
            if (imagePath != null && !imagePath.isEmpty()) {
                a_2<g_2> requestOptions = new g_2();
                requestOptions.l(R.drawable.category_default);
                if (!imagePath.contains("https://") && !imagePath.contains("http://")) {
                    requestOptions.r(new d_2(new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date())));
                }
                requestOptions.f();
                requestOptions.g();
                b_2.f(this).n(imagePath).A(requestOptions).D(imageView);
            } else {
                imageView.setImageDrawable(q().getDrawable(R.drawable.category_default));
            }
        } catch (Exception e) {
            AppLogger.logException("getSDCardPath",
                    e,
                    this.getClass().getSimpleName(),
                    true);
        }
    }
}
