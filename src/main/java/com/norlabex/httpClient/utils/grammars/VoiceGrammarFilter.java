package com.norlabex.httpClient.utils.grammars;

import com.norlabex.common.bpd.base.Platform;
import com.norlabex.common.bpd.base.PlatformReference;
import com.norlabex.common.util.XML;
import com.norlabex.common.util.logging.ShipsLog;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This is the general voice grammar filter.
 */
public class VoiceGrammarFilter extends GrammarFilter
{
	/**
	 * Stripped from ruleref URIs only when it is the exact ending.
	 */
	private static final String RESOURCE_SUFFIX = "?resource=true";
	private static final String HTTP_ACCEPTOR_PATH = "/GTConnect/HttpAcceptor";
	private static final String RESOURCE_SERVICE_PATH = "/GTConnect/ResourceService";

	protected String sessionID;

	// General path resource path to built-in grammars.
	public static final String VOICE_RESOURCES_PATH = "Resources.VoiceResources.BuiltInGrammarRefs.";

	/**
	 * The platform path is the dotted family chain built by getFullPlatform. sessionID is appended
	 * verbatim to rewritten ruleref URIs.
	 */
	public VoiceGrammarFilter(Platform platform, String sessionID)
	{
		super(getFullPlatform(platform));
		this.sessionID = sessionID;
	}

	/**
	 * Creates a "tag" element and moves the children of the dialogue tag node into it.
	 * @param dialogueTag - The "dialoguetag" node whose children are moved.
	 * @param doc - The document used to create the new node.
	 * @return - The new "tag" element.
	 */
	private Element getTagNode(Node dialogueTag, Document doc)
	{
		Element tag = doc.createElement("tag");
		
		// Move each child node to the <tag> element; appending removes it from the live list
		NodeList nodeList = dialogueTag.getChildNodes();
		// An index that advances would skip every second child, because the list shrinks on each
		// move. The dialogue tag ends up empty.
		while (nodeList.getLength() > 0)
		{
			tag.appendChild(nodeList.item(0));
		}

		return tag;
	}
	
	/**
	 * Processes a dialogue tag element. 
	 * If its parent is the grammar element the node is removed (global dialogue tag).
	 * Otherwise the node is replaced by a "tag" element holding its children.
	 * 
	 * @param node	The current processed 'dialoguetag' node.
	 * @param parent The parent node of the processed grammar node.
	 * @param doc	The resulting voice grammar document which the process is modifying. 
	 */
	@Override
	protected void processDialogueTagNode(Node node, Node parent, Document doc)
	{
		// A removal shortens the grammar's child list, so checkNode revisits the same index. A
		// replacement keeps the count.
		if (parent.getNodeName().equals("grammar"))
		{
			// Remove global dialogue tags
			parent.removeChild(node);
		}
		else
		{
			Element tag = getTagNode(node, doc);
			parent.replaceChild(tag, node);
		}
	}

	/**
	 * Processes a 'ruleref' element in the XML grammar document.
	 * Rule refs to builtin rules and internal rule refs ("&#35;XXX") are unchanged.
	 * All other links are changed to the resource service path, e.g. "path.grxml" to
	 * /GTConnect/ResourceService/path.grxml;jsessionid=SESSIONID
	 * 
	 * @param node - The ruleref node.
	 */
	@Override
	protected void processRuleRefNode(Node node)
	{
		// Example: "/GTConnect/HttpAcceptor/g/a.grxml?resource=true" with session "S1" becomes
		// "/GTConnect/ResourceService/g/a.grxml;jsessionid=S1".
		String uri = XML.getAttributeValue(node, "uri");
				
		// Skip if it is builtin or internal
		if(uri.startsWith("builtin:") || uri.startsWith("#"))
		{
			return;
		}
		
		//  If client device uses HttpAcceptor as the context path we must remove it.
		// Because the ResourceService is at a different location.
		if (uri.startsWith(HTTP_ACCEPTOR_PATH))
		{
			uri = uri.substring(HTTP_ACCEPTOR_PATH.length());
		}
		
		// Strip off resource suffix.
		if (uri.endsWith(RESOURCE_SUFFIX))
		{
			uri = uri.substring(0, uri.length() - RESOURCE_SUFFIX.length());
		}
	
		// Prefix with the resource service.
		uri = RESOURCE_SERVICE_PATH + uri;
	
		// Add the sessionId at the end.
		uri = uri + ";jsessionid=" + sessionID;
		
		XML.setAttributeValue(node, "uri", uri);
	}

	/**
	 * Gets the builtin path for voice grammars.
	 * @return VOICE_RESOURCES_PATH.
	 */
	@Override
	protected String getBuiltInPath()
	{
		return VOICE_RESOURCES_PATH;
	}

	/**
	 * Dynamic elements are left as they are; checkNode still visits their children.
	 */
	@Override
	protected void processDynamicNode(Node node, Node parent, Document doc) 
	{
	}
	
	/**
	 * Does nothing for voice grammars.
	 * 
	 * @param node	The current processed 'rule' node.
	 * @param doc	The grammar document which the process is modifying. 
	 */
	@Override
	public void processRuleNode(Node node, Document doc)
	{
	}

	/**
	 * Builds the path from the outermost family down. For example, platform "C" whose mother
	 * family is "B", whose mother family is "A", gives "A.B.C". A null platform gives "". The
	 * mother-family chain must end in null or the loop does not terminate.
	 */
	private static String getFullPlatform(Platform platform)
	{
		if (platform == null)
			return "";
			
		String fullPlatform = platform.getName();

		PlatformReference parentRef = platform.getMotherFamily();
		while(parentRef != null) 
		{
			fullPlatform = parentRef.getPlatform().getName() + "." + fullPlatform;
			parentRef = parentRef.getPlatform().getMotherFamily();
		}		
		return fullPlatform;
	}
	
	@Override
	protected void processFormNode(Node node, Node parent, Document doc)
	{
		// Only logs. The element stays in the output and its children are still filtered.
		ShipsLog.out.asError("Form references should only occur in FormRecognitionGrammar");
	}

	@Override
	protected void processComponentNode(Node node, Node parent, Document doc)
	{
		ShipsLog.out.asError("Component references should only occur in FormRecognitionGrammar");
	}
	
}
