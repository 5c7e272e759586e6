/*
 * Concrete node whose parent is set by the constructor and can be replaced with setParent;
 * hasParent tests that reference for null. Constructors link only the child side and never add the
 * node to the parent's children, so callers must call addChild themselves.
 */
package com.norlabex.httpClient.utils.transportableStructure;

import com.norlabex.common.client.grasp.COMMAND_Transportable;

public class TransportableNode extends AbstractTranportableNode
{
        /**
         * Makes a node with an id but no transportable; getTransportable returns null until
         * setTransportable is called.
         */
        public TransportableNode(ITransportableNode parent, int id)
        {
            super(id);
            this.parent = parent;   
        }
        
        public TransportableNode(ITransportableNode parent, COMMAND_Transportable transportable)
        {
            // Derives the id by parsing CommandCharArg, so a non-numeric or empty value throws
            // NumberFormatException.
            this(parent, transportable, Integer.parseInt(transportable.CommandCharArg));
        }

        public TransportableNode(ITransportableNode parent, COMMAND_Transportable transportable, int id)
        {
            super(id);
            this.parent = parent;
            this.transportable = transportable;
        }

        /*
         * Constructor.
         *
         * @param parent the parent
         * @param children the children
         * @param transportable the transportable
         */
        public TransportableNode(ITransportableNode parent, ITransportableNode[] children,
            COMMAND_Transportable transportable)
        {
            this(parent, transportable);
            this.children = children;
        }

        public boolean hasParent()
        {
            return parent != null;
        }

        public ITransportableNode getParent()
        {
            return parent;
        }

        public COMMAND_Transportable getTransportable()
        {
            return transportable;
        }

}
