package com.norlabex.httpClient.utils.transportableStructure;

import com.norlabex.common.client.grasp.COMMAND_Transportable;

/**
 * A node of a tree structure holding COMMAND_Transportable objects.
 */
public interface ITransportableNode
{
        /**
         * Checks for parent.
         *
         * @return true, if this node has a parent node
         */
        public boolean hasParent();

        /**
         * Gets the children.
         *
         * @return the children
         */
        public ITransportableNode[] getChildren();

        /**
         * Sets the child nodes.
         *
         * @param children the children
         */
        public void setChildren(ITransportableNode[] children);

        /**
         * Gets the parent.
         *
         * @return the parent
         */
        public ITransportableNode getParent();

        /**
         * Sets the parent node.
         *
         * @param node the parent
         */
        public void setParent(ITransportableNode node);

        /**
         * Gets the transportable.
         *
         * @return the transportable
         */
        public COMMAND_Transportable getTransportable();
        
        /**
         * May replace the transportable of a node already in the tree. The filter does this when a
         * node's own command arrives after the node was created as a parent.
         */
        public void setTransportable(COMMAND_Transportable transport);

        /**
         * Gets the id.
         *
         * @return the id
         */
        public int getId();

        public void addChild(ITransportableNode node);

        /**
         * AbstractTranportableNode matches by id and removes only the first match.
         */
        public void removeChild(ITransportableNode node);

        public boolean contains(ITransportableNode node);
        /**
         * Searches descendants only and returns null when no node has the id.
         */
        public ITransportableNode getNodeById(int id);
}
