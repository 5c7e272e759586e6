/*
 * Declares only constants, each the String.hashCode of one name such as "redirect" or
 * "getHeaders". They are computed once when the class loads, and equal strings always give equal
 * hashes.
 */
package com.norlabex.common.bpd.base;

/**
 * Definition element <code>PlatformConfigurationDefinition</code> of the business process model.
 */
public class PlatformConfigurationDefinition extends TypeDefinition
{
	public static final int esIMclientRedirectHash = "clientRedirect".hashCode();
	public static final int esIMgetHeaderHash = "getHeader".hashCode();
	public static final int esIMgetHeaderNamesHash = "getHeaderNames".hashCode();
	public static final int esIMgetHeadersHash = "getHeaders".hashCode();
	public static final int esIMredirectHash = "redirect".hashCode();
	public static final int esIMredirectParentPageHash = "redirectParentPage".hashCode();
}
