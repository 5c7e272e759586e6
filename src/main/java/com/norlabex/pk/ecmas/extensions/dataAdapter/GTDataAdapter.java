/*
 * Wraps a DataAdapter as a script object whose named data graphs can be called like static
 * methods. Both call paths and hasStaticProcedure first look for a graph with the called name and
 * fall back to the base class. A graph that is found runs through runGraph, which makes this
 * adapter the evaluator's execution scope and builds a fresh DataGraphModel, kept in
 * currentGraphModel while it runs, so getGraphState and evaluateExpressionInCurrentGraph can reach
 * the running graph. Both settings are restored afterwards, which lets graphs nest.
 */
package com.norlabex.pk.ecmas.extensions.dataAdapter;

import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Data.FunctionPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;
import FESI.Interpreter.ScopeChain;

import com.norlabex.common.bpd.base.DataAdapter;
import com.norlabex.common.bpd.base.DataGraph;
import com.norlabex.common.kdi.IDataGraphState;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.pk.ecmas.extensions.IExecutionScope;
import com.norlabex.pk.ecmas.extensions.ObjectDefinitionConstructor;
import com.norlabex.pk.ecmas.extensions.TypeDefinitionConstructor;
import com.norlabex.pk.ecmas.extensions.dataAdapter.model.DataGraphModel;

public class GTDataAdapter extends ObjectDefinitionConstructor
{
	private static final long serialVersionUID = 1109680954098123560L;
	
	/**
	 * Model of the graph currently being run; null outside runGraph, and set back to the enclosing
	 * model when a nested run ends.
	 */
	private DataGraphModel currentGraphModel = null;

	public GTDataAdapter(ESObject functionPrototype, Evaluator evaluator,
			ESObject userp, DataAdapter odef) {
		super(functionPrototype, evaluator, userp, odef);
	}
	
    private final static String esClassname = "GTDataAdapter".intern();
    private final static int    esClassnameHash = esClassname.hashCode();
    @Override
    public String getESClassName() { return esClassname; }
    public static boolean matchesTypename(String name, int hash) { 
        // The int hash check comes first as a cheap reject before the string comparison.
        return hash == esClassnameHash && esClassname.equals(name); 
    }
	
    @Override
    public ESObject doConstruct(ESObject thisObject, ESValue[] arguments, ESObject prototype) throws EcmaScriptException {
        // Constructing from script returns this adapter itself; the arguments and prototype are
        // ignored.
        return this;
    }
    
    public static TypeDefinitionConstructor initializeConstructor(DataAdapter objdef, Evaluator evaluator) { 

        FunctionPrototype fp = (FunctionPrototype) evaluator.getFunctionPrototype();

        return new GTDataAdapter(fp, evaluator, null, objdef);
    }
    
    @Override
    public Object toJavaObject()   { return this; }
    
    // Static lookup.
    @Override
    public ESValue callStaticUserDefinedMethodInScope(Evaluator evaluator, ScopeChain previousScope, ESObject thisObject, String functionName, int hash, ESValue[] arguments) throws EcmaScriptException {
		ESValue retVal = ESNull.theNull;
		
		// A graph with the called name takes precedence, so it hides any base-class method of the
		// same name.
		DataGraph dataGraph = findDataGraph(functionName);
		if (dataGraph != null)
			retVal = runGraph(dataGraph, arguments);
		else
		{
			retVal = super.callStaticUserDefinedMethodInScope(evaluator, previousScope, thisObject, functionName, hash, arguments);
		}
		
		return retVal;
    }

    // Instance lookup.
    @Override
    public ESValue callStaticUserDefinedMethod(Evaluator evaluator, ESObject target, String functionName, int hash, ESValue[] arguments) throws EcmaScriptException {
		ESValue retVal = ESNull.theNull;
		
		DataGraph dataGraph = findDataGraph(functionName);
		if (dataGraph != null)
			retVal = runGraph(dataGraph, arguments);
		else
		{
			retVal = super.callStaticUserDefinedMethod(evaluator, target, functionName, hash, arguments);
		}
		
		return retVal;
    }
  
	public DataAdapter getDataAdapter ()
    {
	    return (DataAdapter) getTypeDefinition();
    }
    
    public String getName ()
    {
    	return getDataAdapter().getName();
    }
    
	public String[] getGraphParameterNames (String graphName)
	{
		DataGraph dataGraph = findDataGraph(graphName);
		// An unknown graph name passes null on to DataGraphModel.
		return DataGraphModel.getGraphParameterNames(dataGraph);
	}
    
    @Override
    public boolean hasStaticProcedure (String functionName)
    {
    	// Matches the lookup order of the two call methods, so any name reported here can be
    	// dispatched by them.
    	return findDataGraph(functionName) != null || super.hasStaticProcedure(functionName);
    }
    
    /**
     * Linear scan in which the first graph whose name matches wins when names repeat; a null
     * graphName throws NullPointerException.
     */
    public DataGraph findDataGraph (String graphName)
    {
    	DataGraph[] graphs = getDataAdapter().getGraphs();
    	
    	for (int i = 0; i < graphs.length; i++)
    	{
    		DataGraph graph = graphs[i];
    		if (graphName.equals(graph.getName()))
    			return graph;
    	}
    	
    	return null;
    }
    
    public static DataGraphModel constructGraphModel (DataGraph dataGraph, GTDataAdapter dataAdapter)
    {
    	return new DataGraphModel(dataGraph, dataAdapter);
    }
    
    public IDataGraphState getGraphState()
    {
    	if (currentGraphModel != null)
    		return currentGraphModel.getGraphState();
    	
    	return null;
    }
   
	// Runs the graph through a DataGraphModel, which isolates the contained data nodes
	private ESValue runGraph(DataGraph dataGraph, ESValue[] arguments) throws EcmaScriptException
	{
		IEcmascriptInterpreter evaluator = getGtEvaluator();

		IExecutionScope previousScope = ((GtEvaluator) evaluator).getExecutionScope();
		// Saved so that a graph called from inside another graph hands control back: if graph A
		// runs graph B, currentGraphModel is B's model during B and A's model again once B
		// returns, even if B throws.
		DataGraphModel parentGraph = currentGraphModel;
		
		try
		{
			((GtEvaluator) evaluator).setExecutionScope(this);
			
			// Set the current model to use when data nodes call GTDataAdapter to evaluate code
			currentGraphModel = constructGraphModel(dataGraph, this);
			
			// Evaluate the current DataGraphModel which is an IExecutable that evaluates the entire graph
			return evaluator.evaluateExecutable(currentGraphModel, this, arguments);
		}
		finally
		{
			// Revert to the parent graph if this was a nested graph executable; otherwise it is null,
			// so that later calls don't use the wrong graph model
			currentGraphModel = parentGraph;

			((GtEvaluator) evaluator).setExecutionScope(previousScope);
		}
	}
	
	public ESValue evaluateExpressionInCurrentGraph(String expression)
	{
		// Only valid while a graph runs; with no graph running currentGraphModel is null and this
		// throws NullPointerException.
		return currentGraphModel.evaluateExpression(expression);
	}
}
