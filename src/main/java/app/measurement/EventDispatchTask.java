/*
 * Hands an incoming parcelable to the dispatcher's EventProcessor from a runnable, choosing the
 * work by type. Type 0 treats it as EventData, may rename a referrer campaign event, then
 * processes it. Any other type treats it as an AppEvent and either removes or saves it depending
 * on whether its value is null. Each path calls checkReady before the processor is used.
 */
package app.measurement;

import android.text.TextUtils;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public final class EventDispatchTask implements Runnable {

    public final int type;
    public final EventContext appInfo;
    public final EventDispatcher dispatcher;
    /**
     * The field is declared as the common base so it can hold either EventData or AppEvent. The
     * type field decides which cast is applied, and a mismatch throws ClassCastException.
     */
    public final AbstractSafeParcelable event;

    public EventDispatchTask(EventDispatcher dispatcher, AbstractSafeParcelable event, EventContext appInfo, int type) {
        super();
        this.type = type;
        this.dispatcher = dispatcher;
        this.event = event;
        this.appInfo = appInfo;
    }

    @Override
    public final void run() {
        int taskType = this.type;
        EventContext appInfo = this.appInfo;
        EventDispatcher dispatcher = this.dispatcher;
        AbstractSafeParcelable parcelable = this.event;
        switch (taskType) {
            case 0:
                EventData eventData = (EventData) parcelable;
                dispatcher.getClass();
                boolean filtered = false;
                EventProcessor eventProcessor = dispatcher.processor;
                // Campaign events that come from a referrer source are renamed to "_cmpx" when the flag is on.
                if ("_cmp".equals(eventData.name)) {
                    EventBundle eventBundle = eventData.params;
                    // Every condition must hold: non-empty params, a _cis value of exactly
                    // "referrer broadcast" or "referrer API", and the flag enabled for this app
                    // id. For example, _cmp with _cis "referrer API" and the flag on becomes _cmpx
                    // with the same params, origin and timestamp.
                    if ((eventBundle != null
                            && eventBundle.bundle.size() != 0
                            && !TextUtils.isEmpty(eventBundle.bundle.getString("_cis"))
                            && ("referrer broadcast".equals(eventBundle.bundle.getString("_cis")) || "referrer API".equals(eventBundle.bundle.getString("_cis")))
                            && eventProcessor.service.config.isEnabled(appInfo.appId, FeatureFlags.FILTER_REFERRER_CAMPAIGN)) ? true : filtered) {
                        MeasurementLogger logger = eventProcessor.logger();
                        logger.debug.log((Object) eventData.toString(), "Event has been filtered ");
                        eventData = new EventData("_cmpx", eventData.params, eventData.origin, eventData.timestamp);
                    }
                }
                eventProcessor.checkReady();
                eventProcessor.processEvent(eventData, appInfo);
                break;
            default:
                dispatcher.processor.checkReady();
                AppEvent event = (AppEvent) parcelable;
                // A null value routes to removeEvent, and any other value routes to saveEvent.
                Object obj = event.value.getValue();
                EventProcessor eventProcessor2 = dispatcher.processor;
                if (obj == null) {
                    eventProcessor2.removeEvent(event, appInfo);
                } else {
                    eventProcessor2.saveEvent(event, appInfo);
                }
                break;
        }
    }
}
