package com.norlabex.common.bpd.base.initialise;

import com.norlabex.common.bpd.base.ChildProcess;
import com.norlabex.common.bpd.base.DataFlow;
import com.norlabex.common.bpd.base.DataFlowEntry;
import com.norlabex.common.bpd.base.EndNode;
import com.norlabex.common.bpd.base.EndNodeReference;
import com.norlabex.common.bpd.base.EventDefinition;
import com.norlabex.common.bpd.base.FieldDefinitionReference;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.bpd.base.NavigationNode;
import com.norlabex.common.bpd.base.NavigationNodeReference;
import com.norlabex.common.bpd.base.ProcessDefinition;
import com.norlabex.common.bpd.base.ProcessDefinitionReference;
import com.norlabex.common.bpd.base.StartNodeReference;
import com.norlabex.common.bpd.base.TopicNode;
import com.norlabex.common.bpd.base.Transition;
import com.norlabex.common.bpd.base.TypeDefinition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The initialiser of processes. It links each transition to the nodes it leaves and leads to, and
 * gives each node the transitions that leave it. It also records which events a child process can
 * take: those of its process's event handlers and transitions.
 */
public class ProcessDefinitionInitialiser extends ObjectDefinitionInitialiser
{
    private static final Map<ChildProcess, List<EventDefinition>> eventCapabilities = Collections
            .synchronizedMap(new WeakHashMap<ChildProcess, List<EventDefinition>>());

    /**
     * Links the transitions of the process, those it lists and those its nodes list, and its data
     * flows to their nodes by name. A transition the process lists goes to the exit transitions of
     * the node it leaves. A start node reference without a name is the start node; an end node
     * reference without a name is the process's end node (a new one when it lists none). A child
     * process node's outward data flows read their from fields in its child's definition.
     *
     * @throws InitialisationException when a transition or data flow names a node the process does
     *         not have
     */
    public void initialise(TypeDefinition typeDefinition) throws InitialisationException
    {
        super.initialise(typeDefinition);
        ProcessDefinition process = (ProcessDefinition) typeDefinition;
        for (int i = 0; i < process.getNumberTransitions(); i++)
        {
            Transition transition = process.getTransition(i);
            NavigationNode from = resolve(process, transition.getFromProcess());
            resolve(process, transition.getToProcess());
            if (from != null && !contains(from.getTransitions(), transition))
            {
                from.addTransition(transition);
            }
        }
        if (process.getStartNode() != null)
        {
            resolveExits(process, process.getStartNode());
        }
        NavigationNode[] nodes = process.getNavigationNodes();
        Map<String, DataFlowEntry> kept = new HashMap<String, DataFlowEntry>();
        for (int i = 0; nodes != null && i < nodes.length; i++)
        {
            resolveExits(process, nodes[i]);
            setFromIndexes(process, nodes[i].getInwardDataFlows(), false);
            if (nodes[i] instanceof ChildProcess)
            {
                // a child process node pushes its outward flows from its child process when it ends
                ProcessDefinitionReference child = ((ChildProcess) nodes[i]).getProcessDefinition();
                Locator.getInstance().resolveReference(child, process);
                setFromIndexes(child == null ? null : child.getProcessDefinition(), nodes[i].getOutwardDataFlows(), true);
            }
            for (int j = 0; j < nodes[i].getNumberOutwardDataFlows(); j++)
            {
                if (!nodes[i].getOutwardDataFlow(j).getToThis())
                {
                    kept.put(toName(nodes[i].getOutwardDataFlow(j)), nodes[i].getOutwardDataFlow(j));
                }
            }
            if (nodes[i] instanceof TopicNode)
            {
                // subscriptions find the topic through the node's resolved reference
                Locator.getInstance().resolveReference(((TopicNode) nodes[i]).getTopicReference(), process);
            }
        }
        // the kernel finds a value kept for a later node by its entry: an inward entry not read from
        // 'this' is the outward entry, not to 'this', that names the same to field
        for (int i = 0; nodes != null && i < nodes.length; i++)
        {
            for (int j = 0; j < nodes[i].getNumberInwardDataFlows(); j++)
            {
                DataFlowEntry entry = nodes[i].getInwardDataFlow(j);
                if (!entry.getFromThis() && kept.containsKey(toName(entry)))
                {
                    nodes[i].getInwardDataFlows()[j] = kept.get(toName(entry));
                }
            }
        }
        DataFlow[] flows = process.getDataFlows();
        for (int i = 0; flows != null && i < flows.length; i++)
        {
            resolve(process, flows[i].getToProcess());
            setFromIndexes(process, flows[i].getDataFlows(), false);
        }
        // parameters and results name instance fields of the process
        setFieldIndexes(process, process.getParameters());
        setFieldIndexes(process, process.getResults());
    }

    private static void setFieldIndexes(ProcessDefinition process, FieldDefinitionReference[] references)
    {
        for (int i = 0; references != null && i < references.length; i++)
        {
            int index = references[i] == null ? -1 : Locator.findInstanceAttributeIndex(process, references[i].getName());
            if (index >= 0)
            {
                references[i].setIndex(index);
            }
        }
    }

    /**
     * A data flow entry read from 'this', or an outward one, reads its from field, by index, from
     * the process given; a literal from field has no field.
     */
    private static void setFromIndexes(ProcessDefinition process, DataFlowEntry[] entries, boolean outward)
    {
        for (int i = 0; entries != null && i < entries.length; i++)
        {
            if ((outward || entries[i].getFromThis()) && entries[i].getFromField() != null)
            {
                setFieldIndexes(process, new FieldDefinitionReference[] { entries[i].getFromField().getField() });
            }
        }
    }

    private static String toName(DataFlowEntry entry)
    {
        return entry.getToField() == null || entry.getToField().getField() == null ? null : entry.getToField().getField().getName();
    }

    private static void resolveExits(ProcessDefinition process, NavigationNode node) throws InitialisationException
    {
        for (int i = 0; i < node.getNumberTransitions(); i++)
        {
            resolve(process, node.getTransition(i).getToProcess());
        }
    }

    private static NavigationNode resolve(ProcessDefinition process, NavigationNodeReference reference)
            throws InitialisationException
    {
        if (reference == null || reference.getNavigationNode() != null)
        {
            return reference == null ? null : reference.getNavigationNode();
        }
        String name = reference.getName();
        boolean unnamed = name == null || name.length() == 0;
        NavigationNode found = null;
        if (process.getStartNode() != null
                && (unnamed && reference instanceof StartNodeReference || !unnamed && name.equals(process.getStartNode().getName())))
        {
            found = process.getStartNode();
        }
        NavigationNode[] nodes = process.getNavigationNodes();
        for (int i = 0; found == null && nodes != null && i < nodes.length; i++)
        {
            if (unnamed ? reference instanceof EndNodeReference && nodes[i] instanceof EndNode : name.equals(nodes[i].getName()))
            {
                found = nodes[i];
            }
        }
        if (found == null && unnamed && reference instanceof EndNodeReference)
        {
            found = new EndNode();
            found.setOwner(process);
        }
        if (found == null)
        {
            throw new InitialisationException("A transition or data flow of process [" + process.getName() + "] names no node of it: [" + name + "]");
        }
        reference.setObject(found);
        return found;
    }

    private static boolean contains(Transition[] transitions, Transition transition)
    {
        for (int i = 0; transitions != null && i < transitions.length; i++)
        {
            if (transitions[i] == transition)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Records that the child process can take the event; an event recorded already, or a null
     * one, changes nothing.
     */
    public static void addEventCapability(ChildProcess childProcess, EventDefinition eventDefinition)
    {
        if (childProcess == null || eventDefinition == null)
        {
            return;
        }
        synchronized (eventCapabilities)
        {
            List<EventDefinition> events = eventCapabilities.get(childProcess);
            if (events == null)
            {
                events = new ArrayList<EventDefinition>();
                eventCapabilities.put(childProcess, events);
            }
            if (!events.contains(eventDefinition))
            {
                events.add(eventDefinition);
            }
        }
    }
}
