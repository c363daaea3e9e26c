/*
 * Receives the finished request on success, or the raw reply text, which may be null, on failure.
 */
package com.letv.tvos.statistics.application.network;

public interface RequestCallback<T> {
        void onSuccess(IRequest<T> request);
        void onFailure(String body);
}
