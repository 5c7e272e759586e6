/*
 * Serializes FESI script values into JSON text written to an Appendable. convert dispatches on the
 * value's type code: scalars are written directly, while IJSONCompatible objects go by their JSON
 * type code to the list, record, decimal, wrapper, verb-signature or map writers. Dates become a
 * small typed object, and plain objects and arrays are written recursively. The
 * ObjectIdOutputMapper lives as long as the converter, so objects written once, even in an earlier
 * convert call, come out as "____oref" references or, for arrays, raise an error. The Indenter
 * picked at build time supplies the whitespace, and the IReplacerReviver decides which keys appear
 * and may remap their values.
 */
package com.norlabex.pk.ecmas.extensions.json;

import FESI.Data.ArrayPrototype;
import FESI.Data.DatePrototype;
import FESI.Data.ESBoolean;
import FESI.Data.ESNumber;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.bpd.base.VerbSignature;
import com.norlabex.common.bpd.interfaces.IFieldDefinition;
import com.norlabex.common.json.JSONStringEscaper;
import com.norlabex.pk.ecmas.common.IJSONCompatible;
import com.norlabex.pk.ecmas.extensions.GTDecimalPrototype;
import com.norlabex.pk.ecmas.extensions.GTVerbSignatureTypePrototype;
import com.norlabex.pk.ecmas.extensions.RecordDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.util.GTMapPrototype;
import com.norlabex.pk.ecmas.extensions.util.ListDefinitionPrototype;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ESToJSONConverter extends AbstractJSONConverter {
	/**
	 * Writes the engine's own object id; the set only records which ids were already written.
	 */
	public static final class IdentityObjectIdOutputMapper implements ObjectIdOutputMapper {
		private final Set<Long> seenOids = new HashSet<Long>();

		@Override
		public boolean isObjectAlreadySeen(ESObject esObj) {
			return seenOids.contains(esObj.getObjectId());
		}

		@Override
		public Long getObjectIdToOutput(ESObject esObj) {
			return esObj.getObjectId();
		}
		
		@Override
		public void markObjectSeen(ESObject esObj) {
			seenOids.add(esObj.getObjectId());
		}
	}
	
	/**
	 * Numbers objects in the order they are first marked, so the first object gets 0 and the
	 * second 1, independent of engine ids.
	 */
	public static final class IncrementingObjectIdOutputMapper implements ObjectIdOutputMapper {
		private final Map<Long, Long> oidMap = new HashMap<Long, Long>(128);
		private long nextOutputOid = 0;
		
		@Override
		public boolean isObjectAlreadySeen(ESObject esObj) {
			return oidMap.containsKey(esObj.getObjectId());
		}
		
		@Override
		public Long getObjectIdToOutput(ESObject esObj) {
			// Gives null for an object never marked, so every caller of appendOutputOid marks the
			// object first or reaches it only through an already-seen check.
			return oidMap.get(esObj.getObjectId());
		}

		@Override
		public void markObjectSeen(ESObject esObj) {
			// Post-increment stores the old value, so numbering starts at 0.
			Long outputOid = nextOutputOid++;
			// A second mark of the same object would overwrite its number with a new one, which is
			// why callers test isObjectAlreadySeen before marking.
			oidMap.put(esObj.getObjectId(), outputOid);
		}
	}
	
	/**
	 * Schnittstelle für verschiedene Einrückungsarten
	 */
	private interface Indenter {
		void indent(Appendable builder) throws IOException;
		void increment(Appendable builder) throws IOException;
		void decrement(Appendable builder) throws IOException;
	}
	
	/**
	 * indent writes the platform line separator followed by one space per nesting level; after two
	 * increments, indent writes the separator and two spaces.
	 */
	private static class NewLineIndenter implements Indenter {
		private int indent = 0;

		@Override
		public void indent(Appendable builder) throws IOException {
			builder.append(System.getProperty("line.separator"));
			for(int i = 0; i < indent; i++) {
				builder.append(' ');
			}
		}

		@Override
		public void decrement(Appendable builder) throws IOException {
			// The level drops before the line break is written, so a closing bracket lines up with
			// the line that opened it.
			indent--;
			indent(builder);
		}

		@Override
		public void increment(Appendable builder) throws IOException {
			indent++;
			indent(builder);
		}		
	}
	
	/**
	 * Writes a single space at every break whatever the depth, so output stays on one line but
	 * readable.
	 */
	private static class SpaceIndenter implements Indenter {
		@Override
		public void indent(Appendable builder) throws IOException {
			builder.append(' ');			
		}

		@Override
		public void decrement(Appendable builder) throws IOException {
			builder.append(' ');
		}

		@Override
		public void increment(Appendable builder) throws IOException {
			builder.append(' ');
		}		
	}
	
	/**
	 * Adds no whitespace at any break.
	 */
	private static class CompactIndenter implements Indenter {
		@Override
		public void indent(Appendable builder) throws IOException {
			// do nothing
		}

		@Override
		public void decrement(Appendable builder) throws IOException {
			// do nothing
		}

		@Override
		public void increment(Appendable builder) throws IOException {
			// do nothing
		}		
	}
	
	/**
	 * getObjectIdToOutput is only meaningful after markObjectSeen was called for the same object.
	 */
	private interface ObjectIdOutputMapper {
		boolean isObjectAlreadySeen(ESObject esObj);
		void markObjectSeen(ESObject esObj);
		Long getObjectIdToOutput(ESObject esObj);
	}
	
	/**
	 * All options default to false, which gives single-space breaks and engine object ids.
	 */
	public static final class Builder {
		private boolean prettyPrint = false;
		private boolean compact = false;
		private boolean renumberOidsIncrementally = false;
		
		public Builder prettyPrint(boolean v) {
			this.prettyPrint = v;
			return this;
		}
		
		public Builder compact(boolean v) {
			this.compact = v;
			return this;
		}
		
		public Builder renumberOidsIncrementally(boolean v) {
			this.renumberOidsIncrementally = v;
			return this;
		}
		
		public ESToJSONConverter build() {
			// Each build creates a fresh mapper, so the record of seen objects is private to one
			// converter instance.
			return new ESToJSONConverter(this.prettyPrint, this.compact, 
					this.renumberOidsIncrementally ? new IncrementingObjectIdOutputMapper() : new IdentityObjectIdOutputMapper());
		}
				
	}
	private final Indenter indenter;
	private final boolean compact;
	private final ObjectIdOutputMapper oidOutputMapper;
	// Whether the body last written by generateObjectBody holds at least one entry.
	private boolean bodyHadEntries;
	
	/**
	 * @param prettyPrint soll die Ausgabe zeilenweise formatiert werden?
	 * @param compact soll die Ausgabe möglichst kompakt (=kein Leerraum) sein?
	 */
	private ESToJSONConverter(boolean prettyPrint, boolean compact, ObjectIdOutputMapper oidOutputMapper) {
		this.compact = compact;
		// compact takes priority; prettyPrint only matters when compact is false.
		indenter = compact ? new CompactIndenter() : prettyPrint ? new NewLineIndenter() : new SpaceIndenter();
		this.oidOutputMapper = oidOutputMapper;
	}
	
	public String convert(ESValue toConvert) throws EcmaScriptException {
		if(toConvert instanceof ESObject) {
			// An object gets a ReplacerReviver built from itself; other values use nullReplacer,
			// which lets every key through.
			return convert(toConvert, new ReplacerReviver((ESObject)toConvert));
		} else {
			return convert(toConvert, nullReplacer);
		}
	}
	
	public String convert(ESValue toConvert, IReplacerReviver replacer) throws EcmaScriptException {
		// Only a capacity guess for the StringBuilder; it does not affect the output text.
		int initialBuilderSize = 0;
		switch(toConvert.getTypeOf()) {
			case 1:
			case 2:
			case 3:
			case 4:
				break;
			case 5:
				String str = toConvert.toString();
				if(str != null) {
					// Adds room for quotes and escapes, so "abc" reserves 35 characters.
					initialBuilderSize = str.length() + 32;
				}
				break;
			default:
				if(toConvert instanceof IJSONCompatible) {
					initialBuilderSize = estimateJSONCompatibleObjectSize((IJSONCompatible)toConvert);
				} else if (toConvert instanceof DatePrototype) {
					initialBuilderSize = 64;
				}
				break;
		}

		// Falls back to 16 characters when no estimate applies, e.g. for booleans or numbers.
		StringBuilder buffer = new StringBuilder(initialBuilderSize > 16 ?  initialBuilderSize : 16);
		convert(toConvert, buffer, replacer);
		return buffer.toString();		
	}
	
	public void convert(ESValue toConvert, Appendable buffer) throws EcmaScriptException {
		convert(toConvert, buffer, nullReplacer);
	}
	
	/**
	 * Values matching none of the branches below produce no text at all.
	 */
	public void convert(ESValue toConvert, Appendable buffer, IReplacerReviver replacer) throws EcmaScriptException {
		try {
	        switch(toConvert.getTypeOf()) {
	            case 1:
	                // Written as the JavaScript expression void 0, not as a JSON literal.
	                buffer.append("void 0");
	                break;
	            case 2:
	                buffer.append("null");
	                break;
	            case 3:
	                buffer.append(Boolean.toString(((ESBoolean)toConvert).booleanValue()));
	                break;
	            case 4:
	                convertNumber((ESNumber)toConvert, buffer);
	                break;
	            case 5:
	                convertString(toConvert.toString(), buffer);
	                break;
	            default:
	                // IJSONCompatible is tested first, so such an object takes its typed path even
	                // if it also extends one of the prototypes checked after it.
	                if(toConvert instanceof IJSONCompatible) {
	                	convertESObject((IJSONCompatible)toConvert, buffer, replacer);
	               	// Datumswerte werden als Millisekunden seit 1970 ausgegeben:
	                } else if(toConvert instanceof DatePrototype) {
	                	convertDate((DatePrototype)toConvert, buffer);
					} else if(toConvert instanceof ObjectPrototype) {
						convertObject((ObjectPrototype)toConvert, buffer, replacer);
					} else if(toConvert instanceof ArrayPrototype) {
						convertArray((ArrayPrototype)toConvert, buffer, replacer);
					} 
	                // Andere Objekte werden ignoriert.
	                break;
	        }
		} catch (IOException e) {
			// Only an Appendable that performs I/O can throw here; a StringBuilder never does.
			throw new EcmaScriptException("IOException generating JSON", e);
		}
	}
	
	private void convertArray(ArrayPrototype toConvert, Appendable buffer, IReplacerReviver replacer) throws EcmaScriptException, IOException {
		// Arrays have no reference form, so meeting the same array a second time in this
		// converter's lifetime throws instead of writing it.
		if(oidOutputMapper.isObjectAlreadySeen(toConvert)) {
			throw new EcmaScriptException("Multiple references to an Array are not supported");
		} else {
			oidOutputMapper.markObjectSeen(toConvert);
			buffer.append("[");
			indenter.increment(buffer);
			// A comma and break go only between elements; an empty array with the space indenter
			// becomes "[  ]".
			for(int i = 0; i < toConvert.size(); i++) {
				convert(toConvert.getProperty(i), buffer, replacer);
				if(i < toConvert.size()-1) {
					buffer.append(',');
					indenter.indent(buffer);
				}
			}
			indenter.decrement(buffer);
			buffer.append("]");
		}
	}

	private void convertObject(ObjectPrototype object, Appendable buffer, IReplacerReviver replacer) throws IOException, EcmaScriptException {
    	// Both sets start empty, so every enumerable property the replacer allows is written.
    	// Plain objects get no oid or type entry and are not tracked as seen.
    	HashSet<String> propertyNameSet = new HashSet<String>();
    	HashSet<String> transientPropertyNameSet = new HashSet<String>();
    	
	    buffer.append('{');
	    indenter.increment(buffer);
	    generateObjectBody(object, buffer, replacer, false, propertyNameSet, transientPropertyNameSet, replacer);
	    indenter.decrement(buffer);
	    buffer.append('}');
	}
	
	/**
	 * Schätzt, wie groß der JSON-Text ungefähr werden wird.
	 * 
	 * Dann baut er den Stringbuffer nur einmal auf und wächst nicht in mehreren Schritten.
	 */
	private int estimateJSONCompatibleObjectSize(IJSONCompatible toConvert) {
		// Estimates follow the JSON type codes used in convertESObject: lists are guessed largest
		// and decimals smallest. Unknown codes give 0, which leaves the 16-character minimum in
		// effect.
		switch(toConvert.getJSONTypeOf()) {
		case 0:
			return 10240;
		case 1:
			return 1024;
		case 2:
			return 16;
		case 3:
			return 1024;
		case 4:
			return 128;
		default:
			return 0;
		}		
	}
	
	private void convertESObject(IJSONCompatible toConvert, Appendable buffer, IReplacerReviver replacer) throws EcmaScriptException, IOException {
		// Codes map to list, record, decimal, wrapper, verb signature and map in that order, from
		// 0 to 5; any other code writes nothing.
		switch(toConvert.getJSONTypeOf()) {
			case 0:
				convertList((ListDefinitionPrototype)toConvert, buffer, replacer);
				break;
			case 1:
				convertRecord((RecordDefinitionPrototype)toConvert, buffer, replacer);
				break;
			case 2:
				GTDecimalPrototype decimalPrototype = (GTDecimalPrototype)toConvert;
				// The decimal is written as a bare number; BigDecimal.toString can use exponent
				// form such as 1E+3.
				buffer.append(decimalPrototype.toBigDecimal().toString());
				break;
			case 3:
				convertWrapperObject((WrapperObject)toConvert, buffer, replacer);
				break;
			case 4:
				convertVerbSignature((GTVerbSignatureTypePrototype)toConvert, buffer);
				break;
			case 5:
				convertMap((GTMapPrototype)toConvert, buffer, replacer);
				break;
		}
	}
	
	private void convertMap(GTMapPrototype toConvert, Appendable buffer, IReplacerReviver replacer) throws IOException, EcmaScriptException {
		// The braces are written before the seen check, so a repeated map becomes an object
		// holding only "____oref".
		buffer.append("{");
		indenter.increment(buffer);
		if(oidOutputMapper.isObjectAlreadySeen(toConvert)) {
			generateObjectReference(toConvert, buffer);
		} else {
			oidOutputMapper.markObjectSeen(toConvert);
			generateMapBody(toConvert, buffer, replacer);
		}
		indenter.decrement(buffer);
		buffer.append("}");
	}
	
	private void generateMapBody(GTMapPrototype toConvert, Appendable buffer, IReplacerReviver replacer) throws IOException, EcmaScriptException {
		// ____oid needs both allows and not disallows, but ____type is always written, so the
		// comma logic below can assume at least one entry.
		if(replacer.allows("____oid") && !replacer.disallows("____oid")) {
			buffer.append("\"____oid\" : ");
			appendOutputOid(buffer, toConvert);
			buffer.append(",");
			indenter.indent(buffer);

		}
		buffer.append("\"____type\" : \"");
		buffer.append("GTMap");
		buffer.append('"');
		
		Enumeration keys = toConvert.getProperties();
		
		// The comma after the type goes out only when at least one key follows.
		if(keys.hasMoreElements()) {
			buffer.append(",");
			indenter.indent(buffer);
		}
		while(keys.hasMoreElements()) {
			ESString key = (ESString)keys.nextElement();
			convertString(key.toString(), buffer);
			buffer.append(" : ");
			// Map entries are not filtered by the replacer; each value is converted with the same
			// replacer.
			ESValue value = toConvert.get(key);
			convert(value, buffer, replacer);
			if(keys.hasMoreElements()) {
				buffer.append(",");
				indenter.indent(buffer);
			}
		}
		
	}

	/**
	 * The signature is written as its XML form inside a string entry, next to ____oid and
	 * ____type.
	 */
	private void convertVerbSignature(GTVerbSignatureTypePrototype toConvert, Appendable buffer) throws IOException {
		VerbSignature verbSignature = toConvert.getVerbSignature();
		
		// Verbsignatur wird XML-codiert ausgegeben
		String xmlEncoded = verbSignature.toXMLString();
		buffer.append("{");
		indenter.increment(buffer);
		// "____oid" is written here whatever the replacer says. The signature is marked seen only
		// so that it has an output oid; each occurrence is written in full.
		if(!oidOutputMapper.isObjectAlreadySeen(toConvert)) {
			oidOutputMapper.markObjectSeen(toConvert);
		}
		buffer.append("\"____oid\" : ");
		appendOutputOid(buffer, toConvert);
		buffer.append(",");
		indenter.indent(buffer);
		buffer.append("\"____type\" : \"");
		buffer.append("VerbSignature");
		buffer.append('"');
		buffer.append(",");
		indenter.indent(buffer);
		buffer.append("\"__XML_ENCODED\" : ");
		convertString(xmlEncoded, buffer);
		indenter.decrement(buffer);
		buffer.append("}");
	}

	/**
	 * Datumswerte werden in Millisekunden ausgegeben.
	 */
	private void convertDate(DatePrototype toConvert, Appendable buffer) throws IOException {
		// For the epoch this writes { "____type" : "Date", "value" : 0 } with the space indenter.
		Date theDate = (Date)toConvert.toJavaObject();
		buffer.append("{");
		indenter.increment(buffer);
		buffer.append("\"____type\"");
		// The compact variant drops the spaces that the other indenters would otherwise surround
		// with whitespace.
		buffer.append(compact ? ":\"Date\",\"value\":" : 
					" : \"Date\", \"value\" : ");
		buffer.append(Long.toString(theDate.getTime()));
		indenter.decrement(buffer);
		buffer.append("}");		
	}
	
	/**
	 * Gibt den Inhalt einer Liste aus und schließt das JSON-Array ab.
	 */
	private void converListContent(ListDefinitionPrototype toConvert, Appendable buffer, IReplacerReviver replacer) throws EcmaScriptException, IOException {
		// The caller has already written the opening bracket; this writes the items and the
		// closing "]".
		indenter.increment(buffer);
		for(int i = 0; i < toConvert.size(); i++) {
			convert(toConvert.getItem(i), buffer, replacer);
			if(i < toConvert.size()-1) {
				buffer.append(',');
				indenter.indent(buffer);
			}
 		}
		indenter.decrement(buffer);
		buffer.append("]");
	}
	
	/**
	 * True only when all three bookkeeping keys are disallowed; then an unseen list is written as
	 * a bare JSON array.
	 */
	private boolean removeOidTypeListArray(IReplacerReviver replacer) {
		boolean result = false;
		
		if ( replacer.disallows("____oid") &&
			 replacer.disallows("____type") &&
			 replacer.disallows("____listValues") )
		{
			result = true;
		}
		
		return result;
	}

	private void convertList(ListDefinitionPrototype toConvert, Appendable buffer, IReplacerReviver replacer) throws EcmaScriptException, IOException {
		// Captured before markObjectSeen below changes the answer, so the closing-brace test at
		// the end matches the opening one.
		boolean alreadySeen = oidOutputMapper.isObjectAlreadySeen(toConvert);
		// check ob oid, type und array weg kann
		if ( ! removeOidTypeListArray(replacer) || alreadySeen ) {
			buffer.append("{");
			indenter.increment(buffer);
		}
		
		if(oidOutputMapper.isObjectAlreadySeen(toConvert)) {
			generateObjectReference(toConvert, buffer);
		} else {
			oidOutputMapper.markObjectSeen(toConvert);
			// generateRecordBody writes the list's own fields and sets bodyHadEntries as its last
			// step, so the flag read next belongs to this list and not to a nested value.
			generateRecordBody(toConvert, buffer, replacer);
			
			// The separator goes out only when fields were written and list values will follow.
			if ( bodyHadEntries &&
				 !replacer.disallows("____listValues") 
				)
			{
				buffer.append(",");
				indenter.indent(buffer);
			}
			
			// With the space indenter, items 1 and 2 become "[ 1, 2 ]" here.
			if ( removeOidTypeListArray(replacer) ) {
				buffer.append("[");
				converListContent(toConvert, buffer, replacer);
			}
			else {
				// When only ____listValues is disallowed, the items are omitted entirely and only
				// the fields remain.
				if ( !replacer.disallows("____listValues") ) {
					buffer.append("\"____listValues\" : [");
					converListContent(toConvert, buffer, replacer);
				}
			}
		}
		
		// Same condition as the opening test, so braces always pair up.
		if ( ! removeOidTypeListArray(replacer) || alreadySeen ) {
			indenter.decrement(buffer);
			buffer.append("}");
		}
	}

	private void convertRecord(RecordDefinitionPrototype toConvert, Appendable buffer, IReplacerReviver replacer) throws EcmaScriptException, IOException {
		buffer.append("{");
		indenter.increment(buffer);
        // A record written before becomes an object holding only its ____oref.
        if(oidOutputMapper.isObjectAlreadySeen(toConvert)) {
        	/* Dieser Record wurde schon serialisiert. Es wird die Objekt-Referenz erzeugt. */
        	generateObjectReference(toConvert, buffer);

        } else {
        	/* Dieser Record wurde noch nicht serialisiert. Es wird der Record als Objekt angelegt. */
        	/* Die OID wird in die Kollektion eingetragen. */
        	oidOutputMapper.markObjectSeen(toConvert);
        	generateRecordBody(toConvert, buffer, replacer);
        }
        indenter.decrement(buffer);
        buffer.append("}");
	}

	/**
	 * Writes the id the mapper assigned when the object was first marked.
	 */
	private void generateObjectReference(ESObject toConvert, Appendable buffer) throws IOException {
		buffer.append("\"____oref\" : ");
		appendOutputOid(buffer, toConvert);
	}

	private void generateRecordBody(RecordDefinitionPrototype toConvert, Appendable buffer, IReplacerReviver replacer) throws EcmaScriptException, IOException {
		// Wird gesetzt, sobald ein Eintrag ausgegeben wurde
		boolean requiresComma = false;
		// requiresComma records whether an entry was already written, so the next entry knows to
		// prepend a comma.
		if(replacer.allows("____oid") && !replacer.disallows("____oid")) {
			buffer.append("\"____oid\" : ");
			appendOutputOid(buffer, toConvert);
			requiresComma = true;
		}
		
		if(replacer.allows("____type")&& !replacer.disallows("____type")) {
			if(requiresComma) {
				buffer.append(",");
				indenter.indent(buffer);
			}
			buffer.append("\"____type\" : \"");
			// The type text defaults to the type definition address and can be replaced through
			// the replacer's remap for "_type".
			ESString defaultValue = ESString.valueOf(toConvert.getTypeDefinitionAddress());
			ESValue property = replacer.remapValue("_type", defaultValue, "toJson_", toConvert);
			buffer.append(property.toString());
			buffer.append('"');
			requiresComma = true;
		}
		
    	HashSet<String> propertyNameSet = new HashSet<String>();
    	HashSet<String> transientPropertyNameSet = new HashSet<String>();

    	// Transient fields go to their own set so the property scan in generateObjectBody cannot
    	// add them back; other declared fields are kept only if the replacer allows them.
    	List<IFieldDefinition> allInstanceFields = toConvert.getAllUniqueInstanceFields();
		for(IFieldDefinition instanceField : allInstanceFields) {
			String instanceFieldName = instanceField.getName();
			if(instanceField.getIsTransient())  {
				transientPropertyNameSet.add(instanceFieldName);
			} 			
			else {
				// Hole nur die Felder, die nicht durch den Replacer ausgeschlossen werden.
				if(replacer.allows(instanceFieldName)) {
					propertyNameSet.add(instanceFieldName);
				}
			}
		}
		
		// The relevant replacer is only used to remap values in getValue; which keys are written
		// is still decided by replacer.
		IReplacerReviver relevantReplacer = replacer.getRelevantReplacer(replacer, toConvert);
		
		generateObjectBody(toConvert, buffer, replacer, requiresComma, propertyNameSet, 
							transientPropertyNameSet, relevantReplacer);
	}
	/**
	 * Generiert den Objektkoerper des Records als JSON
	 */
	private void generateObjectBody(ESObject toConvert, Appendable buffer, IReplacerReviver replacer,
			boolean expectsComma, HashSet<String> propertyNameSet,  HashSet<String> transientPropertyNameSet,
			IReplacerReviver relevantReplacer) throws EcmaScriptException, IOException {
		boolean requiresComma = expectsComma;
    	
		@SuppressWarnings("rawtypes")
		Enumeration propertyEnumeration = toConvert.getProperties();
		while(propertyEnumeration.hasMoreElements()) {
			String key = propertyEnumeration.nextElement().toString();
			// Adds properties present on the object but not declared, skipping transient ones and
			// those the replacer rejects.
			if(!propertyNameSet.contains(key) && !transientPropertyNameSet.contains(key)) {
				if(replacer.allows(key)) {
					propertyNameSet.add(key);
				}
			}
		}
		// Sortiere die lokale Feldliste der Felder:
		List<String> propertyNameList = new ArrayList<String>(propertyNameSet);
		// Sorted in natural String order, so keys "b", "a", "B" come out as "B", "a", "b" whatever
		// the enumeration order.
		Collections.sort(propertyNameList);

		// Durchlaufe alle Felder und gebe sie als JSON aus
		for(String instanceFieldName : propertyNameList) {
			// Darf das Feld ausgegeben werden?
			if(replacer.allows(instanceFieldName) && !replacer.disallows(instanceFieldName)) {
				// Hole den nested Value und gehe rekursiv in die nested Values:
				ESValue value = getValue(toConvert, instanceFieldName, relevantReplacer);
				// The returned flag becomes true once any value is written and stays true.
				requiresComma = convertNestedValue(value, instanceFieldName, buffer, replacer, requiresComma);
			}
		}
		// Set after all nested conversions, which may have set it themselves, so it describes this
		// body alone.
		bodyHadEntries = requiresComma;

	}
	/**
	 * Holt den durch den Replacer remapten Property Prototype Wert des Records
	 */
	private ESValue getValue(ESObject toConvert, String instanceFieldName, IReplacerReviver replacer) throws EcmaScriptException {
		// The name's hashCode is passed as the hash that the engine's property lookup takes.
		ESValue property = toConvert.getProperty(instanceFieldName, instanceFieldName.hashCode());
		// Ueberpruefe, ob vorhandene PCC-skripte zum Mapping des Objektes verwendet werden;
		// Falls nicht, wird die Original-ESValue verwendet:
		property = replacer.remapValue(instanceFieldName, property, "toJson_", toConvert);
		return property;
	}

	private boolean convertNestedValue(ESValue nestedValue, String nestedValueName, 
			Appendable buffer, IReplacerReviver replacer, boolean requiresComma) 
					throws EcmaScriptException, IOException {
		
		// Undefined values are skipped together with their key; the comma flag is returned
		// unchanged.
		if(!(nestedValue instanceof ESUndefined)) {
			if(requiresComma) {
				buffer.append(",");
				indenter.indent(buffer);
			}
			
			// Feld, so wie es intern auch in GTP bezeichnet wird:
			convertString(nestedValueName, buffer);
			buffer.append(" : ");
			
			convert(nestedValue, buffer, replacer);
			
			return true;
		} else {
			return requiresComma;
		}
	}

	private void convertString(String toConvert, Appendable buffer) throws IOException {
		buffer.append('"');
		// The escaper handles the contents; the quotes are added around the escaped text.
		buffer.append(JSONStringEscaper.escape(toConvert));
		buffer.append('"');
	}
	
	private void convertWrapperObject(WrapperObject toConvert, Appendable buffer, IReplacerReviver replacer) throws EcmaScriptException, IOException {
		// Marked only when new so its output number stays stable; the wrapper is written in full
		// each time, with its oid.
		ESValue nestedValue = toConvert.getNestedValue();
		if(!oidOutputMapper.isObjectAlreadySeen(toConvert)) {
			oidOutputMapper.markObjectSeen(toConvert);
		}
		buffer.append("{");
		indenter.increment(buffer);
		buffer.append("\"____oid\" : ");
		appendOutputOid(buffer, toConvert);
		buffer.append(",");
		indenter.indent(buffer);
		
		buffer.append("\"____type\" : \"");
		buffer.append(WrapperObject.getJSONTypeString());
		buffer.append('"');
		
		// Wenn der WrapperObjekt-Wert kein String, sondern eine Zahl ist, wird
		// noch die Information hinzugefügt, dass es sich um eine Nummer handelt:
		if(nestedValue.getTypeOf() == 4) {
			buffer.append(",");
			indenter.indent(buffer);
			buffer.append("\"" + WrapperObject.getNestedValueIsNumberName() + "\" : \"Y\"");
		}
		
		// A comma is always needed since ____type was just written; an undefined nested value
		// leaves out the "value" key.
		convertNestedValue(nestedValue, "value", buffer, replacer, true);
		
		indenter.decrement(buffer);
		buffer.append("}");
	}

	private void appendOutputOid(Appendable buffer, ESObject esObj) throws IOException {
		buffer.append(oidOutputMapper.getObjectIdToOutput(esObj).toString());
	}
	
	private void convertNumber(ESNumber number, Appendable buffer) throws EcmaScriptException, IOException {
		// Integral values are written without a fraction, so 3.0 becomes "3"; others use
		// Double.toString, giving "0.5" or "1.0E-5".
		if(number.isIntegerValue()) {
			buffer.append(Long.toString(number.longValue()));
		} else {
			buffer.append(Double.toString(number.doubleValue()));
		}
	}

/**
 * Allows every key, rejects none, returns values unchanged and passes the template through for
 * nested objects.
 */
static final IReplacerReviver nullReplacer = new IReplacerReviver() {
		@Override
		public boolean allows(String instanceFieldName) {
			return true;
		}
		
		@Override
		public boolean disallows(String instanceFieldName) {
			return false;
		}
		
		@Override
		public ESValue remapValue(String instanceFieldName, ESValue property, String prefix, ESObject object) throws EcmaScriptException {
			return property;
		}

		@Override
		public IReplacerReviver getRelevantReplacer(
				IReplacerReviver newReplacerTemplate, ESObject nestedObject) {
			return newReplacerTemplate;
		}
	};
	

}
