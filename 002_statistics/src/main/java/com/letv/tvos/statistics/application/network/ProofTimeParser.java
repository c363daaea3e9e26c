/*
 * Turns a proof-time response body into a Response holding a ProofTimeModel. Gson maps the JSON
 * text onto the model. Success is marked with HTTP 200 and any exception with the code -10000, the
 * same scheme used for the configuration response.
 */
package com.letv.tvos.statistics.application.network;

import com.google.gson.Gson;
import com.letv.tvos.statistics.application.parser.ResponseParser;
import com.letv.tvos.statistics.model.ProofTimeModel;

import org.apache.http.HttpStatus;

final class ProofTimeParser implements ResponseParser<Response<ProofTimeModel>> {

    final RequestFactory owner;

    ProofTimeParser(final RequestFactory owner) {
        this.owner = owner;
    }

    @Override
    public Response<ProofTimeModel> parse(String data) {
        Response<ProofTimeModel> response = new Response<ProofTimeModel>();
        try {
            Gson gson = new Gson();
            // Any Gson failure, such as malformed JSON, jumps to the catch block before the data
            // or status is set.
            ProofTimeModel proofTimeModel = gson.fromJson(data, ProofTimeModel.class);
            response.setData(proofTimeModel);
            response.setStatusCode(HttpStatus.SC_OK);
        } catch (Exception e) {
            e.printStackTrace();
            response.setStatusCode(-10000);
        }
        return response;
    }

}
