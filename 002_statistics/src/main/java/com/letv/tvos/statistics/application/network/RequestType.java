/*
 * Holds the three service names as aliases of the ApiUrl constants, so a request names each
 * service by the same value its endpoint uses.
 */
package com.letv.tvos.statistics.application.network;

/**
 * The services the configuration request asks about, sent under "urls".
 */
public final class RequestType {
        public static final String configType = ApiUrl.CONFIGURATION;
        public static final String batchType = ApiUrl.BATCH_REPORT;
        public static final String timeType = ApiUrl.PROOF_TIME;
}
