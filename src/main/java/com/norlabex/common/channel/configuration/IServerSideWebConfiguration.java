/*
 * Declares the web settings a server can make for a process, each keyed by the process's path.
 * Every add has a matching remove; an add takes text or a definition object, and a remove takes
 * only the path. Cookies and meta entries are the exception: they are removed by name, so one
 * process can hold several. The timeouts and the standard pages (end, error, stale data,
 * multi-client connect failure and multi-client end) have only setters.
 */
package com.norlabex.common.channel.configuration;

import com.norlabex.common.bpd.base.CookieDefinition;
import com.norlabex.common.bpd.base.EndPageDefinition;
import com.norlabex.common.bpd.base.ErrorPageDefinition;
import com.norlabex.common.bpd.base.MetaDefinition;
import com.norlabex.common.bpd.base.MultiClientConnectFailedPageDefinition;
import com.norlabex.common.bpd.base.MultiClientEndPageDefinition;
import com.norlabex.common.bpd.base.StaleDataPageDefinition;
import com.norlabex.common.bpd.base.WebServer;

public interface IServerSideWebConfiguration
{
	void addAccessible(String processPath, String accessibleIndicator);

	void addAjax(String processPath, String text);

	void addContextMenu(String processPath, String text);

	void addDecoration(String processPath, IDecoration decoration);

	void addDefaultStyleSheet(String processPath, String text);

	void addDistinctRouting(String processPath, String text);

	void addFormHorizontalPosition(String processPath, String text);

	/**
	 * The minimum height and width arrive as strings, not numbers, like most values here.
	 */
	void addFormMinimumHeight(String processPath, String height);

	void addFormMinimumWidth(String processPath, String width);

	void addFormVerticalPosition(String processPath, String text);

	void addGTColourInformation(String processPath, String text);

	void addGTFontInformation(String processPath, String text);

	void addHeadText(String processPath, String text);

	void addLayoutPolicy(String processPath, String text);

	void addOnLoadText(String processPath, String text);

	void addOnUnloadText(String processPath, String text);

	/**
	 * The add takes a whole cookie definition, while removeProcessCookie needs only the cookie's
	 * name.
	 */
	void addProcessCookie(String processPath, CookieDefinition cookie);

	/**
	 * The add takes a whole meta definition, while removeProcessMetaEntry needs only the entry's
	 * name.
	 */
	void addProcessMetaEntry(String processPath, MetaDefinition newMeta);

	/**
	 * Its counterpart removeRemoveLayoutHeightCalculation drops this setting for the process.
	 */
	void addRemoveLayoutHeightCalculation(String processPath, String text);

	/**
	 * Takes a WebServer definition rather than text.
	 */
	void addResourceProvider(String processPath, WebServer server);

	void addScriptText(String processPath, String text);

	void addServerSideResizing(String processPath, String text);

	void addTargetURL(String processPath, String targetURL);

	void addUseBuiltInJsAndCssFiles(String processPath, String text);

	void addZoomOn(String processPath, String text);

	void removeAccessible(String processPath);

	void removeAjax(String processPath);

	void removeContextMenu(String processPath);

	void removeDecoration(String processPath);

	void removeDefaultStyleSheet(String processPath);

	void removeDistinctRouting(String processPath);

	void removeFormHorizontalPosition(String processPath);

	void removeFormMinimumHeight(String processPath);

	void removeFormMinimumWidth(String processPath);

	void removeFormVerticalPosition(String processPath);

	void removeGTColourInformation(String processPath);

	void removeGTFontInformation(String processPath);

	void removeHeadText(String processPath);

	void removeLayoutPolicy(String processPath);

	void removeOnLoadText(String processPath);

	void removeOnUnloadText(String processPath);

	void removeProcessCookie(String processPath, String cookieName);

	void removeProcessMetaEntry(String processPath, String name);

	void removeRemoveLayoutHeightCalculation(String processPath);

	void removeResourceProvider(String processPath);

	void removeScriptText(String processPath);

	void removeServerSideResizing(String processPath);

	void removeTargetURL(String processPath);

	void removeUseBuiltInJsAndCssFiles(String processPath);

	void removeZoomOn(String processPath);

	/**
	 * The timeouts are given in milliseconds as strings, and none of them has a remove
	 * counterpart.
	 */
	void setClientIdleTimeout(String processPath, String milliseconds);

	void setClientWarningTimeout(String processPath, String milliseconds);

	/**
	 * Each page setter takes a typed definition of that page.
	 */
	void setEndPage(String processPath, EndPageDefinition endPage);

	void setErrorPage(String processPath, ErrorPageDefinition errorPage);

	void setMultiClientConnectFailedPage(String processPath, MultiClientConnectFailedPageDefinition multiClientConnectFailedPage);

	void setMultiClientEndPage(String processPath, MultiClientEndPageDefinition multiClientEndPage);

	void setOnPageUnloadTimeout(String processPath, String onPageUnloadTimeout);

	void setStaleDataPage(String processPath, StaleDataPageDefinition staleDataPage);
}
