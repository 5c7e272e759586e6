package com.norlabex.common.auto;

/**
 * The common part of the panes a layout places components on.
 */
public abstract class CommonPane implements ICommonPane
{
}
