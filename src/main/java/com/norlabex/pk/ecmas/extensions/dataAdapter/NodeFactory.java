/*
 * Turns each stored DataNode description into the runtime node model used when a data graph runs.
 * The general createNode checks the node's class and passes it to the overload for that subtype.
 * Each overload copies the node's id, sector, condition and condition parameter fields, plus any
 * type-specific settings, into a new model object that shares the given interpreter. Parameter
 * nodes become HashNode, result nodes ValueNode, join nodes JoinNode, record nodes RecordNode,
 * function nodes FunctionNode and constant nodes ConstantNode.
 */
package com.norlabex.pk.ecmas.extensions.dataAdapter;

import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.bpd.base.ConditionParameters;
import com.norlabex.common.bpd.base.ConstantDataNode;
import com.norlabex.common.bpd.base.DataNode;
import com.norlabex.common.bpd.base.FieldDefinition;
import com.norlabex.common.bpd.base.FunctionDataNode;
import com.norlabex.common.bpd.base.JavascriptFunction;
import com.norlabex.common.bpd.base.JoinDataNode;
import com.norlabex.common.bpd.base.ParameterDataNode;
import com.norlabex.common.bpd.base.RecordDataNode;
import com.norlabex.common.bpd.base.RecordDefinitionReference;
import com.norlabex.common.bpd.base.ResultDataNode;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.extensions.dataAdapter.model.ConstantNode;
import com.norlabex.pk.ecmas.extensions.dataAdapter.model.FunctionNode;
import com.norlabex.pk.ecmas.extensions.dataAdapter.model.HashNode;
import com.norlabex.pk.ecmas.extensions.dataAdapter.model.IDataNodeModel;
import com.norlabex.pk.ecmas.extensions.dataAdapter.model.JoinNode;
import com.norlabex.pk.ecmas.extensions.dataAdapter.model.RecordNode;
import com.norlabex.pk.ecmas.extensions.dataAdapter.model.ValueNode;

public class NodeFactory 
{
	public static IDataNodeModel createNode(DataNode dataNode, IEcmascriptInterpreter evaluator) throws EcmaScriptException
	{
		// The checks run in order and the first match wins, so if one of these types extended
		// another, the earlier check would take it.
		if (dataNode instanceof ParameterDataNode)
		{
			// The cast is needed to pick the subtype overload; passing dataNode uncast would call
			// this same method again and recurse without end.
			return createNode((ParameterDataNode)dataNode, evaluator);
		}
		if (dataNode instanceof ResultDataNode)
		{
			return createNode((ResultDataNode)dataNode, evaluator);
		}
		if (dataNode instanceof FunctionDataNode)
		{
			return createNode((FunctionDataNode)dataNode, evaluator);
		}
		if (dataNode instanceof ConstantDataNode)
		{
			return createNode((ConstantDataNode)dataNode, evaluator);
		}
		if (dataNode instanceof RecordDataNode)
		{
			return createNode((RecordDataNode)dataNode, evaluator);
		}
		if (dataNode instanceof JoinDataNode)
		{
			return createNode((JoinDataNode)dataNode, evaluator);
		}
		
		// A null dataNode fails every instanceof test and ends here too.
		throw new EcmaScriptException("NodeFactory could not construct a node of the requested type");
	}

	public static IDataNodeModel createNode(ParameterDataNode dataNode, IEcmascriptInterpreter evaluator)
	{
	    // Condition parameters are optional; when they are absent the model gets null fields
	    // rather than an empty array.
	    ConditionParameters cp = dataNode.getConditionParameters();
	    FieldDefinition[] fds = null;
	    if (cp != null)
	    {
	    	fds = cp.getConditionParameters();
	    }
		
		return new HashNode(dataNode.getId(), evaluator, dataNode.getSector(), dataNode.getCondition(), fds);
	}

	public static IDataNodeModel createNode(ResultDataNode dataNode, IEcmascriptInterpreter evaluator)
	{
	    ConditionParameters cp = dataNode.getConditionParameters();
	    FieldDefinition[] fds = null;
	    if (cp != null)
	    {
	    	fds = cp.getConditionParameters();
	    }
		
		return new ValueNode(dataNode.getId(), evaluator, dataNode.getSector(), dataNode.getCondition(), fds);
	}
	
	public static IDataNodeModel createNode(JoinDataNode dataNode, IEcmascriptInterpreter evaluator)
	{
	    ConditionParameters cp = dataNode.getConditionParameters();
	    FieldDefinition[] fds = null;
	    if (cp != null)
	    {
	    	fds = cp.getConditionParameters();
	    }
	    
		// JoinNode takes the sector before the interpreter, unlike the other models, and also
		// receives the node's input count.
		return new JoinNode(dataNode.getId(), dataNode.getSector(), evaluator, dataNode.getInputCount(), dataNode.getCondition(), fds);
	}
	
	public static IDataNodeModel createNode(RecordDataNode dataNode, IEcmascriptInterpreter evaluator)
	{
		RecordDefinitionReference recordDefinitionReference = dataNode.getRecordDef();
		boolean rowInstance = dataNode.getRowInstance();
		boolean type = dataNode.getType();
		boolean builtIn = dataNode.getBuiltIn();
		int sector = dataNode.getSector();
		
	    ConditionParameters cp = dataNode.getConditionParameters();
	    FieldDefinition[] fds = null;
	    if (cp != null)
	    {
	    	fds = cp.getConditionParameters();
	    }
		
		// Besides the record definition reference, the row-instance, type and built-in flags are
		// passed through unchanged.
		return new RecordNode(dataNode.getId(), evaluator, recordDefinitionReference, rowInstance, type, builtIn, sector, dataNode.getCondition(), fds);
	}

	public static IDataNodeModel createNode(FunctionDataNode dataNode, IEcmascriptInterpreter evaluator)
	{
		RecordDefinitionReference recordDefinitionReference = dataNode.getRecordDef();
		String methodName = dataNode.getMethodName();
		boolean classMethod = dataNode.getClassMethod();
		boolean iterating = dataNode.getIterating();
		String listParameterName = dataNode.getListParameterName();
		String parameterNames = dataNode.getParameterNames();
		boolean builtIn = dataNode.getBuiltIn();
		int sector = dataNode.getSector();
	    ConditionParameters cp = dataNode.getConditionParameters();
	    FieldDefinition[] fds = null;
	    if (cp != null)
	    {
	    	fds = cp.getConditionParameters();
	    }
		
		// parameterNames is passed as a single string, as stored on the node, together with the
		// list parameter name and the class-method and iterating flags.
		return new FunctionNode(dataNode.getId(), evaluator, recordDefinitionReference, methodName, classMethod, iterating, listParameterName, parameterNames, builtIn, sector, dataNode.getCondition(), fds);
	}

	public static IDataNodeModel createNode(ConstantDataNode dataNode, IEcmascriptInterpreter evaluator)
	{
		JavascriptFunction function = dataNode.getFunction();
		
	    ConditionParameters cp = dataNode.getConditionParameters();
	    FieldDefinition[] fds = null;
	    if (cp != null)
	    {
	    	fds = cp.getConditionParameters();
	    }
		
		// The node's JavascriptFunction goes to the model along with the common fields.
		return new ConstantNode(dataNode.getId(), evaluator, function, dataNode.getSector(), dataNode.getCondition(), fds);
	}
}
