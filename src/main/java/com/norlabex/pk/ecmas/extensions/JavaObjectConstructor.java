package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Data.FunctionPrototype;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.JavaObject;
import com.norlabex.common.bpd.base.ObjectDefinition;
import com.norlabex.common.bpd.base.Procedure;

public class JavaObjectConstructor extends ObjectDefinitionConstructor {
	
	private static final long serialVersionUID = 4683483556429592965L;

	public static boolean matchesTypename (String name, int nameHash) {
        // The hash comparison is a cheap filter. equals still rules out hash collisions.
        return nameHash == JavaObject.getESClassname().hashCode() && JavaObject.getESClassname().equals(name);
    }

    protected JavaObjectConstructor(ESObject fp, 
                                                Evaluator evaluator, 
                                                JavaObjectPrototype userp,
                                                JavaObject odef) {
        super(fp, evaluator, userp, odef);
    }

    /**
     * Every script-created instance is wrapped as a JavaObjectPrototype.
     */
    protected ObjectDefinitionPrototype createPrototype(ESValue[] args, ESObject p) throws EcmaScriptException {
        return new JavaObjectPrototype(this, p, getEvaluator(), args);
    }


    /**
     * The prototype is built before the constructor, and the constructor then completes the object
     * definition.
     */
    public static TypeDefinitionConstructor  initializeConstructor(JavaObject objdef, Evaluator evaluator) throws FESI.Exceptions.EcmaScriptException {

	    ObjectPrototype op = (FESI.Data.ObjectPrototype)evaluator.getObjectPrototype();

	    FunctionPrototype fp = (FESI.Data.FunctionPrototype)evaluator.getFunctionPrototype();

	    // Create the prototype user object.  We do so without binding the objdef to 
	    // the objdefconstructor because the objdef
	    // won't be complete until the constructor is fully initialized

	    JavaObjectPrototype userp = new JavaObjectPrototype(op, evaluator, objdef, null);

	    // Create the constructor
	    JavaObjectConstructor userc = new JavaObjectConstructor(fp, evaluator, userp, objdef);
	    // The constructor will take care of fully initializing the objdef.
	    return userc;
	}
    
    /*
     * Return an object representing the requested function or procedure for a given object (defined by this object definition).
     * This function MUST be implemented to allow the procedures to be executed.
     * Creates a function that delegates the call to the instance.
     */
    public ESValue getInstanceUserDefinedFunction(String name, ESValue[] args)
    	throws FESI.Exceptions.EcmaScriptException {

        final Procedure p;
		// Names that are not instance procedures go to the superclass lookup.
		if ((p=findInstanceProcedure(name))!=null) {
				
			return new FunctionWrapper() {
				private static final long serialVersionUID = 1L;

				public ESValue callFunction(ESObject thisObject, ESValue[] args)
					throws FESI.Exceptions.EcmaScriptException {
					
					// Only JavaObjectPrototype receivers can run the procedure. Any other receiver
					// makes the call fail with an EcmaScriptException.
					if(thisObject instanceof JavaObjectPrototype){
						JavaObjectPrototype remote = (JavaObjectPrototype)thisObject;
						return remote.callJavaProcedure(p, args);
					}else{
						// If you get this you are calling a remote method of a local object or
						// a local procedure of a remote object.
						throw new EcmaScriptException("Attempting to invoke Procedure on incompatible object");
					}
				}
			};
		}
		else
			return super.getInstanceUserDefinedFunction(name, args);
    }
}
