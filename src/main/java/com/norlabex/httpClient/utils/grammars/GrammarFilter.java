package com.norlabex.httpClient.utils.grammars;

import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Interpreter.Evaluator;
import FESI.Util.IAppendable;

import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.bpd.base.ObjectDefinition;
import com.norlabex.common.parser.Unparser;
import com.norlabex.common.util.AppendableFactory;
import com.norlabex.common.util.XML;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.pk.ecmas.extensions.ObjectDefinitionConstructor;

import java.io.StringReader;
import java.nio.charset.Charset;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;

/**
 * Base class for grammar filters.
 */
public abstract class GrammarFilter
{
	/**
	 * Prepended to the string a built-in method returns, so that the string parses as a standalone
	 * document.
	 */
	public static final String XML_HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
	/**
	 * Appended to getBuiltInPath() when no object definition exists for the configured platform.
	 * For example, with the voice built-in path the fallback is
	 * "Resources.VoiceResources.BuiltInGrammarRefs.GT_XML.GT_VXML.Default".
	 */
	protected static final String DEFAULT_PLATFORM_PATH = "GT_XML.GT_VXML.Default";

	/**
	 * Dotted platform path appended to getBuiltInPath() to find built-in object definitions.
	 */
	protected String platformPath;

	public GrammarFilter(String platformPath)
	{
		this.platformPath = platformPath;
	}
	
	/**
	 * Filters the grammar: processes the built-in references and the other special
	 * nodes of the grammar.
	 * @param binary - grammar as binary data
	 * @return the filtered grammar, or the original binary if filtering failed
	 */
	public byte[] filterGrammar(byte[] binary)
	{
		String grammarText = new String(binary, Charset.forName("UTF-8"));
		// On any exception the caller gets the same input array back, not a partial result. This
		// includes an exception thrown after filterDocument has already changed the parsed tree.
		try
		{
			StringReader reader = new StringReader(grammarText);
			Document doc = XML.parse(new InputSource(reader));
	
			filterDocument(doc);
			
			Unparser unparser = Unparser.getInstance();
			String text = unparser.unparse(doc, false, true).toString();
			return text.getBytes(Charset.forName("UTF-8"));
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		// processing of grammar failed, return original binary
		return binary;
	}

	/**
	 * Filter the grammar in the Grammar XML document.
	 * @param doc
	 */
	public void filterDocument(Document doc)
	{
		Element grammarElement = XML.getChildWithName(doc, "grammar");
		grammarElement.removeAttribute("type");
		
		// Iterate over all direct children and call checkNode method on
		// each node. Process each node and recurse down the hierarchy of nodes.
		NodeList nodeList = grammarElement.getChildNodes();
		for (int i = 0; i < nodeList.getLength();)
		{
			int size = nodeList.getLength();
			Node currentNode = nodeList.item(i);
			checkNode(currentNode, grammarElement, doc);
			if (size == nodeList.getLength())
				i++;
		}
	}

	/**
	 * Processes a grammar node according to its name and then recurses into its children.
	 * Only elements are processed.
	 * 		
	 * @param node	The current processed grammar node, eg. a 'rule' node or a node like 'form', etc.
	 * @param parent	The parent node of the processed grammar node, used to replace or remove the node.
	 * @param doc	The grammar document which the process is modifying.
	 */
	private void checkNode(Node node, Node parent, Document doc)
	{
		if ((node == null) || !(node instanceof Element))
		{
			// Only process/convert elements
			return;
		}
		
		if (node.getNodeName().equals("builtin"))
		{
			// Find grammar for built-in reference in ObjectTree and replace ref with it
			processBuiltInRefNode(node, parent, doc);
		}
		else if (node.getNodeName().equals("ruleref"))
		{
			processRuleRefNode(node);
		}
		else if (node.getNodeName().equals("dialoguetag"))
		{
			processDialogueTagNode(node, parent, doc);
		}
		else if (node.getNodeName().equals("dynamic"))
		{
			processDynamicNode(node, parent, doc);
		}
		else if (node.getNodeName().equals("form"))
		{
			processFormNode(node, parent, doc);
		}
		else if (node.getNodeName().equals("component"))
		{
			processComponentNode(node, parent, doc);
		}
		else if (node.getNodeName().equals("rule"))
		{
			processRuleNode(node, doc);
		}
		
		// Recurse down the hierarchy of nodes
		NodeList nodeList = node.getChildNodes();
		int nodeListSize = nodeList.getLength();
		// The child list is live, and handlers may remove, replace or insert children of this
		// node. The index only advances when the count is unchanged. After a removal the next
		// sibling has moved into slot i and is visited, not skipped. A replacement keeps the
		// count, so the replaced slot is not revisited, and a handler that replaces a node must
		// process the new node itself.
		for (int i = 0; i < nodeListSize;)
		{
			Node currentNode = nodeList.item(i);
			checkNode(currentNode, node, doc);
			
			if (nodeListSize == nodeList.getLength())
			{
				// index still valid, no nodes have been changed, loop and go to next child
				i++;
			}
			else
			{
				// The child list has changed: remember the new size and process
				// the node now at the same index
				nodeListSize = nodeList.getLength();	
			}
		}
	}

	/**
	 * Processes a 'form' node of the grammar.
	 * @param node	The current processed grammar node.
	 * @param parent	The parent node of the processed grammar node
	 * @param doc	The resulting document which the process is modifying. 
	 */
	protected abstract void processFormNode(Node node, Node parent, Document doc);
	
	/**
	 * Processes a 'component' node of the grammar.
	 * @param node	The current processed grammar node.
	 * @param parent	The parent node of the processed grammar node
	 * @param doc	The resulting document which the process is modifying. 
	 */
	protected abstract void processComponentNode(Node node, Node parent, Document doc);

	/**
	 * Processes a 'dialoguetag' node of the grammar.
	 * @param node	The current processed grammar node.
	 * @param parent	The parent node of the processed grammar node
	 * @param doc	The resulting document which the process is modifying. 
	 */
	protected abstract void processDialogueTagNode(Node node, Node parent, Document doc);

	/**
	 * Processes a 'dynamic' node of the grammar.
	 * @param node	The current processed grammar node.
	 * @param parent	The parent node of the processed grammar node
	 * @param doc	The resulting document which the process is modifying. 
	 */
	protected abstract void processDynamicNode(Node node, Node parent, Document doc);

	/**
	 * A built-in is an element '<builtin type="xxx">' in the generic grammar file. It is replaced
	 * by the grammar produced by the object definition found at the built-in path for the platform.
	 * If no object definition is found for the platform, the "GT_XML.GT_VXML.Default" platform is
	 * used. If that is not found either, the built-in can not be processed. 
	 *
	 * @param node	The current processed 'builtin' node.
	 * @param parent	The parent node of the processed grammar node
	 * @param doc - The resulting document which the process is modifying. 
	 */
	protected void processBuiltInRefNode(Node node, Node parent, Document doc)
	{
		String type = XML.getAttributeValue(node, "type");
		String params = XML.getAttributeValue(node, "params");
		
		// Load the object definition for the platform
    	String objPath = getBuiltInPath() + platformPath;
		// Example: built-in path "Resources.VoiceResources.BuiltInGrammarRefs." plus platform
		// "A.B" looks up "Resources.VoiceResources.BuiltInGrammarRefs.A.B".
		ObjectDefinition obj = (ObjectDefinition) Locator.getInstance().findQualifiedTypeDefinition(objPath);
		if(obj == null)
		{
			// Did not find the platform's object definition,
			// so lets try the default platform's object definition
			ShipsLog.out.asInfo("Grammar filter did not find object at '" + objPath + "', trying default platform");
			objPath = getBuiltInPath() + getDefaultPlatformPath();
			obj = (ObjectDefinition) Locator.getInstance().findQualifiedTypeDefinition(objPath);
			if(obj == null)
			{
				ShipsLog.out.asError("Grammar filter did not find the default platform!");
				// Returning here leaves the builtin element in the document, and checkNode then
				// descends into its children.
				return;
			}
		}
		
		// Remove embedded spaces from the type, it is used as the method name
		type = removeSpaces(type);
		
		try
		{
			// Call the static method named by the type to produce the grammar fragment
			Evaluator evaluator = new GtEvaluator();
			ObjectDefinitionConstructor objCons = (ObjectDefinitionConstructor) ObjectDefinitionConstructor.initializeConstructor(obj, evaluator);
			ESValue[] args = {new ESString(params)};
			// The hash passed must be that of the same spaceless name. The single argument is the
			// 'params' attribute wrapped as a string.
			ESString result = (ESString)objCons.callStaticUserDefinedMethod(evaluator, null, type, type.hashCode(), args);
			// The returned fragment must have exactly one root element, which replaces the builtin
			// node.
			String text = XML_HEADER + result.toString();
			StringReader reader = new StringReader(text);
			Document builtInDoc = XML.parse(new InputSource(reader));
			Element builtInRef = builtInDoc.getDocumentElement();
			
			// Nodes of builtInDoc belong to another document and DOM rejects inserting them
			// directly, so the tree is rebuilt with doc as owner.
			Node newNode = copyNode(builtInRef, doc);	
			parent.replaceChild(newNode, node);
			// After replaceChild the count in the caller's loop is unchanged and the index
			// advances, so the inserted fragment is filtered here or never. This also expands
			// builtins nested inside it.
			checkNode(newNode, parent, doc);
		}
		catch(Exception e)
		{
			// The builtin element stays in place and filtering continues with the rest of the
			// document.
			ShipsLog.out.asError(e);
		}
	}

	/**
	 * Default platform path is needed to check path for built-in nodes. 
	 * If the platform specific path fails then the default path is used.
	 */
	protected final String getDefaultPlatformPath()
	{
		return DEFAULT_PLATFORM_PATH;
	}

	/**
	 * Gets the path of the built-in for this specific filter. Simply the path up to 
	 * but not including the platform.
	 */
	protected abstract String getBuiltInPath();

	/**
	 * Processes a 'ruleref' node of the grammar.
	 */
	protected abstract void processRuleRefNode(Node node);

	/**
	 * Processes a 'rule' node of the grammar.
	 */
	protected abstract void processRuleNode(Node node, Document doc);
	
	/**
	 * Returns a detached copy that the caller must insert.
	 */
	protected Node copyNode(Node originalNode, Document newDoc) 
	{
		return copyNode(originalNode, null, newDoc);
	}
	
	/**
	 * Creates a copy of a node. This method should be used when moving a node from
	 * one document to another.
	 * @param originalNode - The node to copy.
	 * @param parent - The DOM node to add the new copy to.
	 * @param newDoc - The document to use to create the new node.
	 * @return - The newly created node.
	 */
	protected Node copyNode(Node originalNode, Node parent, Document newDoc) 
	{
		// Only elements and text are copied. CDATA sections implement Text and become plain text
		// nodes. Comments, processing instructions and other node types yield null and nothing is
		// appended.
		if (originalNode instanceof Element)
		{
			String tagName = originalNode.getNodeName();
			Node newNode = newDoc.createElement(tagName);
			
			XML.copyAttributes((Element)originalNode, (Element)newNode);
			
			// Attributes are set before attaching, and children are copied in document order.
			if (parent != null)
				parent.appendChild(newNode);
	
			NodeList nodeList = originalNode.getChildNodes();
			for (int i = 0; i < nodeList.getLength(); i++)
			{
				Node currentNode = nodeList.item(i);
				copyNode(currentNode, newNode, newDoc);
			}
			
			return newNode;
		}
		else if (originalNode instanceof Text)
		{
			String text = originalNode.getNodeValue();
			Node newNode = newDoc.createTextNode(text);
			
			if (parent != null)
				parent.appendChild(newNode);

			NodeList nodeList = originalNode.getChildNodes();
			for (int i = 0; i < nodeList.getLength(); i++)
			{
				Node currentNode = nodeList.item(i);
				copyNode(currentNode, newNode, newDoc);
			}
			
			return newNode;
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * Removes only the space character, e.g. "digits length" becomes "digitslength"; tabs and
	 * other whitespace are kept. A null argument throws NullPointerException.
	 */
	private String removeSpaces(String typeWithSpaces)
	{		
		String[] split = typeWithSpaces.split(" ");
		IAppendable type = AppendableFactory.createAppendable(split.length, 100);
		for (int i = 0; i < split.length; i++)
		{
			type.append(split[i]);
		}
		return type.toString();
			
	}
}
