/*
 * Wraps a Java list of script values so EcmaScript code can use it as a list object, adding
 * selection tracking, a current-item cursor and an operation history for bound views. Script calls
 * arrive at callInstanceBuiltInMethod, which dispatches by a precomputed name hash plus a string
 * comparison to the list, selection and move methods, and falls back to the superclass when
 * nothing matches. Mutators keep three structures in step: the element list, the selectionSet bit
 * set with its numberSelected count, and, for child lists made by subList or selectedList, the
 * parentOffset array that maps child positions to parent positions. Each mutation bumps the
 * modification number, marks the object modified, and either records a ListOperationData entry
 * while bound is positive or forces a full update. refreshComplete clears the history and
 * re-enables per-element updates.
 */
package com.norlabex.pk.ecmas.extensions.util;

import FESI.Data.ESBoolean;
import FESI.Data.ESNull;
import FESI.Data.ESNumber;
import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Exceptions.TypeError;
import FESI.Interpreter.Evaluator;
import FESI.Util.IAppendable;

import com.norlabex.common.api.bizrules.IListDefinitionPrototype;
import com.norlabex.common.bpd.base.ListDefinition;
import com.norlabex.common.bpd.base.ViewDefinition;
import com.norlabex.common.util.AppendableFactory;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.common.IJSONCompatible;
import com.norlabex.pk.ecmas.extensions.MonitoredPrototype;
import com.norlabex.pk.ecmas.extensions.ObjectDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.RecordDefinitionPrototype;
import com.norlabex.systemProperties.SystemProperties;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * Base prototype for the ListDefinition class 
 */
@SuppressWarnings("rawtypes")
public class ListDefinitionPrototype extends ObjectDefinitionPrototype  implements IListDefinitionPrototype, Iterable<ESValue>, IJSONCompatible, IRefreshCompleteListener{
    
    private static final long serialVersionUID = -7898770729242055955L;
        
    // these constants are used for quicker lookup of method names
    private static final String addString = "add".intern();
    /**
     * Each hash is cached so callBuiltInMethod can reject most names with a cheap int compare; the
     * equals check still follows, because different names can share a hash.
     */
    private static final int addHash = addString.hashCode();
    private static final String addAllString = "addAll".intern();
    private static final int addAllHash = addAllString.hashCode();
    private static final String clearString = "clear".intern();
    private static final int clearHash = clearString.hashCode();
    private static final String containsString = "contains".intern();
    private static final int containsHash = containsString.hashCode();
    private static final String containsAllString = "containsAll".intern();
    private static final int containsAllHash = containsAllString.hashCode();
    private static final String equalsString = "equals".intern();
    private static final int equalsHash = equalsString.hashCode();
    private static final String getString = "get".intern();
    private static final int getHash = getString.hashCode();
    private static final String hashCodeString = "hashCode".intern();
    private static final int hashCodeHash = hashCodeString.hashCode();
    private static final String indexOfString = "indexOf".intern();
    private static final int indexOfHash = indexOfString.hashCode();
    private static final String isEmptyString = "isEmpty".intern();
    private static final int isEmptyHash = isEmptyString.hashCode();
    private static final String iteratorString = "iterator".intern();
    private static final int iteratorHash = iteratorString.hashCode();
    private static final String lastIndexOfString = "lastIndexOf".intern();
    private static final int lastIndexOfHash = lastIndexOfString.hashCode();
    private static final String removeString = "remove".intern();
    private static final int removeHash = removeString.hashCode();
    private static final String removeAllString = "removeAll".intern();
    private static final int removeAllHash = removeAllString.hashCode();
    private static final String retainAllString = "retainAll".intern();
    private static final int retainAllHash = retainAllString.hashCode();
    private static final String setString = "set".intern();
    private static final int setHash = setString.hashCode();
    private static final String sizeString = "size".intern();
    private static final int sizeHash = sizeString.hashCode();
    private static final String subListString = "subList".intern();
    private static final int subListHash = subListString.hashCode();
    private static final String selectedListString = "selectedList".intern();
    private static final int selectedListHash = selectedListString.hashCode();
    private static final String toArrayString = "toArray".intern();
    private static final int toArrayHash = toArrayString.hashCode();
    private static final String selectItemString = "selectItem".intern();
    private static final int selectItemHash = selectItemString.hashCode();
    private static final String deselectItemString = "deselectItem".intern();
    private static final int deselectItemHash = deselectItemString.hashCode();
    private static final String deselectAllString = "deselectAll".intern();
    private static final int deselectAllHash = deselectAllString.hashCode();
    private static final String isSelectedString = "isSelected".intern();
    private static final int isSelectedHash = isSelectedString.hashCode();
    private static final String toggleSelectionString = "toggleSelection".intern();
    private static final int toggleSelectionHash = toggleSelectionString.hashCode();
    private static final String firstSelectedString = "firstSelected".intern();
    private static final int firstSelectedHash = firstSelectedString.hashCode();
    private static final String moveUpString = "moveUp".intern();
    private static final int moveUpHash = moveUpString.hashCode();
    private static final String moveSelectionUpString = "moveSelectionUp".intern();
    private static final int moveSelectionUpHash = moveSelectionUpString.hashCode();
    private static final String moveDownString = "moveDown".intern();
    private static final int moveDownHash = moveDownString.hashCode();
    private static final String moveSelectionDownString = "moveSelectionDown".intern();
    private static final int moveSelectionDownHash = moveSelectionDownString.hashCode();    

    /**
     * Backing store of ESValue elements; selectionSet bits, parentOffset entries, currentItemIndex
     * and history entries all refer to positions in this list.
     */
    protected List list = new ArrayList();
    // lazily created selection set
    private BitSet selectionSet=null;
    /**
     * Count of set bits in selectionSet, kept by hand in selectItem, deselectItem, set and
     * removeFromSelectionSet; selectObjects is the one place that recomputes it from the bits, and
     * it is zeroed whenever a top-level list drops its bit set.
     */
    public int numberSelected=0;
    
    // an array that can be used to correlate sublist or selected list indexes with
    // indexes from the parent list
    private int[] parentOffset;
    // pointer to the parent list if this list is a sublist or selected list
    private ListDefinitionPrototype parentList; 
    
    /**
     * Number of active bindings, raised and lowered by setBound; operations are recorded into
     * operationHistory only while it is above zero.
     */
    private int bound=0;
    
    /**
     * Indicates that no operation was found on the list.
     */
    public static final int NO_OPERATION = -1;

    // Flag to indicate whether we can have track updates on the operation history
    private boolean forceFullUpdate = true;
    
    /**
     * Each modification of the list will perform an operation in history of ListOperationData. 
     * This will keep track of what indexes were modified and what type: add & remove, fullupdate, or
     * modification to the list.
     */
    private List operationHistory;

    /*
     * Current position used by the table binder methods
    */
    private int currentItemIndex;
    
    /*
     * The following 3 constructors should be duplicated in the derived classes
     */
    public ListDefinitionPrototype(ListDefinitionConstructor socket, ESObject prototype, Evaluator evaluator)
            throws EcmaScriptException{

        // operationHistory has no initialiser, so a history created during super() by the
        // lazily-creating updateModificationNumber override would be kept; the null check only
        // fills the field when nothing did.
        super(socket, prototype, evaluator);

        if( operationHistory == null ){
            operationHistory = new ArrayList();
        }
        currentItemIndex=0;

    }

    public ListDefinitionPrototype(ListDefinitionConstructor socket, ESObject prototype, Evaluator evaluator,
            ESValue[] args) throws EcmaScriptException{
        super(socket, prototype, evaluator, args);
        
        if( operationHistory == null ){
            operationHistory = new ArrayList();
        }
        currentItemIndex=0;
    }

    public ListDefinitionPrototype(ListDefinitionConstructor socket, ESObject prototype, Evaluator evaluator,
    		int initSize, ListDefinitionPrototype parent, ESValue[] args) throws EcmaScriptException{
        super(socket, prototype, evaluator, args);
        
        if( operationHistory == null ){
            operationHistory = new ArrayList();
        }
        currentItemIndex=0;
    	// initSize presizes parentOffset to the number of entries the caller fills next, end-start
    	// for subList and numberSelected for selectedList; with no parent the array stays null.
    	if (parent != null) parentOffset = new int[initSize];
    	// A non-null parentList makes this a child list: insert-at-index, clear, remove by
    	// ESValue, retainAll and removeAll throw, while append, addAll of a plain list, remove by
    	// Object and set also apply to the parent.
    	this.parentList = parent;
    }

    /*
     * The following 2 constructors are needed by the runtime framework
     *
     */
    public ListDefinitionPrototype(ESObject prototype, Evaluator evaluator){
        super(prototype, evaluator);

        if( operationHistory == null ){
            operationHistory = new ArrayList();
        }
        currentItemIndex=0;
    }

    /**
     * The no-argument form still creates the history so updateSingleElementOnly and the history
     * methods never meet a null list.
     */
    public ListDefinitionPrototype(){
        if( operationHistory == null ){
            operationHistory = new ArrayList();
        }
        currentItemIndex=0;
    }

    public final ListDefinition getListDefinition(){
        // The cast throws ClassCastException if the stored type definition is of another kind; a
        // null definition passes through, which the get handler allows for.
        return (ListDefinition)getTypeDefinition();
    }

    
    public Object toJavaObject() {
        // Returns the live backing list itself, so changes made through it skip the selection,
        // offset and history bookkeeping of this class.
        return list;
    }
    public Iterator toJavaIterator(){
        return list.iterator();
    }
    public ListIterator toJavaListIterator(){
        return list.listIterator();
    }

	public Iterator<ESValue> iterator() {
		// Unchecked cast: elements are taken to be ESValue, as getItem also assumes.
		return (Iterator<ESValue>)list.iterator();
	}

    /**
     *  Getter for selectionSet
     * @return BitSet selectionSet
     */
    public BitSet getSelectionSet(){
        // Null until the first selection, and again after clear or a deselectAll on a top-level
        // list.
        return selectionSet;
    }

    public final List<ESValue> getList(){
        // Live view of the backing list under a generic type; no element type check is made.
        return (List<ESValue>)list;
    }

    /**
     * Creates the bit set on first use, even when the index then turns out negative. The bit and
     * count change only if the item was unselected, so repeated selection keeps numberSelected
     * right, but propagation to the parent and the notification still run each time. For a child
     * list, index must lie inside parentOffset, since that entry gives the parent position.
     */
    public void selectItem(int index, boolean fromUser) throws EcmaScriptException{
    	if (selectionSet==null)
    		selectionSet=new BitSet();
    	if (index>=0) {		    	
	        if(! selectionSet.get(index)){
	            // The frozen check sits inside the change branch, so selecting an already-selected
	            // item on a frozen list succeeds without error.
	            checkNotFrozen("Cannot select items in frozen object");
	            selectionSet.set(index);
	            numberSelected++;
	        }
	        //here we also need to propagate the selection to the parent list as well 
			if (parentList != null) parentList.selectItem(parentOffset[index], fromUser);
			// Example: a user click with multiSession.enabled false skips this block, so neither
			// the modification number nor a type 4 entry is produced; a script call with fromUser
			// false always enters it.
			if(! fromUser || SystemProperties.getValueAsBoolean("multiSession.enabled") == true ){  // if selection is driven by the server, only here we need notifications back to the client
				updateModificationNumber(this);
				// getItem needs index below size(); the bit has already been set by this point.
				newModification(4, getItem(index), index);
			}
		} else {
			// Negative indexes are only logged at debug level; the bit set created above remains.
			ShipsLog.out.asDebug(getListDefinition().getLogicalUrl()+": selectItem request with invalid index ignored");
		}
    }

    /**
     * When there is no bit set or the bit is already clear, the count is left alone, yet
     * propagation to the parent and the notification still happen. Notification here depends only
     * on fromUser, without the multiSession.enabled test used by selectItem.
     */
    public void deselectItem(int index, boolean fromUser) throws EcmaScriptException{
        if (selectionSet!=null && selectionSet.get(index)){
            checkNotFrozen("Cannot select items in frozen object");
            selectionSet.clear(index);
            numberSelected--;
        }
        //here we also need to propagate the selection to the parent list as well
		if (parentList != null) parentList.deselectItem(parentOffset[index], fromUser);
		if (! fromUser) {
			updateModificationNumber(this);
			newModification(6, getItem(index), index);
		}
    }
    
    /**
     * Clears each bit through deselectItem, so the parent and the notifications see every single
     * deselection before the bulk reset below.
     */
    public void deselectAll(boolean fromUser) throws EcmaScriptException{
        //self-configuring deselect to reduce memory usage
        clearAllSelections(fromUser);
        // Only a top-level list discards the set; a child list keeps its emptied bit set and zero
        // count.
        if (parentList==null)
        {
            selectionSet=null;
            numberSelected=0;
        }
        // For a user-driven call the per-item notifications were skipped as well, so nothing bumps
        // the modification number.
        if (! fromUser) {
        	updateModificationNumber(this);
        }
    }
    
    // deselects every selected item
    private void clearAllSelections(boolean fromUser) throws EcmaScriptException {
        // Only indexes below list.size() are scanned; deselectItem does not shift bits, so the
        // loop index stays valid while clearing.
        if(selectionSet!=null) {
            for (int i=0; i<list.size(); i++) {
                if (selectionSet.get(i)) {
					deselectItem(i, fromUser);
                }
            }
        }
    }
    
    /**
     * Returns the element, not its index, or ESNull.theNull when nothing is selected or no bit set
     * exists.
     */
    public Object firstSelected(){
        if (selectionSet!=null) {
            for (int i=0;i<list.size();i++){
                if (selectionSet.get(i))
                    return list.get(i);
            }
        }
        return ESNull.theNull;
    }

    public boolean isSelected(int index){
        // BitSet.get returns false for any index past its last set bit, so large indexes simply
        // read as unselected.
        if (selectionSet!=null)
            return selectionSet.get(index);
        return false;
    }

    /**
     * Returns the new state, true when the item ends up selected. Without a bit set every item
     * counts as unselected, so the call always selects.
     */
    public boolean toggleSelection(int index, boolean fromUser) throws EcmaScriptException{
    	boolean retval;
    	if (selectionSet!=null) {
    		retval = ! selectionSet.get(index);
	        if (retval) {
	        	selectItem(index, fromUser);
	        } else {
	        	deselectItem(index, fromUser);
	        }
    	} else {
    		selectItem(index, fromUser);
    		retval = true;
    	}
        return retval;
    }
    
    /**
     * Inserts at pos on a top-level list only. An append, pos equal to size(), is recorded as one
     * type 5 entry before the insert, so its index equals the new element's position; any earlier
     * insertion shifts later indexes, so a full update is forced instead.
     */
    public void add(int pos, Object obj) throws EcmaScriptException{
        if( parentList != null){
            throw new EcmaScriptException("Operation not supported by child lists created from 'subList' or 'selectedList");
        }
        checkNotFrozen("Cannot add items to a frozen object");
        
        //Record an add operation only when appending at the end of the list
        if( pos == this.size() ){
        	newModification( 5, obj, pos);
        }
        else {
        	requireFullUpdate();
        }
       
        // Registers this list as a listener on the element, and on a record's chained record
        // prototypes, so later field changes come back through updateModificationNumber as modify
        // entries.
        addModificationListener(obj);
        list.add(pos,obj);
        super.updateModificationNumber(this);
        setModified();
         
        // Shifts selection bits from pos upward by one so each stays with its element; the count
        // is unchanged. Example: bits {1,3} and an insert at 2 give length 4, the loop copies bit
        // 3 to 4 and bit 2 to 3, then bit 2 is cleared, leaving {1,4}.
        if(selectionSet!=null && pos<=selectionSet.length()){
            int end=selectionSet.length();
            for (int i=end;i>pos;i--)
                selectionSet.set(i,selectionSet.get(i-1));
            selectionSet.clear(pos);
        }
    }
    
    /**
     * Appends a plain Java list. For a child list the new offsets are assigned before the parent
     * grows, so they name the positions the same elements will take at the parent's end; example:
     * parent size 10 and two new elements give offsets 10 and 11.
     */
    public ESValue addAll(List val){
        addModificationListener(val);    	
		ESValue retval =  ESBoolean.makeBoolean( list.addAll(val));
		if (parentList != null){
			addToOffsets(val.size(), parentList.list.size());
			parentList.addAll(val);
		}
		updateModificationNumber(this);
		setModified();
	    requireFullUpdate();
        return retval;
    }
    
    /**
     * Appends one element. For a child list the offset is the parent's size before the parent's
     * own append, which is where the element lands there.
     */
    public ESValue add(Object val) throws EcmaScriptException{
        checkNotFrozen("Cannot add items to a frozen object");
        addModificationListener(val);
        ESValue retval =  ESBoolean.makeBoolean(list.add(val));
		if (parentList!=null){
			addToOffsets(parentList.list.size());
			parentList.add(val);
		}
		updateModificationNumber(this);
		setModified();
		//Add the modification when add is called.  Only call this for adding at the end
        int index = list.size()-1;
        // The new element is the last one, so its index is size()-1; appends are the one change
        // recorded without forcing a full update.
        newModification( 5, val, index );
        
        return retval;
    }

    /**
     * Removes the first equal element. pos is read before the removal so the selection bits and,
     * for a child, the offset entry can be collapsed at that position; the parent position is
     * looked up before the parent drops its copy.
     */
    public ESValue remove(Object val) throws EcmaScriptException{
        checkNotFrozen("Cannot remove items from a frozen object");
        removeModificationListener(val);
    	int pos = list.indexOf(val);
        ESValue retval =  ESBoolean.makeBoolean(list.remove(val));
		if (parentList!=null && pos!=-1){
			removeFromOffsets(pos, parentList.list.indexOf(val));
			parentList.remove(val);
		}
		// if the object was found on the list and removed then remove from selected set
        if(pos!=-1) {
        	removeFromSelectionSet(pos);    	
        }
		updateModificationNumber(this);
		setModified();
        return retval;
    }
    
    /**
     * Shifts every bit above pos down one so selections follow their elements after a removal.
     * Example: bits {1,3,4} and pos 1 leave the count one lower only if bit 1 was set; indexes 1
     * to 4 then take bits 2 to 5, giving {2,3}.
     */
    private void removeFromSelectionSet(int pos) {
        if(selectionSet!=null) {
            if (selectionSet.get(pos)){ // if this particular index was selected decrement number selected
                numberSelected--;
            }
            //collapse selected values here
            int end=selectionSet.length();
            for (int i=pos;i<end;i++){
                if (selectionSet.get(i+1))
                    selectionSet.set(i);
                else
                    selectionSet.clear(i);
            }
        } 
    }
    /**
     * This method gets called when a property is called on this objectDefinitionPrototype.
     * This will tell the parent monitor to send an update of the entire list.
     */
    public void updateModificationNumber(Object modifiedObject){
        super.updateModificationNumber(modifiedObject);
        // If this is a record in a list we will add a modify to the history
        if( modifiedObject != this ){
            // Elements report through here, so a call for anything other than this list is located
            // by identity, not equals, and logged as a type 3 entry; elements no longer in the
            // list give index -1 and record nothing.
            int index = -1;
        	for (int i=0; i< this.size(); i++) {
        		if (modifiedObject == this.getItem(i)) {
        			index = i;
        			break;
        		}
        	}
            // Lazily created in case this runs before a constructor has set the history.
            if( operationHistory == null ){
                operationHistory = new ArrayList();
            }
            if( index != -1 )
                newModification(3, modifiedObject, index);
        }
    }

    public void refreshComplete(){
        // Resets to incremental mode: later changes may be sent as single entries until something
        // forces a full update again.
        forceFullUpdate = false;
        clearHistory();
    }

    public boolean updateSingleElementOnly(){
        // True only with no full update pending and between 1 and size() entries recorded.
        // Example: a 10-element list with 3 entries qualifies; with 11 entries, or after
        // requireFullUpdate, it does not.
        return !forceFullUpdate 
        && ! operationHistory.isEmpty()
        && operationHistory.size() <= this.size(); 
    }
    
    /**
     * @param type - operation type
     * @param element - The object modified
     * @param index - The index of the list that was modified
     */
    private void newModification( int type, Object element, int index ){
    	//The bound variable will indicate if there are any bindings to this list
    	if( this.bound > 0 ){
    		// Before a type 2 entry is added, type 3 entries for the same index are removed; i
    		// steps back after each removal so the entry that slid into slot i is still checked.
    		if( type == 2 && operationHistory.size() > 0 ){
    			//On a delete, drop any recorded modifications of the same index
    			for( int i=0; i < operationHistory.size(); i++ ){
    				ListOperationData loda = (ListOperationData) operationHistory.get(i);
    				if( loda.getModificationType() == 3 && loda.getModifiedElementIndex() == index ){
    					operationHistory.remove(i);
    					i--;
    				}
    			}
    		}
    		// addOperationHistory tests bound again and may refuse the entry and force a full
    		// update instead.
    		ListOperationData data = new ListOperationData(type, element, index);
    		addOperationHistory(data);
    	}
    }
    
    /*
     * Forces a full update
     */
    private void requireFullUpdate(){
    	// Stays set until refreshComplete; while set, updateSingleElementOnly is false whatever
    	// the history holds.
    	forceFullUpdate = true;
    }
    
    /**
     * Returns the size of the list
     * @return int of how many objects in the list
     */
    public int size(){
        // list can be null if this runs during superclass construction, before the field
        // initialiser has run; 0 is reported then.
        return (list!=null) ? list.size() : 0;
    }
    
    /**
     * Inserts another list's elements at index on a top-level list; any insertion this way, even
     * at the end, forces a full update rather than per-element entries.
     */
    private ESValue addAll(int index, ListDefinitionPrototype other) throws EcmaScriptException {
        if( parentList != null ){
            throw new EcmaScriptException("Operation not supported by child lists created from 'subList' or 'selectedList");
        }
        checkNotFrozen("Cannot add items to a frozen object");
        addModificationListener(other.list);
        ESValue returned =  ESBoolean.makeBoolean(this.list.addAll(index,other.list));
        updateModificationNumber(this);
        setModified();
		requireFullUpdate();
        return returned;
    }

    private ESValue addAll(ListDefinitionPrototype other) throws EcmaScriptException {
        checkNotFrozen("Cannot add items to a frozen object");
        
        // Read before the append, so adding a list to itself still uses the original count for the
        // offsets.
        int length = other.list.size();
        
        addModificationListener(other.list);        
        ESValue retval =  ESBoolean.makeBoolean( list.addAll(other.list));
		if (parentList != null){
				// For a child, offsets for the new entries count up from the parent's current
				// size, then the parent receives the same elements.
				int startval = parentList.list.size();
				addToOffsets(length, startval);
				parentList.addAll(other);
		}
        updateModificationNumber(this);
		setModified();
		requireFullUpdate();
        return retval;
    }

    /**
     * Only top-level lists can be cleared. Listeners are detached from every element before the
     * list empties, and the bit set is dropped rather than cleared.
     */
    public void clear() throws EcmaScriptException {
        if( parentList != null ){
            throw new EcmaScriptException("Operation not supported by child lists created from 'subList' or 'selectedList");
        }
        checkNotFrozen("Cannot remove items from a frozen object");
        removeModificationListener(list);
        
        list.clear();
        selectionSet=null;
        numberSelected=0;
        updateModificationNumber(this);
        requireFullUpdate();
        setModified();        
    }

    /**
     * Does a full update and ignores the auto field updates.  This will refresh entire ListDefinition
     */
    public void fullUpdate(){
        // Forces observers to reload the whole list without changing its contents.
        updateModificationNumber(this);
        requireFullUpdate();
        setModified();
    }

    /**
     * A primitive number removes by index and returns the removed element; any other value removes
     * the first equal element and returns a boolean. Example: 2 on [a,b,c,d] returns c and
     * collapses the selection bits from index 2 upward. An out-of-range index throws from
     * list.remove before any bookkeeping.
     */
    public ESValue remove(ESValue o) throws EcmaScriptException{
        if( parentList != null ){
            throw new EcmaScriptException("Operation not supported by child lists created from 'subList' or 'selectedList");
        }
        checkNotFrozen("Cannot remove items from a frozen object");
        removeModificationListener(o);  
        ESValue retval;
        int pos;
        if (o instanceof ESNumber && o.isPrimitive()){
            pos=o.toInt32();
            retval=(ESValue)list.remove(pos);
            // In the index case o was only the number, so the listener is detached from the
            // element actually removed.
            removeModificationListener(retval);
        }
        else {
            pos=list.indexOf(o);
            retval=ESBoolean.makeBoolean(list.remove(o));
        }
        // if the object was found on the list and removed then remove from selected set
        if(pos!=-1) {
        	removeFromSelectionSet(pos);
        	updateModificationNumber(this);
        	setModified();
        	// The type 2 entry carries only the position; newModification also purges type 3
        	// entries at that position.
        	newModification(2, null, pos);
        }
        return retval;
    }

    /**
     * Builds a child holding elements start to end-1, always as a plain ListDefinitionPrototype
     * with target as its prototype; start above end is a script error, and bounds outside the list
     * throw from List.subList. Example: subList(2,5) gives offsets [2,3,4].
     */
    protected ESValue subList(ESObject target, int start, int end) throws EcmaScriptException {
    	if (start > end) throw new EcmaScriptException("Sublist start index > end index (" + start + " > " + end + ")");
    	ListDefinitionPrototype other = new ListDefinitionPrototype((ListDefinitionConstructor)this.getConstructor(),
    			target,
    			getEvaluator(),
    			end-start,
    			this,
    			null
    	);
    	// An empty range returns a child with no elements and a zero-length offset array.
    	if (end-start == 0) return(other);
    	other.list.addAll(list.subList(start, end));
		for (int i=0; i<end-start; i++){
			//then build the parentOffset index and recalculate our status
			other.parentOffset[i] = start + i;
			// The offset for i is written first because selectItem reads it to reach the parent.
			// fromUser true re-selects the already-selected parent item, so no notification fires
			// unless multiSession.enabled is set.
			if (this.isSelected(start+i)) other.selectItem(i, true);
		}
    	return(other);
    }
    
    /**
     * Builds a child holding the selected elements in list order, with offsets recording each
     * one's position here. Example: bits {1,4} give elements at 1 and 4 and offsets [1,4].
     */
    protected ESValue selectedList(ESObject target) throws EcmaScriptException {
    	ListDefinitionPrototype other = new ListDefinitionPrototype((ListDefinitionConstructor)this.getConstructor(),
    			target,
    			getEvaluator(),
    			numberSelected,
    			this,
    			null
    	);
    	// With no bit set the child comes back empty but still linked to this list.
    	if (selectionSet==null) return(other); 
    	// Unlinked during the build so the child's selectItem calls do not propagate back here;
    	// relinked at the end.
    	other.parentList = null;
		for (int i=0; i<this.list.size(); i++){
			//recreate the offset and build the list as this is done
			if (this.selectionSet.get(i)) {
				other.list.add(this.list.get(i));
				int pos = other.list.size()-1;
				other.parentOffset[pos] = i;
				other.selectItem(pos, true);
			}
		}
		other.parentList = this;
    	return(other);
    }
    
    /**
     * Keeps only elements that are also in other. A frozen list throws only when something would
     * actually be removed. The selection is saved as a selectedList first, then all bits are
     * cleared and reapplied by element lookup, because positions shift. Listeners are detached
     * from every element and reattached to the survivors, so removed elements stop reporting.
     */
    private ESValue retainAll(ESObject target, ListDefinitionPrototype other) throws EcmaScriptException {
        if( parentList != null ){
            throw new EcmaScriptException("Operation not supported by child lists created from 'subList' or 'selectedList");
        }
        if(isFrozen()&&!other.list.containsAll(list)) { // only throw an error if a "removal" actually occurs
            throw new TypeError("Cannot remove items from a frozen object");
        }
        ListDefinitionPrototype selList = (ListDefinitionPrototype) this.selectedList(target);
        this.removeModificationListener(list);
        ESValue retval = ESBoolean.makeBoolean(this.list.retainAll(other.list));
        addModificationListener(this.list);
        this.deselectAll(false);
        this.select(selList);
        updateModificationNumber(this); // the entire list is changed here
        setModified();
        requireFullUpdate();
        return retval;
    }

    /**
     * Same save-and-reselect pattern as retainAll, but only the listeners on elements of other are
     * detached, and the frozen check is unconditional.
     */
    private ESValue removeAll(ESObject target, ListDefinitionPrototype other) throws EcmaScriptException {
        if( parentList != null ){
            throw new EcmaScriptException("Operation not supported by child lists created from 'subList' or 'selectedList");
        }
        checkNotFrozen("Cannot remove items from a frozen object");
        ListDefinitionPrototype selList = (ListDefinitionPrototype) this.selectedList(target);
        this.removeModificationListener(other.list);
        ESValue retval = ESBoolean.makeBoolean(list.removeAll(other.list));
        this.deselectAll(false);
        this.select(selList);
        updateModificationNumber(this);
        setModified();
        requireFullUpdate();
    	return retval;
    }

    public ESValue getItem(int x){
        // Unchecked cast; throws IndexOutOfBoundsException outside 0 to size()-1.
        return (ESValue)this.list.get(x);
    }

    /**
     * Reapplies a saved selection by element equality, picking the loop with fewer outer steps:
     * each saved element is looked up when the snapshot is the smaller list, otherwise each
     * current element is tested against the snapshot. Every reselection uses fromUser false and so
     * notifies.
     */
    private void select(ListDefinitionPrototype selList) throws EcmaScriptException {
        int pos;
        if (selList.list.size() < this.list.size()) {
			for (int i=0; i<selList.list.size(); i++) {
				pos = this.list.indexOf(selList.list.get(i));
				if (pos != -1) {
				    this.selectItem(pos, false);
				}
			}
		} else {
			for (int i=0; i<this.list.size(); i++) {
				if (selList.list.contains(this.list.get(i))) {
				    this.selectItem(i, false);
				}
			}
		}
        requireFullUpdate();
        updateModificationNumber(this);
    }

    /**
     * Replaces the element at index and returns the old one; list.get throws for a bad index
     * before anything changes. The new element starts unselected, so its bit is cleared; for a
     * child, the parent's matching slot is replaced too. One type 3 entry is recorded instead of
     * forcing a full update.
     */
    public ESValue set(int index, Object value) throws EcmaScriptException{
        checkNotFrozen("Cannot set items in a frozen object");
        removeModificationListener(list.get(index));
        addModificationListener(value);               
		ESValue retval =  (ESValue)list.set(index, value);
        if(selectionSet!=null && selectionSet.get(index)) {
            selectionSet.clear(index);
            numberSelected--;
        }
        if (parentList != null)
            parentList.set(parentOffset[index],value);
        updateModificationNumber(this);
        
        newModification( 3, value, index);

        setModified(); //needed to get refresh

        return retval;
    }
    
    private void addToOffsets (int val) {
    	// Copies the offsets into an array one slot longer and puts val in the new last slot.
    	int[] old = parentOffset;
    	parentOffset = new int[old.length+1];
    	System.arraycopy(old,0,parentOffset,0,old.length);
    	parentOffset[old.length] = val;
    }
    
    private void addToOffsets (int length, int offset) {
    	// Appends length consecutive parent positions starting at offset. Example: old [3,7],
    	// length 2 and offset 10 give [3,7,10,11].
    	int[] old = parentOffset;
    	parentOffset = new int[old.length+length];
    	System.arraycopy(old,0,parentOffset,0,old.length);
    	for (int i=0; i<length; i++)
    		parentOffset[i+old.length] = offset+i;
    }

    /**
     * Drops the entry at pos and shifts down every parent position above parentPos.
     */
    private void removeFromOffsets (int pos, int parentPos) {
    	// Called before the parent removes its element. Example: offsets [2,5,8], pos 1 and
    	// parentPos 5 give [2,7]: entry 5 is dropped and 8 becomes 7.
    	int[] old = parentOffset;
    	parentOffset = new int[old.length-1];
    	for (int i=0, j=0; i<old.length; i++) {
    		if (i == pos) continue;
    		parentOffset[j++] = old[i] > parentPos ? old[i]-1 : old[i];
    	}
    }

    public ESValue callInstanceBuiltInMethod(Evaluator evaluator, ESObject thisObject,
                                             String functionName, int hash, ESValue[] args) throws EcmaScriptException{
        // A null result means no name matched, or the arguments had a shape this class does not
        // handle; the call then goes to the superclass.
        ESValue retval = callBuiltInMethod(functionName, hash, args);
        if (retval==null) retval= super.callInstanceBuiltInMethod(evaluator, thisObject, functionName, hash, args);
        return retval;
    }
    
    /**
     * Returns null to signal no match. Handlers that leave retval null on a wrong argument count
     * let such calls fall through to the superclass as well.
     */
    private ESValue callBuiltInMethod(String functionName, int hash, ESValue[] args) throws EcmaScriptException{
        int argc=0;
        // args may be null, in which case argc stays 0.
        if(args!=null) argc=args.length;
        ESValue retval=null;

        if (hash==addHash && functionName.equals(addString)){
            // Two arguments insert at an index and return null; one argument appends and returns
            // the boolean from add(Object).
            if(argc==2) {
                add(args[0].toInt32(), args[1]);
                retval=ESNull.theNull;
            }
            else if(argc==1) retval=this.add(args[0]);
        }
        else if (hash==addAllHash && functionName.equals(addAllString)){
            // Only list arguments are accepted: two arguments insert at the given index on a
            // top-level list, one appends.
            if(args.length==2 && (args[1] instanceof ListDefinitionPrototype))
                    retval=addAll(args[0].toInt32(), (ListDefinitionPrototype)args[1]);
            else if(args.length==1 && (args[0] instanceof ListDefinitionPrototype))
                    retval=addAll((ListDefinitionPrototype)args[0]);
        }
        else if (hash==clearHash && functionName.equals(clearString)){
            clear();
            retval=ESNull.theNull;
        }
        else if (hash==containsHash && functionName.equals(containsString)){
            // Uses element equals, as do indexOf and lastIndexOf below.
            if(argc==1) retval=ESBoolean.makeBoolean(list.contains(args[0]));
        }
        else if (hash==containsAllHash && functionName.equals(containsAllString)){
            if(argc==1 && args[0] instanceof ListDefinitionPrototype){
                ListDefinitionPrototype other=(ListDefinitionPrototype)args[0];
                retval=ESBoolean.makeBoolean(list.containsAll(other.list));
            }
        }
        else if (hash==equalsHash && functionName.equals(equalsString)){
            if(argc==1 && args[0] instanceof ListDefinitionPrototype){
                ListDefinitionPrototype other=(ListDefinitionPrototype)args[0];
                // Compares the backing lists, so equality is element by element and in order.
                retval=ESBoolean.makeBoolean(list.equals(other.list));
            }
        }
        else if (hash==getHash && functionName.equals(getString)){
            if(argc==1) {
                // list.get - checks for index out of bounds and returns IndexOutOfBoundsException that we should throw...
                try {
                    retval=(ESValue)list.get(args[0].toInt32());
                } catch(IndexOutOfBoundsException e) {
                    ListDefinition ld = getListDefinition();              
                    String listName = null;
                    if(ld!=null) listName = ld.getName();
                    // Concatenation shows null for the name when the list has no definition.
                    throw new EcmaScriptException(e.toString() + " in " + listName);
                }
            }
        }
        else if (hash==hashCodeHash && functionName.equals(hashCodeString)){
            // Hash of the backing list's contents, so it changes whenever an element changes.
            retval=(ESValue) ESNumber.valueOf(list.hashCode());
        }
        else if (hash==indexOfHash && functionName.equals(indexOfString)){
            if(argc==1)
                retval=(ESValue) ESNumber.valueOf(indexOf(args[0]));
        }
        else if (hash==isEmptyHash && functionName.equals(isEmptyString)){
            retval=(ESValue) ESBoolean.makeBoolean(list.isEmpty());
        }
        else if (hash==iteratorHash && functionName.equals(iteratorString)){
            // Returns a script-side iterator over this list, not the Java iterator.
            retval=(ESValue) new IteratorDefinitionPrototype(this);
        }
        else if (hash==lastIndexOfHash && functionName.equals(lastIndexOfString)){
            if(argc==1)
                retval=(ESValue) ESNumber.valueOf(list.lastIndexOf(args[0]));
        }
        else if (hash==removeHash && functionName.equals(removeString)){
            // args[0] is an ESValue, so this resolves to remove(ESValue), where a primitive number
            // removes by index.
            if(argc==1) retval=remove(args[0]);
        }
        else if (hash==removeAllHash && functionName.equals(removeAllString)){
            if(argc==1 && args[0] instanceof ListDefinitionPrototype)
                retval=removeAll(this, (ListDefinitionPrototype)args[0]);
        }
        else if (hash==retainAllHash && functionName.equals(retainAllString)){
            if(argc==1 && args[0] instanceof ListDefinitionPrototype) {
                // The boolean result is discarded; script receives null.
                retainAll(this, (ListDefinitionPrototype)args[0]);
				retval=ESNull.theNull;
            }
        }
        else if (hash==setHash && functionName.equals(setString)){
            // Returns the element that was replaced.
            if(argc==2) retval=set(args[0].toInt32(), args[1]);
        }
        else if (hash==sizeHash && functionName.equals(sizeString)){
            retval=(ESValue) ESNumber.valueOf(list.size());
        }
        else if (hash==subListHash && functionName.equals(subListString)){
            if(argc==2) retval=subList(this, args[0].toInt32(),args[1].toInt32());
        }
        else if (hash==selectedListHash && functionName.equals(selectedListString)){
            retval=selectedList(this);
        }
        else if (hash==toArrayHash && functionName.equals(toArrayString)){
        	// Builds a script array from the backing list through the interpreter from
        	// getGtEvaluator.
        	IEcmascriptInterpreter interp = getGtEvaluator();
        	retval=interp.newArray(list);
        }
        
        else if (hash==selectItemHash && functionName.equals(selectItemString)){
            // The selection handlers expect one argument and pass fromUser false, so script calls
            // are treated as server-driven and notify the client.
            selectItem(args[0].toInt32(), false);
            retval=ESNull.theNull;
        }
        else if (hash==deselectItemHash && functionName.equals(deselectItemString)){
            deselectItem(args[0].toInt32(), false);
            retval=ESNull.theNull;
        }
        else if (hash==deselectAllHash && functionName.equals(deselectAllString)){
            deselectAll(false);
            retval=ESNull.theNull;
        }
        else if (hash==isSelectedHash && functionName.equals(isSelectedString)){
            retval= ESBoolean.makeBoolean(isSelected(args[0].toInt32()));
        }
        else if (hash==toggleSelectionHash && functionName.equals(toggleSelectionString)){
            retval= ESBoolean.makeBoolean(toggleSelection(args[0].toInt32(), false));
        }
        else if (hash==firstSelectedHash && functionName.equals(firstSelectedString)){
            // Either the first selected element or ESNull.theNull.
            retval= (ESValue)firstSelected();
        }
        else if (hash==moveUpHash && functionName.equals(moveUpString)){
            if(argc==1) {
            	// The argument must be a list of primitive numbers giving indexes; anything else
            	// throws ClassCastException. The local name list shadows the field here.
            	ListDefinitionPrototype list = (ListDefinitionPrototype) args[0];
                moveUp(list.list);
            }
            else if(argc==2){
            	ListDefinitionPrototype list = (ListDefinitionPrototype) args[0];
                int places = args[1].toInt32();
                moveUp(list.list,places);
            }
            // Null is returned to script whatever the argument count, so an unmatched count is
            // ignored rather than passed to the superclass.
            retval=ESNull.theNull;
        }
        else if (hash==moveDownHash && functionName.equals(moveDownString)){
            if(argc==1) {
            	ListDefinitionPrototype list = (ListDefinitionPrototype) args[0];
                moveDown(list.list);
            }
            else if(argc==2){
            	ListDefinitionPrototype list = (ListDefinitionPrototype) args[0];
                int places = args[1].toInt32();
                moveDown(list.list,places);
            }
            retval=ESNull.theNull;
        }
        else if (hash==moveSelectionUpHash && functionName.equals(moveSelectionUpString)){
            // No argument moves one place; one argument gives the number of places.
            if(argc==0)  moveSelectionUp();
            else if(argc==1){
                int places = args[0].toInt32();
                moveSelectionUp(places);
            }
            retval=ESNull.theNull;
        }
        else if (hash==moveSelectionDownHash && functionName.equals(moveSelectionDownString)){
	        if(argc==0)  moveSelectionDown();
	        else if(argc==1){
	            int places = args[0].toInt32();
	            moveSelectionDown(places);
	        }
	        retval=ESNull.theNull;
        }

        return retval;
    }
    
    public int indexOf(ESValue value) { 
    	// Position of the first equal element, or -1.
    	return this.list.indexOf(value); 
    }
    
    /**
     * Detaches this list from a monitored element and, for a record, from each prototype returned
     * in turn by getRecordDefinitionPrototype, stopping at null or at one without a type
     * definition. A ClassCastException ends the walk silently.
     */
    private void removeModificationListener(Object object){
        if (object instanceof MonitoredPrototype)
        	((MonitoredPrototype)object).removeModificationListener(this);
        if ( object instanceof RecordDefinitionPrototype ){
        	RecordDefinitionPrototype curr = (RecordDefinitionPrototype)object;
        	try{
	        	while((curr=curr.getRecordDefinitionPrototype())!=null && curr.getTypeDefinition()!=null)
	        		curr.removeModificationListener(this);
        	}
        	catch( ClassCastException cce ){
        		//ignored
        	}
        }
    }
    
    /**
     * Overloads are chosen by static type: a List-typed argument gets this per-element form, while
     * an Object-typed argument goes to the single-element form even when it holds a list.
     */
    private void removeModificationListener(List list){
        for(int i=0; i<list.size(); i++) {
        	removeModificationListener(list.get(i));
        }
    }
    
    /**
     * Mirror of removeModificationListener, walking the same prototype chain so changes deeper
     * inside a record also reach this list.
     */
    private void addModificationListener(Object object){
        if (object instanceof MonitoredPrototype)
            ((MonitoredPrototype) object).addModificationListener(this);
        if ( object instanceof RecordDefinitionPrototype ){
        	RecordDefinitionPrototype curr = (RecordDefinitionPrototype)object;
        	try{
	        	while((curr=curr.getRecordDefinitionPrototype())!=null && curr.getTypeDefinition()!=null)
	        		curr.addModificationListener(this);
        	}
        	catch( ClassCastException cce ){
        		//ignored
        	}
        }
    }
    
    private void addModificationListener(List list){
        for(int i=0; i<list.size();i++)
        	addModificationListener(list.get(i));
    }
//TableBinderMethods
    
    /**
     * gets the current object that the list is at.
     * @return ESValue The object that the current is at.
     */
    public ESValue getCurrentItem(){
        // The cursor is a plain index; add, remove and the move methods leave it as is, so it
        // follows positions, not elements.
        if (this.size()==0){
            throw new NoSuchElementException("Cannot get current item from empty list");
        }
        return this.getItem(currentItemIndex);
    }
    
    /**
     * Move to the next item on the list
     *
     */
    public void next(){
        // The isEmpty test covers the empty list, where size()-1 is -1 and never equals the
        // cursor.
        if(this.currentItemIndex==this.size()-1 || list.isEmpty()){
            throw new NoSuchElementException("No more elements in list");
        }
        this.currentItemIndex++;
    }
    
    /**
     * Move to the previous item on the list
     *
     */
    public void previous(){
        // Throws rather than moving below 0.
        if(this.currentItemIndex==0){
            throw new NoSuchElementException("Cannot do previous on first item in list");
        }
        this.currentItemIndex--;
    }
    
    /**
     * Remove the current item from the list.  Will move back one.
     *
     */
    public void removeCurrent(){
        // current is typed ESValue, so remove(ESValue) is used: it throws for child lists and on
        // frozen lists, and any such script exception becomes NoSuchElementException. The cursor
        // then steps back unless at 0, so a following next() lands on the element after the
        // removed one.
        if (this.size()==0){
            throw new NoSuchElementException("removeCurrent called on empty list");
        }
        ESValue current = this.getCurrentItem();
        try{
            this.remove(current);
        }
        catch(EcmaScriptException e){
            throw new NoSuchElementException("Could not remove from list");
        }
        if (this.currentItemIndex!=0){
            currentItemIndex--;
        }
    }

    public void setCurrentToFirst(){
        if (this.size()==0){
            throw new NoSuchElementException("SetCurrentToFirst called on empty list");
        }
        currentItemIndex=0;
    }
    
    public void setCurrentToFirstSelected(){
        // Relies on numberSelected being 0 whenever the bit set is null, which keeps nextSetBit
        // off a null set.
        if (this.size()==0 || numberSelected==0){
            throw new NoSuchElementException("SetCurrentToFirst called on empty list");
        }
        currentItemIndex = selectionSet.nextSetBit(0);
    }
    
    public boolean setCurrentToLastSelected(){
        // Returns false and leaves the cursor when nothing is selected.
        if (numberSelected==0)
            return(false);
        int lastIndex = -1;
        int nextIndex;
        // Walks nextSetBit to the highest set bit. Example: bits {2,5,9} visit 2, 5 and 9, then
        // get -1, so the cursor becomes 9.
        while((nextIndex = selectionSet.nextSetBit(lastIndex+1)) != -1) {
         	lastIndex = nextIndex;
        }
        currentItemIndex = lastIndex;
        return(true);
    }
    
    public void setCurrentToLast(){
        if (this.size()==0){
            throw new NoSuchElementException("SetCurrentToFirst called on empty list");
        }
        currentItemIndex=this.size()-1;
    }

    public void setCurrentItem(int i){
        // Valid range is 0 to size()-1, so an empty list rejects every index.
        if (i<0 || i>this.size()-1)
            throw new NoSuchElementException("Index out of bounds in setCurrentItem");
        currentItemIndex=i;
    }

    /**
     * Replaces the selection with every position whose element is in selected, then recomputes
     * numberSelected from the bits. Does nothing when no bit set exists yet, and neither notifies
     * nor records history.
     */
    protected void selectObjects(Set selected) {
        if (selectionSet!=null) {
            selectionSet.clear();
            for (int i=0; i<list.size(); i++) {
                if (selected.contains(list.get(i))) {
                    selectionSet.set(i);
                }
            }
            numberSelected = selectionSet.cardinality();
        }
    }

    protected Set getSelectedObjects() {
    	// A HashSet, so equal elements collapse and order is lost; selectObjects accepts such a
    	// set to reapply a selection by element.
    	Set selected = new HashSet();
        if (selectionSet!=null) {
            for (int i=selectionSet.nextSetBit(0); i>=0; i=selectionSet.nextSetBit(i+1)) {
            	selected.add(getItem(i));
            }
        }
        return(selected);
    }


    public void selectCurrentItem() throws EcmaScriptException{
        // Treated as server-driven, so it notifies.
        this.selectItem(currentItemIndex,false);
    }

    public void nextSelectedItem(){
        if (selectionSet==null)
        	throw new NoSuchElementException();
        // Searches strictly after the cursor; when none remain it throws and the cursor stays put.
        int tmpIndex=selectionSet.nextSetBit(this.currentItemIndex+1);
        if (tmpIndex==-1)
        	throw new NoSuchElementException();
        currentItemIndex=tmpIndex;
    }

    public void previousSelectedItem(){
        if (selectionSet==null)
        	throw new NoSuchElementException();
        // Scans down from one below the cursor. Example: bits {1,4} and cursor 4 check 3, 2 and 1
        // and stop at 1; from cursor 1 the scan reaches -1 and throws.
        int i=currentItemIndex-1;
        while (i>=0 && !selectionSet.get(i))
        	i--;
        if (i==-1)
        	throw new NoSuchElementException();
        currentItemIndex=i;
    }

    public void toggleCurrentItem() throws EcmaScriptException{
        if(selectionSet==null) {
            // Both paths pass fromUser false and so notify.
            this.selectCurrentItem();
        } else
            this.toggleSelection(currentItemIndex, false);
    }

    public void deselectCurrentItem() throws EcmaScriptException{
        this.deselectItem(currentItemIndex,false);
    }

    /**
     * Builds one display string per element by joining, with single spaces, the values of the
     * view's list columns in column order. Every element must be a RecordDefinitionPrototype,
     * otherwise the cast throws. Example: columns for fields 2 and 0 on a record holding "A" in
     * field 2 and "B" in field 0 give "A B".
     */
    public List getStringValues(ViewDefinition viewDef){
        List values = new ArrayList();
        //Get the column indices to use
        for ( int i=0; i < this.size(); i++ ){
        	int nColumns = viewDef.getListColumns().length;
        	IAppendable value = AppendableFactory.createAppendable(nColumns*2, 100);

			RecordDefinitionPrototype obj = (RecordDefinitionPrototype)this.getItem(i);
			// The separator is empty only before the first column, so no leading space appears.
			String separator="";
			for( int j=0;j<nColumns;j++ ){
				int columnIndex=viewDef.getListColumn(j).getFieldIndex();
				ESValue columnValue = obj.getInstanceVariableValue(columnIndex);
				value.append(separator).append(columnValue.toString());
				separator=" ";
			}
			values.add(value.toString());
        }
        return values;
    }

    // Records the operation while the list is bound; falls back to a full update once the history outgrows the list
    private void addOperationHistory(ListOperationData data){
        if( this.bound > 0 ){
            // Example: a 4-element list accepts entries while 0 to 3 are held; the fifth attempt
            // forces a full update instead.
            if( operationHistory.size() < this.size() ){
                operationHistory.add(data);
            }
            else {
                requireFullUpdate();
            }
        }
    }

    private void clearHistory(){
        operationHistory.clear();
    }

    public List getOperationHistory(){
        // Live list of ListOperationData entries, cleared by refreshComplete and by the last
        // unbinding.
        return operationHistory;
    }

    public int getJSONTypeOf(){
        return 0;
    }

//ATTRIBUTE BINDING METHODS:
    public void setBound(boolean b){
        // Counts bindings up on true and down on false; a negative count is only logged.
        this.bound = b?bound+1:bound-1;
        if (bound<0) ShipsLog.out.asWarning(getListDefinition().getLogicalUrl()+": List bindings less than 0");
        // With no bindings left the history is dropped and a full update forced, so a later
        // binding starts from a complete refresh.
        if (bound==0) {
            clearHistory();
            this.requireFullUpdate();
        }
    }

    /**
     * Moves elements with indices listed in itemsToMove up one place.
     * Attempts to do so preserving whatever ordering exists within the list to be moved.
     * If a move cannot be performed (e.g., because an element is already at the top
     * of the list) then the move will not be attempted.
     *
     * @param itemsToMove a <code>List</code> of indices of elements to place in locations higher in the
     * list (so moving an element forward)
     * @throws EcmaScriptException
     */
    public void moveUp(List itemsToMove) throws EcmaScriptException {
        moveUp(itemsToMove, 1);
    }

    public void moveUp(List indices, int places) throws EcmaScriptException {
        // indices holds ESNumber values; sortIndices turns them into sorted Integers, so callers
        // may pass them in any order.
        List sortedIndices = sortIndices(indices);

        for (int i = 0; i < places; i++) {
            // Rebuilt each pass because it is keyed by current index, and items change index as
            // they move.
            Set itemsNotMoved = new HashSet();
            for (int j = 0; j < sortedIndices.size(); j++) {
                Integer indexObj = (Integer) sortedIndices.get(j);
                // Indices are sorted ascending, so an item at the top or directly under an unmoved
                // item is itself marked unmoved. This keeps a block of selected items in its
                // order. Example, one pass over [0,1,3]: 0 stays, 1 stays behind 0, and 3 moves to
                // 2. An item's stored index is updated when it moves, so later passes follow it.
                int index = indexObj.intValue();
                if (index <= 0 || itemsNotMoved.contains(index - 1)) {
                    itemsNotMoved.add(index);
                }
                else {
                    // Checked only when an item actually moves, so a fully blocked request on a
                    // frozen list does nothing and raises no error.
                    checkNotFrozen("Cannot move items in frozen object");
                    ESValue item = (ESValue) list.remove(index);
                    list.add(index - 1, item);
                    sortedIndices.set(j, Integer.valueOf(index - 1));
                    // Swaps the two bits to match the swapped elements; numberSelected is
                    // unaffected.
                    if (selectionSet != null) {
                        boolean itemSelected = selectionSet.get(index);
                        boolean previousItemSelected = selectionSet.get(index - 1);
                        selectionSet.set(index - 1,itemSelected);
                        selectionSet.set(index, previousItemSelected);
                    }
                }
            }
        }
        updateModificationNumber(this); // the entire list is changed here
        setModified();
        requireFullUpdate();
    }

    /**
     * This method shifts the selected elements within an ESList up one place.
     * Attempts to do so preserving whatever ordering exists within the list of
     * selected items. If a move cannot be performed (e.g., because an element is
     * already at the top of the list) then the move will not be attempted.
     *
     * @throws EcmaScriptException
     */
    public void moveSelectionUp() throws EcmaScriptException {
        moveSelectionUp(1);
    }

    public void moveSelectionUp(int places) throws EcmaScriptException {
        // No bit set means there is nothing to move.
        if (selectionSet == null) return;
        List selectedIndices = getSelectedIndices();
        moveUp(selectedIndices, places);
    }
    
    // Assumes that indicesList only has ESNumbers
    protected static List sortIndices(List indicesList) throws EcmaScriptException {
        List convertedList = new ArrayList();
        for (int i = 0; i < indicesList.size(); i++) {
            ESNumber index = (ESNumber)indicesList.get(i);
            convertedList.add(Integer.valueOf(index.toInt32()));
        }
        Collections.sort(convertedList);
        return(convertedList);
    }

    /**
      * Moves elements with indices listed in itemsToMove down one place.
      * Attempts to do so preserving whatever ordering exists within the list to be moved.
      * If a move cannot be performed (e.g., because an element is already at the bottom
      * of the list) then the move will not be attempted.
      *
      * @param itemsToMove a <code>List</code> of indices of elements to place in locations further down in the
      * list (so moving an element backward)
      * @throws EcmaScriptException
      */
    public void moveDown(List itemsToMove) throws EcmaScriptException {
        moveDown(itemsToMove,1);
    }
    
    public void moveDown(List indices, int places) throws EcmaScriptException {
        List sortedIndices = sortIndices(indices);

        for (int i = 0; i < places; i++) {
            Set itemsNotMoved = new HashSet();
            // Walks from the highest index down, mirroring moveUp, so an item at the bottom or
            // directly above an unmoved item stays put. Example, one pass over [2,3,5] in a
            // 6-element list: 5 is last and stays, 3 moves to 4, then 2 moves to 3, keeping the
            // block in order.
            for (int j = sortedIndices.size() - 1; j >= 0; j--) {
                Integer indexObj = (Integer) sortedIndices.get(j);
                int index = indexObj.intValue();
                if (index >= (list.size() - 1) || itemsNotMoved.contains(index + 1)) {
                    itemsNotMoved.add(index);
                }
                else {
                    checkNotFrozen("Cannot move items in frozen object");
                    ESValue item = (ESValue) list.remove(index);
                    list.add(index + 1, item);
                    sortedIndices.set(j, Integer.valueOf(index + 1));
                    // Swaps the bits with the elements, as in moveUp.
                    if (selectionSet != null) {
                        boolean itemSelected = selectionSet.get(index);
                        boolean nextItemSelected = selectionSet.get(index + 1);
                        selectionSet.set(index + 1, itemSelected);
                        selectionSet.set(index, nextItemSelected);
                    }
                }
            }
        }
        updateModificationNumber(this); // the entire list is changed here
        setModified();
        requireFullUpdate();
    }

    /**
      * This method shifts the selected elements within an ESList down one place.
      * Attempts to do so preserving whatever ordering exists within the list of
      * selected items. If a move cannot be performed (e.g., because an element is
      * already at the bottom of the list) then the move will not be attempted.
      *
      * @throws EcmaScriptException
      */
    public void moveSelectionDown() throws EcmaScriptException {
        moveSelectionDown(1);
    }
    
    public void moveSelectionDown(int places) throws EcmaScriptException {
        // No bit set means there is nothing to move.
        if (selectionSet == null) return;
        List selectedIndices = getSelectedIndices();
        moveDown(selectedIndices, places);
    }

    private List getSelectedIndices() {
        List selectedIndices = new ArrayList();
        // Scans the bit set's allocated capacity, size(), which is at least its length, and wraps
        // each set index as an ESNumber, the form moveUp and moveDown take from script.
        for (int i=0; i < selectionSet.size(); i++) {
            if (selectionSet.get(i)) {
                selectedIndices.add(ESNumber.valueOf(i));
            }
        }
        return selectedIndices;
    }

	public boolean isFrozen() {
		// Recurses up the parent chain, so a child list reports frozen whenever any ancestor is.
		return super.isFrozen() || (parentList != null && parentList.isFrozen());
	}
}
