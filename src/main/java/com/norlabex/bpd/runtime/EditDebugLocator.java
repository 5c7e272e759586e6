/*
 * Resolves the names used in definitions, such as qualified addresses, scoped type names, imports,
 * references, procedures and fields, against the business process of the current session.
 * Qualified names go through BusinessProcess.getObjectAtAddress. Scoped names are tried outward
 * from a scoping type and end in a qualified lookup. References keep what they resolve to, and
 * later calls reuse it. validateDefinition loads a definition, gives it a type id from a
 * class-wide counter, runs the initialiser chosen by its class and remembers it, so a locator
 * instance does this work only once per definition object.
 */
package com.norlabex.bpd.runtime;

import com.norlabex.common.bpd.base.ClassProcedures;
import com.norlabex.common.bpd.base.Definition;
import com.norlabex.common.bpd.base.EventDefinition;
import com.norlabex.common.bpd.base.EventDefinitionReference;
import com.norlabex.common.bpd.base.EventProcedure;
import com.norlabex.common.bpd.base.Fetch;
import com.norlabex.common.bpd.base.FieldDefinition;
import com.norlabex.common.bpd.base.ILocator;
import com.norlabex.common.bpd.base.ImportDeclaration;
import com.norlabex.common.bpd.base.InstanceProcedures;
import com.norlabex.common.bpd.base.KernelPackage;
import com.norlabex.common.bpd.base.ListDefinition;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.bpd.base.LocatorException;
import com.norlabex.common.bpd.base.MatchActionProcedure;
import com.norlabex.common.bpd.base.MatchActionProcedures;
import com.norlabex.common.bpd.base.ObjectDefinition;
import com.norlabex.common.bpd.base.PackageEntry;
import com.norlabex.common.bpd.base.PackageEntryReference;
import com.norlabex.common.bpd.base.ProcessDefinition;
import com.norlabex.common.bpd.base.Procedure;
import com.norlabex.common.bpd.base.RecordDefinition;
import com.norlabex.common.bpd.base.Reference;
import com.norlabex.common.bpd.base.ReferenceByScope;
import com.norlabex.common.bpd.base.Referenceable;
import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.common.bpd.base.UIEvent;
import com.norlabex.common.bpd.base.initialise.FetchInitialiser;
import com.norlabex.common.bpd.base.initialise.Initialiser;
import com.norlabex.common.bpd.base.initialise.ListDefinitionInitialiser;
import com.norlabex.common.bpd.base.initialise.ObjectDefinitionInitialiser;
import com.norlabex.common.bpd.base.initialise.ProcessDefinitionInitialiser;
import com.norlabex.common.bpd.base.initialise.RecordDefinitionInitialiser;
import com.norlabex.common.util.logging.ShipsLog;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The locator of the running kernel: names resolve against the business process of the current
 * session (see {@link BusinessProcess#getBusinessProcess()}), so a definition replaced by an edit
 * or a hot update is found again by its address.
 */
public class EditDebugLocator implements ILocator {

	/**
	 * Shared by all locators and read or changed only under the class lock. It is incremented
	 * before use, so the first id handed out is 1.
	 */
	private static int lastAllocatedTypeId = 0;

	/** Definitions that have passed validateDefinition. */
	private final Map<Definition, Boolean> validated = Collections.synchronizedMap(new WeakHashMap<Definition, Boolean>());

	public EditDebugLocator() {
	}

	/**
	 * Fetched on every call and never kept, so each lookup uses the business process of the
	 * session current at that moment.
	 */
	private BusinessProcess getBusinessProcess() {
		return BusinessProcess.getBusinessProcess();
	}

	// ---------------------------------------------------------------- qualified names

	public Object findQualifiedObject(String qualifiedName) {
		if (qualifiedName == null || qualifiedName.length() == 0) {
			return null;
		}
		// Whether the name is a repository path must be known before toQualifiedName strips the
		// leading slash and ".xml". "/a/b/C.xml" gives C's package entry, while "a.b.C" gives the
		// type definition itself.
		boolean repositoryPath = qualifiedName.startsWith("/") || qualifiedName.endsWith(".xml");
		String address = BusinessProcess.toQualifiedName(qualifiedName);
		Object found = getBusinessProcess().getObjectAtAddress(address);
		if (repositoryPath && found instanceof TypeDefinition) {
			PackageEntry entry = ((TypeDefinition) found).getContainingEntry();
			// A definition that sits in no package entry is returned as it is.
			return entry != null ? entry : found;
		}
		return found;
	}

	public TypeDefinition findQualifiedTypeDefinition(String qualifiedName) {
		// The name is normalised first, so a repository path still yields the definition rather
		// than its entry. A package found at the address gives null.
		Object found = findQualifiedObject(qualifiedName == null ? null : BusinessProcess.toQualifiedName(qualifiedName));
		if (found instanceof PackageEntry) {
			return ((PackageEntry) found).getTypeDefinition();
		}
		return found instanceof TypeDefinition ? (TypeDefinition) found : null;
	}

	@SuppressWarnings("unchecked")
	public <T extends TypeDefinition> T findQualified(T typeDefinition) {
		if (typeDefinition == null) {
			return null;
		}
		// Definitions that are not in any package (built at run time) are their own current version.
		if (typeDefinition.getContainingEntry() == null && typeDefinition.getContainingObject() == null) {
			return typeDefinition;
		}
		String address = getTypeDefinitionAddress(typeDefinition);
		TypeDefinition current = findQualifiedTypeDefinition(address);
		// Nothing is at the address: a deleted definition gives null, any other is returned
		// unchanged.
		if (current == null) {
			// Not in the loaded packages, for example in the virtual package: still current.
			return typeDefinition.getDeleted() ? null : typeDefinition;
		}
		return (T) current;
	}

	/**
	 * Tries the logical URL set at load first. Then an inner type gets its container's address
	 * plus its name, recursively; a definition that is its own container skips this, so the
	 * recursion ends. Then it uses the package address plus the name, and last the bare name.
	 */
	public String getTypeDefinitionAddress(TypeDefinition typeDefinition) {
		if (typeDefinition == null) {
			return null;
		}
		String logicalUrl = typeDefinition.getLogicalUrl();
		if (logicalUrl != null && logicalUrl.length() > 0) {
			return logicalUrl;
		}
		if (typeDefinition.getContainingObject() != null && typeDefinition.getContainingObject() != typeDefinition) {
			return getTypeDefinitionAddress(typeDefinition.getContainingObject()) + "." + typeDefinition.getName();
		}
		PackageEntry entry = typeDefinition.getContainingEntry();
		if (entry != null && entry.getKernelPackage() != null) {
			String packageAddress = getPackageAddress(entry.getKernelPackage());
			if (packageAddress.length() > 0) {
				return packageAddress + "." + typeDefinition.getName();
			}
		}
		return typeDefinition.getName();
	}

	/**
	 * The dotted name of a package: the names of it and its parents; the root package has no name.
	 */
	private static String getPackageAddress(KernelPackage kernelPackage) {
		StringBuilder address = new StringBuilder();
		int depth = 0;
		// Builds the name from the leaf up, skipping unnamed packages such as the root: C in b in
		// a gives "C", then "b.C", then "a.b.C". The depth cap of 64 bounds the walk.
		for (KernelPackage p = kernelPackage; p != null && depth++ < 64; p = p.getParentPackage()) {
			String name = p.getName();
			if (name == null || name.length() == 0) {
				continue;
			}
			if (address.length() > 0) {
				address.insert(0, '.');
			}
			address.insert(0, name);
		}
		return address.toString();
	}

	// ---------------------------------------------------------------- scoped names

	public TypeDefinition findInPackage(KernelPackage kernelPackage, String name) {
		if (kernelPackage == null || name == null) {
			return null;
		}
		// For "X.Y" in package P it first looks for Y in P's sub-package X. If that fails, it
		// looks for type X in P and inner type Y inside it. A leading dot (dot 0) makes the whole
		// name an entry name.
		int dot = name.indexOf('.');
		if (dot > 0) {
			KernelPackage sub = kernelPackage.getSubPackage(name.substring(0, dot));
			if (sub != null) {
				TypeDefinition found = findInPackage(sub, name.substring(dot + 1));
				if (found != null) {
					return found;
				}
			}
			// The first segment has no dot, so this call ends at a plain entry lookup in the same
			// package.
			TypeDefinition outer = findInPackage(kernelPackage, name.substring(0, dot));
			return outer == null ? null : findInnerType(outer, name.substring(dot + 1));
		}
		PackageEntry entry = kernelPackage.findPackageEntry(name);
		return entry == null ? null : entry.getTypeDefinition();
	}

	public TypeDefinition findScopedType(TypeDefinition scopingType, String name) {
		if (name == null || name.length() == 0) {
			return null;
		}
		// A leading slash marks a repository path, which is resolved from the root and ignores the
		// scope.
		if (name.startsWith("/")) {
			return findQualifiedTypeDefinition(name);
		}
		TypeDefinition scope = scopingType;
		int depth = 0;
		// Checked at each level: the scope's own name, its inner types, its entry's imports, then
		// its package siblings. The walk then moves to the containing object, for at most 32
		// levels.
		while (scope != null && depth++ < 32) {
			if (name.equals(scope.getName())) {
				return scope;
			}
			TypeDefinition inner = findInnerType(scope, name);
			if (inner != null) {
				return inner;
			}
			TypeDefinition imported = findImport(scope, name);
			if (imported != null) {
				return imported;
			}
			PackageEntry entry = scope.getContainingEntry();
			if (entry != null && entry.getKernelPackage() != null) {
				TypeDefinition sibling = findInPackage(entry.getKernelPackage(), name);
				if (sibling != null) {
					return sibling;
				}
			}
			scope = scope.getContainingObject();
		}
		// No enclosing scope knows the name, so it is taken as a dotted address from the root.
		return findQualifiedTypeDefinition(name);
	}

	public TypeDefinition findScopedXMLObject(TypeDefinition scopingType, String name) {
		return findScopedType(scopingType, name);
	}

	public TypeDefinition findImport(TypeDefinition scopingType, String name) {
		// Imports belong to the package entry, so a definition with no entry has none.
		if (scopingType == null || name == null || scopingType.getContainingEntry() == null) {
			return null;
		}
		ImportDeclaration[] imports = scopingType.getContainingEntry().getImportedTypes();
		if (imports == null) {
			return null;
		}
		for (int i = 0; i < imports.length; i++) {
			ImportDeclaration declaration = imports[i];
			if (declaration == null || !name.equals(declaration.getName())) {
				continue;
			}
			// A declaration without an entry reference is skipped, and the search goes on to later
			// declarations of the same name.
			PackageEntryReference reference = declaration.getEntryReference();
			if (reference == null) {
				continue;
			}
			Object target = reference.getObject();
			if (target instanceof PackageEntry) {
				return ((PackageEntry) target).getTypeDefinition();
			}
			String packageName = declaration.getPackageName();
			// For package "a.b" and reference name "C" this looks up "a.b.C". With no package
			// name, the reference name is used alone.
			String qualifiedName = (packageName == null || packageName.length() == 0) ? reference.getName() : packageName + "." + reference.getName();
			TypeDefinition found = findQualifiedTypeDefinition(qualifiedName);
			if (found != null) {
				// The entry is cached in the reference, so the next lookup returns at the
				// PackageEntry check above without searching.
				reference.setObject(found.getContainingEntry());
				return found;
			}
		}
		return null;
	}

	private TypeDefinition findInnerType(TypeDefinition outer, String name) {
		// Only object definitions carry inner types; every other definition gives null.
		if (!(outer instanceof ObjectDefinition)) {
			return null;
		}
		int dot = name.indexOf('.');
		String first = dot > 0 ? name.substring(0, dot) : name;
		TypeDefinition[] innerTypes = ((ObjectDefinition) outer).getInnerTypes();
		int index = findTypeDefinitionInArray(innerTypes, first);
		if (index < 0) {
			return null;
		}
		// Each segment is loaded before it is searched, so "Inner.Deeper" loads Inner and then
		// looks for Deeper inside it.
		TypeDefinition inner = IncrementalLoader.loadTypeDefinition(innerTypes[index]);
		return dot > 0 ? findInnerType(inner, name.substring(dot + 1)) : inner;
	}

	/**
	 * Gives the index of the first match by name. A null array, a null name or no match gives -1,
	 * and null slots are skipped.
	 */
	public int findTypeDefinitionInArray(TypeDefinition[] typeDefinitions, String name) {
		if (typeDefinitions == null || name == null) {
			return -1;
		}
		for (int i = 0; i < typeDefinitions.length; i++) {
			if (typeDefinitions[i] != null && name.equals(typeDefinitions[i].getName())) {
				return i;
			}
		}
		return -1;
	}

	// ---------------------------------------------------------------- references

	@SuppressWarnings("unchecked")
	public <T extends TypeDefinition> T resolveReference(ReferenceByScope reference, TypeDefinition scopingType) {
		if (reference == null) {
			return null;
		}
		Object object = reference.getObject();
		// A cached definition is reused unless it was deleted; a deleted one falls through to a
		// fresh lookup that replaces the cache.
		if (object instanceof TypeDefinition && !((TypeDefinition) object).getDeleted()) {
			return (T) object;
		}
		if (object instanceof PackageEntry) {
			return (T) ((PackageEntry) object).getTypeDefinition();
		}
		TypeDefinition scope = scopingType;
		if (scope == null) {
			// With no scope given, the reference's own scoping type is used when it is a type
			// definition.
			Object referenceScope = reference.getScopingType();
			scope = referenceScope instanceof TypeDefinition ? (TypeDefinition) referenceScope : null;
		}
		TypeDefinition found = findScopedType(scope, reference.getName());
		// Only an undotted name falls back to the built-in packages, so "Order" can match a
		// default document while "x.Order" cannot.
		if (found == null && reference.getName() != null && reference.getName().indexOf('.') < 0) {
			found = findBuiltIn(reference.getName());
		}
		// The result is cached even when it is null. A null cache is not a type definition, so the
		// next call searches again.
		reference.setObject(found);
		return (T) found;
	}

	public Object resolveEventDefinitionReference(EventDefinitionReference reference, TypeDefinition scopingType) {
		// A resolved object that is not an event gives null here, but it stays cached in the
		// reference.
		Object found = resolveReference(reference, scopingType);
		if (found instanceof EventDefinition) {
			return found;
		}
		return null;
	}

	public Referenceable findReferenceable(TypeDefinition scopingType, Reference reference) throws LocatorException {
		if (reference == null) {
			throw new LocatorException("No reference given");
		}
		Object object = reference.getObject();
		// Any cached referenceable that is not deleted is accepted, not only type definitions.
		if (object instanceof Referenceable && !((Referenceable) object).getDeleted()) {
			return (Referenceable) object;
		}
		Referenceable found = null;
		if (reference instanceof ReferenceByScope) {
			found = resolveReference((ReferenceByScope) reference, scopingType);
		} else {
			found = findScopedType(scopingType, reference.getName());
		}
		if (found == null) {
			// Unlike the other lookups, failure here is an exception that names the reference and
			// the scope's address.
			throw new LocatorException("Cannot find [" + reference.getName() + "] from ["
					+ (scopingType == null ? "" : getTypeDefinitionAddress(scopingType)) + "]");
		}
		return found;
	}

	/**
	 * Built-in types named without their package: default documents, events, internal objects, exceptions.
	 */
	private TypeDefinition findBuiltIn(String name) {
		BusinessProcess bp = getBusinessProcess();
		// The search order is default documents, events, internal objects, then exceptions, and
		// the first hit wins. getPackage creates each package when it is absent.
		KernelPackage[] packages = { bp.getDefaultDocumentsPackage(), bp.getEventsPackage(), bp.getInternalObjects(),
				bp.getPackage("GT.Runtime.Exceptions") };
		for (int i = 0; i < packages.length; i++) {
			TypeDefinition found = findInPackage(packages[i], name);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	public EventDefinition findEventInInternalObject(String qualifiedName) {
		TypeDefinition found = findQualifiedTypeDefinition(qualifiedName);
		if (found == null && qualifiedName != null) {
			int dot = qualifiedName.lastIndexOf('.');
			// For "Order.Changed" the owner "Order" is tried as a qualified name, then inside the
			// internal objects package, and "Changed" is then searched among its inner types. A
			// name with no dot asks for the empty address, which gives null, so the result is
			// null.
			TypeDefinition owner = findQualifiedTypeDefinition(qualifiedName.substring(0, Math.max(dot, 0)));
			if (owner == null && dot > 0) {
				owner = findInPackage(getBusinessProcess().getInternalObjects(), qualifiedName.substring(0, dot));
			}
			if (owner != null) {
				found = findInnerType(owner, qualifiedName.substring(dot + 1));
			}
		}
		return found instanceof EventDefinition ? (EventDefinition) found : null;
	}

	public UIEvent findUIEvent(int eventType) {
		KernelPackage events = getBusinessProcess().getEventsPackage();
		if (events == null) {
			return null;
		}
		// Only top-level entries of the events package are scanned; the first UIEvent whose code
		// equals eventType is returned.
		for (int i = 0; i < events.getNumberPackageEntries(); i++) {
			TypeDefinition td = events.getPackageEntry(i).getTypeDefinition();
			if (td instanceof UIEvent && ((UIEvent) td).getCode() == eventType) {
				return (UIEvent) td;
			}
		}
		return null;
	}

	public KernelPackage findDialogueRepresentationsPackage(String platform) {
		return getBusinessProcess().getRepresentationsPackage(platform);
	}

	public boolean isRepresentationName(String qualifiedName) {
		// This is a prefix test only; it does not check that such a representation exists.
		return qualifiedName != null && qualifiedName.startsWith(BusinessProcess.REPRESENTATIONS_PACKAGE + ".");
	}

	// ---------------------------------------------------------------- members

	public Procedure findProcedure(ObjectDefinition objectDefinition, String name) {
		Procedure procedure = findInstanceProcedure(objectDefinition, name);
		// The whole superclass chain is searched for instance procedures before any class
		// procedure is tried.
		return procedure != null ? procedure : findClassProcedure(objectDefinition, name);
	}

	public EventProcedure findEventProcedure(ProcessDefinition processDefinition, String name) {
		if (processDefinition == null || name == null) {
			return null;
		}
		for (int i = 0; i < processDefinition.getNumberEventHandlers(); i++) {
			EventProcedure eventProcedure = processDefinition.getEventHandler(i);
			Procedure procedure = eventProcedure == null ? null : eventProcedure.getProcedure();
			// Matching uses the name of the wrapped procedure, and deleted procedures are skipped.
			if (procedure != null && name.equals(procedure.getName()) && !procedure.getDeleted()) {
				return eventProcedure;
			}
		}
		return null;
	}

	public Procedure findClassProcedure(ObjectDefinition objectDefinition, String name) {
		// The nearest class wins. The walk stops at a superclass that is not an object definition,
		// because superObject gives null there.
		for (ObjectDefinition od = objectDefinition; od != null; od = superObject(od)) {
			ClassProcedures procedures = od.getClassProcedures();
			Procedure found = procedures == null ? null : findProcedure(procedures.getProcedures(), name);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	public Procedure findInstanceProcedure(ObjectDefinition objectDefinition, String name) {
		for (ObjectDefinition od = objectDefinition; od != null; od = superObject(od)) {
			InstanceProcedures procedures = od.getInstanceProcedures();
			Procedure found = procedures == null ? null : findProcedure(procedures.getProcedures(), name);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	public MatchActionProcedure findMatchActionProcedure(ObjectDefinition objectDefinition, String name) {
		for (ObjectDefinition od = objectDefinition; od != null; od = superObject(od)) {
			MatchActionProcedures procedures = od.getMatchActionProcedures();
			if (procedures != null) {
				for (int i = 0; i < procedures.getNumberProcedures(); i++) {
					MatchActionProcedure candidate = procedures.getProcedure(i);
					// The first procedure with the name, starting from the nearest class, is
					// returned. Deleted procedures are not filtered here.
					if (candidate != null && name.equals(candidate.getName())) {
						return candidate;
					}
				}
			}
		}
		return null;
	}

	private static Procedure findProcedure(Procedure[] procedures, String name) {
		if (procedures != null && name != null) {
			for (int i = 0; i < procedures.length; i++) {
				if (procedures[i] != null && name.equals(procedures[i].getName()) && !procedures[i].getDeleted()) {
					return procedures[i];
				}
			}
		}
		return null;
	}

	private ObjectDefinition superObject(RecordDefinition recordDefinition) {
		// Keeps only object-definition superclasses, so a record in the chain ends procedure
		// searches.
		RecordDefinition superclass = superRecord(recordDefinition);
		return superclass instanceof ObjectDefinition ? (ObjectDefinition) superclass : null;
	}

	private RecordDefinition superRecord(RecordDefinition recordDefinition) {
		RecordDefinition superclass = Locator.getSuperclass(recordDefinition);
		// A record that is its own superclass counts as having none, which ends every superclass
		// walk.
		return superclass == recordDefinition ? null : superclass;
	}

	public FieldDefinition findFieldDefinition(RecordDefinition recordDefinition, String name) {
		int depth = 0;
		// At each level instance fields are checked before class fields, so a field in a subclass
		// hides one of the same name further up. The walk goes up at most 32 levels.
		for (RecordDefinition rd = recordDefinition; rd != null && depth++ < 32; rd = superRecord(rd)) {
			FieldDefinition found = null;
			if (rd.getInstanceFields() != null) {
				found = findField(rd.getInstanceFields().getFields(), name);
			}
			if (found == null && rd.getClassFields() != null) {
				found = findField(rd.getClassFields().getFields(), name);
			}
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static FieldDefinition findField(FieldDefinition[] fields, String name) {
		if (fields != null && name != null) {
			for (int i = 0; i < fields.length; i++) {
				if (fields[i] != null && name.equals(fields[i].getName())) {
					return fields[i];
				}
			}
		}
		return null;
	}

	/**
	 * The index of the named field among the record's class fields, or -1.
	 */
	public int findTypeAttributeIndex(RecordDefinition recordDefinition, String name) {
		// Only this record's class fields are searched, not its superclasses, and the index refers
		// to that array.
		if (recordDefinition == null || recordDefinition.getClassFields() == null || name == null) {
			return -1;
		}
		FieldDefinition[] fields = recordDefinition.getClassFields().getFields();
		for (int i = 0; fields != null && i < fields.length; i++) {
			if (fields[i] != null && name.equals(fields[i].getName())) {
				return i;
			}
		}
		return -1;
	}

	// ---------------------------------------------------------------- validation

	@SuppressWarnings("unchecked")
	public <T extends Definition> T validateDefinition(T definition) {
		if (definition == null) {
			return null;
		}
		// A deleted definition is logged and refused, even if it was validated before.
		if (definition.getDeleted()) {
			ShipsLog.out.asError("Definition [" + describe(definition) + "] has been deleted");
			return null;
		}
		// The key is the definition after loading. If loading gives a different object, the
		// argument is not found here and goes through loading again.
		if (validated.containsKey(definition)) {
			return definition;
		}
		if (definition instanceof TypeDefinition) {
			TypeDefinition typeDefinition = IncrementalLoader.loadTypeDefinition((TypeDefinition) definition);
			// An existing type id is kept, so validating a definition again never changes its id.
			if (typeDefinition.getConstructorIndex() == null) {
				typeDefinition.setConstructorIndex(allocateTypeId());
			}
			try {
				// The initialiser for the class runs before the definition's own initialise. Any
				// exception is logged and gives null, and the definition is not remembered, so the
				// next call tries again.
				initialiserFor(typeDefinition).initialise(typeDefinition);
				typeDefinition.initialise();
			} catch (Exception e) {
				ShipsLog.out.asError("Definition [" + describe(definition) + "] is not valid: " + e.getMessage());
				return null;
			}
			// The map has weak keys, so a definition that nothing else references drops out of it.
			validated.put(typeDefinition, Boolean.TRUE);
			return (T) typeDefinition;
		}
		validated.put(definition, Boolean.TRUE);
		return definition;
	}

	private static Initialiser initialiserFor(TypeDefinition typeDefinition) {
		// The first instanceof that matches decides, so the order of these checks picks the
		// initialiser for a type that is several of these.
		if (typeDefinition instanceof Fetch) {
			return new FetchInitialiser();
		}
		if (typeDefinition instanceof ProcessDefinition) {
			return new ProcessDefinitionInitialiser();
		}
		if (typeDefinition instanceof ListDefinition) {
			return new ListDefinitionInitialiser();
		}
		if (typeDefinition instanceof ObjectDefinition) {
			return new ObjectDefinitionInitialiser();
		}
		if (typeDefinition instanceof RecordDefinition) {
			return new RecordDefinitionInitialiser();
		}
		return new Initialiser();
	}

	private String describe(Definition definition) {
		return definition instanceof TypeDefinition ? getTypeDefinitionAddress((TypeDefinition) definition) : definition.getName();
	}

	public int allocateTypeId() {
		// Increments under the class lock, so concurrent locators never hand out the same id.
		synchronized (EditDebugLocator.class) {
			return ++lastAllocatedTypeId;
		}
	}

	public int getLastAllocatedTypeId() {
		synchronized (EditDebugLocator.class) {
			return lastAllocatedTypeId;
		}
	}
}
