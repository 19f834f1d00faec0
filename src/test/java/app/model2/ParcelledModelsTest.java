/*
 * Round-trips two Parcelable models through Intent extras, as a hand-off between screens would.
 * throughIntent writes the extras Bundle into a Parcel, rewinds it and reads a new Bundle back.
 * The value under test is therefore rebuilt from parcel bytes by the model's own parcelling code,
 * not passed by reference. Each test fills every field and then compares each one after the trip.
 */
package app.model2;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParcelledModelsTest {

    private static <T> T throughIntent(String key, android.os.Parcelable value, Class<T> type) {
        Intent intent = new Intent().putExtra(key, value);
        // Parcel.obtain takes a pooled parcel; the finally block recycles it even when the cast or
        // a read throws.
        Parcel parcel = Parcel.obtain();
        try {
            intent.getExtras().writeToParcel(parcel, 0);
            // Without rewinding to 0 the read would start at the end of what was just written and
            // find nothing.
            parcel.setDataPosition(0);
            // The target type's class loader lets the Bundle find and instantiate the Parcelable's
            // class while unparcelling.
            Bundle extras = parcel.readBundle(type.getClassLoader());
            // type.cast throws ClassCastException if the key holds some other type, rather than
            // handing back a wrong object.
            return type.cast(extras.getParcelable(key));
        } finally {
            parcel.recycle();
        }
    }

    /** The journey plan request handed to the PJP edit screen arrives with its day, beats and distance. */
    @Test
    public void aJourneyPlanRequestReachesTheEditScreenWhole() {
        CalendarEvent request = new CalendarEvent();
        request.submitId = 41;
        request.routeKey = 7;
        request.calenderDate = "2026-03-12";
        request.beatNames = "B1,B4";
        request.distance = 12.5;
        request.status = 3;
        request.seqWeek = 2;
        request.seqDay = 4;

        CalendarEvent received = throughIntent("com.evdenor.xnappsalesng.intentdata.pJpRequest", request, CalendarEvent.class);

        assertEquals(41, received.submitId);
        assertEquals(7, received.routeKey);
        assertEquals("2026-03-12", received.calenderDate);
        assertEquals("B1,B4", received.beatNames);
        // A delta of 0.0 requires the exact double back, with no loss through the parcel.
        assertEquals(12.5, received.distance, 0.0);
        assertEquals(3, received.status);
        assertEquals(2, received.seqWeek);
        assertEquals(4, received.seqDay);
    }

    /** A sub task handed to its answer screen keeps its ids, texts and mandatory flag. */
    @Test
    public void aSubTaskReachesItsAnswerScreenWhole() {
        SubTaskInfo task = new SubTaskInfo();
        task.taskId = 9;
        task.subTaskId = 3;
        task.description = "Shelf photo";
        task.mandatory = 1;
        task.completed = true;
        task.taskUrl = "/files/task_9_3.jpg";

        SubTaskInfo received = throughIntent("SubTaskDetails", task, SubTaskInfo.class);

        assertEquals(9, received.taskId);
        assertEquals(3, received.subTaskId);
        assertEquals("Shelf photo", received.description);
        assertEquals(1, received.mandatory);
        // The boolean is checked too, since a model must write and read its booleans explicitly to
        // keep them.
        assertEquals(true, received.completed);
        assertEquals("/files/task_9_3.jpg", received.taskUrl);
    }
}
