package com.norlabex.pk.nav;

import com.norlabex.common.bpd.base.TypeDefinition;

/**
 * Interface for the navigation nodes that look like a new scoping boundary of
 * exceptions. This is used for resolving which catch node will be responsible
 * for handling an exception.
 */
public interface ProcessTreeExceptionNode {

    /**
     * Identifies the type that scopes the catching of an exception raised by
     * some functional navigation node at the same level in the branching tree
     * as this node.
     * 
     * @return the type definition that will be used as the scoping type for
     *         catching any exceptions attached to a navigation node.
     */
    TypeDefinition getScopingType();
}
