/*
 * Turns a configuration response body into a Response holding a ConfigurationModel. Gson maps the
 * JSON text onto the model. A successful parse is marked with HTTP 200, and any exception is
 * marked with the code -10000, so callers read the status code rather than catching errors.
 */
package com.letv.tvos.statistics.application.network;

import com.google.gson.Gson;
import com.letv.tvos.statistics.application.parser.ResponseParser;
import com.letv.tvos.statistics.model.ConfigurationModel;

import org.apache.http.HttpStatus;

final class ConfigurationParser implements ResponseParser<Response<ConfigurationModel>> {

    final RequestFactory owner;

    ConfigurationParser(final RequestFactory owner) {
        this.owner = owner;
    }

    @Override
    public Response<ConfigurationModel> parse(String data) {
        // The Response is created before the try block so that it can be returned on both the
        // success path and the failure path.
        Response<ConfigurationModel> response = new Response<ConfigurationModel>();
        try {
            Gson gson = new Gson();
            ConfigurationModel configurationModel = gson.fromJson(data, ConfigurationModel.class);
            response.setData(configurationModel);
            response.setStatusCode(HttpStatus.SC_OK);
        } catch (Exception e) {
            e.printStackTrace();
            // When parsing fails, the data stays unset and -10000 is recorded, a value that no
            // HTTP status can take.
            response.setStatusCode(-10000);
        }
        return response;
    }

}
