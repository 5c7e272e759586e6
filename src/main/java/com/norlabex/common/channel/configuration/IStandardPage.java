package com.norlabex.common.channel.configuration;

/**
 * A page the web client shows outside a process's forms: either markup of its own or the URL of a
 * page to forward to.
 */
public interface IStandardPage
{
	/**
	 * @return the page's markup, or null when the page is at {@link #getURL()}
	 */
	String getMarkup();

	String getURL();
}
