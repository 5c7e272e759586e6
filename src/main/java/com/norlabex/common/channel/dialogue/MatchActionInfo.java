package com.norlabex.common.channel.dialogue;

import com.norlabex.common.bpd.base.ProcedureReference;

import java.io.ByteArrayInputStream;
import java.io.Serializable;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/**
 * What a voice client matched and the match action procedure to run on it, as the client sends
 * it: <code>&lt;matchAction procedure="name" escape="true"&gt;input&lt;/matchAction&gt;</code>.
 * The procedure is a match action procedure of the form's process, or with <code>escape</code> one
 * of the escape procedures; the text of the element is the input matched, which the procedure gets
 * as its argument (see {@link MatchActionParameters}).
 */
public class MatchActionInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final String procedureName;
	private final boolean escapeAction;
	private final String input;

	/**
	 * @param xml the match action as the client sent it
	 * @throws IllegalArgumentException if it is not such an element
	 */
	public MatchActionInfo(String xml)
	{
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setExpandEntityReferences(false);
			Element root = factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement();
			procedureName = root.getAttribute("procedure");
			escapeAction = "true".equals(root.getAttribute("escape"));
			input = root.getTextContent();
		}
		catch (Exception e)
		{
			throw new IllegalArgumentException("Not a match action: " + xml, e);
		}
	}

	/**
	 * @return a reference, by name, to the procedure to run
	 */
	public ProcedureReference getProcRef()
	{
		ProcedureReference reference = new ProcedureReference();
		reference.setName(procedureName);
		return reference;
	}

	public boolean isEscapeAction()
	{
		return escapeAction;
	}

	/**
	 * @return the input the client matched
	 */
	public String getInput()
	{
		return input;
	}
}
