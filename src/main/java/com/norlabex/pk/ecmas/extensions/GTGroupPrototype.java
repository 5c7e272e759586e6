package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESNull;
import FESI.Data.ESNumber;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Exceptions.TypeError;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.GTAgent;
import com.norlabex.common.bpd.base.GTGroup;
import com.norlabex.common.security.EntityAttribute;
import com.norlabex.common.security.ISecurityStore;
import com.norlabex.common.security.RuntimeGroup;
import com.norlabex.common.security.RuntimeUser;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.GTXException;
import com.norlabex.pk.ecmas.extensions.exceptions.ExceptionService;
import com.norlabex.pk.ecmas.extensions.util.ListDefinitionPrototype;
import com.norlabex.systemProperties.SystemProperties;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Used by <code>GTGroup</code> to map JS function calls to specific methods which
 * interact with the <code>SecurityProvider</code>. Functions supported allow the user
 * to add, update and remove a group, manage its attributes and sub groups, and list
 * its agents, sub groups and parent groups.
 */
class GTGroupPrototype extends GTBuiltInPrototype {

    private static final long serialVersionUID = -1033334496667528157L;
    private String groupname;
    private String description;
    private String master;
    private int     groupID              = -1;

    /**
     * Constructor for <code>GTGroupPrototype</code>. Simply calls super with the same arguments
     * as it recieves.
     * 
     * @param prototype The prototype definition for <code>GTGroup</code>
     * @param eval The Evaluator
     */
    public GTGroupPrototype(ESObject prototype, Evaluator eval) {
        super(prototype, eval);
    }

    /**
     * Returns the <code>SecurityProvider</code> instance for this <code>Evaluator</code>
     * 
     * @return ISecurityStore instance for the underlying SecurityProvider
     */
    private ISecurityStore getSecurityStore() {
        return ((GtEvaluator)getEvaluator()).getKernelSession().getSecurityStore();
    }

    /**
     * Processes function calls for <code>GTGroup</code>. Dispatches function calls to local
     * methods containing code to call functions or to modify <code>GTGroup</code> member variables.
     * Uses a hash matching algorithm, first choosing a matching hash then using that value to
     * differentiate between possible matches. As such, the matchine algorithm requires two test
     * cases to match the function call to one of the available choices.
     * 
     * @param eval The Evaluator
     * @param thisEcmaObject The object used for the function
     * @param functionName The name of the function
     * @param args The arguments associated with the function
     * @return The <code>ESValue</code> resulting from the function call. Can return
     * <code>ESNull.theNull</code> if function does not return a value.
     * @throws EcmaScriptException If invalid arguments are supplied to the function.
     * @throws NoSuchMethodException If invalid function name is provided.
     */
    @Override
    public ESValue doIndirectCall(Evaluator eval, ESObject thisEcmaObject, String functionName, ESValue args[])
            throws EcmaScriptException, NoSuchMethodException {
        ESValue retval = null;
        // The hash is computed once. Each branch below compares it first as a cheap filter, then
        // uses equals() so that names with colliding hashes cannot match the wrong method.
        int funHash = functionName.hashCode();

        // This check runs before dispatch, so every call fails without a security store, including
        // names that would otherwise fall through to super.
        if (getSecurityStore() == null) {
            String reason = "GTGroup cannot function without a valid Security Provider";
            ShipsLog.out.asError(reason);
            // When the backwards-compatibility flag is true, a plain EcmaScriptException is
            // thrown. Otherwise a SecurityProviderException is created through ExceptionService.
            if (!SystemProperties.getInstance().getValueAsBoolean("kernel.backwardsCompatibility.exceptionHandling"))
                throw ExceptionService.createException("SecurityProviderException", reason, (GtEvaluator)eval, null);
            else
                throw new EcmaScriptException(reason);

        }
        // Every exception raised inside this block, including the IllegalArgumentException from
        // assertStringArgs and failed String casts, is logged and rethrown as a script exception
        // by the catches below.
        try {
            // addGroup yields 0 when the group was stored. It yields -1 when groupname is unset or
            // the group already exists.
            if ((funHash == GTGroup.esIMaddHash) && functionName.equals("add")) {
                retval = ESNumber.valueOf(addGroup());
            } else if ((funHash == GTGroup.esIMgetAttributeValueHash) && functionName.equals("getAttributeValue")) {
                // assertStringArgs checks only the argument count. If toJavaObject gives anything
                // other than a String, the cast throws and is reported as a failed call.
                assertStringArgs(args, 1, functionName);
                retval = getAttribute((String)args[0].toJavaObject());
            } else if ((funHash == GTGroup.esIMgetAttributesHash) && functionName.equals("getAttributes")) {
                retval = getAttributes();
            } else if ((funHash == GTGroup.esIMlistAgentsByAttributeHash) && functionName.equals("listAgentsByAttribute")) {
                assertStringArgs(args, 2, functionName);
                retval = getAgentsByAttribute((String)args[0].toJavaObject(), (String)args[1].toJavaObject());
            } else if ((funHash == GTGroup.esIMlistAgentsHash) && functionName.equals("listAgents")) {
                retval = listAgents();
            } else if ((funHash == GTGroup.esIMlistSubGroupsHash) && functionName.equals("listSubGroups")) {
                // Both the attribute name and value are required; a single filter argument is
                // rejected as too few.
                assertStringArgs(args, 2, functionName);
                retval = listSubgroups((String)args[0].toJavaObject(), (String)args[1].toJavaObject());
            } else if ((funHash == GTGroup.esIMupdateHash) && functionName.equals("update")) {
                retval = ESNumber.valueOf(updateGroup());
            } else if ((funHash == GTGroup.esIMsetAttributeHash) && functionName.equals("setAttribute")) {
                assertStringArgs(args, 2, functionName);
                setAttribute((String)args[0].toJavaObject(), (String)args[1].toJavaObject());
                // Void methods return script null, so retval is non-null and the call does not
                // fall through to super below.
                retval = ESNull.theNull;
            } else if ((funHash == GTGroup.esIMremoveAttributeHash) && functionName.equals("removeAttribute")) {
                assertStringArgs(args, 1, functionName);
                removeAttribute((String)args[0].toJavaObject());
                retval = ESNull.theNull;
            } else if ((funHash == GTGroup.esIMremoveHash) && functionName.equals("remove")) {
                remove();
                retval = ESNull.theNull;
            } else if ((funHash == GTGroup.esIMaddGroupAsSubGroupHash) && functionName.equals("addGroupAsSubGroup")) {
                assertStringArgs(args, 1, functionName);
                addGroupAsSubGroup((String)args[0].toJavaObject());
                retval = ESNull.theNull;
            } else if ((funHash == GTGroup.esIMremoveGroupAsSubGroupHash) && functionName.equals("removeGroupAsSubGroup")) {
                assertStringArgs(args, 1, functionName);
                removeGroupAsSubGroup((String)args[0].toJavaObject());
                retval = ESNull.theNull;
            } else if ((funHash == GTGroup.esIMlistParentGroupsHash) && functionName.equals("listParentGroups")) {
                assertStringArgs(args, 2, functionName);
                retval = listParentGroups((String)args[0].toJavaObject(), (String)args[1].toJavaObject());
            }
        } catch (UnsupportedOperationException e) {
            ShipsLog.out.asError("Method " + functionName + "() in GTGroup is not supported by the current Security Provider");
            if (!SystemProperties.getInstance().getValueAsBoolean("kernel.backwardsCompatibility.exceptionHandling"))
                throw ExceptionService.createException("NoSuchMethodException", "Exception invoking " + functionName + " in GTGroup", (GtEvaluator)eval,
                    e);
            else
                throw new EcmaScriptException("Exception invoking GTGroup", e);

        } catch (Exception e) {
            ShipsLog.out.asError("Method " + functionName + "() in GTGroup failed. " + e.getMessage());
            if (!SystemProperties.getInstance().getValueAsBoolean("kernel.backwardsCompatibility.exceptionHandling"))
                throw ExceptionService.createException("SecurityProviderException", "Method " + functionName + "() in GTGroup failed. " + e.getMessage(),
                    (GtEvaluator)eval, e);
            else
                throw new EcmaScriptException("Exception invoking GTGroup", e);
        }
        // retval is still null only when no name above matched. The super call is outside the try,
        // so its exceptions are not wrapped.
        if (retval == null) {
            retval = super.doIndirectCall(eval, thisEcmaObject, functionName, args);
        }
        return retval;

    }

    /**
     * Method set attribute for the Group.
     * 
     * @param attName Name of the attribute to set
     * @param attValue Value to set for the attribute
     */
    public void setAttribute(String attName, String attValue) throws Exception {
        // The old value is removed, then the new value is added with the current time. Nothing
        // happens, and no error is raised, when the group is not in the store.
        if (getSecurityStore().isGroup(groupname)) {
            getSecurityStore().removeAttributeFromGroup(groupname, attName);
            getSecurityStore().addGroupAttribute(groupname, attName, attValue, System.currentTimeMillis());
        }
    }

    /**
     * Method addGroupAsSubGroup.
     * 
     * @param parent Name of the <code>Group</code> to be added as the parent of this <code>Group</code>
     */
    public void addGroupAsSubGroup(String parent) throws Exception {
        // Either lookup may give null. In that case the link is skipped silently below.
        RuntimeGroup parentGroup = getSecurityStore().getGroup(parent);
        RuntimeGroup currentGroup;

        // A negative groupID (default -1) means this object holds no stored ID, so the stored
        // group is fetched by name. Otherwise it is built from this object's fields.
        if (groupID < 0) {
            currentGroup = getSecurityStore().getGroup(groupname);
        } else {
            currentGroup = convertToRuntimeGroup();
        }

        // The store call is made only when both groups were resolved; otherwise the call is a
        // silent no-op.
        if ((parentGroup != null) && (currentGroup != null)) {
            getSecurityStore().addGroupAsSubGroup(currentGroup, parentGroup);
        }
    }

    /**
     * Method removeGroupAsSubGroup.
     * 
     * @param parent Name of the <code>Group</code> to be removed as the parent of this <code>Group</code>
     */
    public void removeGroupAsSubGroup(String parent) throws Exception {
        RuntimeGroup parentGroup = getSecurityStore().getGroup(parent);
        RuntimeGroup currentGroup;

        if (groupID < 0) {
            currentGroup = getSecurityStore().getGroup(groupname);
        } else {
            currentGroup = convertToRuntimeGroup();
        }

        // As with adding, the link is only removed when both groups resolve.
        if ((parentGroup != null) && (currentGroup != null)) {
            getSecurityStore().removeGroupAsSubGroup(currentGroup, parentGroup);
        }
    }

    /**
     * Method remove attribute for the Group.
     * 
     * @param attName Name of the attribute to remove
     */
    public void removeAttribute(String attName) throws Exception {
        // Unlike setAttribute, there is no isGroup check here; the store receives the name as is.
        getSecurityStore().removeAttributeFromGroup(groupname, attName);
    }

    /**
     * Method remove for the Group. Derives the <code>RuntimeGroup</code> from
     * the <code>GTGroup</code> object and using the <code>SecurityProvider</code>
     * removes the <code>RuntimeGroup</code> from the underlying database.
     */
    public void remove() throws Exception {

        // A missing groupname is only traced. The script sees no error and gets null back.
        if (!validateRequiredFields()) {
            logTrace("GTAgent:remove - group instance must have group name set.");
        } else if (getSecurityStore().isGroup(groupname)) {
            RuntimeGroup group;
            if (groupID < 0) {
                group = getSecurityStore().getGroup(groupname);
            } else {
                group = convertToRuntimeGroup();
            }
            getSecurityStore().removeGroup(group);
        }
    }

    /**
     * Searches for subgroups under this <code>GTGroup</code> filtered by
     * a specified attribute name/value pair.
     * @param attName The name of the attribute to filter against
     * @param attValue The value of the attribute to filter against
     * @return A GTList of sub <code>GTGroup</code>
     * @throws Exception If unable to access the <code>SecurityProvider</code>
     */
    private ESValue listSubgroups(String attName, String attValue) throws Exception {
        // Each element is cast to RuntimeGroup and wrapped as a new GTGroup prototype, in store
        // order.
        List subGroups = getSecurityStore().listSubGroupObjectsForGroup(groupname, attName, attValue);
        List groupPTs = new ArrayList();
        Iterator iter = subGroups.iterator();
        while (iter.hasNext()) {
            groupPTs.add(convertToGTGroupPrototype((RuntimeGroup)iter.next()));
        }
        return getGTList(groupPTs);
    }

    /**
     * List the parent groups of this group.
     * 
     * @param attName Attribute name to filter by
     * @param attValue Attribute value to filter by
     * 
     * @return List <code>GTGroup</code> objects which are parents of this group
     * 
     * @throws Exception
     */
    private ESValue listParentGroups(String attName, String attValue) throws Exception {
        List parentGroups = getSecurityStore().listParentGroupObjectsForGroup(groupname, attName, attValue);
        List groupPTs = new ArrayList();
        Iterator iter = parentGroups.iterator();
        while (iter.hasNext()) {
            groupPTs.add(convertToGTGroupPrototype((RuntimeGroup)iter.next()));
        }
        return getGTList(groupPTs);
    }

    /**
     * Utility method to convert a <code>RuntimeGroup</code> instance to a <code>GTGroupPrototype</code>
     * 
     * @param rtGroup <code>RuntimeGroup</code> to convert
     * @return A <code>GTGroupPrototype</code> instance with fields set to those in the <code>RuntimeGroup</code>
     */
    public GTGroupPrototype convertToGTGroupPrototype(RuntimeGroup rtGroup) {

        return GroupUtil.convertToGroupPrototype(getEvaluator(), rtGroup);
    }

    /**
     * Searches for agents in this group with specified attribute name/value pair. The
     * resulting search is put into a <code>GTList</code> to be returned.
     * @param attName The name of the attribute to filter against
     * @param attValue The value of the attribute to filter against
     * @return A GTList of <code>GTAgent</code>
     * @throws Exception If the value cannot be set
     */
    private ESValue getAgentsByAttribute(String attName, String attValue) throws Exception {
        // Each element is cast to RuntimeUser before conversion to a GTAgent prototype.
        List agents = getSecurityStore().getAgentsByAttribute(groupname, attName, attValue);
        List agentPTs = new ArrayList();
        Iterator iter = agents.iterator();
        while (iter.hasNext()) {
            agentPTs.add(convertToGTAgentPrototype((RuntimeUser)iter.next()));
        }
        return getGTList(agentPTs);
    }

    /**
     * Returns the <code>String</code> value of a specified attribute for this
     * <code>GTGroup</code>. If no value is set for the attribute, returns
     * <code>ESNull.theNull</code>.
     * @param attributeName The name of the attribute for which the value is being retrieved
     * @return The <code>String</code> value of the attribute in an <code>ESString</code>, otherwise
     * returns <code>ESNull.theNull</code>
     * @throws Exception If the attribute is not valid
     */
    private ESValue getAttribute(String attributeName) throws Exception {
        EntityAttribute attr = getSecurityStore().getGroupAttribute(groupname, attributeName);
        // A missing attribute and an attribute with a null value both map to script null.
        if ((attr != null) && (attr.getValue() != null)) { return new ESString(attr.getValue()); }

        return ESNull.theNull;
    }

    /**
     * Enumerates the agents of this group, converts each to a <code>GTAgentPrototype</code>, and loads
     * them into a <code>GTList</code>.
     * @return  A <code>GTList</code> containing all of the <code>GTAgent</code> of this group.
     * @throws Exception If unable to get the list of agents.
     */
    private ESValue listAgents() throws Exception {
        List agents = getSecurityStore().listAgentObjectsForGroup(groupname);
        List agentPTs = new ArrayList();
        Iterator iter = agents.iterator();
        while (iter.hasNext()) {
            agentPTs.add(convertToGTAgentPrototype((RuntimeUser)iter.next()));
        }
        return getGTList(agentPTs);
    }

    /**
     * Constructs a GTList using a list of prototypes.
     * @param list The list of prototypes to load the
     * <code>GTList</code> with.
     * @return The <code>GTList</code> loaded with the prototypes in the List.
     * @throws Exception If unable to set the list
     */
    private ESValue getGTList(List list) throws Exception {
        // A null list yields an empty GTList rather than null, unlike getStringList.
        ListDefinitionPrototype listDef = (ListDefinitionPrototype)getGtEvaluator().newGTList();

        if (list != null) {
            Iterator iter = list.iterator();
            while (iter.hasNext()) {
                listDef.add(iter.next());
            }
        }
        return listDef;

    }

    /**
     * Casts the underlying <code>Evaluator</code> to a <code>GtEvaluator</code>
     * @return <code>Evaluator</code> cast to a <code>GtEvaluator</code>
     */
    private GtEvaluator getGtEvaluator() {
        return (GtEvaluator)getEvaluator();
    }

    /**
     * Utility method which constructs a <code>GTAgentPrototype</code> from
     * a <code>RuntimeUser</code>.
     * 
     * @param user User to convert.
     * @return A <code>GTAgentPrototype</code> instance with all properties set to those of
     * the supplied <code>RuntimeUser</code>
     */
    private GTAgentPrototype convertToGTAgentPrototype(RuntimeUser user) {
        // The GTAgent constructor is looked up as a global on every call. The cast assumes the
        // global registered under GTAgent's class name is a GTAgentConstructor.
        GTAgentConstructor constructor = (GTAgentConstructor)getGtEvaluator().lookupGlobal(GTAgent.getESClassname(), GTAgent.getESClassname().hashCode());
        return constructor.convertToGTAgentPrototype(user);
    }

    /**
     * Adds the <code>Group</code> represented by this <code>GTGroup</code> to
     * the database. Derives a <code>RuntimeGroup</code> from the object and
     * passes to the <code>SecurityProvider</code> to be added to the underlying
     * database.
     */
    private int addGroup() throws Exception {
        // Result codes: -1 when groupname is unset or the group already exists, 0 after the
        // store's addGroup returns.
        if (!validateRequiredFields()) {
            logTrace("GTAgent:add - group instance must have group name set.");
            return -1;
        }
        if (!(getSecurityStore().isGroup(groupname))) {
            getSecurityStore().addGroup(convertToRuntimeGroup());
        } else {
            logTrace("GTGroup:add - group already exists in Security Provider");
            return -1;
        }
        return 0;
    }

    /**
     * Method to resolve a trace.
     * 
     * @param trace String describing trace
     */
    public void logTrace(String trace) {
        ShipsLog.out.asTrace(trace);

    }

    /**
     * Returns the list of attributes of a <code>Group</code>. Calls the <code>SecurityProvider</code>
     * to get a list of attribute names. From this list, it returns a string list.
     * 
     * @return Attribute list of String
     */
    private ESValue getAttributes() throws Exception {
        List attNames = getSecurityStore().listAttributesForGroup(groupname);
        return getStringList(attNames);
    }

    /**
     * Class <code>assertStringArgs.</code>Ensures that the <code>ESValue</code>
     * argument array is the correct length.
     * 
     *@param arguments Array of arguments for function
     *@param length The required length of the arguments
     *@param functionName The name of the function whos arguments are being verified
     */
    private void assertStringArgs(ESValue arguments[], int length, String functionName) {
        // The count must match exactly. For example, listSubGroups with one argument fails as too
        // few, and with three as too many.
        if (arguments.length != length) {
            String reason = "";
            if (arguments.length < length)
                reason = "Too few arguments to function " + functionName;
            else if (arguments.length > length) {
                reason = "Too many arguments to function " + functionName;
            }
            ShipsLog.out.asError(reason);
            throw new IllegalArgumentException(reason);
        }
    }

    /**
     * Receives a list of <code>String</code> and returns a string list
     * containing the same elements.
     * 
     * @param list The list of <code>String</code> to convert
     * @return A string list containing the <code>String</code> objects as
     * <code>ESString</code>s, or <code>ESNull.theNull</code> if the list is null.
     */
    private ESValue getStringList(List list) throws EcmaScriptException {
        // A null list gives script null, not an empty string list.
        if (list != null) {
            ESObject esList = getGtEvaluator().newStringList();
            ESValue[] args = new ESValue[1];
            Iterator iter = list.iterator();
            while (iter.hasNext()) {
                args[0] = new ESString((String)iter.next());
                // Each string is appended through the list's own script-level addString method,
                // reusing the single-element args array.
                try {
                    esList.doIndirectCall(getEvaluator(), esList, "addString", args);
                } catch (NoSuchMethodException e) {
                    // addString should always be found in the doIndirectCall method.
                }
            }
            return esList;
        }
        return ESNull.theNull;
    }

    /**
     * Updates an instance of a <code>Group</code> from a <code>GTGroup</code>.
     * Converts the object to a <code>RuntimeGroup</code> and passes it to the
     * <code>SecurityProvider</code> for updates to the underlying database.
     */
    protected int updateGroup() throws Exception {
        if (!validateRequiredFields()) {
            logTrace("GTGroup:update - group instance must have group name set.");
            return -1;
        }
        RuntimeGroup group;
        if (getSecurityStore().isGroup(groupname)) {

            // The stored ID is copied into this object. Later calls such as remove or
            // addGroupAsSubGroup then build the group from these fields instead of looking it up
            // by name.
            if (groupID < 0) {
                RuntimeGroup existingGroup = getSecurityStore().getGroup(groupname);
                groupID = existingGroup.ID;
            }
        } else {
            logTrace("GTGroup:update - group " + groupname + " does not exist in Security Provider");
            return -1;
        }

        // Conversion happens after groupID is filled in, so the update carries the stored ID and
        // not -1.
        group = convertToRuntimeGroup();
        getSecurityStore().updateGroup(group);
        return 0;
    }

    /**
     * Converts a <code>GTGroup</code> to a <code>RuntimeGroup</code>.
     * 
     * @return A <code>RuntimeGroup</code> containing all attributes from
     * the converted <code>GTGroup</code>
     */
    private RuntimeGroup convertToRuntimeGroup() {
        return GroupUtil.convertToRuntimeGroup(this);
    }

    /**
     * Method putProperty Sets a property as any of
     * <code>groupname</code>
     * <code>description</code>
     * <code>master</code>
     * Setting the read-only <code>groupID</code> throws an exception.
     *  
     */
    @Override
    public void putProperty(String pName, ESValue pValue, int pHash) throws EcmaScriptException {
        if ((pHash == GTGroup.esIFdescriptionHash) && pName.equals("description")) {
            // The value is cast to String, so assigning a non-string script value throws a
            // ClassCastException.
            description = (String)pValue.toJavaObject();
        } else if ((pHash == GTGroup.esIFgroupnameHash) && pName.equals("groupname")) {
            groupname = (String)pValue.toJavaObject();
        } else if ((pHash == GTGroup.esIFmasterHash) && pName.equals("master")) {
            master = (String)pValue.toJavaObject();
        } else if ((pHash == GTGroup.esIFgroupIDHash) && pName.equals("groupID")) {
            // groupID can be changed from Java through setGroupID, but never from script.
            String message = "GTGroup property 'groupID' is a read-only property.";
            throwException("Exception", message, null);
        } else {
            super.putProperty(pName, pValue, pHash);
        }

    }

    /**
     * Method <code>throwException.</code> Thows the error message based on the
     * system property for whether or not to use exception services.
     *  
     * @param exceptionType Type of the exception to throw
     * @param errorMessage Message to throw with the exception
     * @param exception Exception exception
     * 
     * @throws EcmaScriptException Thrown to JS
     */
    private void throwException(String exceptionType, String errorMessage, Throwable exception) throws EcmaScriptException {
        // This is the same flag as in doIndirectCall: true selects a plain EcmaScriptException,
        // false selects an ExceptionService exception.
        if (SystemProperties.getInstance().getValueAsBoolean("kernel.backwardsCompatibility.exceptionHandling"))
            throw new EcmaScriptException(errorMessage);
        else {
            GTXException gtxException = ExceptionService.createException(exceptionType, errorMessage, getGtEvaluator(), exception);

            throw gtxException;
        }
    }

    /**
     * Method getPropertyIfAvailable.
     * @see FESI.Data.ESObject#getPropertyIfAvailable(String, int)
     *  
     */
    @Override
    public ESValue getPropertyIfAvailable(String pName, int pHash) throws EcmaScriptException {

        ESValue retval;
        if ((pHash == GTGroup.esIFdescriptionHash) && pName.equals("description")) {
            if (description != null)
                return new ESString(description);
            else
                return ESNull.theNull;
        } else if ((pHash == GTGroup.esIFgroupnameHash) && pName.equals("groupname")) {
            if (groupname != null)
                return new ESString(groupname);
            else
                return ESNull.theNull;
        } else if ((pHash == GTGroup.esIFmasterHash) && pName.equals("master")) {
            if (master != null)
                return new ESString(master);
            else
                return ESNull.theNull;
        } else if ((pHash == GTGroup.esIFgroupIDHash) && pName.equals("groupID")) {
            // groupID is returned even when it is -1, so scripts can tell an object that holds no
            // stored ID.
            return ESNumber.valueOf(groupID);
        } else {
            retval = super.getPropertyIfAvailable(pName, pHash);
        }
        return retval;
    }

    /**
     * Method getGroupName.
     * @return String
     */
    public String getGroupName() {
        return groupname;
    }

    /**
     * Method getGroupDescription.
     * @return String
     */
    public String getGroupDescription() {
        return description;
    }

    /**
     * Method getMaster.
     * @return String
     */
    public String getMaster() {
        return master;
    }

    /**
     * Method setGroupName.
     * @param name
     */
    public void setGroupName(String name) {
        groupname = name;
    }

    /**
     * Method setGroupDescription.
     * @param desc
     */
    public void setGroupDescription(String desc) {
        description = desc;
    }

    /**
     * Method setMaster.
     * @param inMaster
     */
    public void setMaster(String inMaster) {
        master = inMaster;
    }

    /**
     * Method getGroupID.
     * @return int
     */
    public int getGroupID() {
        return groupID;
    }

    /**
     * Method setGroupID.
     * @param id
     */
    public void setGroupID(int id) {
        groupID = id;
    }

    /**
     * Method validateRequiredFields.
     * @return boolean
     */
    private boolean validateRequiredFields() {
        // Only groupname is required; description and master may be null.
        if (groupname == null)
            return false;
        return true;
    }

    @Override
    public void freeze() throws TypeError {
        // Freezing a GTGroup always throws.
        ExceptionService.throwCannotBeFrozen();
    }
}
