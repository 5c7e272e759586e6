package com.norlabex.common.bpd.interfaces;

/**
 * Definition element <code>ITranslationCatalogueKey</code> of the business process model.
 */
public interface ITranslationCatalogueKey
{
}
