/*
 * Serializable response pairing an int success code with a response string.
 */
package com.norlabex.pk.ecmas.common;

import java.io.Serializable;

public interface IClientEventResponse extends Serializable
{
	int getSuccessCode();
	String getResponseString();
}
