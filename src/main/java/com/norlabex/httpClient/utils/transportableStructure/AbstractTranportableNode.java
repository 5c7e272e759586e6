/*
 * Holds the state and tree operations shared by nodes: an int id, a parent reference, an array of
 * children and a transportable. The child array is never resized in place; addChild and
 * removeChild each build a new array and swap it in. Lookups walk the subtree depth first,
 * finishing one child's whole branch before the next child. Nodes are compared only by id, so
 * distinct nodes with equal ids count as the same. Subclasses provide hasParent, getParent and
 * getTransportable.
 */
package com.norlabex.httpClient.utils.transportableStructure;

import com.norlabex.common.client.grasp.COMMAND_Transportable;

public abstract class AbstractTranportableNode implements ITransportableNode
{
        /** The parent node. */
        protected ITransportableNode parent = null;
        /** The child nodes. */
        protected ITransportableNode[] children = new ITransportableNode[0];
        /** The transportable. */
        protected COMMAND_Transportable transportable = null;
        /**
         * Defaults to -1, the id DummyTransportableNode passes for a root; every constructor
         * overwrites it.
         */
        protected int id = -1;
        /**
         * Instantiates a new node.
         *
         * @param id the node id
         */
        public AbstractTranportableNode(int id)
        {
            this.id = id;
        }

        public ITransportableNode[] getChildren()
        {
            return children;
        }

        public void setChildren(ITransportableNode[] children)
        {
            this.children = children;
        }

        public void setParent(ITransportableNode parent)
        {
            this.parent = parent;
        }

        /**
         * Checks descendants only, never this node's own id. With children A(1, having child C(3))
         * and B(2), an id of 3 is found under A before B is looked at.
         */
        public boolean contains(ITransportableNode node)
        {
            if(children != null)
            {
                for(int i = 0; i < children.length; i++)
                {
                    if(children[i].getId() == node.getId())
                    {
                        return true;
                    }
                    ITransportableNode found = recurseDescendants(node.getId(), children[i]);
                    if(found != null)
                    {
                        return true;
                    }
                }
            }
            return false;
        }
        
        /**
         * Searches below child, excluding child itself, and returns the first id match in
         * depth-first order, or null.
         */
        private ITransportableNode recurseDescendants(int id, ITransportableNode child)
        {
            ITransportableNode[] descendants = child.getChildren();
            if(descendants != null)
            {
                for(int j = 0; j < descendants.length; j++)
                {
                    if(descendants[j].getId() == id)
                    {
                        return descendants[j];
                    }
                    ITransportableNode found = recurseDescendants(id, descendants[j]);
                    if(found != null)
                    {
                        return found;
                    }
                }
            }
            return null;
        }

        public ITransportableNode getNodeById(int id)
        {
            if(children != null)
            {
                for(int i = 0; i < children.length; i++)
                {
                    if(children[i].getId() == id)
                    {
                        return children[i];
                    }
                    ITransportableNode found = recurseDescendants(id, children[i]);
                    if(found != null)
                    {
                        return found;
                    }
                }
            }
            return null;
        }

        /**
         * Appends without checking for duplicate ids. With two children, the new array has length
         * 3 and node lands at index 2.
         */
        public void addChild(ITransportableNode node)
        {
            ITransportableNode[] newChildren = new ITransportableNode[children.length + 1];
            System.arraycopy(children, 0, newChildren, 0, children.length);
            newChildren[children.length] = node;
            children = newChildren;
        }

        /**
         * Removes only the first child whose id matches, and leaves the array unchanged if none
         * does.
         */
        public void removeChild(ITransportableNode node)
        {
            ITransportableNode existingNode;

            for(int i = 0; i < children.length; i++)
            {
                existingNode = children[i];

                // Check if it has the same id. If yes, remove it.
                if(node.getId() == existingNode.getId())
                {
                    // Example: with four children and a match at i = 1, index 0 is copied, then
                    // old indexes 2 and 3 go to new indexes 1 and 2, since newChildren.length - i
                    // is 3 - 1 = 2.
                    ITransportableNode[] newChildren = new ITransportableNode[children.length - 1];
                    // Copy elements before Index
                    System.arraycopy(children, 0, newChildren, 0, i);
                    // Copy elements after Index
                    System.arraycopy(children, i + 1, newChildren, i, newChildren.length - i);

                    // Set the shorter array as children
                    children = newChildren;
                    break;
                }
            }
        }

        public int getId()
        {
            return id;
        }

        public void setTransportable(COMMAND_Transportable transport)
        {
            this.transportable = transport;
        }

}
