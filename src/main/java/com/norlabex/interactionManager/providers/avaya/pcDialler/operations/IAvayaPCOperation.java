/*
 * Combines BlockingOperation and IAvayaPCVisitor into one type for the dialler operations.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler.operations;

import com.norlabex.interactionManager.common.BlockingOperation;

public interface IAvayaPCOperation extends BlockingOperation, IAvayaPCVisitor
{
}
