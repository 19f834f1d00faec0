/*
 * Lists the subtasks of one task, shows the task's photo or reference image, and opens each
 * subtask in SubTask for editing. subTaskList, taskId, outputFile, getImageName and
 * getScaledBitmap come from TaskBase. A tapped row is sent as a parcel under request code 1. The
 * edited copy that comes back replaces the entry with the same subTaskId, and the adapter is
 * refreshed. The next-screen action finishes with RESULT_OK only when every mandatory subtask is
 * marked completed.
 */
package com.evdenor.xnappsalesng.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import app.logging.AppLogger;
import app.model2.SubTaskInfo;
import app.promotion.RouteRepository;
import app.sales.CustomerRepository;
import app.sales.CustomerVisitDb;
import app.ui2.SubTaskAdapter;

import com.evdenor.xnappsalesng.khz.R;

import java.io.File;

public class SubTaskList extends TaskBase {

    public SubTaskAdapter taskListAdapter;
    public ListView taskListView;
    public ImageView taskImage;
    /**
     * Flag for the next-screen check. It is reset to false after the toast so the next press
     * checks again.
     */
    public boolean mandatoryMissing = false;

    @Override
    public final int getContentLayoutId() {
        return R.layout.activity_sub_task_list;
    }

    public final void initViews() {
        try {
            AppLogger.trace("initilize", "SubTaskList", 2, "NAV", false);
            taskListView = (ListView) findViewById(R.id.ivTaskSubDescription);
            taskImage = (ImageView) findViewById(R.id.ivTaskImage);
            imageCard = (CardView) findViewById(R.id.cvImage);
            loadTaskImage();
            taskListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position indexes subTaskList directly, the same list given to the adapter
                    // below.
                    SubTaskInfo taskInfo = subTaskList.get(position);
                    Intent intent = new Intent(SubTaskList.this, SubTask.class);
                    intent.putExtra("SubTaskDetails", taskInfo);
                    startActivityForResult(intent, 1);
                }

            });
            taskListAdapter = new SubTaskAdapter(this, subTaskList);
            taskListView.setAdapter(taskListAdapter);

        } catch (Exception ex) {
            AppLogger.logException("initilize", ex, "SubTaskList", true);
        }
    }

    /**
     * Hidden together with the image when the task has neither a saved thumbnail nor an image
     * name.
     */
    public CardView imageCard;

    /**
     * Prefers a thumbnail saved for the whole task, named without a subtask id, for example
     * "/R_V_C_4thumbnail.jpg". Otherwise it loads getImageName through Glide, and with no name it
     * hides the image card.
     */
    public final void loadTaskImage() {
        try {
            String taksImagePath = "/" + RouteRepository.routeKey + "_" + CustomerVisitDb.visitKey + "_" + CustomerRepository.customerId + "_" + taskId + "thumbnail.jpg";
            outputFile = getExternalFilesDir("/Images/Merchandising_OutBound");
            if (!outputFile.exists()) {
                outputFile.mkdirs();
            }
            File offCodePath = new File(outputFile.getPath(), taksImagePath);
            if (offCodePath.exists()) {
                taskImage.setVisibility(View.VISIBLE);
                taskImage.setImageBitmap(getScaledBitmap(offCodePath.getPath()));
            } else {
                String imagePath = getImageName();
                if (imagePath.isEmpty()) {
                    imageCard.setVisibility(View.GONE);
                    taskImage.setVisibility(View.GONE);
                } else {
                    taskImage.setVisibility(View.VISIBLE);
                    com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions();
                    options.placeholder(R.drawable.category_default);
                    // A signature taken from the current time keeps Glide from reusing a cached
                    // copy, so a changed image is reloaded each time.
                    options.signature(new com.bumptech.glide.signature.ObjectKey(System.currentTimeMillis()));
                    com.bumptech.glide.Glide.with(getApplicationContext()).load(imagePath)
                            .apply(options)
                            .into(taskImage);
                }
            }
        } catch (Exception ex) {
            AppLogger.logException("loadTaskImage", ex, "TaskMain", true);
        }
    }

    @Override
    public final void onToolbarMenuItemSelected(int menuItemId) {
        switch (menuItemId) {
            case 25:
                AppLogger.trace("onToolBarMenuItemSelected -MENU_ITEM_NEXT_SCREEN", "SubTaskList", 2, "NAV", false);
                try {
                    // Stops at the first mandatory subtask that is not yet completed.
                    for (int i = 0; i < subTaskList.size(); i++) {
                        if (subTaskList.get(i).mandatory == 1 && !subTaskList.get(i).completed) {
                            mandatoryMissing = true;
                            break;
                        }
                    }
                    if (mandatoryMissing) {
                        Toast.makeText(this, getResources().getString(R.string.msg_mandatory_subtask), Toast.LENGTH_SHORT).show();
                        mandatoryMissing = false;
                    } else {
                        setResult(RESULT_OK);
                        finish();
                    }
                } catch (Exception ex) {
                    AppLogger.logException("onBtnNext ", ex, "SubTaskList", true);
                }
                break;
            default:
                super.onToolbarMenuItemSelected(menuItemId);
                break;
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && data != null && resultCode == RESULT_OK) {
            // The returned parcel is a new object, so the list entry is replaced rather than
            // updated in place.
            SubTaskInfo taskInfo = data.getParcelableExtra("SubTaskDetails");
            for (int i = 0; i < subTaskList.size(); i++) {
                if (subTaskList.get(i).subTaskId == taskInfo.subTaskId) {
                    subTaskList.set(i, taskInfo);
                }
            }
            taskListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            AppLogger.trace("onCreate", "SubTaskList", 2, "NAV", false);
            setActionBar(null, getResources().getString(R.string.Ttitle_SubTask_Description), 0, 25);
            initViews();
            registerInstanceReceiver("SubTaskList");
        } catch (Exception ex) {
            AppLogger.logException("onCreate", ex, "SubTaskList", true);
        }
    }


    @Override
    public final void onDestroy() {
        super.onDestroy();
        try {
            // A failure to unregister, such as for a receiver that was never registered, is only
            // logged.
            unregisterReceiver(baseReceiver);
        } catch (Exception ex) {
            AppLogger.logException("onDestroy", ex, "SubTaskList", true);
        }
    }
}
