/*
 * Root placeholder with id -1 and no transportable. setParent is ignored, so hasParent and
 * getParent always report no parent.
 */
package com.norlabex.httpClient.utils.transportableStructure;

import com.norlabex.common.client.grasp.COMMAND_Transportable;

public class DummyTransportableNode extends AbstractTranportableNode
{
        public DummyTransportableNode()
        {
            super(-1);
        }
        
        /**
         * Takes the given array as its children, in place of the empty array the super constructor
         * set.
         */
        public DummyTransportableNode(ITransportableNode[] children)
        {
            this();
            super.children = children;
        }

        public boolean hasParent()
        {
            return false;
        }

        public ITransportableNode getParent()
        {
            return null;
        }

        public void setParent(ITransportableNode parent)
        {
        }

        public COMMAND_Transportable getTransportable()
        {
            return null;
        }

}
