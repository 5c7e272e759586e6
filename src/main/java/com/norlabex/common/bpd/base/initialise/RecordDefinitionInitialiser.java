package com.norlabex.common.bpd.base.initialise;

/**
 * The initialiser of records.
 */
public class RecordDefinitionInitialiser extends Initialiser
{
}
