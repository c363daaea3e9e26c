/*
 * Handles the reply to the online configuration request: a reply carrying data updates the report
 * interval both in shared preferences and in memory, while a failure only logs a warning.
 */
package com.letv.tvos.statistics;

import android.content.Context;

import com.letv.tvos.statistics.application.network.IRequest;
import com.letv.tvos.statistics.application.network.RequestCallback;
import com.letv.tvos.statistics.model.ConfigurationModel;

final class ConfigLoadCallback implements RequestCallback<ConfigurationModel> {

	private final Context context;

	ConfigLoadCallback(Context context) {
		this.context = context;
	}

	@Override
	public final void onSuccess(IRequest<ConfigurationModel> request) {
		if (request.getResponse() != null) {
			ConfigurationModel configurationModel = request.getResponse().getData();
			if (configurationModel != null) {
				// The server value is multiplied by 1000, so 300 becomes 300000 ms; it is
				// persisted for later loadConfig calls and also applied at once below.
				ReportConfig.setServerReportInterval(context, configurationModel.getLogInterval() * 1000L);
				ReportConfig.reportTimeInterval = configurationModel.getLogInterval() * 1000L;
			}
		}
	}

	@Override
	public final void onFailure(String body) {
		LetvLog.warn(LetvEventAgent.TAG, "load config file failed");
	}
}
