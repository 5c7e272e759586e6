/*
 * Runs a data graph as an executable: on each call it rebuilds node and mapping models from the
 * DataGraph definition, then pushes values from ready nodes along their output mappings until no
 * work remains. Nodes wait on a run queue, and a node whose sector is beyond the current one waits
 * on a second queue until every node up to the current sector has its inputs satisfied. Parameters
 * and the result pass through subtype checks, and failures become kernel exceptions that the
 * graph's exception handlers or the frame's or process's exception strategy settle. With a debug
 * session enabled, it reports node and mapping locations, records executed nodes, and can build a
 * state snapshot or evaluate expressions over nodes.
 */
package com.norlabex.pk.ecmas.extensions.dataAdapter.model;

import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.DataGraph;
import com.norlabex.common.bpd.base.DataMapping;
import com.norlabex.common.bpd.base.DataNode;
import com.norlabex.common.bpd.base.ExceptionHandler;
import com.norlabex.common.bpd.base.FieldDefinition;
import com.norlabex.common.bpd.base.ParameterDataNode;
import com.norlabex.common.bpd.base.ResultDataNode;
import com.norlabex.common.bpd.base.SubtypeDefinitionReference;
import com.norlabex.common.kdi.DataGraphState;
import com.norlabex.common.kdi.DataNodeState;
import com.norlabex.common.kdi.ESNoValue;
import com.norlabex.common.kdi.IDataGraphState;
import com.norlabex.common.kdi.IDataNodeState;
import com.norlabex.common.kdi.locations.DataMappingLocation;
import com.norlabex.common.kdi.locations.DataNodeLocation;
import com.norlabex.common.kdi.locations.Location;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.debug.IKernelDebug;
import com.norlabex.pk.ecmas.common.GTXError;
import com.norlabex.pk.ecmas.common.GTXException;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.common.IExecutable;
import com.norlabex.pk.ecmas.common.IGtEvaluatorClient;
import com.norlabex.pk.ecmas.common.NavigationRequestInterrupt;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.pk.ecmas.extensions.IConstrainedType;
import com.norlabex.pk.ecmas.extensions.InExecutionScope;
import com.norlabex.pk.ecmas.extensions.ParsedFunction;
import com.norlabex.pk.ecmas.extensions.dataAdapter.GTDataAdapter;
import com.norlabex.pk.ecmas.extensions.dataAdapter.NodeFactory;
import com.norlabex.pk.ecmas.extensions.exceptions.ExceptionService;
import com.norlabex.pk.kdi.stack.DataGraphStackFrame;
import com.norlabex.pk.kdi.stack.IStackFrame;
import com.norlabex.pk.nav.IDebugNode;
import com.norlabex.pk.nav.ProcessTreeNode;
import com.norlabex.pk.nav.SimpleDebugNode;
import com.norlabex.systemProperties.SystemProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DataGraphModel implements IExecutable
{
  /**
   * Graph name copied from the DataGraph; used in error messages, stack frames and debug
   * locations.
   */
  private final String name;

  /**
   * Owning adapter; supplies the evaluator, subtypes, type definition address, and serves as the
   * function receiver and the debug variables object.
   */
  private final GTDataAdapter dataAdapter;

  /**
   * Node built from the graph's parameter node; arguments are written into its fields by name.
   */
  private IDataNodeModel parameters;

  /**
   * Node built from the graph's result node; its instance is the graph's return value.
   */
  private IDataNodeModel result;

  /**
   * Parameter names in definition order; argument i is stored under name i.
   */
  private String[] parameterNames;

  /**
   * Every node model keyed by its Integer ID, including the parameter and result nodes. Because
   * put replaces by key, rebuilding the model overwrites entries that have the same ID.
   */
  private final HashMap nodes;

  /**
   * Nodes waiting to be processed, handled first in first out.
   */
  private final LinkedList runQueue;

  /**
   * Nodes taken from the run queue whose sector is above currentSector; they go back on the run
   * queue once the current sector is finished.
   */
  private final LinkedList sectorQueue;
  /**
   * Sector now being run; reset to 0 at the start of each public execute call.
   */
  private int currentSector = 0;

  /**
   * Kernel debug session, taken once at construction from the adapter's evaluator.
   */
  private final IKernelDebug debugSession;

  /**
   * Nodes executed while debugging; created only when debugging was enabled at construction and
   * filled only then. getRunState reads it to tell executed from merely ready nodes.
   */
  private Set executedNodes;
  /**
   * Definition the node models are rebuilt from on every call.
   */
  private final DataGraph m_dataGraph;

  public DataGraphModel(final DataGraph dataGraph, final GTDataAdapter dataAdapter)
  {
    m_dataGraph = dataGraph;
    name = dataGraph.getName();
    this.dataAdapter = dataAdapter;
    debugSession = dataAdapter.getGtEvaluator().getKernelSession();
    runQueue = new LinkedList();
    sectorQueue = new LinkedList();
    nodes = new HashMap();

    // Debug state is decided here, once; turning debugging on later does not create the
    // executed-node set.
    if (debugSession.debugEnabled())
    {
      executedNodes = new HashSet();
    }
  }

  /**
   * get the name of this DataGraph model
   *
   * @return name of this DataGraph model
   */
  @Override
  public String getName()
  {
    return name;
  }

  /**
   * setParameterNode
   *
   * @param paramsNode DataNodeModel
   * @pre paramsNode != null
   * @post this.parameters.id == paramsNode.id
   */
  private void setParameterNode(final IDataNodeModel paramsNode)
  {
    // Removing by the old node's ID first keeps the map from holding a replaced parameter node
    // under its former ID.
    if (parameters != null)
      removeNode(parameters);
    parameters = paramsNode;
    addNode(parameters);
  }

  /**
   * setResultNode
   *
   * @param resultNode DataNodeModel
   * @pre resultNode != null
   * @post this.result.id == resultNode.id
   */
  private void setResultNode(final IDataNodeModel resultNode)
  {
    // Same replacement rule as for the parameter node, applied to the result node.
    if (result != null)
      removeNode(result);
    result = resultNode;
    addNode(result);
  }

  /**
   * setParameter - Sets the value of a particular parameter field
   *
   * @param paramName String
   * @param value ESValue
   * @throws EcmaScriptException
   * @pre paramName must be the name of a field in the parameters node associated with this graph.
   */
  private void setParameter(final String paramName, final ESValue value)
    throws EcmaScriptException
  {
    parameters.setField(paramName, value);
  }

  /**
   * addNode - Registers the supplied node to be a part of the graph. The supplied node is not actually connected to the graph until mappings are specified.
   *
   * @param node DataNodeModel
   * @pre node != null
   */
  private void addNode(final IDataNodeModel node)
  {
    nodes.put(node.getID(), node);
  }

  /**
   * removeNode
   *
   * @param node DataNodeModel
   * @pre node != null
   * @post !nodes.contains(node)
   */
  private void removeNode(final IDataNodeModel node)
  {
    // Boxing the ID by hand gives the same key that addNode's autoboxed put stored.
    nodes.remove(Integer.valueOf(node.getID()));
  }

  /**
   * getNode - Retrieve a node given the ID of the node as defined in the original dataflow.
   *
   * @param id Integer
   * @return DataNodeModel
   */
  private IDataNodeModel getNode(final Integer id)
  {
    return (IDataNodeModel)nodes.get(id);
  }

  private IDataNodeModel getNode(final int id)
  {
    return (IDataNodeModel)nodes.get(Integer.valueOf(id));
  }

  /**
   * queueNode - Add a node to the queue of outstanding work to be performed.
   *
   * @param node DataNodeModel
   * @pre node != null
   * @post runQueue.contains(node)
   */
  private void queueNode(final IDataNodeModel node)
  {
    runQueue.add(node);
  }

  /**
   * getNextNode - retrieve the next node to process, and remove it from the queue.
   *
   * @return DataNodeModel
   * @post !runQueue.contains(result)
   */
  private IDataNodeModel getNextNode()
  {
    return (IDataNodeModel)runQueue.removeFirst();
  }

  /**
   * processNode - Performs all the work of executing a node.
   *
   * @param node DataNodeModel
   * @throws EcmaScriptException
   * @pre node != null
   */
  private void processNode(final IDataNodeModel node)
    throws EcmaScriptException
  {
    // A node queued before all its inputs arrived is skipped now; it is queued again when a later
    // mapping satisfies it.
    if (node.inputsSatisfied() == false)
      return;

    final String logicalURL = dataAdapter.getTypeDefinitionAddress();
    if (debugSession.debugEnabled())
    {
      final Location location = new DataNodeLocation(logicalURL, name, node
          .getID());
      debugSession.checkDebugRequests(location, null);
    }

    // The mapping phase may already have cleared the flag; ANDing keeps a cleared flag cleared,
    // and the node's own condition is only evaluated while the flag is still set.
    node.setCanExecute(node.canExecute() && node.checkCondition(dataAdapter));
    try
    {
      if (node.canExecute())
        node.execute();
    }
    catch(final NavigationRequestInterrupt e)
    {
      // Kernel control and error types are rethrown unchanged so the catch-all below does not
      // rewrap them as design exceptions.
      throw e;
    }
    catch(final GTXError e)
    {
      throw e;
    }
    catch(final GTXException e)
    {
      throw e;
    }
    catch(final Throwable t)
    {
      // Any other failure becomes a DataGraphDesignException naming the node, graph, adapter and
      // cause message, with the original throwable attached.
      throwException("DataGraphDesignException", "Failed to execute \""
          + node.toString() + "\" on data graph \" " + name + "\" in data adapter \"" + dataAdapter.getName() + "\", cause: \"" + t.getMessage() + "\"", t);
    }

    if (debugSession.debugEnabled())
    {
      executedNodes.add(node);
    }
    // Outputs are pushed even when the node did not execute; getNodeFieldValue then gives the
    // no-value marker, which is how a false condition spreads to downstream nodes.
    applyNodeOutputMappings(node);
  }

  /**
   * applyNodeOutputMappings takes a node that has finished execution, and propagates its value through all its output mappings. As needed, more nodes will be queued for further processing.
   *
   * @param node DataNodeModel
   * @throws EcmaScriptException
   * @pre node != null
   */
  private void applyNodeOutputMappings(final IDataNodeModel node)
    throws EcmaScriptException
    {
    final List mappings = node.getOutputs();
    IDataNodeModel destination = null;
    ESValue value = null;
    // Keeps each destination once, in the order first seen, so a node fed by several of these
    // mappings is queued at most once, and only after all of this node's mappings are applied.
    final LinkedHashSet mappingDestinations = new LinkedHashSet();

    final String logicalURL = dataAdapter.getTypeDefinitionAddress();
    for (final Iterator i = mappings.iterator(); i.hasNext();)
    {
      final DataMappingModel mapping = (DataMappingModel)i.next();
      destination = mapping.getDestination();
      final String destinationField = mapping.getDestinationField();

      if (debugSession.debugEnabled())
      {
        final String sourceField = mapping.getSourceField();
        final Location location = new DataMappingLocation(logicalURL, name,
            node.getID(), sourceField, destination.getID(), destinationField);
        debugSession.checkDebugRequests(location, null);
      }

      value = getMappingSourceValue(mapping, node);
      setNodeFieldValue(destination, destinationField, value);
      // The input counts as satisfied even when it carries no value; only the destination's
      // ability to execute is affected.
      destination.satisifyInput(mapping);
      // A required mapping that delivers no value stops its destination from executing. A join
      // node is exempt and can still run on whatever its other inputs bring.
      if (value == ESNoValue.theNoValue && mapping.getOptional() == false)
      {
        // if node has at least one other input, then we wait for the other
        // input :
        if (!(destination instanceof JoinNode))
        {
          destination.setCanExecute(false);
        }
      }

      if (!mappingDestinations.contains(destination))
      {
        mappingDestinations.add(destination);
      }
    }

    // Queuing waits until all mappings are applied, so a destination fed twice by this node sees
    // both values before it is tested.
    for (final Iterator i = mappingDestinations.iterator(); i.hasNext();)
    {
      final IDataNodeModel mappingDestination = (IDataNodeModel)i.next();
      if (mappingDestination.inputsSatisfied())
      {
        queueNode(mappingDestination);
      }
    }
  }

  /**
   * getMappingSourceValue retrieves the actual field value from the source node. If there is a condition defined on the DataMapping, it is evaluated.
   *
   * @param mapping DataMappingModel
   * @param sourceNode DataNodeModel
   * @return ESValue
   * @throws EcmaScriptException
   * @pre mapping and sourceNode != null
   * @pre mapping.sourceField is a field on the node.
   */
  private ESValue getMappingSourceValue(final DataMappingModel mapping,
      final IDataNodeModel sourceNode) throws EcmaScriptException
  {
    final String sourceFieldName = mapping.getSourceField();
    // A null here means the source node had no such field; the no-value marker is not null and
    // passes through.
    Object value = getNodeFieldValue(sourceNode, sourceFieldName);
    if (value == null)
    {
      throwException("DataGraphDesignException",
       "There was an error retrieving field \"" + sourceFieldName + "\" from node "
          + sourceNode.toString() + " on data graph \"" + name + "\" in data adapter \"" + dataAdapter.getName() + "\"", null);
    }
    // The mapping's condition sees the field value and the source node's instance; when it fails,
    // the destination receives the no-value marker instead of the value.
    if (!mapping.checkCondition(dataAdapter, (ESValue)value, sourceNode
        .getInstance()))
    {
      value = ESNoValue.theNoValue;
    }
    return (ESValue)value;
  }

  /**
   * getNodeFieldValue
   *
   * @param node DataNodeModel
   * @param fieldName String
   * @return ESValue
   * @throws EcmaScriptException
   * @pre node != null && fieldName != null
   */
  private ESValue getNodeFieldValue(final IDataNodeModel node,
      final String fieldName) throws EcmaScriptException
  {
    Object result;
    // Nodes that cannot execute yield the no-value marker for every field, so their downstream
    // mappings carry nothing.
    if (!node.canExecute())
    {
      result = ESNoValue.theNoValue;
    }
    else
    {
      switch (fieldName)
      {
        // The pseudo-field ".instance" stands for the node's whole instance rather than a named
        // field.
        case ".instance":
        {
          result = node.getInstance();
          break;
        }
        default:
          result = node.getField(fieldName);
      }
    }
    return (ESValue)result;
  }

  /**
   * setNodeFieldValue sets the value of a field on a data node. This is frequently an attribute set operation.
   *
   * @param node DataNodeModel
   * @param fieldName String
   * @param value ESValue
   * @throws EcmaScriptException
   * @pre node != null
   * @post field fieldName on DataNodeModel node == value
   */
  private void setNodeFieldValue(final IDataNodeModel node,
      final String fieldName, final ESValue value) throws EcmaScriptException
  {
    // A join node ignores the field name and takes every incoming value, the no-value marker
    // included, as its instance, so the instance holds whatever the last applied mapping
    // delivered.
    if (node instanceof JoinNode)
    {
      node.setInstance(value);
    }
    else
    {
      // For other nodes an absent value leaves the field as it was.
      if (value == ESNoValue.theNoValue)
      {
        return;
      }
      switch (fieldName)
      {
        case ".instance":
        {
          node.setInstance(value);
          break;
        }
        default:
          node.setField(fieldName, value);
      }
    }
  }

  /**
   * addReadyNodes locates all nodes that are currently ready to be executed, and adds them to the runQueue.
   *
   * @return the number of nodes added to the execution queue.
   * @post all ready nodes are now in this.runQueue
   */
  private int addReadyNodes()
  {
    // Seeds the run before any values flow; typically this picks up nodes that have no inputs to
    // wait for, such as the parameter node.
    int noReady = 0;
    final Iterator it = nodes.values().iterator();
    IDataNodeModel current = null;
    while (it.hasNext())
    {
      current = (IDataNodeModel)it.next();
      if (current.inputsSatisfied())
      {
        queueNode(current);
        noReady++;
      }
    }
    return noReady;
  }

  /**
   * allProcessed determines if all nodes were given a chance to execute. This is frequently used to discover partial-graph execution, as a result of an unintentionally omitted condition. This
   * method allows us to recognize the occurrence, and throw an exception, rather than attempting to complete the data operation.
   *
   * @return boolean
   */
  private boolean allProcessed()
  {
    boolean allProcessed = true;
    final Iterator it = nodes.values().iterator();
    // Stops at the first node whose inputs are unsatisfied; false means some part of the graph was
    // never reached.
    while (it.hasNext() && allProcessed)
    {
      final IDataNodeModel node = (IDataNodeModel)it.next();
      allProcessed &= node.inputsSatisfied();
    }
    return allProcessed;
  }

  /**
   * getResult retrieves the result value
   *
   * @return the actual field value
   */
  private ESValue getResult()
  {
    // Graphs with no result node return undefined.
    if (result == null)
    {
      return ESUndefined.theUndefined;
    }
    else
    {
      return result.getInstance();
    }
  }

  /**
   * set the parameter names.
   * @param names the parameter names to set
   */
  private void setParameterNames(final String[] names)
  {
    parameterNames = names;
  }

  /**
   * retrieve the parameter names.
   * @return the parameter names.
   */
  private String[] getParameterNames()
  {
    // With no parameter node, the names are an empty array, so only a call with zero arguments
    // passes the count check.
    if (parameterNames == null)
    {
      return new String[0];
    }
    else
    {
      return parameterNames;
    }
  }

  public ESValue evaluateExpression(final String expression)
  {
    // Each "{n}" names the node with ID n. For example "{3}.total + {5}" becomes the body "return
    // _$3.total + _$5" with parameters _$3 and _$5, called with wrappers for nodes 3 and 5 in that
    // order.
    final Pattern pattern = Pattern.compile("\\{(\\d*)\\}");
    final Matcher matcher = pattern.matcher(expression);
    final List argumentsList = new LinkedList();
    final List parametersList = new LinkedList();
    try
    {
      final StringBuffer buffer = new StringBuffer();
      while (matcher.find())
      {
        // Replacement "_\$$1" writes a literal "_$" followed by the captured digits; the backslash
        // stops the dollar from being read as a group reference.
        matcher.appendReplacement(buffer, "_\\$$1");
        final String number = matcher.group(1);
        final IDataNodeModel node = getNode(Integer.parseInt(number));
        argumentsList.add(new ESDataNodeWrapper(null, (Evaluator)dataAdapter
            .getGtEvaluator(), node));
        parametersList.add("_$" + number);
      }
      matcher.appendTail(buffer);
      buffer.insert(0, "return ");
      final ParsedFunction parsed =
          new ParsedFunction("DataNodeExpression",
              (String[])parametersList.toArray(new String[0]), buffer
                  .toString(), dataAdapter.getESClassName(), null, 0);
      final ESObject function =
          parsed.makeSessionFunction((GtEvaluator)dataAdapter
              .getGtEvaluator());
      // The compiled function runs inside the adapter's execution scope, with the adapter as the
      // receiver and the node wrappers as the arguments.
      return InExecutionScope.execute(dataAdapter.getGtEvaluator(),
          dataAdapter, new InExecutionScope.Function()
          {
            @Override
            public ESValue execAndReturn() throws EcmaScriptException
            {
              return function.callFunction(dataAdapter,
                  (ESValue[])argumentsList.toArray(new ESValue[0]));
            }
          });
    }
    catch(final Throwable e)
    {
      // Any failure is logged and returned as a string value, so a bad expression never throws to
      // the debugger.
      ShipsLog.out
          .asWarning("Failed to evaluate debug expression: " + expression);
      ShipsLog.out.asWarning(e);
      e.printStackTrace();
      return new ESString("Error evaluating condition: " + e.getMessage());
    }
  }

  /**
   * @param exceptionType
   * @param errorMessage
   * @param exception
   * @throws EcmaScriptException
   */
  private void throwException(final String exceptionType, final String errorMessage, final Throwable exception) throws EcmaScriptException
  {
    // With the backwards compatibility property set, only a plain EcmaScriptException with the
    // message is thrown; the exception type and cause are dropped.
    if (SystemProperties.getInstance().getValueAsBoolean("kernel.backwardsCompatibility.exceptionHandling"))
    {
      throw new EcmaScriptException(errorMessage);
    }
    else
    {
      // Otherwise a typed GTXException is built with the cause attached and tagged with this
      // graph's name as a procedure.
      final GTXException gtxException = ExceptionService.createException(
          exceptionType, errorMessage, dataAdapter.getGtEvaluator(),
          exception);
      gtxException.addProcedure(getName());
      throw gtxException;
    }
  }

  /**
   * @return true if every node up to the current sector has its inputs satisfied
   */
  private boolean sectorFinished()
  {
    boolean processed = true;
    final Iterator nodesIterator = nodes.values().iterator();
    while (nodesIterator.hasNext() && processed)
    {
      final IDataNodeModel node = (IDataNodeModel)nodesIterator.next();
      // Nodes in later sectors are left out, so they may still be waiting while the current sector
      // counts as finished.
      if (node.getSector() <= currentSector)
      {
        processed &= node.inputsSatisfied();
      }
    }
    return processed;
  }

  public IDataGraphState getGraphState()
  {
    // Snapshot for debugging: node states keyed by ID and mapping states keyed by
    // createMappingKey.
    return new DataGraphState(name, getNodeStates(), getMappingStates());
  }

  private Map<Integer, IDataNodeState> getNodeStates()
  {
    final Iterator it = nodes.values().iterator();
    final Map nodeStates = new HashMap();
    while (it.hasNext())
    {
      final IDataNodeModel node = (IDataNodeModel)it.next();
      final IDataNodeState state = createDataNodeState(node);
      nodeStates.put(node.getID(), state);
    }
    return nodeStates;
  }

  private static String createMappingKey(
      final int sID,
      final String sField,
      final int dID,
      final String dField)
  {
    final StringBuilder buffer =
        new StringBuilder(sField.length() + dField.length() + 32);
    // Parts are joined with no separator, e.g. source 3, field "out", destination 5, field "in"
    // give "3out5in". The extra 32 characters leave room for the two decimal IDs, which need at
    // most 11 characters each.
    buffer.append(sID).append(sField).append(dID).append(dField);
    return buffer.toString();
  }

  private Map<String, String> getMappingStates()
  {
    final Map<String, String> mappingStates = new HashMap<String, String>();
    final Iterator nodeIterator = nodes.values().iterator();

    while (nodeIterator.hasNext())
    {
      final IDataNodeModel node = (IDataNodeModel)nodeIterator.next();
      final List<DataMappingModel> outputMappings = node.getOutputs();
      for (final DataMappingModel mappingModel : outputMappings)
      {
        mappingStates
            .put(
              createMappingKey(node.getID(),
                  mappingModel.getSourceField(),
                  mappingModel.getDestination().getID(),
                  mappingModel.getDestinationField()),
              createMappingState(mappingModel));
      }
    }
    return mappingStates;
  }

  private String createMappingState(final DataMappingModel mappingModel)
  {
    // The state of a mapping is simply the outcome its condition recorded.
    return mappingModel.getConditionOutcome();
  }

  private IDataNodeState createDataNodeState(final IDataNodeModel node)
  {
    final int runState = getRunState(node);

    return new DataNodeState(runState, node.getStateData(), node
        .getSatisfiedInputs(), node.getConditionOutcome());
  }

  // 2 = executed, 1 = inputs satisfied but not executed, 0 = still waiting for inputs
  private int getRunState(final IDataNodeModel node)
  {
    // Relies on executedNodes, which exists only when debugging was enabled at construction.
    if (node.inputsSatisfied())
    {
      if (executedNodes.contains(node))
      {
        return 2;
      }
      return 1;
    }
    return 0;
  }

  private ESValue execute(final ESValue[] args) throws EcmaScriptException
  {
    final String[] argNames = getParameterNames();
    // Throws unless the counts match exactly, so the loop below fills every parameter.
    checkAllParametersPassed(args, argNames);
    for (int i = 0; i < args.length && i < argNames.length; i++)
    {
      setParameter(argNames[i], args[i]);
    }

    // Zero ready nodes means nothing could ever start, and the run is refused.
    final int noReady = addReadyNodes();

    if (noReady == 0)
      throwException("DataGraphDesignException", "Attempted to run data graph \"" + getName() + "\" in data adapter \"" + dataAdapter.getName() + "\" with no valid start nodes." , null);

    IDataNodeModel node = null;
    while (!runQueue.isEmpty())
    {
      node = getNextNode();
      // A node from a later sector is held back rather than processed; it is queued again once the
      // current sector finishes.
      if (node.getSector() > currentSector)
      {
        sectorQueue.add(node);
      }
      else
      {
        processNode(node);
      }
      // When the queue drains, the held-back nodes are released only if every node up to the
      // current sector is satisfied. Otherwise the loop stops and allProcessed reports the graph
      // as incomplete. Example: A in sector 0 maps to B in sector 1. A runs and queues B, B is
      // held back, the queue drains, sector 0 is finished, B is re-queued, the sector becomes 1,
      // and B runs.
      if (runQueue.isEmpty())
      {
        if (sectorFinished())
        {
          runQueue.addAll(sectorQueue);
          sectorQueue.clear();
          // The sector moves up by one each time. Nodes two or more sectors ahead are held back
          // again on their next pass and released on a later increment.
          currentSector++;
        }
        else
        {
          break;
        }
      }
    }
    // Runs even after the loop stops early, turning a stall into a design exception instead of
    // returning a partial result.
    if (!allProcessed())
      throwException("DataGraphDesignException", "Could not complete run of graph, there are nodes with unsatisfied mappings." , null);
    return getResult();
  }


  private void checkAllParametersPassed(final ESValue[] args,
      final String[] argNames) throws EcmaScriptException
  {
    if (argNames.length != args.length)
    {
      String expected;
      // Builds the tail of the message, e.g. two arguments for one name gives "with 2 arguments
      // when one was expected."
      if (argNames.length == 0)
        expected = " none were expected.";
      else if (argNames.length == 1)
        expected = " one was expected.";
      else
        expected = argNames.length + " were expected.";
      throwException("DataGraphDesignException", "Attempted to run data graph \"" + getName() + "\" in data adapter \"" + dataAdapter.getName() + "\" with " + args.length + " arguments when " + expected, null);
    }
  }

  /**
   * @see com.norlabex.pk.ecmas.common.IExecutable#execute(com.norlabex.pk.ecmas.common.IEcmascriptInterpreter, FESI.Data.ESObject, FESI.Data.ESValue[])
   */
  @Override
  public ESValue execute(final IEcmascriptInterpreter evaluator,
      final ESObject thisObject, final ESValue[] arguments)
    throws EcmaScriptException
  {
    // The top kernel frame is read before anything runs and is taken to be this graph's frame; it
    // supplies the trace for caught exceptions.
    DataGraphStackFrame frame = (DataGraphStackFrame)evaluator.getKernelSession().peekStackFrame();
    try
    {
      // Queues and sector are reset, and the model is rebuilt from the definition, so each call
      // starts from fresh node state.
      runQueue.clear();
      sectorQueue.clear();
      currentSector = 0;
      populateDataGraphModel(m_dataGraph, dataAdapter, evaluator);
      // May replace rejected arguments with undefined in the caller's array before they are stored
      // in the parameter node.
      checkParameters(arguments);
      ESValue result = execute(arguments);
      if (result == null)
      {
        result = ESUndefined.theUndefined;
      }

       result = checkResult(result);

      return result;
    }
    catch(final NavigationRequestInterrupt e)
    {
      throw e;
    }
    catch(final GTXError e)
    {
      e.addProcedure(getGraphTrace(frame));
      throw e;
    }
    catch(final GTXException e)
    {
      e.addProcedure(getGraphTrace(frame));
      // A GTXException does not always escape; a handler or an ignoring strategy can turn it into
      // the return value.
      return handleGTXExceptionForDataGraph(e);
    }
    catch(final EcmaScriptException e)
    {
      // Under the backwards compatibility property, script errors pass through untouched;
      // otherwise they are wrapped and handled like any GTXException.
      if (SystemProperties.getInstance().getValueAsBoolean("kernel.backwardsCompatibility.exceptionHandling"))
      {
        throw e;
      }
      else
      {
        GTXException gtxException;
        gtxException = ExceptionService.createException("Exception",
          "Exception in data graph \"" + dataAdapter.getName() + "\"", evaluator,
          e);
        return handleGTXExceptionForDataGraph(gtxException);
      }
    }
    catch(final Throwable e)
    {
      // Anything else becomes a GTXError tagged with the adapter name and is always rethrown.
      final GTXError error = new GTXError(e);
      error.addProcedure(dataAdapter.getName());
      throw error;
    }
  }

  /**
   * @see com.norlabex.pk.ecmas.common.IExecutable#createStackFrame(FESI.Data.ESObject)
   */
  @Override
  public IStackFrame createStackFrame(final ESObject thisObject)
  {
    // A plain frame carries no debug node, variables object or local names.
    return createDataGraphStackFrame(null, null, null);
  }

  /**
   * @see com.norlabex.pk.ecmas.common.IExecutable#createDebugStackFrame(FESI.Data.ESObject)
   */
  @Override
  public IStackFrame createDebugStackFrame(final ESObject thisObject)
  {
    // A debug frame shows the adapter as its variables object and has an empty list of local
    // variable names.
    final IDebugNode exitableNode = new SimpleDebugNode();
    final ESObject variablesObject = createVariablesObject();
    final List localVariableNames = getLocalVariableNames();

    return createDataGraphStackFrame(exitableNode, variablesObject,
        localVariableNames);
  }

  private ESObject createVariablesObject()
  {
    return dataAdapter;
  }

  private List getLocalVariableNames()
  {
    List localVariableNames;
    localVariableNames = new ArrayList(0);
    return localVariableNames;
  }

  private IStackFrame createDataGraphStackFrame(final IDebugNode exitableNode,
      final ESObject variablesObject, final List localVariableNames)
  {
    return DataGraphStackFrame.create(getName(), variablesObject,
        localVariableNames, dataAdapter, exitableNode, m_dataGraph
            .getExceptionStrategy(), getOwnerNode());
  }

  private ProcessTreeNode getOwnerNode()
  {
    return dataAdapter.getGtEvaluator().getKernelSession()
        .getBranchingNode();
  }

  private void populateDataGraphModel(final DataGraph dataGraph,
      final GTDataAdapter dataAdapter, final IEcmascriptInterpreter evaluator)
    throws EcmaScriptException
  {
    final String[] paramNames = getGraphParameterNames(dataGraph);

    // A null name array means the graph has no parameter node, so no parameter node is installed.
    if (paramNames != null)
    {
      setParameterNode(NodeFactory.createNode(dataGraph.getParameterNode(),
          evaluator));
      setParameterNames(paramNames);
    }

    if (dataGraph.getResultNode() != null)
    {
      setResultNode(NodeFactory.createNode(dataGraph.getResultNode(),
          evaluator));
    }
    final DataNode[] dataNodes = dataGraph.getNodes();
    for (int i = 0; i < dataNodes.length; i++)
    {
      final IDataNodeModel nodeInstance =
          NodeFactory.createNode(dataNodes[i], evaluator);
      // Only ordinary nodes are given the adapter's evaluator; the parameter and result nodes are
      // used as the factory made them.
      nodeInstance.setEvaluator(dataAdapter.getGtEvaluator());
      addNode(nodeInstance);
    }

    final DataMapping[] dataMappings = dataGraph.getMappings();
    for (int i = 0; i < dataMappings.length; i++)
    {
      final DataMapping mapping = dataMappings[i];
      // IDs resolve through the shared map, so a mapping can start at the parameter node or end at
      // the result node.
      final IDataNodeModel sourceNode = getNode(mapping.getSourceID());
      final IDataNodeModel destinationNode =
          getNode(mapping.getDestinationID());
      final DataMappingModel mappingModel =
          new DataMappingModel(mapping.getSourceField(), destinationNode,
              mapping.getDestinationField(), mapping.getCondition(),
              mapping.getOptional());
      // The same mapping model is registered on both ends: as an output of the source node and as
      // an input of the destination node.
      sourceNode.registerOutput(mappingModel);
      destinationNode.registerInput(mappingModel);
    }
  }

  public static String[] getGraphParameterNames(final DataGraph dataGraph)
  {
    if (dataGraph.getParameterNode() != null)
    {
      final FieldDefinition[] parameters =
          dataGraph.getParameterNode().getParameters();
      final String[] paramNames = new String[parameters.length];
      for (int i = 0; i < parameters.length; i++)
      {
        paramNames[i] = parameters[i].getName();
      }
      return paramNames;
    }
    // Null, not an empty array, signals that there is no parameter node; populateDataGraphModel
    // depends on the difference.
    return null;
  }

  private DataGraph getDataGraph()
  {
    return m_dataGraph;
  }

  /**
   * Checks all parameters against the subtypes defined for them. A value the subtype rejects is
   * replaced by undefined; if the subtype doesn't allow undefined either, a GTXException is thrown.
   *
   * @param paramValues
   * @throws EcmaScriptException 
   */
  private void checkParameters(final ESValue[] paramValues) throws EcmaScriptException
  {
    final ParameterDataNode paramNode = getDataGraph().getParameterNode();
    // Skipped when there are no declared parameters or no argument values; otherwise only the
    // positions present in both arrays are checked.
    if (paramNode != null && paramNode.getNumberParameters() != 0 && paramValues != null && paramValues.length != 0)
    {
      final FieldDefinition[] params = paramNode.getParameters();
      for (int i = 0; i < params.length && i < paramValues.length; i++)
      {
        final SubtypeDefinitionReference subtypeRef = params[i].getSubtype();
        final IConstrainedType subtype = dataAdapter.getSubtype(subtypeRef);
        if (subtype != null)
        {
          final ESValue originalValue = paramValues[i];
          // A null from checkValue means the subtype rejects the value.
          ESValue newValue = subtype.checkValue(originalValue);
          if (newValue == null)
          {
            newValue = ESUndefined.theUndefined;
            // Undefined is the fallback. It is refused when the rejected value was already
            // undefined or when the subtype also rejects undefined.
            if (originalValue == newValue || subtype.checkValue(newValue) == null)
            {
              final String message = "No parameter passed to data graph " + dataAdapter.getName() + "." + getName() + "but subtype " + subtype.getName() + " doesn't allow undefined."; 
              throw ExceptionService.createException("DataGraphDesignException", message, getGtEvaluator(dataAdapter) , null);
            }
            else
            {
              ShipsLog.out.asTrace("Invalid parameter '" + originalValue + "' ignored, using undefined instead, in data graph" + dataAdapter.getTypeDefinition().getName() + "." + getName());
            }
          }
          paramValues[i] = newValue;
        }
      }
    }
  }

  private GtEvaluator getGtEvaluator(final GTDataAdapter adapter)
  {
    return (GtEvaluator)adapter.getGtEvaluator();
  }

  private ESValue checkResult(final ESValue result)
  throws EcmaScriptException
  {
    // Same rule as for parameters: a rejected result becomes undefined only if the subtype accepts
    // undefined and the result was not already undefined.
    final ResultDataNode resultNode = getDataGraph().getResultNode();
    if (resultNode != null)
    {
      final SubtypeDefinitionReference subtypeRef = resultNode.getResult()
          .getSubtype();
      final IConstrainedType subtype = dataAdapter.getSubtype(subtypeRef);
      if (subtype != null)
      {
        ESValue newResult = subtype.checkValue(result);
        if (newResult == null)
        {
          newResult = ESUndefined.theUndefined;
          if (newResult == result || subtype.checkValue(newResult) == null)
          {
            final String message = "Attempting to return invalid value from data graph, but subtype " + subtype.getName() + " requires that assignment is ignored and doesn't allow undefined."; 
            throw ExceptionService.createException("DataGraphDesignException", message, getGtEvaluator(dataAdapter), null);
          }
          else
          {
            ShipsLog.out.asTrace("Invalid return value '" + result + "' ignored, using undefined instead, in data graph" + dataAdapter.getTypeDefinition().getName() + "." + getName());
          }
        }
        return newResult;
      }
    }
    return result;
  }

  private ESValue handleGTXExceptionForDataGraph(final GTXException gtxException)
  {
    final DataGraph m_dataGraph = getDataGraph();
    // The procedure entry names the graph and the adapter's type definition address, e.g. "calc
    // (address)".
    gtxException.addProcedure(m_dataGraph.getName() + " (" + dataAdapter.getTypeDefinitionAddress() + ")");
    final ExceptionHandler exceptionHandler =
        ExceptionService.findExceptionHandler(gtxException, dataAdapter,
            m_dataGraph.getExceptionHandlers());
    // A matching handler from the graph's own list takes precedence, and its return value becomes
    // the graph's result.
    if (exceptionHandler != null)
    {
      return ExceptionService.invokeExceptionHandler(gtxException, dataAdapter, exceptionHandler, getGtEvaluator(dataAdapter));
    }
    final IGtEvaluatorClient kernelSession = getGtEvaluator(dataAdapter).getKernelSession();
    {
      final IStackFrame frame = kernelSession.peekStackFrame();
      if (frame != null)
      {
        // strategy 2 ignores the exception, every other strategy rethrows it
        switch (frame.getExceptionStrategy())
        {
          case 2:
            kernelSession.ignoreException(gtxException);
            return ESUndefined.theUndefined;
          default:
            throw gtxException;
        }
      }
    }
    {
      // With no frame on the stack, the branching process node's strategy decides instead;
      // ignoring here returns null rather than undefined.
      final ProcessTreeNode parentProcess = kernelSession.getBranchingNode();
      switch (parentProcess.getExceptionStrategy())
      {
        case 2:
          kernelSession.ignoreException(gtxException);
          return ESNull.theNull;
        default:
          throw gtxException;
      }
    }
  }

  private String getGraphTrace(final DataGraphStackFrame frame)
  {
    String nodeID;
    // The frame position's string form is appended directly after the function name with no
    // separator, and nothing is added when there is no position.
    if (frame.getPosition() != null)
    {
      nodeID = frame.getPosition().toString();
    }
    else
    {
      nodeID = "";
    }
    return frame.getFunctionName() + nodeID + " (" + dataAdapter.getTypeDefinitionAddress() + ")";
  }
}
