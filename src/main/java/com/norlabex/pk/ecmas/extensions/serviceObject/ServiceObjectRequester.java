package com.norlabex.pk.ecmas.extensions.serviceObject;

import FESI.Data.ESNull;
import FESI.Data.ESNumber;
import FESI.Data.ESString;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.api.broker.GtBrokerException;
import com.norlabex.api.snolist.GtMarshalAsciiIn;
import com.norlabex.api.snolist.GtMarshalAsciiOut;
import com.norlabex.api.snolist.GtMarshalException;
import com.norlabex.api.so.GtAsciiClientRequest;
import com.norlabex.api.so.GtRequestException;
import com.norlabex.api.so.IBrokerSession;
import com.norlabex.common.bpd.base.BooleanField;
import com.norlabex.common.bpd.base.CharacterField;
import com.norlabex.common.bpd.base.FieldDefinition;
import com.norlabex.common.bpd.base.FieldDefinitionReference;
import com.norlabex.common.bpd.base.FloatField;
import com.norlabex.common.bpd.base.IntegerField;
import com.norlabex.common.bpd.base.ListDefinition;
import com.norlabex.common.bpd.base.NumberField;
import com.norlabex.common.bpd.base.RecordDefinition;
import com.norlabex.common.bpd.base.RecordDefinitionReference;
import com.norlabex.common.bpd.base.RemoteData;
import com.norlabex.common.bpd.base.RemoteProcedure;
import com.norlabex.common.bpd.base.RemoteRecord;
import com.norlabex.common.bpd.base.ServiceObject;
import com.norlabex.common.bpd.base.StringField;
import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.comms.BrokerSession;
import com.norlabex.pk.ecmas.extensions.RecordDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.util.ListDefinitionPrototype;

import java.util.ArrayList;

/**
 * Implements the basic communication mechanism of making a service object
 * request to the broker. This class takes care of firing a remote call to
 * a service object requested from the script. This is the component that
 * will fill the out buffer and pass it to the broker.
 */
public class ServiceObjectRequester implements IServiceObjectRequester
{
	/**
	 * This method is in charge of make effectively the service object
	 * call by using the IBrokerComponent. Because it will be responsibility
	 * of IServiceObject to show up the result messages, this method
	 * should throw all the exceptions in case something goes wrong. 
	 */
	public void makeRequest(
			RemoteProcedure proc, 
			ESValue[] arguments,
			IRemoteObjectService requestHandler)
		throws	EcmaScriptException,
				GtBrokerException,
				GtRequestException,
				GtMarshalException,
				ServiceObjectException
	{
		// The request is addressed by the handler's name and the procedure ID; the same broker
		// session is checked for null only after the out buffer has been filled.
		GtAsciiClientRequest request = new GtAsciiClientRequest(
				requestHandler.getName(),
				proc.getProcedureID(),
				requestHandler.getBrokerSession());
		GtMarshalAsciiOut out = request.getOutBuffer();
		// The whole out buffer is written before the call is sent, on both the one-way and the
		// synchronous path.
		this.setAsciiBuffer(out, requestHandler);
		ServiceObject so = requestHandler.getServiceObjdef();
		IBrokerSession bs = requestHandler.getBrokerSession();
		if (null == bs)
		{
			throw new GtBrokerException("No broker session available");
		}
		// A first argument that is absent or truthy makes this a fire-and-forget call with no
		// reply read.
		if (this.isOneWay(arguments)) 
		{			
			// A numeric second argument is passed to oneway as an id; any other second argument is
			// ignored.
			if (arguments.length > 1 && arguments[1].isNumberValue())
			{
				// toInt32 follows ECMAScript conversion, so 3.7 becomes 3.
				int oid = arguments[1].toInt32();
				request.oneway(oid);
			}
			else
			{
				request.oneway();
			}
		}
		else 
		{
			((BrokerSession)bs).pendRequest(
					request.getOperationID(),
					so.getName(),
					so.getIsAscii());				
			// The reply is read only on this synchronous path, after syncRequest returns.
			request.syncRequest(requestHandler.getTimeout());
						
			//Get the reply
			GtMarshalAsciiIn in = request.getInBuffer();
			ShipsLog.out.asDebug("Got reply for " + so.getName());
			AsciiReplyReader.getAsciiReply(in, requestHandler);
		}
	}
	
	/**
	 * Try to find out if the method behind this call to a script variable
	 * is asynchronous or synchronous.
	 */
	private boolean isOneWay(ESValue[] arguments) throws EcmaScriptException
	{
		// With no arguments at all, the call defaults to one-way.
		if (arguments.length == 0)
		{
			return true;
		}
		// This uses ECMAScript truthiness, so 0, "", null and undefined all select the synchronous
		// path.
		return arguments[0].booleanValue();
	}
	/**
	 * Converts a field into an ascii string.
	 */
	public void fieldDefinitionToAscii(
			GtMarshalAsciiOut out,
			RemoteData data,
			FieldDefinition fieldDef,
			ESValue val)
		throws GtMarshalException
	{
		try
		{
		// If the definition or the data is null, nothing is written for this field. A field type
		// not listed below also writes nothing.
		if (fieldDef != null && data != null)
		{
			// The width comes from the RemoteData, not from the definition. Null and undefined
			// still write a default of this width.
			int len = data.getFieldLength();
			if (fieldDef instanceof IntegerField)
			{
				if ((val != ESNull.theNull) && (val != ESUndefined.theUndefined))
				{
					// The cast truncates toward zero, so 2.9 is sent as 2. A value that is not an
					// ESNumber raises ClassCastException, which is rewrapped below.
					out.writeInt((int)((ESNumber)val).doubleValue(), len);
				}
				else
				{
					out.writeInt(0, len);
				}
			}
			else if (fieldDef instanceof BooleanField)
			{
				try 
				{
					// If the value cannot be converted, false is written instead of failing the
					// whole request.
					out.writeBoolean(val.booleanValue(), len);
				}
				catch (EcmaScriptException ese)
				{
					out.writeBoolean(false, len);
				}
			}
			else if (fieldDef instanceof FloatField)
			{
				if ((val != ESNull.theNull) && (val != ESUndefined.theUndefined))
				{
					// Narrowing to float can lose precision for large or finely fractional values.
					out.writeFloat((float)((ESNumber)val).doubleValue(), len);
				}
				else
				{
					out.writeFloat(0.0f, len);
				}
			}
			else if (fieldDef instanceof StringField)
			{				
				if ((val != ESNull.theNull) && (val != ESUndefined.theUndefined))
				{
					out.writeString(((ESString)val).toString(), len);
				}
				else
				{
					out.writeString("", len);
				}
			}
			else if (fieldDef instanceof NumberField)
			{
				if ((val != ESNull.theNull) && (val != ESUndefined.theUndefined))
				{				 				
					out.writeDouble(((ESNumber)val).doubleValue(), len);
				}
				else
				{
					// A missing number is written with writeInt, not writeDouble.
					out.writeInt(0, len);
				}
			}
			else if (fieldDef instanceof CharacterField)
			{
				if ((val != ESNull.theNull) && (val != ESUndefined.theUndefined)
						&& ((ESString)val).toString().length() > 0)
				{
					// Only the first character is sent.
					out.writeChar(((ESString)val).toString().charAt(0), len);
				}
				else
				{
					// A missing or empty string is written as an empty value.
					out.writeString("", len);
				}
			}
		}
		}
		catch (ClassCastException e)
		{
			// The cast error is rethrown with the field name added, and the original is kept as
			// the cause.
			ClassCastException exception = new ClassCastException("Did not expect " + fieldDef.getName() + ": " + e.getMessage());
			exception.initCause(e);
			throw exception;
		}
		return;
	}
	
	/*
	 * Writes the size of the list and then the fields of each of its records.
	 */
	public void listToAscii(GtMarshalAsciiOut out, ListDefinition listDef, IRemoteObjectService provider) throws EcmaScriptException, GtMarshalException
	{
		// If the provider returns anything other than a ListDefinitionPrototype, nothing is
		// written, not even the count.
		ESValue listVal = provider.getList(listDef.getName());
		if (listVal instanceof ListDefinitionPrototype)
		{
			ArrayList list = (ArrayList)((ListDefinitionPrototype)listVal).toJavaObject();
			// The record count is written first, with a width of 4.
			out.writeInt(list.size(), 4);		
			for (int j = 0; j < list.size(); j++)
			{
				RecordDefinitionPrototype recDefPro = (RecordDefinitionPrototype)list.get(j);
				int noTypes = listDef.getNumberRecordTypes();
				// Each list item is written once, with the list's first record type, as
				// AsciiReplyReader reads it.
				for (int k = 0; k < noTypes; k++)
				{					
					RecordDefinitionReference rdr = listDef.getRecordType(k);
					RecordDefinition rd = rdr.getRecordDefinition();
					if (rd == null)
					{
						throw new EcmaScriptException("No record definition found for " + rdr.getName());
					}
					FieldDefinition[] fieldDefs = rd.getInstanceFields().getFields();
					if (recDefPro.instance_variables == null)
					{
						throw new EcmaScriptException("No fields defined for " + rd.getName());
					}
					/*
					 * Throw a nice error if the things do not match
					 */
					if (fieldDefs.length != recDefPro.instance_variables.length)
					{
						throw new EcmaScriptException("The fields in " + rd.getName() + " do not match the service object " + provider.getServiceObjdef()); 
					}
					for (int l = 0; l < fieldDefs.length; l++)
					{
						ESValue val = recDefPro.getInstanceVariableValue(l);
						// The record definition must be a RemoteRecord, or a ClassCastException is
						// thrown.
						RemoteData data = ((RemoteRecord)rd).getData(l);
						this.fieldDefinitionToAscii(out, data, fieldDefs[l], val);
					}					
					break;
				}
			}
		}
	}
			
	public void setAsciiBuffer(GtMarshalAsciiOut out, IRemoteObjectService provider) throws EcmaScriptException, GtMarshalException
	{		
		ServiceObject so = provider.getServiceObjdef();
		RemoteData[] data = so.getRemoteDatas();
		FieldDefinition[] instances = so.getInstanceFields().getFields();
		// Fields are written in definition order, each matched by exact name to a RemoteData. A
		// field with no match writes nothing, and a duplicate name writes the field twice.
		for (int i = 0; i < instances.length; i++)
		{			
			RemoteData rd = null;
			for (int j = 0; j < data.length; j++)
			{				
				String dataName = data[j].getValue().getName();
				if (dataName.equals(instances[i].getName()))
				{
					rd = data[j];
					FieldDefinitionReference fdr = data[j].getValue();
					String fieldName = fdr.getName();					
					ESValue val = provider.getProperty(fieldName, fieldName.hashCode());					
					this.fieldDefinitionToAscii(out, rd, instances[i], val);
				}
			}
		}
		// Lists follow all the scalar fields, in inner-type order.
		TypeDefinition[] td = so.getInnerTypes();
		/*
		 * Because the records have been written already, are only interested 
		 * with the list types.
		 */
		for (int i = 0; i < so.getNumberInnerTypes(); i++)
		{			
			if (td[i] instanceof ListDefinition)
			{
				ListDefinition listDef = (ListDefinition)td[i];
				this.listToAscii(out, listDef, provider);
			}
		}
	}	
}
