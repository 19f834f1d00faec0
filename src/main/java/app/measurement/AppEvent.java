/*
 * Holds one measurement record (name, origin, value, timestamps, active flag, and trigger,
 * time-out and expiry events) and writes it into a Parcel in the safe-parcel field layout. CREATOR
 * rebuilds instances, so the field ids written in writeToParcel must match what that creator
 * reads. The copy constructor copies field references only, so a copy and its source share the
 * same value and event objects.
 */
package app.measurement;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import app.settings.UnitMeasureUtils;

public final class AppEvent extends AbstractSafeParcelable {

    /**
     * Android uses this creator to read the type back from a Parcel, and it must read the same
     * field ids that writeToParcel writes.
     */
    public static final Parcelable.Creator<AppEvent> CREATOR = new AppEventCreator();
    /**
     * Only triggerEvent, expiredEvent and createdAt are final; every other field can be reassigned
     * after construction.
     */
    public final EventData triggerEvent;
    public final EventData expiredEvent;
    public String name;
    public String origin;
    public EventValue value;
    public long creationTime;
    public boolean active;
    public String triggerName;
    public long triggerTimeout;
    public EventData timedOutEvent;
    public final long createdAt;

    /**
     * Arguments are stored as given, with no null checks. The parameter order differs from the
     * field order: triggerEvent comes after triggerName here.
     */
    public AppEvent(String name, String origin, EventValue value, long creationTime, boolean active, String triggerName, EventData triggerEvent, long triggerTimeout, EventData timedOutEvent, long createdAt, EventData expiredEvent) {
        super();
        this.name = name;
        this.origin = origin;
        this.value = value;
        this.creationTime = creationTime;
        this.active = active;
        this.triggerName = triggerName;
        this.triggerEvent = triggerEvent;
        this.triggerTimeout = triggerTimeout;
        this.timedOutEvent = timedOutEvent;
        this.createdAt = createdAt;
        this.expiredEvent = expiredEvent;
    }

    public AppEvent(AppEvent event) {
        super();
        // Fails fast on a null source before any field is read.
        Preconditions.checkNotNull(event);
        this.name = event.name;
        this.origin = event.origin;
        this.value = event.value;
        this.creationTime = event.creationTime;
        this.active = event.active;
        this.triggerName = event.triggerName;
        this.triggerEvent = event.triggerEvent;
        this.triggerTimeout = event.triggerTimeout;
        this.timedOutEvent = event.timedOutEvent;
        this.createdAt = event.createdAt;
        this.expiredEvent = event.expiredEvent;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // The position returned here must be passed to finishVariableData after the last field, so
        // every field write stays between the two calls.
        int SafeParcelableBegin = UnitMeasureUtils.beginVariableData(dest, 20293);
        // Field ids run from 2 to 12 in constructor order, and changing any id needs the same
        // change in the reader.
        UnitMeasureUtils.writeString(dest, 2, this.name);
        UnitMeasureUtils.writeString(dest, 3, this.origin);
        // The incoming flags are passed on, so nested parcelables are written with the same write
        // flags.
        UnitMeasureUtils.writeParcelable(dest, 4, this.value, flags);
        UnitMeasureUtils.writeLong(dest, 5, this.creationTime);
        UnitMeasureUtils.writeBoolean(dest, 6, this.active);
        UnitMeasureUtils.writeString(dest, 7, this.triggerName);
        UnitMeasureUtils.writeParcelable(dest, 8, this.triggerEvent, flags);
        UnitMeasureUtils.writeLong(dest, 9, this.triggerTimeout);
        UnitMeasureUtils.writeParcelable(dest, 10, this.timedOutEvent, flags);
        UnitMeasureUtils.writeLong(dest, 11, this.createdAt);
        UnitMeasureUtils.writeParcelable(dest, 12, this.expiredEvent, flags);
        UnitMeasureUtils.finishVariableData(dest, SafeParcelableBegin);
    }
}
