/*
 * Sends one IRequest over HTTP off the main thread and reports the outcome back on the main
 * thread. doInBackground may sign the parameter map. It then builds a GET query or a POST body,
 * executes it on a shared client, records the status code, and turns a 200 body into the response
 * object. onPostExecute calls the listener: success whenever a response object was set, otherwise
 * failure with a code mapped from the error body. responseBody carries the raw text between the
 * two phases.
 */
package com.letv.tvos.paysdk.application.network;

import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.letv.tvos.paysdk.AppConfig;
import com.letv.tvos.paysdk.LetvPay;
import com.letv.tvos.paysdk.application.network.IRequest.RequestMethod;
import com.letv.tvos.paysdk.application.util.CryptoUtil;
import com.letv.tvos.paysdk.application.util.AppUtil;
import com.letv.tvos.paysdk.appmodule.pay.model.NetErrorModel;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpRequestAsyncTask extends AsyncTask<IRequest<?>, Void, IRequest<?>> {
	private static final int REQUEST_TIME_OUT = 15000;
	private static final int RESPONSE_TIME_OUT = 15000;
	/**
	 * One client is shared by every task and configured once, in the static block, with 15000 ms
	 * connect and socket-read timeouts.
	 */
	private static AndroidHttpClient httpClient = null;
	/**
	 * Written in doInBackground and read in onPostExecute. An AsyncTask instance runs only once,
	 * so this holds only this request's body.
	 */
	private String responseBody = null;
	static {
		httpClient = AndroidHttpClient.newInstance("");
		httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, REQUEST_TIME_OUT);
		httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, RESPONSE_TIME_OUT);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	private HttpClient buildHttpClient() {
		return httpClient;
	}

	@Override
	@SuppressWarnings({ "deprecation", "rawtypes", "unchecked" })
	protected IRequest<?> doInBackground(IRequest<?>... params) {
		IRequest request = null;
		try {
			HttpClient httpClient = buildHttpClient();
			request = params[0];
			HttpGet httpGet = null;
			HttpPost httpPost = null;
			String url = request.getUrlString();
			Set<Entry<String, String>> paramsSet = null;
			if (request.getParamsMap() != null) {
				String requestMethod = request.getRequestMethod().name();
				// timestamp and appKey are put into the map before the signature source is built,
				// so the signature covers them. sign is added afterwards and is not part of its
				// own source.
				if (request.isUseCustomRules()) {
					String timeStamp = System.currentTimeMillis() + "";
					request.getParamsMap().put("timestamp", timeStamp);
					String appKey = LetvPay.getAppKey();
					request.getParamsMap().put("appKey", appKey);
					// Sign the parameters with the app's secret key
					String signSource = AppUtil.getSign(requestMethod, url, request.getParamsMap());
					String sign = null;
					try {
						sign = CryptoUtil.encrypt(signSource, LetvPay.getSecretKey());
					} catch (Exception e) {
						e.printStackTrace();
					}
					request.getParamsMap().put("sign", sign);
				}
				paramsSet = request.getParamsMap().entrySet();
			}
			HttpResponse httpResponse = null;
			if (RequestMethod.GET.equals(request.getRequestMethod())) {
				// Builds url?k=v&k=v, URL-encoding only the values, then drops the trailing
				// separator. Example: a=1 and b=x y give url?a=1&b=x+y, in map iteration order.
				// With an empty map only '?' is appended, and deleteCharAt removes it again.
				StringBuilder builder = new StringBuilder(url);
				if (paramsSet != null) {
					builder.append("?");
					for (Entry<String, String> param : paramsSet) {
						builder.append(param.getKey());
						builder.append('=');
						builder.append(URLEncoder.encode(param.getValue(), HTTP.UTF_8));
						builder.append('&');
					}
					builder.deleteCharAt(builder.length() - 1);
				}
				httpGet = new HttpGet(builder.toString());
				httpResponse = httpClient.execute(httpGet);
				if (AppConfig.isDebug) {
					System.out.println("请求方式GET,地址:" + url);
				}
			} else {
				httpPost = new HttpPost(url);
				// A post object takes precedence and is sent as a JSON body, and then the
				// parameter map, signature included, is not sent. Otherwise the map becomes a
				// UTF-8 form body. With neither, the POST has no body.
				if (request.getPostObject() != null) {
					Gson gson = new Gson();
					String json = gson.toJson(request.getPostObject());
					httpPost.setEntity(new StringEntity(json, HTTP.UTF_8));
					httpPost.addHeader("Content-Type", "application/json");
				} else if (paramsSet != null) {
					List<NameValuePair> formParams = new ArrayList<NameValuePair>();
					for (Entry<String, String> param : paramsSet) {
						formParams.add(new BasicNameValuePair(param.getKey(), param.getValue()));
					}
					httpPost.setEntity(new UrlEncodedFormEntity(formParams, HTTP.UTF_8));
				}
				httpResponse = httpClient.execute(httpPost);
				if (AppConfig.isDebug) {
					System.out.println("请求方式POST,地址:" + url);
				}
			}
			// Recorded before branching so the failure callback can fall back to the HTTP status.
			request.setHttpCode(httpResponse.getStatusLine().getStatusCode());
			// On a non-200 status the body is still read for the error-code lookup, but no
			// response object is set, so onPostExecute reports failure.
			if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				HttpEntity he = httpResponse.getEntity();
				responseBody = EntityUtils.toString(he, HTTP.UTF_8);
				if (httpPost != null) {
					httpPost.abort();
				}
				if (httpGet != null) {
					httpGet.abort();
				}
			} else {
				HttpEntity he = httpResponse.getEntity();
				responseBody = EntityUtils.toString(he, HTTP.UTF_8);
				if (AppConfig.isDebug) {
					System.out.println("返回getStatusCode=" + httpResponse.getStatusLine().getStatusCode());
					System.out.println("返回result=" + responseBody);
				}
				Object modelObject = null;
				// A custom parser takes precedence, and its exceptions reach the outer catch and
				// flag a network error. Gson errors are only printed and leave the response object
				// null.
				if (request.getParser() != null) {
					modelObject = request.getParser().parse(responseBody).getEntity();
				} else {
					try {
						modelObject = new Gson().fromJson(responseBody, request.getModelType());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				request.setResponseObject(modelObject);
			}
		} catch (Exception e) {
			e.printStackTrace();
			request.setNetException(true);
		}
		return request;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onPostExecute(IRequest<?> result) {
		super.onPostExecute(result);
		if (result != null && result.getOnNetworkCompleteListener() != null) {
			OnNetworkCompleteListener<Object> onNetworkCompleteListener = (OnNetworkCompleteListener<Object>)result.getOnNetworkCompleteListener();
			if (result.getResponseObject() != null) {
				onNetworkCompleteListener.onNetworkCompleteSuccess((IRequest<Object>) result, responseBody);
			} else {
				onNetworkCompleteListener.onNetworkCompleteFailed((IRequest<Object>) result, responseBody,getDefinedNetWorkStateErrorCode(result.getHttpCode(),responseBody));
			}
		}
	}
	
	/**
	 * Starts from the HTTP status and replaces it only when the body parses as NetErrorModel and
	 * its errorCode equals an ErrorInfo entry's description; the first match wins. Example: status
	 * 500 with a matching errorCode returns that entry's code, while an empty or unparseable body
	 * returns 500.
	 */
	private int getDefinedNetWorkStateErrorCode(int httpErrorCode,String responseBody){
		int code = httpErrorCode;
		if(!TextUtils.isEmpty(responseBody)){
			Gson gson = new Gson();
			NetErrorModel errorModel = null;
			try {
				errorModel = gson.fromJson(responseBody, NetErrorModel.class);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			if (errorModel == null) {
				return code;
			}
			for(int i = 0,k = AppConfig.ErrorInfo.values().length; i < k; i++){
				if(AppConfig.ErrorInfo.values()[i].getErrorDesc().equals(errorModel.errorCode)){
					code = AppConfig.ErrorInfo.values()[i].getErrorCode();
					break;
				}
			}
		}
		return code;
	}
}
