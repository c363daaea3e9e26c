/*
 * Holds the report policy, report interval and debug flag as static fields and persists local and
 * server overrides in one private SharedPreferences file. loadConfig reads stored values back into
 * the static fields, preferring server values over local ones, so the local setters take effect
 * only at the next loadConfig. fetchOnlineConfig asks the server for configuration and lets
 * ConfigLoadCallback store the interval.
 */
package com.letv.tvos.statistics;

import android.content.Context;
import android.content.SharedPreferences;

import com.letv.tvos.statistics.application.RequestDispatcher;
import com.letv.tvos.statistics.application.network.IRequest;
import com.letv.tvos.statistics.application.network.RequestFactory;
import com.letv.tvos.statistics.application.network.RequestType;

import java.util.HashMap;
import java.util.Map;

public final class ReportConfig {

	/**
	 * Real time until loadConfig replaces it; with nothing stored, loadConfig sets the interval
	 * policy.
	 */
	public static int reportPolicy = LetvEventAgent.REPORT_POLICY_REAL_TIME;

	public static boolean debugMode = false;

	/**
	 * Default of 300000 ms, five minutes; loadConfig uses the current value as its last fallback.
	 */
	public static long reportTimeInterval = 1000L * 60 * 5;

	public static void setLocalReportInterval(Context context, long milliseconds) {
		if (context != null) {
			SharedPreferences sharedPreferences = context.getSharedPreferences("com_letv_statistics_config.xml",
					Context.MODE_PRIVATE);
			if (sharedPreferences != null) {
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putLong("reportTimeIntervalLocals", milliseconds);
				// commit writes to storage before returning.
				editor.commit();
			}
		} else {
			LetvLog.error(LetvEventAgent.TAG, "context should not be null");
		}
	}

	/**
	 * Called from ConfigLoadCallback with the server interval already in milliseconds; unlike the
	 * other setters it has no null check on context.
	 */
	public static void setServerReportInterval(Context context, long milliseconds) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("com_letv_statistics_config.xml",
				Context.MODE_PRIVATE);
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putLong("reportTimeIntervalServer", milliseconds);
			editor.commit();
		}

	}

	public static void setLocalReportPolicy(Context context, int policy) {
		if (context != null) {
			SharedPreferences sharedPreferences = context.getSharedPreferences("com_letv_statistics_config.xml",
					Context.MODE_PRIVATE);
			if (sharedPreferences != null) {
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putInt("localReportPolicy", policy);
				editor.commit();
			}
		} else {
			LetvLog.error(LetvEventAgent.TAG, "context should not be null");
		}
	}

	public static void loadConfig(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("com_letv_statistics_config.xml",
				Context.MODE_PRIVATE);
		int policy;
		if (sharedPreferences != null) {
			// Lookup order is server policy, then local policy, then the interval policy; e.g. a
			// stored local 3 with no server entry gives 3.
			policy = sharedPreferences.getInt("serverReportPolicy", sharedPreferences.getInt("localReportPolicy", LetvEventAgent.REPORT_POLICY_INTERVAL));
		} else {
			policy = LetvEventAgent.REPORT_POLICY_INTERVAL;
		}
		reportPolicy = policy;

		long interval;
		if (sharedPreferences != null) {
			// Same precedence for the interval, with the current in-memory value as last fallback,
			// so a repeated call keeps the last loaded value when nothing is stored.
			interval = sharedPreferences.getLong("reportTimeIntervalServer",
					sharedPreferences.getLong("reportTimeIntervalLocals", reportTimeInterval));
		} else {
			interval = 2L;
		}
		reportTimeInterval = interval;
	}

	/**
	 * get debug mode
	 */
	public static boolean isDebugMode() {
		return debugMode;
	}

	/**
	 * Requests the online configuration and stores the report interval it returns.
	 */
	public static void fetchOnlineConfig(Context context) {
		// Builds a configuration request carrying three type parameters and dispatches it with a
		// ConfigLoadCallback bound to this context; a null context only logs an error.
		if (context != null) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("config", RequestType.configType);
			params.put("batch", RequestType.batchType);
			params.put("time", RequestType.timeType);
			IRequest request = RequestFactory.getInstance().createConfiguration(params);
			RequestDispatcher.getInstance().execute(request, new ConfigLoadCallback(context));
		} else {
			LetvLog.error(LetvEventAgent.TAG, "context should not be null");
		}

	}
}
