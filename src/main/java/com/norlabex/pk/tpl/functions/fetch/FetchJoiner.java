/*
 * Builds the cross product of a list of fetch results, one pair of fetches at a time. joinFetches
 * folds the list from the left: the running result is joined with each further fetch, and each
 * join makes a new FetchPrototype. That new fetch holds one DBObjectHolder for each pair of items.
 * A holder takes its properties from the paired items: an item that is already a holder has its
 * properties copied, and any other item is stored under the name of its fetch's first field
 * selection.
 */
package com.norlabex.pk.tpl.functions.fetch;

import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.bpd.base.Fetch;
import com.norlabex.common.bpd.base.FieldSelection;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.pk.ecmas.extensions.jdbc.DBObjectHolder;
import com.norlabex.pk.ecmas.extensions.jdbc.FetchConstructor;
import com.norlabex.pk.ecmas.extensions.jdbc.FetchPrototype;

import java.util.Enumeration;
import java.util.List;

/**
 * The fetch joiner combines the rows of all fetches passed to it into their
 * cross product. With N records in fetch A and M records in fetch B, the
 * result holds N*M records.
 *
 * Each resulting record is a DB object holder carrying the properties of the
 * joined rows.
 */

public class FetchJoiner {

    private List          m_fetches;
    private GtEvaluator   m_evaluator;
    private FetchConstructor  m_fetchConstructor = null;

    public FetchJoiner(FetchConstructor fetchConstructor, List fetches, GtEvaluator evaluator) {
        m_fetchConstructor = fetchConstructor;
        m_fetches = fetches;
        m_evaluator = evaluator;
    }

    /**
     * The list must hold at least one fetch, since get(0) is read first; a single fetch is
     * returned as it is. For fetches of sizes 2, 3 and 4, the first join gives 6 records and the
     * second gives 24.
     */
    public FetchPrototype joinFetches() throws EcmaScriptException {

        FetchPrototype joinedFetch = (FetchPrototype) m_fetches.get(0);

        // create the cross-product by joining each further fetch to the result so far
        for (int i=1; i<m_fetches.size(); i++) {
            FetchPrototype secondFetch = (FetchPrototype) m_fetches.get(i);
            joinedFetch = join2Fetches(joinedFetch, secondFetch);
        }

        return joinedFetch;
    }


    /**
     * The outer loop runs over the first fetch and the inner loop over the second. For items a0,
     * a1 and b0, b1, b2, the order is (a0,b0), (a0,b1), (a0,b2), (a1,b0) and so on.
     */
    private FetchPrototype join2Fetches(FetchPrototype firstFetch, FetchPrototype secondFetch) throws EcmaScriptException {
        Fetch firstFetchDef = (Fetch) firstFetch.getTypeDefinition();
        DBObjectHolder dbObjectHolder;
        Object firstObjectHolderObject;
        Object secondObjectHolderObject;
        Fetch secondFetchDef = (Fetch) secondFetch.getTypeDefinition();

        // Only the name of each fetch's first field selection is used. It becomes the property
        // name for items that are not DBObjectHolders.
        FieldSelection firstFieldSelection = firstFetchDef.getFieldSelection(0);
        FieldSelection secondFieldSelection = secondFetchDef.getFieldSelection(0);

        FetchPrototype newFetchPrototype = createFetch();

        for (int i=0; i<firstFetch.size(); i++) {
            firstObjectHolderObject = firstFetch.getItem(i);
            for (int j=0; j<secondFetch.size(); j++) {
                secondObjectHolderObject = secondFetch.getItem(j);
                dbObjectHolder = createObjectHolder(firstObjectHolderObject, secondObjectHolderObject, firstFieldSelection.getName(), secondFieldSelection.getName());
                newFetchPrototype.add(dbObjectHolder);
            }
        }

        return newFetchPrototype;
    }


    private FetchPrototype createFetch() throws EcmaScriptException {
        return new FetchPrototype(m_fetchConstructor,null, m_evaluator, (ESValue[])null, null);
    }


    /**
     * The properties of o2 are written after those of o1. If both carry the same key, the holder
     * keeps o2's value.
     */
    private DBObjectHolder createObjectHolder(Object o1, Object o2, String fieldNameFirst, String fieldNameSecond) {
        DBObjectHolder dbObjectHolder = new DBObjectHolder(m_evaluator.getObjectPrototype(), m_evaluator);
        DBObjectHolder oldObjectHolder;
        try {
            if (o1 instanceof DBObjectHolder) {
                oldObjectHolder = (DBObjectHolder)o1;
                copyObjectHolder(dbObjectHolder, oldObjectHolder);
            } else {
                dbObjectHolder.putProperty(fieldNameFirst,(ESValue)o1,fieldNameFirst.hashCode());
            }
            if (o2 instanceof DBObjectHolder) {
                oldObjectHolder = (DBObjectHolder)o2;
                copyObjectHolder(dbObjectHolder, oldObjectHolder);
            } else {
                dbObjectHolder.putProperty(fieldNameSecond,(ESValue)o2,fieldNameSecond.hashCode());
            }
        } catch (EcmaScriptException ex) {
            ex.printStackTrace();
        }
        return dbObjectHolder;
    }

    private void copyObjectHolder(DBObjectHolder dbObjectHolder,
            DBObjectHolder oldObjectHolder) {
        // Reads and writes each property under its own name, with that name's hashCode as the hash
        // argument, as createObjectHolder does.
        Enumeration hashtable = oldObjectHolder.getProperties();
        String hashkey = null;
        ESValue value = null;
        while (hashtable.hasMoreElements()) {
            hashkey = (String)hashtable.nextElement();
            try {
                value = oldObjectHolder.getProperty(hashkey, hashkey.hashCode());
                dbObjectHolder.putProperty(hashkey,value,hashkey.hashCode());
            } catch (EcmaScriptException ex1) {
                ex1.printStackTrace();
            }
        }
    }

}
