package com.norlabex.common.bpd.base.analysers;

/**
 * Definition element <code>ISearchCriterion</code> of the business process model.
 */
public interface ISearchCriterion
{
}
