package com.norlabex.common.bpd.base.initialise;

/**
 * The initialiser of objects.
 */
public class ObjectDefinitionInitialiser extends RecordDefinitionInitialiser
{
}
