/*
 * Collects analytics events from activity resume and pause, page tracking, custom events and error
 * reports into an in-memory queue, and hands storing, purging, deleting and uploading to tasks
 * posted on a main-looper handler or run through LoaderTask. The first call that reaches
 * dispatchEvent with a context initializes everything, so page tracking and onActivityPause depend
 * on an earlier resume or event call. DeviceInfo.uuid serves as the session id: a resume after a
 * pause longer than sessionContinueMillis replaces it and opens a new startup pair. Events that
 * span time wait in unfinishedEvents until their end call queues them.
 */
package com.letv.tvos.statistics;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.util.Log;

import com.letv.tvos.statistics.application.LoaderTask;
import com.letv.tvos.statistics.application.database.EventDatabase;
import com.letv.tvos.statistics.exception.LetvSdkIllageArgumentException;
import com.letv.tvos.statistics.model.CrashEvent;
import com.letv.tvos.statistics.model.CustomEvent;
import com.letv.tvos.statistics.model.Event;
import com.letv.tvos.statistics.model.RedirectEvent;
import com.letv.tvos.statistics.model.StartupDurEvent;
import com.letv.tvos.statistics.model.StartupEvent;
import com.letv.tvos.statistics.scheduler.TaskScheduler;
import com.letv.tvos.statistics.util.DeviceInfo;
import com.letv.tvos.statistics.util.TimeSync;
import com.letv.tvos.statistics.util.TimeSyncListener;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.UUID;

final class EventManager implements TimeSyncListener {
	/**
	 * Longest pause, in ms, after which a resume starts a new session; the default is 30 s.
	 */
	protected static long sessionContinueMillis = 30 * 1000;
	/**
	 * When true, each activity resume and pause also counts as a page start and end named by the
	 * activity's class name.
	 */
	protected static boolean activityDurationTrack = true;
	private boolean initialized = false;
	/**
	 * Queue of events not yet stored; every access in this class synchronizes on the list itself.
	 */
	List<Event> eventList;

	private List<CrashEvent> crashEvents;
	private HashMap<String, Event> pendingEvents;
	/**
	 * Open events keyed by page name for redirects or by event id for custom events; one map
	 * serves both, so an equal key replaces the earlier entry.
	 */
	private HashMap<String, Event> unfinishedEvents;
	TaskScheduler scheduler;
	/**
	 * Upload retry counter, raised and reset by EventHandler.
	 */
	int retryCount = 0;
	Context appContext;
	/**
	 * Number of resumed activities not yet paused; returning to 0 closes the session duration.
	 */
	int pageDepth = 0;
	/**
	 * Starts at 0, so the first resume always begins a new session because the clock value far
	 * exceeds sessionContinueMillis.
	 */
	private long lastPauseTime = 0;

	StartupDurEvent startupDurEvent;
	private StartupEvent startupEvent;

	/**
	 * Page that the next page start records as its origin; starts as root.
	 */
	private String currentPage = "root";

	/**
	 * Created in dispatchEvent on first initialization and null before that.
	 */
	Handler handler;

	public EventManager() {
		this.eventList = new LinkedList<Event>();
		unfinishedEvents = new HashMap<String, Event>();
		pendingEvents = new HashMap<String, Event>();
		scheduler = TaskScheduler.getInstance();
		crashEvents = new LinkedList<CrashEvent>();

	}

	/**
	 * Queues a start redirect at once and parks a matching end redirect, both naming currentPage
	 * as origin, until trackPageEnd with the same name. Throws while appContext is still null,
	 * that is before any call has reached dispatchEvent with a context.
	 */
	public final void trackPageStart(String pageName) {
		LetvLog.debug("EventManager", "onPageStart" + pageName);
		if (appContext == null) {
			throw new IllegalStateException("you must call onPause(Context) in your activity first ");
		}
		if (pageName == null) {
			LetvLog.error(LetvEventAgent.TAG, "pageName must not be null or empty");
			return;
		}
		RedirectEvent startPageRedirect = new RedirectEvent(TimeSync.getSyncedTime(), DeviceInfo.uuid, pageName, 0, 1, currentPage);
		RedirectEvent endPageRedirect = new RedirectEvent(TimeSync.getSyncedTime(), DeviceInfo.uuid, pageName, 1, 1, currentPage);
		// A second start of the same page before its end replaces the parked end event, so the
		// stay time counts from the later start.
		unfinishedEvents.put(endPageRedirect.getPageName(), endPageRedirect);
		currentPage = pageName;
		addToQueue(startPageRedirect);

	}

	public final void trackPageEnd(String pageName) {

		LetvLog.debug("EventManager", "onPageEnd" + pageName);
		if (appContext == null) {
			throw new IllegalStateException("you must call onPause(Context) in your activity first ");
		}
		if (pageName == null) {
			LetvLog.error(LetvEventAgent.TAG, "pageName must not be null or empty");
			return;
		}
		// Stay time runs from the parked event's device time to now: started at 10000 ms and ended
		// at 13500 ms gives 3500.
		RedirectEvent fromEvent = (RedirectEvent) unfinishedEvents.get(pageName);
		if (fromEvent != null) {
			fromEvent.setType(1);
			fromEvent.setStayTime(System.currentTimeMillis() - fromEvent.getDeviceTime());
			unfinishedEvents.remove(fromEvent.getPageName());
			addToQueue(fromEvent);
		} else {
			// Without a matching start nothing is queued; only an error is logged.
			LetvLog.error(LetvEventAgent.TAG, "you must call onPause(String) first ");
		}
	}

	/**
	 * The null-event dispatch comes first because it sets appContext and the handler that the rest
	 * of this method uses.
	 */
	public final void onActivityResume(Context context) {
		LetvLog.debug("EventManager", "onPageStart" + context);
		dispatchEvent(context, null);
		// Example: pause at 100000 ms and resume at 125000 ms is a 25000 ms gap, within the
		// default 30000, so session and uuid stay the same.
		if (System.currentTimeMillis() - lastPauseTime > sessionContinueMillis) {
			DeviceInfo.uuid = UUID.randomUUID().toString();
			startupDurEvent = new StartupDurEvent(TimeSync.getSyncedTime(), DeviceInfo.uuid, 0);
			startupEvent = new StartupEvent(startupDurEvent.getProofTime(), DeviceInfo.uuid, 0);
			// The startup event goes straight to the database instead of the queue, and the flush
			// then posts a DelayedStateTask.
			EventDatabase.getInstance(appContext).insertEvent(startupEvent);
			flush();
		}
		pageDepth += 1;

		if (activityDurationTrack) {
			trackPageStart(context.getClass().getName());
		}

	}

	/**
	 * Requires an earlier onActivityResume, which creates startupDurEvent; a null context is first
	 * logged by dispatchEvent, then rejected here with an exception.
	 */
	public final void onActivityPause(Context context) {
		LetvLog.debug("EventManager", "onPageEnd" + context);
		dispatchEvent(context, null);
		if (context != null) {
			if (activityDurationTrack) {
				trackPageEnd(context.getClass().getName());
			}

			pageDepth -= 1;
			// Only when the last resumed activity pauses is the session duration queued and the
			// pause time kept for the next session check.
			if (pageDepth == 0) {
				lastPauseTime = System.currentTimeMillis();
				startupDurEvent.setStayTime(System.currentTimeMillis() - startupDurEvent.getDeviceTime());
				addToQueue(startupDurEvent);
			}
		} else {
			throw new LetvSdkIllageArgumentException("context must not be null");
		}
	}

	/**
	 * Rejects a null or empty id; otherwise builds the event with the given duration and
	 * attributes and dispatches it, which also initializes the manager on first use.
	 */
	public final void recordEvent(Context context, String id, long duration, String label, Map<String, String> attribute) {
		if (id == null || "".equals(id)) {
			Log.e(LetvEventAgent.TAG, "eventID must not be null");
			return;
		}
		CustomEvent event = new CustomEvent(TimeSync.getSyncedTime(), DeviceInfo.uuid, id, duration, null, attribute);
		LetvLog.debug("EventManager", "onEvent" + event.getClass().getName());
		dispatchEvent(context, event);
	}

	/**
	 * Same path as recordEvent but stores the level on the event, and the event's duration is
	 * always 0.
	 */
	public final void recordEventWithLevel(Context context, String id, long duration, String label, Map<String, String> attribute, int level) {
		if (id == null || "".equals(id)) {
			Log.e(LetvEventAgent.TAG, "eventID must not be null");
			return;
		}
		CustomEvent event = new CustomEvent(TimeSync.getSyncedTime(), DeviceInfo.uuid, id, 0, null, attribute, level);
		LetvLog.debug("EventManager", "onEvent" + event.getClass().getName());
		dispatchEvent(context, event);
	}

	/**
	 * Parks the event without queueing it and without initializing the manager; a second begin
	 * with the same id replaces the first.
	 */
	public final void beginEvent(String eventId, String label, Map<String, String> params) {

		if (eventId == null || "".equals(eventId)) {
			Log.e(LetvEventAgent.TAG, "eventID must not be null");
			return;
		}
		CustomEvent event = new CustomEvent(TimeSync.getSyncedTime(), DeviceInfo.uuid, eventId, 0, null, params);
		unfinishedEvents.put(eventId, event);
		LetvLog.debug("EventManager", "onEventStart" + event.getClass().getName());
	}

	/**
	 * Duration is now minus the begin device time; non-null params replace the attributes given at
	 * begin, and the finished event then goes through dispatchEvent like a one-shot event.
	 */
	public final void endEvent(Context context, String id, String label, Map<String, String> params) {
		if (id == null || "".equals(id)) {
			Log.e(LetvEventAgent.TAG, "eventID must not be null");
			return;
		}
		CustomEvent fromEvent = (CustomEvent) unfinishedEvents.get(id);
		if (fromEvent != null) {
			fromEvent.setDuration(System.currentTimeMillis() - fromEvent.getDeviceTime());
			if (params != null) {
				fromEvent.setExtraParameterMap(params);
			}
			unfinishedEvents.remove(id);
			dispatchEvent(context, fromEvent);
			LetvLog.debug(LetvEventAgent.TAG, id + "end" + fromEvent.toString());
		} else {
			LetvLog.error(LetvEventAgent.TAG, id + " end error，have you call onEventBegin（） before this");
		}
	}

	/**
	 * Before initialization the handler is null and this does nothing.
	 */
	public final void flush() {
		if (handler != null) {
			handler.post(new DelayedStateTask(this));
		}
	}

	/**
	 * Called by TimeSync once a time difference is known. Events whose proof time is still 0 get
	 * device time plus the difference, e.g. 1000 plus 500 gives 1500. Queued events that changed
	 * go to a PurgeController; parked events are only corrected in place, since they are queued
	 * later.
	 */
	@Override
	public final void adjustOffset(long proofTime, long timeDifference) {
		LetvLog.debug(LetvEventAgent.TAG, "Time Proofed proofTime :" + proofTime + "timeDifference :" + timeDifference);

		List<Event> updateList = new ArrayList<Event>();

		// Corrects under the queue lock so storePendingEvents cannot drain the list during the
		// loop.
		synchronized (eventList) {
			for (Event event : eventList) {
				if (event.getProofTime() == 0) {
					event.setProofTime(event.getDeviceTime() + timeDifference);
					updateList.add(event);
				}
			}
		}
		for (Entry<String, Event> entry : unfinishedEvents.entrySet()) {
			Event event = entry.getValue();
			if (event.getProofTime() == 0) {
				event.setProofTime(event.getDeviceTime() + timeDifference);
			}
		}
		if (updateList.size() > 0) {
			handler.post(new PurgeController(this, updateList));
		}

	}

	/**
	 * The error text becomes a crash event with a fixed type string, timed with
	 * TimeSync.getCurrentTime rather than the synced time the other events use.
	 */
	public final void reportErrorMessage(Context context, String message) {
		LetvLog.debug("EventManager", "onError" + message);
		dispatchEvent(context, new CrashEvent(TimeSync.getCurrentTime(), DeviceInfo.uuid, "unknowException", message));
	}

	/**
	 * The stack trace is captured into a string and sent as a crash event named by the exception
	 * class; if that fails, the trace is only printed.
	 */
	public final void reportException(Context context, Exception exception) {
		LetvLog.debug("EventManager", "onError" + exception.toString());
		PrintStream printStream = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			printStream = new PrintStream(baos);
			exception.printStackTrace(printStream);
			dispatchEvent(context, new CrashEvent(TimeSync.getCurrentTime(), DeviceInfo.uuid, exception.getClass().getName(), baos.toString()));
		} catch (Exception e) {
			exception.printStackTrace();
		} finally {
			if (printStream != null) {
				printStream.close();
			}
		}

	}

	/**
	 * Central path for events: checks the context, initializes once, queues the event, then
	 * applies the report policy and the queue size limit. A null event only initializes and runs
	 * the policy checks.
	 */
	private void dispatchEvent(Context context, Event event) {

		if (event != null) {
			LetvLog.debug("EventManager", "onEvent" + event.toString());
		} else {
			LetvLog.debug("EventManager", "onEvent");
		}
		if (context == null) {
			LetvLog.error("EventManager", "context should not be null");
			return;
		}

		// Order matters here: the handler must exist before StatsController is posted, and
		// loadConfig sets reportPolicy before the checks below read it.
		if (!initialized) {
			appContext = context.getApplicationContext();
			handler = new EventHandler(this, appContext.getMainLooper());
			DeviceInfo.init(appContext);
			ReportConfig.loadConfig(appContext);
			new CrashHandler().install(appContext);
			NetworkStateReceiver.refreshNetworkInfo(appContext);
			try {
				// A failure to register the connectivity receiver is swallowed, so setup continues
				// without it.
				appContext.registerReceiver(new NetworkStateReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
			} catch (Exception e) {
			}
			TimeSync.registerTimeReceiver(appContext);
			TimeSync.setTimeSyncListener(this);
			handler.post(new StatsController(this));
			initialized = true;
			LetvLog.debug(LetvEventAgent.TAG, "Agent init");
		}

		if (event != null) {
			addToQueue(event);
		}

		if (ReportConfig.reportPolicy == LetvEventAgent.REPORT_POLICY_REAL_TIME) {
			flush();
		}
	    /*
         * 超出50条就刷新数据库
	     */
		if (eventList.size() > 50) {
			// The check uses greater-than, so the 51st queued event is the one that moves the
			// whole queue to storage.
			storePendingEvents();
		}
	}

	private void addToQueue(Event event) {
		synchronized (eventList) {
			eventList.add(event);
		}
	}

	public final void storePendingEvents() {
		// The queue is swapped out under the lock, so new events can be added while this batch is
		// stored.
		List<Event> loadingEvents = new ArrayList<Event>();
		synchronized (eventList) {
			loadingEvents.addAll(eventList);
			eventList.clear();
		}
		// Nothing is posted for an empty queue; posting relies on the handler created during
		// initialization.
		if (loadingEvents.size() > 0) {
			handler.post(new StoreController(this, loadingEvents));
		}
	}

	public final void deleteEvents(List<Event> events) {
		new LoaderTask<Integer>().load(new EventDeleteTask(this, events));
	}

	void uploadStoredEvents(boolean currentSessionOnly) {
		EventDatabase eventCacheStore = EventDatabase.getInstance(appContext);
		String uuid = DeviceInfo.uuid;
		// With currentSessionOnly true, crash, custom and redirect queries are limited to the
		// current session uuid. Startup events are never filtered, and startup durations are always
		// filtered by uuid.
		String sessionFilter = currentSessionOnly ? uuid : null;

		// One budget of 500 is shared by all kinds in a fixed order: crashes, startups, startup
		// durations, custom events, redirects. Each query gets only what remains, e.g. 120 crashes
		// and 300 startups leave 80 for durations, and a used-up budget skips the later kinds.
		int allowedEventSize = 500;

		List<Event> queryEventList = new ArrayList<Event>();
		List<CrashEvent> crashEvents = eventCacheStore.queryCrashEvents(allowedEventSize, sessionFilter);
		if (crashEvents != null) {
			queryEventList.addAll(crashEvents);
		}

		int startupEventSize = allowedEventSize - queryEventList.size();
		if (startupEventSize > 0) {
			List<StartupEvent> startupEvents = eventCacheStore.queryStartupEvents(startupEventSize);
			if (startupEvents != null) {
				queryEventList.addAll(startupEvents);
			}
		}

		int startupDurSize = allowedEventSize - queryEventList.size();
		if (startupDurSize > 0) {
			List<StartupDurEvent> sDurEvents = eventCacheStore.queryStartupDurEvents(uuid, startupDurSize);
			if (sDurEvents != null) {
				queryEventList.addAll(sDurEvents);
			}
		}

		int customEventSize = allowedEventSize - queryEventList.size();
		if (customEventSize > 0) {
			List<CustomEvent> cEvents = eventCacheStore.queryCustomEvents(customEventSize, sessionFilter);
			if (cEvents != null) {
				queryEventList.addAll(cEvents);
			}
		}

		int redirectEventSize = allowedEventSize - queryEventList.size();
		if (redirectEventSize > 0) {
			List<RedirectEvent> reEvents = eventCacheStore.queryRedirectEvents(redirectEventSize, sessionFilter);
			if (reEvents != null) {
				queryEventList.addAll(reEvents);
			}
		}

		if (!queryEventList.isEmpty()) {
			LetvLog.debug("Net:" + LetvEventAgent.TAG, "待发送的事件数量:" + queryEventList.size());
			ArrayList startupReports = new ArrayList();
			ArrayList sReports = new ArrayList();
			ArrayList redirectReports = new ArrayList();
			ArrayList customReports = new ArrayList();
			ArrayList crashReports = new ArrayList();

			// The five empty lists go with the queried events to EventPayloadBuilder, which runs
			// through LoaderTask.
			new LoaderTask<Integer>().load(new EventPayloadBuilder(this, queryEventList, startupReports, sReports, redirectReports, customReports, crashReports));
		}
	}
}
