package com.norlabex.common.bpd.implementation;

/**
 * Definition element <code>ImportDeclaration</code> of the business process model.
 */
public class ImportDeclaration extends com.norlabex.common.bpd.base.ImportDeclaration
{
}
