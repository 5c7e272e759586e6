/*
 * Backs a script object whose fields follow a COBOL copybook layout described by a CopybookObject
 * type definition. Scripts call encode to get the record as an escaped string of bytes in the
 * copybook's encoding, and decode to fill the fields from such a string. Both hand this object to
 * CopybookFormatter, which calls the ICobolCopybookObject methods here to read or write each field
 * by index. Those callbacks map field indexes to pictures, table sizes and DEPENDING ON counters,
 * and convert between script values and BigDecimal or String.
 */
package com.norlabex.pk.ecmas.extensions.io;

import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.CopybookObject;
import com.norlabex.common.bpd.base.CopybookPic;
import com.norlabex.common.bpd.base.CopybookTable;
import com.norlabex.common.bpd.base.FieldDefinition;
import com.norlabex.common.bpd.base.FieldDefinitionReference;
import com.norlabex.common.bpd.base.IntegrationObject;
import com.norlabex.common.bpd.base.ObjectField;
import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.common.cobol.CopybookFormatter;
import com.norlabex.common.cobol.CopybookOptions;
import com.norlabex.common.cobol.CopybookPicture;
import com.norlabex.common.cobol.ICobolCopybookObject;
import com.norlabex.common.cobol.MixedInputStream;
import com.norlabex.common.cobol.MixedOutputStream;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.IEcmascriptType;
import com.norlabex.pk.ecmas.extensions.GTDecimalPrototype;
import com.norlabex.pk.ecmas.extensions.ObjectDefinitionPrototype;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.StringTokenizer;

public class CobolCopybookPrototype extends ObjectDefinitionPrototype implements ICobolCopybookObject
{

  private static final long serialVersionUID = 4487812326828325836L;

  public CobolCopybookPrototype(CobolCopybookConstructor constructor, ESObject prototype, Evaluator evaluator, ESValue[] arguments) throws EcmaScriptException
  {
    super(constructor, prototype, evaluator, arguments);
  }

  public CobolCopybookPrototype(ESObject prototype, Evaluator evaluator)
  {
    super(prototype, evaluator);
  }

  /**
   * Every copybook lookup below goes through this cast, so the type definition must be a
   * CopybookObject.
   */
  protected final CopybookObject getCopybookObjdef()
  {
    return (CopybookObject) getTypeDefinition();
  }

  public ESValue callInstanceBuiltInMethod(Evaluator evaluator, ESObject target, String functionName, int hash, ESValue arguments[]) throws EcmaScriptException
  {

    // The copybook-specific methods are tried first, and a null result means the call was not
    // handled here and passes to the superclass. That fallback also happens for decode when it is
    // not called with exactly one string argument.
    ESValue retval = callInstanceBuildInMethod(functionName, hash, arguments);

    if (retval == null)
      retval = super.callInstanceBuiltInMethod(evaluator, target, functionName, hash, arguments);

    return retval;
  }

  private String encode() throws EcmaScriptException
  {
    try
    {
      ByteArrayOutputStream baOut = new ByteArrayOutputStream();
      // Text fields are written in the copybook's own encoding, so the bytes only decode correctly
      // with that same encoding.
      MixedOutputStream out = new MixedOutputStream(baOut, getEncoding());
      CopybookOptions options = new CopybookOptions();
      options.truncbin = getTruncBinOption();

      CopybookFormatter.formatToWriter(this, 1, out, options);
      // The stream is closed before toByteArray so that the array is taken only after all writing
      // has finished.
      out.close();
      byte[] bytes = baOut.toByteArray();

      // The raw bytes are escaped into a string so they can travel as a script string value;
      // decode reverses this with unescapeBytesFromString.
      return CopybookFormatter.escapeBytesToString(bytes);

    }
    catch (UnsupportedEncodingException uee)
    {
      // UnsupportedEncodingException is a subclass of IOException, so its handler must come before
      // the IOException one to be reachable.
      throw new EcmaScriptException("Unsupported Encoding \"" + getEncoding() + "\" whilst encoding copybook", uee);
    }
    catch (IOException e)
    {
      throw new EcmaScriptException("IO Exception occurred whilst encoding copybook", e);
    }
    catch (NumberFormatException nfe)
    {
      // One source is getDecimalField, which throws with the object, field index and text when a
      // field holds non-numeric text. Only the message is kept here.
      throw new EcmaScriptException("Number Format Exception : " + nfe.getMessage());
    }
  }

  private void decode(String str) throws EcmaScriptException
  {
    try
    {
      byte[] bytes = CopybookFormatter.unescapeBytesFromString(str);
      ByteArrayInputStream baIn = new ByteArrayInputStream(bytes);
      MixedInputStream in = new MixedInputStream(baIn, getEncoding());
      CopybookOptions options = new CopybookOptions();
      options.truncbin = getTruncBinOption();
      // Decode also passes the trimStrings option, which encode does not set.
      options.trimStrings = getTrimStringsOption();

      CopybookFormatter.parseFromReader(in, this, 1, options);
      in.close();

    }
    catch (IOException e)
    {
      throw new EcmaScriptException("IO Exception occurred whilst decoding copybook", e);
    }
  }

  protected ESValue callInstanceBuildInMethod(String functionName, int hash, ESValue[] arguments) throws EcmaScriptException
  {
    // Stays null for any name other than decode or encode, which tells callInstanceBuiltInMethod
    // to fall back to the superclass.
    ESValue retval = null;
    if (hash == IntegrationObject.esIMdecodeHash && functionName.equals("decode"))
    {
      if (arguments.length == 1 && arguments[0] instanceof ESString)
      {
        ESString param = (ESString) arguments[0];
        String str = param.toString();
        decode(str);
        // The script gets null back; the decoded result lives in this object's fields.
        retval = ESNull.theNull;
      }
    }
    else if (hash == IntegrationObject.esIMencodeHash && functionName.equals("encode"))
    {
      retval = new ESString(encode());
    }

    return retval;
  }

  /**
   * @see com.norlabex.common.cobol.ICobolCopybookObject#getNumberFields()
   */
  public int getNumberFields()
  {
    CopybookObject co = getCopybookObjdef();
    // A copybook with no instance fields reports 0 rather than failing.
    return co.getInstanceFields() == null ? 0 : co.getInstanceFields().getNumberFields();
  }

  /**
   * @see com.norlabex.common.cobol.ICobolCopybookObject#getPictureForField(int)
   */
  public CopybookPicture getPictureForField(int fieldIndex)
  {
    CopybookObject co = getCopybookObjdef();
    // Pictures are stored apart from fields and matched on their own index, so a field with no
    // matching picture yields null.
    CopybookPic cp = findIndexInPicArray(co, fieldIndex);
    if (cp != null)
      return (CopybookPicture) cp.getParsed();
    return null;
  }

  /**
   * @see com.norlabex.common.cobol.ICobolCopybookObject#getOccursSize(int)
   */
  public int getOccursSize(int fieldIndex)
  {
    CopybookObject co = getCopybookObjdef();
    FieldDefinition fd = co.getInstanceFields().getField(fieldIndex);
    // Only an object field whose type is a CopybookTable has an OCCURS count. Any other field
    // counts as a single occurrence, so the result is 1.
    if (fd instanceof ObjectField)
    {
      ObjectField ofd = (ObjectField) fd;
      TypeDefinition td = ofd.getTypeDefinition().getTypeDefinition();
      if (td instanceof CopybookTable)
      {
        CopybookTable ct = (CopybookTable) td;
        return ct.getOccursSize();
      }
    }
    return 1;
  }

  public boolean isVariableLength(int fieldIndex)
  {
    CopybookObject co = getCopybookObjdef();
    FieldDefinition fd = co.getInstanceFields().getField(fieldIndex);
    if (fd instanceof ObjectField)
    {
      ObjectField ofd = (ObjectField) fd;
      TypeDefinition td = ofd.getTypeDefinition().getTypeDefinition();
      if (td instanceof CopybookTable)
      {
        CopybookTable ct = (CopybookTable) td;
        // The table is variable only when it names a DEPENDING ON field with a non-empty name; a
        // reference with an empty name counts as fixed length.
        return ct.getDependingOn() != null && !"".equals(ct.getDependingOn().getName());
      }
    }
    return false;
  }

  private CopybookPic findIndexInPicArray(CopybookObject co, int fieldIndex)
  {
    // Linear search through the pictures for the one matching the field.

    for (int i = 0; i < co.getNumberPictures(); i++)
    {
      CopybookPic p = co.getPicture(i);
      if (p.getIndex() == fieldIndex)
        return p;
    }

    return null;
  }

  private CobolCopybookPrototype getDependsOnObject(ICobolCopybookObject rootObject, CopybookTable ct, String nameForError) throws EcmaScriptException
  {

    // The path is dot-separated and starts at the root record. For example, "HEADER.COUNTS" reads
    // root.HEADER and then its COUNTS property, and the object reached last holds the counter.
    // With no path, the root itself holds it.
    String dependingPath = ct.getDependingPath();
    CobolCopybookPrototype currentObj = (CobolCopybookPrototype) rootObject;

    if (dependingPath != null)
    {

      StringTokenizer st = new StringTokenizer(dependingPath, ".");

      while (st.hasMoreTokens())
      {
        String fieldName = st.nextToken();

        ESValue esv = currentObj.getProperty(fieldName, fieldName.hashCode());

        // Each step must land on a nested copybook object. An undefined or plain value stops the
        // walk with an exception that names the copybook and the field.
        if (!(esv instanceof CobolCopybookPrototype))
          throw new EcmaScriptException("Internal ERROR IN DEPENDS ON Clause within Copybook " + nameForError + " and a variable named " + fieldName);

        currentObj = (CobolCopybookPrototype) esv;
      }
    }

    return currentObj;
  }

  /**
   * Uses the same ObjectField to CopybookTable check as getOccursSize, but returns the table
   * itself, or null for a non-table field.
   */
  private CopybookTable getTableDescriptorForField(int fieldIndex)
  {
    CopybookObject co = getCopybookObjdef();
    FieldDefinition fd = co.getInstanceFields().getField(fieldIndex);
    if (fd instanceof ObjectField)
    {
      ObjectField ofd = (ObjectField) fd;
      TypeDefinition td = ofd.getTypeDefinition().getTypeDefinition();
      if (td instanceof CopybookTable)
      {
        return (CopybookTable) td;
      }
    }
    return null;
  }

  public int getDependingVariableValue(ICobolCopybookObject rootObject, int fieldIndex)
  {
    try
    {

      CopybookObject co = getCopybookObjdef();

      CopybookTable ct = getTableDescriptorForField(fieldIndex);
      // A non-table field or a fixed-size table has no counter, so 0 is returned.
      if (ct == null || ct.getDependingOn() == null)
        return 0;

      CobolCopybookPrototype currentObj = getDependsOnObject(rootObject, ct, co.getName());

      if (currentObj == null)
        return 0;

      FieldDefinitionReference fdr = ct.getDependingOn();

      if (fdr == null)
        return 0; // Construction fault if this happens.

      String fieldName = fdr.getName();

      // The counter is read from the object found by the depending path, not from this object,
      // because it can sit elsewhere in the root record.
      ESValue esv = currentObj.getProperty(fieldName, fieldName.hashCode());

      // toInt32 converts the script value, so a decimal counter holding 3 yields 3.
      return esv.toInt32();

    }
    catch (EcmaScriptException e)
    {
      // Lookup failures are logged and reported as 0 instead of being thrown to the formatter.
      ShipsLog.out.asError(e);
    }
    return 0;
  }

  /**
   * Callers must pass the index of a table field that has a DEPENDING ON clause, because the table
   * descriptor is used without a null check.
   */
  public void setDependingVariableValue(ICobolCopybookObject rootObject, int fieldIndex, int value)
  {
    try
    {

      CopybookObject co = getCopybookObjdef();
      CopybookTable ct = getTableDescriptorForField(fieldIndex);

      CobolCopybookPrototype currentObj = getDependsOnObject(rootObject, ct, co.getName());

      FieldDefinitionReference fdr = ct.getDependingOn();

      if (fdr == null)
        return; // Construction fault if this happens.

      // The count is stored as a script decimal on the object that owns the counter; for example,
      // 4 becomes the decimal 4 in that field.
      ESValue esv = getGtEvaluator().newDecimal(new BigDecimal(value));

      currentObj.putProperty(fdr.getName(), esv, fdr.getName().hashCode());

    }
    catch (EcmaScriptException e)
    {
      // On failure the error is logged and the counter keeps its previous value.
      ShipsLog.out.asError(e);
    }
  }

  /**
   * @see com.norlabex.common.cobol.ICobolCopybookObject#getDecimalField(int, int)
   */
  public BigDecimal getDecimalField(int fieldIndex, int row)
  {
    ESValue esv = getInstanceVariableValue(fieldIndex);

    // Decimal script values are returned as they are; every other value is converted from its
    // text.
    if (esv instanceof GTDecimalPrototype)
    {
      GTDecimalPrototype dv = (GTDecimalPrototype) esv;

      return dv.toBigDecimal();
    }

    if (esv != null)
    {
      // Script null and undefined both read as zero, so an unset amount field is treated as 0.0.
      if (esv == ESNull.theNull || esv == ESUndefined.theUndefined)
        return new BigDecimal("0.0");

      String stringVal = esv.toString();

      if (stringVal != null && stringVal.trim().length() > 0)
      {
        try
        {
          // Text such as "12.50" parses to 12.50, while "abc" fails and is rethrown below.
          return new BigDecimal(stringVal);
        }
        catch (NumberFormatException nph)
        {
          // The rethrown exception carries the object, field index and text, so encode's error
          // message shows which field held the bad value.
          throw new NumberFormatException("object : " + this.toString() + ", index : " + fieldIndex + ", value : " + stringVal);
        }
      }
      else
        return new BigDecimal("0.0");
    }

    // Java null is returned only when no value at all is stored for the field.
    return null;
  }

  /**
   * @see com.norlabex.common.cobol.ICobolCopybookObject#getStringField(int, int)
   */
  public String getStringField(int fieldIndex, int row)
  {
    ESValue esv = getInstanceVariableValue(fieldIndex);

    // Java null, script null and undefined all map to Java null; any other value is returned in
    // its string form.
    if (esv == null || esv == ESNull.theNull || esv == ESUndefined.theUndefined)
      return null;

    return esv.toString();
  }

  /**
   * @see com.norlabex.common.cobol.ICobolCopybookObject#getObjectField(int, int)
   */
  public ICobolCopybookObject getObjectField(int fieldIndex, int row)
  {
    ESValue esv = getInstanceVariableValue(fieldIndex);

    // Returns null unless the field holds a nested copybook object.
    return esv instanceof ICobolCopybookObject ? (ICobolCopybookObject) esv : null;
  }

  /**
   * @see com.norlabex.common.cobol.ICobolCopybookObject#setDecimalField(int, int, java.math.BigDecimal)
   */
  public void setDecimalField(int fieldIndex, int row, BigDecimal value) throws EcmaScriptException
  {
    // The BigDecimal is wrapped by the evaluator so that scripts see a decimal value.
    setInstanceVariableValue(fieldIndex, getGtEvaluator().newDecimal(value));
  }

  /**
   * @see com.norlabex.common.cobol.ICobolCopybookObject#setStringField(int, int, java.lang.String)
   */
  public void setStringField(int fieldIndex, int row, String value) throws EcmaScriptException
  {
    setInstanceVariableValue(fieldIndex, new ESString(value));
  }

  /**
   * @see com.norlabex.common.cobol.ICobolCopybookObject#allocObjectField(int, int, int)
   */
  public ICobolCopybookObject allocObjectField(int fieldIndex, int row, int occurrences)
  {
    CopybookObject co = getCopybookObjdef();
    FieldDefinition fd = co.getInstanceFields().getField(fieldIndex);
    if (fd instanceof ObjectField)
    {
      ObjectField ofd = (ObjectField) fd;
      TypeDefinition td = ofd.getTypeDefinition().getTypeDefinition();

      try
      {
        // A fresh instance of the field's type is created and stored before it is returned, so the
        // parser fills the same object the field now references.
        IEcmascriptType et = getGtEvaluator().newInstance(td, null);

        setInstanceVariableValue(fieldIndex, (ESValue) et);
        return (ICobolCopybookObject) et;
      }
      catch (EcmaScriptException e)
      {
        // Creation failures are logged and, like non-object fields, yield null.
        ShipsLog.out.asError(e);
      }
    }
    return null;
  }

  public String getEncoding()
  {
    // Read from the type definition on every call; encode and decode pass it to the mixed streams.
    return ((CopybookObject) getTypeDefinition()).getEncoding();
  }

  public boolean getTruncBinOption()
  {
    return ((CopybookObject) getTypeDefinition()).getTruncbin();
  }

  public boolean getTrimStringsOption()
  {
    return ((CopybookObject) getTypeDefinition()).getTrimStrings();
  }
}
