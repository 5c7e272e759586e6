package com.norlabex.common.api.bizrules;

/**
 * A script list as the business rules see it.
 */
public interface IListDefinitionPrototype {
}
