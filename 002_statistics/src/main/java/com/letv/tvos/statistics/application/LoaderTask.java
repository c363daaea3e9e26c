/*
 * Runs a LoadJob's load on the shared ThreadPoolManager pool, then passes the result to that job's
 * onLoaded on the main thread.
 */
package com.letv.tvos.statistics.application;

import android.os.AsyncTask;

public final class LoaderTask<T> extends AsyncTask<LoadJob<T>, Object, T> {
        private LoadJob<T> callback;
        
        @Override
        protected final T doInBackground(LoadJob<T>... params) {
                // The job is kept in a field so that onPostExecute can reach it. A null job gives
                // a null result, and onLoaded is not called.
                callback = params[0];
                
                if (callback != null) {
                        return callback.load();
                } else {
                        return null;
                }
        }
        
        @Override
        protected final void onPostExecute(T result) {
                super.onPostExecute(result);
                
                if (callback != null) {
                        callback.onLoaded(result);
                        callback = null;
                }
        }
        
        /**
         * Like any AsyncTask, an instance can be started only once, so each load needs a new
         * LoaderTask.
         */
        public final void load(LoadJob<T> callback) {
                executeOnExecutor(ThreadPoolManager.getInstance().getExecutor(), callback);
        }
}
