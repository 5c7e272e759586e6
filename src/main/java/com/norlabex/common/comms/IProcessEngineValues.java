package com.norlabex.common.comms;

import FESI.Data.ESValue;

import com.norlabex.common.bpd.base.FieldDefinition;

import java.io.Serializable;

/**
 * Named values handed to or returned from a process run by the process engine.
 */
public interface IProcessEngineValues extends Serializable
{
	String[] getNames();

	ESValue getValue(int nameIndex, FieldDefinition fieldDefn) throws ProcessEngineValueException;

	ESValue getValue(String name, FieldDefinition fieldDefn) throws ProcessEngineValueException;

	void setErrorString(String theError);

	String getErrorString();
}
