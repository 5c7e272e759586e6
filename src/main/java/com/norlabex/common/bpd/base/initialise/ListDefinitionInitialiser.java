package com.norlabex.common.bpd.base.initialise;

/**
 * The initialiser of lists.
 */
public class ListDefinitionInitialiser extends RecordDefinitionInitialiser
{
}
