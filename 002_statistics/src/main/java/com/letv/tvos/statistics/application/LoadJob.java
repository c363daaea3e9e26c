/*
 * Two-step job: one step produces a result, and the other consumes it.
 */
package com.letv.tvos.statistics.application;

/**
 * What LoaderTask runs: load on the shared pool, then onLoaded with its result on the main thread.
 */
public interface LoadJob<T> {
        T load();
        
        void onLoaded(T result);
}
