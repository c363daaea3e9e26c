/*
 * Pairs parsed data with a status code that stays -10000 until it is set; BatchReportParser uses
 * the same value for a failed parse.
 */
package com.letv.tvos.statistics.application.network;

public final class Response<T> {
        private int statusCode;
        private T data;
        
        public Response() {
                statusCode = -10000;
        }
        
        public final T getData() {
                return data;
        }
        
        public final void setData(T data) {
                this.data = data;
        }
        
        public final int getStatusCode() {
                return statusCode;
        }
        
        public final void setStatusCode(int statusCode) {
                this.statusCode = statusCode;
        }
}
