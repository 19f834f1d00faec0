/*
 * SubTaskInfo carries a sub task's ids, texts, completion state and mandatory value between
 * Android components as a Parcel. writeToParcel writes the fields in one fixed order, the Parcel
 * constructor reads them back in that same order, and CREATOR is what the platform calls to
 * rebuild single instances and arrays.
 */
package app.model2;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A sub task of a task, with its answer and captured file.
 */
public final class SubTaskInfo implements Parcelable {

    public int subTaskId;
    /**
     * Strings start empty, but a field set to null is written and read back as null, so the empty
     * default holds only for objects built with the no-argument constructor.
     */
    public String taskUrl = "";
    public String thumbnailUrl = "";
    public String status = "";
    public String remarks = "";
    public int taskId;
    public String description = "";
    public boolean completed;
    public String detail = "";
    public String imageUrl = "";
    public String altDescription = "";
    public String subTaskDetails = "";
    public String taskName = "";
    public int mandatory;

    public SubTaskInfo() {
    }

    /** Reads the fields in the order writeToParcel writes them. */
    public SubTaskInfo(Parcel in) {
        subTaskId = in.readInt();
        taskUrl = in.readString();
        thumbnailUrl = in.readString();
        status = in.readString();
        remarks = in.readString();
        taskId = in.readInt();
        description = in.readString();
        // completed travels as an int, and any nonzero value reads back as true, matching the 1 or
        // 0 written by writeToParcel.
        completed = in.readInt() != 0;
        detail = in.readString();
        imageUrl = in.readString();
        altDescription = in.readString();
        subTaskDetails = in.readString();
        taskName = in.readString();
        mandatory = in.readInt();
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(subTaskId);
        dest.writeString(taskUrl);
        dest.writeString(thumbnailUrl);
        dest.writeString(status);
        dest.writeString(remarks);
        dest.writeInt(taskId);
        dest.writeString(description);
        dest.writeInt(completed ? 1 : 0);
        dest.writeString(detail);
        dest.writeString(imageUrl);
        dest.writeString(altDescription);
        dest.writeString(subTaskDetails);
        dest.writeString(taskName);
        dest.writeInt(mandatory);
    }

    /**
     * Android finds this by the name CREATOR, so it must stay public, static and named exactly
     * that.
     */
    public static final Creator<SubTaskInfo> CREATOR = new Creator<SubTaskInfo>() {
        @Override
        public SubTaskInfo createFromParcel(Parcel in) {
            return new SubTaskInfo(in);
        }

        @Override
        public SubTaskInfo[] newArray(int size) {
            return new SubTaskInfo[size];
        }
    };
}
