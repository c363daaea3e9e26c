/*
 * Pairs request data that never changes after building with a few mutable slots that are filled
 * while the request runs. The constructor copies every setting from a RequestBuilder, including a
 * response and payload preset there, so a request can only be created in this package. Method,
 * URL, body, type, params, parser and cache flag are final. The callback, response, status code
 * and extra value can change later, set by the dispatcher and the task that runs the request.
 */
package com.letv.tvos.statistics.application.network;

import com.letv.tvos.statistics.application.parser.ResponseParser;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * One request, built from a RequestBuilder. HttpRequestTask fills in the status code and the
 * parsed response; the callback is attached by RequestDispatcher. The extra value (set by
 * setEvents) carries what the callback needs back, such as the events a batch holds.
 */
public final class IRequest<T> {
        public enum RequestMethod {
                GET, POST
        }
        
        public enum RequestProtocol {
                HTTP
        }
        
        private final RequestMethod method;
        private final String url;
        private final Object body;
        private final Type responseType;
        private final Map<String, String> params;
        private final ResponseParser<Response<T>> parser;
        private final boolean cacheEnabled;
        /**
         * Not final, so the dispatcher can attach the callback after the request is built.
         */
        private RequestCallback callback;
        private Response<T> response;
        private int statusCode;
        private Object extra;
        
        IRequest(RequestBuilder<T> builder) {
                method = builder.method;
                url = builder.url;
                body = builder.body;
                responseType = builder.responseType;
                params = builder.params;
                parser = builder.parser;
                cacheEnabled = builder.cacheEnabled;
                callback = builder.callback;
                response = builder.response;
                // The builder's payload becomes the initial extra value; setEvents later replaces
                // it.
                extra = builder.payload;
        }
        
        public final RequestMethod getMethod() {
                return method;
        }
        
        public final String getUrl() {
                return url;
        }
        
        public final Object getBody() {
                return body;
        }
        
        public final Type getResponseType() {
                return responseType;
        }
        
        public final Map<String, String> getParams() {
                return params;
        }
        
        public final ResponseParser<Response<T>> getParser() {
                return parser;
        }
        
        public final boolean isCacheEnabled() {
                return cacheEnabled;
        }
        
        @SuppressWarnings("unchecked")
        public final RequestCallback<T> getCallback() {
                return callback;
        }
        
        public final void setCallback(RequestCallback<?> callback) {
                this.callback = callback;
        }
        
        /**
         * Null until it is set, unless the builder supplied one.
         */
        public final Response<T> getResponse() {
                return response;
        }
        
        public final void setResponse(Response<T> response) {
                this.response = response;
        }
        
        public final void setStatusCode(int statusCode) {
                this.statusCode = statusCode;
        }
        
        public final Object getExtra() {
                return extra;
        }
        
        public final void setEvents(Object events) {
                // Replaces any payload that came from the builder.
                this.extra = events;
        }
}
