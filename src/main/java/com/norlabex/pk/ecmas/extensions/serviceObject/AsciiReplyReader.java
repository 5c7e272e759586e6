/*
 * Decodes a fixed-width ASCII reply from GtMarshalAsciiIn into ECMAScript values on a service
 * object. getAsciiReply walks the instance fields in definition order. It sends each ObjectField
 * named like an inner ListDefinition to listFromAscii, and decodes every other field with
 * getFieldDefinitionFromAscii, using the width of the RemoteData of the same name. The input is
 * one sequential stream, so reads must follow the definition order exactly. Each value is stored
 * back through IRemoteObjectService at its field's index.
 */
package com.norlabex.pk.ecmas.extensions.serviceObject;

import FESI.Data.ESBoolean;
import FESI.Data.ESNull;
import FESI.Data.ESNumber;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.api.snolist.GtMarshalAsciiIn;
import com.norlabex.api.snolist.GtMarshalException;
import com.norlabex.common.bpd.base.BooleanField;
import com.norlabex.common.bpd.base.CharacterField;
import com.norlabex.common.bpd.base.FieldDefinition;
import com.norlabex.common.bpd.base.FloatField;
import com.norlabex.common.bpd.base.IntegerField;
import com.norlabex.common.bpd.base.ListDefinition;
import com.norlabex.common.bpd.base.NumberField;
import com.norlabex.common.bpd.base.ObjectField;
import com.norlabex.common.bpd.base.RecordDefinition;
import com.norlabex.common.bpd.base.RecordDefinitionReference;
import com.norlabex.common.bpd.base.RemoteData;
import com.norlabex.common.bpd.base.RemoteRecord;
import com.norlabex.common.bpd.base.ServiceObject;
import com.norlabex.common.bpd.base.StringField;
import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.pk.ecmas.extensions.RecordDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.util.ListDefinitionPrototype;

public class AsciiReplyReader {

	/**
	 * One shared empty argument array is passed to newInstance for every list record.
	 */
	private static ESValue[] noArgs = new ESValue[0];
	
	
	/** Reads an ascii reply into the instance fields and lists of the request handler's service object */
	public static void getAsciiReply(GtMarshalAsciiIn in, IRemoteObjectService requestHandler) 
	throws EcmaScriptException, GtMarshalException, ServiceObjectException 
	{ 

		ServiceObject serviceObject = requestHandler.getServiceObjdef();
		RemoteData[] remoteDatas = serviceObject.getRemoteDatas();
		FieldDefinition[] fieldDefs = serviceObject.getInstanceFields().getFields();
		
		int i=0;  // yes, use the 'i' outside the scope so catch can see last value of i
		try {
			for ( ; i<fieldDefs.length; i++) {
					
				if (fieldDefs[i] instanceof ObjectField) {
					
					// All inner types are checked, so a list whose name matches the field is read,
					// while an ObjectField with no matching list reads nothing from the stream.
					for (int j=0; j < serviceObject.getNumberInnerTypes();j++ ) {
						TypeDefinition td = serviceObject.getInnerType(j);
						if ((td instanceof ListDefinition) && (td.getName().equals(fieldDefs[i].getName()))) {
							ListDefinitionPrototype val = listFromAscii(in, (ListDefinition)td, requestHandler);	
							requestHandler.setListValue(i, val);
						}
					}
				}
				else {
			    	
			    	// Look up the RemoteData that corresponds to the field name. 
	            	RemoteData remoteData = null;
	            	
		        	// There is no break, so with several RemoteData of this name the last one
		        	// wins, and with none remoteData stays null.
		        	for (int j=0; j<remoteDatas.length; j++) {
		        		String dataName = remoteDatas[j].getValue().getName();
		        		if (dataName.equals( fieldDefs[i].getName()) ) { 
		        			remoteData = remoteDatas[j];
		        		}
		        	} 
		        	
			        // Once we have a corresponding FieldDefinition and RemoteData, we can convert the 
	                // reply buffer into an ECMAScript primitive value.
			        ESValue val = null;
			
		        	val = getFieldDefinitionFromAscii(in, fieldDefs[i], remoteData);
		        	requestHandler.setInstanceVariableValue(i, val);
				}
			}
		}
		catch (GtMarshalException e ) {
			// we need to add more information into the Exception
			GtMarshalException gtMarshalException = new GtMarshalException(fieldDefs[i].getName() + ": " + e.getMessage());
			throw gtMarshalException;
		}

	}

	
	
	private static ListDefinitionPrototype listFromAscii(
	   GtMarshalAsciiIn in,
	   ListDefinition listDef,
	   IRemoteObjectService requestHandler) 
	throws EcmaScriptException, GtMarshalException
	{ 
		 GtEvaluator gtEvaluator = requestHandler.getEvaluator();
		 ListDefinitionPrototype listVal = requestHandler.getList(listDef.getName());
		 // The list is emptied first so that records from an earlier reply are not kept alongside
		 // this reply's records.
		 listVal.clear();
		 
		 int listLength = 0;
		 
		 try {
		    // An unreadable count is passed on to the caller rather than read as an empty list.
		    listLength = in.readInt(4);
		 }
		 catch (GtMarshalException e ) {
			 // an unreadable list length leaves the list empty and is passed on
	       throw e;
		 }
	   
	      // Only the first record type of the list definition describes every element of the list.
	      RecordDefinitionReference rdr = listDef.getRecordType(0);
		  RecordDefinition rd = rdr.getRecordDefinition();
	      FieldDefinition[] fieldDefs = rd.getInstanceFields().getFields();
	      
	      // Records follow the count back to back, so a count of 2 with three fields per record
	      // reads six values after the count.
	      for (int k=0; k < listLength; k++) {
	    	 RecordDefinitionPrototype rdp = (RecordDefinitionPrototype) gtEvaluator.newInstance(rd, noArgs);
	    	 for (int m = 0; m < fieldDefs.length; m++) {
	    		 // Widths come from the record's m-th RemoteData, so its data entries must line up
	    		 // one-to-one with its instance fields.
	    		 ESValue val = getFieldDefinitionFromAscii(in, fieldDefs[m], ((RemoteRecord)rd).getData(m));
	    		 rdp.setInstanceVariableValue(m, val);
	    	 }
	    	 listVal.add(rdp);

	      }
	    
	      return listVal;
	}


/**
 * Reads one value of width data.getFieldLength() and converts it by the field's class. Integer,
 * float and number fields become ESNumber, booleans become ESBoolean, and strings become ESString,
 * or ESNull when the reader returns null. A character becomes a one-character ESString. The first
 * matching branch wins, and a null fieldDef or any other field class reads nothing from the stream
 * and returns null.
 */
public static  ESValue getFieldDefinitionFromAscii(GtMarshalAsciiIn in, FieldDefinition fieldDef, RemoteData data) throws  GtMarshalException
{
    
	 int length = data.getFieldLength();
	 	 
     ESValue val = null;
        if (fieldDef != null) {
            if (fieldDef instanceof IntegerField) {
                    val = ESNumber.valueOf(in.readInt(length));

            } else if (fieldDef instanceof BooleanField) {
            	val = ESBoolean.makeBoolean(in.readBoolean(length));
   
            } else if (fieldDef instanceof FloatField) {
             	
                val = ESNumber.valueOf(in.readFloat(length));
                
            } else if (fieldDef instanceof StringField) {
            	String str = in.readString(length);
            	if (str == null) {
                    val = ESNull.theNull;
            	}
            	else {
            	  val = new ESString(str);
            	}
                
            } else if (fieldDef instanceof NumberField) {
             	
                val = ESNumber.valueOf(in.readDouble(length));
                
            } else if (fieldDef instanceof CharacterField) {
             	
            	// treat char as a one length string
    		 	val = new ESString(in.readChar(length) + "");
                
            }
        }
	        
		return val;
	}

}
