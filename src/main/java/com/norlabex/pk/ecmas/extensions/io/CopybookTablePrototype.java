/*
 * Presents a list of copybook records as one ICobolCopybookObject, where the row index selects a
 * list entry. Layout questions (field count, picture, occurs size) go to a single example row
 * built lazily from record type 0. Data reads and writes go to the row object at the given index,
 * which is always addressed at occurrence 0. Reads never grow the list and fall back to zero or an
 * empty string for missing rows; writes and object-field access grow the list up to the requested
 * row.
 */
package com.norlabex.pk.ecmas.extensions.io;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.CopybookTable;
import com.norlabex.common.bpd.base.RecordDefinitionReference;
import com.norlabex.common.cobol.CopybookPicture;
import com.norlabex.common.cobol.ICobolCopybookObject;
import com.norlabex.pk.ecmas.common.IEcmascriptType;
import com.norlabex.pk.ecmas.extensions.util.ListDefinitionPrototype;

import java.math.BigDecimal;
import java.util.List;

public class CopybookTablePrototype extends ListDefinitionPrototype 
                                    implements ICobolCopybookObject {
    
	private static final long serialVersionUID = 332403540593329993L;

	/**
     * 
     * @param constructor
     * @param prototype
     * @param evaluator
     * @param arguments
     * @throws EcmaScriptException
     */
    public CopybookTablePrototype(CopybookTableConstructor constructor,
                                         ESObject prototype,
                                         Evaluator evaluator,
                                         ESValue[] arguments)	    
	    throws EcmaScriptException {

    	super(constructor, 
    		  prototype, 
    		  evaluator, 
    		  arguments);
	}

    public CopybookTablePrototype(ESObject prototype, Evaluator evaluator) {
        super(prototype, evaluator);
    }    
            
	/**
	 * Casts the type definition kept by the base class; a definition of any other type throws
	 * ClassCastException.
	 */
	protected final CopybookTable getCopybookTable(){
		return (CopybookTable)this.getTypeDefinition();
	}
    
    /**
     * Builds a fresh row from record type 0 of the table. Throws IllegalStateException if creation
     * throws, and returns null if the instance is not an ICobolCopybookObject.
     */
    private ICobolCopybookObject getNewRow(){
        
        CopybookTable ct = getCopybookTable();
        // Only record type 0 is used, so every row created here shares one layout.
        RecordDefinitionReference rdr = ct.getRecordType(0);
        try {
            IEcmascriptType esv = getGtEvaluator().newInstance(rdr.getTypeDefinition(),null);
            if(!(esv instanceof ICobolCopybookObject)){
                return null;
            }
            return (ICobolCopybookObject)esv;
        } 
        catch (EcmaScriptException e) {
            throw new IllegalStateException(e);
        }
    }
    
    private ICobolCopybookObject getExampleRow(){
        // Built on first use and then kept, so later metadata calls create no objects; this row is
        // never added to the list.
        if(exampleRow == null){
            exampleRow = getNewRow();
        }
        return exampleRow;
    }    

    /**
     * Cache for getExampleRow; stays null until a metadata method first asks for it.
     */
    private ICobolCopybookObject exampleRow = null; 
    
    /* (non-Javadoc)
     * @see com.norlabex.common.cobol.ICobolCopybookObject#getNumberFields()
     */
    @Override
    public int getNumberFields() {
        return getExampleRow().getNumberFields();
    }

    /* (non-Javadoc)
     * @see com.norlabex.common.cobol.ICobolCopybookObject#getPictureForField(int)
     */
    @Override
    public CopybookPicture getPictureForField(int fieldIndex) {
        return getExampleRow().getPictureForField(fieldIndex);
    }

    /* (non-Javadoc)
     * @see com.norlabex.common.cobol.ICobolCopybookObject#getOccursSize(int)
     */
    @Override
    public int getOccursSize(int fieldIndex) {
        return getExampleRow().getOccursSize(fieldIndex);
    }

    
    /* (non-Javadoc)
     * @see com.norlabex.common.cobol.ICobolCopybookObject#isVariableLength(int)
     */
    public boolean isVariableLength(int fieldIndex) {
        // Table entries are reported as fixed length whatever the field index; the depending value
        // is always 1 and setting it has no effect.
        return false;
    }

    /* (non-Javadoc)
     * @see com.norlabex.common.cobol.ICobolCopybookObject#getDependingVariableValue(com.norlabex.common.cobol.ICobolCopybookObject, int)
     */
    public int getDependingVariableValue(ICobolCopybookObject rootObject, int fieldIndex) {
        return 1;
    }

    /* (non-Javadoc)
     * @see com.norlabex.common.cobol.ICobolCopybookObject#setDependingVariableValue(com.norlabex.common.cobol.ICobolCopybookObject, int, int)
     */
    public void setDependingVariableValue(ICobolCopybookObject rootObject, int fieldIndex, int value) {
        return;
    }
    
    private ICobolCopybookObject getRecordAtRow(int row, boolean allowAlloc){
        ICobolCopybookObject retval = null;
        
        // Lookup and growth both act on the list held by the base class, so rows appended here
        // become the table's live contents.
        List list = getList();
        if (list.size() > row){
            Object obj = list.get(row);
            // An entry that is not an ICobolCopybookObject gives null, and so does a row past the
            // end when allocation is off.
            if(obj instanceof ICobolCopybookObject){
                retval = (ICobolCopybookObject)obj;
            }
        }
        else{
            if (allowAlloc){
                // allocate as many as needed
                ICobolCopybookObject newRow = null;
                // Appends every missing row from the current size up to row inclusive: with 2
                // entries and row 4, rows 2, 3 and 4 are added and row 4 is returned.
                for(int i=list.size(); i<=row; i++){
                    newRow = getNewRow();
                    list.add(newRow);
                }
                retval = newRow;
            }
        }
        
        return retval;
    }
    
    /**
     * Built from "0.0", so its scale is 1; getDecimalField returns this one shared instance for
     * every absent row.
     */
    private static BigDecimal ZERO = new BigDecimal("0.0");
    
    /* (non-Javadoc)
     * @see com.norlabex.common.cobol.ICobolCopybookObject#getDecimalField(int, int)
     */
    @Override
    public BigDecimal getDecimalField(int fieldIndex, int row){

        ICobolCopybookObject co = getRecordAtRow(row, false);
        BigDecimal retval = ZERO;
        if(co != null){
            // Each list entry holds a single record, so the table row maps to the entry and the
            // field is read there at occurrence 0.
            retval = co.getDecimalField(fieldIndex, 0);
        }
        return retval;
    }

    /* (non-Javadoc)
     * @see com.norlabex.common.cobol.ICobolCopybookObject#getStringField(int, int)
     */
    @Override
    public String getStringField(int fieldIndex, int row){
        ICobolCopybookObject co = getRecordAtRow(row, false);
        String retval = "";
        if(co != null){
            retval = co.getStringField(fieldIndex, 0);
        }
        return retval;
    }

    /* (non-Javadoc)
     * @see com.norlabex.common.cobol.ICobolCopybookObject#getObjectField(int, int)
     */
    @Override
    public ICobolCopybookObject getObjectField(int fieldIndex, int row) {
        // Uses the allocating lookup, so asking for an object field of a row past the end grows
        // the table first.
        return getRecordAtRow(row, true).getObjectField(fieldIndex, 0);
    }


    /* (non-Javadoc)
     * @see com.norlabex.common.cobol.ICobolCopybookObject#setDecimalField(int, int, java.math.BigDecimal)
     */
    @Override
    public void setDecimalField(int fieldIndex, int row, BigDecimal value) throws EcmaScriptException{
    
        // Writes past the end grow the list first: setting row 5 on an empty table creates rows 0
        // to 5 and writes into the last one.
        getRecordAtRow(row, true).setDecimalField(fieldIndex, 0, value);
    
        return;
    }

    /* (non-Javadoc)
     * @see com.norlabex.common.cobol.ICobolCopybookObject#setStringField(int, int, java.lang.String)
     */
    @Override
    public void setStringField(int fieldIndex, int row, String value) throws EcmaScriptException{
        getRecordAtRow(row, true).setStringField(fieldIndex, 0, value);
        return;
    }

    /* (non-Javadoc)
     * @see com.norlabex.common.cobol.ICobolCopybookObject#allocObjectField(int, int, int)
     */
    @Override
    public ICobolCopybookObject allocObjectField(int fieldIndex, int row, int occurrences) throws EcmaScriptException{

        // The occurrences count goes to the row's own field allocation; the table itself grows
        // only by whole rows.
        return getRecordAtRow(row, true).allocObjectField(fieldIndex, 0, occurrences);
    }
    
    
    public String getEncoding(){
	    return "";
	}
}
