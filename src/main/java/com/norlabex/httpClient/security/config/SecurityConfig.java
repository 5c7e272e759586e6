/*
 * Holds one security configuration read from a DOM element. Its attributes give a name, a realm,
 * an anonymous-access flag and a login type. Its children give a SecuredProcesses, a
 * SecurityProvider, an IdentityRetriever, a SecureDownloadConfig and an ordered list of
 * RequestURIConfig objects. The parsing constructor fills these fields, and they are written back
 * either as text through addAttributes and addElements or as a DOM element through getElementNode.
 * The login type is kept as an index into LOGINTYPE_ENUMS and converted by the two static helpers,
 * so the LOGINTYPE_ constants, the array order and both helpers must stay in step.
 */
package com.norlabex.httpClient.security.config;

import com.norlabex.common.bpd.base.Converter;
import com.norlabex.common.bpd.base.Definition;
import com.norlabex.common.bpd.base.analysers.IAnalyserFactory;
import com.norlabex.common.bpd.base.analysers.IReference;
import com.norlabex.common.bpd.base.analysers.ISearchCriterion;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class SecurityConfig extends Definition
{

    private String name;
    private SecuredProcesses securedProcesses;
    private String realm;
    private boolean allowAnonymousAccess;

    public SecurityConfig()
    {
    }

    public SecurityConfig(Node node, Converter converter)
    {
        // Each attribute is optional; a missing one leaves its field at the default: null strings,
        // a false flag and login type 0.
        NamedNodeMap attributes = node.getAttributes();
        Node attribute = null;
        attribute = attributes.getNamedItem("name");
        if (attribute != null)
            name = attribute.getNodeValue();
        attribute = attributes.getNamedItem("realm");
        if (attribute != null)
            realm = attribute.getNodeValue();
        attribute = attributes.getNamedItem("allowAnonymousAccess");
        // Boolean.valueOf gives true only for "true" in any letter case, so "yes" or "1" become
        // false.
        if (attribute != null)
            allowAnonymousAccess = Boolean.valueOf(attribute.getNodeValue()).booleanValue();
        attribute = attributes.getNamedItem("loginType");
        // Text that does not exactly match an entry of LOGINTYPE_ENUMS, including lower-case
        // "basic", stores -1.
        if (attribute != null)
            loginType = convertEnumForLoginType(attribute.getNodeValue());
        Vector requestURIConfigsV = new Vector();
        // The zero-length array is only the type template for the toArray call after the loop.
        requestURIConfigs = new RequestURIConfig[0];
        for (Node childNode = node.getFirstChild(); childNode != null; childNode = childNode.getNextSibling())
        {
            String nodeName = childNode.getNodeName();
            // Skips '#'-named DOM nodes such as text and comments, and elements ending in "_loc".
            if (!nodeName.endsWith("_loc") && nodeName.charAt(0) != '#')
            {
                // Reuses a stored conversion for the node; otherwise it converts and stores the
                // result with putConverted.
                Object nodeObject = getConverted(childNode);
                if (nodeObject == null)
                {
                    nodeObject = converter.elementToObject(nodeName, childNode);
                    putConverted(childNode, nodeObject);
                }
                // The nested conversion under the "SecurityConfig$" name is tried only when both
                // earlier lookups gave null.
                if (nodeObject == null || !(nodeObject instanceof Definition))
                {
                    nodeName = "SecurityConfig$" + nodeName;
                    if (nodeObject == null)
                    {
                        nodeObject = converter.elementToNestedObject(this, com.norlabex.httpClient.security.config.SecurityConfig.class, nodeName, childNode);
                        putConverted(childNode, nodeObject);
                    }
                }
                // Each single-valued field takes the last matching child, because a later one
                // overwrites it. RequestURIConfig children accumulate in document order, and any
                // other type is dropped.
                if (nodeObject instanceof com.norlabex.httpClient.security.config.SecuredProcesses)
                    securedProcesses = (SecuredProcesses)nodeObject;
                else
                if (nodeObject instanceof com.norlabex.httpClient.security.config.SecurityProvider)
                    securityProvider = (SecurityProvider)nodeObject;
                else
                if (nodeObject instanceof IdentityRetriever)
                    identityRetriever = (IdentityRetriever)nodeObject;
                else
                if (nodeObject instanceof RequestURIConfig)
                    requestURIConfigsV.addElement(nodeObject);
                else
                if (nodeObject instanceof SecureDownloadConfig)
                    secureDownloadConfig = (SecureDownloadConfig)nodeObject;
            }
        }

        requestURIConfigs = (RequestURIConfig[])requestURIConfigsV.toArray(requestURIConfigs);
    }

    public String getTypeName()
    {
        return "SecurityConfig";
    }

    public void copyFrom(Object object)
    {
        // Shallow: the nested objects and the requestURIConfigs array are shared with the source,
        // not duplicated.
        SecurityConfig sourceObject = (SecurityConfig)object;
        name = sourceObject.name;
        securedProcesses = sourceObject.securedProcesses;
        realm = sourceObject.realm;
        allowAnonymousAccess = sourceObject.allowAnonymousAccess;
        loginType = sourceObject.loginType;
        securityProvider = sourceObject.securityProvider;
        identityRetriever = sourceObject.identityRetriever;
        requestURIConfigs = sourceObject.requestURIConfigs;
        secureDownloadConfig = sourceObject.secureDownloadConfig;
    }

    public SecurityConfig cloneShallow()
    {
        SecurityConfig copiedObject = new SecurityConfig();
        copiedObject.copyFrom(this);
        return copiedObject;
    }

    protected void addAttributes(StringBuffer buffer)
    {
        super.addAttributes(buffer);
        addAttribute(buffer, "name", name);
        addAttribute(buffer, "realm", realm);
        addAttribute(buffer, "allowAnonymousAccess", allowAnonymousAccess);
        // The raw loginType passes through getStringEnumForLoginType, so a stored -1 is written as
        // "BASIC".
        addAttribute(buffer, "loginType", getStringEnumForLoginType(loginType));
    }

    protected void addElements(StringBuffer buffer, boolean localeWritten)
    {
        // Always passes false, then writes the children in the same order that getElementContents
        // uses.
        super.addElements(buffer, false);
        addElement(buffer, securedProcesses);
        addElement(buffer, securityProvider);
        addElement(buffer, identityRetriever);
        addArrayOfElements(buffer, requestURIConfigs);
        addElement(buffer, secureDownloadConfig);
    }

    public Node getElementNode(Document document)
    {
        Element element = document.createElement("SecurityConfig");
        getElementContents(document, element);
        return element;
    }

    /**
     * name and realm are written only when non-null, while allowAnonymousAccess and loginType are
     * always written. Children follow in the order securedProcesses, securityProvider,
     * identityRetriever, each requestURIConfig, then secureDownloadConfig.
     */
    protected void getElementContents(Document document, Element element)
    {
        if (name != null)
            element.setAttribute("name", name + "");
        if (securedProcesses != null)
            element.appendChild(securedProcesses.getElementNode(document));
        if (realm != null)
            element.setAttribute("realm", realm + "");
        element.setAttribute("allowAnonymousAccess", allowAnonymousAccess + "");
        element.setAttribute("loginType", getStringEnumForLoginType(loginType));
        if (securityProvider != null)
            element.appendChild(securityProvider.getElementNode(document));
        if (identityRetriever != null)
            element.appendChild(identityRetriever.getElementNode(document));
        if (requestURIConfigs != null)
            for (int i = 0; i < requestURIConfigs.length; i++)
                element.appendChild(requestURIConfigs[i].getElementNode(document));

        if (secureDownloadConfig != null)
            element.appendChild(secureDownloadConfig.getElementNode(document));
    }

    public List<IReference> findReferences(ISearchCriterion criterion, IAnalyserFactory analyserFactory, String location, String objectType)
    {
        // Each field is searched under location plus its field name; all requestURIConfigs entries
        // share ".requestURIConfigs" with no index.
        List<IReference> _results = new ArrayList<IReference>();
        _results.addAll(super.findReferences(criterion, analyserFactory, location, objectType));
        addToResults(criterion, analyserFactory, _results, securedProcesses, (new StringBuilder()).append(location).append(".securedProcesses").toString(), objectType);
        addToResults(criterion, analyserFactory, _results, securityProvider, (new StringBuilder()).append(location).append(".securityProvider").toString(), objectType);
        addToResults(criterion, analyserFactory, _results, identityRetriever, (new StringBuilder()).append(location).append(".identityRetriever").toString(), objectType);
        // The no-argument constructor leaves requestURIConfigs null, so it is skipped when null.
        if (requestURIConfigs != null)
            for (int i = 0; i < requestURIConfigs.length; i++)
                addToResults(criterion, analyserFactory, _results, requestURIConfigs[i], (new StringBuilder()).append(location).append(".requestURIConfigs").toString(), objectType);

        addToResults(criterion, analyserFactory, _results, secureDownloadConfig, (new StringBuilder()).append(location).append(".secureDownloadConfig").toString(), objectType);
        return _results;
    }

    public boolean equals(Object o)
    {
        return super.equals(o);
    }

    public int hashCode()
    {
        return super.hashCode();
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public SecuredProcesses getSecuredProcesses()
    {
        return securedProcesses;
    }

    public void setSecuredProcesses(SecuredProcesses securedProcesses)
    {
        this.securedProcesses = securedProcesses;
    }

    public String getRealm()
    {
        return realm;
    }

    public void setRealm(String realm)
    {
        this.realm = realm;
    }

    public boolean getAllowAnonymousAccess()
    {
        return allowAnonymousAccess;
    }

    public void setAllowAnonymousAccess(boolean allowAnonymousAccess)
    {
        this.allowAnonymousAccess = allowAnonymousAccess;
    }

    /**
     * An index into LOGINTYPE_ENUMS, 0 (LOGINTYPE_BASIC) when unset; the parsing constructor can
     * store -1.
     */
    private int loginType = 0;
    private SecurityProvider securityProvider;
    private IdentityRetriever identityRetriever;
    private RequestURIConfig requestURIConfigs[];
    private SecureDownloadConfig secureDownloadConfig;
    /**
     * Each constant equals the position of its text in LOGINTYPE_ENUMS: BASIC 0, FORM 1, EXTERNAL
     * 2.
     */
    public static final int LOGINTYPE_BASIC = 0;
    public static final int LOGINTYPE_FORM = 1;
    public static final int LOGINTYPE_EXTERNAL = 2;

    public int getLoginType()
    {
        return loginType;
    }

    /**
     * No range check: getLoginType returns the value as set, even though serialisation writes any
     * out-of-range value as "BASIC".
     */
    public void setLoginType(int loginType)
    {
        this.loginType = loginType;
    }

    public SecurityProvider getSecurityProvider()
    {
        return securityProvider;
    }

    public void setSecurityProvider(SecurityProvider securityProvider)
    {
        this.securityProvider = securityProvider;
    }

    public IdentityRetriever getIdentityRetriever()
    {
        return identityRetriever;
    }

    public void setIdentityRetriever(IdentityRetriever identityRetriever)
    {
        this.identityRetriever = identityRetriever;
    }

    public RequestURIConfig[] getRequestURIConfigs()
    {
        return requestURIConfigs;
    }

    public void setRequestURIConfigs(RequestURIConfig requestURIConfigs[])
    {
        this.requestURIConfigs = requestURIConfigs;
    }

    /**
     * Drops the current entries and installs n null slots for the caller to fill.
     */
    public RequestURIConfig[] newRequestURIConfigs(int n)
    {
        requestURIConfigs = new RequestURIConfig[n];
        return requestURIConfigs;
    }

    /**
     * Grows the array by one and appends; a null array becomes length 1, and length 3 becomes 4
     * with the new entry at index 3.
     */
    public void addRequestURIConfig(RequestURIConfig requestURIConfig)
    {
        RequestURIConfig newArray[];
        if (requestURIConfigs == null)
        {
            newArray = new RequestURIConfig[1];
        } else
        {
            newArray = new RequestURIConfig[requestURIConfigs.length + 1];
            System.arraycopy(requestURIConfigs, 0, newArray, 0, requestURIConfigs.length);
        }
        requestURIConfigs = newArray;
        requestURIConfigs[requestURIConfigs.length - 1] = requestURIConfig;
    }

    /**
     * n must lie between 0 and getNumberRequestURIConfigs() - 1, or the access throws.
     */
    public RequestURIConfig getRequestURIConfig(int n)
    {
        return requestURIConfigs[n];
    }

    /**
     * Removes only the first equal entry. The array is always rebuilt, and a null field becomes an
     * empty array.
     */
    public void removeRequestURIConfig(RequestURIConfig requestURIConfig)
    {
        Vector requestURIConfigsV = new Vector();
        if (requestURIConfigs != null)
        {
            for (int i = 0; i < requestURIConfigs.length; i++)
                requestURIConfigsV.addElement(requestURIConfigs[i]);

        }
        requestURIConfigsV.remove(requestURIConfig);
        requestURIConfigs = new RequestURIConfig[0];
        requestURIConfigs = (RequestURIConfig[])requestURIConfigsV.toArray(requestURIConfigs);
    }

    public void setRequestURIConfig(int n, RequestURIConfig requestURIConfig)
    {
        requestURIConfigs[n] = requestURIConfig;
    }

    public int getNumberRequestURIConfigs()
    {
        return requestURIConfigs == null ? 0 : requestURIConfigs.length;
    }

    public SecureDownloadConfig getSecureDownloadConfig()
    {
        return secureDownloadConfig;
    }

    public void setSecureDownloadConfig(SecureDownloadConfig secureDownloadConfig)
    {
        this.secureDownloadConfig = secureDownloadConfig;
    }

    /**
     * The order fixes the stored numbers, so reordering it changes the meaning of every stored
     * loginType.
     */
    private static final String LOGINTYPE_ENUMS[] = {
        "BASIC", "FORM", "EXTERNAL"
    };

    /**
     * A linear, case-sensitive search that returns the array index, or -1 when nothing matches, so
     * "FORM" gives 1 and "Form" gives -1. value must not be null, since equals is called on it.
     */
    public static int convertEnumForLoginType(String value)
    {
        for (int i = 0; i < LOGINTYPE_ENUMS.length; i++)
            if (value.equals(LOGINTYPE_ENUMS[i]))
                return i;

        return -1;
    }

    /**
     * Clamps any index outside 0 to 2 to 0, so -1 or 7 both give "BASIC" and the result is never
     * null.
     */
    public static String getStringEnumForLoginType(int loginType)
    {
        if (loginType < 0 || loginType >= LOGINTYPE_ENUMS.length)
            loginType = 0;
        return LOGINTYPE_ENUMS[loginType];
    }
}
