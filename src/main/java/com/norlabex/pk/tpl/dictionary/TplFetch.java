package com.norlabex.pk.tpl.dictionary;

import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.bpd.base.Fetch;
import com.norlabex.common.bpd.base.FieldSelection;
import com.norlabex.common.bpd.base.util.FieldSelectionUtil;
import com.norlabex.pk.ecmas.extensions.RecordDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.jdbc.DBObjectHolder;
import com.norlabex.pk.ecmas.extensions.jdbc.FetchPrototype;
import com.norlabex.pk.tpl.functions.fetch.IFetchAlignmentListener;
import com.norlabex.pk.tpl.types.TplException;
import com.norlabex.systemProperties.SystemProperties;

import java.util.HashMap;
import java.util.Map;

/**
 * The fetch interface from the model
 *
 */
public class TplFetch implements IFetchAlignmentListener{

	/**
	 * When this property is true, aligning an empty fetch leaves dictionary field values as they
	 * are instead of nulling them.
	 */
	protected static final String KEEP_FIELD_VALUES_ON_ALIGN_EMPTY_FETCH = "kernel.tpl.backwardsCompatibility.keepFieldValuesOnAlignEmptyFetch";
	
	/**
	 * The listener is registered on this fetch in the constructor.
	 */
	private final FetchPrototype m_fetchImplementation;
	private final DictionaryFetches m_dictionaryFetches;
	
    /**
     * The align implementation of the field selection visitor
     */
	protected static final class AlignFieldSelectionVisitor extends FieldSelectionVisitor {

        /**
         * userData must be the table-name map from buildMapOfRecords. If a table is missing from
         * the map, rd is null and this throws NullPointerException.
         */
        public void action(
                IDictionaryItem dictionaryItem,
                String tableName,
                String fieldName,
                Object userData) {
            
            Map recordsMap = (Map)userData;
            RecordDefinitionPrototype rd = (RecordDefinitionPrototype) recordsMap.get(tableName);
            int columnIndex = rd.findAttributeIndex(fieldName.hashCode(), fieldName);
            
            dictionaryItem.align(rd, columnIndex);
        }
    }
	
	/**
	 * Read once when the class is initialised. Later changes to the system property have no
	 * effect.
	 */
	protected static boolean keepFieldsOnAlign = SystemProperties.getValueAsBoolean(KEEP_FIELD_VALUES_ON_ALIGN_EMPTY_FETCH);

    /**
     * Constructor
     *
     * @param fetchPrototype the model fetch to create the wrapper fetch round.
     */
    public TplFetch(final FetchPrototype fetchPrototype, final DictionaryFetches dictionaryFetches) {
    	m_fetchImplementation = fetchPrototype;
    	// Must be assigned before the listener is registered, because notifySelected uses it.
    	m_dictionaryFetches = dictionaryFetches;

    	// When a fetch is selected(and there is an item), this listener will be called to realign the selection.
    	m_fetchImplementation.setSelectListener(this);
    }
    
    /**
     * Get the model fetch
     * 
     * @return fetch prototype object
     */
    public FetchPrototype get() {
    	return m_fetchImplementation;
    }
    
    /**
     * Maps each table name to its record. When two selections share a table name, the later one
     * wins.
     */
    public static Map buildMapOfRecords(FetchPrototype fetch, FieldSelection[] selection) throws EcmaScriptException {
        Map recordsMap = new HashMap();

        // put the records into a map keyed by table name.
        // The special case of a single field selection is not using DBObjectHolders
        if (selection.length == 1) {
            // With a single selection, the current item is the record itself. Any other shape
            // fails the cast.
            RecordDefinitionPrototype rd = (RecordDefinitionPrototype) getCurrentItem(fetch);
            recordsMap.put(FieldSelectionUtil.getTableName(selection[0]), rd);
        }
        else {
            // With several selections, the current item holds one record per selection name.
            DBObjectHolder dbObjHolder = (DBObjectHolder) getCurrentItem(fetch);

            for (int i = 0; i < selection.length; ++i) {
                String propertyName = selection[i].getName();
                RecordDefinitionPrototype rd = (RecordDefinitionPrototype) dbObjHolder.getProperty(
                        propertyName, 
                        propertyName.hashCode());
                recordsMap.put(FieldSelectionUtil.getTableName(selection[i]), rd);
            }
        }
        return recordsMap;
    }

    private static ESValue getCurrentItem(FetchPrototype fetch) {
        return fetch.getCurrentItem();
    }
    
	public void align(Dictionary dictionary) throws TplException {
		FetchPrototype fetchImplementation = get();
        // verify whether the fetch contains values
		if (fetchImplementation.size() > 0) {
			try {
                // create a visitor for aligning purpose
                FieldSelectionVisitor visitor = new AlignFieldSelectionVisitor();
                // start with align current record
                Fetch fetchType = (Fetch)fetchImplementation.getTypeDefinition();
                FieldSelection[] selection = fetchType.getFieldSelections();
                Map recordsMap = buildMapOfRecords(fetchImplementation, selection);
                visitor.visit(dictionary, fetchImplementation, recordsMap);
            } catch (final TplException e) {
            	// Passed through unchanged; only EcmaScriptException is wrapped.
            	throw e;
            } catch (EcmaScriptException e) {
                throw new TplException(e.getMessage(), e);
            }
		} else {
			// An empty fetch unaligns and nulls every dictionary field, unless the compatibility
			// property is set.
			if (!keepFieldsOnAlign) {
		    	// if fetch does not contain values, null out the dictionary
		    	nullFields(dictionary);
			} 
        }
	}

    /**
     * unalign everything in the dictionary
     * 
     * @throws TplException thrown for a dictionary error
     */
    void unalign(final Dictionary dictionary) throws TplException {
        FieldSelectionVisitor visitor = new FieldSelectionVisitor() {
            public void action(
                    IDictionaryItem dictionaryItem,
                    String tableName,
                    String fieldName,
                    Object userData) {
                
                dictionaryItem.unalign();
            }
        };
        
        // Unaligning needs no records, so no map is passed.
        visitor.visit(dictionary, get(), null);
    }

    /**
     * null everything in the dictionary
     * 
     * @throws TplException thrown for a dictionary error
     */
    public void nullFields(final Dictionary dictionary) throws TplException {
    	FieldSelectionVisitor visitor = new FieldSelectionVisitor() {
            public void action(
                    IDictionaryItem dictionaryItem,
                    String tableName,
                    String fieldName,
                    Object userData) {
                
                dictionaryItem.unalignAndNull();
            }
        };
        
        visitor.visit(dictionary, get(), null);
    }

    /**
     * Called by the model when a fetch is selected(and there is an item). 
     * Align the fetch->dictionary and vice-versa.
     */
	public void notifySelected() {
		try {
			// This callback cannot throw TplException, so a failure is only printed and never
			// reaches the caller.
			m_dictionaryFetches.alignToFetch(this);
		} catch (TplException e) {
			e.printStackTrace();
		}
	}
}
