/*
 * Three endpoint constants sharing one host and path prefix: configuration, batched event upload
 * and the time sync. Changing the host moves all three at once.
 */
package com.letv.tvos.statistics.application.network;

/**
 * The statistics services. The host is under the reserved .example domain: runs and tests reach a
 * local stand-in through the JVM's http.proxyHost/http.proxyPort.
 */
public final class ApiUrl {
        public static final String CONFIGURATION = "http://stat.tvsdk.example/statistics/config";
        public static final String BATCH_REPORT = "http://stat.tvsdk.example/statistics/batch";
        public static final String PROOF_TIME = "http://stat.tvsdk.example/statistics/time";
}
