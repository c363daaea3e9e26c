/*
 * Parses a response body with Gson into a Response holding a BatchReportModel. The status is set
 * to 200 when parsing succeeds, and to -10000, the same value a new Response starts with, when
 * anything in the try throws.
 */
package com.letv.tvos.statistics.application.network;

import com.google.gson.Gson;
import com.letv.tvos.statistics.application.parser.ResponseParser;
import com.letv.tvos.statistics.model.BatchReportModel;

import org.apache.http.HttpStatus;

final class BatchReportParser implements ResponseParser<Response<BatchReportModel>> {
        final RequestFactory factory;
        
        BatchReportParser(RequestFactory factory) {
                this.factory = factory;
        }
        
        @Override
        public final Response<BatchReportModel> parse(String body) {
                // A Response is returned on every path, so the caller always gets an object and
                // must tell success from failure by its status code.
                Response<BatchReportModel> result = new Response<BatchReportModel>();
                
                try {
                        Gson gson = new Gson();      
                        
                        result.setData(gson.fromJson(body, BatchReportModel.class));
                        result.setStatusCode(HttpStatus.SC_OK);
                        
                } catch (Exception e) {
                        e.printStackTrace();
                        result.setStatusCode(-10000);
                }
                
                return result;
        }
}
