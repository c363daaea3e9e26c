package com.letv.tvos.statistics.util;

import com.letv.tvos.statistics.LetvLog;
import com.letv.tvos.statistics.application.network.IRequest;
import com.letv.tvos.statistics.application.network.RequestCallback;
import com.letv.tvos.statistics.model.ProofTimeModel;

/**
 * Handles the proof-time response. On success it passes the server time to TimeSync.adjustOffset
 * and marks the sync as done. On failure it resets the state to not synced.
 */
final class TimeSyncCallback implements RequestCallback<ProofTimeModel> {

    @Override
    public void onSuccess(IRequest<ProofTimeModel> request) {
        ProofTimeModel model = request.getResponse().getData();
        if (model != null) {
            // Local time is read when the response is handled, so network delay becomes part of
            // the offset. The 30-minute threshold absorbs that delay.
            TimeSync.adjustOffset(model.getCurrentTime(), System.currentTimeMillis());
        }
        /** 时间校准成功 */
        LetvLog.debug("TimeSyncUtil", "时间校准成功");
        // The state becomes 2 even when the model is null. In that case the offset is left
        // unchanged.
        TimeSync.syncState = 2;
    }

    @Override
    public void onFailure(String body) {
        /** 时间校准失败 */
        LetvLog.debug("TimeSyncUtil", "时间校准失败");
        // Resetting to 0 lets a later time change broadcast start a new attempt.
        TimeSync.syncState = 0;
    }
}
