package com.norlabex.pk.nav;

import FESI.Data.ESBoolean;
import FESI.Data.ESNull;
import FESI.Data.ESNumber;
import FESI.Data.ESString;
import FESI.Data.ESValue;

import com.norlabex.common.bpd.base.BooleanField;
import com.norlabex.common.bpd.base.CharacterField;
import com.norlabex.common.bpd.base.DateField;
import com.norlabex.common.bpd.base.DecimalField;
import com.norlabex.common.bpd.base.FieldDefinition;
import com.norlabex.common.bpd.base.FloatField;
import com.norlabex.common.bpd.base.IntegerField;
import com.norlabex.common.bpd.base.NumberField;
import com.norlabex.common.bpd.base.StringField;
import com.norlabex.common.comms.IProcessEngineValues;
import com.norlabex.common.comms.ProcessEngineValueException;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;

import java.util.StringTokenizer;

/**
 * Represents the parameters passed into the process kernel
 * from the process engine
 * The format expected is :
 * paramname=paramvalue<item seperator>paramname1=paramvalue2<item seperator>...
 * Note: all parameters are parsed, not just those
 * declared for the tree.
 */
public class StringProcessEngineParams implements IProcessEngineValues {

  private static final long serialVersionUID = 7410893827079225019L;

  //The item 4 seperator character
  private static String DELIMITER = new String(new byte[]{(byte) 28});

  protected String[] names;
  protected String[] values;
  private final IEcmascriptInterpreter evaluator;



  /**
   * Construct from the params and evaluator to use for evaluation
   */
  public StringProcessEngineParams(String initialParameters, IEcmascriptInterpreter ev) {
    
    evaluator = ev;

    // A null string gives zero parameters; empty items between adjacent delimiters are skipped by
    // StringTokenizer.
    StringTokenizer tokenizer = new StringTokenizer(initialParameters==null?"":initialParameters,DELIMITER);
    int numToks = tokenizer.countTokens();
    names = new String[numToks];
    values = new String[numToks];
    for (int i=0; i<numToks; i++){
      String value = tokenizer.nextToken();
      // Splits at the first "=", so "a=b=c" gives name "a" and value "b=c"; an item without "="
      // throws StringIndexOutOfBoundsException.
      names[i] = value.substring(0,value.indexOf("="));
      values[i] = value.substring(value.indexOf("=")+1);

    }



  }



  // See IProcessEngineValues
  public String[] getNames() {

    return names;

  }

  /**
   * Get the value of the parameter a index, translating into an ECMAScript value
   * Possible return types are:
   * ESString, ESBoolean, ESNumber, ESDate, ESNull. If the parameter value cannot be evaluated as an
   * appropriate type then the parameter field type has been wrongly set up the kernel
   */
  public ESValue getValue(int i, FieldDefinition fieldDefinition) throws ProcessEngineValueException {

    ESValue res = null;
    String value = null;

    // Also reached for unknown names, since getIndex returns values.length + 1.
    if (i>=values.length)
      //Just return NULL here, which is logical...
      return ESNull.theNull;

    try{
      value=values[i];
      if(values[i] == null) {
        res = ESNull.theNull;
      }else if(fieldDefinition instanceof IntegerField || fieldDefinition instanceof NumberField
               || fieldDefinition instanceof FloatField || fieldDefinition instanceof DecimalField) {
        // All numeric field kinds become doubles; "12" gives 12.0, and unparsable text is reported
        // as a ProcessEngineValueException.
        res = ESNumber.valueOf(Double.valueOf(value).doubleValue());
      }else if(fieldDefinition instanceof StringField) {
        res = new ESString(value);
      }else if(fieldDefinition instanceof CharacterField) {
        // Only the first character is kept, so "abc" gives "a"; an empty value gives null.
        if(value.length() > 0)
          res = new ESString(value.substring(0, 1));
        else
          res = ESNull.theNull;
      }else if(fieldDefinition instanceof BooleanField){
        // Anything other than "true", ignoring case, gives false, so "yes" gives false.
        res = ESBoolean.makeBoolean(Boolean.valueOf(value));
      }else if(fieldDefinition instanceof DateField){
        res = evaluator.newDate(value);
      }
    }catch (Exception e){
      throw new ProcessEngineValueException("Dont know how to translate "+value+" to the initial parameter type: "+fieldDefinition.getName());
    }
    // Reached when the field definition matches none of the handled types.
    if (res==null )
      throw new ProcessEngineValueException("Dont know how to translate "+value+" to the initial parameter type: "+fieldDefinition.getName());

    return res;

  }

   /**
   * Not used here
   */
  public void setErrorString(String theError) {
    throw new UnsupportedOperationException("StringProcessEngineParams is only used for parameters. Not results");
  }

  /**
   * Not used here
   */
  public String getErrorString(){
    throw new UnsupportedOperationException("StringProcessEngineParams is only used for parameters. Not results");
  }



  /**
   * Get the values of the parameter called name, translating into an ECMAScript value.
   * Possible return types are:
   * ESString, ESBoolean, ESNumber, ESDate, ESNull. If the parameter value cannot be evaluated as an
   * appropriate type then the parameter field type has been wrongly set up the kernel
   */
  public ESValue getValue(String name, FieldDefinition fieldDefn) throws ProcessEngineValueException {
    return getValue (getIndex(name),fieldDefn);

  }

  /**
   * Find the index of the named parameter. Returns the first that matches name.
   */
  private int getIndex(String name){
     for (int i =0; i<names.length; i++)
       if (names[i].equals(name))
         return i;
     //Out of range, so getValue yields null
     return values.length+1;
  }

}
