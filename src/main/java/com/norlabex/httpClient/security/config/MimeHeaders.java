/*
 * Keeps an ordered array of MimeType definitions and moves it between the DOM, text output and
 * reference search. The DOM constructor walks the child nodes and collects every converted
 * MimeType in document order. copyFrom and cloneShallow share that array, and addElements and
 * getElementContents write each entry back in the same order. The add and remove helpers rebuild
 * the array on each change instead of editing it in place.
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

public class MimeHeaders extends Definition
{
	private MimeType[] types;

	public MimeHeaders()
	{
		super();
	}

	public MimeHeaders(Node element_node, Converter converter)
	{
		Vector typesV = new Vector();
		types = new MimeType[0];
		Node content_node = element_node.getFirstChild();

		while (content_node != null)
		{
			String element_name = content_node.getNodeName();

			// Children whose name ends in "_loc" are not converted, and neither are DOM text or
			// comment nodes, whose names begin with '#'.
			if ( !element_name.endsWith("_loc") && element_name.charAt(0) != '#' )
			{
				// getConverted is tried first; only a null result sends the node to
				// converter.elementToObject, whose result is stored with putConverted.
				Object object = getConverted(content_node);

				if ( object == null )
				{
					object = converter.elementToObject(element_name,content_node);
					putConverted(content_node, object);
				}

				if( object == null || !(object instanceof Definition) )
				{
					// If elementToObject produced nothing, a second try uses elementToNestedObject
					// with the name qualified as MimeHeaders$<child name>, and that result is
					// stored too.
					element_name = "MimeHeaders" + "$" + element_name;

					if( object == null )
					{
						object = converter.elementToNestedObject(this,MimeHeaders.class,element_name,content_node);
						putConverted(content_node, object);
					}
				}

				// Any child that did not become a MimeType is dropped.
				if( object instanceof MimeType )
				{
					typesV.addElement(object);
				}
			}

			content_node = content_node.getNextSibling();
		}

		types = (MimeType[])typesV.toArray(types);
	}

	public String getTypeName()
	{
		return "MimeHeaders";
	}

	/**
	 * Copies attributes and elements from the supplied object
	 */
	public void copyFrom(Object object)
	{
		MimeHeaders source_object = (MimeHeaders) object;
		// Shares the array itself: setType on a shallow clone also changes the source, while
		// addType or removeType give the clone a new array and leave the source alone.
		this.types = source_object.types;
	}

	public MimeHeaders cloneShallow()
	{
		MimeHeaders result = new MimeHeaders();
		result.copyFrom(this);
		return result;
	}


	protected void addAttributes(StringBuffer buffer)
	{
		super.addAttributes(buffer);
	}

	protected void addElements(StringBuffer buffer, boolean flag)
	{
		super.addElements(buffer, false);

		addArrayOfElements(buffer, this.types);
	}

	/**
	* Creates a new DOM node for this definition bean.
	*/
	public Node getElementNode(Document document)
	{
		Element element = document.createElement("MimeHeaders");
		getElementContents(document, element);
		return element;
	}

	protected void getElementContents(Document document, Element element_node)
	{
		if (this.types != null)
		{
			for (int i = 0; i < this.types.length; i++)
			{
				element_node.appendChild(this.types[i].getElementNode(document));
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


		if (this.types != null)
		{
			for (int i = 0; i < this.types.length; i++)
			{
				addToResults(criterion,_factory,_results,this.types[i], path_ancestors+".types", path_actions);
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


	public MimeType[] getTypes()
	{
		return this.types;
	}

	public void setTypes(MimeType[] types)
	{
		this.types = types;
	}

	public MimeType[] newTypes(int size)
	{
		this.types = new MimeType[size];
		return this.types;
	}

	public void addType(MimeType mimetype)
	{
		MimeType[] array;

		if( (this.types == null))
		{
			array = new MimeType[1];
		}
		else
		{
			array = new MimeType[this.types.length+1];
			// Grows by exactly one per call: from three types the new array has four, with the old
			// three at indexes 0 to 2 and the new one at 3.
			System.arraycopy(this.types, 0, array, 0, this.types.length);
		}

		this.types = array;
		this.types[this.types.length-1] = mimetype;
	}

	public MimeType getType(int index)
	{
		return this.types[index];
	}

	public void removeType(MimeType mimetype)
	{
		Vector typesV = new Vector();

		if(this.types != null)
		{
			for(int i = 0; i < this.types.length; i++)
			{
				typesV.addElement(this.types[i]);
			}
		}

		// Only the first entry equal to the argument is removed, and an argument that matches
		// nothing leaves the contents as they were; the rebuilt array is never null, even when
		// types was null.
		typesV.remove(mimetype);

		this.types = new MimeType[0];
		this.types = (MimeType[])typesV.toArray(this.types);
	}

	public void setType(int index,MimeType arrayValue)
	{
		this.types[index] = arrayValue;
	}

	public int getNumberTypes()
	{
		return (this.types == null)?0:this.types.length;
	}
}
