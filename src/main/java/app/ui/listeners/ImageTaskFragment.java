/*
 * Shows one image in a full-screen dialog, either a freshly captured file or a task image whose
 * URL is looked up by the static imageId. The host activity is cast to ImageTaskListener in
 * onAttach, onCreate reads path, type and position from the arguments, and onCreateView inflates
 * the layout, wires the buttons and loads the image through Glide. For type 1 the camera and
 * cancel buttons appear, and the camera button hands type and position back to the listener. Each
 * step logs its exceptions instead of throwing.
 */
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

import androidx.fragment.app.DialogFragment;
import app.callbacks.ImageTaskListener;
import app.db.TaskQueryHelper;
import app.logging.AppLogger;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.evdenor.xnappsalesng.khz.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageTaskFragment extends DialogFragment {
    /**
     * Static, so one value is shared by all instances and read by getImageUrl whenever the image
     * type is not 1.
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
     * -1 marks imageType and mainPosition as unset until onCreate reads them from the arguments.
     */
    public ImageTaskFragment() {
        imageType = -1;
        mainPosition = -1;
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            // If the host does not implement ImageTaskListener, the cast throws, the error is
            // logged and listener stays null.
            listener = (ImageTaskListener) context;
        } catch (Exception e) {
            AppLogger.logException("onAttach",
                    e,
                    "AlertDialogFragment",
                    true);
        }
    }

    /**
     * Reads the image path, type and position from the arguments. Missing keys leave the getInt result at 0.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Bundle arguments = getArguments();
            // With no arguments bundle the -1 defaults from the constructor remain, so neither the
            // buttons nor the captured path are used.
            if (arguments != null) {
                // A missing path key makes getString return null, which loadImage treats like an
                // empty path and answers with the default image.
                capturedImagePath = arguments.getString("com.evdenor.xnappsales.intentdata.imagecaptured");
                imageType = arguments.getInt("com.evdenor.xnappsales.intentdata.imageType");
                mainPosition = arguments.getInt("com.evdenor.xnappsales.intentdata.mainposition");
            }
        } catch (Exception e) {
            AppLogger.logException("ImageTaskFrag - onCreate", e, "ImageTaskFrag", true);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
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
        // rootView is returned even when initViews or loadImage threw, so a partly set-up view can
        // still be shown.
        return rootView;
    }

    /**
     * Drops the host reference set in onAttach.
     */
    @Override
    public final void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public final void onStart() {
        super.onStart();
        // getDialog is null when the fragment is not shown as a dialog, hence the check; -1 is
        // MATCH_PARENT, so the window fills the screen in both directions.
        if (getDialog() != null) {
            getDialog().getWindow().setLayout(-1, -1);
        }
    }

    /**
     * Returns the ImageURL column of the first row for imageId; with no cursor, no row or an error
     * it returns an empty string.
     */
    public final String getImageUrl() {
        try {
            new TaskQueryHelper(getActivity());
            Cursor cursor = TaskQueryHelper.getTaskImageUrl(imageId);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    String imageUrl = cursor.getString(cursor.getColumnIndex("ImageURL"));
                    cursor.close();
                    return imageUrl;
                }
                // The cursor is closed on the no-row path too, since the early return above closes
                // it only when a row was found.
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
            // Only type 1, a captured image, shows the bottom button row; other types never touch
            // it.
            if (imageType == 1) {
                bottomButtons = rootView.findViewById(R.id.llBottomBtns);
                cameraButton = rootView.findViewById(R.id.btnCamera);
                cancelButton = rootView.findViewById(R.id.btnCancel);
                bottomButtons.setVisibility(View.VISIBLE);
                try {
                    // The inner try logs listener setup failures on their own, so the image view
                    // found above stays assigned.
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

    public final void loadImage() {
        try {
            String imagePath;
            // Type 1 takes the captured file path; any other type, such as 2, takes the URL from
            // the database.
            if (imageType == 1) {
                imagePath = capturedImagePath;
            } else {
                imagePath = getImageUrl();
            }
            if (imagePath != null && !imagePath.isEmpty()) {
                BaseRequestOptions<RequestOptions> requestOptions = new RequestOptions();
                requestOptions.placeholder(R.drawable.category_default);
                // Local paths get a signature from the current time to the second, so Glide treats
                // each load in a new second as a new cache entry and rereads the file; web URLs
                // keep the normal cache key.
                if (!imagePath.contains("https://") && !imagePath.contains("http://")) {
                    requestOptions.signature(new ObjectKey(new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date())));
                }
                requestOptions.centerCrop();
                requestOptions.fitCenter();
                Glide.with(this).load(imagePath).apply(requestOptions).into(imageView);
            } else {
                // A null or empty path falls back to the same default drawable used as
                // placeholder.
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.category_default));
            }
        } catch (Exception e) {
            AppLogger.logException("getSDCardPath",
                    e,
                    this.getClass().getSimpleName(),
                    true);
        }
    }
}
