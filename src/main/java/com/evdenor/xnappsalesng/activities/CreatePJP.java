/*
 * Month calendar of PJP requests. loadDateList fetches the requests for an "MM/yyyy" month from
 * RouteRepository, attaches each request's beat names, hands the list to the calendar view and
 * redraws it. Month navigation reloads through the same method. Tapping a day opens AddEditPJP
 * with that date and any request starting on it; a RESULT_OK return reloads the month of the
 * tapped date and wakes the cacheC waiter.
 */
package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.widget.LinearLayout;

import app.model2.CalendarEvent;
import app.promotion.RouteRepository;
import app.util.CommonUtils;

import com.evdenor.xnappsalesng.common.CustomCalenderView;
import com.evdenor.xnappsalesng.khz.R;

import callbacks.DateSelectedCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CreatePJP extends BaseNavigationActivity {
    public static final int DEFAULT_FLAG = Menu.NONE;
    /**
     * Replaced with a new list on every load, so any holder of the old reference, such as
     * calendarView.events, must be reassigned.
     */
    public ArrayList<CalendarEvent> pjpRequests=new ArrayList<>();
    public LinearLayout rootLayout;
    public RouteRepository pjpDataHelper;
    public CustomCalenderView calendarView;
    public DateSelectedCallback dateSelectListener;
    /**
     * Set on every tap before AddEditPJP starts, so onActivityResult can rebuild the month string
     * from it.
     */
    public Date selectedDate;
	@Override
	public final int getContentLayoutId() {
		return R.layout.activity_create_pjp;
	}

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            AppLogger.trace("onCreate ", "CreatePJPActivity", 2, "TRACE", false);
            setActionBar(
                    null,
                    getResources().getString(R.string.LblMenu_item_PJP),
                    Menu.NONE,
                    DEFAULT_FLAG
            );
            initViews();
            registerInstanceReceiver("CreatePJPActivity");
        } catch (Exception e) {
            AppLogger.logException("onCreate", e, "CreatePJPActivity", true);
        }

    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    public final void initViews() {
        try {
            rootLayout=findViewById(R.id.lvRoot);
            pjpDataHelper=new RouteRepository(this,4);

            dateSelectListener = new DateSelectedCallback() {
                @Override
                public final void onPreviousMonthSelected(String monthYear) {
                    loadDateList(monthYear);
                }

                @Override
                public final void onNextMonthSelected(String monthYear) {
                    loadDateList(monthYear);
                }

                @Override
                public final void onDateSelected(Date date) {
                    // English locale keeps the digits comparable with the converted request dates.
                    String strSelectedDate = new SimpleDateFormat("yyyy-MM-dd", new Locale("en")).format(date);
                    selectedDate = date;
                    CalendarEvent model= null;
                    // find the request whose start date falls on the selected day
                    try {
                        if(pjpRequests!=null && pjpRequests.size()>0) {
                            for (CalendarEvent modelCalendar : pjpRequests) {
                                String strStartDate=modelCalendar.calenderDate;
                                // Request start dates carry a time part and are cut to
                                // "yyyy-MM-dd" before comparison. The first request on that day
                                // wins; with none, a null request is passed on.
                                String formatedStartDate = CommonUtils.convertDateFormat(strStartDate, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
                                if (formatedStartDate.equalsIgnoreCase(strSelectedDate)) {
                                    model = modelCalendar;
                                    break;
                                }
                            }
                        }
                    }catch (Exception e) {
                        AppLogger.logException("checkJPRequest", e, CreatePJP.this.getClass().getSimpleName(), true);
                    }
                    Intent intent = new Intent(CreatePJP.this, AddEditPJP.class);
                    intent.putExtra("com.evdenor.xnappsalesng.intentdata.pJPDate", strSelectedDate);
                    intent.putExtra("com.evdenor.xnappsalesng.intentdata.pJpRequest", model);
                    startActivityForResult(intent, 1);
                }
            };
            // The view starts with the initial list; loadDateList then fills it for the current
            // month.
            calendarView = new CustomCalenderView(this, dateSelectListener, pjpRequests);
            rootLayout.addView(calendarView);
            loadDateList(new SimpleDateFormat("MM/yyyy", Locale.ENGLISH).format(Calendar.getInstance().getTime()));
        } catch (Exception e) {
            AppLogger.logException("initVariables", e, this.getClass().getSimpleName(), true);
        }
    }
    public final void loadDateList(String monthYear) {
        try{
            // The old list is cleared before replacement, so the view briefly holds an empty list
            // until events is reassigned below.
            pjpRequests.clear();
            pjpRequests = pjpDataHelper.getRequestStatusForPjp(String.valueOf(monthYear));
            for (CalendarEvent modelCalender : pjpRequests) {
                AppLogger.trace("StartDate:"+modelCalender.calenderDate,this.getClass().getSimpleName(),2,"NAV",false);
                modelCalender.beatNames = pjpDataHelper.getRequestSelectedBeat(modelCalender.submitId, modelCalender.routeKey);
            }
            calendarView.events = pjpRequests;
            calendarView.refreshGrid();
        }catch (Exception e){
            AppLogger.logException("loadDateList", e, this.getClass().getSimpleName(), true);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            try {
                if (resultCode == RESULT_OK) {
                    // The month is derived from the tapped date, so the calendar reloads the month
                    // the user edited, not necessarily the current one.
                    String strSelectedDate = new SimpleDateFormat("MM/yyyy", Locale.ENGLISH).format(selectedDate);
                    loadDateList(strSelectedDate);
                    sessionState.cacheC.notifyWaiter();
                }
            } catch (Exception e) {
                AppLogger.logException("onDestroy", e, "CreatePJPActivity", true);
            }

        }
    }


}
