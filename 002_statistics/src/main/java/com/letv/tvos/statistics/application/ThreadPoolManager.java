/*
 * Lazily creates one process-wide fixed pool of six threads that LoaderTask runs its jobs on.
 * getInstance is synchronized, so concurrent first calls still produce a single instance.
 */
package com.letv.tvos.statistics.application;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ThreadPoolManager {
        private static ThreadPoolManager instance = null;

        private ExecutorService executor;
        
        private ThreadPoolManager() {
                executor = Executors.newFixedThreadPool(6);
        }
        
        public static synchronized ThreadPoolManager getInstance() {
                if (instance == null) {
                        instance = new ThreadPoolManager();
                }
                
                return instance;
        }
        
        /**
         * This class never shuts the pool down, so it lives as long as the process.
         */
        public final ExecutorService getExecutor() {
                return executor;
        }
}
