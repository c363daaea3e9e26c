/*
 * Implementers supply only doInBackground and onPostExecute; the default methods forward LoadJob's
 * two steps to them. A class that overrides load or onLoaded bypasses these two.
 */
package com.letv.tvos.statistics.application;

/**
 * The SDK's background work under the names its tasks write: doInBackground is the LoadJob's
 * load and onPostExecute its onLoaded, so LoaderTask runs these tasks as they are.
 */
public interface BackgroundTask<T> extends LoadJob<T> {
        T doInBackground();
        
        void onPostExecute(T result);
        
        @Override
        default T load() {
                return doInBackground();
        }
        
        @Override
        default void onLoaded(T result) {
                onPostExecute(result);
        }
}
