/*
 * A single-method contract a request can supply to convert its reply body.
 */
package com.letv.tvos.statistics.application.parser;

/**
 * Turns a reply body into the request's result.
 */
public interface ResponseParser<T> {
        T parse(String body);
}
