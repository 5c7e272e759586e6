/*
 * A marker interface with no methods; implementers only declare the type.
 */
package com.norlabex.common.channel.http.requestTranslator;

public interface IAgentContext
{
}
