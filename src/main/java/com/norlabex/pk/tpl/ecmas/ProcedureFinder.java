/*
 * Resolves a procedure name to a runnable ITplProcedure from one of several sources. These are the
 * current script's class procedures, a procedure in a same-named import of the script's package
 * entry, a service object, a stored procedure, or a method of an ActiveX control on a form. Each
 * lookup returns null when nothing matches, and leaves it to the caller to decide which source to
 * try. General name lookup is delegated to the inherited find, which calls back into
 * findInProcess.
 */
package com.norlabex.pk.tpl.ecmas;

import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.bpd.base.ClassProcedures;
import com.norlabex.common.bpd.base.ImportDeclaration;
import com.norlabex.common.bpd.base.ObjectDefinition;
import com.norlabex.common.bpd.base.PackageEntry;
import com.norlabex.common.bpd.base.Procedure;
import com.norlabex.pk.ecmas.extensions.FormPrototype;
import com.norlabex.pk.ecmas.extensions.GTActiveXControl;
import com.norlabex.pk.ecmas.extensions.ITplScopingContext;
import com.norlabex.pk.ecmas.extensions.jdbc.StoredProcedureObjectPrototype;
import com.norlabex.pk.ecmas.extensions.serviceObject.ServiceObjectPrototype;
import com.norlabex.pk.tpl.interfaces.IProcedureFinder;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.interfaces.ITplProcedure;

public class ProcedureFinder extends Finder implements IProcedureFinder {
    public ITplProcedure findProcedure(String name, ITplContext context) throws EcmaScriptException {
		// The result of the inherited find is cast, so whatever it returns must be an
		// ITplProcedure or null.
		return (ITplProcedure) find(name, context);
    }
    
	private ScopedTplProcedure findProcedureInProcessDefinition(String name, ObjectDefinition definition) {
		ScopedTplProcedure found = null;
		ClassProcedures classProcedures = definition.getClassProcedures();
		if( classProcedures != null ) {
			// The loop stops at the first case-insensitive match. The procedure's index in the
			// class procedures is kept in the wrapper.
			for( int i = 0; i < classProcedures.getNumberProcedures() && found == null; i++ ) {
				com.norlabex.common.bpd.base.Procedure procedure = classProcedures.getProcedure(i);
				if( procedure.getName().equalsIgnoreCase(name)) {
					found = new ScopedTplProcedure(i, procedure);
				}
			}
		}
		return found;
	}

	protected IFindable findInProcess(String name, ITplScopingContext runner, ObjectDefinition definition) {
		ScopedTplProcedure found  = findProcedureInProcessDefinition(name, definition);
		// The runner is attached only to a found procedure, so the wrapper can run in that scoping
		// context.
		if( found != null ) {
			found.setRunner(runner);
		}
		return found;
	}
	 
	public ITplProcedure findProcedureInScript(String scriptName, String procedureName, ITplContext context)
		throws EcmaScriptException {
		ITplProcedure found = null;
		// The current execution context supplies the type definition. When its name matches
		// scriptName, ignoring case, the search stays in the running script; otherwise it moves to
		// the imports.
		ITplScopingContext runner = context.getExecutionContext();
		ObjectDefinition objectDefinition = (ObjectDefinition)runner.getTypeDefinition();
		if( scriptName.equalsIgnoreCase(objectDefinition.getName()) ) {
			found = (ITplProcedure)findInProcess(procedureName, runner, objectDefinition);
		}
		else {
			found = findInNamedImport(scriptName, procedureName, context, objectDefinition);
		}
			return found;
	}
	
	/**
	 * Returns null when the definition has no containing entry. Imports are scanned in order, and
	 * the search goes on past a same-named import that yields nothing.
	 */
	private ITplProcedure findInNamedImport(String scriptName, String procedureName, ITplContext context, ObjectDefinition objectDefinition) throws EcmaScriptException {
		ITplProcedure found = null;
		PackageEntry entry = objectDefinition.getContainingEntry();
		if( entry != null ) {
			ImportDeclaration[] imports = entry.getImportedTypes();
			for( int i = 0; i < imports.length && found == null; i++ ) {
				if( scriptName.equalsIgnoreCase( imports[i].getName() )) {
					found = (ITplProcedure)findInImport(procedureName, imports[i], context.getEvaluator());
				}
			}
		}
		return found;
	}

	public ITplProcedure findServiceObjectProcedure(String scriptName, String procedureName, ITplContext context)
		throws EcmaScriptException {
			
			ServiceObjectPrototype serviceObject = context.getServiceObject(scriptName);
			if (serviceObject == null)
				return null;
			
			ServiceObjectTplProcedure serviceObjectTplProcedure = new ServiceObjectTplProcedure(procedureName, serviceObject);
			// A wrapper that reports itself invalid is discarded, so the caller gets null rather
			// than an unusable procedure.
			if(!serviceObjectTplProcedure.isValid())
				return null;
			
			return serviceObjectTplProcedure;
	}
	
	public ITplProcedure findStoredProcedure(String scriptName, String procedureName, ITplContext context)
		throws EcmaScriptException {
			
			StoredProcedureTplProcedure storedProcedureTPLProcedure = null;					
			// The stored procedure is looked up by procedure name alone.
			StoredProcedureObjectPrototype storedProcedure = context.getStoredProcedure(procedureName);
			if (storedProcedure != null)
				storedProcedureTPLProcedure = new StoredProcedureTplProcedure(storedProcedure);
			
			return storedProcedureTPLProcedure;
	}
	


public ITplProcedure findActiveXProcedure(String formName, String componentName, String methodName, ITplContext context) 
                                                                    throws EcmaScriptException {
	ActiveXProcedure  activeXProcedure = null;    
	IFormFinder formFinder = context.getFormFinder();
	// Gives null unless the form is found and the named property on its instance is a
	// GTActiveXControl.
	IFormLocation formLocation = formFinder.findForm(formName, context );
	if( formLocation != null ) {
		FormPrototype formPrototype = formLocation.getFormInstance().getFormInstance();
		ESValue component = 
			formPrototype.getProperty(componentName, componentName.hashCode());
		GTActiveXControl activeXControl = null;
		if( component instanceof GTActiveXControl ) {
			activeXControl = (GTActiveXControl)component;
			activeXProcedure = new ActiveXProcedure(methodName, activeXControl);
		}
	}
	return activeXProcedure;
}
}
