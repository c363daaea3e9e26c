/*
 * Handles the server's reply to a batch upload started by EventPayloadBuilder. Any parsed reply
 * removes the uploaded events through the builder's EventManager, and then sends message 100 to
 * the manager's handler. A transport failure only logs and sends message 101.
 */
package com.letv.tvos.statistics;

import com.letv.tvos.statistics.application.network.IRequest;
import com.letv.tvos.statistics.application.network.RequestCallback;
import com.letv.tvos.statistics.model.BatchReportModel;

import java.util.List;

final class BatchUploadCallback implements RequestCallback<BatchReportModel> {
    final EventPayloadBuilder owner;

    BatchUploadCallback(EventPayloadBuilder _owner) {
        this.owner = _owner;
    }

    @Override
    public final void onSuccess(IRequest<BatchReportModel> request) {
        BatchReportModel batchReportModel;
        // Both the response and its data must be present. If either is missing, nothing is
        // deleted, but message 100 is still sent below.
        if (request.getResponse() != null && (batchReportModel = request.getResponse().getData()) != null) {
            // The events to delete come from the request's extra value, cast without a check to a
            // raw List.
            List list = (List) request.getExtra();
            // Zero and non-zero codes both pass the list to deleteEvents, so a rejected batch is
            // handled the same as an accepted one here.
            if (batchReportModel.getCode() == 0) {
                LetvLog.debug("Net :LetvEventAgent", "\u6210\u529f\u4e0a\u62a5" + list.size() + "\u6761\u6570\u636e");
                this.owner.eventManager.deleteEvents(list);
            } else {
                LetvLog.warn(LetvEventAgent.TAG, "\u6570\u636e\u4e0a\u62a5\u5931\u8d25 \u5931\u8d25\u539f\u56e0" + batchReportModel.getDesc());
                this.owner.eventManager.deleteEvents(list);
            }
        }
        this.owner.eventManager.handler.sendEmptyMessage(100);
    }

    @Override
    public final void onFailure(String body) {
        LetvLog.warn(LetvEventAgent.TAG, "\u6570\u636e\u4e0a\u62a5\u5931\u8d25\u53ef\u80fd\u662f\u7f51\u7edc\u51fa\u9519" + body);
        // Nothing is deleted on this path, so the stored events remain for a later upload.
        this.owner.eventManager.handler.sendEmptyMessage(101);
    }
}
