/*
 * Turns the element children of a DOM node into an ordered array of SecuredProcess objects and
 * writes that array back out, either as text through addElements or as DOM elements through
 * getElementNode. The parsing constructor converts each child, reuses any conversion already
 * stored for that node, and keeps only the SecuredProcess results, in document order. The array is
 * the only state. copyFrom and cloneShallow share the array reference, so the copy and its source
 * see the same array until one of them replaces it.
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

public class SecuredProcesses extends Definition
{

    /**
     * Null after the no-argument constructor. After the parsing constructor it is never null; it
     * is an empty array when no child yields a SecuredProcess.
     */
    private SecuredProcess[] processes;

    public SecuredProcesses()
    {
    }

    public SecuredProcesses(Node node, Converter converter)
    {
        Vector processesV = new Vector();
        // The zero-length array is the type template for toArray at the end, which then returns a
        // SecuredProcess[] exactly as long as the collected count.
        processes = new SecuredProcess[0];
        for (Node childNode = node.getFirstChild(); childNode != null; childNode = childNode.getNextSibling())
        {
            String nodeName = childNode.getNodeName();
            // Skips DOM nodes whose names start with '#', such as text and comment nodes, and any
            // element whose name ends in "_loc".
            if (!nodeName.endsWith("_loc") && nodeName.charAt(0) != '#')
            {
                Object nodeObject = getConverted(childNode);
                // A conversion already stored for this node is reused; only when there is none is
                // the converter asked, and its result is stored with putConverted.
                if (nodeObject == null)
                {
                    nodeObject = converter.elementToObject(nodeName, childNode);
                    putConverted(childNode, nodeObject);
                }
                // A result that is not a Definition gets a "SecuredProcesses$"-prefixed name, but
                // a nested conversion is tried only when the result is null; a non-null object
                // that is not a Definition is kept as it is.
                if (nodeObject == null || !(nodeObject instanceof Definition))
                {
                    nodeName = "SecuredProcesses$" + nodeName;
                    if (nodeObject == null)
                    {
                        nodeObject = converter.elementToNestedObject(this, com.norlabex.httpClient.security.config.SecuredProcesses.class, nodeName, childNode);
                        putConverted(childNode, nodeObject);
                    }
                }
                // Converted objects of any other type are dropped without notice.
                if (nodeObject instanceof com.norlabex.httpClient.security.config.SecuredProcess)
                {
                    processesV.addElement(nodeObject);
                }
            }
        }

        processes = (SecuredProcess[])processesV.toArray(processes);
    }

    public String getTypeName()
    {
        return "SecuredProcesses";
    }

    public void copyFrom(Object object)
    {
        SecuredProcesses sourceObject = (SecuredProcesses)object;
        // Assigns the array reference, so setProcesse on either object changes both, until
        // addProcesse or removeProcesse gives one of them a new array.
        processes = sourceObject.processes;
    }

    public SecuredProcesses cloneShallow()
    {
        SecuredProcesses copiedObject = new SecuredProcesses();
        copiedObject.copyFrom(this);
        return copiedObject;
    }

    protected void addAttributes(StringBuffer buffer)
    {
        super.addAttributes(buffer);
    }

    protected void addElements(StringBuffer buffer, boolean localeWritten)
    {
        // Passes false whatever localeWritten holds, then writes the process elements in array
        // order.
        super.addElements(buffer, false);
        addArrayOfElements(buffer, processes);
    }

    public Node getElementNode(Document document)
    {
        Element element = document.createElement("SecuredProcesses");
        getElementContents(document, element);
        return element;
    }

    protected void getElementContents(Document document, Element element)
    {
        if (processes != null)
        {
            for (int i = 0; i < processes.length; i++)
                element.appendChild(processes[i].getElementNode(document));

        }
    }

    public List<IReference> findReferences(ISearchCriterion criterion, IAnalyserFactory analyserFactory, String location, String objectType)
    {
        // Starts with the inherited references, then searches each element under location plus
        // ".processes" with no index, so location "root" gives "root.processes" for every element.
        List<IReference> _results = new ArrayList<IReference>();
        _results.addAll(super.findReferences(criterion, analyserFactory, location, objectType));
        // Skipped when processes is null. The no-argument constructor leaves it null, which
        // getElementContents and getNumberProcesses allow.
        if (processes != null)
            for (int i = 0; i < processes.length; i++)
                addToResults(criterion, analyserFactory, _results, processes[i], (new StringBuilder()).append(location).append(".processes").toString(), objectType);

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

    public SecuredProcess[] getProcesses()
    {
        return processes;
    }

    public void setProcesses(SecuredProcess processes[])
    {
        this.processes = processes;
    }

    /**
     * Discards the current entries and installs an array of n null slots; the caller fills the
     * returned array, which is the same one the getter returns.
     */
    public SecuredProcess[] newProcesses(int n)
    {
        processes = new SecuredProcess[n];
        return processes;
    }

    /**
     * Copies into an array one longer and puts the new entry last, so length 2 becomes 3 with the
     * entry at index 2; a null array becomes length 1.
     */
    public void addProcesse(SecuredProcess processe)
    {
        SecuredProcess newArray[];
        if (processes == null)
        {
            newArray = new SecuredProcess[1];
        } else
        {
            newArray = new SecuredProcess[processes.length + 1];
            System.arraycopy(processes, 0, newArray, 0, processes.length);
        }
        processes = newArray;
        processes[processes.length - 1] = processe;
    }

    /**
     * n must lie between 0 and getNumberProcesses() - 1, otherwise the array access throws.
     */
    public SecuredProcess getProcesse(int n)
    {
        return processes[n];
    }

    /**
     * Only the first entry equal to the argument is removed. With no match the contents stay the
     * same, but a new array still replaces the old one, and a null field ends up as an empty
     * array.
     */
    public void removeProcesse(SecuredProcess processe)
    {
        Vector processesV = new Vector();
        if (processes != null)
        {
            for (int i = 0; i < processes.length; i++)
                processesV.addElement(processes[i]);

        }
        processesV.remove(processe);
        processes = new SecuredProcess[0];
        processes = (SecuredProcess[])processesV.toArray(processes);
    }

    public void setProcesse(int n, SecuredProcess processe)
    {
        processes[n] = processe;
    }

    public int getNumberProcesses()
    {
        return processes == null ? 0 : processes.length;
    }
}
