/*
 * Sends each request through a new HttpRequestTask on its own fixed pool of six threads, which is
 * separate from ThreadPoolManager's pool. Before starting the task it binds the callback that the
 * task calls on the main thread when the request finishes.
 */
package com.letv.tvos.statistics.application;

import com.letv.tvos.statistics.application.network.HttpRequestTask;
import com.letv.tvos.statistics.application.network.IRequest;
import com.letv.tvos.statistics.application.network.RequestCallback;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class RequestDispatcher {
        private static RequestDispatcher instance = null;
        
        private ExecutorService executor;
        
        private RequestDispatcher() {
                executor = Executors.newFixedThreadPool(6);
        }
        
        public static synchronized RequestDispatcher getInstance() {
                if (instance == null) {
                        instance = new RequestDispatcher();
                }
                
                return instance;
        }
        
        /**
         * The callback must be set before the task starts, because HttpRequestTask reads it from
         * the request in onPostExecute. As with any AsyncTask start, call this from the main
         * thread.
         */
        public final void execute(IRequest<?> request, RequestCallback<?> callback) {
                request.setCallback(callback);
                
                HttpRequestTask task = new HttpRequestTask();
                task.executeOnExecutor(executor, request);
        }
}
