/*
 * Describes one MIME type entry as an optional typeExtension attribute and an ordered array of
 * HttpHeader children. The DOM constructor reads the attribute first, then converts each child
 * node and keeps only those that become HttpHeader objects. addAttributes, addElements and
 * getElementContents write the same two parts back out. copyFrom and cloneShallow share the header
 * array with the source, and the add and remove helpers rebuild it rather than editing it in
 * place.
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

public class MimeType extends Definition
{
    private String typeExtension;
    private HttpHeader[] typeheaders;

    public MimeType()
    {
        super();
    }

    public MimeType(Node element_node, Converter converter)
    {
        NamedNodeMap _attributes = element_node.getAttributes();
        Node _node = null;

        // An absent typeExtension attribute leaves the field null, and getElementContents then
        // omits it from the DOM element.
        _node = _attributes.getNamedItem("typeExtension");

        if (_node != null)
        {
            this.typeExtension = _node.getNodeValue();
        }

        // Headers collect in a Vector in document order and become an array once all children are
        // read, so an element without HttpHeader children gives an empty array, not null.
        Vector typeheadersV = new Vector();
        typeheaders = new HttpHeader[0];
        Node content_node = element_node.getFirstChild();

        while (content_node != null)
        {
            String element_name = content_node.getNodeName();

            // Names ending in "_loc" are passed over, and so are DOM nodes whose names start with
            // '#', such as text and comments.
            if ( !element_name.endsWith("_loc") && element_name.charAt(0) != '#' )
            {
                // getConverted is checked first; only on null is converter.elementToObject called,
                // and its result is stored with putConverted.
                Object object = getConverted(content_node);

                if ( object == null )
                {
                    object = converter.elementToObject(element_name,content_node);
                    putConverted(content_node, object);
                }

                if( object == null || !(object instanceof Definition) )
                {
                    // When elementToObject gave null, the converter gets a second try through
                    // elementToNestedObject with the name MimeType$<child name>, and that result
                    // is stored too.
                    element_name = "MimeType" + "$" + element_name;

                    if( object == null )
                    {
                        object = converter.elementToNestedObject(this,MimeType.class,element_name,content_node);
                        putConverted(content_node, object);
                    }
                }

                // Children that become anything other than an HttpHeader are discarded.
                if( object instanceof HttpHeader )
                {
                    typeheadersV.addElement(object);
                }
            }

            content_node = content_node.getNextSibling();
        }

        typeheaders = (HttpHeader[])typeheadersV.toArray(typeheaders);
    }

    public String getTypeName()
    {
        return "MimeType";
    }

    /**
     * Copies attributes and elements from the supplied object
     */
    public void copyFrom(Object object)
    {
        MimeType source_object = (MimeType) object;
        // The string and the header array are assigned by reference. setTypeheader on a clone
        // therefore changes the source's array, while addTypeheader gives the clone its own.
        this.typeExtension = source_object.typeExtension;
        this.typeheaders = source_object.typeheaders;
    }

    public MimeType cloneShallow()
    {
        MimeType result = new MimeType();
        result.copyFrom(this);
        return result;
    }


    protected void addAttributes(StringBuffer buffer)
    {
        super.addAttributes(buffer);
        addAttribute(buffer,"typeExtension", this.typeExtension);
    }

    protected void addElements(StringBuffer buffer, boolean flag)
    {
        super.addElements(buffer, false);
        addArrayOfElements(buffer, this.typeheaders);
    }

    /**
     * Creates a new DOM node for this definition bean.
     */
    public Node getElementNode(Document document)
    {
        Element element = document.createElement("MimeType");
        getElementContents(document, element);
        return element;
    }

    protected void getElementContents(Document document, Element element_node)
    {
        if(this.typeExtension != null)
        {
            // The attribute is set before the header children are appended, and a null
            // typeExtension writes no attribute at all.
            element_node.setAttribute("typeExtension",this.typeExtension+"");
        }
        if (this.typeheaders != null)
        {
            for (int i = 0; i < this.typeheaders.length; i++)
            {
                element_node.appendChild(this.typeheaders[i].getElementNode(document));
            }
        }
    }

    /**
     * Finds all references in this object and its child elements to the
     * given criterion, each identified by its location path.
     */
    public List<IReference> findReferences(ISearchCriterion criterion, IAnalyserFactory _factory, String path_ancestors, String path_actions)
    {
        List<IReference> _results = new ArrayList<IReference>();

        _results.addAll(super.findReferences(criterion, _factory, path_ancestors, path_actions ));


        if (this.typeheaders != null)
        {
            for (int i = 0; i < this.typeheaders.length; i++)
            {
                // All headers share the path path_ancestors plus ".typeheaders", so results for
                // different headers are not told apart by index.
                addToResults(criterion,_factory,_results,this.typeheaders[i], path_ancestors+".typeheaders", path_actions);
            }
        }

        return _results;
    }

    public boolean equals(Object object)
    {
        return super.equals(object);
    }

    public int hashCode()
    {
        return super.hashCode();
    }


    public String getTypeExtension()
    {
        return this.typeExtension;
    }

    public void setTypeExtension(String typeExtension)
    {
        this.typeExtension = typeExtension;
    }

    public HttpHeader[] getTypeheaders()
    {
        return this.typeheaders;
    }

    public void setTypeheaders(HttpHeader[] typeheaders)
    {
        this.typeheaders = typeheaders;
    }

    public HttpHeader[] newTypeheaders(int size)
    {
        this.typeheaders = new HttpHeader[size];
        return this.typeheaders;
    }

    public void addTypeheader(HttpHeader httpheader)
    {
        HttpHeader[] array;

        if( (this.typeheaders == null))
        {
            array = new HttpHeader[1];
        }
        else
        {
            array = new HttpHeader[this.typeheaders.length+1];
            // Two headers become a three-element array, with the old ones at indexes 0 and 1 and
            // the new one at 2; starting from null, the array holds just the new header.
            System.arraycopy(this.typeheaders, 0, array, 0, this.typeheaders.length);
        }

        this.typeheaders = array;
        this.typeheaders[this.typeheaders.length-1] = httpheader;
    }

    public HttpHeader getTypeheader(int index)
    {
        return this.typeheaders[index];
    }

    public void removeTypeheader(HttpHeader httpheader)
    {
        Vector typeheadersV = new Vector();

        if(this.typeheaders != null)
        {
            for(int i = 0; i < this.typeheaders.length; i++)
            {
                typeheadersV.addElement(this.typeheaders[i]);
            }
        }

        // Removes only the first header equal to the argument. A header that is absent leaves the
        // contents unchanged, and the array is never null afterwards.
        typeheadersV.remove(httpheader);

        this.typeheaders = new HttpHeader[0];
        this.typeheaders = (HttpHeader[])typeheadersV.toArray(this.typeheaders);
    }

    public void setTypeheader(int index,HttpHeader arrayValue)
    {
        // Out-of-range indexes throw, and a null array throws NullPointerException; the slot
        // changes in place in the array shared by any shallow clone.
        this.typeheaders[index] = arrayValue;
    }

    public int getNumberTypeheaders()
    {
        return (this.typeheaders == null)?0:this.typeheaders.length;
    }
}
