/*
 * Makes the generic type Response<ProofTimeModel> concrete as a Gson TypeToken subclass, so a time
 * reply can be deserialized; it also keeps the RequestFactory it was built for.
 */
package com.letv.tvos.statistics.application.network;

import com.google.gson.reflect.TypeToken;
import com.letv.tvos.statistics.model.ProofTimeModel;

/**
 * The Gson type of a time reply, used when a request has no parser.
 */
final class ProofTimeType extends TypeToken<Response<ProofTimeModel>> {
        final RequestFactory owner;
        
        ProofTimeType(RequestFactory owner) {
                this.owner = owner;
        }
}
