/*
 * Builds the XML body of a SOAP response from script values, either from a process's array of
 * results or from the single result of a request handler. Each createSOAPResult call first loads
 * the response message definition into responseSoapMessageDefn, and the field lookups and record
 * conversions below read that field, so they only work after such a call. Record values are copied
 * into SOAP-side record prototypes, including their superclass parts, nested records and list
 * entries. Each value is then written as one XML element, and the elements are wrapped in a
 * response element whose namespace form depends on elementFormDefault.
 */
package com.norlabex.pk.ecmas.extensions.soap.codec;

import FESI.Data.ESNull;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Util.IAppendable;

import com.norlabex.common.bpd.base.DateField;
import com.norlabex.common.bpd.base.FieldDefinition;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.bpd.base.ObjectDefinition;
import com.norlabex.common.bpd.base.ObjectField;
import com.norlabex.common.bpd.base.Procedure;
import com.norlabex.common.bpd.base.ProcessDefinition;
import com.norlabex.common.bpd.base.RecordDefinition;
import com.norlabex.common.bpd.base.Result;
import com.norlabex.common.util.AppendableFactory;
import com.norlabex.common.util.XML;
import com.norlabex.common.util.XSDTypes;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.pk.ecmas.extensions.RecordDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.XMLObjectDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.soap.SoapResult;
import com.norlabex.pk.ecmas.extensions.util.ListDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.xsd.SchemaNamespaceAttributes;
import com.norlabex.pk.ecmas.extensions.xsd.XSIParserObject;

import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SoapEncoder implements ISoapEncoder {

   /**
    * Overwritten at the start of every createSOAPResult call and read by getResultXmlSchemaFields,
    * getExampleValueForResult and convertProcessTypeToSoapType, so it holds the message of the
    * most recent call on this instance.
    */
   protected ObjectDefinition responseSoapMessageDefn;
   protected XSIParserObject soapParser;
   protected GtEvaluator evaluator;
   /**
    * With value 1, createResponseBody writes the wrapper as "m:"-prefixed with an xmlns:m
    * declaration; any other value gives a default xmlns declaration. The same value is also
    * registered with the "w0" namespace in createNamespaceAttributes.
    */
   protected int elementFormDefault = 1;

   public SoapEncoder( GtEvaluator evaluator, int eFD ) {

      this.evaluator = evaluator;
      elementFormDefault = eFD;
      // Used only to look up the SOAP-side record prototype for a type name inside the response
      // message definition.
      this.soapParser = new XSIParserObject(evaluator);
   }


   /**
    * Function to get encoded XML result for processes
    */
   @Override
   public SoapResult createSOAPResult( ProcessDefinition process, ESValue[] results, String namespaceURI, 
         String responseMessageName)
         throws EcmaScriptException, SoapCodecException {

      SoapResult sr = new SoapResult();
      String defaultname = process.getName();
      // The message is found by the process name plus "Response", for example process "Order"
      // gives the "OrderResponse" message.
      this.responseSoapMessageDefn = SoapUtil.getWebServiceResponseMessage(evaluator, defaultname);
      String encodedResults = ""; // empty when there are no results //

      // When results is null, encodedResults stays "" and the response element is written with no
      // children.
      if (results != null) {
         FieldDefinition[] resultXmlSchemaFields = this.getResultXmlSchemaFields(defaultname);
         int schemaFieldsLength = resultXmlSchemaFields.length;
         // Initial capacity assumes about 64 characters per schema field.
         IAppendable app = AppendableFactory.createAppendable(schemaFieldsLength, schemaFieldsLength * 64);
         Result[] processResultFields = process.getResults();
         // The loop runs over the schema fields, not the process results, so output order follows
         // the message definition and process results with no schema field are never written.
         for (int i=0; i<schemaFieldsLength; i++) {
            String xsName = this.getFieldName(resultXmlSchemaFields, i);
            // Matching is by name: if the schema field's name is "total" and process result 2 is
            // named "total", then results[2] is encoded for this field.
            int resultIndex = this.getResultFieldPos(xsName, processResultFields);
            if (resultIndex < 0) {
               // A schema field with no matching process result aborts the whole response with
               // fault code "SERVER".
               throw new SoapCodecException("Could not find field \"" + xsName +
                     "\" to store SOAP result value", null, "SERVER");
            }
            ESValue result = results[resultIndex];
            // Java null, ESNull and ESUndefined results produce no element at all for this field.
            if(result != null && result!=ESNull.theNull && result!=ESUndefined.theUndefined) {
               if (result instanceof RecordDefinitionPrototype) {
                  RecordDefinitionPrototype odp = (RecordDefinitionPrototype)result;
                  // A record is replaced by its SOAP counterpart, found by the record's type name,
                  // before it is serialized.
                  result = convertProcessTypeToSoapType(odp, odp.getRecordDefinition().getName());
               }
               app.append(this.getXSIForValue(resultXmlSchemaFields[i], result, namespaceURI));
            }
         }
         encodedResults = app.toString();
      }
      // With no explicit response name, the wrapper is named after the process plus "Response".
      sr.setSoapResult(createResponseBody(getResponseMessageName(responseMessageName, defaultname),
            encodedResults, namespaceURI));
      return sr;
   }


   /**
    * The "w0" prefix is registered only for a non-null, non-empty namespace; otherwise the
    * attributes object stays empty.
    */
   private SchemaNamespaceAttributes createNamespaceAttributes(String namespaceURI) {
      SchemaNamespaceAttributes schemaNamespaceInfo = new SchemaNamespaceAttributes();
      if (namespaceURI!=null && !namespaceURI.isEmpty()) {
         schemaNamespaceInfo.addImportedSchemaNamespaceInfo(namespaceURI, "w0", 
               elementFormDefault, 0);
      }
      return schemaNamespaceInfo;
   }


   /**
    * Prefers the field's XML schema name and falls back to its plain name when that is null.
    */
   private String getFieldName(FieldDefinition[] resultXmlSchemaFields, int i) {
      String xsName = resultXmlSchemaFields[i].getXsName();
      if (xsName==null) {
         xsName = resultXmlSchemaFields[i].getName();
      }
      return xsName;
   }


   private String getResponseMessageName(String responseMessageName, String defaultname) {
      String responseElementName = responseMessageName;
      if (responseElementName==null || responseElementName.equals("")) {
         responseElementName = getResponseElementName(defaultname);
      }
      return responseElementName;
   }


   /**
    * Linear search returning the first process result whose name equals the schema name, so with
    * duplicate names the earliest wins; returns -1 when none match.
    */
   protected int getResultFieldPos(String schemaElementName, Result[] processResultFields) {
      for (int j=0; j<processResultFields.length; j++) {
         if (schemaElementName.equals(processResultFields[j].getName())) {
            return j;
         }
      }
      return -1;
   }


   /**
    * Reads the fields of the message stored in responseSoapMessageDefn, so it must run after that
    * field has been set.
    */
   protected FieldDefinition[] getResultXmlSchemaFields(String name) {
      return this.responseSoapMessageDefn.getInstanceFields().getFields();
   }


   /**
    * Function to get XML result.
    * 
    * @param request the SOAP request being answered
    * @param result result value (may be null).
    * If this is an object, must also be encoded.
    * @param responseMessageName name of the response element, or null/empty for the default
    */
   @Override
   public SoapResult createSOAPResult( ISoapRequest request, ESValue result, String responseMessageName)
      throws EcmaScriptException, SoapCodecException {

      // The handler is cast to Procedure; any other handler type causes a ClassCastException.
      Procedure procedure = (Procedure)request.getHandler();
      // Unlike the process variant, the message is looked up by the request's operation name.
      this.responseSoapMessageDefn = SoapUtil.getWebServiceResponseMessage(evaluator, request.getOperationName());
      ESValue soapResult = null;
      if (result instanceof RecordDefinitionPrototype) {
         RecordDefinitionPrototype odp = (RecordDefinitionPrototype)result;
         soapResult = convertProcessTypeToSoapType(odp, odp.getRecordDefinition().getName());
      } else {
         soapResult = result;
      }
      SoapResult sr = new SoapResult();
      String encodedResult = null;
      // Nothing is encoded when the procedure declares no result type or the result is Java null
      // or ESNull; encodedResult then stays null and the wrapper is written empty.
      if(procedure.getResultType() != null && soapResult!=null && soapResult!=ESNull.theNull) {
         // Sending the whole result in the body tag
         FieldDefinition exampleValue = getExampleValueForResult(procedure.getName(), 0);
         // With a namespace, object values are written with namespace attributes for it; without
         // one, an empty attributes object is used.
         if (request.getNamespaceURI()!=null) {
            encodedResult = getXSIForValue(exampleValue, soapResult, request.getNamespaceURI());
         } else {
            encodedResult = getXSIForValue(exampleValue, soapResult);
         }
      }
      sr.setSoapResult(createResponseBody(getResponseMessageName(responseMessageName, request.getOperationName()),
            encodedResult, request.getNamespaceURI()));
      return sr;
   }


   /**
    * Returns the field definition of the response message at the given index
    * @param operationName web service operation name
    * @param resultIndex index of the result to return
    * @return FieldDefinition
    */
   protected FieldDefinition getExampleValueForResult(String operationName, int resultIndex) {
      // Throws ArrayIndexOutOfBoundsException when the message has fewer fields than resultIndex +
      // 1.
      return this.responseSoapMessageDefn.getInstanceFields().getFields()[resultIndex];
   }


   protected String createResponseBody( String operationName, String encodedResults, 
         String namespaceURI) {

      // Capacity is the encoded length plus 1000 spare characters for the wrapper tags.
      StringBuffer resultBuf = new StringBuffer((encodedResults != null ? encodedResults.length() : 0) + 1000);
      // For operation "GetQuoteResponse" and namespace "urn:q", value 1 gives <m:GetQuoteResponse
      // xmlns:m="urn:q">…</m:GetQuoteResponse>, while any other value gives <GetQuoteResponse
      // xmlns="urn:q">…</GetQuoteResponse>; with a null namespace both give a plain unprefixed
      // tag.
      if (elementFormDefault==1) {
         if (namespaceURI!=null) {
            append("<m:", operationName, " xmlns:m=\"", namespaceURI, "\">", resultBuf);
         } else {
            append("<", operationName, ">", resultBuf);
         }
         appendEncodedResults(resultBuf, encodedResults);
         if (namespaceURI!=null) {
            append("</m:", operationName, ">", resultBuf);
         } else {
            append("</", operationName, ">", resultBuf);
         }
      } else {
         if (namespaceURI!=null) {
            append("<", operationName, " xmlns=\"", namespaceURI, "\">", resultBuf);
         } else {
            append("<", operationName, ">", resultBuf);
         }
         appendEncodedResults(resultBuf, encodedResults);
         append("</", operationName, ">", resultBuf);
      }
      return resultBuf.toString();
   }


   /**
    * Appends the five pieces in order; used for opening tags that carry a namespace declaration
    * between the name and the closing bracket.
    */
   private void append(String startTag, String operationName, String prefix, String namespaceURI, String endTag, StringBuffer resultBuf) {
      resultBuf.append(startTag);
      resultBuf.append(operationName);
      resultBuf.append(prefix);
      resultBuf.append(namespaceURI);
      resultBuf.append(endTag);
   }


   private void append(String startTag, String operationName, String endTag, StringBuffer resultBuf) {
      resultBuf.append(startTag);
      resultBuf.append(operationName);
      resultBuf.append(endTag);
   }


   /**
    * Default wrapper name, for example "GetQuote" becomes "GetQuoteResponse".
    */
   protected String getResponseElementName(String operationName) {
      return operationName + "Response";
   }


   /**
    * A null string appends nothing, leaving the wrapper element empty.
    */
   protected void appendEncodedResults(StringBuffer buffer, String encodedResults) {
      if (encodedResults!=null) {
         buffer.append(encodedResults);
      }
   }

   /**
    * Get encoded XML for Process objects and primitive types
    * @param exampleValue FieldDefinition
    * @param result ESValue
    * @return String
    * @throws SoapCodecException
    */
   protected String getXSIForValue( FieldDefinition exampleValue, ESValue result)
         throws SoapCodecException {

      // Any failure during encoding is wrapped in a SoapCodecException with fault code "SERVER".
      // This includes a ClassCastException when an object field's value is not an
      // XMLObjectDefinitionPrototype.
      try {
         if (exampleValue instanceof ObjectField) {
            return getXSIForObjectField(exampleValue, result);
         } else {
            return getXSIForDateOrSimpleType(exampleValue, result);
         }
      } catch ( Exception e ) {
         throw new SoapCodecException("Unable to generate SOAP XML response", e, "SERVER");
      }

   }


   /**
    * Namespace-aware variant; only object fields use the namespace, while dates and simple types
    * are written as they are in the variant without it.
    */
   protected String getXSIForValue( FieldDefinition exampleValue, ESValue result, String namespaceURI)
         throws SoapCodecException {

      try {
         if ( exampleValue instanceof ObjectField )
            return getXSIForObjectField(exampleValue, result, createNamespaceAttributes(namespaceURI), namespaceURI);
         else
            return getXSIForDateOrSimpleType(exampleValue, result);
      } catch ( Exception e ) {
         throw new SoapCodecException("Unable to generate SOAP XML response", e, "SERVER");
      }

   }


   private String getXSIForDateOrSimpleType(FieldDefinition exampleValue, ESValue result) {
      // DateField is checked first; every other non-object field is written as a simple type.
      if ( (Object) exampleValue instanceof DateField )
         return getXSIForDateField(exampleValue, result);
      else // Default to simple type //
         return getXSIForSimpleType(exampleValue, result);
   }


   protected String getXSIForObjectField( FieldDefinition exampleValue, ESValue result)
      throws Exception {

      return getXSIForObjectField(exampleValue, result, new SchemaNamespaceAttributes(), null);
   }


   protected String getXSIForObjectField( FieldDefinition exampleValue, ESValue result,
         SchemaNamespaceAttributes namespaceAttributes, String namespaceURI)
      throws Exception {

      // A fresh root element named after the field is filled by the value's own write method and
      // then unparsed back to text, so the value must be an XMLObjectDefinitionPrototype.
      Document doc = XML.getDocument();
      Element root = doc.createElement(exampleValue.getName());
      ((XMLObjectDefinitionPrototype)result).write(root, namespaceAttributes, namespaceURI);
      return XSIParserObject.Unparser.getInstance().unparse(root).toString();
   }


   /**
    * The element is named after the field and its text comes from XSDTypes.getValue; unlike the
    * simple-type path, that text is not passed through XML.escapeCtrlChars.
    */
   private String getXSIForDateField( FieldDefinition exampleValue, ESValue result) {
      String typeInfo = "";
      return "<"
         + exampleValue.getName() + " " + typeInfo
         + ">"
         + XSDTypes.getValue(exampleValue, result, null)
         + "</"
         + exampleValue.getName()
         + ">";
   }


   /**
    * Writes <name>value</name>, with the value text from XSDTypes.getValue passed through
    * XML.escapeCtrlChars; the builder is sized at three times the tag name length.
    */
   private String getXSIForSimpleType(FieldDefinition exampleValue, ESValue esResultValue) {
      String resultValue = XSDTypes.getValue(exampleValue, esResultValue, null);
      String tagName = exampleValue.getName();
      StringBuilder sb = new StringBuilder(tagName.length()*3);
      sb.append("<");
      sb.append(exampleValue.getName());
      sb.append(">");
      sb.append(XML.escapeCtrlChars(resultValue));
      sb.append("</");
      sb.append(exampleValue.getName());
      sb.append(">");
      return sb.toString();
   }


   /**
    * The SOAP prototype for typeName is looked up within the current response message definition,
    * and the process value's fields are then copied into it.
    */
   private ESValue convertProcessTypeToSoapType(
         RecordDefinitionPrototype processValue, String typeName)
         throws EcmaScriptException, SoapCodecException {

      // Lookup object definition for type name
      RecordDefinitionPrototype soapValue = (RecordDefinitionPrototype)soapParser.
         getObjectPrototype(responseSoapMessageDefn, typeName);
      return convertProcessTypeToSoapType(processValue, soapValue);
   }


   /**
    * The superclass part is converted first, recursively, and then this level's own fields. When
    * the SOAP value has no superclass, the process superclass's fields are mapped onto the SOAP
    * value itself. Returns the filled SOAP value.
    */
   protected ESValue convertProcessTypeToSoapType(
         RecordDefinitionPrototype processValue, RecordDefinitionPrototype soapValue)
         throws EcmaScriptException, SoapCodecException {

      if(processValue.hasSuperclass()) {
         // Also map the super class
         convertProcessTypeToSoapType(processValue.getRecordDefinitionPrototype(),
            (soapValue.hasSuperclass()?soapValue.getRecordDefinitionPrototype():soapValue));
      }
      // Copy the process object's fields into the SOAP object
      convertFieldToSoapType(processValue, soapValue);
      return soapValue;
   }


   private void convertFieldToSoapType(
         RecordDefinitionPrototype processValue, RecordDefinitionPrototype soapValue)
         throws EcmaScriptException, SoapCodecException {

      // Copies the declared instance fields first; list contents are handled separately below.
      RecordDefinition.InstanceFields processFields = processValue.getRecordDefinition().getInstanceFields();
      convertFieldToSoapType(processValue, soapValue, processFields);
      // For a list, the SOAP value's first instance variable is expected to hold the target list,
      // and the process entries are appended to it.
      if (processValue instanceof ListDefinitionPrototype) {
         // It's a list subtype.  Need to convert the list values
         ListDefinitionPrototype soapList = (ListDefinitionPrototype)soapValue.getInstanceVariableValue(0);
         addProcessListValuesToSoapValue((ListDefinitionPrototype)processValue, soapList);
      }
   }


   private void convertFieldToSoapType(
         RecordDefinitionPrototype processValue,
         RecordDefinitionPrototype soapValue, RecordDefinition.InstanceFields processFields)
         throws EcmaScriptException, SoapCodecException {

      // A missing field set or missing field array copies nothing.
      if (processFields != null && processFields.getFields() != null) {
         for (int i=0; i<processFields.getFields().length; i++) {
            FieldDefinition theField = processFields.getField(i);
            String fieldName = theField.getName();
            // Fields are matched by name, so the SOAP index can differ from the process index i.
            int soapFieldIndex = Locator.findInstanceAttributeIndex(
                  soapValue.getRecordDefinition(), fieldName);
            // Process fields unknown to the SOAP type are logged as warnings and skipped rather
            // than failing the response.
            if (soapFieldIndex == -1) {
               // Field name not found in SOAP obj... ignore it.
               // This can occur when passing in extra fields to a web service.
               ShipsLog.out.asWarning("SoapEncoder: ignored unexpected field: " + fieldName);
            } else {
               ESValue instanceVar = processValue.getInstanceVariableValue(i);
               // Nested records are converted recursively using the field's declared type name;
               // every other value, including null, is stored unchanged.
               if (instanceVar instanceof RecordDefinitionPrototype) {
                  // Assumes any field holding a record value is declared as an ObjectField;
                  // otherwise the cast throws.
                  ObjectField of = (ObjectField) theField;
                  RecordDefinitionPrototype instanceObjectVar =
                     (RecordDefinitionPrototype)instanceVar;
                  soapValue.setInstanceVariableValue(soapFieldIndex,
                        convertProcessTypeToSoapType(instanceObjectVar, 
                              of.getTypeDefinition().getName()));
               } else {
                  soapValue.setInstanceVariableValue(soapFieldIndex, instanceVar);
               }
            }
         }
      }
   }


   /**
    * @param processList
    * @param soapList
    * @throws EcmaScriptException
    * @throws SoapCodecException
    */
   private void addProcessListValuesToSoapValue( ListDefinitionPrototype processList,
         ListDefinitionPrototype soapList)
   throws EcmaScriptException, SoapCodecException {

      // Entries are appended in iteration order; records are converted by their own type name, and
      // other values are added unchanged.
      Iterator it = processList.toJavaIterator();
      while ( it.hasNext() ) {
         ESValue entry = (ESValue)it.next();
         if ( entry instanceof RecordDefinitionPrototype ) {
            RecordDefinitionPrototype entryObj = (RecordDefinitionPrototype)entry;
            soapList.add(convertProcessTypeToSoapType(entryObj, entryObj.getTypeDefinition().getName()));
         } else {
            soapList.add(entry);
         }
      }
   }


   @Override
   public SoapResult createSOAPFault(ProcessDefinition process,
         ESValue[] processResults, String namespaceURI, String responseMessageName) {
      return null;
   }
}
