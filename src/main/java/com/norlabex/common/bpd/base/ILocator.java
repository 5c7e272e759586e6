package com.norlabex.common.bpd.base;

/**
 * The name resolver that {@link Locator#getInstance()} hands out: finds definitions by qualified
 * name, in packages and in the scope of a type, resolves references and validates definitions
 * before use.
 */
public interface ILocator
{
	Object findQualifiedObject(String qualifiedName);

	TypeDefinition findQualifiedTypeDefinition(String qualifiedName);

	<T extends TypeDefinition> T findQualified(T typeDefinition);

	String getTypeDefinitionAddress(TypeDefinition typeDefinition);

	TypeDefinition findInPackage(KernelPackage kernelPackage, String name);

	TypeDefinition findScopedType(TypeDefinition scopingType, String name);

	TypeDefinition findScopedXMLObject(TypeDefinition scopingType, String name);

	TypeDefinition findImport(TypeDefinition scopingType, String name);

	int findTypeDefinitionInArray(TypeDefinition[] typeDefinitions, String name);

	<T extends TypeDefinition> T resolveReference(ReferenceByScope reference, TypeDefinition scopingType);

	Object resolveEventDefinitionReference(EventDefinitionReference reference, TypeDefinition scopingType);

	Referenceable findReferenceable(TypeDefinition scopingType, Reference reference) throws LocatorException;

	EventDefinition findEventInInternalObject(String qualifiedName);

	UIEvent findUIEvent(int eventType);

	KernelPackage findDialogueRepresentationsPackage(String platform);

	boolean isRepresentationName(String qualifiedName);

	/**
	 * The event handler of the process whose procedure has that name, or null.
	 */
	EventProcedure findEventProcedure(ProcessDefinition processDefinition, String name);

	Procedure findProcedure(ObjectDefinition objectDefinition, String name);

	Procedure findClassProcedure(ObjectDefinition objectDefinition, String name);

	Procedure findInstanceProcedure(ObjectDefinition objectDefinition, String name);

	MatchActionProcedure findMatchActionProcedure(ObjectDefinition objectDefinition, String name);

	FieldDefinition findFieldDefinition(RecordDefinition recordDefinition, String name);

	int findTypeAttributeIndex(RecordDefinition recordDefinition, String name);

	<T extends Definition> T validateDefinition(T definition);

	int allocateTypeId();

	int getLastAllocatedTypeId();
}
