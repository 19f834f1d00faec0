/*
 * Shows one task's instructions and photo, and decides whether the user may move on. initVariables
 * reads the TaskId and PrevTaskId extras, loads the task into taskList through loadTaskDetails,
 * then loadUI fills the instruction ListView and the thumbnail. loadUI also sets outputFile, which
 * the thumbnail click handler and the capture result both use for image paths built from route,
 * visit, customer and task keys. The Next menu item and back press both go through
 * checkTaskCompleted, which either opens SubTaskList (request 10, whose OK result saves the task)
 * or checks for remarks or a photo before saving. Captures returning on request codes 6 or 20 set
 * the task's taskUrl, which that check accepts.
 */
package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.evdenor.xnappsalesng.khz.R;

import app.ui2.TaskDefinitionAdapter;
import app.sales.CustomerRepository;
import app.sales.CustomerVisitDb;
import app.promotion.RouteRepository;

import java.io.File;
import java.util.Arrays;

public class TaskMain extends TaskBase {
    public ListView instructionList;
    public ImageView thumbnailView;
    /**
     * Set during a validation and cleared before the toast is shown, so each check starts from
     * false.
     */
    public boolean mandatoryMissing = false;
    @Override
    public final int getContentLayoutId() {
        return R.layout.activity_task_main_v2;
    }

    /**
     * <p>To Calculate the height of listview</>
     */
    public static void setListViewHeightToContent(ListView listView) {

        Adapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        View view = null;
        int width = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // Passes the previous row back as the convert view, so a single view is reused for
            // measuring; layout params set on the first row stay on it for the rest.
            view = listAdapter.getView(i, view, listView);
            if (i == 0)
                view.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));

            view.measure(width, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        int toalDividerHeight = (listAdapter.getCount() - 1) * listView.getDividerHeight();
        params.height = totalHeight + toalDividerHeight;
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    public final void initVariables() {
        try {
            taskId = getIntent().getIntExtra("TaskId", 0);
            // PrevTaskId is kept in hasPrevData; 0 when the extra is missing.
            hasPrevData = getIntent().getIntExtra("PrevTaskId", 0);
            instructionList = findViewById(R.id.lv_instructionFrag);
            thumbnailView = findViewById(R.id.imgThumbnail);
            thumbnailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the full-size captured image of this task
                    File imageFile = new File(
                            outputFile.getPath(),
                            "/" + RouteRepository.routeKey + "_" + CustomerVisitDb.visitKey + "_" + CustomerRepository.customerId + "_" + taskId + ".jpg");
                    // Only the full-size image named routeKey_visitKey_customerId_taskId.jpg is
                    // opened, and only if it exists; outputFile comes from loadUI, which runs
                    // after this listener is set.
                    if (imageFile.exists())
                        openImagePopup(imageFile.getPath());

                }
            });
            // Task details must be loaded before loadUI, because the adapter and image lookup read
            // taskList.
            loadTaskDetails();
            loadUI();
        } catch (Exception e) {
            AppLogger.logException("initVariables", e,
                    "TaskMain", true);
        }
    }

    /**
     * <p>Opens the sub-task list, or checks the task reason and saves the task when not leaving by back press</>
     */
    public final boolean checkTaskCompleted(boolean onBackPressed) {
        try {
            if (subTaskList.size() > 0) {
                Intent intent = new Intent(this, SubTaskList.class);
                startActivityForResult(intent, 10);
            } else {
                if ((taskList.get(0).remarks == null || taskList.get(0).remarks.isEmpty()) && (taskList.get(0).taskUrl == null || taskList.get(0).taskUrl.isEmpty()))
                    mandatoryMissing = true;

                if (mandatoryMissing) {
                    mandatoryMissing = false;
                    Toast.makeText(this, getResources().getString(R.string.msg_mandatory_taskreason), Toast.LENGTH_SHORT).show();
                    return false;
                } else if (!onBackPressed)
                    saveTask();
                else
                    Toast.makeText(this, getResources().getString(R.string.Msg_TaskIncomplete), Toast.LENGTH_SHORT).show();

            }
        } catch (Exception e) {
            AppLogger.logException("isTaskCompleted", e,
                    "ChangePasswordActivity", true);
        }
        return true;

    }

    public final void loadUI() {
        try {
            AppLogger.trace("loadUI ", "TaskMain", 2, "TRACE", false);
            instructionList.setAdapter(new TaskDefinitionAdapter(this, taskList));
            // Measured once the list is laid out, so that its rows wrap at the list's width.
            instructionList.post(new Runnable() {
                @Override
                public void run() {
                    setListViewHeightToContent(instructionList);
                }
            });

            // The thumbnail name is the full image name with "thumbnail.jpg" appended directly
            // after the task id, with no underscore.
            String tempImageName = "/" + RouteRepository.routeKey + "_" + CustomerVisitDb.visitKey + "_" + CustomerRepository.customerId + "_" + taskId + "thumbnail.jpg";
            outputFile = getExternalFilesDir("/Images/Merchandising_OutBound");
            if (!outputFile.exists())
                outputFile.mkdirs();

            File file = new File(outputFile.getPath(), tempImageName);
            // A local thumbnail takes priority; otherwise getImageName decides, and an empty name
            // hides the view.
            if (file.exists()) {
                thumbnailView.setVisibility(View.VISIBLE);
                thumbnailView.setImageBitmap(getScaledBitmap(file.getPath()));
            } else {
                String imageName = getImageName();

                if (imageName.isEmpty()) {
                    thumbnailView.setVisibility(View.GONE);
                } else {
                    thumbnailView.setVisibility(View.VISIBLE);
                    RequestOptions options = new RequestOptions();
                    options.placeholder(R.drawable.category_default);
                    // A signature based on the current time gives each load a new cache key, so
                    // Glide does not reuse a previously cached image.
                    options.signature(new ObjectKey(System.currentTimeMillis()));
                    Glide.with(getApplicationContext()).load(imageName).apply(options).into(thumbnailView);
                }
            }
        } catch (Exception e) {
            AppLogger.logException("loadUI", e, "TaskMain", true);
        }
    }

    @Override
    public final void onToolbarMenuItemSelected(int menuId) {
        // 25 is the same id passed to setActionBar in onCreate; the boolean result of
        // checkTaskCompleted is not used here.
        if (menuId == 25) {
            AppLogger.trace("onToolBarMenuItemSelected -MENU_ITEM_NEXT_SCREEN ", "TaskMain", 2, "TRACE", false);
            try {
                AppLogger.trace("onBtnNext ", "TaskMain", 2, "TRACE", false);
                checkTaskCompleted(false);
            } catch (Exception e) {
                AppLogger.logException("onBtnNext", e, "TaskMain", true);
            }
        } else
            super.onToolbarMenuItemSelected(menuId);

    }

    @Override
    public final void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request codes 6 and 20 are handled the same way: the result counts only if the full
            // image file exists in the output folder.
            case 6:
            case 20:
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        File externalFilesDir = getExternalFilesDir("/Images/Merchandising_OutBound");
                        if (!externalFilesDir.exists()) {
                            externalFilesDir.mkdirs();
                        }
                        String tempImageName = "/" + RouteRepository.routeKey + "_" + CustomerVisitDb.visitKey + "_" + CustomerRepository.customerId + "_" + taskId + ".jpg";
                        File file = new File(externalFilesDir.getPath(), tempImageName);
                        if (file.exists()) {
                            saveThumbnail(externalFilesDir.getPath(), tempImageName);
                            // Storing the image path as taskUrl lets checkTaskCompleted accept the
                            // task without remarks.
                            taskList.get(0).taskUrl = file.toString();
                            thumbnailView.setVisibility(View.VISIBLE);
                            // The bitmap shown is read from thumbnailFile after saveThumbnail has
                            // written the thumbnail from the full image.
                            thumbnailView.setImageBitmap(getScaledBitmap(thumbnailFile.getPath()));
                        }
                    } catch (Exception e) {
                        AppLogger.logException("onActivityResult", e, "TaskMain", true);
                    }
                }
                break;
            case 10:
                if (resultCode == Activity.RESULT_OK) {
                    // SubTaskList returning RESULT_OK is what saves the task when sub-tasks exist.
                    saveTask();
                }
                break;

        }
    }

    @Override
    public final void onBackPressed() {
        try {
            // Leaves the screen only when checkTaskCompleted returns true; with sub-tasks that
            // also happens right after SubTaskList is started.
            if (checkTaskCompleted(true))
                super.onBackPressed();
        } catch (Exception e) {
            AppLogger.logException("onBackPressed", e, "ChangePasswordActivity", true);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        try {
            AppLogger.trace("onCreate ", "TaskMain", 2, "TRACE", false);
            // The final 25 registers the menu id handled in onToolbarMenuItemSelected.
            setActionBar(Arrays.asList(17, 18, 63), getResources().getString(R.string.Title_textInstruction), 0, 25);
            initVariables();
            registerInstanceReceiver(
                    "TaskMain");
        } catch (Exception e) {
            AppLogger.logException("onCreate", e, "TaskMain", true);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(baseReceiver);
        } catch (Exception e) {
            AppLogger.logException("onDestroy", e, "TaskMain",
                    true);
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed, at any repeat count. Leaving first requires every named
        // mandatory sub-task to be completed, then non-empty remarks on the first task; unlike
        // checkTaskCompleted, a taskUrl alone is not enough here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            for (int i = 0; i < subTaskList.size(); i++) {
                if (subTaskList.get(i).taskName != null && subTaskList.get(i).mandatory == 1 && !subTaskList.get(i).taskName.isEmpty() && !subTaskList.get(i).completed) {
                    mandatoryMissing = true;
                    break;
                }
            }
            if (mandatoryMissing) {
                mandatoryMissing = false;
                Toast.makeText(this, getResources().getString(R.string.msg_mandatory_subtask), Toast.LENGTH_SHORT).show();
            } else {
                if (taskList.get(0).remarks == null || taskList.get(0).remarks.isEmpty())
                    mandatoryMissing = true;
                if (mandatoryMissing) {
                    mandatoryMissing = false;
                    Toast.makeText(this, getResources().getString(R.string.msg_mandatory_taskreason), Toast.LENGTH_SHORT).show();
                } else
                    finish();
            }
            return true;
        }
        return false;
    }
}
