package com.norlabex.pk.ecmas.extensions;

import FESI.Data.DatePrototype;
import FESI.Data.ESBoolean;
import FESI.Data.ESNull;
import FESI.Data.ESNumber;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Exceptions.TypeError;
import FESI.Interpreter.Evaluator;

import com.norlabex.api.common.xdr.GtXDRException;
import com.norlabex.api.snolist.GtMarshalInBuffer;
import com.norlabex.api.snolist.GtMarshalOutBuffer;
import com.norlabex.bpd.runtime.BusinessProcess;
import com.norlabex.common.bpd.base.BooleanField;
import com.norlabex.common.bpd.base.CharacterField;
import com.norlabex.common.bpd.base.DateField;
import com.norlabex.common.bpd.base.DecimalField;
import com.norlabex.common.bpd.base.EventDefinition;
import com.norlabex.common.bpd.base.FieldDefinition;
import com.norlabex.common.bpd.base.FloatField;
import com.norlabex.common.bpd.base.IntegerField;
import com.norlabex.common.bpd.base.ListDefinition;
import com.norlabex.common.bpd.base.NumberField;
import com.norlabex.common.bpd.base.ObjectField;
import com.norlabex.common.bpd.base.RecordDefinition;
import com.norlabex.common.bpd.base.RecordDefinitionReference;
import com.norlabex.common.bpd.base.RemoteObject;
import com.norlabex.common.bpd.base.RemoteParameter;
import com.norlabex.common.bpd.base.RemoteProcedure;
import com.norlabex.common.bpd.base.ServiceObject;
import com.norlabex.common.bpd.base.StringField;
import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.common.bpd.base.TypeDefinitionReference;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.common.IEvent;
import com.norlabex.pk.ecmas.common.IGtEvaluatorClient;
import com.norlabex.pk.ecmas.common.NavigationRequestInterrupt;
import com.norlabex.pk.ecmas.extensions.exceptions.ExceptionService;
import com.norlabex.pk.ecmas.extensions.serviceObject.DefaultRemoteObjectService;
import com.norlabex.pk.ecmas.extensions.serviceObject.IRemoteObjectService;
import com.norlabex.pk.ecmas.extensions.util.ListDefinitionPrototype;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * This is the object that represents an instance of a service object
 */

public abstract class RemoteObjectPrototype extends ObjectDefinitionPrototype {

    private static final long serialVersionUID = -5555822519179261788L;
    protected IGtEvaluatorClient kernelSession;
    private String currentMethod = "";
    /**
     * The 'Z' in this pattern is a quoted literal, not an offset pattern, so no zone is parsed
     * from or written into the text. Both constructors that take an evaluator set the zone to GMT,
     * and that setting decides how instants are read and written. The formatter is held per
     * instance and is not synchronized, so calls on one object must not overlap.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy'-'MM'-'dd'T'HH':'mm':'ss'.'SSS'Z'");
    protected long timeout = -1;
    protected int currentID = 0;
    protected IRemoteObjectService remoteObjectService;
    
    /**
     * A constructor used when creating objects in Java.
     * 
     * @param constructor
     * @param prototype
     * @param evaluator
     * @param arguments
     */
    public RemoteObjectPrototype(RemoteObjectConstructor constructor,ESObject prototype,Evaluator evaluator,ESValue [] arguments) throws EcmaScriptException {
        super(constructor, prototype, evaluator, arguments);
        // The default service can be replaced later through setRemoteObjectService.
        remoteObjectService = new DefaultRemoteObjectService(this);
        // The evaluator must implement IEcmascriptInterpreter; the other constructor instead
        // requires a GtEvaluator.
        kernelSession = ((IEcmascriptInterpreter) evaluator).getKernelSession();
        //Dates are exchanged in GMT
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT00"));
    }
    
    /**
     * A constructor used when creating the initial ROP.
     * 
     * @param prototype
     * @param evaluator
     */
    public RemoteObjectPrototype(ESObject prototype, Evaluator evaluator) {
        super(prototype, evaluator);
        remoteObjectService = new DefaultRemoteObjectService(this);
        kernelSession = ((GtEvaluator) evaluator).getKernelSession();
        //Dates are exchanged in GMT
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT00"));
    }
    
    /**
     * This leaves the kernel session and the service unset, and the date formatter keeps the
     * default zone.
     */
    public RemoteObjectPrototype() {
    }
    
    protected final RemoteObject getRemoteObjdef() {
       return (RemoteObject)getTypeDefinition();
    }
    
    public IGtEvaluatorClient getKernelSession() {
    	return kernelSession;
    }
    
    
    /**
     * Function: listToBuffer
     * This method takes a javascript listDefinition and translates it to the 
     * GtMarshalOutBuffer, using the recordToBuffer method to process every record. If the buffer has a standardizing method the parameters must be either numbers or strings.
     * 
     * @param out The buffer to which information must be written
     * @param listDef the list definition to translate
     * @param ldp the prototype of the list which contains the javascript values
     *  
     */
    private void listToBuffer(GtMarshalOutBuffer out, ListDefinition listDef,ListDefinitionPrototype ldp) throws EcmaScriptException {
        //listDefinition type has a vector containing a list of records
        ArrayList list =(ArrayList) ldp.toJavaObject();        
        // Wire layout is the record count followed by each record. Each record is written once,
        // with the list's first record type, as the reader expects.
        try {
            out.writeInt(list.size());
        } catch (GtXDRException e) {
            //Fire service exception
            fireErrorEvent(getObjdef().getName(),currentMethod,0,
                    e.getMessage());
        }
        //For each record of the list
        for(int j=0; j < list.size();j++){
            // switch from holder to prototype
            RecordDefinitionPrototype recDefPro = (RecordDefinitionPrototype)list.get(j);
            //For each possible records on the list
            for(int k = 0; k < listDef.getNumberRecordTypes();k++){
                RecordDefinitionReference rcdDefRef = listDef.getRecordType(k);
                RecordDefinition recordDef = rcdDefRef.getRecordDefinition();
                    recordToBuffer(out, recordDef, recDefPro);
                    break;
            } 
        }
    }

    /**
     * Function: recordToBuffer
     * This method takes a javascript recordDefinition and translates it to the 
     * GtMarshalOutBuffer, translating every field type. If the buffer has a standardizing method the parameters must be either numbers or strings.
     * 
     * @param out The buffer to which information must be written
     * @param recDef the recordDefinition associated with the prototype
     * @param recDefPro the prototype of that recordDefinition which contains 
     * 		  the values to be translated 
     */
    private void recordToBuffer(GtMarshalOutBuffer out,
            RecordDefinition recDef, RecordDefinitionPrototype recDefPro) throws EcmaScriptException {
    	
    	// Verify remote object definition contains matching inner class for recDef passed over
    	// add some sort of filter to avoid this for every call??
    	RecordDefinition remoteRecord = findCorrespondingRemoteRecord(recDef);
        RecordDefinition.InstanceFields instFields = 
            remoteRecord.getInstanceFields();
        //For each field of the record
        for (int i= 0;i < instFields.getNumberFields();i ++){
            String name = instFields.getField(i).getName();
            int nameHash = instFields.getField(i).getNameHash();
            FieldDefinition fd = instFields.getField(i);
            ESValue val = remoteObjectService.getValueFromRecord(recDefPro, name, nameHash, fd);
            fieldDefinitionToBuffer(out, fd, val);
        }
    }

	/**
	 * Method findCorrespondingRemoteRecord.
	 * @param recDef
	 * @return RecordDefinition
	 * Try to find the same RecordDefinition in the remote object definition class, so that field definitions are valid
	 * across objects (as opposed to Strings defined in BPD)
	 */
	private RecordDefinition findCorrespondingRemoteRecord(
			RecordDefinition recDef) {
		TypeDefinition [] innerTypes = getRemoteObjdef().getInnerTypes();
		RecordDefinition remoteRecord = null;
		// Matching is by name only. The remote object's inner record type with the same name is
		// returned; otherwise the result is null.
		for (int i = 0; remoteRecord == null && i < innerTypes.length; i++){
			if (innerTypes[i] instanceof RecordDefinition && recDef.getName().equals(innerTypes[i].getName())) {
				remoteRecord = (RecordDefinition)innerTypes[i];
			}
		}
		return remoteRecord;
	}

    /**Method: setOutputBuffer
     * This method translates every parameter of the procedure, using the
     * matching argument given to the method, into the buffer.
     * If the buffer has a standardizing method the parameters must be either 
     * numbers, strings or list Holders.
     * 
     * @param out the buffer to which the information must be sent.
     * @param proc the remote procedure being called.
     * @param arguments array of ESValues which are service object parameters considered by
     * 		  the function.
     */
    public void setOutputBuffer(GtMarshalOutBuffer out,
            RemoteProcedure proc,
            ESValue [] arguments) throws EcmaScriptException {
    	//Remember the procedure name for error reporting
        currentMethod = proc.getName();        
        RemoteParameter [] params = proc.getParameters();
        //Check if the parameters defined in the getManager are the same as the
        //parameters received
        if (params.length == arguments.length) {
            //For each parameter in the list
            for (int i = 0;i < params.length ;i++){
	            FieldDefinition value = params[i].getValue();
	            // Parameters are written positionally, so argument i must match parameter i.
	            fieldDefinitionToBuffer(out, value,arguments[i]);
            }//end for
        } else {
            //Fire service exception
            throw new EcmaScriptException(
                    "The method " + 
                    proc.getName()+
                    " expects " + params.length + " parameters and received " + 
                    arguments.length);
        }//end else
    }//end function setOutputBuffer
    
    /**
     * This function is called by the derived prototype call procedure
     * in order to send the arguments to the buffer. The first thing that
     * the method checks is whether the parameter sent is ListDefinition(Holder) or RecordDefinition(Holder).
     * 
     * @param out the marshalOutBuffer which will contain the values of the 
     *            record definition or list definition prototypes
     * @param td the list definition or record definition associated with the 
     * 			 definition prototypes
     * @param argument is the prototype which contains the values to be translated
     * 
     */
    private void typeDefinitionToBuffer(GtMarshalOutBuffer out, TypeDefinition td, ESValue argument) throws EcmaScriptException {
        if(td instanceof ListDefinition){
            ListDefinition listDef = (ListDefinition)td;
            ListDefinitionPrototype ldp = (ListDefinitionPrototype)argument;
            listToBuffer(out, listDef, ldp);
        } else {
            // We expect the argument to be a record.
            if(td instanceof RecordDefinition){
            	RecordDefinition recDef = (RecordDefinition)td;
            	RecordDefinitionPrototype recDefPro = (RecordDefinitionPrototype)argument;
                recordToBuffer(out, recDef, recDefPro);
            } else {
                // Other types are only logged, and nothing is written for this field.
                ShipsLog.out.asError("ROP002", td == null?"null":td.getClass().toString(), "Expected either a ListDefinition or a RecordDefinition but got a {0}");
            }
        }
    }//end typeDefinitionToBuffer

    /**Function: callProcedure
     * This is an abstract function which will be implemented by java client.
     * @param proc, is the information from the manager regarding the procedure
     * @param arguments, are the ESValues that the method will receive
     * @return the value which the getManager returns in the js.
     */
    public abstract ESValue callProcedure(RemoteProcedure proc, ESValue [] arguments) throws EcmaScriptException; 
    
    /**
     * Function setDatePrototypeToDate
	 * Method setDatePrototypeToDate.
	 * @param dp the prototype that we want to set
	 * @param d the date to store into the prototype
     * This method from the prototype created returns the value that has to be assigned
     * to the instance of the date prototype.  
     * 
     * @return the value result from calling setTime method of prototype Date
	 */
	private ESValue setDatePrototypeToDate(DatePrototype dp, Date d) throws EcmaScriptException {
		Calendar cal = Calendar.getInstance();
		cal.setTime(d);
		int field_count = 0;
		// Two passes over the fields: the first counts the set calendar fields, and the second
		// fills values and field indices into parallel arrays of exactly that size. The calendar
		// uses the default zone, not GMT.
		for (int i = 0; i < Calendar.FIELD_COUNT; i++){
			if (cal.isSet(i)) field_count++;
		}
		ESValue arguments[] = new ESValue[field_count];
		int fields[] = new int[field_count];
		field_count = 0;
		for (int i = 0; i < Calendar.FIELD_COUNT; i++){
			if (cal.isSet(i)) {
				arguments[field_count] = ESNumber.valueOf(cal.get(i));
				fields[field_count] = i;
				field_count++;
			}
		}
		return dp.setTime(arguments, fields);
	}

/**Function fieldDefinitionFromBuffer.
 * Since the field definition can be part of a ListDefinition or RecordDefinition type, This function
 * cannot be static, and returns the ESValue which is being generated. 
 * 
 *@param in the buffer where information will be read from, 
 *@param valueType Is the field definition that we are looking for in the buffer. 
 * 			Normally a parameter will be sent as a ESValue and in order to do that the received
 * 			parameter is an instance of the Field definition.
 * @param methodName String method that called this method. 
 * 			It can be called from the getProcedureResult method or the typeDefinitionFromBuffer method.
 *@param argument the ESValue that will be used to store the parameter from JS. 
 * 			It is used because in some cases the value of the ESvalue is a holder which can be set.
 *  
 */
    public ESValue fieldDefinitionFromBuffer(
            String methodName,
            GtMarshalInBuffer in,
            FieldDefinition valueType,
            ESValue argument) throws EcmaScriptException {
        // This overwrites the method name used in error reports for the rest of this call and any
        // later error.
        currentMethod = methodName;
        ESValue retval =null;
        try {
            // Branch order decides which reader runs when a field matches more than one type. A
            // type matching none reads nothing and returns null, which leaves the buffer position
            // unchanged.
            if (valueType instanceof IntegerField) {
                int intValue = in.readInt();
                // Any object argument must be a GTIntegerHolderPrototype. Only GtXDRException is
                // caught here, so any other object raises a ClassCastException to the caller.
                if(!(argument==null)&& argument instanceof ESObject){
                	GTIntegerHolderPrototype holder = (GTIntegerHolderPrototype)argument;
                	holder.setValue(intValue);
                	retval = argument;
                }else{
                    retval = ESNumber.valueOf(intValue);                	
                }
            } else if (valueType instanceof NumberField) {
                double floatValue = in.readDouble();  
               if(!(argument == null) && argument instanceof ESObject){
               	GTFloatHolderPrototype holder = (GTFloatHolderPrototype)argument;
               	holder.setValue(new Double(floatValue));
               	retval = argument;
               }else{
                    retval = ESNumber.valueOf(floatValue);                	
               }
            } else if (valueType instanceof FloatField) {
                double floatValue = in.readFloat();  
               if(!(argument == null) && argument instanceof ESObject){
               	GTFloatHolderPrototype holder = (GTFloatHolderPrototype)argument;
               	holder.setValue(new Double(floatValue));
               	retval = argument;
               }else{
                    retval = ESNumber.valueOf(floatValue);                	
               }
            } else if (valueType instanceof StringField) {
                String stringValue = in.readString();
                if (!(argument == null)) {
	                if(argument instanceof GTStringHolderPrototype){
	                	GTStringHolderPrototype holder = (GTStringHolderPrototype)argument;
	                	holder.setValue(stringValue);
	                	retval = argument;
	                }
                }
                // The buffer is always advanced past the string, so later fields stay aligned.
                if (retval == null) {
                	retval = new ESString(stringValue);                	
                }
            } else if (valueType instanceof ObjectField) {
            	ObjectField of = (ObjectField)valueType; 
            	TypeDefinitionReference tdr = of.getTypeDefinition();
            	TypeDefinition td = tdr.getTypeDefinition();
                retval = this.typeDefinitionFromBuffer(in, td,argument);
            } else if (valueType instanceof DateField) {
                // The date text is consumed before parsing, so a parse failure does not shift
                // later fields.
                String stringValue = in.readString();
                try {
					Date d = dateFormat.parse(stringValue);
					if (d == null){
						fireErrorEvent(getObjdef().getName(),currentMethod,0,
			            "Date returned ("+stringValue+") could not be parsed");
					} else {
						if(argument instanceof DatePrototype){
							retval = setDatePrototypeToDate((DatePrototype) argument, d);
						}else if (argument instanceof GTDateHolderPrototype){
		                	GTDateHolderPrototype dhp = (GTDateHolderPrototype)argument;
		                	dhp.setValue(getGtEvaluator().newDate(d));
		                	retval = argument;
		                }else if (argument == null){
		                	retval = getGtEvaluator().newDate(d);
		                }else{
							fireErrorEvent(getObjdef().getName(),currentMethod,0,"Need a Date object to return value to!");                
		                }
					}
				} catch (ParseException e) {
					fireErrorEvent(getObjdef().getName(),currentMethod,0,
				            "Could not convert " + stringValue + " to Date : " + e.getMessage());
				}
            } else if (valueType instanceof DecimalField) {
                String stringValue = in.readString();
				try {
					BigDecimal bd = new BigDecimal(stringValue);
					// With any argument other than a decimal or a decimal holder, the value is
					// read but null is returned.
					if(argument instanceof GTDecimalPrototype){
						GTDecimalPrototype dp = (GTDecimalPrototype)argument;
						dp.setValue(bd);
						retval = dp;
					}else if (argument instanceof GTDecimalHolderPrototype){
						GTDecimalHolderPrototype dhp = (GTDecimalHolderPrototype)argument;
						GTDecimalPrototype dp = new GTDecimalPrototype(getEvaluator());
						dp.setValue(bd);
						dhp.setValue(dp);
						retval = dp;
					}
				} catch (NumberFormatException e) {
					fireErrorEvent(getObjdef().getName(),currentMethod,0,
				            "Could not convert " + stringValue + " to GTDecimal : " + e.getMessage());
				}
            } else if (valueType instanceof BooleanField) {
                retval = ESBoolean.makeBoolean(in.readBoolean());
            } else if (valueType instanceof CharacterField) {
                retval = new ESString(String.valueOf(in.readChar()));
            } 
        } catch (GtXDRException e) {
            //Fire service exception
            fireErrorEvent(getObjdef().getName(),currentMethod,0,
                    e.getMessage());
        }
        return retval;
    }

    	/**Function typeDefinitionFromBuffer.
		 * It is called from the getProcedureResult or from the fieldDefinition method.
		 * If it is called from the getProcedureResult Method the method will add the reply to the 
		 * argument, returning the value. 
		 * If a Holder was used to the value would have been sent as a parameter and then the method will return the same holder;
		 * When called from the other method the returned value will be the ESValue associated.
		 * 
		 * The first thing that the method checks is whether the parameter sent is ListDefinition(Holder) 
		 * or RecordDefinition(Holder) to be able to call the appropriate method.
		 *
		 *@param in the buffer where information will be read from. 
		 *@param td, TypeDefinition of the record or list definition associated with the
		 * 			fields inside the definitions 
		 *@param argument the ESValue that will be used to store the parameter from JS. 
		 * 			It is used because in some cases the value of the Esvalue is a holder which can be set.
		 *  
		 */
    private ESValue typeDefinitionFromBuffer(
            GtMarshalInBuffer in,
            TypeDefinition td,
            ESValue argument) throws EcmaScriptException {
    	ESValue [] noArgs = new ESValue[0];
        if (td instanceof ListDefinition){
            ListDefinition ld = (ListDefinition)td;
            //if the argument is null it means that it is not a holder.
            ListDefinitionPrototype ldp = null;
            // A null argument means no holder was passed, so a fresh instance is created.
            // Otherwise the caller's object is filled in place and returned.
            if (argument == null){
            	GtEvaluator evaluator = (GtEvaluator)getEvaluator();
            	ldp = (ListDefinitionPrototype)evaluator.newInstance(td,noArgs);
            }else{
            	ldp = (ListDefinitionPrototype)argument;
            }
            return listFromBuffer(in, ld,ldp);
        }
        if (td instanceof RecordDefinition){
			
            RecordDefinition rd = (RecordDefinition)td;
            RecordDefinitionPrototype rdp = null;
            if (argument == null){
            	GtEvaluator evaluator = (GtEvaluator)getEvaluator();
            	rdp = (RecordDefinitionPrototype)evaluator.newInstance(td,noArgs);
            }else{
            	rdp = (RecordDefinitionPrototype)argument;
            }
            return recordFromBuffer(in, rd,rdp);
        }//end if
        // Any other type reads nothing from the buffer.
        return null;
    }//end typeDefinitionFromBuffer
    /**Function recordFromBuffer.
     * This method reads the fields of the record definition from the buffer into the
     * given record prototype, returning this prototype as ESValue when finished.
     * 
     * @param in is the buffer in which the method will find the value of the standard record,
     * 		  whose instance variables will be assigned with the record prototype. 
     * @param rd is the record definition associated with the definition of the record 
     * 		  prototype that will return the value. 
     * @param rdp is the record prototype whose fields are set.
     * 
     * @return ESValue is the prototype filled in.
     * 
     */
    private ESValue recordFromBuffer(GtMarshalInBuffer in, RecordDefinition rd,RecordDefinitionPrototype rdp) throws EcmaScriptException {
    	//Try to locate matching RecordDefinition in remote object definition so that fields are identical
    	RecordDefinition remoteRecord = findCorrespondingRemoteRecord(rd);
        RecordDefinition.InstanceFields fields = remoteRecord.getInstanceFields();

        //Get the number of fields associated with this record definition
        int numberOfFields = fields.getNumberFields();
        //For each of the fields, find the field in the current record prototype and set its value
        for (int i = 0; i < numberOfFields; i++){
            FieldDefinition fd = fields.getField(i);
            // The record's existing field value is passed in so that holders nested in records are
            // updated rather than replaced.
            ESValue value = remoteObjectService.getValueFromRecord(rdp, fd.getName(), fd.getNameHash(), fd);

            value = fieldDefinitionFromBuffer(currentMethod,in,fd, value);
            remoteObjectService.setValueOnRecordByName(rdp,fd.getName (),value);
        }

        return rdp;
    }

    /**Function listFromBuffer.
     * Method listFromBuffer
     * This Method converts the listdefinition into a prototype which is set on the field inside the 
     * service object definition.
     * 
     * @param in is the buffer from which the value will be extracted. 
     * @param ld is the list definition associated with the list definition prototype
     * 		  that will be created.
     * @param ldp is the list prototype which receives the records read from the buffer. 
     */
    private ESValue listFromBuffer(GtMarshalInBuffer in, ListDefinition ld,ListDefinitionPrototype ldp) throws EcmaScriptException {
    	int noOfRecords;
    	RecordDefinitionReference rdr;
    	RecordDefinition recordDefinitionFromSO;
    	RecordDefinitionReference rdrToCreate;
    	RecordDefinition recordDefinitionToCreate;
    	RecordDefinition.InstanceFields fields;
    	int noOfFields;
    	
        try {
            //buffer will provide the number of records in the list
            noOfRecords = in.readInt();
            ArrayList list = (ArrayList)ldp.toJavaObject();
            //the list must be cleared in order to add the new values.
            list.clear();
            rdr = ld.getRecordType(0);
            recordDefinitionFromSO = rdr.getRecordDefinition(); 
            // Records to create come from the list prototype's own definition
            ListDefinition typeDefinition = (ListDefinition)ldp.getConstructor().getTypeDefinition();
            rdrToCreate = typeDefinition.getRecordType(0);
            recordDefinitionToCreate = rdrToCreate.getRecordDefinition();
            
	        fields = recordDefinitionFromSO.getInstanceFields(); 
	        noOfFields = fields.getNumberFields();
	        GtEvaluator gtEvaluator = (GtEvaluator)getEvaluator();
	        ESValue [] noArgs = new ESValue[0];
            // Only record type 0 is used on both sides. Field j of the new instance is fetched by
            // index but read with the remote definition's j-th field type, so both record
            // definitions must list the same fields in the same order.
            for (int i = 0; i<noOfRecords; i++){
                RecordDefinitionPrototype rdp = (RecordDefinitionPrototype)gtEvaluator.newInstance(recordDefinitionToCreate, noArgs);
		        for (int j = 0; j < noOfFields; j++) {
                    ESValue value = rdp.getInstanceVariableValue(j);
                    FieldDefinition fd = fields.getField(j);
                    value = fieldDefinitionFromBuffer(currentMethod, in, fd, value);
                    remoteObjectService.setValueOnRecordByName(rdp,fd.getName(),value);

		        }
                
                list.add(i,rdp); 
            }
        } catch (GtXDRException e) {
            //Fire event related to service object exceptions
            fireErrorEvent(getObjdef().getName(),currentMethod,0,
                    e.getMessage());
        }
        return ldp;
    }

	/**
	 * Function : setDefaultValue
	 * If the object is a holder and hasn't received any value, it should return
	 * the default value instead of throwing an exception. So if the Holder is not
	 * null the object should return the same value.
	 * 
	 * @param object
	 * @param fieldDef
	 * @return the number value of the object, or zero if it is empty
	 * @throws EcmaScriptException
	 */
	private ESNumber setDefaultValue(ESObject object, FieldDefinition fieldDef) throws EcmaScriptException {
		ESNumber esNumber = null;
		ESValue tempValue = object.toESNumber();
		// An empty holder converts to ESNull. It is sent as 0 so the call can still go out.
		if (tempValue.equals(ESNull.theNull)){
			ShipsLog.out.asDebug("ROP000",fieldDef.getName(),"Empty Holder - Setting Default value on {0}");
			esNumber = ESNumber.valueOf(0L);
		}else{
			esNumber = (ESNumber)tempValue;
		}
		return esNumber;
	}

    /** Function: fieldDefinitionToBuffer
     * This method takes an output buffer and a fieldDefinition with a value, and places 
     * it into the buffer. If the buffer has a standardizing method the parameters must be either 
     * numbers, strings.
     * If the class extending the fieldDefinition is not part of the valid classes, an 
     * EcmaScriptException is thrown.
     * 
     * @param out GtMarshallOutBuffer where the field definition will output its value.
     * @param value the field definition value which will be translated.
     * @param argument The ESValue to be written for that field.
     * 
     * If a holder is used and the value is null, then the value is set to zero or empty string.
     */
    protected void fieldDefinitionToBuffer(GtMarshalOutBuffer out, FieldDefinition value, ESValue argument) throws EcmaScriptException {
        try {
            // A null or undefined argument fires an error event and writes nothing. A null field
            // definition writes nothing and fires nothing.
            if (value != null && !(argument instanceof ESUndefined) && 
            	!(argument instanceof ESNull)) {
                if (value instanceof IntegerField) {
                	ESNumber esNumber = null;
                	if (argument instanceof ESObject){
                		ESObject ob = (ESObject)argument;
                		esNumber = setDefaultValue(ob,value);
                	}else{
                		esNumber = (ESNumber) argument.toESNumber();
                	}
                    // Double.intValue truncates toward zero: 3.9 is sent as 3 and -3.9 as -3. NaN
                    // becomes 0, and values beyond the int range saturate at Integer.MAX_VALUE or
                    // MIN_VALUE.
                    Double d = new Double(esNumber.doubleValue());
                    out.writeInt(d.intValue()); //what's the best way to convert this???
                } else if (value instanceof BooleanField) {
                    out.writeBoolean(((ESBoolean)argument).booleanValue());
                } else if (value instanceof FloatField) {
                	ESNumber esNumber = null;
                	if (argument instanceof ESObject){
                		ESObject ob = (ESObject)argument;
                		esNumber = setDefaultValue(ob,value);
                	}else{
                		esNumber = (ESNumber) argument.toESNumber();
                	}
                    Double d = new Double(esNumber.doubleValue());
                    // Narrowing to float drops precision; for example, 0.1 is sent as
                    // 0.100000001490116.
                    out.writeFloat(d.floatValue());
                } else if (value instanceof StringField) {
                	ESString esString = null;
                	if (argument instanceof GTStringHolderPrototype){
                		ESValue tempValue = argument.toESString();
						if (tempValue.equals(ESNull.theNull)){
							ShipsLog.out.asDebug("ROP000",value.getName(),"Empty Holder - Setting Default value on {0}");
							esString = new ESString("");
						}else{
                			esString = (ESString)argument.toESString();
						}
                	}else if (argument instanceof ESObject){
                		ESObject ob = (ESObject)argument;
                		esString = (ESString)ob.toESPrimitive();
                	}else{
                		esString = (ESString)argument.toESString();
                	}
                
                    out.writeString(esString.toString());
                } else if (value instanceof NumberField) {
                	ESNumber esNumber = null;
                	if (argument instanceof ESObject){
                		ESObject ob = (ESObject)argument;
                		esNumber = setDefaultValue(ob,value);
                	}else{
                		esNumber = (ESNumber) argument.toESNumber();
                	}
                    out.writeDouble(esNumber.doubleValue());
                } else if (value instanceof CharacterField) {
                    // Only the first character is sent. An empty string, like a null one, fires an
                    // error event.
                    String chars = ((ESString)argument).toString();
                    if (chars.length() == 0) {
                        fireErrorEvent(getObjdef().getName(),currentMethod,0,"Cannot pass empty " + value.getName());
                    } else {
                        out.writeChar(chars.charAt(0));
                    }
                } else if (value instanceof DateField) {
                	Date date = null;
                	if (argument instanceof DatePrototype){
                		date = (Date)((DatePrototype)argument).toJavaObject();
                	}else if (argument instanceof GTDateHolderPrototype){
                		date = (Date)((GTDateHolderPrototype)argument).getValue();
                	}else{
                		// Any other argument is parsed as text with the default-locale date-time
                		// format. A ParseException becomes an error event below.
                		date = DateFormat.getDateTimeInstance().parse(argument.toString());
                	}
                	if (date == null){
						fireErrorEvent(getObjdef().getName(),currentMethod,0,"Could not convert to date parameter " + value.getName());
                	}else{
                    	String stringDate = dateFormat.format(date);
                    	out.writeString(stringDate);
                	}            	
                } else if (value instanceof ObjectField) {
                	ObjectField of = (ObjectField)value;
                	TypeDefinitionReference tdr = of.getTypeDefinition();
                	TypeDefinition td = tdr.getTypeDefinition();
                	this.typeDefinitionToBuffer(out, td, argument);                	
                } else if (value instanceof DecimalField) {
                	BigDecimal bd = null;
                	if (argument instanceof GTDecimalPrototype){
                		bd = (BigDecimal)((GTDecimalPrototype)argument).toJavaObject();
                	}else{
                		bd = new BigDecimal(argument.toString());
                	}
                	// BigDecimal.toString may use exponent form; for example, a value built from
                	// "1E+3" is sent as "1E+3", not "1000".
                	out.writeString(bd.toString());
                }
                else {
                   // An unknown field type throws directly instead of firing an error event.
                   throw new EcmaScriptException("Unrecognised field type in " +
                                  getObjdef().getName()+ "." + 
                                  currentMethod + "("+value.getName()+")" );
                }
            //if the argument is null or undefined, an error event is fired.
            } else if (value != null){
				fireErrorEvent(getObjdef().getName(),currentMethod,0,"Cannot pass null " + value.getName());                
            }
        } catch (GtXDRException e) {
            fireErrorEvent(getObjdef().getName(),currentMethod,0,e.getMessage());
         } catch (ClassCastException e) {
            fireErrorEvent(getObjdef().getName(),currentMethod,0,
                                           "Did not expect "+value.getName()+": "+e.getMessage());
        } catch (ParseException e) {
			fireErrorEvent(getObjdef().getName(),currentMethod,0,"Could not convert to date parameter " + value.getName() + ": " + e.getMessage());
		} catch (NumberFormatException e) {
			fireErrorEvent(getObjdef().getName(),currentMethod,0,"Could not convert to decimal parameter " + value.getName() + ": " + e.getMessage());
		}
        
    }//end function fieldDefinitionToBuffer

    /**Function getProcedureResult
     * This method extracts the result from the buffer according to the procedure defition request. 
     * @param in the buffer where the information will be read from 
     * @param proc remoteProcedure definition specified in the getManager, in order to read the information.
     * @param args the EcmaScript Values with which the getManager was called
     */
    public ESValue getProcedureResult(
            GtMarshalInBuffer in,
            RemoteProcedure proc,
            ESValue [] args)
            throws EcmaScriptException {
        currentMethod = proc.getName();
        ESValue retval = ESUndefined.theUndefined;
        FieldDefinition result = proc.getResult();
        if (result != null) {
            // No argument is passed, so results come back as new values rather than into a
            // holder.
            retval = fieldDefinitionFromBuffer(currentMethod,in,result,null);
        }//end if
        // Reply layout: the result comes first if there is one, then every parameter with
        // direction 1 or 2, in declaration order. This must mirror the writer and match isOneWay.
        // args must have at least as many entries as the procedure has parameters, and each
        // read-back entry is replaced in the array.
        RemoteParameter [] rp = proc.getParameters();
        //Only parameters with direction 1 or 2 are read back from the buffer.
        for(int i = 0; i < rp.length;i++){
            if(rp[i].getDirection() == 1 || rp[i].getDirection() == 2){
                ESValue returnedValue = fieldDefinitionFromBuffer(currentMethod,in,rp[i].getValue(),args[i]);
                //the parameter must be set ............optional for the case on which we are not directly setting it.
                //For the case on which we have a parameter which is a clone, we need to set it back on the array.
                args[i] = returnedValue;
            }
        }
        return retval;
    }
/**Method isOneWay.
 * This method determines whether a procedure is just one way or not by checking 
 * the direction of the parameters or the return parameter.
 * 
 * @param proc the remote procedure to be considered.
 * @return boolean true if the procedure is oneway, false otherwise
 * 
 */
    public static boolean isOneWay(RemoteProcedure proc){
        if (proc.getResult() != null){
            return false;
        }
        int numberParameters = proc.getNumberParameters();
        for(int i = 0; i < numberParameters;i++){
            RemoteParameter param = proc.getParameter(i);
            int direction = param.getDirection();
            // any parameter returned to the caller makes the procedure two way
            if(direction == 1){
                return false;
            }
            else if(direction == 2){
               return false;
           }
        }
        return true;
    }
    
    protected EventDefinitionPrototype createSOErrorEvent(
    		String className,
			String methodName,
			int methodID,
			String reason) {
		// The SOError event type must exist in the business process's events package. Without it,
		// no event is built and errors are only logged.
		EventDefinition soError = (EventDefinition) BusinessProcess.getBusinessProcess().getEventsPackage().findPackageEntryTypeDef("SOError");
		EventDefinitionPrototype soErrorEvent = null;
		try {
			soErrorEvent = (EventDefinitionPrototype) getGtEvaluator().newInstance(soError, null);
		} catch (EcmaScriptException e) {
			ShipsLog.out.asError(e.getMessage());
		}
		if (soErrorEvent != null){
			setErrorFields(soErrorEvent,className,methodName,methodID,reason);
			// The event is tied to the process that made the call so it is delivered there.
			soErrorEvent.setProcess(kernelSession.getCallingEcmaProcess());
			return soErrorEvent;
		}
		ShipsLog.out.asError("Could not find SOError in list of events");
		return null;
	}
    
	private void setErrorFields(EventDefinitionPrototype soErrorEvent, String className, String methodName, int methodID, String reason) {
		soErrorEvent.setField("className", new ESString(className));
		soErrorEvent.setField("methodName", new ESString(methodName));
		soErrorEvent.setField("methodID", ESNumber.valueOf(methodID));
		soErrorEvent.setField("reason", new ESString(reason));
	}
    
    protected void fireErrorEvent(
    		String className,
			String methodName,
			int methodID,
			String reason) {
    	ShipsLog.out.asTrace("ROP001",className+"."+methodName,reason,"Service object error method {0} : {1}");
        IEvent soErrorEvent = createSOErrorEvent(className, methodName, methodID,reason);
        // An interrupt is thrown only when the SOError event could be built. If creation fails,
        // this method returns normally and the caller carries on with the conversion it was doing.
        if(soErrorEvent != null){
            // Interrupt the execution flow and pass the event in
            throw new NavigationRequestInterrupt(reason,soErrorEvent);
        }
    }

	/**
	 * Method getServiceObjdef.
	 * @return ServiceObject
	 */
	protected final ServiceObject getServiceObjdef() {
		return (ServiceObject)getTypeDefinition();
	}
	
	public long getTimeout() {
		return timeout;
	}
	public void setTimeout(long aTimeout){
	     timeout = aTimeout;	
	}

	public int getCurrentID() {
		return currentID;
	}
	public void setCurrentID(int aCurrentID){
	     currentID = aCurrentID;	
	}

	/**
	 * Method setRemoteObjectService.
	 * @param provider
	 */
	public void setRemoteObjectService(IRemoteObjectService provider) {
		remoteObjectService = provider;		
	}
	
	/**
	 * Method getRemoteObjectService.
	 * @return IRemoteObjectService
	 */
	public IRemoteObjectService getRemoteObjectService() {
		return remoteObjectService;
	}
	@Override
	public void freeze() throws TypeError {
		ExceptionService.throwCannotBeFrozen();
	}
}
