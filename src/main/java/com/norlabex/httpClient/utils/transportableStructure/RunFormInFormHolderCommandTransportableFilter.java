package com.norlabex.httpClient.utils.transportableStructure;

import com.norlabex.common.channel.ISessionState;
import com.norlabex.common.client.grasp.COMMAND_Transportable;
import com.norlabex.common.util.key.IntIntKey;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * For "nested" form holders the transportable filter has to filter out
 * the transportables already sent.
 */
public class RunFormInFormHolderCommandTransportableFilter
{
    ////////// Public static methods //////////
    
    public static List filterTransportables(List transportables, Set formsAlreadySent, Set innerFormIDs, ISessionState sess)
    {
        // Returns a new list of transportables to send. Side effects: adds sent forms to
        // formsAlreadySent, removes their form IDs from innerFormIDs, and may rewrite an empty
        // CommandCharArg to "-1" on the input objects.
        List filteredTransportables = new ArrayList();
        
        // Link all transportables based upon their parent-child relationships.
        ITransportableNode rootNode = new DummyTransportableNode();
        createTreeStructure(transportables, rootNode);
        
        // Root children are grouping nodes keyed by CommandArg, or -1 for command 300. Their
        // children are the commands themselves.
        ITransportableNode[] parents = rootNode.getChildren();
        
        // Collect the unsent forms of each parent
        if (parents != null)
        {
            for (int i = 0; i < parents.length; i++)
            {
                ITransportableNode parent = parents[i];
                ITransportableNode[] children = parent.getChildren();
                
                addUnsentForms(filteredTransportables, children, formsAlreadySent, innerFormIDs , sess);
            }
        }
        
        return filteredTransportables;
    }
    
    ////////// Private static methods //////////
    
    private static boolean addUnsentForms(List filteredTransportables, ITransportableNode[] children, Set formsAlreadySent, Set innerFormIDs, ISessionState sess)
    {
        if (children == null || children.length == 0)
        {
            return false;
        }
        boolean addedTransportable = false;
        boolean isStandardFH = isStandardFormHolder(children);
        
        // Loop through each of these children and determine if they are of a form
        // type; if so, determine if it was actually displayed
        if (isStandardFH)
        {
            // This set will contain sets of FormHolderIDs and UIIDs
            HashSet<IntIntKey> formHoldersWithTransportables = new HashSet<IntIntKey>();
            // This will be the list that will hold the last run form commands for each fh/ui
            LinkedList<ITransportableNode> lastAddedTransportables = new LinkedList<ITransportableNode>();
            
            // This is to ensure that the last RUNFORM command is used, otherwise a form is shown in the GUI which was never sent to the device
            // If FH/UI is already in list, then we've already added the LAST one
            for (int index = children.length - 1; index >= 0; index--)
            {
                ITransportableNode child = children[index];
                
                COMMAND_Transportable childTransportable = child.getTransportable();
                // The key is (CommandArg, CommandArg2). Walking backwards and keeping the first
                // key seen selects the last command per key, and addFirst restores the original
                // order. Example: [A(1,2), B(1,3), C(1,2)] yields [B, C].
                IntIntKey childKey = new IntIntKey(childTransportable.CommandArg, childTransportable.CommandArg2);
                
                if (!formHoldersWithTransportables.contains(childKey))
                {
                    formHoldersWithTransportables.add(childKey);
                    lastAddedTransportables.addFirst(child);
                }
            }
            
            for (ITransportableNode child : lastAddedTransportables)
            {
                // |= evaluates the call for every kept child, unlike ||.
                addedTransportable |= addUnsentFormsRecursively(filteredTransportables, formsAlreadySent, innerFormIDs, sess, child);
            }
        }
        else
        {
            for (ITransportableNode child : children)
            {
                COMMAND_Transportable cmdTransp = child.getTransportable();
                // Run form commands (692 and 716)
                if (cmdTransp.CommandID == 692 || cmdTransp.CommandID == 716)
                {
                    // The call sits left of || so it runs even after an earlier child was added.
                    addedTransportable = addUnsentFormsRecursively(filteredTransportables, formsAlreadySent, innerFormIDs, sess, child) || addedTransportable;
                }
            }
        }
        
        return addedTransportable;
    }
    
    private static boolean addUnsentFormsRecursively(List filteredTransportables, Set formsAlreadySent, 
        Set innerFormIDs, ISessionState sess, ITransportableNode child)
    {
        // A sent node is recorded as already sent and its form ID is cleared from innerFormIDs;
        // nothing is added to the output for it, and its children are filtered in turn. A node that
        // is unsent has its own transportable added instead.
        if (isNodeSent(child, sess))
        {
            formsAlreadySent.add(child.getTransportable());
            Integer formID = null;
            try
            {
                formID = Integer.valueOf(child.getTransportable().CommandCharArg);
            }
            catch(NumberFormatException nfe)
            {
                return false;
            }
            // innerFormIDs must hold Integer values for this removal to match.
            innerFormIDs.remove(formID);
            
            return addUnsentForms(filteredTransportables, child.getChildren(), formsAlreadySent, innerFormIDs, sess);
        }
        else
        {
            return addTransportableToList(child, filteredTransportables);
        }
    }
    
    private static boolean isNodeSent(ITransportableNode lastChildAdded, ISessionState sess)
    {
        COMMAND_Transportable transp = lastChildAdded.getTransportable();
        Integer formID = null;
        
        // A CommandCharArg that is not an integer counts as not sent, so the node is added to the
        // output.
        try
        {
            formID = Integer.valueOf(transp.CommandCharArg);
        }
        catch(NumberFormatException nfe)
        {
            return false;
        }
        
        return sess.isInnerFormSent(transp.CommandArg, formID, transp.WindowID);
    }
    
    /**
     * The nodes can be in a random order in the list, so first build a tree representation
     * of them.
     * 
     * @param transportables
     * @param rootNode
     */
    private static void createTreeStructure(List transportables, ITransportableNode rootNode)
    {
        // Each command names a parent id and a child id. Command 300 uses CommandArg as its own id
        // under parent -1. Other commands use CommandArg as parent and the integer in
        // CommandCharArg as child; "" is taken as -1 and written back. Commands whose
        // CommandCharArg is not an integer are skipped.
        Iterator iter = transportables.iterator();
        
        while (iter.hasNext())
        {
            COMMAND_Transportable currentTransportable = (COMMAND_Transportable) iter.next();
            ITransportableNode newNode = null;
            
            int parentID = -1;
            int childID = -1;
            if (currentTransportable.CommandID == 300)
            {
                childID = currentTransportable.CommandArg;
            }
            else
            {
                parentID = currentTransportable.CommandArg;
                try
                {
                    if("".equals(currentTransportable.CommandCharArg))
                    {
                        currentTransportable.CommandCharArg = "-1";
                    }
                    childID = Integer.parseInt(currentTransportable.CommandCharArg);
                }
                catch(NumberFormatException nfe)
                {
                    // Continue to the next transportable
                    continue;
                }
            }
            
            // Ids are looked up across the whole tree, so they must be unique. A parent first seen
            // only as a CommandArg gets a placeholder node under the root, without a
            // transportable.
            ITransportableNode parentNode = rootNode.getNodeById(parentID);
            
            if(parentNode == null)
            {
                parentNode = new TransportableNode(rootNode, parentID);
                rootNode.addChild(parentNode);                
            }
            
            ITransportableNode child = rootNode.getNodeById(childID);
            // An id already in the tree, such as a placeholder, is moved with its subtree under
            // the new parent and takes this transportable. A later command with the same child id
            // replaces an earlier one, so one node per id remains.
            if(child != null)
            {
                // Remove from previous parent
                child.getParent().removeChild(child);
                
                // Set the correct parent reference                
                child.setParent(parentNode);
                
                // Set the transportable
                child.setTransportable(currentTransportable);
                
                newNode = child;
            }
            else
            {
                newNode = new TransportableNode(parentNode, currentTransportable, childID);
            }
            
            // Add the node (new or existing) to the parent
            parentNode.addChild(newNode);
        }
    }
    
    private static boolean isStandardFormHolder(ITransportableNode[] transportables)
    {
        // A form holder with an inner run form is not a standard fh
        for (ITransportableNode currentTransportable : transportables)
        {
            COMMAND_Transportable transp = currentTransportable.getTransportable();
            
            // Null value means this must be a parent of an inner form holder--can be ignored
            if (transp != null)
            {
                // A 692 child with CommandCharArg2 "10" or "11", or any 716 child, makes the group
                // non-standard.
                if (transp.CommandID == 692)
                {
                    // Check to see if it's an inner form
                    if (String.valueOf(11).equals(transp.CommandCharArg2) 
                        || String.valueOf(10).equals(transp.CommandCharArg2))
                    {
                        return false;
                    }
                }
                else if (transp.CommandID == 716)
                {
                    return false;
                }
            }
        }
        
        return true;
    }
    
    private static boolean addTransportableToList(ITransportableNode toAdd, List transportables)
    {
        boolean addedTransportable = false;
        if (toAdd != null)
        {
            COMMAND_Transportable transp = toAdd.getTransportable();
            // Command 300 entries and nodes without a transportable are never added. The result
            // tells whether anything was added.
            if (transp != null && transp.CommandID != 300)
            {
                addedTransportable = true;
                transportables.add(transp);
            }
        }
        return addedTransportable;
    }
}
