/*
 * Exposes indexing and search operations to EcmaScript code as a builtin function object, and
 * doIndirectCall dispatches each method by name. Each call checks its script arguments, turns
 * script objects and lists into Java maps of field values, passes them to an IndexingProvider, and
 * wraps the provider's answer back into ES booleans, numbers, strings, objects or lists. The
 * provider is created by reflection when this object is built and is shared by all calls. If
 * creating it fails, the field stays null and every provider call throws through
 * getIndexingProvider. Search results are rebuilt as fresh instances of the example object's type
 * by the nested factory, and each field is filled through a matching setter where the object has
 * one.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.BuiltinFunctionObject;
import FESI.Data.DatePrototype;
import FESI.Data.ESBoolean;
import FESI.Data.ESNull;
import FESI.Data.ESNumber;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.GTIndexing;
import com.norlabex.common.bpd.base.Superclass;
import com.norlabex.common.bpd.implementation.RecordDefinition;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.extensions.indexing.IndexingProvider;
import com.norlabex.pk.ecmas.extensions.util.ListDefinitionPrototype;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * GTIndexingConstructor is based on the GTIndexing class, and provides static services for indexing and search tasks.
 */
public class GTIndexingConstructor extends BuiltinFunctionObject {

  private static final long serialVersionUID = 3435596602572232806L;
  /**
   * Joins the elements of collection values in convertToESValue, so a collection of "a" and "b"
   * becomes the single string "a, b".
   */
  private static final String SEPARATOR = ", ";
  /**
   * Being transient, this is skipped by Java serialization, so a deserialized instance holds null
   * here and provider calls throw until overrideIndexingProvider sets a value.
   */
  private transient IndexingProvider indexingProvider = null;

  /**
   * Registers under GTIndexing.getESClassname() with zero declared arguments. A failure to create
   * the provider is only logged, so construction itself does not fail on it.
   */
  protected GTIndexingConstructor(ESObject proto, Evaluator evaluator) {
    super(proto, evaluator, GTIndexing.getESClassname(), 0);
    createIndexingProvider();
  }

  public static GTIndexingConstructor initializeConstructor(Evaluator evaluator, ObjectPrototype proto) {
    return new GTIndexingConstructor(proto, evaluator);
  }

  /**
   * The caller passes the precomputed hash of name, and comparing it first rejects most
   * non-matching names before the string equality check.
   */
  public static boolean matchesTypename(String name, int hash) {
    return (hash == GTIndexing.getESClassname().hashCode()) && GTIndexing.getESClassname().equals(name);
  }

  private void createIndexingProvider() {
    try {
      // Loads the configured class by name, and newInstance needs an accessible no-argument
      // constructor. The ClassCastException catch must come before the general Exception catch, or
      // it would be unreachable and fail to compile.
      Class providerClass = Class.forName(IndexingProvider.INDEXING_CLASSNAME);
      indexingProvider = (IndexingProvider) providerClass.newInstance();
    } catch (ClassCastException e) {
      ShipsLog.out.asError("Indexing provider class does not implement IndexingProvider interface. Indexing functionality will not be available.");
      ShipsLog.out.asError(e);
    } catch (Exception e) {
      ShipsLog.out.asError("There was a problem instantiating the indexing provider. Indexing functionality will not be available.");
      ShipsLog.out.asError(e);
    }
  }

  /**
   * Callers never test for null themselves: every provider use goes through here, so an
   * unavailable provider becomes a script-visible EcmaScriptException rather than a
   * NullPointerException.
   */
  private IndexingProvider getIndexingProvider() throws EcmaScriptException {
    if (indexingProvider == null) {
      throw new EcmaScriptException("Indexing functionality is unavailable. Please check your configuration settings.");
    }
    return indexingProvider;
  }

  /**
   * Each branch matches both the name and its precomputed hash constant. A name that matches no
   * branch falls through and returns ESNull instead of throwing NoSuchMethodException. Validation
   * always runs before the operation, so the operation methods can cast arguments without checking
   * them again.
   */
  @Override
  public ESValue doIndirectCall(Evaluator evaluator, ESObject thisObject, String procedureName, ESValue[] arguments)
    throws EcmaScriptException, NoSuchMethodException {
    ESValue retVal = ESNull.theNull;
    // The four example-based operations all need a string index name and an object or list as
    // their second argument.
    if ("index".equals(procedureName) && (procedureName.hashCode() == GTIndexing.esCMindexHash)) {
      validateFirstArgument(procedureName, arguments);
      validateSecondArgument(procedureName, arguments);
      retVal = index(arguments);
    } else if ("removeByExample".equals(procedureName) && procedureName.hashCode() == GTIndexing.esCMremoveByExampleHash) {
      validateFirstArgument(procedureName, arguments);
      validateSecondArgument(procedureName, arguments);
      retVal = removeByExample(arguments);
    } else if ("searchByExample".equals(procedureName) && (procedureName.hashCode() == GTIndexing.esCMsearchByExampleHash)) {
      validateFirstArgument(procedureName, arguments);
      validateSecondArgument(procedureName, arguments);
      retVal = searchByExample(arguments);
    } else if ("countByExample".equals(procedureName) && (procedureName.hashCode() == GTIndexing.esCMcountByExampleHash)) {
      validateFirstArgument(procedureName, arguments);
      validateSecondArgument(procedureName, arguments);
      retVal = countByExample(arguments);
    } else if ("clear".equals(procedureName) && (procedureName.hashCode() == GTIndexing.esCMclearHash)) {
      validateFirstArgument(procedureName, arguments);
      retVal = clear(arguments);
    } else if ("rebuild".equals(procedureName) && (procedureName.hashCode() == GTIndexing.esCMrebuildHash)) {
      validateFirstArgument(procedureName, arguments);
      retVal = rebuild(arguments);
    } else if ("update".equals(procedureName) && (procedureName.hashCode() == GTIndexing.esCMupdateHash)) {
      validateFirstArgument(procedureName, arguments);
      retVal = update(arguments);
    } else if ("optimise".equals(procedureName) && (procedureName.hashCode() == GTIndexing.esCMoptimiseHash)) {
      validateFirstArgument(procedureName, arguments);
      retVal = optimise(arguments);
    } else if ("getSize".equals(procedureName) && (procedureName.hashCode() == GTIndexing.esCMgetSizeHash)) {
      validateFirstArgument(procedureName, arguments);
      retVal = getSize(arguments);
    } else if ("createRangeQuery".equals(procedureName) && procedureName.hashCode() == GTIndexing.esCMcreateRangeQueryHash) {
      // The two validated values go straight through as the range start and end.
      validateRangeArguments(arguments);
      retVal = createRangeQuery(arguments[0], arguments[1]);
    } else if ("createSubsetQuery".equals(procedureName) && procedureName.hashCode() == GTIndexing.esCMcreateSubsetQueryHash) {
      validateSubsetArguments(arguments);
      retVal = createSubsetQuery((ListDefinitionPrototype) arguments[0]);
    } else if (procedureName.hashCode() == GTIndexing.esCMimportCSVHash && "importCSV".equals(procedureName)) {
      validateImportCSVArguments(arguments);
      retVal = importCSV(arguments);
    } else if ("connectToIndex".equals(procedureName) && procedureName.hashCode() == GTIndexing.esCMconnectToIndexHash) {
      // Only the index name is checked, so the optional server addresses are read later without
      // type checks.
      validateFirstArgument(procedureName, arguments);
      retVal = connectToIndexServer(arguments);
    }
    return retVal;
  }

  /**
   * Any values are accepted as index name and path because both are read with toString. An
   * optional third argument must be an object, since castObject is applied to it. With two
   * arguments the provider receives null params.
   */
  private ESValue importCSV(ESValue[] arguments) throws EcmaScriptException {
    String indexName = arguments[0].toString();
    String filePath = arguments[1].toString();
    Map<String, String> params = null;
    if (arguments.length > 2) {
      ObjectDefinitionPrototype paramObject = castObject(arguments[2]);
      params = createParamsMap(paramObject);
    }
    Map<String, String> response = getIndexingProvider().importCSV(indexName, filePath, params);
    return  createResponseObject(response);
  }

  /**
   * Copies each response entry onto a new script object as a string property keyed by the entry's
   * key, in the map's iteration order.
   */
  private ESValue createResponseObject(Map<String, String> response) throws EcmaScriptException {
    ESObject object = ((GtEvaluator) getEvaluator()).newGTObject();
    Set<Entry<String, String>> responseParams = response.entrySet();
    for (Iterator<Entry<String, String>> iterator = responseParams.iterator(); iterator.hasNext();) {
      Entry<String, String> param = iterator.next();
      object.putProperty(param.getKey(), new ESString(param.getValue()), param.getKey().hashCode());
    }
    return object;
  }

  /**
   * Copies only the six named properties, and only when they hold a non-empty value. For example,
   * {header: "true", skip: ""} yields just header=true. The optional map and mandatory lists are
   * handed to the provider, which writes its own entries into the same paramMap.
   */
  private Map<String, String> createParamsMap(ObjectDefinitionPrototype paramObject) throws EcmaScriptException {
    Map<String, String> paramMap = new HashMap<String, String>();
    addStringParam(paramMap, paramObject, "listId");
    addStringParam(paramMap, paramObject, "fieldnames");
    addStringParam(paramMap, paramObject, "header");
    addStringParam(paramMap, paramObject, "skip");
    addStringParam(paramMap, paramObject, "uniqueColumn");
    addStringParam(paramMap, paramObject, "separator");

    // A map property that is not a list is ignored without error, and the same holds for mandatory
    // below.
    ESValue map = paramObject.getProperty("map", "map".hashCode());
    if (map instanceof ListDefinitionPrototype) {
      addDefaultValuesParam(paramMap, (ListDefinitionPrototype) map);
    }

    ESValue mandatory = paramObject.getProperty("mandatory", "mandatory".hashCode());
    if (mandatory instanceof ListDefinitionPrototype) {
      addMandatoryParams(paramMap, (ListDefinitionPrototype) mandatory);
    }
    return paramMap;
  }

  /**
   * The provider decides how the mandatory field names are encoded into paramMap.
   */
  private void addMandatoryParams(Map<String, String> paramMap, ListDefinitionPrototype mandatory) throws EcmaScriptException {
    List<String> mandatoryList = listFromListDefinitionPrototype(mandatory);
    getIndexingProvider().addMandatoryFields(paramMap, mandatoryList);
  }

  /**
   * The list items go to the provider as strings, and it encodes them as default values into
   * paramMap.
   */
  private void addDefaultValuesParam(Map<String, String> paramMap, ListDefinitionPrototype map) throws EcmaScriptException {
    List<String> defaults = listFromListDefinitionPrototype(map);
    getIndexingProvider().addDefaultValueMap(paramMap, defaults);
  }

  /**
   * Converts every item with toString and keeps list order, so numbers and dates arrive in their
   * string forms.
   */
  protected List<String> listFromListDefinitionPrototype(ListDefinitionPrototype ldp) {
    List<String> list = new ArrayList<String>();
    for (int i = 0; i < ldp.size(); i++) {
      ESValue item = ldp.getItem(i);
      list.add(item.toString());
    }
    return list;
  }

  /**
   * Skips absent, undefined, null and empty values. Any other value, such as a number, is stored
   * as its string form.
   */
  private void addStringParam(Map<String, String> paramMap, ObjectDefinitionPrototype paramObject, String propertyName)
    throws EcmaScriptException {
    ESValue value = paramObject.getProperty(propertyName, propertyName.hashCode());
    if (value != null && value != ESUndefined.theUndefined && value != ESNull.theNull && value.toString().length() != 0) {
      paramMap.put(propertyName, value.toString());
    }
  }

  /**
   * validateSecondArgument has already ensured the second argument is either a list of objects or
   * a single object, so the else branch can cast it to an object.
   */
  private ESBoolean index(ESValue[] arguments) throws EcmaScriptException {
    ESBoolean retVal = ESBoolean.makeBoolean(false);
    if (isList(arguments[1])) {
      retVal = indexList(castString(arguments[0]), castList(arguments[1]));
    } else {
      retVal = indexObject(castString(arguments[0]), castObject(arguments[1]));
    }
    return retVal;
  }

  /**
   * Builds one field map per object and sends the whole batch to the provider in a single call.
   */
  private ESBoolean indexList(ESString indexName, ListDefinitionPrototype objectsToIndex) throws EcmaScriptException {
    List<Map<String, Object>> indexFieldsMapList = convertToIndexFieldsMapList(objectsToIndex);
    Boolean success = getIndexingProvider().index(indexName.toString(), indexFieldsMapList);
    return ESBoolean.makeBoolean(success);
  }

  private ESBoolean indexObject(ESString indexName, ObjectDefinitionPrototype objectToIndex) throws EcmaScriptException {
    Map<String, Object> indexFieldsMap = convertToIndexFieldsMap(objectToIndex);
    Boolean success = getIndexingProvider().index(indexName.toString(), indexFieldsMap);
    return ESBoolean.makeBoolean(success);
  }

  /**
   * An example whose fields all drop out during conversion, for being non-indexable or empty
   * strings, throws before the provider is called.
   */
  private ESBoolean removeByExample(ESValue[] arguments) throws EcmaScriptException {
    Map<String, Object> indexFieldsMap = convertToIndexFieldsMap(castObject(arguments[1]));
    validateFieldsDefined(indexFieldsMap);
    Boolean success = getIndexingProvider().removeByExample(castString(arguments[0]).toString(), indexFieldsMap);
    return ESBoolean.makeBoolean(success);
  }

  /**
   * Optional arguments 2 and 3 are the maximum result count and the start offset. A null provider
   * result returns ESNull. Otherwise each result map becomes a new instance of the example's type,
   * in the provider's order.
   */
  private ESValue searchByExample(ESValue[] arguments) throws EcmaScriptException {
    ESValue retVal = ESNull.theNull;
    ESString indexName = castString(arguments[0]);
    ObjectDefinitionPrototype exampleObject = castObject(arguments[1]);
    Map<String, Object> indexFieldsMap = convertToIndexFieldsMap(exampleObject);
    validateFieldsDefined(indexFieldsMap);
    List<Map<String, Object>> searchResults = getIndexingProvider().searchByExample(indexName.toString(), indexFieldsMap,
      getMaxSearchResults(arguments), getStartSearchResult(arguments));
    if (searchResults != null) {
      // Built once outside the loop, so the example's prototype chain is walked once per search,
      // not once per result.
      ObjectDefinitionPrototypeFactory factory = new ObjectDefinitionPrototypeFactory(exampleObject, (IEcmascriptInterpreter) getEvaluator());
      ListDefinitionPrototype results = createList();
      for (int i = 0; i < searchResults.size(); i++) {
        ObjectDefinitionPrototype searchResultObject = factory.newInstance();
        results.add(convertFromIndexFieldsMap(searchResults.get(i), searchResultObject));
      }
      retVal = results;
    }
    return retVal;
  }

  /**
   * The start offset comes from argument 3 and defaults to 0.
   */
  private Integer getStartSearchResult(ESValue[] arguments) {
    return getIntValue(arguments, 0, 3);
  }

  /**
   * The maximum count comes from argument 2 and defaults to the provider's constant.
   */
  private Integer getMaxSearchResults(ESValue[] arguments) {
    return getIntValue(arguments, IndexingProvider.INDEXING_MAX_SEARCH_RESULTS, 2);
  }

  /**
   * A missing or non-number argument falls back to the default. intValue truncates fractions, so
   * 10.7 becomes 10.
   */
  private Integer getIntValue(ESValue[] arguments, Number defaultValue, int argIndex) {
    Number value = defaultValue;
    if (arguments.length > argIndex && isNumber(arguments[argIndex])) {
      value = (Number) castNumber(arguments[argIndex]).toJavaObject();
    }
    return value.intValue();
  }

  /**
   * Uses the same conversion and empty-example check as searchByExample, but returns only the
   * provider's count as a number.
   */
  private ESNumber countByExample(ESValue[] arguments) throws EcmaScriptException {
    ESString indexName = castString(arguments[0]);
    ObjectDefinitionPrototype exampleObject = castObject(arguments[1]);
    Map<String, Object> indexFieldsMap = convertToIndexFieldsMap(exampleObject);
    validateFieldsDefined(indexFieldsMap);
    Integer searchResults = getIndexingProvider().countByExample(indexName.toString(), indexFieldsMap);
    return ESNumber.valueOf(searchResults.intValue());
  }

  /**
   * With one argument, both server addresses are null. With two, the second must be a string and
   * the writeable address is null. With three, the third is read with toString.
   */
  private ESBoolean connectToIndexServer(ESValue[] arguments) throws EcmaScriptException {
    ESString indexName = castString(arguments[0]);
    ESString serverUrl = null;
    Boolean success = Boolean.FALSE;
    if (arguments.length > 1) {
      serverUrl = castString(arguments[1]);
      String writeableServerUrl;
      if (arguments.length > 2) {
        writeableServerUrl = arguments[2].toString();
      } else {
        writeableServerUrl = null;
      }
      success = getIndexingProvider().connectToIndex(indexName.toString(), serverUrl.toString(), writeableServerUrl);
    } else {
      success = getIndexingProvider().connectToIndex(indexName.toString(), null, null);
    }
    return ESBoolean.makeBoolean(success);
  }

  /**
   * Passes only the index name to the provider and returns its success flag as an ES boolean, the
   * same pattern used by rebuild, update and optimise.
   */
  private ESBoolean clear(ESValue[] arguments) throws EcmaScriptException {
    ESString indexName = castString(arguments[0]);
    Boolean success = getIndexingProvider().clear(indexName.toString());
    return ESBoolean.makeBoolean(success);
  }

  private ESBoolean rebuild(ESValue[] arguments) throws EcmaScriptException {
    ESString indexName = castString(arguments[0]);
    Boolean success = getIndexingProvider().rebuild(indexName.toString());
    return ESBoolean.makeBoolean(success);
  }
  
  private ESBoolean update(ESValue[] arguments) throws EcmaScriptException {
    ESString indexName = castString(arguments[0]);
    Boolean success = getIndexingProvider().update(indexName.toString());
    return ESBoolean.makeBoolean(success);
  }

  private ESBoolean optimise(ESValue[] arguments) throws EcmaScriptException {
    ESString indexName = castString(arguments[0]);
    Boolean success = getIndexingProvider().optimise(indexName.toString());
    return ESBoolean.makeBoolean(success);
  }
  
  /**
   * The provider's Integer is unboxed, so a null size would throw here.
   */
  private ESValue getSize(ESValue[] arguments) throws EcmaScriptException {
    ESString indexName = castString(arguments[0]);
    Integer size = getIndexingProvider().getSize(indexName.toString());
    return ESNumber.valueOf(size.intValue());
  }

  /**
   * Both endpoints are converted to their Java forms, and the provider builds the query string
   * from them.
   */
  private ESString createRangeQuery(ESValue rangeStart, ESValue rangeEnd) throws EcmaScriptException {
    String rangeQuery = getIndexingProvider().createRangeQuery(rangeStart.toJavaObject(), rangeEnd.toJavaObject());
    return ESString.valueOf(rangeQuery);
  }

  private ESString createSubsetQuery(ListDefinitionPrototype subset) throws EcmaScriptException {
    // The list's Java form is treated as a List<Object> of the already-validated indexable values.
    String subsetQuery = getIndexingProvider().createSubsetQuery((List<Object>) subset.toJavaObject());
    return ESString.valueOf(subsetQuery);
  }

  /**
   * Converts the fields in an object to a map. Fields are only added to the map if they can be searched on, are non-null and do not have a
   * value of an empty string.
   */
  private Map<String, Object> convertToIndexFieldsMap(ObjectDefinitionPrototype object) {
    // Non-indexable values, such as nested objects, lists, null or undefined, are dropped along
    // with empty strings. For example, {name: "", age: 5, tags: [...]} yields a map holding only
    // age.
    Map<String, Object> indexFieldsMap = new HashMap<String, Object>();
    Set<Entry<String, ESValue>> set = object.getFieldsAsMap().entrySet();
    Iterator<Entry<String, ESValue>> iterator = set.iterator();
    while (iterator.hasNext()) {
      Entry<String, ESValue> entry = iterator.next();
      String fieldName = entry.getKey();
      ESValue fieldValue = entry.getValue();
      if (isTypeIndexable(fieldValue)) {
        if (!isEmptyString(fieldValue)) {
          indexFieldsMap.put(fieldName, fieldValue.toJavaObject());
        }
      }
    }
    return indexFieldsMap;
  }

  /**
   * Each element is converted on its own. A non-object element throws here even when the earlier
   * validation was bypassed.
   */
  private List<Map<String, Object>> convertToIndexFieldsMapList(ListDefinitionPrototype objects) throws EcmaScriptException {
    List<Map<String, Object>> indexFieldsMapList = new ArrayList<Map<String, Object>>();
    for (int i = 0; i < objects.size(); i++) {
      ESValue listEntry = objects.getItem(i);
      if (!(listEntry instanceof ObjectDefinitionPrototype)) {
        throw new EcmaScriptException(getESClassName() + " does not support lists of any type other than objects.");
      }
      indexFieldsMapList.add(convertToIndexFieldsMap((ObjectDefinitionPrototype) listEntry));
    }
    return indexFieldsMapList;
  }

  /**
   * For each field, a setter name is derived. If the result object has that method, it is called
   * with the converted value; otherwise the value is set directly as a property. A failing setter
   * is logged and that field is skipped, while the rest still populate.
   */
  private ObjectDefinitionPrototype convertFromIndexFieldsMap(Map<String, Object> indexFieldsMap, ObjectDefinitionPrototype searchResultObject)
    throws EcmaScriptException {
    Set<Entry<String, Object>> set = indexFieldsMap.entrySet();
    Iterator<Entry<String, Object>> iterator = set.iterator();
    while (iterator.hasNext()) {
      Entry<String, Object> entry = iterator.next();
      String fieldName = entry.getKey();
      String functionName = createFunctionName(fieldName);
      if(functionExists(functionName, searchResultObject)) {
        try {
          ESValue[] arguments = new ESValue[]{convertToESValue(entry.getValue())};
          // The setter runs against the result object itself, with a one-element argument array.
          searchResultObject.doIndirectCall(getEvaluator(), searchResultObject, functionName, arguments);
        } catch (Exception e) {
          ShipsLog.out.asError("An error occurred trying to populate field '" + fieldName
              +  "' on index search result object. Does the field exist and does it have an accessor method called " + functionName + "?");
        } 
      } else {
        searchResultObject.putProperty(fieldName, convertToESValue(entry.getValue()), fieldName.hashCode());
      }
    }
    return searchResultObject;
  }

  /**
   * Only names reported by getAllMethodNames count, so a method outside that set takes the
   * direct-property path.
   */
  protected boolean functionExists(String functionName, ObjectDefinitionPrototype searchResultObject) {
    Set<String> allMethodNames = searchResultObject.getAllMethodNames();
    return allMethodNames.contains(functionName);
  }

  /**
   * Upper-cases only the first character, so "firstName" becomes "setFirstName". An empty field
   * name would throw at charAt(0).
   */
  private String createFunctionName(String fieldName) {
    String procedureName = "set";
    procedureName = procedureName + fieldName.toUpperCase().charAt(0);
    procedureName = procedureName + fieldName.substring(1);
    return procedureName;
  }

  /**
   * Values of any other type, including null, become ESNull.
   */
  private ESValue convertToESValue(Object value) {
    ESValue returnValue = ESNull.theNull;
    if (value instanceof Boolean) {
      Boolean booleanValue = (Boolean) value;
      returnValue = ESBoolean.makeBoolean(booleanValue.booleanValue());
    } else if (value instanceof Date) {
      returnValue = createDate((Date) value);
    } else if (value instanceof Number) {
      Number numberValue = (Number) value;
      // Converted through doubleValue, so fractions are kept, e.g. 2.75 stays 2.75.
      returnValue = ESNumber.valueOf(numberValue.doubleValue());
    } else if (value instanceof String) {
      returnValue = ESString.valueOf((String) value);
      // Collections are joined into a single separated string
    } else if (value instanceof Collection) {
      StringBuilder builder = new StringBuilder();
      for (Iterator<?> collection = ((Collection) value).iterator(); collection.hasNext();) {
        builder.append(collection.next());
        if (collection.hasNext()) {
          builder.append(SEPARATOR);
        }
      }
      returnValue = ESString.valueOf(builder.toString());
    }
    return returnValue;
  }

  /**
   * A missing first argument or a non-string one throws with the operation's name in the message.
   */
  private void validateFirstArgument(String procedureName, ESValue[] arguments) throws EcmaScriptException {
    if (arguments.length == 0 || !isString(arguments[0])) {
      throw new EcmaScriptException(getFunctionNameString(procedureName) + "takes a string as its first argument.");
    }
  }

  /**
   * The second argument must be an object or a list, and each list element must be an object. An
   * empty list passes.
   */
  private void validateSecondArgument(String procedureName, ESValue[] arguments) throws EcmaScriptException {
    if (arguments.length >= 2 && (isObject(arguments[1]) || isList(arguments[1]))) {
      ESValue argument = arguments[1];
      if (isList(argument)) {
        ListDefinitionPrototype list = (ListDefinitionPrototype) argument;
        for (int i = 0; i < list.size(); i++) {
          if (!isObject(list.getItem(i))) {
            throw new EcmaScriptException(getFunctionNameString(procedureName) + " must be passed a list which only contains objects");
          }
        }
      }
    } else {
      throw new EcmaScriptException(getFunctionNameString(procedureName) + "requires either an object or a list as its second argument.");
    }
  }

  /**
   * Throws when conversion left no usable fields, which guards remove, search and count.
   */
  private void validateFieldsDefined(Map<String, Object> indexFieldsMap) throws EcmaScriptException {
    if (indexFieldsMap.keySet().isEmpty()) {
      throw new EcmaScriptException("All objects used by " + getESClassName() + "for searching or removing must have at least one field defined.");
    }
  }

  /**
   * Requires exactly two arguments, each a Date or a Number. One Date and one Number together
   * still pass.
   */
  private void validateRangeArguments(ESValue[] arguments) throws EcmaScriptException {
    if (arguments.length != 2) {
      throw new EcmaScriptException(getFunctionNameString("createRangeQuery") + "requires 2 parameters, a start and an end point.");
    }
    ESValue argument1 = arguments[0];
    ESValue argument2 = arguments[1];
    if (!isTypeApplicableForRangeQueries(argument1) || !isTypeApplicableForRangeQueries(argument2)) {
      throw new EcmaScriptException(getFunctionNameString("createRangeQuery") + "only supports the following types - Date|Number");
    }
  }

  /**
   * Accepts only two or three arguments. Their types are not checked here.
   */
  private void validateImportCSVArguments(ESValue[] arguments) throws EcmaScriptException {
    if (arguments.length != 2 && arguments.length != 3) {
      throw new EcmaScriptException(getFunctionNameString("importCSV") + "requires as parameters the index name, "
          + "filePath and optionally an object which is a map of parameters.");
    }
  }

  /**
   * Requires exactly one list, whose elements are each a string, number, boolean or date. An empty
   * list passes.
   */
  private void validateSubsetArguments(ESValue[] arguments) throws EcmaScriptException {
    if (arguments.length != 1 || !(arguments[0] instanceof ListDefinitionPrototype)) {
      throw new EcmaScriptException(getFunctionNameString("createSubsetQuery")
        + "requires 1 parameter, a list containing the subset of values to search on.");
    }
    ListDefinitionPrototype list = (ListDefinitionPrototype) arguments[0];
    for (ESValue value : list) {
      if (!isTypeIndexable(value)) {
        throw new EcmaScriptException(getFunctionNameString("createSubsetQuery")
          + "requires a list which contains only the following supported types - Boolean|Date|Integer|String");
      }
    }
  }

  /**
   * Defines which script values may be indexed or used as search criteria: strings, numbers,
   * booleans and dates.
   */
  private boolean isTypeIndexable(ESValue value) {
    return isString(value) || isNumber(value) || isBoolean(value) || isDate(value);
  }

  private boolean isTypeApplicableForRangeQueries(ESValue value) {
    return isDate(value) || isNumber(value);
  }

  private boolean isBoolean(ESValue value) {
    return value instanceof ESBoolean;
  }

  private boolean isDate(ESValue value) {
    return value instanceof DatePrototype;
  }

  private boolean isNumber(ESValue value) {
    return value instanceof ESNumber;
  }

  private boolean isString(ESValue value) {
    return value instanceof ESString;
  }

  /**
   * Non-string values never count as empty.
   */
  private boolean isEmptyString(ESValue value) {
    if (isString(value)) {
      String string = ((ESString) value).toString();
      return "".equals(string);
    }
    return false;
  }

  private boolean isObject(ESValue value) {
    return value instanceof ObjectDefinitionPrototype;
  }

  private boolean isList(ESValue value) {
    return value instanceof ListDefinitionPrototype;
  }

  private ESString castString(ESValue value) {
    return (ESString) value;
  }

  private ESNumber castNumber(ESValue value) {
    return (ESNumber) value;
  }

  private ObjectDefinitionPrototype castObject(ESValue value) {
    return (ObjectDefinitionPrototype) value;
  }

  private ListDefinitionPrototype castList(ESValue value) {
    return (ListDefinitionPrototype) value;
  }

  /**
   * The interpreter creates the script list, so results belong to the running interpreter.
   */
  private ListDefinitionPrototype createList() throws EcmaScriptException {
    return (ListDefinitionPrototype) ((IEcmascriptInterpreter) getEvaluator()).newGTList();
  }

  /**
   * Wraps the Java date as a script Date through the interpreter.
   */
  private DatePrototype createDate(Date date) {
    return (DatePrototype) ((IEcmascriptInterpreter) getEvaluator()).newDate(date);
  }

  /**
   * For example, "clear" gives "GTIndexing.clear() " with a trailing space, and most messages
   * append their text straight after it.
   */
  private String getFunctionNameString(String procedureName) {
    return "GTIndexing." + procedureName + "() ";
  }

  /**
   * Creates new instances of the example object's type, constructing each level of its prototype hierarchy from the base down so that the
   * most derived instance is returned.
   */
  private static class ObjectDefinitionPrototypeFactory {

    /**
     * The example object's own type, always constructed last on top of the ancestors.
     */
    private RecordDefinition recordDefinition;
    private IEcmascriptInterpreter evaluator;
    /**
     * Filled by inserting at index 0, so the prototype found furthest from the example comes first
     * and the nearest comes last.
     */
    private List<RecordDefinition> hierarchy = new ArrayList<RecordDefinition>();

    public ObjectDefinitionPrototypeFactory(ObjectDefinitionPrototype exampleObject, IEcmascriptInterpreter evaluator) {
      recordDefinition = exampleObject.getRecordDefinition();
      this.evaluator = evaluator;
      extractHierarchy(exampleObject);
    }

    /**
     * Constructs each hierarchy level in turn, using the previous instance as its prototype and
     * starting from null, then constructs the example's own type on top. For hierarchy [A, B] and
     * type C, it builds A(null), then B(A), then C(B). A level whose constructor is not found
     * yields null, which then becomes the next level's prototype.
     */
    public ObjectDefinitionPrototype newInstance() throws EcmaScriptException {
      ObjectDefinitionPrototype prototype = null;
      for (RecordDefinition recordDefinition : hierarchy) {
        prototype = newInstance(recordDefinition, prototype);
      }
      prototype = newInstance(recordDefinition, prototype);
      return prototype;
    }

    /**
     * Walks up the example's prototype chain while each prototype is an object definition with a
     * record definition that is not equal to the superclass taken from the previous level. It
     * stops at the first prototype whose definition equals that superclass. A null superclass
     * never equals, so the walk continues.
     */
    private void extractHierarchy(ObjectDefinitionPrototype exampleObject) {
      ESObject prototype = exampleObject.getPrototype();
      RecordDefinition superclass = getSuperclass(exampleObject);
      while (prototype instanceof ObjectDefinitionPrototype && ((ObjectDefinitionPrototype) prototype).getRecordDefinition() != null
        && !((ObjectDefinitionPrototype) prototype).getRecordDefinition().equals(superclass)) {
        ObjectDefinitionPrototype prototypeObject = (ObjectDefinitionPrototype) prototype;
        hierarchy.add(0, prototypeObject.getRecordDefinition());
        superclass = getSuperclass(prototypeObject);
        prototype = prototype.getPrototype();
      }

    }

    /**
     * Returns null when the record definition declares no superclass.
     */
    private RecordDefinition getSuperclass(RecordDefinitionPrototype instance) {
      Superclass superclass = instance.getRecordDefinition().getSuperclass();
      if (superclass != null) {
        return (RecordDefinition) superclass.getRecordDefinition();
      }
      return null;
    }

    /**
     * Looks up the session's constructor for the type and constructs with the no-construction
     * argument marker and the given prototype. If no constructor is registered, null is returned.
     */
    private ObjectDefinitionPrototype newInstance(RecordDefinition typeDefinition, ObjectDefinitionPrototype prototype)
      throws EcmaScriptException {
      RecordDefinitionConstructor constructor = (RecordDefinitionConstructor) evaluator.lookupSessionType(typeDefinition);
      ObjectDefinitionPrototype created = null;
      if (constructor != null) {
        created = (ObjectDefinitionPrototype) constructor.doConstruct(null, RecordDefinitionPrototype.NO_ARGS_INDICATING_NO_CONSTRUCTION,
          prototype);
      }
      return created;
    }
  }

  /**
   * Package-private hook that replaces the reflectively created provider. Passing null makes every
   * later provider call throw.
   */
  void overrideIndexingProvider(IndexingProvider indexingProvider)  {
    this.indexingProvider = indexingProvider;
  }

}
