/*
 * Holds the service endpoint URLs. Each request URL is a base address plus a path, and
 * getBasicServiceUrl chooses the base when the class is initialized.
 */
package com.letv.tvos.paysdk.application.network;

import com.letv.tvos.paysdk.AppConfig;

public class UrlSet {
    public final static String URL_BASIC_SERVICE_STV = "http://stv.paysdk.example/hades/api";

    public final static String URL_BASIC_SERVICE_STV_TEST = "http://stv.paysdk.example/hades/api";

    public final static String URL_BASIC_SERVICE = "http://api.paysdk.example/hades/api";

    public final static String URL_BASIC_SERVICE_TEST = "http://203.0.113.10/hades/api";

    /**
     * These URLs are fixed during class initialization, so later changes to AppConfig.isDebug or
     * isStvPlatform affect only direct getBasicServiceUrl calls. The base constants are
     * compile-time literals and are already set when these initializers run.
     */
    public final static String URL_GET_ORDER_INFO = getBasicServiceUrl() + "/order/product";

    public final static String URL_CHECK_PAY_STATE = getBasicServiceUrl() + "/consumer/hasbuy";
    
    public final static String URL_PAYMENT = getBasicServiceUrl() + "/paymentTypes";

    public final static String URL_CHECK_ORDERS_STATE = getBasicServiceUrl() + "/order/status";

    public final static String URL_SET_ORDER_COMPLETION = getBasicServiceUrl() + "/order/completion";

    public final static String URL_CHECK_UNFINISHED_ORDERS_LIST = getBasicServiceUrl() + "/order/list";

    public final static String URL_CHECK_CONSUMER_HAS_BUY = getBasicServiceUrl() + "/consumer/hasbuy";

    /**
     * Debug takes precedence over the STV platform flag, and the default base applies when neither
     * is set.
     */
    public static String getBasicServiceUrl() {
        if (AppConfig.isDebug) {
            return URL_BASIC_SERVICE_TEST;
        } else if(AppConfig.isStvPlatform) {
            return URL_BASIC_SERVICE_STV;
        } else {
            return URL_BASIC_SERVICE;
        }
    }
}
