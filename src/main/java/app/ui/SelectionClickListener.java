/*
 * Click listener with two modes. Mode 0 restores automatic audio track selection on the player of
 * the a_2 holder's outer c_2 and closes its window. Any other mode moves a CalendarView's pager
 * back by one page.
 */
package app.ui;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;
import androidx.media3.common.Player;
import androidx.media3.common.C;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.util.Util;

import com.applandeo.materialcalendarview.CalendarView;
import com.applandeo.materialcalendarview.extensions.CalendarViewPager;
import com.evdenor.xnappsalesng.khz.R;

public final class SelectionClickListener implements View.OnClickListener {
    public final int mode;
    public final Object target;

    public SelectionClickListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0:
                // Auto track selection for audio tracks
                final androidx.media3.ui.c_2 outer = ((androidx.media3.ui.c_2.a_2) target).this$0$;
                // With no player, or when that command is unavailable, the click does nothing and
                // the window stays open.
                if (outer.t0 != null
                        && outer.t0.isCommandAvailable(Player.COMMAND_SET_TRACK_SELECTION_PARAMETERS)) {
                    // Audio overrides are cleared and audio is re-enabled, while every other
                    // parameter carries over unchanged.
                    TrackSelectionParameters parameters = outer.t0.getTrackSelectionParameters();
                    final int sdkInt = Util.SDK_INT;
                    outer.t0.setTrackSelectionParameters(
                            parameters
                                    .buildUpon()
                                    .clearOverridesOfType(C.TRACK_TYPE_AUDIO)
                                    .setTrackTypeDisabled(C.TRACK_TYPE_AUDIO, false)
                                    .build());
                    // Slot 1 of outer.p.e is set to the auto-selection string, and only inside the
                    // guard, so it changes only when the parameters did.
                    outer.p.e[1] = outer.getResources().getString( R.string.exo_track_selection_auto);
                    outer.u.dismiss();
                }
                break;

            default:
                CalendarView calendarView = (CalendarView) target;
                final int month = CalendarView.o;
                // A null target throws NullPointerException, naming this$0, before the pager is
                // touched; otherwise the pager is set to its current item minus one.
                Intrinsics.checkNotNullParameter(calendarView, "this$0");
                ((CalendarViewPager) calendarView.a(R.id.calendarViewPager)).setCurrentItem(((CalendarViewPager) calendarView.a(R.id.calendarViewPager)).getCurrentItem() - 1);
                break;
        }
    }
}
