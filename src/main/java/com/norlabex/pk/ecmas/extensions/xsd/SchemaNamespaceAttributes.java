package com.norlabex.pk.ecmas.extensions.xsd;

import java.util.HashMap;
import java.util.Map;

/**
 * Schema target namespace plus prefix and form defaults for each imported namespace, keyed by
 * namespace URI.
 */
public class SchemaNamespaceAttributes {
	private String targetNamespace = "";
	/**
	 * Raw map from namespace URI to ImportedNamespaceAttributes.
	 */
	private Map namespaces = null;
	
	/**  
	 * Class Constructor.
	 */
	public SchemaNamespaceAttributes() {
		namespaces = new HashMap();
	}
	
	/**
	 * Gets namespace prefix.
	 *
	 * @param namespaceURI namespace URI
	 * 
	 * @return namespace prefix,
	 *         null if prefix is node found 
	 */
	public String getNamespacePrefix(String namespaceURI) {
		// Gives null both for an unknown URI and for a stored null prefix.
		ImportedNamespaceAttributes namespaceInfo = (ImportedNamespaceAttributes)namespaces.get(namespaceURI);
		String namespacePrefix = null;
		if (namespaceInfo != null) {
			namespacePrefix = namespaceInfo.getNamespacePrefix();
		}
		return namespacePrefix;
	}
	
	/**
	 * Returns the targetNamespace for the schema.
	 * 
	 * @return WSDL target namespace
	 */
	public String getTargetNamespace() {
		return targetNamespace;
	}
	
	/**
	 * Adds new imported schema namespace attributes.
	 * 
	 * @param namespaceURI    imported namespace URI
	 * @param namespacePrefix imported namespace prefix
	 * @param elementQualification element form default <code>XS_ELFORM_QUALIFIED</code>
	 * @param attributeQualification attribute form default <code>XS_ELFORM_QUALIFIED</code>
	 */
	public void addImportedSchemaNamespaceInfo(String namespaceURI, String namespacePrefix, int elementQualification, int attributeQualification) {
		// Adding the same URI again replaces the earlier entry.
		namespaces.put(namespaceURI, new ImportedNamespaceAttributes(namespacePrefix, elementQualification, attributeQualification));
	}
	
	/**
	 * Returns true if <code>SchemaNamespaceAttributes</code> contains
	 * specified namesapace, false otherwise.
	 * 
	 * @param namespace    namespace whose prefix will be found
	 * 
	 * @return true if namespace is present,
	 *         false otherwise.
	 */
	public boolean containsKey(String namespace) {
		return namespaces.containsKey(namespace);
	}
	
	/**
	 * Sets value for WSDL target namespace
	 * 
	 * @param targetNamespace description target namespace
	 */
	public void setTargetNamespace(String targetNamespace) {
		this.targetNamespace = targetNamespace;
	}
	
	/**
	 * Returns element form default for imported schema.
	 * <code>XS_ELFORM_QUALIFIED</code> or <code>XS_ELFORM_UNQUALIFIED</code>
	 * 
	 * @param namespaceURI namespace URI of imported schema 
	 * 
	 * @return element form qualification for an imported schema
	 */
	public int getElementFormDefault(String namespaceURI) {
		ImportedNamespaceAttributes namespaceInfo = (ImportedNamespaceAttributes)namespaces.get(namespaceURI);
		// An unknown URI gets 1, the same as the field defaults in ImportedNamespaceAttributes;
		// keep the two in step.
		int elementFormDefault = 1; 
		if (namespaceInfo != null) {
			elementFormDefault = namespaceInfo.getElementFormDefault();
		}
		return elementFormDefault;
	}
	
	/**
	 * Returns attribute form default for imported schema.
	 * <code>XS_ELFORM_QUALIFIED</code> or <code>XS_ELFORM_UNQUALIFIED</code>
	 * 
	 * @param namespaceURI namespace URI of imported schema 
	 * 
	 * @return attribute form qualification for an imported schema
	 */
	public int getAttributeFormDefault(String namespaceURI) {
		ImportedNamespaceAttributes namespaceInfo = (ImportedNamespaceAttributes)namespaces.get(namespaceURI);
		// Same fallback of 1 as getElementFormDefault.
		int attributeFormDefault = 1;
		if (namespaceInfo != null) {
			attributeFormDefault = namespaceInfo.getAttributeFormDefault();
		}
		return attributeFormDefault;
	}	
	
	/**
	 * Inner class that holds information about one import namespace.
	 */
	private static class ImportedNamespaceAttributes {
		/**
		 * These initial values are always overwritten by the only constructor.
		 */
		private String namespacePrefix = "";
		private int elementFormDefault = 1;
		private int attributeFormDefault = 1;
		
		/**
		 * Class constructor.
		 * 
		 * @param nsp  namespace prefix
		 * @param elementQualification element form default <code>XS_ELFORM_QUALIFIED</code>
		 * @param attributeQualification attribute form default <code>XS_ELFORM_QUALIFIED</code>
		 */
		public ImportedNamespaceAttributes(String nsp, int elementQualification, int attributeQualification) {
			namespacePrefix = nsp;
			elementFormDefault = elementQualification;
			attributeFormDefault = attributeQualification;
		}
		
		/**
		 * Gets element form default qualification for an imported schema.
		 * <code>XS_ELFORM_QUALIFIED</code> or <code>XS_ELFORM_UNQUALIFIED</code>.
		 * 
		 * @return element qualification
		 */
		public int getElementFormDefault() {
			return this.elementFormDefault;
		}
		
		/**
		 * Gets attribute form default qualification for an imported schema.
		 * <code>XS_ELFORM_QUALIFIED</code> or <code>XS_ELFORM_UNQUALIFIED</code>.
		 * 
		 * @return attribute qualification
		 */
		public int getAttributeFormDefault() {
			return this.attributeFormDefault;
		}
		
		/**
		 * Gets namespace prefix.
		 * 
		 * @return namespace prefix
		 */
		public String getNamespacePrefix() {
			return namespacePrefix;
		}
	}

	/**
	 * Returns map with all namespace attributes.
	 * 
	 * @return namespace attributes
	 */
	public Map getNamespaces() {
		
		// Returns the live map, so changes made through it affect every lookup in this class.
		return namespaces;
	}
}
