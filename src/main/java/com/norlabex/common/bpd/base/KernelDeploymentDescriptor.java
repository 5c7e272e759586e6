/*
 * Reads a deployment descriptor from a DOM element and writes it back out. The constructor takes
 * typed settings from attributes and hands each child element to the converter, filing each result
 * by its runtime type. getElementNode builds a fresh element from the fields. Absent attributes
 * fall back to null, empty text, zero or false. The no-argument constructor leaves an empty source
 * array and an empty locale.
 */
package com.norlabex.common.bpd.base;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * How a release runs in the kernel: the process a session starts with, the JDBC sources, the
 * security and JMS providers, event cache and history settings, the default locale and the
 * backwards compatibility flags. A release holds it as a document whose root element is
 * {@code <KernelDeploymentDescriptor>}; the settings are attributes and the providers, sources and
 * flags are child elements.
 */
public class KernelDeploymentDescriptor extends Definition
{
    private String initialProcessName;
    /**
     * Starts as a zero-length array rather than null, so getElementNode can loop over it even when
     * the no-argument constructor was used.
     */
    private JdbcSource[] jdbcSources = new JdbcSource[0];
    private SecurityProvider securityProvider;
    private JMSProvider jMSProvider;
    private BackwardsCompatibilityFlags backwardsCompatibilityFlags;
    private int eventCacheSize;
    private boolean waitOnParent;
    private boolean encodeAsUTF8;
    private int historyLength;
    private boolean showFutureHistory;
    private boolean eventCapabilityOptimize;
    /**
     * Empty by default and when the attribute is absent, so getElementNode writes it unless
     * setDefaultLocale(null) was called.
     */
    private String defaultLocale = "";
    private boolean performInstanceClearup;
    private boolean staticForms;
    private boolean typeDefinitionFinalization;

    public KernelDeploymentDescriptor()
    {
    }

    /**
     * The node must be the descriptor element itself, since DOM returns a null attribute map for
     * non-element nodes.
     */
    public KernelDeploymentDescriptor(Node node, Converter converter)
    {
        NamedNodeMap attributes = node.getAttributes();
        // When absent, initialProcessName stays null but defaultLocale becomes empty, and
        // getElementNode omits only the null one.
        initialProcessName = text(attributes, "initialProcessName", null);
        defaultLocale = text(attributes, "defaultLocale", "");
        // A present but non-integer value, such as "ten", throws NumberFormatException out of the
        // constructor.
        eventCacheSize = number(attributes, "eventCacheSize");
        historyLength = number(attributes, "historyLength");
        // A flag is true only for the text "true" in any letter case, so "yes", "1" or a missing
        // attribute all read as false.
        waitOnParent = flag(attributes, "waitOnParent");
        encodeAsUTF8 = flag(attributes, "encodeAsUTF8");
        showFutureHistory = flag(attributes, "showFutureHistory");
        eventCapabilityOptimize = flag(attributes, "eventCapabilityOptimize");
        performInstanceClearup = flag(attributes, "performInstanceClearup");
        staticForms = flag(attributes, "staticForms");
        typeDefinitionFinalization = flag(attributes, "typeDefinitionFinalization");
        List<JdbcSource> sources = new ArrayList<JdbcSource>();
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
        {
            // Text, whitespace and comment nodes between child elements are skipped and never
            // reach the converter.
            if (!(child instanceof Element))
            {
                continue;
            }
            // The converter chooses the object from the element name, but the result's runtime
            // type decides which field it fills.
            Object object = converter.elementToObject(child.getNodeName(), child);
            // A repeated provider or flags element overwrites the earlier one, so the last one
            // wins. JDBC sources accumulate in document order, and a null or unrecognised result
            // fails every test and is dropped.
            if (object instanceof JdbcSource)
                sources.add((JdbcSource) object);
            else if (object instanceof SecurityProvider)
                securityProvider = (SecurityProvider) object;
            else if (object instanceof JMSProvider)
                jMSProvider = (JMSProvider) object;
            else if (object instanceof BackwardsCompatibilityFlags)
                backwardsCompatibilityFlags = (BackwardsCompatibilityFlags) object;
        }
        // With no source children this still yields a zero-length array, never null.
        jdbcSources = sources.toArray(new JdbcSource[sources.size()]);
    }

    /**
     * A present but empty attribute returns the empty string, and only a missing attribute gives
     * the fallback.
     */
    private static String text(NamedNodeMap attributes, String name, String absent)
    {
        Node attribute = attributes.getNamedItem(name);
        return attribute == null ? absent : attribute.getNodeValue();
    }

    private static boolean flag(NamedNodeMap attributes, String name)
    {
        return Boolean.valueOf(text(attributes, name, "false")).booleanValue();
    }

    private static int number(NamedNodeMap attributes, String name)
    {
        String value = text(attributes, name, null);
        // The value is trimmed before parsing, so " 25 " gives 25, while a missing or blank value
        // gives 0.
        return value == null || value.trim().length() == 0 ? 0 : Integer.parseInt(value.trim());
    }

    public String getInitialProcessName()
    {
        return initialProcessName;
    }

    public JdbcSource[] getJdbcSources()
    {
        return jdbcSources;
    }

    public SecurityProvider getSecurityProvider()
    {
        return securityProvider;
    }

    public JMSProvider getJMSProvider()
    {
        return jMSProvider;
    }

    public BackwardsCompatibilityFlags getBackwardsCompatibilityFlags()
    {
        return backwardsCompatibilityFlags;
    }

    public int getEventCacheSize()
    {
        return eventCacheSize;
    }

    public boolean getWaitOnParent()
    {
        return waitOnParent;
    }

    public boolean getEncodeAsUTF8()
    {
        return encodeAsUTF8;
    }

    public int getHistoryLength()
    {
        return historyLength;
    }

    public boolean getShowFutureHistory()
    {
        return showFutureHistory;
    }

    public boolean getEventCapabilityOptimize()
    {
        return eventCapabilityOptimize;
    }

    public String getDefaultLocale()
    {
        return defaultLocale;
    }

    public void setDefaultLocale(String defaultLocale)
    {
        this.defaultLocale = defaultLocale;
    }

    public boolean getPerformInstanceClearup()
    {
        return performInstanceClearup;
    }

    public boolean getStaticForms()
    {
        return staticForms;
    }

    public boolean getTypeDefinitionFinalization()
    {
        return typeDefinitionFinalization;
    }

    /**
     * Creates a new, unattached element in the given document. Numbers and flags are always
     * written, so a read-then-write round trip turns absent ones into explicit "0" or "false".
     */
    public Node getElementNode(Document document)
    {
        Element element = document.createElement("KernelDeploymentDescriptor");
        if (initialProcessName != null)
            element.setAttribute("initialProcessName", initialProcessName);
        if (defaultLocale != null)
            element.setAttribute("defaultLocale", defaultLocale);
        // Concatenating with "" yields decimal or boolean text, such as 0 becoming "0" and false
        // becoming "false", which number and flag read back unchanged.
        element.setAttribute("eventCacheSize", eventCacheSize + "");
        element.setAttribute("historyLength", historyLength + "");
        element.setAttribute("waitOnParent", waitOnParent + "");
        element.setAttribute("encodeAsUTF8", encodeAsUTF8 + "");
        element.setAttribute("showFutureHistory", showFutureHistory + "");
        element.setAttribute("eventCapabilityOptimize", eventCapabilityOptimize + "");
        element.setAttribute("performInstanceClearup", performInstanceClearup + "");
        element.setAttribute("staticForms", staticForms + "");
        element.setAttribute("typeDefinitionFinalization", typeDefinitionFinalization + "");
        for (int i = 0; i < jdbcSources.length; i++)
            element.appendChild(jdbcSources[i].getElementNode(document));
        if (securityProvider != null)
            element.appendChild(securityProvider.getElementNode(document));
        if (jMSProvider != null)
            element.appendChild(jMSProvider.getElementNode(document));
        if (backwardsCompatibilityFlags != null)
            element.appendChild(backwardsCompatibilityFlags.getElementNode(document));
        return element;
    }
}
