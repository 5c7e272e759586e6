/*
 * Constructor for data graph process definitions. It builds DataGraphProcessDefinitionPrototype
 * instances and resolves the session type a process uses from the data adapter its definition
 * references. initializeConstructor wires a fresh prototype, based on the evaluator's Object
 * prototype, to a constructor based on the evaluator's Function prototype.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Data.FunctionPrototype;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.DataAdapter;
import com.norlabex.common.bpd.base.DataAdapterReference;
import com.norlabex.common.bpd.base.DataGraphProcess;
import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.common.util.logging.ShipsLog;

class DataGraphProcessDefinitionConstructor extends ProcessDefinitionConstructor {

	protected DataGraphProcessDefinitionConstructor(ESObject functionPrototype,
			Evaluator evaluator, DataGraphProcessDefinitionPrototype userp,
			DataGraphProcess pdef) {
		super(functionPrototype, evaluator, userp, pdef);
	}

	private static final long serialVersionUID = 5556016585874348250L;
	
    ESValue getSessionType() throws EcmaScriptException {
        DataGraphProcess definition = 
            (DataGraphProcess) this.getTypeDefinition();
        
        DataAdapterReference reference = definition.getDataAdapterReference();
        // Stays null when the definition has no adapter reference, when the reference does not
        // resolve, or when it points at something other than a DataAdapter; callers get null in
        // each of these cases.
        ESValue sessionType = null;
        
        if (reference != null)
        {
            TypeDefinition referenceType = reference.getTypeDefinition();

            if (referenceType != null)
            {
                if (referenceType instanceof DataAdapter)
                {
                    DataAdapter adapter = (DataAdapter)referenceType;
                    
                    // An adapter named exactly "DataAdapter" gets a new session type built from
                    // it; the session type of any other adapter is looked up on the evaluator.
                    if (adapter.getName().equals("DataAdapter")){
                        sessionType = 
                            getGtEvaluator().newSessionType(adapter);
                    }
                    else {
                        sessionType = 
                            getGtEvaluator().lookupSessionType(adapter);
                    }
                }
                else
                {
                    // This branch only logs; nothing is thrown.
                    ShipsLog.out.asError("DataGraphProcess [" + getTypeDefinition().getName()
                            + "] does not reference a DataAdapter.");
                    
                }
            }
        }

        return sessionType;
    }	
	
	protected ObjectDefinitionPrototype createPrototype(ESValue[] arguments, ESObject superclass ) throws EcmaScriptException
	{
		// Each construction hands this constructor, the superclass object and the arguments
		// straight to the new prototype.
		return new DataGraphProcessDefinitionPrototype(this, superclass, getEvaluator(), arguments);
	}

    public static TypeDefinitionConstructor initializeConstructor(DataGraphProcess objdef, 
            Evaluator evaluator)
    {
        ObjectPrototype op = (ObjectPrototype) evaluator.getObjectPrototype();
        FunctionPrototype fp = (FunctionPrototype) evaluator.getFunctionPrototype();
        DataGraphProcessDefinitionPrototype userp = new DataGraphProcessDefinitionPrototype(op,evaluator);
        return new DataGraphProcessDefinitionConstructor(fp,evaluator,userp,objdef);
    }

}
