package com.norlabex.workflow.common.interfaces;

/**
 * Loads workflow definitions for a workflow client script object.
 */
public interface IWorkflowDefinitionLoader
{
}
