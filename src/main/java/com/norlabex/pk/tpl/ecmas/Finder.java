package com.norlabex.pk.tpl.ecmas;

import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.bpd.base.ImportDeclaration;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.bpd.base.ObjectDefinition;
import com.norlabex.common.bpd.base.PackageEntry;
import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.extensions.ITplScopingContext;
import com.norlabex.pk.ecmas.extensions.ObjectDefinitionConstructor;
import com.norlabex.pk.tpl.interfaces.ITplContext;

/**
 * Helper class to find local variables, fields, forms, and any other IPropertyHolder
 * items in a context.  A search in a context includes the included or imported
 * objects and processes associated with that context, as it corresponds to the
 * defined context, the context associated with the current process, and all
 * other contexts defined or used in the current process/object.
 *
 */
public abstract class Finder
{
	/**
	 * Find {@link IFindable}, with name id, in the given context. <br/>
	 * May return <code>null</code> if the id, whatever it is, is not available in the context. 
	 */
	protected abstract IFindable findInProcess(
		String id,
		ITplScopingContext context,
		ObjectDefinition scopingObjectDefinition)
		throws EcmaScriptException;
	/**
	 * Looks in the execution context first, then in the current scoping context.
	 */
	protected IFindable find(String name, ITplContext tplContext) throws EcmaScriptException {
		// The execution context is searched first; the first non-null result wins, so a name in
		// the execution context hides the same name in the current scoping context.
		IFindable found = null;
		ITplScopingContext execContext = tplContext.getExecutionContext();
		if (execContext != null)
		{
			found = findInScopingContext(name, tplContext, execContext);
		}
		if (found == null)
		{
			// The current scoping context has no null check here and must be set, because
			// findInScopingContext reads its type definition.
			ITplScopingContext runner = tplContext.getCurrentTplScopingContext();
			found = findInScopingContext(name, tplContext, runner);
		}
		return found;
	}
	/**
	 * Looks in the process itself, then in its imports.
	 */
	private IFindable findInScopingContext(String name, ITplContext tplContext, ITplScopingContext runner)
		throws EcmaScriptException
	{
		// The scoping context's type definition must be an ObjectDefinition, or this cast throws
		// ClassCastException.
		ObjectDefinition objectDefinition = (ObjectDefinition) runner.getTypeDefinition();
		IFindable found = findInProcess(name, runner, objectDefinition);
		if (found == null)
		{
			ShipsLog.out.asDebug(name + " not found in process with context " + objectDefinition.getName() + " looking in imports");
			// Imports are only searched when the process itself has no match, so a local
			// definition hides an imported one with the same name.
			found = findInImports(name, objectDefinition, tplContext.getEvaluator());
		}
		return found;
	}
	private IFindable findInImports(
		String name,
		ObjectDefinition objectDefinition, IEcmascriptInterpreter session)
		throws EcmaScriptException
	{
		PackageEntry entry = objectDefinition.getContainingEntry();
		IFindable found = null;
		// With no containing entry, no imports are searched and the result stays null.
		if (entry != null)
		{
			ImportDeclaration[] imports = entry.getImportedTypes();
			// The loop stops at the first import that matches, so import order decides which of
			// several imports wins.
			for (int i = 0; i < imports.length && found == null; i++)
			{
				found = findInImport(name, imports[i], session);
				if (found == null)
				{
					ShipsLog.out.asDebug(imports[i].getName() + " did not contain " + name);
				}
				else
				{
					ShipsLog.out.asDebug(imports[i].getName() + " did contain " + name);
				}
			}
		}
		return found;
	}
	/**
	 * @return IFindable
	 * @throws EcmaScriptException
	 */
	protected IFindable findInImport(
		String name,
		ImportDeclaration importDeclaration, IEcmascriptInterpreter session)
		throws EcmaScriptException
	{
		ESValue typeFound = session.lookupSessionType(importDeclaration);
		IFindable found = null;
		// A lookup result that is not an ObjectDefinitionConstructor, including null, counts as no
		// match for this import.
		if (typeFound instanceof ObjectDefinitionConstructor)
		{
			ObjectDefinitionConstructor constructor =
				(ObjectDefinitionConstructor) typeFound;
			found =
				findInProcess(
					name,
					constructor,
					(ObjectDefinition) constructor.getTypeDefinition());
		}
		return found;
	}
	
	/**
	 * Same order as find: the execution context first, then the current scoping context; returns
	 * null if neither knows the type.
	 */
	public static TypeDefinition getTypeInCurrentScope(ITplContext tplContext,
		String typeName) {
		TypeDefinition scopedType = null;
		scopedType = getScopedType(tplContext.getExecutionContext(), typeName);
		if (scopedType == null) {
			scopedType = getScopedType(tplContext
				.getCurrentTplScopingContext(), typeName);
		}
		return scopedType;
	}

	private static TypeDefinition getScopedType(
		ITplScopingContext tplScopingContext, String recordName) {
		TypeDefinition scopedType = null;
		// A null scoping context yields null, so a missing execution context falls through to the
		// current scoping context.
		if (tplScopingContext != null) {
			scopedType = Locator.getInstance().findScopedType(
				tplScopingContext.getTypeDefinition(), recordName);
		}
		return scopedType;
	}
}
