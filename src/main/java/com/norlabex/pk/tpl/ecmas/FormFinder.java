package com.norlabex.pk.tpl.ecmas;

import FESI.Data.ESNull;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.bpd.base.FieldDefinition;
import com.norlabex.common.bpd.base.FormField;
import com.norlabex.common.bpd.base.ImportDeclaration;
import com.norlabex.common.bpd.base.ObjectDefinition;
import com.norlabex.common.bpd.base.ProcessDefinition;
import com.norlabex.common.bpd.base.RecordDefinition;
import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.common.bpd.base.TypeDefinitionReference;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.common.IEcmascriptProcess;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.pk.ecmas.extensions.IFormInstance;
import com.norlabex.pk.ecmas.extensions.ITplScopingContext;
import com.norlabex.pk.ecmas.extensions.ObjectDefinitionConstructor;
import com.norlabex.pk.tpl.interfaces.ITplContext;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class FormFinder extends Finder implements IFormFinder
{   private final GtEvaluator evaluator;
    public FormFinder(GtEvaluator evaluator)
    {
        this.evaluator = evaluator;
    }
    /**
     * Pairs a form instance with its form field and with the scoping context that holds the
     * instance as a property.
     */
    private static class FormLocation implements IFormLocation
    {
        private final IFormInstance m_instance;
        private final FormField m_field;
		ITplScopingContext m_scopingContext;

        public FormLocation(
            IFormInstance instance,
            FormField field,
            ITplScopingContext scopingContext)
        {
            m_instance = instance;
            m_field = field;
            m_scopingContext = scopingContext;
        }
        

        /**
         * Returns the formInstance.
         * @return IFormInstance
         */
        public IFormInstance getFormInstance()
        {
            return m_instance;
        }

        /**
         * Returns the formField.
         * @return FormField
         */
        public FormField getFormField()
        {
            return m_field;
        }

		/* (non-Javadoc)
		 * @see com.norlabex.pk.tpl.ecmas.IFormLocation#getScopingContext()
		 */
		public ITplScopingContext getScopingContext() {
			return m_scopingContext;
		}

    }
    /**
     * Find a form field in the current context whose referenced type
     * has the given name.
     * @param formType the name of the form type
     * @return IFormLocation a form instance
     */
    public IFormLocation findFormOfType(String formType, ITplContext tplContext)
            throws EcmaScriptException {
        // findInProcess in this class returns only FormLocation or null, so the cast holds. A miss
        // returns null.
        return (IFormLocation) find(formType, tplContext);
    }
    /**
     * Find a form by its name; the form type searched for is the name followed by "Form".
     */
    public IFormLocation findForm(String formName, ITplContext tplContext) throws EcmaScriptException
    {
		// For example, "Customer" is searched as "CustomerForm". The match is against the
		// referenced type name of a form field, not the field name.
		String fullFormName = formName.concat("Form");
        return (IFormLocation) find(fullFormName, tplContext);
    }
    /**
     * Creates the form instance in the scoping context if it does not exist yet.
	 * @throws EcmaScriptException 
     */
    private IFormLocation createFormLocation(
        ITplScopingContext scopingContext,
        FormField found) throws EcmaScriptException
    {
		// The form is created lazily. A null or undefined property gets a new instance, which is
		// stored under the field's name and hash, so later lookups in the same context reuse it.
		ESValue value = scopingContext.getProperty(found.getName(),found.getNameHash());
		if(value==ESNull.theNull||value==ESUndefined.theUndefined){
			TypeDefinitionReference fieldDefinition = found.getTypeDefinition();
			TypeDefinition formDefinition = fieldDefinition.getTypeDefinition();
			// The form type is instantiated with no constructor arguments.
			value = (ESValue)evaluator.newInstance(formDefinition,new ESValue[0]);
			scopingContext.putProperty(found.getName(),value,found.getNameHash());
		}
		// An existing property that is not an IFormInstance makes this cast throw
		// ClassCastException.
		IFormInstance formInstance = (IFormInstance) value;
        return new FormLocation(formInstance, found, scopingContext);
    }
    protected IFindable findInProcess(String id, ITplScopingContext context, ObjectDefinition scopingObjectDefinition)
        throws EcmaScriptException
    {

        // A HashSet has no defined order. If two form fields reference the same type, which one is
        // returned is unspecified.
        Set formFields = getFormFields(scopingObjectDefinition);
        IFormLocation found = null;
        for (Iterator it = formFields.iterator(); it.hasNext();)
        {
            FormField formField = (FormField) it.next();
            TypeDefinitionReference referencedType = formField.getTypeDefinition();
            // Form fields without a referenced type are skipped
            if(referencedType == null)
            {
                String error = "referencedType is null: "+ context.getIdentifiableName() + " " + formField.getName() + " " + id;
                ShipsLog.out.asDebug("TPL: " + error);
            }
            else if (referencedType.getName().equals(id))
            {
                found = createFormLocation(context, formField);
                // Only the first matching field is used, so at most one instance is created per
                // call.
                break;
            }
        }
        return found;
    }
    private Set getFormFields(ObjectDefinition scopingObjectDefinition)
    {
        Set formFields = new HashSet();
        RecordDefinition.ClassFields classFields = scopingObjectDefinition.getClassFields();
        // No class fields gives an empty set, and every lookup in this definition then misses.
        if (classFields != null)
        {
            FieldDefinition[] classField = classFields.getFields();
            for (int i = 0; i < classField.length; i++)
            {
                if (classField[i] instanceof FormField)
                {
                    formFields.add(classField[i]);
                }
            }
        }
        return formFields;

    }
    private Set getFormImports(ObjectDefinition scopingObjectDefinition, IEcmascriptInterpreter session) throws EcmaScriptException
    {
        // The containing entry must be non-null here; unlike Finder.findInImports, there is no
        // check.
        Set formImports = new HashSet();
        
        // Imported forms (those on process screens that are attached to
        //                   the process itself at design time for immediate use)
        // included forms are part of getFormFields.
        ImportDeclaration[] imports = scopingObjectDefinition.getContainingEntry().getImportedTypes();
        for(int i=0 ; i<imports.length ; i++)
        {
            ESValue typeFound = session.lookupSessionType(imports[i]);
           
            // Lookup results that are not ObjectDefinitionConstructors, including null, add no
            // forms.
            if (typeFound instanceof ObjectDefinitionConstructor)
            {

                ObjectDefinitionConstructor constructor = (ObjectDefinitionConstructor) typeFound;
                ObjectDefinition objDef = (ObjectDefinition) constructor.getTypeDefinition();
                formImports.addAll(getFormFields(objDef));
            }
        }
        
        return formImports;

    }
    /**
     * Returns -1 when no form is found. It also returns -1 when the lookup throws, because the
     * exception is only printed, not propagated.
     */
    public int getFormId(String formName, ITplContext tplContext)
    {
        IFormLocation location = null;
        try {
			location = findForm(formName, tplContext);
		} catch (EcmaScriptException e) {
			e.printStackTrace();
		}
        if(location != null && location.getFormInstance() != null)
        {                    
            return location.getFormInstance().getFormID();
        }
        else
        {
            ShipsLog.out.asDebug("getFormId: location not found for form " + formName);
            return -1;
                            
        }
    }

    /**
     * Determine all forms that are about to be descoped with the change of processes.
     * @param oldScope the process currently in context 
     * @param newScope the process about to come into context  
     * @return the form fields of the old scope that are not in the new scope
     * @throws EcmaScriptException 
     */
    public Set getDescopedForms(IEcmascriptProcess oldScope, IEcmascriptProcess newScope, IEcmascriptInterpreter session) throws EcmaScriptException
    {
		Set descopedForms = new HashSet();
            
        // If either scope is missing, nothing counts as descoped and the result is empty.
        if((oldScope == null) || (newScope == null))
        {
            return descopedForms;
        }
        ProcessDefinition oldProcessDef = (ProcessDefinition) oldScope.getTypeDefinition();
		Set oldForms = getFormFields(oldProcessDef);
        // A scope's forms are its own form fields plus the form fields of every resolvable import.
        oldForms.addAll(getFormImports(oldProcessDef, session));
	    ProcessDefinition newProcessDef = (ProcessDefinition) newScope.getTypeDefinition();
	    Set newForms = getFormFields(newProcessDef);
		newForms.addAll(getFormImports(newProcessDef, session));

		FormField[] oldFormsArray = (FormField[])oldForms.toArray(new FormField[0]);
		for(int i=0; i<oldFormsArray.length; i++)
	    {
			// contains uses FormField's equals and hashCode. A form stays in scope only if the new
			// scope holds an equal FormField; one that merely references the same form type does
			// not count.
			if(!newForms.contains(oldFormsArray[i]))
			{
				descopedForms.add(oldFormsArray[i]);
			}
        }
		return descopedForms;
	}
}
