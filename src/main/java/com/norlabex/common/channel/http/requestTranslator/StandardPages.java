package com.norlabex.common.channel.http.requestTranslator;

import com.norlabex.common.channel.ISessionState;
import com.norlabex.common.channel.configuration.IStandardPage;

import javax.servlet.http.HttpServletRequest;

/**
 * The pages the web client shows outside a process's forms. The pages reached by URL are static
 * pages of the web application (under {@link #PAGES}); the end, error and stale-data pages are
 * built here.
 */
public class StandardPages
{
	/** The folder of the web application holding the static pages. */
	public static final String PAGES = "/standardPages/";

	private static final String ERROR = PAGES + "error.html";

	public static IStandardPage getEndPage(ISessionState sessionState, String basicFamily)
	{
		return new MarkupPage("Finished", "The process has finished.");
	}

	public static IStandardPage getErrorPage(ISessionState sessionState, String basicFamily)
	{
		return new MarkupPage("Error", "The process could not go on because of an error.");
	}

	public static IStandardPage getStaleDataPage(ISessionState sessionState, String basicFamily)
	{
		return new MarkupPage("Page out of date",
			"This page is out of date: it was sent before the page last shown. Use the page last shown instead.");
	}

	public static String getErrorPageUrl(HttpServletRequest request)
	{
		return ERROR;
	}

	public static String getExpiredPageUrl(HttpServletRequest request)
	{
		return PAGES + "expired.html";
	}

	public static String getAJAXServerErrorPageUrl()
	{
		return ERROR;
	}

	public static String getLicenseExpiredPageUrl()
	{
		return PAGES + "licenseExpired.html";
	}

	public static String getLicenseNotConnectedPageUrl()
	{
		return PAGES + "licenseNotConnected.html";
	}

	public static String getLoginPageUrl()
	{
		return PAGES + "login.html";
	}

	public static String getMultiClientConnectionFailurePageUrl()
	{
		return ERROR;
	}

	public static String getNoCookiePageUrl()
	{
		return PAGES + "noCookie.html";
	}

	public static String getPageUnloadExpiredPageUrl()
	{
		return PAGES + "expired.html";
	}

	public static String getSecureDownloadErrorPageUrl()
	{
		return ERROR;
	}

	public static String getSecurityInitErrorPageUrl()
	{
		return ERROR;
	}

	public static String getServerBusyPageUrl()
	{
		return PAGES + "serverBusy.html";
	}

	public static String getServerPushSpamWarningPageUrl()
	{
		return ERROR;
	}

	public static String getUnauthorisedPageUrl()
	{
		return PAGES + "unauthorised.html";
	}

	/**
	 * A page whose markup is built here.
	 */
	static class MarkupPage implements IStandardPage
	{
		private final String markup;

		MarkupPage(String title, String text)
		{
			markup = "<!DOCTYPE html>\n<html>\n<head>\n<meta charset=\"UTF-8\">\n<title>" + title + "</title>\n</head>\n<body>\n<h1>" + title
				+ "</h1>\n<p>" + text + "</p>\n</body>\n</html>\n";
		}

		public String getMarkup()
		{
			return markup;
		}

		public String getURL()
		{
			return null;
		}
	}
}
