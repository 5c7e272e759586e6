/*
 * Holds the settings of a web platform: pages for end, error, stale data and multi-client cases,
 * cookies, metas, layout manager mappings, head, load, unload and script texts, a target URL, a
 * web server and many integer-coded settings. Each integer setting has a static getStringEnumFor
 * helper that turns its number into decimal text. The hash constants are the String hash codes of
 * the procedure names that scripts call. Values are read through getters, and layoutManagerMaps
 * grows through its add method.
 */
package com.norlabex.common.bpd.base;

/**
 * Definition element <code>WebPlatformConfigurationDefinition</code> of the business process model.
 */
public class WebPlatformConfigurationDefinition extends PlatformConfigurationDefinition
{
	/**
	 * Computed once at class load with String.hashCode; equal names always give equal values, but
	 * distinct names can collide, so a hash match alone does not identify a name.
	 */
	public static final int esIMaddHeadTextHash = "addHeadText".hashCode();
	public static final int esIMaddOnLoadTextHash = "addOnLoadText".hashCode();
	public static final int esIMaddOnUnloadTextHash = "addOnUnloadText".hashCode();
	public static final int esIMaddScriptTextHash = "addScriptText".hashCode();
	public static final int esIMapplyToHash = "applyTo".hashCode();
	public static final int esIMgetClientCookieHash = "getClientCookie".hashCode();
	public static final int esIMgetClientCookiesHash = "getClientCookies".hashCode();
	public static final int esIMsendCookieHash = "sendCookie".hashCode();
	public static final int esIMsendMetaHash = "sendMeta".hashCode();
	public static final int esIMsetClientIdleTimeoutHash = "setClientIdleTimeout".hashCode();
	public static final int esIMsetClientWarningTimeoutHash = "setClientWarningTimeout".hashCode();
	public static final int esIMsetHeadTextHash = "setHeadText".hashCode();
	public static final int esIMsetOnLoadTextHash = "setOnLoadText".hashCode();
	public static final int esIMsetOnUnloadTextHash = "setOnUnloadText".hashCode();
	public static final int esIMsetScriptTextHash = "setScriptText".hashCode();
	public static final int esIMsetStandardPageHash = "setStandardPage".hashCode();
	public static final int esIMsetTargetURLHash = "setTargetURL".hashCode();

	/**
	 * This and the other int settings below start at 0 when never assigned; each has a static
	 * getStringEnumFor helper that gives its text, and none is range-checked in this class.
	 */
	private int accessible;
	private int ajax;
	private int contextMenu;
	/**
	 * May be null; getCookies returns this array itself, not a copy, so changes to its elements
	 * show through to this definition.
	 */
	private CookieDefinitionReference[] cookies;
	private String distinctRouting;
	private EndPageDefinitionReference endPage;
	private ErrorPageDefinitionReference errorPage;
	private int formHorizontalPosition;
	/**
	 * The minimum form sizes are kept as text rather than numbers and are handed back unchanged.
	 */
	private String formMinimumHeight;
	private String formMinimumWidth;
	private int formVerticalPosition;
	private int gtColourInformation;
	private int gtFontInformation;
	private boolean hasExpandedHeadText;
	private String headText;
	private LayoutManagerMapping[] layoutManagerMaps;
	private int layoutPolicy;
	private MetaDefinitionReference[] metas;
	private MultiClientConnectFailedPageDefinitionReference multiClientConnectFailedPage;
	private MultiClientEndPageDefinitionReference multiClientEndPage;
	private String onLoadText;
	private String onPageUnloadTimeout;
	private String onUnloadText;
	private int removeLayoutHeightCalculation;
	private String scriptText;
	private int serverSideResizing;
	private StaleDataPageDefinitionReference staleDataPage;
	private String targetURL;
	private int useBuiltInJsAndCssFiles;
	private int useDefaultStyleSheet;
	private WebDecorationReference webDecoration;
	private WebServer webServer;
	private int zoomOn;

	public void addLayoutManagerMap(LayoutManagerMapping value)
	{
		// Grows by one slot per call: from null the first add gives length 1, and a second gives
		// length 2 with the first entry copied to index 0; order is kept and nulls or duplicates
		// are stored as given.
		LayoutManagerMapping[] grown = new LayoutManagerMapping[layoutManagerMaps == null ? 1 : layoutManagerMaps.length + 1];
		if (layoutManagerMaps != null)
		{
			System.arraycopy(layoutManagerMaps, 0, grown, 0, layoutManagerMaps.length);
		}
		grown[grown.length - 1] = value;
		layoutManagerMaps = grown;
	}

	public int getAccessible()
	{
		return accessible;
	}

	public int getAjax()
	{
		return ajax;
	}

	public int getContextMenu()
	{
		return contextMenu;
	}

	public CookieDefinitionReference[] getCookies()
	{
		return cookies;
	}

	public String getDistinctRouting()
	{
		return distinctRouting;
	}

	public EndPageDefinitionReference getEndPage()
	{
		return endPage;
	}

	public ErrorPageDefinitionReference getErrorPage()
	{
		return errorPage;
	}

	public int getFormHorizontalPosition()
	{
		return formHorizontalPosition;
	}

	public String getFormMinimumHeight()
	{
		return formMinimumHeight;
	}

	public String getFormMinimumWidth()
	{
		return formMinimumWidth;
	}

	public int getFormVerticalPosition()
	{
		return formVerticalPosition;
	}

	public int getGtColourInformation()
	{
		return gtColourInformation;
	}

	public int getGtFontInformation()
	{
		return gtFontInformation;
	}

	public boolean getHasExpandedHeadText()
	{
		return hasExpandedHeadText;
	}

	public String getHeadText()
	{
		return headText;
	}

	public LayoutManagerMapping[] getLayoutManagerMaps()
	{
		return layoutManagerMaps;
	}

	public int getLayoutPolicy()
	{
		return layoutPolicy;
	}

	public MetaDefinitionReference[] getMetas()
	{
		return metas;
	}

	public MultiClientConnectFailedPageDefinitionReference getMultiClientConnectFailedPage()
	{
		return multiClientConnectFailedPage;
	}

	public MultiClientEndPageDefinitionReference getMultiClientEndPage()
	{
		return multiClientEndPage;
	}

	public String getOnLoadText()
	{
		return onLoadText;
	}

	public String getOnPageUnloadTimeout()
	{
		return onPageUnloadTimeout;
	}

	public String getOnUnloadText()
	{
		return onUnloadText;
	}

	public int getRemoveLayoutHeightCalculation()
	{
		return removeLayoutHeightCalculation;
	}

	public String getScriptText()
	{
		return scriptText;
	}

	public int getServerSideResizing()
	{
		return serverSideResizing;
	}

	public StaleDataPageDefinitionReference getStaleDataPage()
	{
		return staleDataPage;
	}

	/**
	 * @return the setting as the client receives it: its number
	 */
	public static String getStringEnumForAccessible(int value)
	{
		// Gives the decimal form of any value, so 0 becomes "0" and -1 becomes "-1"; no range
		// check is made, so out-of-range codes pass through unchanged.
		return String.valueOf(value);
	}

	/**
	 * @return the setting as the client receives it: its number
	 */
	public static String getStringEnumForAjax(int value)
	{
		// Works like the other getStringEnumFor helpers: the int is written in decimal, so equal
		// codes always give equal strings.
		return String.valueOf(value);
	}

	/**
	 * @return the setting as the client receives it: its number
	 */
	public static String getStringEnumForContextMenu(int value)
	{
		return String.valueOf(value);
	}

	/**
	 * @return the setting as the client receives it: its number
	 */
	public static String getStringEnumForFormHorizontalPosition(int value)
	{
		return String.valueOf(value);
	}

	/**
	 * @return the setting as the client receives it: its number
	 */
	public static String getStringEnumForFormVerticalPosition(int value)
	{
		return String.valueOf(value);
	}

	/**
	 * @return the setting as the client receives it: its number
	 */
	public static String getStringEnumForGtColourInformation(int value)
	{
		return String.valueOf(value);
	}

	/**
	 * @return the setting as the client receives it: its number
	 */
	public static String getStringEnumForGtFontInformation(int value)
	{
		return String.valueOf(value);
	}

	/**
	 * @return the setting as the client receives it: its number
	 */
	public static String getStringEnumForLayoutPolicy(int value)
	{
		return String.valueOf(value);
	}

	/**
	 * @return the setting as the client receives it: its number
	 */
	public static String getStringEnumForRemoveLayoutHeightCalculation(int value)
	{
		return String.valueOf(value);
	}

	/**
	 * @return the setting as the client receives it: its number
	 */
	public static String getStringEnumForServerSideResizing(int value)
	{
		return String.valueOf(value);
	}

	/**
	 * @return the setting as the client receives it: its number
	 */
	public static String getStringEnumForUseBuiltInJsAndCssFiles(int value)
	{
		return String.valueOf(value);
	}

	/**
	 * @return the setting as the client receives it: its number
	 */
	public static String getStringEnumForUseDefaultStyleSheet(int value)
	{
		return String.valueOf(value);
	}

	/**
	 * @return the setting as the client receives it: its number
	 */
	public static String getStringEnumForZoomOn(int value)
	{
		// Last of the int-to-text helpers; for zoomOn, 1 gives "1". Being static, these helpers
		// need no configuration instance and take any int.
		return String.valueOf(value);
	}

	public String getTargetURL()
	{
		return targetURL;
	}

	public int getUseBuiltInJsAndCssFiles()
	{
		return useBuiltInJsAndCssFiles;
	}

	public int getUseDefaultStyleSheet()
	{
		return useDefaultStyleSheet;
	}

	public WebDecorationReference getWebDecoration()
	{
		return webDecoration;
	}

	public WebServer getWebServer()
	{
		// Returns the held web server definition itself, or null when none is held.
		return webServer;
	}

	public int getZoomOn()
	{
		return zoomOn;
	}
}
