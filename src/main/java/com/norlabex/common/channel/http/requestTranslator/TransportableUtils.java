package com.norlabex.common.channel.http.requestTranslator;

/**
 * The transportable helpers under the name the request translators' callers use.
 */
public class TransportableUtils extends com.norlabex.common.client.grasp.TransportableUtils
{
}
