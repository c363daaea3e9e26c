/*
 * Callback contract used by HttpRequestAsyncTask on the main thread: success when a response
 * object was produced, failure with the raw body and a mapped error code.
 */
package com.letv.tvos.paysdk.application.network;

public interface OnNetworkCompleteListener<T> {
    /**
     * request and response success
     * @param request
     * @param originData
     */
    public void onNetworkCompleteSuccess(IRequest<T> request, String originData);

    /**
     * request and response failed
     * @param request
     * @param originData
     */
    public void onNetworkCompleteFailed(IRequest<T> request,String originData,int errorCode);
}
