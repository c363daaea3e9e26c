/*
 * Builds the three POST requests this module sends: configuration, batch report and proof time.
 * Each uses HTTP, retryCount 1, caching off and its own parser. The configuration and batch report
 * bodies start from the same device and app fields that HttpRequestTask also sends as headers,
 * then add their own data. HttpRequestTask later serializes the map with Gson as the JSON body.
 * The factory is a lazily created singleton and keeps no state of its own.
 */
package com.letv.tvos.statistics.application.network;

import com.letv.tvos.statistics.application.network.IRequest.RequestMethod;
import com.letv.tvos.statistics.application.network.IRequest.RequestProtocol;
import com.letv.tvos.statistics.model.BatchReportModel;
import com.letv.tvos.statistics.model.ConfigurationModel;
import com.letv.tvos.statistics.model.ProofTimeModel;
import com.letv.tvos.statistics.util.DeviceInfo;
import com.letv.tvos.statistics.util.StringUtil;
import com.letv.tvos.statistics.util.TimeSync;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class RequestFactory {
        private static RequestFactory instance = null;
        
        private RequestFactory() {
                // do nothing
        }
        
        /**
         * Synchronized so that concurrent first calls still create a single instance.
         */
        public static synchronized RequestFactory getInstance() {
                if (instance == null) {
                        instance = new RequestFactory();
                }
                
                return instance;
        }
        
        
        /**
         * The map argument is sent as it is under "urls". "dvt" holds the device clock in
         * milliseconds when the request is built, not when it is sent.
         */
        public final IRequest<ConfigurationModel> createConfiguration(Map<String, String> map) {
                Map<String, Object> body = new HashMap<String, Object>();
                addCommonParams(body);
                body.put("dvt", System.currentTimeMillis());
                body.put("urls", map);
                
                return new RequestBuilder<ConfigurationModel>().method(RequestMethod.POST)
                                .protocol(RequestProtocol.HTTP).url(ApiUrl.CONFIGURATION).retryCount(1).body(body)
                                .cacheEnabled(false).parser(new ConfigurationParser(this)).build();
        }
        
        /**
         * Each of the five lists is placed under its own key as a reference, not a copy. A change
         * to a list before the task serializes the body is therefore sent, and a null list is put
         * as null.
         */
        public final IRequest<BatchReportModel> createBatchReport(ArrayList<Map<String, String>> startsFields,
                        ArrayList<Map<String, String>> durFields, ArrayList<Map<String, String>> jumpFields,
                        ArrayList<Map<String, Object>> eventFields, ArrayList<Map<String, String>> crashFields) {
                Map<String, Object> body = new HashMap<String, Object>();
                addCommonParams(body);
                body.put("wfmac", DeviceInfo.wlanMac);
                body.put("wdmac", DeviceInfo.ethMac);
                body.put("udid", DeviceInfo.macAddress);
                body.put("dn", DeviceInfo.model);
                body.put("dvt", System.currentTimeMillis());
                // "dvt" and "pvt" are read one right after the other: the first from the device
                // clock and the second from TimeSync.
                body.put("pvt", TimeSync.getCurrentTime());
                body.put("ro", DeviceInfo.screenResolution);
                body.put("startups", startsFields);
                body.put("durs", durFields);
                body.put("pjumps", jumpFields);
                body.put("cevents", eventFields);
                body.put("crashs", crashFields);
                
                return new RequestBuilder<BatchReportModel>().method(RequestMethod.POST)
                                .protocol(RequestProtocol.HTTP).url(ApiUrl.BATCH_REPORT).retryCount(1).body(body)
                                .cacheEnabled(false).parser(new BatchReportParser(this)).build();
        }
        
        /**
         * Unlike the other two requests, this body holds only the given mac and sessionId, with no
         * common fields. The response type is set as well as the parser, but HttpRequestTask uses
         * the parser whenever one is set.
         */
        public final IRequest<ProofTimeModel> createProofTime(String mac, String sessionId) {
                Map<String, Object> body = new HashMap<String, Object>();
                body.put("mac", mac);
                body.put("sessionId", sessionId);
                
                return new RequestBuilder<ProofTimeModel>().method(RequestMethod.POST)
                                .protocol(RequestProtocol.HTTP).url(ApiUrl.PROOF_TIME).retryCount(1).body(body)
                                .responseType((new ProofTimeType(this)).getType()).cacheEnabled(false)
                                .parser(new ProofTimeParser(this)).build();
        }
        
        
        /**
         * Copies DeviceInfo's static fields into the body. Most strings pass through nullToEmpty,
         * but imei, sn, channel and brand are put as read. os and letv are put as numbers, while
         * the headers send them as strings.
         */
        private static void addCommonParams(Map<String, Object> fields) {
                String sv = DeviceInfo.sdkVersion;
                String sdkver = DeviceInfo.productId;
                String mac = DeviceInfo.macAddress;
                // A platformType that is not a decimal integer makes parseInt throw
                // NumberFormatException, so the create method throws before any request is built.
                int os = Integer.parseInt(DeviceInfo.platformType);
                String osver = String.valueOf(DeviceInfo.sdkInt);
                String appkey = DeviceInfo.appKey;
                String appver = DeviceInfo.versionName;
                String pn = DeviceInfo.packageName;
                int letv = DeviceInfo.letvBoxFlag;
                String hwBrand = DeviceInfo.brand;
                String hwDevice = DeviceInfo.device;
                String hwModel = DeviceInfo.model;
                String hwHardware = DeviceInfo.hardware;
                String hwId = DeviceInfo.buildId;
                String hwSerial = DeviceInfo.serialNumber;
                String ro = DeviceInfo.screenResolution;
                String nt = DeviceInfo.statusFlag;
                String channel = DeviceInfo.channelName;
                String bundle = DeviceInfo.systemAppFlag;
                String sessionId = DeviceInfo.uuid;
                
                String imei = DeviceInfo.imei;
                String simSerialNumber = DeviceInfo.simSerialNumber;
                fields.put("imei", imei);
                fields.put("sn", simSerialNumber);
                fields.put("sv", StringUtil.nullToEmpty(sv));
                fields.put("sdkver", StringUtil.nullToEmpty(sdkver));
                fields.put("mac", StringUtil.nullToEmpty(mac));
                fields.put("os", os);
                fields.put("osver", StringUtil.nullToEmpty(osver));
                fields.put("appkey", StringUtil.nullToEmpty(appkey));
                fields.put("appver", StringUtil.nullToEmpty(appver));
                fields.put("pn", StringUtil.nullToEmpty(pn));
                fields.put("letv", letv);
                fields.put("hwBrand", StringUtil.nullToEmpty(hwBrand));
                fields.put("hwDevice", StringUtil.nullToEmpty(hwDevice));
                fields.put("hwModel", StringUtil.nullToEmpty(hwModel));
                fields.put("hwHardware", StringUtil.nullToEmpty(hwHardware));
                fields.put("hwId", StringUtil.nullToEmpty(hwId));
                fields.put("hwSerial", StringUtil.nullToEmpty(hwSerial));
                fields.put("ro", StringUtil.nullToEmpty(ro));
                fields.put("nt", StringUtil.nullToEmpty(nt));
                // "channel" and "brand" both hold channelName, unlike the brand header, which uses
                // String.valueOf on it.
                fields.put("channel", channel);
                fields.put("brand", channel);
                fields.put("bundle", StringUtil.nullToEmpty(bundle));
                fields.put("sessionId", StringUtil.nullToEmpty(sessionId));
        }
}
