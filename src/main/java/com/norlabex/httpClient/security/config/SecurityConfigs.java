/*
 * Groups SecurityConfig entries with one optional GeneralErrorPage, parsed from a DOM node's
 * children and written back either as text or as a DOM element. The parsing constructor sorts each
 * converted child into the error page or the config list. Both writers emit the error page first,
 * then the configs in array order. copyFrom and cloneShallow share the error page and the array
 * with their source.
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
import org.w3c.dom.Node;

public class SecurityConfigs extends Definition
{

    private GeneralErrorPage errorPage;
    /**
     * Null after the no-argument constructor; after parsing it is an array, empty if no child
     * converted to a SecurityConfig.
     */
    private SecurityConfig securityConfigs[];

    public SecurityConfigs()
    {
    }

    public SecurityConfigs(Node node, Converter converter)
    {
        Vector securityConfigsV = new Vector();
        // Only the type template for the toArray call once the loop ends.
        securityConfigs = new SecurityConfig[0];
        for (Node childNode = node.getFirstChild(); childNode != null; childNode = childNode.getNextSibling())
        {
            String nodeName = childNode.getNodeName();
            // Text, comment and other '#'-named nodes and "_loc" elements are skipped.
            if (nodeName.endsWith("_loc") || nodeName.charAt(0) == '#')
                continue;
            // A conversion already stored for the node is reused; otherwise the converter's result
            // is stored with putConverted.
            Object nodeObject = getConverted(childNode);
            if (nodeObject == null)
            {
                nodeObject = converter.elementToObject(nodeName, childNode);
                putConverted(childNode, nodeObject);
            }
            // The "SecurityConfigs$" nested conversion runs only when nothing was produced so far;
            // a non-null object that is not a Definition passes on unchanged.
            if (nodeObject == null || !(nodeObject instanceof com.norlabex.common.bpd.base.Definition))
            {
                nodeName = "SecurityConfigs$" + nodeName;
                if (nodeObject == null)
                {
                    nodeObject = converter.elementToNestedObject(this, com.norlabex.httpClient.security.config.SecurityConfigs.class, nodeName, childNode);
                    putConverted(childNode, nodeObject);
                }
            }
            // A later GeneralErrorPage child overwrites an earlier one. SecurityConfig children
            // keep document order, and other types are ignored.
            if (nodeObject instanceof GeneralErrorPage)
                errorPage = (GeneralErrorPage)nodeObject;
            else
            if (nodeObject instanceof com.norlabex.httpClient.security.config.SecurityConfig)
                securityConfigsV.addElement(nodeObject);
        }

        securityConfigs = (SecurityConfig[])securityConfigsV.toArray(securityConfigs);
    }

    public String getTypeName()
    {
        return "SecurityConfigs";
    }

    public void copyFrom(Object object)
    {
        SecurityConfigs sourceObject = (SecurityConfigs)object;
        // Shallow copy: both objects then share the same error page and the same array.
        errorPage = sourceObject.errorPage;
        securityConfigs = sourceObject.securityConfigs;
    }

    public SecurityConfigs cloneShallow()
    {
        SecurityConfigs copiedObject = new SecurityConfigs();
        copiedObject.copyFrom(this);
        return copiedObject;
    }

    protected void addAttributes(StringBuffer buffer)
    {
        super.addAttributes(buffer);
    }

    protected void addElements(StringBuffer buffer, boolean localeWritten)
    {
        // false is passed regardless of localeWritten.
        super.addElements(buffer, false);
        addElement(buffer, errorPage);
        
        addArrayOfElements(buffer, securityConfigs);
    }

    public Node getElementNode(Document document)
    {
        Element element = document.createElement("SecurityConfigs");
        getElementContents(document, element);
        return element;
    }

    protected void getElementContents(Document document, Element element)
    {
        if (errorPage != null)
            element.appendChild(errorPage.getElementNode(document));
        if (securityConfigs != null)
        {
            for (int i = 0; i < securityConfigs.length; i++)
                element.appendChild(securityConfigs[i].getElementNode(document));

        }
    }

    public List<IReference> findReferences(ISearchCriterion criterion, IAnalyserFactory analyserFactory, String location, String objectType)
    {
        // The error page is searched under ".errorPage"; every config entry uses the same
        // ".securityConfigs" path with no index.
        List<IReference> _results = new ArrayList<IReference>();
        _results.addAll(super.findReferences(criterion, analyserFactory, location, objectType));
        addToResults(criterion, analyserFactory, _results, errorPage, (new StringBuilder()).append(location).append(".errorPage").toString(), objectType);
        // A null securityConfigs, as left by the no-argument constructor, contributes nothing.
        if (securityConfigs != null)
            for (int i = 0; i < securityConfigs.length; i++)
                addToResults(criterion, analyserFactory, _results, securityConfigs[i], (new StringBuilder()).append(location).append(".securityConfigs").toString(), objectType);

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

    public GeneralErrorPage getErrorPage()
    {
        return errorPage;
    }

    public void setErrorPage(GeneralErrorPage errorPage)
    {
        this.errorPage = errorPage;
    }

    public SecurityConfig[] getSecurityConfigs()
    {
        return securityConfigs;
    }

    public void setSecurityConfigs(SecurityConfig securityConfigs[])
    {
        this.securityConfigs = securityConfigs;
    }

    /**
     * Replaces the entries with n null slots for the caller to fill.
     */
    public SecurityConfig[] newSecurityConfigs(int n)
    {
        securityConfigs = new SecurityConfig[n];
        return securityConfigs;
    }

    /**
     * Appends by copying into an array one longer; a null array becomes length 1.
     */
    public void addSecurityConfig(SecurityConfig securityConfig)
    {
        SecurityConfig newArray[];
        if (securityConfigs == null)
        {
            newArray = new SecurityConfig[1];
        } else
        {
            newArray = new SecurityConfig[securityConfigs.length + 1];
            System.arraycopy(securityConfigs, 0, newArray, 0, securityConfigs.length);
        }
        securityConfigs = newArray;
        securityConfigs[securityConfigs.length - 1] = securityConfig;
    }

    /**
     * n must lie between 0 and getNumberSecurityConfigs() - 1, or the access throws.
     */
    public SecurityConfig getSecurityConfig(int n)
    {
        return securityConfigs[n];
    }

    /**
     * Only the first equal entry is removed. The array is rebuilt even without a match, and a null
     * field becomes empty.
     */
    public void removeSecurityConfig(SecurityConfig securityConfig)
    {
        Vector securityConfigsV = new Vector();
        if (securityConfigs != null)
        {
            for (int i = 0; i < securityConfigs.length; i++)
                securityConfigsV.addElement(securityConfigs[i]);

        }
        securityConfigsV.remove(securityConfig);
        securityConfigs = new SecurityConfig[0];
        securityConfigs = (SecurityConfig[])securityConfigsV.toArray(securityConfigs);
    }

    public void setSecurityConfig(int n, SecurityConfig securityConfig)
    {
        securityConfigs[n] = securityConfig;
    }

    public int getNumberSecurityConfigs()
    {
        return securityConfigs == null ? 0 : securityConfigs.length;
    }
}
