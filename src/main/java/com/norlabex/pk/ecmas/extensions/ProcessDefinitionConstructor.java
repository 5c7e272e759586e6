/*
 * Builds the ECMAScript constructor for a process definition. It creates
 * ProcessDefinitionPrototype instances and exposes a "permissions" static field, built afresh as a
 * GTPermissionEnumerationPrototype on each read. It turns event procedures found by name into
 * callable function wrappers. It also finds or creates the "PL_GT_WINDOWS" platform configuration
 * definition in the business process's virtual package and caches that definition's constructor in
 * pcdConstr. Form fields get a monitored class property that hands the field to any
 * FormPrototypeReference assigned to it.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Data.FunctionPrototype;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.bpd.runtime.BusinessProcess;
import com.norlabex.common.bpd.base.EventProcedure;
import com.norlabex.common.bpd.base.FieldDefinition;
import com.norlabex.common.bpd.base.FormField;
import com.norlabex.common.bpd.base.GTPermissionEnumeration;
import com.norlabex.common.bpd.base.KernelPackage;
import com.norlabex.common.bpd.base.ILocator;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.bpd.base.PackageEntry;
import com.norlabex.common.bpd.base.PlatformConfigurationDefinition;
import com.norlabex.common.bpd.base.ProcessDefinition;
import com.norlabex.common.bpd.base.initialise.InitialisationException;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.extensions.client.PlatformConfigurationDefinitionConstructor;
import com.norlabex.pk.nav.LookAheadPrototype;

/**
 * ProcessDefinitionConstructor has a prototype that is
 * used to hold the type specific static variables
 * (such as static final members, enumerations, etc)
 */
public class ProcessDefinitionConstructor extends ObjectDefinitionConstructor {
	private static final long serialVersionUID = -5880116453348423551L;
	/**
	 * Cached platform configuration constructor. It is null until getPlatformConfigDefContructor
	 * first runs, and after that it is returned unchanged on every call.
	 */
	PlatformConfigurationDefinitionConstructor pcdConstr = null;

	public ProcessDefinitionConstructor(ESObject functionPrototype, Evaluator evaluator, ProcessDefinitionPrototype userp,
										ProcessDefinition pdef) {
		super(functionPrototype, evaluator, userp, pdef);
	}

	@Override
	protected ObjectDefinitionPrototype createPrototype(ESValue[] arguments,
			ESObject prototype) throws EcmaScriptException {
		return new ProcessDefinitionPrototype(this,prototype,getEvaluator(),arguments);
	}

	@Override
	public ESObject doConstruct() throws EcmaScriptException {
		// The new prototype hangs from the master prototype and is called as a function with an
		// empty argument array before it is returned.
		ProcessDefinitionPrototype theUD = new ProcessDefinitionPrototype(this,
														getMasterPrototype(), getEvaluator());
		theUD.callFunction(theUD,new ESObject[0]);
		return theUD;
	}

	/**
	 * Initialize the Constructor which creates a ProcessDefinitionConstructor
	 * and its ProcessDefinitionPrototype for the specified process definition
	 *
	 * @param objdef the process definition
	 * @param evaluator the ecmascript evaluator
	 * @return the process definition constructor
	 */
	public static TypeDefinitionConstructor initializeConstructor(ProcessDefinition objdef, Evaluator evaluator) {
		// A new user prototype is built on the evaluator's object prototype for each call, and the
		// constructor itself is built on the function prototype.
		ObjectPrototype op = (ObjectPrototype)evaluator.getObjectPrototype();
		FunctionPrototype fp = (FunctionPrototype)evaluator.getFunctionPrototype();
		ProcessDefinitionPrototype userp = new ProcessDefinitionPrototype(op,evaluator);
		return new ProcessDefinitionConstructor(fp,evaluator,userp,objdef);
	}

	public PlatformConfigurationDefinitionConstructor getPlatformConfigDefContructor(){
		if(pcdConstr != null){
			return pcdConstr;
		}
		// Entries are matched by exact, case-sensitive name. Entries without a type definition are
		// skipped, and the first match ends the loop.
		String platformStr = "PL_GT_WINDOWS"; //$NON-NLS-1$
		KernelPackage vPackage = BusinessProcess.getBusinessProcess().getVirtualPackage();
		if(vPackage != null){
			for(int i=0, n = vPackage.getNumberPackageEntries(); i< n; i++){
				PackageEntry pe = vPackage.getPackageEntry(i);
				if(pe.getTypeDefinition() != null && pe.getTypeDefinition().getName().equals(platformStr)){
					pcdConstr = (PlatformConfigurationDefinitionConstructor)
						PlatformConfigurationDefinitionConstructor.initializeConstructor((PlatformConfigurationDefinition)pe.getTypeDefinition(),
																						 getEvaluator());
					break;
				}
			}
		}
		// This fallback runs when there is no virtual package or no entry matches. It builds a
		// loaded definition named platformStr and links the entry and the definition to each
		// other. The entry joins the package only if a package exists, so otherwise the definition
		// is reachable only through the cached constructor.
		if(pcdConstr == null){
			PlatformConfigurationDefinition obj = new PlatformConfigurationDefinition();
			obj.setName(platformStr);
			obj.setLoaded(true);
			PackageEntry pe = new PackageEntry();
			if(vPackage != null){
				vPackage.addPackageEntry(pe);
			}
			obj.setContainingEntry(pe);
			pe.setTypeDefinition(obj);
			// An initialisation failure is logged and not rethrown, so a constructor is still
			// built and cached from this definition.
			try {
				obj.initialise();
			}
			catch(InitialisationException e){
				ShipsLog.out.asError("", obj, "InitialisationException initialising [{0}]");  //$NON-NLS-1$//$NON-NLS-2$
				ShipsLog.out.asError(e);
			}
			pcdConstr = (PlatformConfigurationDefinitionConstructor)
			PlatformConfigurationDefinitionConstructor.initializeConstructor(obj, getEvaluator());
		}
		return pcdConstr;
	}

    /**
     * gets the static member by esHash (an integer that represents the
     * hash of the name)
     *
     * @param propertyName the property in question
     * @param hash the pre-calculated hash of the property string
     * @return the ECMAScript value of the property
     * @exception EcmaScriptException
     */
	@Override
	public ESValue getStaticField(String propertyName, int hash)
	throws EcmaScriptException {
		// The hash is a quick first test, and the name is compared as well because different names
		// can share a hash. Each read builds a new enumeration constructor and prototype, so two
		// reads return distinct objects.
		if(hash == ProcessDefinition.esCFpermissionsHash){
			if(propertyName.equals("permissions")) { //$NON-NLS-1$
				GTPermissionEnumeration permissionEnum = ((ProcessDefinition)getTypeDefinition())
														 		.getPermissions();
				ObjectPrototype op = (ObjectPrototype)getEvaluator().getObjectPrototype();
				GTPermissionEnumerationPrototype userp = new GTPermissionEnumerationPrototype(op,getEvaluator());
				GTPermissionEnumerationConstructor constructor
							  = new GTPermissionEnumerationConstructor(getEvaluator().getFunctionPrototype(),
								  getEvaluator(),userp,permissionEnum);
				GTPermissionEnumerationPrototype enumPrototype
				= new GTPermissionEnumerationPrototype(constructor,userp,getEvaluator(),
						permissionEnum.getPermissionss());
				return enumPrototype;
			}
		}
		// Any other static field, or a hash match with a different name, is resolved by the
		// superclass.
		return super.getStaticField(propertyName, hash);
	}
	@Override
	protected AbstractProperty findStaticField(String propertyName) throws EcmaScriptException {
		// Check each property name in turn against the name required.
		if(propertyName.equals("permissions")){ //$NON-NLS-1$
			// A new property wrapper is made for each lookup. getValue builds the enumeration the
			// same way getStaticField does, and setValue rejects every assignment with an
			// EcmaScriptException.
			return new AbstractProperty(){
				public ESValue getValue()throws EcmaScriptException{
					GTPermissionEnumeration permissionEnum = ((ProcessDefinition)getTypeDefinition())
															.getPermissions();
					ObjectPrototype op = (ObjectPrototype)getEvaluator().getObjectPrototype();
					GTPermissionEnumerationPrototype userp = new GTPermissionEnumerationPrototype(op,getEvaluator());
					GTPermissionEnumerationConstructor constructor
								  = new GTPermissionEnumerationConstructor(getEvaluator().getFunctionPrototype(),
									  getEvaluator(),userp,permissionEnum);
					GTPermissionEnumerationPrototype enumPrototype
					= new GTPermissionEnumerationPrototype(constructor,userp,getEvaluator(),
							permissionEnum.getPermissionss());
					return enumPrototype;
				}
				public void setValue(ESValue value)throws EcmaScriptException{
					throw new EcmaScriptException("Cannot assign to "+propertyName); //$NON-NLS-1$
				}
			};
		}
		return super.findStaticField(propertyName);
	}

	/**
	 * Each call returns a new LookAheadPrototype bound to this constructor and its evaluator.
	 */
	public LookAheadPrototype doConstructLookAhead() {
		return new LookAheadPrototype(getEvaluator(), this);
	}

	/**
	 * After a value is set, a FormPrototypeReference is given the wrapped form field through
	 * setFormField, and any other value is left as it is.
	 */
	private class MonitoredFormClassProperty extends MonitoredClassProperty {

	  private static final long serialVersionUID = -7905450300915290618L;
	  private final FormField m_field;
      public MonitoredFormClassProperty(FormField field) {
          m_field = field;
      }

      @Override
      protected void postSetValue(ESValue value) {
            if (value instanceof FormPrototypeReference) {
                FormPrototypeReference reference = (FormPrototypeReference)value;
                reference.setFormField(m_field);
            }
      }
  }

	@Override
  protected MonitoredClassProperty createMonitoredClassProperty(int fieldIndex) {
        // Only fields whose definition is a FormField get the monitored form property, and every
        // other field uses the superclass default.
        FieldDefinition field = getField(fieldIndex);
        if (field instanceof FormField) {
            return new MonitoredFormClassProperty((FormField)field);
        }
        return super.createMonitoredClassProperty(fieldIndex);
  }

	@Override
	public ESValue getInstanceUserDefinedFunction(String functionName, ESValue[] arguments) throws EcmaScriptException {
		// The event procedure is looked up once, when the function is requested. The returned
		// wrapper captures that procedure, so later calls do not search by name again.
		ILocator locator = Locator.getInstance();
		final EventProcedure procedure = locator.findEventProcedure(getProcessDefinition(), functionName);
        if (procedure != null)
        {
            FunctionWrapper function = new FunctionWrapper() {
            	private static final long serialVersionUID = 1L;

            	@Override
				public ESValue callFunction(ESObject thisObject,
												ESValue arguments[])
							 throws EcmaScriptException {
            		// The wrapper only runs when its this object is a ProcessDefinitionPrototype.
            		// Any other receiver raises an EcmaScriptException instead of calling the
            		// procedure.
            		if (thisObject instanceof ProcessDefinitionPrototype) {
            			ProcessDefinitionPrototype process = (ProcessDefinitionPrototype)thisObject;
                        return process.callAlreadyLoggedProcedure(procedure.getProcedure(), arguments);
					} else {
						throw new EcmaScriptException("Attempting to invoke Soap Procedure on non soap object"); //$NON-NLS-1$
					}
                }
			};
			return function;
        }
        // When no event procedure has that name, the superclass resolves the function.
        return super.getInstanceUserDefinedFunction(functionName, arguments);
	}

	private ProcessDefinition getProcessDefinition() {
		// The double cast through Object lets the record definition be cast to ProcessDefinition
		// whatever its declared type is. A wrong runtime type still fails with ClassCastException.
		return (ProcessDefinition)(Object)getRecordDefinition();
	}

}
