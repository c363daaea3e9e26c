/*
 * Holds process-wide settings shared across the SDK, plus a table of error codes with short keys
 * and readable messages. LetvPay.initSDK sets isStvPlatform on every call, and that flag picks
 * which manifest meta-data names are read when the keys load. LetvPay also records soFilePath and
 * soFileExists while it checks the bundled native library. All fields are plain mutable statics,
 * so they carry no synchronization.
 */
package com.letv.tvos.paysdk;

public final class AppConfig {
    /** 打印开关 */
    public static boolean isDebug = false;

    /** 是否是STV平台 */
    public static boolean isStvPlatform = false;

    /** 基本路径 */
    public static String basePath = "/letvPay/";

    /** 渠道号 */
    public static String channelCodeKey = "channelCode";

    /** 类型代码 */
    public static String typeCodeKey = "typeCode";

    /** 超时时间 */
    public static long cacheTimeout = 5 * 60 * 1000;

    /** SO文件路径 */
    public static String soFilePath;

    /**
     * Set to true by LetvPay once the copied library matches the asset size. While it is true, the
     * size comparison is skipped on later checks.
     */
    public static boolean soFileExists = false;

    /**
     * Each constant pairs a numeric code with a dotted description key and a readable detail text.
     * The 4000-4009 range covers request-validation errors, while 401 and 500 reuse the HTTP
     * status numbers.
     */
    public static enum ErrorInfo {

        STATE_CODE400_APPKEY_EMPTY(4000, "appKey.empty", "appKey为空"),

        STATE_CODE400_INVALID_ITEM_QUANTITY(4001, "invalid.item.quantity",
                "商品数量不符合规范"),

        STATE_CODE400_APPKEY_NOT_FOUND(4002, "appKey.not.found", "找不到appKey"),

        STATE_CODE400_INVALID_SKU(4003, "invalid.sku", "sku不符合规范"),

        STATE_CODE400_INVALID_PRODUCT_STATUS(4004, "invalid.product.status",
                "商品已不存在"),

        STATE_CODE400_MARKETNAME_EMPTY(4005, "marketName.empty", "商品market名字为空"),

        STATE_CODE400_INVALID_PRICE(4006, "invalid.price", "价格不符合规范"),

        STATE_CODE400_NEED_SKU_EXTERNALPRODUCTID(4007,
                "need.sku.externalProductId", "还需要额外的sku,ProductId"),

        STATE_CODE400_APPKEY_UNMATCH(4008, "appkey.unmatch", "appKey不匹配"),

        STATE_CODE400_INVALID_PAYMENT(4009, "invalid.payment", "支付方式不存在"),
        // 用户付款流程中断时返回
        STATE_CODE_USER_GIVEUP(6000, "", "用户放弃支付"),

        // 支付sdk前期准备中失败
        STATE_CODE_LOAD_DATA_FAILED(9000, "", "支付sdk前期准备中失败"),

        // 权限验证失败
        STATE_CODE401(401, "401.error", "用户授权失败"),

        STATE_CODE500(500, "server.error", "服务器端错误");

        /**
         * The code returned by getErrorCode, for example 4003 for STATE_CODE400_INVALID_SKU.
         */
        private int code;

        private String description;

        private String detailDescription;

        private ErrorInfo(int code, String description, String detailDescription) {
            this.code = code;
            this.description = description;
            this.detailDescription = detailDescription;
        }

        public int getErrorCode() {
            return code;
        }

        public String getErrorDesc() {
            return description;
        }

        public String getDetailDesc() {
            return detailDescription;
        }
    };
}
