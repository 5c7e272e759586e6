package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Data.FunctionPrototype;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.ClassProcedureSignatures;
import com.norlabex.common.bpd.base.InterfaceDefinition;
import com.norlabex.common.bpd.base.InterfaceDefinitionReference;
import com.norlabex.common.bpd.base.ObjectDefinition;
import com.norlabex.common.bpd.base.ParentInterfaces;
import com.norlabex.common.bpd.interfaces.IProcedureSignature;

/**
 * A meta-object that handles user-defined interface objects. Unlike
 * class constructors it cannot be instantiated.
 */
public class InterfaceDefinitionConstructor extends ObjectDefinitionConstructor {
	private static final long serialVersionUID = 5086816318831318472L;

	public InterfaceDefinitionConstructor(ESObject f, Evaluator ev,
			ESObject userp, ObjectDefinition odef) {
		super(f, ev, userp, odef);
	}

	/**
	 * Every construction attempt throws, and the message names the interface's logical URL.
	 */
	@Override
	public ESObject doConstruct(ESObject thisObj, ESValue[] arguments,
			ESObject proto) throws EcmaScriptException {
		// do not call parent!
		throw new EcmaScriptException(
				"Cannot instantiate an interface " + getObjdef().getLogicalUrl());
	}

	/**
	 * All property writes throw, so an interface's fields cannot be assigned from script.
	 */
	@Override
	public void putProperty(String pname, ESValue value, int hint)
			throws EcmaScriptException {
		// don't call parent
		throw new EcmaScriptException(
				"Cannot set property on an interface " + getObjdef().getLogicalUrl());
	}

	/**
	 * The function prototype becomes the constructor's own prototype and the object prototype
	 * becomes the user prototype.
	 */
	public static TypeDefinitionConstructor initializeConstructor(
			InterfaceDefinition objdef, Evaluator ev) {
		ObjectPrototype op = (ObjectPrototype) ev.getObjectPrototype();
		FunctionPrototype fp = (FunctionPrototype) ev.getFunctionPrototype();

		return new InterfaceDefinitionConstructor(fp, ev, op, objdef);
	}

	protected InterfaceDefinition getInterfaceDefinition() {
		return (InterfaceDefinition) getTypeDefinition();
	}

	/**
	 * Looks up a read-only or static member, searching the parent interfaces
	 * when this interface does not define it.
	 * @return the value of the property specified, or null if the member is not found
	 */
	@Override
	public ESValue getReadOnlyOrStaticField(final String propertyName, final int hashCode) throws EcmaScriptException {
		// The interface's own definition is tried first. Parents are tried only when that gives
		// null, in declared order, and the first non-null result wins. A parent without a
		// constructor is skipped.
		ESValue retval = super.getReadOnlyOrStaticField(propertyName, hashCode);
		if (retval == null) {
			InterfaceDefinitionReference[] interfaceDefinitionsReferences = getInterfaceDefinitionReferences();
			if (interfaceDefinitionsReferences!=null) {
				for (InterfaceDefinitionReference interfaceDefinitionReference : interfaceDefinitionsReferences) {
					InterfaceDefinitionConstructor interfaceDefinitionConstructor = getInterfaceDefinitionConstructor(interfaceDefinitionReference);
					if (interfaceDefinitionConstructor != null)
						retval = interfaceDefinitionConstructor.getReadOnlyOrStaticField(propertyName, hashCode);
					if (retval != null)
					   return retval;
				}
			}
		}
		return retval;
	}

	/**
	 * This visitor pattern is created to facilitate the traversal of the parent inheritance chain
	 * (e.g. an interface can extend from other interface(s)).
	 * @param <P> - the business parameter being passed along <br/>
	 * @param <R> - the returning type <br/>
	 *
	 */
	protected abstract class ParentInterfaceTraverser<P, R> {
		/**
		 * Null means not found and starts the parent search; any non-null result stops it. R must
		 * therefore use null only for absence.
		 */
		public R traverse(P p) throws EcmaScriptException {
			R retval = invokeSuper(p);
			if (retval == null) {
				InterfaceDefinitionReference[] interfaceDefinitionsReferences = getInterfaceDefinitionReferences();
				if (interfaceDefinitionsReferences!=null) {
					for (InterfaceDefinitionReference interfaceDefinitionReference : interfaceDefinitionsReferences) {
						InterfaceDefinitionConstructor interfaceDefinitionConstructor = getInterfaceDefinitionConstructor(interfaceDefinitionReference);
						if (interfaceDefinitionConstructor != null)
							retval = invoke(interfaceDefinitionConstructor, p);
						if (retval != null)
							return retval;
					}
				}
			}
			return retval;
		}

		/**
		 * To be implemented by the user of this visitor pattern<br/>
		 *
		 * @param interfaceDefinitionConstructor - the parent interface to be traversed<br/>
		 * @param p - the business parameter, provides more information for the traversal
		 * @return the return type of the traversal, provides more information for the traversal level
		 * @throws EcmaScriptException
		 */
		protected abstract R invoke(InterfaceDefinitionConstructor interfaceDefinitionConstructor, P p) throws EcmaScriptException;

		/**
		 * This is meant to execute the super's behavior; to be implemented by
		 * the user of the visitor pattern.<br/>
		 *
		 * @param p - the business parameter, provides more information for the traversal
		 * @return the return type of the traversal, provides more information for the traversal level
		 * @throws EcmaScriptException
		 */
		protected abstract R invokeSuper(P p) throws EcmaScriptException;
	}

	@Override
	protected AbstractProperty findReadOnlyOrStaticField(final String propertyName, final int hash) throws EcmaScriptException {
		// The given hash is not passed on; both lookups recompute it from the name with
		// hashCode().
		return new ParentInterfaceTraverser<String, AbstractProperty>() {
			@Override
			protected AbstractProperty invoke(InterfaceDefinitionConstructor interfaceDefinitionConstructor, String p)
					throws EcmaScriptException {
				// This calls the parent's overriding method, so that parent's own parents are
				// searched as well.
				return interfaceDefinitionConstructor.findReadOnlyOrStaticField(p, p.hashCode());
			}

			@Override
			protected AbstractProperty invokeSuper(String p) throws EcmaScriptException {
				return InterfaceDefinitionConstructor.super.findReadOnlyOrStaticField(p, p.hashCode());
			};
		}.traverse(propertyName);
	}

	private InterfaceDefinitionConstructor getInterfaceDefinitionConstructor(final InterfaceDefinitionReference interfaceDefinitionReference) throws EcmaScriptException {
		InterfaceDefinitionConstructor constructor = null;
		InterfaceDefinition interfaceDefinition = interfaceDefinitionReference.getInterfaceDefinition();
		// The evaluator must be a GtEvaluator or the cast throws ClassCastException. A result that
		// is not an InterfaceDefinitionConstructor gives null, and callers skip it.
		ESValue interfaceConstructor = ((GtEvaluator)getEvaluator()).lookupSessionType(interfaceDefinition);
		if (interfaceConstructor instanceof InterfaceDefinitionConstructor) {
			constructor = (InterfaceDefinitionConstructor) interfaceConstructor;
		}
		return constructor;
	}

	/**
	 * Returns null, not an empty array, when no parent interfaces are listed; callers check for
	 * this.
	 */
	private InterfaceDefinitionReference[] getInterfaceDefinitionReferences() {
		InterfaceDefinitionReference[] interfaceDefinitionsReferences = null;
		InterfaceDefinition definition = getInterfaceDefinition();
		ParentInterfaces interfaces = definition.getParentInterfaces();
		if (interfaces != null) {
			interfaceDefinitionsReferences = interfaces.getInterfaceDefinitionss();
		}
		return interfaceDefinitionsReferences;
	}

	/**
	 * Wraps Boolean so the traverser can tell not found (null) apart from a found FALSE.
	 * fromBoolean(null) gives null, and toBoolean(null) gives FALSE.
	 */
	private static class Retval {
		private final Boolean bool;
		public Retval(Boolean bool) {
			this.bool = bool;
		}
		private static Retval TRUE = new Retval(Boolean.TRUE);
		private static Retval FALSE = new Retval(Boolean.FALSE);
		public static Boolean toBoolean(Retval retvalToConvert) {
			return retvalToConvert == null ? Boolean.FALSE : retvalToConvert.bool;
		}

		public static Retval fromBoolean(Boolean booleanToConvert) {
			if (booleanToConvert == null)
				return null;
			return booleanToConvert ? TRUE : FALSE;
		};
	}

	/**
	 * Returns TRUE or FALSE and never null. A missing signature ends as FALSE through
	 * Retval.toBoolean.
	 */
	protected Boolean hasClassProcedureSignature(final String functionName) throws EcmaScriptException {
		return Retval.toBoolean(new ParentInterfaceTraverser<String, Retval>() {
			@Override
			protected Retval invoke(InterfaceDefinitionConstructor interfaceDefinitionConstructor, String p)
					throws EcmaScriptException {
				return Boolean.TRUE.equals(interfaceDefinitionConstructor.hasClassProcedureSignature(p)) ? Retval.TRUE : null;
			}
			@Override
			protected Retval invokeSuper(String p) throws EcmaScriptException {
				ClassProcedureSignatures classProcedureSignatures = getInterfaceDefinition().getClassProcedureSignatures();
				if (classProcedureSignatures != null){
					IProcedureSignature[] procedures = classProcedureSignatures.getIProceduress();
					for (IProcedureSignature procedureSignature : procedures) {
						// Matches by name only; parameter lists are not compared.
						if (procedureSignature.getName().equals(p)){
							return Retval.TRUE;
						}
					}
				}
				return null;
			};
		}.traverse(functionName));
	}
}
