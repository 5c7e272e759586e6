/*
 * Prototype for data graph process instances. Construction may rebind the process definition to
 * the data adapter its reference resolves to. On entry it runs the named graph through the
 * adapter's session type, reads the graph parameters from the instance's properties, and stores
 * the graph's result back on the instance.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.DataAdapter;
import com.norlabex.common.bpd.base.DataAdapterReference;
import com.norlabex.common.bpd.base.DataGraphProcess;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.pk.ecmas.extensions.dataAdapter.GTDataAdapter;

public class DataGraphProcessDefinitionPrototype extends ProcessDefinitionPrototype {

	private static final long serialVersionUID = 1139543365956897968L;
	
	/*
	 * If the DataAdapterReference is not the default (and is resolved), replace it with a new DataAdapter Reference linked to the existing DataAdapter.
	 */
	protected void internalConstructor(ESValue[] arguments) throws EcmaScriptException {
        DataGraphProcess process = (DataGraphProcess)getConstructor().getTypeDefinition();
        DataAdapterReference reference = process.getDataAdapterReference();
        // A reference named "GTDataAdapter" is left as it is; any other reference is resolved
        // against the process definition.
        if (reference != null && !reference.getName().equals("GTDataAdapter")) {
        	TypeDefinition typeDefinition = Locator.getInstance().resolveReference(reference, process);
        	if (typeDefinition != null && typeDefinition instanceof DataAdapter
        			&& (process.getDataAdapterReference() == null || process.getDataAdapterReference().getObject() != typeDefinition)) {
        		DataAdapter dataAdapter = (DataAdapter)typeDefinition;
        		DataAdapterReference newReference = new DataAdapterReference();
        		newReference.setName(dataAdapter.getName());
        		newReference.setObject(dataAdapter);
        		process.setDataAdapterReference(newReference);
        	}
        }
		// The base constructor runs after any rebinding, so it sees the replacement reference.
		super.internalConstructor(arguments);
	}

	
	public DataGraphProcessDefinitionPrototype(DataGraphProcessDefinitionConstructor constructor,
			ESObject prototype, Evaluator evaluator, ESValue[] arguments)
			throws EcmaScriptException {
		super(constructor, prototype, evaluator, arguments);
	}

	public DataGraphProcessDefinitionPrototype(ESObject prototype,
			Evaluator evaluator) {
		super(prototype, evaluator);
	}
	
    protected void callUserOnEntry() throws EcmaScriptException {
    	super.callUserOnEntry();

        DataGraphProcess process = 
            (DataGraphProcess) getConstructor().getTypeDefinition();

        // lookup the built in method, populate the session from it
        DataAdapterReference reference = process.getDataAdapterReference();
        DataAdapter dataAdapter = reference.getDataAdapter();
        
        // The session type looked up for the adapter must be a GTDataAdapter, or the cast throws.
        GTDataAdapter adapter = 
            (GTDataAdapter) (getGtEvaluator().lookupSessionType(dataAdapter)); 
        
        String graphName = process.getGraphName();
        String resultName = process.getResultName();
        
        String[] paramNames = adapter.getGraphParameterNames(graphName);
        
        ESValue[] args  = null;
        if (paramNames == null) {
        	args = new ESValue[]{};
        }
        else {
        	args = new ESValue[paramNames.length];
            for (int i = 0; i < args.length; i++) {
                // Each parameter's value is read from this instance's property of the same name.
                // For parameters ["id", "date"] the graph receives this.id and this.date, in that
                // order. With no parameter names, the graph is called with no arguments.
                args[i] = getProperty(paramNames[i], paramNames[i].hashCode());
            }
        }
        
        ESValue result = adapter.callStaticUserDefinedMethod(
                null, null, graphName, graphName.hashCode(), args );

        // The graph's return value becomes a property named by the definition's result name.
        putProperty(resultName, result, resultName.hashCode());
    }

}
