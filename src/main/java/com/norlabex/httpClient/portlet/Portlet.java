/*
 * Builds an in-memory description of one portlet element from a DOM Element. The constructor reads
 * child values through the XML helper, using the tag names from PortletXMLUtils, and trims each
 * value. List-like values are split on spaces and commas. Any exception during parsing is logged,
 * and the fields already filled keep their values while the rest keep their defaults: empty
 * strings, empty lists and expirationCache -1. The getters return the internal lists themselves,
 * so changes a caller makes show up in this Portlet.
 */
package com.norlabex.httpClient.portlet;

import com.norlabex.common.util.XML;
import com.norlabex.common.util.logging.ShipsLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.w3c.dom.Element;

/**
 * 
 *The abstraction of a <i>portlet</i>. A <code>Portlet</code> provides management of renderable
 * presentations in the context of a web portal.
 */
public class Portlet
{
  
    private List initParams            = new ArrayList();
    private List supportedLocales   = new ArrayList();
    private List supportedModes        = new ArrayList();
    private List keywords            = new ArrayList();
    private List mimeTypes            = new ArrayList();
    private String name="";
    private String description="";
    private String title="";
    private String shortTitle="";
    String displayName="";
    String portletClass="";
    /**
     * Stays -1 when the expiration-cache value is missing or is not an int.
     */
    private int expirationCache = -1;

    public Portlet() 
    {
    }
    
    /**
     * A null element gives a portlet with every default. Parse errors are caught here, so
     * construction itself does not throw.
     */
    public Portlet(Element portlet){
        if(portlet!=null) {
            try{
                initialiseValues(portlet);
            }catch(Exception ex){
                ShipsLog.out.asError(ex.toString());
            }
        }
    }
    
    /**
     * The steps run in this order. An exception in any step skips all the later ones, because the
     * constructor catches around the whole call.
     */
    private void initialiseValues(Element portlet)
    {
        if(portlet!= null)
        {
            setPortletDescription(portlet);
            setPortletName(portlet);
            setDisplayName(portlet);
            setPortletClass(portlet);
            setExpirationCache(portlet);
            setSupports(portlet);
            setSupportedLocales(portlet);
            setPortletInfo(portlet);
            setInitParams(portlet);
        }
    }
    
    /**
     * The supports element is optional. Without it, the mime type and mode lists stay empty.
     */
    private void setSupports(Element portlet) {
    	Element supports = XML.getChildWithName(portlet , PortletXMLUtils.SUPPORTS);
    	if (supports != null) {
    		setMimeTypes(supports);
    		setSupportedModes(supports);
    	}
    }
    
    private void setPortletClass(Element portlet) {
    	portletClass = XML.getElementValue(portlet , PortletXMLUtils.PORTLET_CLASS).trim();
    }

    private void setDisplayName(Element portlet) {
    	displayName = XML.getElementValue(portlet , PortletXMLUtils.DISPLAY_NAME).trim();
    }
    
    private void setMimeTypes(Element supports) {
    	String mimeType = XML.getElementValue(supports , PortletXMLUtils.MIME_TYPE).trim();
    	// Splits on both space and comma and skips empty tokens, so "text/html, text/xml" yields
    	// two entries. The same splitting is used for modes, locales and keywords.
    	StringTokenizer mimeTokenizer = new StringTokenizer(mimeType , " ,");
    	String type = null;
    	while (mimeTokenizer.hasMoreElements()) {
    		type = mimeTokenizer.nextToken();
    		mimeTypes.add(type);
    	}
    }
    
    private void setSupportedModes(Element supports) {
    	String portletMode = XML.getElementValue(supports , PortletXMLUtils.PORTLET_MODE).trim();
    	StringTokenizer portletModeTokenizer = new StringTokenizer(portletMode , " ,");
    	String mode = null;
    	while  (portletModeTokenizer.hasMoreElements()) {
    		mode = portletModeTokenizer.nextToken();
    		supportedModes.add(mode);
    	}
    }
    
    private void setSupportedLocales(Element portlet) {
    	String supportedLocale = XML.getElementValue(portlet , PortletXMLUtils.SUPPORTED_LOCALE).trim();
    	StringTokenizer supportedLocaleTokenizer = new StringTokenizer(supportedLocale , " ,");
    	String locale = null;
    	while(supportedLocaleTokenizer.hasMoreElements()) {
    		locale = supportedLocaleTokenizer.nextToken();
    		supportedLocales.add(locale);
    	}
    }
    
    private void setInitParams(Element portlet) {
    	// Each init-param child becomes an InitParam with a trimmed name and value, in the order
    	// the XML helper returns them.
    	List initParamsElement = XML.getChildrenWithName(portlet , PortletXMLUtils.INIT_PARAM);
    	Iterator iter = initParamsElement.iterator();
    	while (iter.hasNext()) {
    		Element initParamElement = (Element)iter.next();
    		String name = XML.getElementValue(initParamElement , PortletXMLUtils.INIT_PARAM_NAME).trim();
    		String value = XML.getElementValue(initParamElement , PortletXMLUtils.INIT_PARAM_VALUE).trim();
    		InitParam initParam = new InitParam(name , value);
    		initParams.add(initParam);
    	}
    }
    
    private void setPortletInfo(Element portlet) {
    	// portlet-info is optional. Without it, the title and short title stay "" and the keywords
    	// list stays empty.
    	Element portletInfo = XML.getChildWithName(portlet , PortletXMLUtils.PORTLET_INFO);
    	if (portletInfo != null) {
    		setTitle(portletInfo);
    		setShortTitle(portletInfo);
    		setKeywords(portletInfo);
    	}
    }
    
    private void setKeywords(Element portletInfo) {
    	String Keywords = XML.getElementValue(portletInfo , PortletXMLUtils.KEYWORDS).trim();
    	StringTokenizer KeywordsTokenizer = new StringTokenizer(Keywords , " ,");
    	String keyword = null;
    	while (KeywordsTokenizer.hasMoreElements()) {
    		keyword = KeywordsTokenizer.nextToken();
    		keywords.add(keyword);
    	}
    }
    
    private void setShortTitle(Element portletInfo) {
    	shortTitle = XML.getElementValue(portletInfo , PortletXMLUtils.SHORT_TITLE).trim();
    }
    
    private void setTitle(Element portletInfo) {
    	title = XML.getElementValue(portletInfo , PortletXMLUtils.TITLE).trim();
    }
    
    private void setExpirationCache(Element portlet) {
    	String expirationCacheValue = XML.getElementValue(portlet , PortletXMLUtils.EXPIRATION_CACHE).trim();
    	// Values such as "" or "abc" throw here; the error is logged and the previous value, -1 by
    	// default, is kept.
    	try {
    		expirationCache = Integer.parseInt(expirationCacheValue);
    	} catch(Exception ex) {
    		ShipsLog.out.asError("The value retrieved from the 'portlet.xml' file" +
    				"for 'expiration-cache' may not be an int: "+ex.toString());
    	}
    }
    private void setPortletName(Element portlet) {
    	name = XML.getElementValue(portlet , PortletXMLUtils.PORTLET_NAME).trim();
    }
    
    private void setPortletDescription(Element portlet) {
    	description = XML.getElementValue(portlet , PortletXMLUtils.DESCRIPTION).trim();
    }
    
    //GETTERS
    public List getMimeTypes() {
		return mimeTypes;
	}

	public List getKeywords() {
		return keywords;
	}

	public String getDescription() {
		return description;
	}

	public int getExpirationCache() {
		return expirationCache;
	}

	/**
	 * The list holds InitParam objects, and it is the live internal list.
	 */
	public List getInitParams() {
		return initParams;
	}

	public String getName() {
		return name;
	}

	public String getShortTitle() {
		return shortTitle;
	}

	public List getSupportedLocales() {
		return supportedLocales;
	}

	public List getSupportedModes() {
		return supportedModes;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * @return Returns the displayName.
	 */
	public String getDisplayName() {
		return displayName;
	}

	/**
	 * @return Returns the portletClass.
	 */
	public String getPortletClass() {
		return portletClass;
	}
}
