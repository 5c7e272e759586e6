/*
 * Parses a portlet.xml DOM into Portlet objects, one per "portlet" child of the "portlet-app"
 * element, and answers lookups by portlet name. The constructor fills the portlet list once. Each
 * per-name getter goes through findPortletWithName and falls back to a default when no name
 * matches: a new empty list, "" or -1. The tag-name constants are shared with Portlet, which uses
 * them to read each element.
 */
package com.norlabex.httpClient.portlet;

import com.norlabex.common.util.XML;
import com.norlabex.common.util.logging.ShipsLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 
 * Class <code>PortletXMLUtils</code> provides utility methods used for processing the content of the file 
 * <i>portlet.xml</i>  
 *
 */
public class PortletXMLUtils {
    /**
     * XML tag names read from portlet.xml by this class and by Portlet.
     */
    public static final String PORTLET_APP     			= "portlet-app";
    public static final String PORTLET          		= "portlet";
    public static final String SUPPORTS         			= "supports";
    public static final String PORTLET_CLASS			= "portlet-class";
    public static final String DISPLAY_NAME				= "display-name";
    public static final String MIME_TYPE        			= "mime-type";
    public static final String PORTLET_MODE     			= "portlet-mode";
    public static final String SUPPORTED_LOCALE 			= "supported-locale";
    public static final String INIT_PARAM              	= "init-param";
    public static final String INIT_PARAM_NAME          = "name";
    public static final String INIT_PARAM_VALUE         = "value";
    public static final String PORTLET_INFO    			= "portlet-info";
    public static final String KEYWORDS    				= "keywords";
    public static final String SHORT_TITLE    			= "short-title";
    public static final String TITLE    				= "title";
    public static final String EXPIRATION_CACHE 			= "expiration-cache";
    public static final String PORTLET_NAME 				= "portlet-name";
    public static final String DESCRIPTION 				= "description";
    private List portlets = new ArrayList();
    
    
    /**
     *Constructor 
     */
    public PortletXMLUtils(Document document){
    	// The root is looked up as a named child of the document rather than taken as the document
    	// element.
    	Element root = XML.getChildWithName(document, PORTLET_APP);
    	List portletList = XML.getChildrenWithName(root , PORTLET);
        Iterator portletListIter = portletList.iterator();
        while(portletListIter.hasNext())
        {
        	// A failure for one portlet element is logged, and the loop goes on with the next
        	// element.
        	try{
        		Element portletApp = (Element)portletListIter.next();
        		Portlet portlet = new Portlet(portletApp);
        		portlets.add(portlet);
        	}catch(ClassCastException ex){
        		ShipsLog.out.
        		asError("An error has occurred in casting the object from 'portletListIter.next()' to" +
        				" the type 'org.w3c.dom.Element'");
        	}catch(Exception ex){
        		ShipsLog.out.asError("An error has occurred while attempting to create a new " +
        				"Portlet Object from the file 'portlet.xml'");
        	}
        }
    }

    public List getPortlets() {
        return portlets;
    }
    
    /**
     * Scans linearly and returns the first portlet whose name equals the argument exactly, or
     * null. With duplicate names, the later portlets are never found, and a null argument matches
     * nothing.
     */
    public Portlet findPortletWithName(String portletName) {
    	
    	Iterator portletIter = portlets.iterator();
    	while(portletIter.hasNext())
    	{
    		Portlet portlet = (Portlet)portletIter.next();
    		if(portlet.getName().equals(portletName))
    			return portlet;
    	}
    	return null;
    }

    /**
     * An unknown name gets a fresh empty list, while a known name gets the portlet's live list.
     */
    public List getPortletInitParameters(String portletName) {
    	Portlet portlet = findPortletWithName(portletName);
    	if (portlet != null)
    		return portlet.getInitParams();
    	else
    		return new ArrayList();
    }
    
    public String getPortletDescription(String portletName)
    {
    	Portlet portlet = findPortletWithName(portletName);
    	if (portlet != null)
    		return portlet.getDescription();
    	else
    		return "";
    }
    
    /**
     * Returns the argument itself when a portlet with that name exists, and "" otherwise.
     */
    public String getPortletName(String portletName)
    {
    	Portlet portlet = findPortletWithName(portletName);
    	if (portlet != null)
    		return portlet.getName();
    	else
    		return "";
    }
    
    public String getPortletTitle(String portletName)
    {
    	Portlet portlet = findPortletWithName(portletName);
    	if (portlet != null)
    		return portlet.getTitle();
    	else
    		return "";
    }
    
    public String getPortletShortTitle(String portletName)
    {
    	Portlet portlet = findPortletWithName(portletName);
    	if (portlet != null)
    		return portlet.getShortTitle();
    	else
    		return "";
    }
    
    /**
     * -1 covers both an unknown name and a portlet whose expiration-cache was missing or invalid.
     */
    public int getPortletExpirationCache(String portletName)
    {
    	Portlet portlet = findPortletWithName(portletName);
    	if (portlet != null)
    		return portlet.getExpirationCache();
    	else
    		return -1;
    }
    
    public List getPortletSupportedLocales(String portletName)
    {
    	Portlet portlet = findPortletWithName(portletName);
    	if (portlet != null)
    		return portlet.getSupportedLocales();
    	else
    		return new ArrayList();
    }
    
    public List getPortletSupportedModes(String portletName)
    {
    	Portlet portlet = findPortletWithName(portletName);
    	if (portlet != null)
    		return portlet.getSupportedModes();
    	else
    		return new ArrayList();
    }
}
