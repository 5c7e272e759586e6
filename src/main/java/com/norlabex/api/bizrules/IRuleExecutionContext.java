package com.norlabex.api.bizrules;

/**
 * Marks a process that runs its own rule book (a rule book process).
 */
public interface IRuleExecutionContext
{
}
