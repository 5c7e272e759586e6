package com.norlabex.common.bpd.base.analysers;

/**
 * Definition element <code>IAnalyserFactory</code> of the business process model.
 */
public interface IAnalyserFactory
{
}
