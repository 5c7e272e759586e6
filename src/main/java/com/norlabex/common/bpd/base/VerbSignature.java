package com.norlabex.common.bpd.base;

/**
 * Definition element <code>VerbSignature</code> of the business process model.
 */
public class VerbSignature extends BaseProcess
{
}
