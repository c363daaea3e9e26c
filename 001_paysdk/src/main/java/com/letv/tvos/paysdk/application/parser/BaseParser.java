/*
 * Single-method parser contract, typed by the IResponse it builds from raw text.
 */
package com.letv.tvos.paysdk.application.parser;

import com.letv.tvos.paysdk.application.network.IResponse;

/**
 * Turns a response body into an IResponse whose entity becomes the request's response object.
 */
public interface BaseParser<T extends IResponse<?>> {
	T parse(String data);
}
