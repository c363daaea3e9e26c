/*
 * Carries one server call from construction to result. Builder writes the settings straight into a
 * single instance, and start hands that instance and its listener to HttpRequestManager. The HTTP
 * code, the parsed object and the network-failure flag then land in the result fields, which start
 * out as 0, null and false. After create has returned, only tag, the listener and those results
 * have setters.
 */
package com.letv.tvos.paysdk.application.network;

import com.letv.tvos.paysdk.application.parser.BaseParser;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * One request to the pay server, built by RequestMaker and run by HttpRequestManager. After the
 * run it holds the HTTP code, the parsed response object and whether the network failed.
 */
public class IRequest<T> {

	public enum RequestMethod {
		GET, POST
	}

	public enum RequestProtocol {
		HTTP
	}

	/**
	 * GET unless the builder sets another method.
	 */
	private RequestMethod requestMethod = RequestMethod.GET;

	private RequestProtocol requestProtocol = RequestProtocol.HTTP;

	private String urlString;

	private int retryNumber;

	private Map<String, String> paramsMap;

	private Object postObject;

	private Type modelType;

	private boolean useCustomRules;

	/**
	 * The bound ties the parser's IResponse to this request's T, so the entity it yields fits
	 * responseObject without a cast.
	 */
	private BaseParser<? extends IResponse<T>> parser;

	private Object tag;

	private T responseObject;

	private int httpCode;

	private boolean netException;

	/**
	 * Wildcard-typed, so any listener can be stored; start passes it on as is, and the checkers
	 * set themselves with a matching type argument.
	 */
	private OnNetworkCompleteListener<?> onNetworkCompleteListener;

	/**
	 * Private, so instances only come from Builder.
	 */
	private IRequest() {
	}

	/**
	 * Runs the request on HttpRequestManager's pool with the listener set on this request.
	 */
	public void start() {
		// The listener is read when start runs, so it has to be set before this call, as both
		// checkers do.
		HttpRequestManager.getInstance().start(this, onNetworkCompleteListener);
	}

	public RequestMethod getRequestMethod() {
		return requestMethod;
	}

	public String getUrlString() {
		return urlString;
	}

	public Map<String, String> getParamsMap() {
		return paramsMap;
	}

	public Object getPostObject() {
		return postObject;
	}

	public Type getModelType() {
		return modelType;
	}

	public boolean isUseCustomRules() {
		return useCustomRules;
	}

	public BaseParser<? extends IResponse<T>> getParser() {
		return parser;
	}

	public Object getTag() {
		return tag;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public T getResponseObject() {
		return responseObject;
	}

	public void setResponseObject(T responseObject) {
		this.responseObject = responseObject;
	}

	public int getHttpCode() {
		return httpCode;
	}

	public void setHttpCode(int httpCode) {
		this.httpCode = httpCode;
	}

	public boolean getNetException() {
		return netException;
	}

	public void setNetException(boolean netException) {
		this.netException = netException;
	}

	public OnNetworkCompleteListener<?> getOnNetworkCompleteListener() {
		return onNetworkCompleteListener;
	}

	public void setOnNetworkCompleteListener(OnNetworkCompleteListener<?> onNetworkCompleteListener) {
		this.onNetworkCompleteListener = onNetworkCompleteListener;
	}

	public static class Builder<T> {
		/**
		 * One Builder fills one request in place and create returns that same object, so builder
		 * calls made after create still change the request already handed out.
		 */
		private final IRequest<T> request = new IRequest<T>();

		public Builder<T> setRequestMethod(RequestMethod requestMethod) {
			request.requestMethod = requestMethod;
			return this;
		}

		public Builder<T> setRequestProtocol(RequestProtocol requestProtocol) {
			request.requestProtocol = requestProtocol;
			return this;
		}

		public Builder<T> setUrlString(String urlString) {
			request.urlString = urlString;
			return this;
		}

		public Builder<T> setRetryNumber(int retryNumber) {
			request.retryNumber = retryNumber;
			return this;
		}

		public Builder<T> setParamsMap(Map<String, String> paramsMap) {
			request.paramsMap = paramsMap;
			return this;
		}

		public Builder<T> setModelType(Type modelType) {
			request.modelType = modelType;
			return this;
		}

		public Builder<T> setUseCustomRules(boolean useCustomRules) {
			request.useCustomRules = useCustomRules;
			return this;
		}

		public Builder<T> setParser(BaseParser<? extends IResponse<T>> parser) {
			request.parser = parser;
			return this;
		}

		public IRequest<T> create() {
			return request;
		}
	}
}
