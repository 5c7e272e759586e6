/*
 * Holds the tables of a join as named properties of a FESI script object: each property name is a
 * table name, and its value is normally a DatabaseObjectPrototype. Every accessor reads the
 * object's own property enumeration at call time, in that enumeration's order. getTableNames
 * returns every property name, while getDBObjects and getDBObject keep only
 * DatabaseObjectPrototype values, so the two results can differ in length.
 */
package com.norlabex.pk.ecmas.extensions.jdbc;

import FESI.Data.ESObject;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import java.util.Enumeration;
import java.util.Vector;

public class DBObjectHolder extends ObjectPrototype {

    private static final long serialVersionUID = -3761852100273205533L;
    /**
     * Only the starting capacity of the vectors below; they grow past it when more properties
     * exist.
     */
    private static final int DEFAULT_NO_TABLES = 2;

    public DBObjectHolder(ESObject nextPrototype, Evaluator evaluator) {
        super(nextPrototype, evaluator);
    }

    /**
     *  Returns an array of all the tables that are in the join.
     */
    public String[] getTableNames() {
        Enumeration propertyNames = getProperties();
        Vector namesVec = new Vector(DEFAULT_NO_TABLES);
        while (propertyNames.hasMoreElements()) {
            namesVec.add(propertyNames.nextElement());
        }
        String[] names = new String[namesVec.size()];
        namesVec.copyInto(names);
        return names;
    }

    
    /**
     * @return an array of all the DatabaseObjectPrototypes which are the
     * canonical tables that are in the join.
     */
    public DatabaseObjectPrototype[] getDBObjects() throws EcmaScriptException{
        Enumeration propertyNames = getProperties();
        Vector objVec = new Vector(DEFAULT_NO_TABLES);
        while (propertyNames.hasMoreElements()) {
            Object key = propertyNames.nextElement();
            // The lookup passes the key's string form together with the key's own hash, and these
            // agree when the key is a String.
            Object value = getProperty(key.toString(), key.hashCode());
            if (value instanceof DatabaseObjectPrototype){
                objVec.add(value);                
            }
        }
        DatabaseObjectPrototype[] objArray = new DatabaseObjectPrototype[objVec.size()];
        objVec.copyInto(objArray);
        return objArray;
    }

    /**
     * @return a string separating out all the contained table names
     */
    @Override
    public String toString() {
        // Names are joined with _AND_, so tables orders and items give orders_AND_items, and an
        // object with no properties gives an empty string.
        String[] names = getTableNames();
        StringBuilder buf = new StringBuilder();
        for (int i=0; i<names.length; i++) {
            if (i > 0) {
                buf.append("_AND_");
            }
            buf.append(names[i]);
        }
        return buf.toString();
    }

    /**
     * @param tableName to get back the DatabaseObjectPrototype of
     */
    public DatabaseObjectPrototype getDBObject(String tableName) throws EcmaScriptException{
        Object obj = getProperty(tableName, tableName.hashCode()); 
        // A missing property and a value of any other type both come back as null rather than
        // raising an exception.
        if (!(obj instanceof DatabaseObjectPrototype)) {
            return null;
        }
        return (DatabaseObjectPrototype)obj;
    }
}
