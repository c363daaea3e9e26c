/*
 * Collects a request's settings through chained setters, each of which returns the same builder.
 * build passes the builder itself to the IRequest constructor. The fields are package-private, so
 * classes in this package such as IRequest can read them.
 */
package com.letv.tvos.statistics.application.network;

import com.letv.tvos.statistics.application.network.IRequest.RequestMethod;
import com.letv.tvos.statistics.application.network.IRequest.RequestProtocol;
import com.letv.tvos.statistics.application.parser.ResponseParser;

import java.lang.reflect.Type;
import java.util.Map;

public final class RequestBuilder<T> {
        int retryCount;
        RequestMethod method;
        RequestProtocol protocol;
        String url;
        Object body;
        Type responseType;
        Map<String, String> params;
        /**
         * params, callback, response and payload have no setter in this class. A built request
         * gets values for them only if code in the package assigns them directly.
         */
        RequestCallback callback;
        ResponseParser<Response<T>> parser;
        Response<T> response;
        boolean cacheEnabled;
        Object payload;
        
        public final RequestBuilder<T> method(RequestMethod method) {
                this.method = method;
                return this;
        }
        
        public final RequestBuilder<T> protocol(RequestProtocol protocol) {
                this.protocol = protocol;
                return this;
        }
        
        public final RequestBuilder<T> url(String url) {
                this.url = url;
                return this;
        }
        
        public final RequestBuilder<T> responseType(Type responseType) {
                this.responseType = responseType;
                return this;
        }
        
        public final RequestBuilder<T> retryCount(int retryCount) {
                this.retryCount = retryCount;
                return this;
        }
        
        /**
         * With this true, HttpRequestTask counts a request as succeeded only if its response
         * status is 200. With it false, any non-null response counts as success.
         */
        public final RequestBuilder<T> cacheEnabled(boolean cacheEnabled) {
                this.cacheEnabled = cacheEnabled;
                return this;
        }
        
        /**
         * When a parser is set, HttpRequestTask parses the reply with it instead of using
         * responseType with Gson.
         */
        public final RequestBuilder<T> parser(ResponseParser<Response<T>> parser) {
                this.parser = parser;
                return this;
        }
        
        public final RequestBuilder<T> body(Object body) {
                this.body = body;
                return this;
        }
        
        public final IRequest<T> build() {
                return new IRequest<T>(this);
        }
}
