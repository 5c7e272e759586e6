package com.norlabex.pk.ecmas.common;

/**
 * This interface is provided as an identification of types available to the BPD Client. 
 *
 */
public interface IClientType
{
}
