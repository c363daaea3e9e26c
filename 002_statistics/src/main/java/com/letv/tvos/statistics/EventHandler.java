/*
 * Runs on the looper given at construction and reacts to two message codes that drive uploads of
 * stored events under the launch report policy; any other code is ignored.
 */
package com.letv.tvos.statistics;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class EventHandler extends Handler {

	final EventManager eventManager;

	EventHandler(EventManager eventManager, Looper looper) {
		super(looper);
		this.eventManager = eventManager;
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
			default:
				break;
			case 100:
				eventManager.retryCount = 0;
				if (ReportConfig.reportPolicy == LetvEventAgent.REPORT_POLICY_LAUNCH) {
					eventManager.uploadStoredEvents(true);
				}
				break;
			case 101:
				// retry at most three times under the launch policy
				eventManager.retryCount = eventManager.retryCount + 1;
				// After a 100 message resets the count, the first two 101 messages raise it to 1
				// and 2 and upload; the third makes it 3 and stops.
				if (ReportConfig.reportPolicy == LetvEventAgent.REPORT_POLICY_LAUNCH && eventManager.retryCount < 3) {
					eventManager.uploadStoredEvents(true);
				}
				break;
		}
	}
}
