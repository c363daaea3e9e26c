/*
 * Single shared dispatcher that runs each request as a new HttpRequestAsyncTask on one of two
 * executors. start uses a six-thread pool, so up to six requests run at once. startInSingle uses
 * one worker thread, so those requests run one at a time in submission order. Both attach the
 * listener first so the task can reach it when it finishes.
 */
package com.letv.tvos.paysdk.application.network;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpRequestManager {
	private ExecutorService executorService;
	private ExecutorService singleThreadScheduledExecutor;

	public void init() {
		executorService = Executors.newFixedThreadPool(6);
		singleThreadScheduledExecutor = Executors.newSingleThreadScheduledExecutor();
	}

	public void start(IRequest<?> request, OnNetworkCompleteListener<?> onNetWorkCompleteListener) {
		request.setOnNetworkCompleteListener(onNetWorkCompleteListener);
		HttpRequestAsyncTask asyncTask = new HttpRequestAsyncTask();
		asyncTask.executeOnExecutor(executorService, request);
	}

	public void startInSingle(IRequest<?> request, OnNetworkCompleteListener<?> onNetWorkCompleteListener) {
		request.setOnNetworkCompleteListener(onNetWorkCompleteListener);
		HttpRequestAsyncTask asyncTask = new HttpRequestAsyncTask();
		asyncTask.executeOnExecutor(singleThreadScheduledExecutor, request);
	}

	private static HttpRequestManager httpRequestManager = null;

	/**
	 * Created lazily under the class lock, and the constructor calls init, so both executors exist
	 * before any start call.
	 */
	public synchronized static HttpRequestManager getInstance() {
		if (httpRequestManager == null) {
			httpRequestManager = new HttpRequestManager();
		}
		return httpRequestManager;
	}

	private HttpRequestManager() {
		init();
	}
}
