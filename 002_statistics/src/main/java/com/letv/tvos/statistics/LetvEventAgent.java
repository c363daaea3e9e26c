/*
 * Static entry point for the statistics library: each call forwards to one shared EventManager or
 * writes a setting into EventManager, ReportConfig or DeviceInfo. onResume and onPause from each
 * activity drive sessions, and the first call that passes a context to the manager initializes it;
 * page tracking throws until then. Label overloads wrap the label in a map under the key TAG, so
 * labels travel as ordinary attributes.
 */
package com.letv.tvos.statistics;

import android.content.Context;

import com.letv.tvos.statistics.util.DeviceInfo;

import java.util.HashMap;
import java.util.Map;

public class LetvEventAgent {
	/**
	 * Single manager created at class load; all static methods share its queue and session state.
	 */
	private static EventManager eventMangaer = new EventManager();

	private static Context context;
	private static String appKey;
	private static boolean isInitSuccess = false;

	public static void openActivityDurationTrack(boolean openActivityDurationTrack) {
		EventManager.activityDurationTrack = openActivityDurationTrack;
	}

	/**
	 * Debug mode also makes CrashHandler write each crash trace to a file.
	 */
	public static void setDebugMode(boolean debugmode) {
		ReportConfig.debugMode = debugmode;
	}

	/**
	 * Stored as the local policy and read only when loadConfig runs during the manager's first
	 * initialization; a stored server policy takes precedence.
	 */
	public static void setDefaultReportPolicy(Context context, int policy) {
		ReportConfig.setLocalReportPolicy(context.getApplicationContext(), policy);
	}

	/**
	 * Real time flushes after every dispatched call, launch lets EventHandler upload stored events
	 * on its messages, and interval is the policy loadConfig falls back to.
	 */
	public static final int REPORT_POLICY_REAL_TIME = 1;
	public static final int REPORT_POLICY_INTERVAL = 2;
	public static final int REPORT_POLICY_LAUNCH = 3;
	public static final String TAG = "LetvEventAgent";

	public static void onPause(Context context) {
		eventMangaer.onActivityPause(context);
	}

	public static void onResume(Context context) {
		eventMangaer.onActivityResume(context);
	}

	public static void onPageStart(String pageName) {
		eventMangaer.trackPageStart(pageName);
	}

	public static void onPageEnd(String pageName) {
		eventMangaer.trackPageEnd(pageName);
	}

	public static void reportError(Context context, String error) {
		eventMangaer.reportErrorMessage(context, error);
	}

	public static void reportError(Context context, Exception e) {
		eventMangaer.reportException(context, e);
	}

	/**
	 * The context is not used; before any call has initialized the manager this does nothing.
	 */
	public static void flush(Context context) {
		eventMangaer.flush();
	}

	public static void onEvent(Context context, String eventId) {
		eventMangaer.recordEvent(context, eventId, 0, null, null);
	}

	public static void onEvent(Context context, String eventId, int level) {
		eventMangaer.recordEventWithLevel(context, eventId, 0, null, null, level);
	}

	public static void onEvent(Context context, String eventId, String label, int level) {
		Map<String, String> labelMap = new HashMap<String, String>();
		labelMap.put(TAG, label);
		eventMangaer.recordEventWithLevel(context, eventId, 0, null, labelMap, level);
	}

	public static void onEvent(Context context, String eventId, String label) {
		Map<String, String> labelMap = new HashMap<String, String>();
		labelMap.put(TAG, label);
		eventMangaer.recordEvent(context, eventId, 0, null, labelMap);
	}

	public static void onEvent(Context context, String eventId, Map<String, String> params) {
		eventMangaer.recordEvent(context, eventId, 0, null, params);
	}

	public static void onEventDuration(Context context, String eventId, long durationTime) {
		eventMangaer.recordEvent(context, eventId, durationTime, null, null);
	}

	public static void onEventDuration(Context context, String eventId, String label, long durationTime) {
		Map<String, String> labelMap = new HashMap<String, String>();
		labelMap.put(TAG, label);
		eventMangaer.recordEvent(context, eventId, durationTime, null, labelMap);
	}

	public static void onEventDuration(Context context, String eventId, Map<String, String> params,
			long durationTime) {
		eventMangaer.recordEvent(context, eventId, durationTime, null, params);
	}

	/**
	 * Begin calls ignore the context and do not initialize the manager, so the matching end call,
	 * which does, must carry a non-null context.
	 */
	public static void onEventBegin(Context context, String eventId) {
		eventMangaer.beginEvent(eventId, null, null);
	}

	public static void onEventEnd(Context context, String eventId) {
		eventMangaer.endEvent(context, eventId, null, null);
	}

	public static void onEventBegin(Context context, String eventId, String label) {
		Map<String, String> labelMap = new HashMap<String, String>();
		labelMap.put(TAG, label);
		eventMangaer.beginEvent(eventId, null, labelMap);
	}

	public static void onEventEnd(Context context, String eventId, String label) {
		Map<String, String> labelMap = new HashMap<String, String>();
		labelMap.put(TAG, label);
		eventMangaer.endEvent(context, eventId, null, labelMap);
	}

	public static void onKVEventBegin(Context context, String eventId,
			Map<String, String> map) {
		eventMangaer.beginEvent(eventId, null, map);
	}

	public static void onKVEventEnd(Context context, String eventId,
			Map<String, String> map) {
		eventMangaer.endEvent(context, eventId, null, map);
	}

	/**
	 * Sets the static session gap used by every later resume of the shared manager, though an
	 * instance is needed to call it.
	 */
	public void setSessionContinueMillis(long sessionMillis) {
		EventManager.sessionContinueMillis = sessionMillis;
	}

	/**
	 * Persisted only; the in-memory interval changes when loadConfig runs, and a stored server
	 * interval takes precedence.
	 */
	public static void setReportTimeInterval(Context context, long millis) {
		ReportConfig.setLocalReportInterval(context, millis);
	}

	public static void updateOnlineConfig(Context context) {
		ReportConfig.fetchOnlineConfig(context);
	}

	public static String getConfigParams(Context context, String key) {
		return "";
	}

	public static void setAppKey(String appKey) {
		DeviceInfo.appKey = appKey;
	}
}
