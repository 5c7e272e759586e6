package com.norlabex.bpd.runtime;

import com.norlabex.common.bpd.base.Converter;
import com.norlabex.common.bpd.base.Definition;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.bpd.base.Procedure;
import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.common.util.logging.ShipsLog;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads definitions from their XML and loads the nested parts of a definition when they are first
 * needed. A part written as a stub (for example {@code <Procedure name="P" nested="true"/>} inside
 * the definition a.b.C) is read from the file of that name in the folder of its owner
 * ({@code a/b/C/P.xml}) and copied into the stub.
 */
public class IncrementalLoader {

	private IncrementalLoader() {
	}

	/**
	 * Loads the body of a procedure of owner that is not loaded (written as a stub, or announced
	 * changed by a hot update) from its file, when there is one, and returns it.
	 */
	public static Procedure loadProcedure(TypeDefinition owner, Procedure procedure) {
		if (procedure == null || procedure.getLoaded() || owner == null) {
			return procedure;
		}
		synchronized (procedure) {
			if (!procedure.getLoaded()) {
				Definition loaded = readNested(owner, procedure.getName());
				if (loaded instanceof Procedure) {
					procedure.copyFrom(loaded);
				}
				procedure.setLoaded(true);
			}
		}
		return procedure;
	}

	/**
	 * Loads a nested type definition (an inner type written as a stub in its owner) and returns it.
	 * A definition that is loaded already, or has no owner, is returned as it is.
	 */
	public static TypeDefinition loadTypeDefinition(TypeDefinition typeDefinition) {
		if (typeDefinition == null || typeDefinition.getLoaded()) {
			return typeDefinition;
		}
		TypeDefinition owner = typeDefinition.getContainingObject();
		synchronized (typeDefinition) {
			if (!typeDefinition.getLoaded()) {
				if (owner != null && owner != typeDefinition) {
					Definition loaded = readNested(owner, typeDefinition.getName());
					if (loaded instanceof TypeDefinition) {
						typeDefinition.copyFrom(loaded);
						typeDefinition.setContainingObject(owner);
					}
				}
				typeDefinition.setLoaded(true);
			}
		}
		return typeDefinition;
	}

	/**
	 * Deprecated definitions are loaded the same way as the others.
	 */
	public static TypeDefinition loadDeprecatedTypeDefinition(TypeDefinition typeDefinition) {
		return loadTypeDefinition(typeDefinition);
	}

	/**
	 * The repository address of a dotted name: "a.b.C" gives "/a/b/C".
	 */
	public static String getRepositoryAddress(String qualifiedName) {
		if (qualifiedName == null) {
			return null;
		}
		String address = qualifiedName.replace('.', '/');
		return address.startsWith("/") ? address : "/" + address;
	}

	private static Definition readNested(TypeDefinition owner, String name) {
		String path = getRepositoryAddress(Locator.getTypeDefinitionAddress(owner)) + "/" + name + ".xml";
		byte[] content = BusinessProcess.getBusinessProcess().getFile(path);
		if (content == null) {
			ShipsLog.out.asDebug("Nested definition [" + path + "] is not in the release");
			return null;
		}
		try {
			Element element = definitionElement(parse(content));
			Object read = new Converter().elementToObject(element.getTagName(), element);
			return read instanceof Definition ? (Definition) read : null;
		} catch (Exception e) {
			ShipsLog.out.asError("Cannot read nested definition [" + path + "]: " + e.getMessage());
			return null;
		}
	}

	/**
	 * Parses XML without reading external entities or DTDs.
	 */
	static Document parse(byte[] content) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		return builder.parse(new ByteArrayInputStream(content));
	}

	/**
	 * The element of the definition in a document: the root element, or inside a PackageEntry root
	 * its first element that is no ImportDeclaration.
	 */
	static Element definitionElement(Document document) {
		Element root = document.getDocumentElement();
		if (!"PackageEntry".equals(root.getTagName())) {
			return root;
		}
		for (Node child = root.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element && !"ImportDeclaration".equals(child.getNodeName())) {
				return (Element) child;
			}
		}
		return root;
	}

	/**
	 * The element name of the definition in the XML, or null when it cannot be read.
	 */
	public static String getDefinitionElementName(byte[] content) {
		if (content == null) {
			return null;
		}
		try {
			return definitionElement(parse(content)).getTagName();
		} catch (Exception e) {
			return null;
		}
	}
}
