/*
 * Checks FESI ECMAScript values against the type that a FieldDefinition declares. createVarType is
 * the entry point: it returns null when type checking is off or an object field has no type
 * reference. Otherwise it picks a checker from the shared specialCases map by type name, builds an
 * ObjectVarType that resolves a TypeDefinition, or uses PrimitiveVarType for non-object fields.
 * Callers then use check, which accepts null and undefined itself and hands every other value to
 * the subclass's checkImpl. Each checker carries a "location.procedureName" string for reporting.
 */
package com.norlabex.pk.ecmas.extensions.typeSafe;

import FESI.Data.ESNull;
import FESI.Data.ESPrimitive;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Data.ESWrapper;

import com.norlabex.bpd.runtime.BusinessProcess;
import com.norlabex.common.bpd.base.FieldDefinition;
import com.norlabex.common.bpd.base.KernelPackage;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.bpd.base.ObjectField;
import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.common.bpd.base.TypeDefinitionReference;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.pk.ecmas.extensions.InternalObjectsLookUpTableBase;
import com.norlabex.pk.ecmas.extensions.TypeCheckSystemPropertyUser;
import com.norlabex.pk.ecmas.extensions.TypeDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.translation.ESFormItemTranslation;
import com.norlabex.pk.ecmas.extensions.translation.ESFormTranslation;
import com.norlabex.pk.ecmas.extensions.translation.ESStringTranslation;
import com.norlabex.pk.ecmas.extensions.util.IteratorDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.util.ListDefinitionPrototype;

import java.util.HashMap;
import java.util.Map;

public abstract class VarType extends TypeCheckSystemPropertyUser {
	/**
	 * Lets one shared checker from specialCases be reused with a per-field location, because the
	 * shared instance's own location is a fixed placeholder.
	 */
	public static class LocationWrapper extends VarType {
		private final VarType wrappedVarType;

		public LocationWrapper(VarType varType, String location) {
			super(location);
			wrappedVarType = varType;
		}

		@Override
		protected boolean checkImpl(ESValue value) {
			return wrappedVarType.checkImpl(value);
		}

		@Override
		public String toString() {
			return wrappedVarType.toString();
		}
	}

	public static class WrappedInstanceOfVarType extends InstanceOfVarType {
		public WrappedInstanceOfVarType(Class clazz) {
			super(clazz);
		}

		@Override
		public boolean checkImpl(ESValue value) {
			// The value must be an ESWrapper, and the test runs on the unwrapped Java object
			// rather than on the ESValue itself.
			return value instanceof ESWrapper && clazz.isInstance(value.toJavaObject());
		}
	}

	private static class InstanceOfVarType extends VarType {
		protected final Class clazz;

		public InstanceOfVarType(Class clazz) {
			super("<instanceof>");
			this.clazz = clazz;
		}

		@Override
		public boolean checkImpl(ESValue value) {
			// Tests the ESValue object directly, so it only matches script objects whose Java
			// class is clazz or a subclass of it.
			return clazz.isInstance(value);
		}

		@Override
		public String toString() {
			return clazz.getName();
		}
	}

	/**
	 * One instance is shared by several type names in specialCases; it accepts every value.
	 */
	private static class AnyVarType extends VarType {
		public AnyVarType() {
			super("<any>");
		}

		@Override
		public boolean checkImpl(ESValue value) {
			return true;
		}

		@Override
		public String toString() {
			return "<ANY>";
		}
	}

	private static class ObjectVarType extends VarType {
		private final TypeDefinition typeDefinition;

		/**
		 * Acts as a create-on-miss cache: an unknown name gets a bare TypeDefinition whose name
		 * and logical URL are the name, so repeated lookups of the same ignorable name return the
		 * same object.
		 */
		private static final Map<String, TypeDefinition> ignoredTypeDefinitions = new HashMap<String, TypeDefinition>() {
			private static final long serialVersionUID = -2940299213384437985L;

			@Override
			public synchronized TypeDefinition get(Object key) {
				TypeDefinition found = super.get(key);
				if (found == null) {
					found = new TypeDefinition();
					found.setName(key.toString());
					found.setLogicalUrl(key.toString());
					put(key.toString(), found);
				}
				return found;
			}
		};

		public ObjectVarType(GtEvaluator evaluator, ObjectField fieldDefinition, String location) {
			super(location);
			// Resolution order is the reference's own definition, then the default documents
			// package by name, then the ignorable-name cache; if all fail the field is logged and
			// typeDefinition stays null.
			TypeDefinition typeDefinition = fieldDefinition.getTypeDefinition().getTypeDefinition();
			if (typeDefinition == null) {
				KernelPackage ddPackage = BusinessProcess.getBusinessProcess().getDefaultDocumentsPackage();
				String name = fieldDefinition.getTypeDefinition().getName();
				TypeDefinition defaultDefinition = Locator.getInstance().findInPackage(ddPackage, name);
				if (defaultDefinition != null) {
					typeDefinition = defaultDefinition;
				}
				else {
					if (InternalObjectsLookUpTableBase.isIgnorable(name)) {
						typeDefinition = ignoredTypeDefinitions.get(name);
					}
					else {
						log(evaluator, "Field '" + fieldDefinition.getName() + "' refers to invalid object '" + name +
								"' @ " + location);
					}
				}
			}
			this.typeDefinition = typeDefinition;
		}

		@Override
		public boolean checkImpl(ESValue value) {
			// A null definition here means resolution failed in the constructor.
			if (typeDefinition == null) {
				// Accept anything when the type definition is invalid.
				return true;
			}
			// Only TypeDefinitionPrototype values can match; any other non-null value is rejected,
			// and compatibility is decided by the prototype.
			if (value instanceof TypeDefinitionPrototype && typeDefinition != null) {
				return ((TypeDefinitionPrototype) value).isCompatible(typeDefinition);
			}
			return false;
		}

		@Override
		public String toString() {
			return typeDefinition == null ? "Invalid" : typeDefinition.getLogicalUrl();
		}
	}

	private static class PrimitiveVarType extends VarType {
		public PrimitiveVarType(String location) {
			super(location);
		}

		@Override
		public boolean checkImpl(ESValue value) {
			// Accepts any ESPrimitive, so it does not tell strings, numbers and booleans apart.
			return value instanceof ESPrimitive;
		}

		@Override
		public String toString() {
			return "primitive";
		}
	}

	private static class Visitor implements InternalObjectsLookUpTableBase.Visitor {
		private final Map<String, VarType> map;

		public Visitor(Map<String, VarType> map) {
			this.map = map;
		}

		@Override
		public void visit(String name, final Class prototypeClass, boolean wrapped) {
			// Lookup-table entries without a prototype class are skipped, so their names fall
			// through to ObjectVarType in createVarType.
			if (prototypeClass != null) {
				if (wrapped) {
					map.put(name, new WrappedInstanceOfVarType(prototypeClass));
				}
				else {
					map.put(name, new InstanceOfVarType(prototypeClass));
				}
			}
		}
	}

	/**
	 * Built once at class load and then only read; the fixed entries below are put after the
	 * visitor runs, so they replace any visited entry of the same name.
	 */
	private static Map<String, VarType> specialCases = new HashMap<String, VarType>();
	static {
		Visitor visitor = new Visitor(specialCases);
		InternalObjectsLookUpTableBase.visit(visitor);
		VarType anyVarType = new AnyVarType();
		specialCases.put("ObjectField", anyVarType);
		specialCases.put("GTObject", anyVarType);
		specialCases.put("Array", anyVarType);
		specialCases.put("GTStringList", new InstanceOfVarType(ListDefinitionPrototype.class));
		// Both iterator names share this one checker instance.
		InstanceOfVarType iteratorVarType = new InstanceOfVarType(IteratorDefinitionPrototype.class);
		specialCases.put("GTIterator", iteratorVarType);
		specialCases.put("GTListIterator", iteratorVarType);
		specialCases.put("GTStringTranslation", new InstanceOfVarType(ESStringTranslation.class));
		specialCases.put("GTFormTranslation", new InstanceOfVarType(ESFormTranslation.class));
		specialCases.put("GTFormItemTranslation", new InstanceOfVarType(ESFormItemTranslation.class));
	}

	private final String location;

	private VarType(String location) {
		this.location = location;
	}

	/**
	 * Returns null when checking is off or there is no type reference, so callers must treat null
	 * as "no check". For example, location "Form1" and procedure "onSave" give location
	 * "Form1.onSave".
	 */
	public static VarType createVarType(FieldDefinition fieldDefinition, GtEvaluator evaluator, String location,
			String procedureName) {
		if (!isCheckingTypes) {
			return null;
		}
		String fullLocation = location + "." + procedureName;
		VarType varType;
		if (fieldDefinition instanceof ObjectField) {
			ObjectField objectField = (ObjectField) fieldDefinition;
			TypeDefinitionReference ref = objectField.getTypeDefinition();
			if (ref == null) {
				// no type reference, so there is nothing to check against
				return null;
			}
			final String typeName = ref.getName();
			// Special-case names bypass TypeDefinition resolution entirely.
			varType = specialCases.get(typeName);
			if (varType == null) {
				varType = new ObjectVarType(evaluator, objectField, fullLocation);
			}
			else {
				// A fresh wrapper is made on each call so that the shared checker keeps its
				// placeholder location.
				varType = new LocationWrapper(varType, fullLocation);
			}
		}
		else {
			// Every FieldDefinition that is not an ObjectField is treated as primitive.
			varType = new PrimitiveVarType(fullLocation);
		}
		return varType;
	}

	public boolean check(ESValue value) {
		if (value == ESNull.theNull || value == ESUndefined.theUndefined) {
			// null and undefined are always accepted
			return true;
		}
		// Subclasses never receive ESNull or ESUndefined, because they are accepted above.
		return checkImpl(value);
	}

	protected abstract boolean checkImpl(ESValue value);

	public String getLocation() {
		return location;
	}
}
