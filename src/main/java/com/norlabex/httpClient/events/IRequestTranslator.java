/*
 * Turns an incoming request into an IEvent, failing with a translation or unsupported-type
 * exception, and exposes the request processor that EventHolderFactory builds events around.
 */
package com.norlabex.httpClient.events;

import com.norlabex.common.channel.http.requestTranslator.TranslationException;
import com.norlabex.common.channel.http.requestTranslator.UnsupportedRequestTypeException;
import com.norlabex.common.comms.client.IHttpRequestProcessor;
import com.norlabex.common.comms.event.IEvent;

public interface IRequestTranslator {
    IEvent translateRequest() throws TranslationException, UnsupportedRequestTypeException;

    IHttpRequestProcessor getRequestProcessor();
}
