package com.norlabex.common.sip;

import java.io.Serializable;

/**
 * An event sent in a SIP NOTIFY: its event package and its value.
 */
public interface ISIPEvent extends Serializable
{
	String getEventType();

	String getValue();
}
