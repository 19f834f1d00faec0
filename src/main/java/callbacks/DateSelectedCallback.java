package callbacks;

import java.util.Date;

/**
 * The host of CustomCalenderView: told when a day is tapped and when the shown month moves.
 */
public interface DateSelectedCallback {

    /** The month before was asked for; monthYear is its "MM/yyyy" key. */
    void onPreviousMonthSelected(String monthYear);

    /** The month after was asked for; monthYear is its "MM/yyyy" key. */
    void onNextMonthSelected(String monthYear);

    /** The day date was tapped. */
    void onDateSelected(Date date);
}
