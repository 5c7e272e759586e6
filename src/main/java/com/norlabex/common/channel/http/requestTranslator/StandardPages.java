package com.norlabex.common.channel.http.requestTranslator;

import com.norlabex.common.bpd.base.Converter;
import com.norlabex.common.bpd.base.StandardPageDefinition;
import com.norlabex.common.channel.ISessionState;
import com.norlabex.common.channel.configuration.IStandardPage;
import com.norlabex.common.channel.configuration.WebConfigured;
import com.norlabex.common.util.logging.ShipsLog;

import java.io.StringReader;
import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * The pages the web client shows outside a process's forms. The pages reached by URL are static
 * pages of the web application (under {@link #PAGES}); the end, error and stale-data pages are
 * the ones the process set (a page definition sent with command 723), else built here.
 */
public class StandardPages
{
	/** The folder of the web application holding the static pages. */
	public static final String PAGES = "/standardPages/";

	private static final String ERROR = PAGES + "error.html";

	/** Kinds of setting (methodType of commands 720 to 723) holding a process's own pages. */
	private static final int END_PAGE = 57;
	private static final int ERROR_PAGE = 58;
	private static final int STALE_DATA_PAGE = 61;

	/**
	 * @return the end page the process set, else the plain one
	 */
	public static IStandardPage getEndPage(ISessionState sessionState, String basicFamily)
	{
		IStandardPage page = configuredPage(sessionState, END_PAGE);
		return page != null ? page : new MarkupPage("Finished", "The process has finished.");
	}

	/**
	 * @return the error page the process set, else the plain one
	 */
	public static IStandardPage getErrorPage(ISessionState sessionState, String basicFamily)
	{
		IStandardPage page = configuredPage(sessionState, ERROR_PAGE);
		return page != null ? page : new MarkupPage("Error", "The process could not go on because of an error.");
	}

	/**
	 * @return the stale-data page the process set, else the plain one
	 */
	public static IStandardPage getStaleDataPage(ISessionState sessionState, String basicFamily)
	{
		IStandardPage page = configuredPage(sessionState, STALE_DATA_PAGE);
		return page != null ? page : new MarkupPage("Page out of date",
			"This page is out of date: it was sent before the page last shown. Use the page last shown instead.");
	}

	/**
	 * @return the page a process set with a page definition (its XML), or null
	 */
	private static IStandardPage configuredPage(ISessionState sessionState, int kind)
	{
		if (sessionState == null || !(sessionState.getPlatformConfiguration() instanceof WebConfigured))
		{
			return null;
		}
		String xml = ((WebConfigured) sessionState.getPlatformConfiguration()).getSetting(kind);
		if (xml == null || xml.length() == 0)
		{
			return null;
		}
		try
		{
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)))
				.getDocumentElement();
			Object definition = new Converter().elementToObject(root.getNodeName(), root);
			final String markup = definition instanceof StandardPageDefinition ? ((StandardPageDefinition) definition).getMarkupText() : null;
			return markup == null ? null : new IStandardPage()
			{
				public String getMarkup()
				{
					return markup;
				}

				public String getURL()
				{
					return null;
				}
			};
		}
		catch (Exception e)
		{
			ShipsLog.out.asError("The page the process set cannot be read: " + e);
			return null;
		}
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
