/*
 * Sends one request on a background thread and reports the outcome on the main thread.
 * doInBackground reads the request's URL, params and body and adds a fixed set of device and app
 * headers. It then sends either a GET with the params in the query string, or a POST with a
 * gzipped JSON body or a form body. A 200 reply is read through GzipUtil and turned into a
 * Response, either by the request's parser or by Gson using the request's response type.
 * onPostExecute then decides whether the request succeeded and calls the request's callback.
 */
package com.letv.tvos.statistics.application.network;

import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.letv.tvos.statistics.ReportConfig;
import com.letv.tvos.statistics.application.network.IRequest.RequestMethod;
import com.letv.tvos.statistics.util.DeviceInfo;
import com.letv.tvos.statistics.util.GzipUtil;
import com.letv.tvos.statistics.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;

public final class HttpRequestTask extends AsyncTask<IRequest<?>, Void, IRequest<?>> {
        /**
         * Created once when the class loads and shared by every task, including tasks running at
         * the same time. The empty string is the user agent passed to newInstance. The connect and
         * read timeouts are both 15000 ms, so a stalled server fails a request after about 15 s in
         * either phase.
         */
        private static AndroidHttpClient httpClient;
        
        static {
                httpClient = AndroidHttpClient.newInstance("");
                httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
                                15000);
                httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 15000);
        }
        
        /**
         * Set only after a 200 reply has been read, so it stays null when the status is not 200 or
         * an exception happens first. onPostExecute passes it to onFailure, including for a 200
         * reply whose parse produced no response.
         */
        private String responseBody;
        
        @Override
        protected final void onPreExecute() {
                super.onPreExecute();
        }
        
        @Override
        protected final IRequest<?> doInBackground(IRequest<?>... params) {
                // executeRequest catches every Exception, so this returns the request instead of
                // throwing. If it is called with no requests, requests[0] throws and null is
                // returned.
                return executeRequest(params);
        }
        
        private IRequest<?> executeRequest(IRequest<?>... requests) {
                IRequest thisRequest = null;
                try {
                        HttpClient client;
                        HttpPost httpPost;
                        HttpGet httpGet;
                        String requestUrl;
                        Set<Entry<String, String>> fields;
                        HttpResponse response;
                
                        client = httpClient;
                        httpGet = null;
                        httpPost = null;
                        response = null;
                        // Only the first request is sent; any others passed in are ignored.
                        thisRequest = requests[0];
                        requestUrl = thisRequest.getUrl();
                        fields = null;
                        // With no params, fields stays null, so neither a query string nor a form
                        // body is built.
                        if (thisRequest.getParams() != null) {
                                fields = thisRequest.getParams().entrySet();
                        }
                        
                        
                        // These headers repeat most of RequestFactory's common body fields, with
                        // null values turned into empty strings. They are added to both GET and
                        // POST requests.
                        Map<String, String> headers = new HashMap<String, String>();
                        String sv = DeviceInfo.sdkVersion;
                        String sdkver = DeviceInfo.productId;
                        String mac = DeviceInfo.macAddress;
                        // A non-numeric platformType makes parseInt throw before anything is sent.
                        // The catch below then returns the request, and onFailure later receives a
                        // null body if the request holds no response.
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
                        // String.valueOf turns a null channelName into the text "null", and
                        // nullToEmpty leaves that text unchanged.
                        String brand = String.valueOf(DeviceInfo.channelName);
                        String bundle = DeviceInfo.systemAppFlag;
                        String sessionId = DeviceInfo.uuid;
                        
                        headers.put("sv", StringUtil.nullToEmpty(sv));
                        headers.put("sdkver", StringUtil.nullToEmpty(sdkver));
                        headers.put("mac", StringUtil.nullToEmpty(mac));
                        headers.put("os", String.valueOf(os));
                        headers.put("osver", StringUtil.nullToEmpty(osver));
                        headers.put("appkey", StringUtil.nullToEmpty(appkey));
                        headers.put("appver", StringUtil.nullToEmpty(appver));
                        headers.put("pn", StringUtil.nullToEmpty(pn));
                        headers.put("letv", String.valueOf(letv));
                        headers.put("hwBrand", StringUtil.nullToEmpty(hwBrand));
                        headers.put("hwDevice", StringUtil.nullToEmpty(hwDevice));
                        headers.put("hwModel", StringUtil.nullToEmpty(hwModel));
                        headers.put("hwHardware", StringUtil.nullToEmpty(hwHardware));
                        headers.put("hwId", StringUtil.nullToEmpty(hwId));
                        headers.put("hwSerial", StringUtil.nullToEmpty(hwSerial));
                        headers.put("ro", StringUtil.nullToEmpty(ro));
                        headers.put("nt", StringUtil.nullToEmpty(nt));
                        headers.put("brand", StringUtil.nullToEmpty(brand));
                        headers.put("bundle", StringUtil.nullToEmpty(bundle));
                        headers.put("sessionId", StringUtil.nullToEmpty(sessionId));
                        
                        Set<Entry<String, String>> headFields = headers.entrySet();
                        // Only GET builds a query string. Any other method, including a null one,
                        // takes the POST path.
                        if (RequestMethod.GET.equals(thisRequest.getMethod())) {
                                StringBuilder sb = new StringBuilder(requestUrl);
                                
                                if (fields != null) {
                                        // Keys are appended as they are and values are URL-encoded
                                        // as UTF-8, each pair followed by '&', and deleteCharAt
                                        // drops the final character. For params {q: "a b"} the URL
                                        // becomes url?q=a+b. For an empty map only "?" is
                                        // appended, and the delete removes it, leaving the URL
                                        // unchanged.
                                        sb.append("?");

                                        for (Entry<String, String> field : fields) {
                                                sb.append(field.getKey());
                                                sb.append('=');
                                                sb.append(URLEncoder.encode(field.getValue(), "UTF-8"));
                                                sb.append('&');
                                        }
                                        
                                        sb.deleteCharAt(sb.length() - 1);
                                }
                                
                                httpGet = new HttpGet(sb.toString());
                                
                                for (Entry<String, String> field : headFields) {
                                        httpGet.addHeader(field.getKey(), field.getValue());
                                }
                                response = client.execute(httpGet);
                        } else {
                                httpPost     = new HttpPost(requestUrl);
                                
                                for (Entry<String, String> field : headFields) {
                                        httpPost.addHeader(field.getKey(), field.getValue());
                                }
                                // The body takes priority: if both body and params are set, only
                                // the body is sent and the params are ignored for POST.
                                if (thisRequest.getBody() != null) {
                                        Gson gson = new Gson();
                                        String str = gson.toJson(thisRequest.getBody());
                                        
                                        // In debug mode the JSON is appended to a log file between
                                        // marker lines that carry its hashCode. Errors inside the
                                        // inner try are swallowed, so a write failure there does
                                        // not stop the request.
                                        if (ReportConfig.debugMode) {
                                                RandomAccessFile rf = null;
                                                try {
                                                        File sdcard = new File("mnt/sdcard/log.txt");

                                                        rf = new RandomAccessFile(sdcard, "rw");
                                                        rf.seek(rf.length());
                                                        rf.write(("---------------" + str.hashCode() + "-------------->\n").getBytes());
                                                        rf.write(str.getBytes());
                                                        rf.write(("\n---------------" + str.hashCode() + "-------------->\n").getBytes());
                                                        rf.close();
                                                        rf = null;
                                                } catch (Exception e) {
                                                } finally {
                                                        if (rf != null) rf.close();
                                                }
                                        }
                                        
                                        // gzip the JSON body
                                        byte[] compressed;
                                        // The JSON text is encoded with the platform's default
                                        // charset and gzipped in memory. The GZIP stream must be
                                        // closed before toByteArray, because close writes the
                                        // remaining compressed data and the trailer.
                                        if (str != null && str.length() != 0) {
                                                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                                GZIPOutputStream gzip = new GZIPOutputStream(bos);
                                                gzip.write(str.getBytes());
                                                gzip.close();
                                                compressed = bos.toByteArray();
                                        } else {
                                                compressed = null;
                                        }
                                        // These four headers tell the server that the body is
                                        // gzip-encoded JSON and that a gzip-encoded JSON reply is
                                        // accepted.
                                        httpPost.setEntity(new ByteArrayEntity(compressed)); 
                                        httpPost.addHeader("Content-Type", "application/json");
                                        httpPost.addHeader("Content-Encoding", "gzip");
                                        httpPost.addHeader("Accept", "application/json");
                                        httpPost.addHeader("Accept-Encoding", "gzip");
                                        
                                } else if (fields != null) {
                                        // The field values go into the list as they are;
                                        // UrlEncodedFormEntity URL-encodes them as UTF-8.
                                        List<NameValuePair> postFields = new ArrayList<NameValuePair>(); 
                                        
                                        for (Entry<String, String> field : fields) {
                                                postFields.add(new BasicNameValuePair(field.getKey(), field.getValue()));
                                        }
                                
                                        httpPost.setEntity(new UrlEncodedFormEntity(postFields, "UTF-8"));
                                } 
                                // When the request has neither a body nor params, the POST is sent
                                // with no entity.
                                response = client.execute(httpPost);
                        }
                        
                        // The status code is stored on the request whatever its value, so it can
                        // still be inspected after a failure.
                        thisRequest.setStatusCode(response.getStatusLine().getStatusCode());
                        
                        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                                // Only a 200 reply is read and parsed. A parser set on the request
                                // is used first; otherwise Gson parses with getResponseType, and a
                                // parse error there is printed and leaves object null.
                                responseBody = GzipUtil.readGzipString(response.getEntity().getContent());
                                Object object = null;
                                
                                if (thisRequest.getParser() != null) {
                                        object = thisRequest.getParser().parse(responseBody);
                                } else {
                                        Gson gson    = new Gson();
                                        
                                        try {
                                                object = gson.fromJson(responseBody, thisRequest.getResponseType());
                                        } catch (Exception e) {
                                                e.printStackTrace();
                                        }
                                }
                                
                                // The cast is unchecked: whatever the parser or Gson returned is
                                // stored as the response, and a null object is stored as null.
                                thisRequest.setResponse((Response) object);
                        } else {
                                // For any other status the request is aborted, which releases its
                                // connection without reading the entity.
                                if (httpPost != null) {
                                        httpPost.abort();
                                }
                                if (httpGet != null) {
                                        httpGet.abort();
                                }
                        }
                        return thisRequest;
                } catch (Exception e) {
                        e.printStackTrace();
                        return thisRequest;
                } 
                
        }
        
        @Override
        @SuppressWarnings("unchecked")
        protected final void onPostExecute(IRequest<?> request) {
                super.onPostExecute(request);
                
                // A null request, from the doInBackground case, or a request with no callback is
                // dropped without any call.
                if (request != null && request.getCallback() != null) {
                        RequestCallback<?> callback = request.getCallback();
                        boolean succeeded = false;
                        
                        // With caching on, success also requires the response's own status code to
                        // be 200, so a BatchReportParser result marked -10000 counts as a failure.
                        // With caching off, any non-null response counts as success, whatever its
                        // status.
                        if (request.isCacheEnabled()) {
                                if (request.getResponse() != null && request.getResponse().getStatusCode() == HttpStatus.SC_OK) {
                                        succeeded = true;
                                }
                        } else {
                                if (request.getResponse() != null) {
                                        succeeded = true;
                                }
                        }
                        
                        if (succeeded) {
                                ((RequestCallback<Object>) callback).onSuccess((IRequest<Object>) request);
                                
                        } else {
                                // The failure callback receives only the reply text; the HTTP
                                // status code stays available on the request itself.
                                callback.onFailure(responseBody);
                        }
                        
                }
        }
}
