/*
 * Converts JSON text into FESI EcmaScript values by parsing it into a Jackson tree and walking
 * that tree recursively. convertJSONEncodedString sends a root object to processJSONObject and any
 * other root to convertJSONValueToESValue, and those two call each other for nested objects and
 * arrays. The "____type" tag selects wrapper objects, verb signatures, GTMap, dates, typed records
 * or plain objects. Records carrying "____oid" are stored in objectMap so that a later "____oref"
 * node resolves to the same instance; the target must therefore be converted before the reference.
 * When a bound object is supplied, records and lists already in its graph are updated in place
 * instead of being replaced.
 */
package com.norlabex.pk.ecmas.extensions.json;

import FESI.Data.ArrayPrototype;
import FESI.Data.ESBoolean;
import FESI.Data.ESNull;
import FESI.Data.ESNumber;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.bpd.base.Converter;
import com.norlabex.common.bpd.base.FieldDefinition;
import com.norlabex.common.bpd.base.GTMap;
import com.norlabex.common.bpd.base.GTVerbSignatureType;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.bpd.base.NumberField;
import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.common.bpd.base.VerbSignature;
import com.norlabex.common.bpd.interfaces.IFieldDefinition;
import com.norlabex.common.util.XML;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.extensions.GTVerbSignatureTypeConstructor;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.pk.ecmas.extensions.RecordDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.util.GTMapConstructor;
import com.norlabex.pk.ecmas.extensions.util.GTMapPrototype;
import com.norlabex.pk.ecmas.extensions.util.ListDefinitionPrototype;
import com.norlabex.systemProperties.SystemProperties;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class JSONToESConverter extends AbstractJSONConverter
{
  /**
   * Checked only in convertJSONValueToESValue, against the whole "____type" text.
   */
  private static final String JSON_STRING_DATE = "Date";
  /**
   * Compared with the first comma-separated part of "____type" in processJSONObject, and with the
   * whole text in convertJSONValueToESValue.
   */
  private static final String JSON_STRING_WRAPPER_OBJECT = WrapperObject.getJSONTypeString();
  private static final String JSON_STRING_VERB_SIGNATURE = "VerbSignature";
  
  //Used so that wrapped values flagged as numbers convert to JS Number rather than a decimal (the default)
  private static final IFieldDefinition NUMBER_FIELD = new NumberField();
  
  private final IEcmascriptInterpreter evaluator;
  /**
   * Maps "____oid" values to their converted records. It is never cleared, so ids stay resolvable
   * across later calls on the same converter.
   */
  private final HashMap<Long, ESValue> objectMap;
  /*
   * When set, JSON arrays are converted to plain JS arrays instead of lists.
   */
  private final boolean allowSimpleArrays;
  /**
   * Null unless the bound-object constructor was used; processJSONObject searches its graph by
   * object id to find records to reuse.
   */
  private RecordDefinitionPrototype boundObject;
  
  public JSONToESConverter(IEcmascriptInterpreter evaluator)
  {
    // Simple arrays are off, so JSON arrays become list records.
    this(evaluator, false);
  }
  
  /**
   * Updates the objects of the given bound object instead of creating new
   * instances where possible
   * @param evaluator
   * @param boundObject
   */
  public JSONToESConverter(IEcmascriptInterpreter evaluator, RecordDefinitionPrototype boundObject)
  {
    // Simple arrays also stay off in bound-object mode.
    this(evaluator, false);
    this.boundObject = boundObject;
  }
  /**
   * @param evaluator The interpreter being used
   * @param allowSimpleArrays Whether or not certain simple arrays should be allowed.
   */
  public JSONToESConverter(IEcmascriptInterpreter evaluator, boolean allowSimpleArrays)
  {
    this.evaluator = evaluator;
    this.allowSimpleArrays = allowSimpleArrays;
    this.objectMap = new HashMap<Long, ESValue>();
  }
  
  public ESValue convertJSONEncodedString(String value)
  {
    StringReader reader = new StringReader(value);
    // A null reviver means no field filtering and no reviver remapping.
    return convertJSONEncodedString(reader, null);
  }
  
  public ESValue convertJSONEncodedString(String value, IReplacerReviver reviver)
  {
    StringReader reader = new StringReader(value);
    return convertJSONEncodedString(reader, reviver);
  }

  @SuppressWarnings({ "deprecation" })
  public ESValue convertJSONEncodedString(Reader reader, IReplacerReviver reviver)
  {
    ESValue esObject = null;
    
    try
    {
      // The parser comes from a separate factory so that its feature can be enabled before the
      // mapper reads the tree.
      ObjectMapper mapper = new ObjectMapper();
      JsonFactory factory = new JsonFactory();
      JsonParser parser = factory.createJsonParser(reader);
      // Accepts raw control characters such as tabs or newlines inside string literals instead of
      // failing the parse.
      parser.enable(JsonParser.Feature.ALLOW_UNQUOTED_CONTROL_CHARS);
      JsonNode rootNode = mapper.readTree(parser);
      
      if (rootNode != null)
      {
        // Only a root object skips convertJSONValueToESValue, so a root scalar has no field
        // definition: for example, 3 becomes a Number and 3.5 becomes a decimal.
        if ( rootNode.isObject() )
          esObject = processJSONObject(rootNode, reviver);
        else
          esObject = convertJSONValueToESValue(evaluator, rootNode, null, reviver);
      }
    }
    catch (EcmaScriptException e)
    {
      // All failures are logged and swallowed, and the caller receives undefined. Bound records
      // already updated before the failure keep their changes.
      ShipsLog.out.asError("", e.getMessage(), "Could not parse value for CustomComponent: {0}");
      ShipsLog.out.asDebug(e);
    }
    catch (JsonProcessingException e)
    {
      ShipsLog.out.asError("", e.getMessage(), "Could not parse value for CustomComponent: {0}");
      ShipsLog.out.asDebug(e);
    }
    catch (IOException e)
    {
      ShipsLog.out.asError("", e.getMessage(), "Could not parse value for CustomComponent: {0}");
      ShipsLog.out.asDebug(e);
    }
    
    // Null also arises when a root "____oref" names an id that is not in objectMap.
    return esObject == null ? ESUndefined.theUndefined : esObject;
  }
  
  /**
   * Resolves a reference node, or otherwise dispatches on the type tag to build a wrapper, a verb
   * signature, a GTMap, a plain object or a record. A record then has its fields and list values
   * filled in.
   */
  private ESValue processJSONObject(JsonNode jsonObject, IReplacerReviver reviver) throws EcmaScriptException
  { 
    ESValue esValue;
    
    // A reference is checked first, so any other keys on a "____oref" node are ignored. An unknown
    // id yields null from the map.
    if (jsonObject.get("____oref") != null)
    { //Object Reference
      long oref = jsonObject.get("____oref").getLongValue();
      ESValue refValue = objectMap.get(oref);
      esValue = refValue;
    }
    else
    {
      String type = null;
      String typeIdField = null;
      JsonNode jsonNode = jsonObject.get("____type");
      if (jsonNode != null)
      {
        // The tag may read "Type,IdField". For example, "a.b.Rec,id" gives type "a.b.Rec" and
        // typeIdField "id", which is only logged. With more than two parts, only the type is
        // taken.
        String[] typeField = jsonNode.getTextValue().split(",");
        type = typeField[0];
        if (typeField.length == 2)
        {
          typeIdField = typeField[1];
          ShipsLog.out.asDebug("**** " + type + " : " + typeIdField);
        }
      }
      
      if (JSON_STRING_WRAPPER_OBJECT.equals(type))
      {
        esValue = processJSONWrapperObject(jsonObject, reviver);
      }
      else if (JSON_STRING_VERB_SIGNATURE.equals(type))
      {
        esValue = processJSONVerbSignature(jsonObject);
      }
      else if ("GTMap".equals(type))
      {  
        esValue = processGTMap(jsonObject, reviver);
      }
      else if (type == null)
      {
        // An untyped object becomes a plain object with no field definitions, so fractional
        // numbers in it become decimals. The same reviver both filters and remaps its fields.
        ESObject gtObject = evaluator.newGTObject();
        processJSONObjectInstanceFields(jsonObject, gtObject, Collections.EMPTY_MAP, reviver, reviver);
        esValue = gtObject;
      }
      else
      {
        RecordDefinitionPrototype record = null;
        JsonNode jsonOIDNode = jsonObject.get("____oid"); //Object ID
        
        // Dotted names are treated as qualified type names for Locator. Undotted names can be
        // resolved only through the reviver.
        if (type.contains("."))
        {
          // The order is: the bound object itself when its id equals "____oid", then a depth-first
          // search of its graph, then a fresh instance.
          if (boundObject !=  null && !SystemProperties.getInstance().getValueAsBoolean("Kernel.backwardsCompatibility.replaceBoundObject"))
          {
            // Do not create a new object instance but use the existing bound object
            ShipsLog.out.asDebug("Updating existing custom component bound object");
            if (jsonOIDNode != null && boundObject.getObjectId() == jsonOIDNode.getLongValue())
            {
              ShipsLog.out.asDebug("Found top level object of type: " + type + " objId: " + boundObject.getObjectId());
              record = boundObject;
            }
            else
            {
              record = getExistingField(boundObject, type, jsonObject);
              
              if (record == null)
              {
                ShipsLog.out.asError("Unable to find field of type: " + type + " in bound field, creating a new instance");
                record = createInstance(evaluator, type);
              }
            }
          }
          else
          {            
            // Create new instance of the type specified in the JSON object
            ShipsLog.out.asDebug("Creating new instance of type: " + type);
            record = createInstance(evaluator, type);
          }
        }
        else
        {
          // Let the reviver resolve the record from its entity definition
          JsonNode rawEntityDefinitionName = jsonObject.get("entityDefinitionId");
          // Needs both an "entityDefinitionId" and a reviver. remapValue gets the type as the
          // name, an empty prefix and a null target, and only a record result is accepted.
          if (rawEntityDefinitionName != null && reviver != null)
          {
            ESValue result = reviver.remapValue(type, ESString.valueOf(rawEntityDefinitionName.getTextValue()), "", null);
            if (result instanceof RecordDefinitionPrototype)
            {
              record = (RecordDefinitionPrototype) result;
            }
          }
        }
        
        if (record == null)
        {
          ShipsLog.out.asError("Value from JSON invalid. Could not create an instance of " + type);
          // Fields are not processed and the id is not registered, so later references to this oid
          // resolve to null.
          return ESUndefined.theUndefined;
        }
        
        if (jsonOIDNode != null)
        {
          long oid = jsonOIDNode.getLongValue();
          
          // Registered before the fields are processed, so nested "____oref" nodes pointing back
          // at this record resolve. A repeated oid overwrites the earlier entry.
          objectMap.put(oid, record);
        }
        
        List<IFieldDefinition> allInstanceFields = record.getAllInstanceFields();
        HashMap<String, IFieldDefinition> fieldDefinitions = new HashMap<String, IFieldDefinition>();
        for (IFieldDefinition fieldDefinition : allInstanceFields)
        {
           // A field that the reviver does not allow, or explicitly disallows, gets no definition.
           // The same test in processJSONObjectInstanceFields also skips its JSON value.
           if (reviver != null && (!reviver.allows(fieldDefinition.getName()) || reviver.disallows(fieldDefinition.getName()))) continue;
           fieldDefinitions.put(fieldDefinition.getName(), fieldDefinition);
        }
        
        if (reviver != null)
        {
          // The record-specific reviver remaps this record's fields, while the original reviver
          // still filters names and is passed down for nested values.
          IReplacerReviver relevantReviver = reviver.getRelevantReplacer(reviver, record);
          processJSONObjectInstanceFields(jsonObject, record, fieldDefinitions, reviver, relevantReviver);
        }
        else
        {
          processJSONObjectInstanceFields(jsonObject, record, fieldDefinitions, null, null);
        }
        
        //If the record is a list we need to process the list values
        if (record instanceof ListDefinitionPrototype)
        {
          // List elements are applied after the ordinary fields.
          JsonNode array = jsonObject.get("____listValues");
          populateListFromArray(evaluator, array, (ListDefinitionPrototype) record, reviver);
        }
        
        esValue = record;
      }
    }
    
    return esValue;
  }

  /**
   * Builds a map through the global GTMap constructor. Each non-reserved key becomes an ESString
   * key, and its value is converted without a field definition. The reviver is not used to filter
   * keys here; it only reaches nested values.
   */
  private ESValue processGTMap(JsonNode jsonObject, IReplacerReviver reviver) throws EcmaScriptException
  {
    // Requires the interpreter to be a GtEvaluator; any other implementation fails this cast.
    GTMapConstructor constructor = (GTMapConstructor)((GtEvaluator)evaluator).lookupGlobal(GTMap.getESClassname(), GTMap.getESClassname().hashCode());
    GTMapPrototype map = (GTMapPrototype) constructor.doConstruct(null, null);
    Iterator<String> fieldNames = jsonObject.getFieldNames();
    
    if (fieldNames != null)
    {
      while (fieldNames.hasNext())
      {
        String fieldName = fieldNames.next();
        if (!ignore.contains(fieldName))
        {
          JsonNode fieldValue = jsonObject.get(fieldName);
          if (fieldValue != null)
          {
            ESValue esValue = convertJSONValueToESValue(evaluator, fieldValue, null, reviver);
            map.put(new ESString(fieldName), esValue);
          }
        }
      }
    }
    
    return map;
  }

  /**
   * Depth-first search for a record whose object id equals the JSON "____oid". If currentObj is a
   * list, its own items are searched first, then its field values. The first match is returned, or
   * null; the type is used only in log messages.
   */
  private RecordDefinitionPrototype getExistingField(RecordDefinitionPrototype currentObj, String type, JsonNode jsonObject) throws EcmaScriptException
  {
    RecordDefinitionPrototype record = null;
    if (currentObj instanceof ListDefinitionPrototype)
    {
      record = getExistingFieldFromListDefinition(type, jsonObject, currentObj);
    }
    if (record == null)
    {
      List<FieldDefinition> allInstanceFields = currentObj.getAllInstanceFields();
      for (int i = 0; i < allInstanceFields.size(); i++)
      {
        // Values are read by position, one for each instance field.
        ESValue boundField = currentObj.getInstanceMonitoredPropertyValue(i);
        
        if (boundField instanceof RecordDefinitionPrototype)
        {
          if (boundField instanceof ListDefinitionPrototype)
          {
            record = getExistingFieldFromListDefinition(type, jsonObject, boundField);
          }
          else
          {
            RecordDefinitionPrototype recordDef = (RecordDefinitionPrototype) boundField;
            JsonNode jsonOIDNode = jsonObject.get("____oid"); // Object ID
            if (jsonOIDNode != null && recordDef.getObjectId() == jsonOIDNode.getLongValue())
            {
              ShipsLog.out.asDebug("Found Object of type: " + type + " objId: " + recordDef.getObjectId());
              record = recordDef;
            }
            else
            {
              record = getExistingField(recordDef, type, jsonObject);
            }
          }
        }
        
        // Each iteration reassigns record, so the loop stops only on a non-null match.
        if (record != null)
        {
          break;
        }
      }
    }
    
    return record;
  }

  /**
   * Matches the list itself first, then each record item, recursing through getExistingField into
   * each item's fields.
   */
  private RecordDefinitionPrototype getExistingFieldFromListDefinition(String type, JsonNode jsonObject, ESValue boundField) throws EcmaScriptException
  {
    RecordDefinitionPrototype record = null;
    ListDefinitionPrototype listDefinitionProto = (ListDefinitionPrototype)boundField;
    JsonNode jsonOIDNode = jsonObject.get("____oid"); // Object ID
    if(jsonOIDNode != null && listDefinitionProto.getObjectId() == jsonOIDNode.getLongValue())
    {
      ShipsLog.out.asDebug("Found List of type: " + type + " objId: "+listDefinitionProto.getObjectId());
      record = listDefinitionProto;
    }
    
    if (record == null)
    {
      List<ESValue> list = listDefinitionProto.getList();
      
      Iterator<ESValue> listIter = list.iterator();
      while (listIter.hasNext())
      {
        ESValue listItem = listIter.next();
        
        if (listItem instanceof RecordDefinitionPrototype)
        {
          RecordDefinitionPrototype recordDef = (RecordDefinitionPrototype)listItem;
          if (jsonOIDNode != null && recordDef.getObjectId() == jsonOIDNode.getLongValue())
          {
            ShipsLog.out.asDebug("Found Object of type: "+type + " objId: "+recordDef.getObjectId());
            record = recordDef;
          }
          else
          {
            record = getExistingField((RecordDefinitionPrototype)listItem, type, jsonObject);
          }
        }
        
        if (record != null) break;
      }
    }
    return record;
  }
  
  /**
   * Reserved keys that are never copied as properties or map entries.
   */
  private static Set<String> ignore = new HashSet<String>()
  {

    private static final long serialVersionUID = -9189814270060785107L;

    {
      add("____oid");
      add("____listValues");
      add("____oref");
      add("____type");
    }
  };
  /**
   * Walks the JSON keys in document order. Each allowed key is converted using its matching field
   * definition (null if none), remapped with the "fromJson_" prefix, then stored on the target.
   */
  private void processJSONObjectInstanceFields(JsonNode jsonObject, ESObject esObject, Map<String, IFieldDefinition> fieldDefinitions, IReplacerReviver reviver, IReplacerReviver relevantReviver) throws EcmaScriptException
  {
    Iterator<String> fieldNames = jsonObject.getFieldNames();
    // Computed once for each object and passed to the inherited remapValue for every field.
    Set<String> methodNames = getMethodNames(esObject);
    
    if (fieldNames != null)
    {
      while (fieldNames.hasNext())
      {
        String fieldName = fieldNames.next();
        if (!ignore.contains(fieldName))
        {
          JsonNode fieldValue = jsonObject.get(fieldName);
          
          if (fieldValue != null && (reviver == null || (reviver.allows(fieldName) && !reviver.disallows(fieldName))))
          {
            ESValue esValue = convertJSONValueToESValue(evaluator, fieldValue, fieldDefinitions.get(fieldName), reviver);              
            
            // A record-specific reviver takes precedence. Otherwise the inherited remapValue is
            // used.
            if (relevantReviver != null) 
              esValue = relevantReviver.remapValue(fieldName, esValue, "fromJson_", esObject); 
            else 
              esValue = remapValue(esObject, fieldName, methodNames, esValue, "fromJson_");
            
            // On a frozen object the value is still converted, with any registration side effects,
            // but it is not assigned.
            if (!esObject.isFrozen()) esObject.putProperty(fieldName, esValue, fieldName.hashCode());
          }
        }
      }
    }
  }
  
  private void populateListFromArray(IEcmascriptInterpreter evaluator, JsonNode fieldValue, ListDefinitionPrototype list, IReplacerReviver reviver) throws EcmaScriptException
  {

    // By default the list is updated in place. With the compatibility property set, converted
    // elements are appended after any existing contents.
    if (!SystemProperties.getInstance().getValueAsBoolean("Kernel.backwardsCompatibility.replaceBoundObject"))
    {
      /*
       * Update the list. This way, the same objects stay around
       */
      updateExistingList(evaluator, fieldValue, list, reviver);
    }
    else
    {
      for (int i = 0; i < fieldValue.size(); i++)
      {
        JsonNode value = fieldValue.get(i);
        list.add(convertJSONValueToESValue(evaluator, value, null, reviver));
      }
    }
  }
  
  /**
   * Works in three phases: drop primitive items, drop object items whose id matches no converted
   * JSON element, then replace matching objects in place or append. Example: [A(id 1), B(id 2), 5]
   * with JSON elements converting to A, new C and 7 becomes [A, C, 7]. Each element is converted
   * again for every surviving item and once more in phase three, so conversion side effects
   * repeat.
   */
  private void updateExistingList(IEcmascriptInterpreter evaluator, JsonNode fieldValue, ListDefinitionPrototype list, IReplacerReviver reviver) throws EcmaScriptException
  {
    /*
     * Cleanup primitive value objects, we don't keep references to them
     */
    Iterator<ESValue> kernelListIter = list.getList().iterator();
    while (kernelListIter.hasNext())
    {
      ESValue listEsValue = kernelListIter.next();
      if (listEsValue.isPrimitive())
      {
        kernelListIter.remove();
      }
    }
    
    if (!list.getList().isEmpty())
    {
      kernelListIter = list.getList().iterator();
      while (kernelListIter.hasNext())
      {
        // The cast relies on the first phase having removed every primitive.
        ESObject listEsValue = (ESObject) kernelListIter.next();
        boolean objectFound = false;
        for (int i = 0; i < fieldValue.size(); i++)
        {
          JsonNode value = fieldValue.get(i);
          ESValue esValue = convertJSONValueToESValue(evaluator, value, null, reviver);
          // Objects are matched by object id, not by equality.
          if (esValue instanceof ESObject && listEsValue.getObjectId() == ((ESObject) esValue).getObjectId())
          {
            objectFound = true;
            break;
          }
        }
        if (!objectFound)
        {
          kernelListIter.remove();
        }
      }
    }
    
    for (int i = 0; i < fieldValue.size(); i++)
    {
      JsonNode value = fieldValue.get(i);
      ESValue esValue = convertJSONValueToESValue(evaluator, value, null, reviver);
      // Only object elements already in the list are replaced at their index. Primitives and
      // unmatched objects are appended.
      if (value.isObject() && list.getList().contains(esValue))
      {
        list.set(list.getList().indexOf(esValue), esValue);
      }
      else
      {
        list.add(esValue);
      }
    }
    
  }
  
  /**
   * Produces a plain script array when simple arrays are allowed, otherwise a list record filled
   * through populateListFromArray.
   */
  private ESValue processJSONArray(IEcmascriptInterpreter evaluator, JsonNode fieldValue, IReplacerReviver reviver) throws EcmaScriptException
  {
    ESValue result = ESUndefined.theUndefined; 
    
    if (allowSimpleArrays)
    {
      ESObject arrayObject = (ESObject)evaluator.getGlobalObject().getProperty("Array", "Array".hashCode());
      // Constructs an empty array through the global Array constructor, then assigns each
      // converted element by index.
      ArrayPrototype array = (ArrayPrototype) arrayObject.doConstruct(arrayObject, new ESValue[0]);
      for (int i = 0; i < fieldValue.size(); i++)
      {
        JsonNode value = fieldValue.get(i);
        array.putProperty(i, convertJSONValueToESValue(evaluator, value, null, reviver));
      }
      
      result = array;
    }
    else
    { 
      // Fails with an exception if the list instance cannot be created.
      ListDefinitionPrototype list =(ListDefinitionPrototype) createInstance(evaluator,"GT.Runtime.DefaultDocuments.GTList");
      
      if(list == null)
      {
        throw new EcmaScriptException("GT.Runtime.DefaultDocuments.GTList does not exist. Check installation of UserSpace");
      }
      
      populateListFromArray(evaluator, fieldValue, list, reviver);
      
      result = list;
    }
    
    return result;
  }
  
  /**
   * Looks the type up by qualified name and instantiates it with
   * RecordDefinitionPrototype.NO_ARGS_INDICATING_NO_CONSTRUCTION. The cast fails if the instance
   * is not a record.
   */
  private RecordDefinitionPrototype createInstance(IEcmascriptInterpreter evaluator, String typeName) throws EcmaScriptException
  {
    TypeDefinition typeDefinition = Locator.getInstance().findQualifiedTypeDefinition(typeName);
    return (RecordDefinitionPrototype)evaluator.newInstance(typeDefinition,RecordDefinitionPrototype.NO_ARGS_INDICATING_NO_CONSTRUCTION);
  }
  
  /**
   * Maps one JSON node by kind. Integers become Numbers. Fractions become Numbers only for a
   * NumberField, otherwise decimals: 2.50 gives a Number 2.5 or a decimal 2.50. Objects go through
   * tag dispatch and arrays through processJSONArray. Integers too large for a long match no
   * branch and stay undefined.
   */
  private ESValue convertJSONValueToESValue(IEcmascriptInterpreter evaluator, JsonNode fieldValue, IFieldDefinition fieldDefinition, IReplacerReviver reviver) throws EcmaScriptException
  {
    ESValue esValue = ESUndefined.theUndefined;
    
    if (fieldValue.isInt() || fieldValue.isLong())
    {
      esValue = ESNumber.valueOf(fieldValue.getLongValue());
    }
    else if (fieldValue.isBigDecimal() || fieldValue.isDouble())
    {
      if (fieldDefinition instanceof NumberField)
      {
        esValue = ESNumber.valueOf(fieldValue.getDecimalValue().doubleValue());
      }
      else
      {
        esValue = evaluator.newDecimal(fieldValue.getDecimalValue()); 
      }
    }
    else if (fieldValue.isTextual())
    {
      esValue = new ESString(fieldValue.getTextValue());
    }
    else if (fieldValue.isBoolean())
    {
      esValue = ESBoolean.makeBoolean(fieldValue.getBooleanValue());
    }
    else if (fieldValue.isNull())
    {
      esValue = ESNull.theNull;
    }
    else if (fieldValue.isObject())
    {
      String jsonObjectType = null;
      // The whole tag is compared here, so "Date,x" is not a date; unmatched tags fall to
      // processJSONObject, which splits them.
      JsonNode jsonNode = fieldValue.get("____type");
      
      if (jsonNode != null)
      {
        jsonObjectType = jsonNode.getTextValue();
      }
      
      if (JSON_STRING_DATE.equals(jsonObjectType))
      {
        esValue = processJSONDate(evaluator, fieldValue);
      }
      else if (JSON_STRING_WRAPPER_OBJECT.equals(jsonObjectType))
      {
        esValue = processJSONWrapperObject(fieldValue, reviver);
      }
      else if (JSON_STRING_VERB_SIGNATURE.equals(jsonObjectType))
      {
        esValue = processJSONVerbSignature(fieldValue);
      }
      else
      {
        esValue = processJSONObject(fieldValue, reviver);
      }
    }
    else if (fieldValue.isArray())
    {
      esValue = processJSONArray(evaluator, fieldValue, reviver);
    }
    
    return esValue;
  }
  
  private ESValue processJSONDate(IEcmascriptInterpreter evaluator, JsonNode jsonObject)
  {
    JsonNode unparsedDateString = jsonObject.get("value");
    
    // "value" is read as epoch milliseconds.
    long utcTime = unparsedDateString.getLongValue();
    
    return ((GtEvaluator)evaluator).newDate(new Date(utcTime));
  }
  
  private ESValue processJSONWrapperObject(JsonNode jsonObject, IReplacerReviver reviver) throws EcmaScriptException
  {
    JsonNode nestedJSONValue = jsonObject.get("value");
    IFieldDefinition fieldDefinition = null;
    
    // Only the presence of this key is checked, so any value, even false, forces a Number: a
    // wrapped 1.5 then becomes the Number 1.5 rather than a decimal.
    if (jsonObject.get(WrapperObject.getNestedValueIsNumberName()) != null)
    {
      fieldDefinition = NUMBER_FIELD;
    }
    
    ESValue nestedValue;
    
    if (nestedJSONValue != null)
    {
      nestedValue = convertJSONValueToESValue(evaluator, nestedJSONValue, fieldDefinition, reviver);
    }
    else
    {
      // A wrapper without "value" wraps undefined.
      nestedValue = ESUndefined.theUndefined;
    }
    
    return new WrapperObject(nestedValue);
  }
  
  /**
   * Parses the XML text stored under "__XML_ENCODED" and converts its root element by tag name
   * into a VerbSignature. That is then passed to the global verb signature constructor. Parse
   * errors are logged and yield undefined.
   */
  private ESValue processJSONVerbSignature(JsonNode jsonObject) throws EcmaScriptException
  {
    JsonNode jsonString = jsonObject.get("__XML_ENCODED"); 
    String xmlEncoded = jsonString.getTextValue();
    
    VerbSignature verbSignature = null;
    try
    {
      Document dom = XML.parse(xmlEncoded);
      Converter converter = new Converter();
      Element docElement = dom.getDocumentElement();
      verbSignature = (VerbSignature)converter.elementToObject(docElement.getTagName(), docElement);
    }
    catch (ParserConfigurationException e)
    {
      ShipsLog.out.asError("Unable to convert Verb Signature.");
      ShipsLog.out.asError(e);
    }
    catch (SAXException e)
    {
      ShipsLog.out.asError("Unable to convert Verb Signature.");
      ShipsLog.out.asError(e);
    }
    catch (IOException e)
    {
      ShipsLog.out.asError("Unable to convert Verb Signature.");
      ShipsLog.out.asError(e);
    }
    
    ESValue retval;
    if (verbSignature != null)
    {
      GTVerbSignatureTypeConstructor constructor = (GTVerbSignatureTypeConstructor)((GtEvaluator)evaluator).lookupGlobal(GTVerbSignatureType.getESClassname(), GTVerbSignatureType.getESClassname().hashCode());
      retval = constructor.doConstruct(verbSignature);
    }
    else
    {
      retval = ESUndefined.theUndefined;
    }
    
    return retval;
  }
}
