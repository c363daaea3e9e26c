/*
 * Turns a batch of events into string maps for upload. doInBackground sorts each event by type
 * into one of five caller-supplied lists. onPostExecute builds a batch report request from those
 * lists, attaches the original events, and dispatches it with a BatchUploadCallback. The callback
 * reaches back through eventManager to delete events and signal the handler, so this object must
 * hold the same EventManager that owns the stored events.
 */
package com.letv.tvos.statistics;

import com.letv.tvos.statistics.application.BackgroundTask;
import com.letv.tvos.statistics.application.RequestDispatcher;
import com.letv.tvos.statistics.application.network.IRequest;
import com.letv.tvos.statistics.application.network.RequestFactory;
import com.letv.tvos.statistics.model.CrashEvent;
import com.letv.tvos.statistics.model.CustomEvent;
import com.letv.tvos.statistics.model.Event;
import com.letv.tvos.statistics.model.RedirectEvent;
import com.letv.tvos.statistics.model.StartupDurEvent;
import com.letv.tvos.statistics.model.StartupEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

final class EventPayloadBuilder implements BackgroundTask {
    /**
     * BatchUploadCallback reads this to reach deleteEvents and the handler.
     */
    final EventManager eventManager;
    /**
     * The five payload lists are only appended to, never cleared. Each must start empty, or
     * earlier maps are sent in the same request.
     */
    private final ArrayList customPayloads;
    private final ArrayList crashPayloads;
    /**
     * These are the source events. All of them are attached to the request, including any whose
     * type matched no branch and so produced no map.
     */
    private final List events;
    private final ArrayList redirectPayloads;
    private final ArrayList durationPayloads;
    private final ArrayList startupPayloads;

    EventPayloadBuilder(EventManager eventManager, List events, ArrayList startupPayloads, ArrayList durationPayloads, ArrayList redirectPayloads, ArrayList customPayloads, ArrayList crashPayloads) {
        this.eventManager = eventManager;
        this.events = events;
        this.startupPayloads = startupPayloads;
        this.durationPayloads = durationPayloads;
        this.redirectPayloads = redirectPayloads;
        this.customPayloads = customPayloads;
        this.crashPayloads = crashPayloads;
    }

    @Override
    public final Object doInBackground() {
        // The type checks run in order and the first match wins. Every map carries sid, dvt, pvt
        // and seq, and numeric values are written as decimal strings; for example, a device time
        // of 1700 becomes "1700".
        for (int i = 0; i < this.events.size(); i++) {
            Event event = (Event) this.events.get(i);
            HashMap<String, String> payloadMap;
            if (event instanceof StartupEvent) {
                // A getter that returns null is stored as a null value, which HashMap allows.
                payloadMap = new HashMap<String, String>();
                payloadMap.put("sid", event.getSessionID());
                payloadMap.put("dvt", Long.toString(event.getDeviceTime()));
                payloadMap.put("pvt", Long.toString(event.getProofTime()));
                payloadMap.put("seq", event.getUid());
                this.startupPayloads.add(payloadMap);
            } else if (event instanceof StartupDurEvent) {
                StartupDurEvent startupDurEvent = (StartupDurEvent) event;
                payloadMap = new HashMap<String, String>();
                payloadMap.put("sid", startupDurEvent.getSessionID());
                payloadMap.put("dur", Long.toString(startupDurEvent.getStayTime()));
                payloadMap.put("dvt", Long.toString(startupDurEvent.getDeviceTime()));
                payloadMap.put("pvt", Long.toString(startupDurEvent.getProofTime()));
                payloadMap.put("seq", startupDurEvent.getUid());
                this.durationPayloads.add(payloadMap);
            } else if (event instanceof RedirectEvent) {
                RedirectEvent redirectEvent = (RedirectEvent) event;
                payloadMap = new HashMap<String, String>();
                payloadMap.put("sid", redirectEvent.getSessionID());
                payloadMap.put("pgn", redirectEvent.getPageName());
                payloadMap.put("ppn", redirectEvent.getPerPageName());
                // The page type is an int, so it goes through Integer.toString, unlike the long
                // fields.
                payloadMap.put("pgt", Integer.toString(redirectEvent.getType()));
                payloadMap.put("st", Long.toString(redirectEvent.getStayTime()));
                payloadMap.put("dvt", Long.toString(redirectEvent.getDeviceTime()));
                payloadMap.put("pvt", Long.toString(redirectEvent.getProofTime()));
                payloadMap.put("seq", redirectEvent.getUid());
                this.redirectPayloads.add(payloadMap);
            } else if (event instanceof CustomEvent) {
                CustomEvent customEvent = (CustomEvent) event;
                payloadMap = new HashMap<String, String>();
                payloadMap.put("sid", customEvent.getSessionID());
                payloadMap.put("eid", customEvent.getEventID());
                payloadMap.put("peid", customEvent.getPerEventID());
                payloadMap.put("ep", customEvent.getExtraParameter());
                // The duration is written under edur; the other types use dur or st for their
                // times.
                payloadMap.put("edur", Long.toString(customEvent.getDuration()));
                payloadMap.put("dvt", Long.toString(customEvent.getDeviceTime()));
                payloadMap.put("pvt", Long.toString(customEvent.getProofTime()));
                payloadMap.put("seq", customEvent.getUid());
                this.customPayloads.add(payloadMap);
            } else if (event instanceof CrashEvent) {
                CrashEvent crashEvent = (CrashEvent) event;
                payloadMap = new HashMap<String, String>();
                payloadMap.put("sid", crashEvent.getSessionID());
                payloadMap.put("en", crashEvent.getExceptionName());
                payloadMap.put("es", crashEvent.getExceptionStack());
                payloadMap.put("dvt", Long.toString(crashEvent.getDeviceTime()));
                payloadMap.put("pvt", Long.toString(crashEvent.getProofTime()));
                payloadMap.put("seq", crashEvent.getUid());
                this.crashPayloads.add(payloadMap);
            }
        }
        return null;
    }

    @Override
    public final void onPostExecute(Object result) {
        // This reads the lists as doInBackground left them, so it must run after doInBackground.
        // The arguments follow the order of the type branches above.
        IRequest request = RequestFactory.getInstance().createBatchReport(this.startupPayloads, this.durationPayloads, this.redirectPayloads, this.customPayloads, this.crashPayloads);
        request.setEvents(this.events);
        // The callback keeps this builder, so the reply is handled by the same EventManager.
        RequestDispatcher.getInstance().execute(request, new BatchUploadCallback(this));
    }
}
