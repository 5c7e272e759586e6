/*
 * Abstract JUnit base, built on ContextTestCase, for tests that each cover one call statement. A
 * subclass supplies the statement name through getStatementName, and both inherited tests read it.
 * testPresentInCallStatement checks that CallStatement.create returns an instance for that name.
 * testStatementNameIsValidForV6 checks that the name is in a fixed set of accepted names. Each
 * test calls the verifyIgnore hook only after its assertion passes, and the set is built once,
 * when the class is initialised, and shared by every subclass.
 */
package com.norlabex.pk.tpl.functions;

import com.norlabex.pk.tpl.dictionary.ContextTestCase;
import com.norlabex.pk.tpl.types.CallStatement;

import java.util.HashSet;
import java.util.Set;

public abstract class CallStatementTestCase extends ContextTestCase {

    /** Names of all the valid call statements. */
    private static final Set m_set = populateNameSet();

    /**
     * Passes the test name through to ContextTestCase unchanged.
     */
    public CallStatementTestCase(String name) {
        super(name);
    }

    /**
     * Returns the name of the statement to test
     */
    protected abstract String getStatementName();


    /**
     * Allows subclasses to override
     */
    protected void verifyIgnore() {}

    /**
     * Checks that an instance can be created from the statement name.
     */
    public void testPresentInCallStatement() throws Exception {
        // Fails if statement name is not present in CallStatement
        CallStatement statement = CallStatement.create(getStatementName());
        // A null result from create fails here with a message naming the statement, e.g. "We
        // should be able to create an instance of SORT".
        assertNotNull("We should be able to create an instance of " + getStatementName(), statement);

        // Reached only when the assertion passed, since a failed assert throws; the default hook
        // does nothing.
        verifyIgnore();
    }

    /**
     * Membership is an exact, case-sensitive HashSet lookup: "CLEAR_FORM" passes, while
     * "clear_form" or "CLEAR_FORM " with a trailing space fails.
     */
    public void testStatementNameIsValidForV6() throws Exception {
        assertTrue("Function Name should be in list of valid names imported from V6", m_set.contains(getStatementName()));
        // Same hook as in the other test, run only after the membership check succeeds.
        verifyIgnore();
    }

    /**
     * Builds a fresh set of upper-case names; insertion order is irrelevant because only
     * membership is ever tested.
     */
    private static Set populateNameSet() {
        // A raw HashSet, so entries are held as Object and matched by String hashCode and equals.
        Set set = new HashSet();

        // Each entry must equal a statement name character for character, so a new statement needs
        // its name added here before testStatementNameIsValidForV6 passes for it.
        set.add("PUT");
        set.add("FREE_FETCH");
        set.add("RF_REQUEST");
        set.add("INPUT_SCREEN");
        set.add("SYSGEN_SCREEN");
        set.add("SYSTEM");
        set.add("FIRST_RECORD");
        set.add("NEXT_RECORD");
        set.add("PREV_RECORD");
        set.add("LAST_RECORD");
        set.add("RUN_SCRIPT");
        set.add("EXIT_PROCEDURE");
        set.add("RUN_SCROLL_LIST");
        set.add("NEXT_SEL_LIST");
        set.add("PREV_SEL_LIST");
        set.add("FIRST_SEL_LIST");
        set.add("LAST_SEL_LIST");
        set.add("ADD_TO_LIST");
        set.add("REMOVE_FROM_LIST");
        set.add("UNALIGN_LIST");
        set.add("ALIGN_INDEX");
        set.add("ALIGN_LIST");
        set.add("SORT");
        set.add("RUN_PROCEDURE");
        set.add("OPEN_RULEBOOK");
        set.add("CLOSE_RULEBOOK");
        set.add("APPLY_RULEBOOK");
        set.add("CONTROL_3270");
        set.add("POPUP_MESSAGE");
        set.add("POPDOWN_MESSAGE");
        set.add("POPUP_QUESTION");
        set.add("OPEN_STREAM");
        set.add("CLOSE_STREAM");
        set.add("WRITE_STREAM");
        set.add("READ_STREAM");
        set.add("POPUP_FORM");
        set.add("POPUP_FORM_IN_FRAME");
        set.add("POPDOWN_FORM");
        set.add("CLEAR_FORM");
        set.add("REFRESH_FORM");
        set.add("FORM_FOCUS");
        set.add("UPDATE_CURRENT");
        set.add("REMOVE_CURRENT");
        set.add("RUN_USER_DEFINED");
        set.add("RUN_USER_DEFINED_SYN");
        set.add("GOTO_FIRST_QUESTION");
        set.add("GO_BACK_N_QUESTIONS");
        set.add("LAUNCH_NEW_CASE");
        set.add("PROPAGATE_CASE");
        set.add("CLOSE_CASE");
        set.add("OPEN_CASE");
        set.add("UNLOCK_CASE");
        set.add("SEND_MESSAGE");
        set.add("MONITOR");
        set.add("RUN_NESTED_SCRIPT");
        set.add("EXIT_N_NESTED_SCRIPTS");
        set.add("SELECT_LIST_ITEM");
        set.add("DESELECT_LIST_ITEM");
        set.add("TOGGLE_LIST_ITEM");
        set.add("ICONISE_WORKBROWSER");
        set.add("DEICONISE_WORKBROWSER");
        set.add("REFRESH_WORKBROWSER");
        set.add("ENABLE_HISTORY_NAVIGATION");
        set.add("DISABLE_HISTORY_NAVIGATION");
        set.add("EXIT_TO_SCRIPT");
        set.add("EXIT_STAGE");
        set.add("CREATE_SCRIPT");
        set.add("DELETE_SCRIPT");
        set.add("DELETE_PROCESS");
        set.add("EXPORT_SCRIPT");
        set.add("EXPORT_PROCESS");
        set.add("IMPORT_SCRIPT");
        set.add("LOCK_SCRIPT");
        set.add("RELEASE_SCRIPT");
        set.add("COPY_SCRIPT");
        set.add("COPY_PROCESS");
        set.add("SET_DEFAULT_SCRIPT");
        set.add("ADD_DEFAULT_USER");
        set.add("DROP_DEFAULT_USER");
        set.add("SET_DEFAULT_PROCESS");
        set.add("ADD_DEFAULT_PROCESS_USER");
        set.add("DROP_DEFAULT_PROCESS_USER");
        set.add("SAVE_DICTIONARY");
        set.add("TRANSFER");
        set.add("EXIT_TRANSFER");
        set.add("EXIT_GTX");
        set.add("RESET_TIMER");
        set.add("GET_INPUT_STATUS");
        set.add("RESET_INPUT_STATUS");
        set.add("SET_INPUT_STATUS");
        set.add("START_TRANSACTION");
        set.add("END_TRANSACTION");
        set.add("ROLLBACK_TRANSACTION");
        set.add("RAISE_WINDOW");
        set.add("LOWER_WINDOW");
        set.add("TRACE");
        set.add("SHOW_CONTROL");
        set.add("HIDE_CONTROL");
        set.add("ENABLE_CONTROL");
        set.add("DISABLE_CONTROL");
        set.add("SET_CONTROL");
        set.add("EXECUTE_SQL");
        set.add("POPULATE");
        set.add("COPY_RECORD");
        set.add("SET_VALUE");
        set.add("NULL_TABLE");
        set.add("XML_CLEAR_TABLES");
        set.add("XML_PARSE_STRING");
        set.add("XML_WRITE_TO_STRING");
        set.add("XML_PARSE_FILE");
        set.add("XML_WRITE_TO_FILE");
        set.add("ENABLE_WHENEVER");
        set.add("DISABLE_WHENEVER");
        set.add("NAME_VALUE_TRANS");
        set.add("LIST_TRANSLATE");
        set.add("CLEAR_TABLE");

        // These two are added after the main list. RUN_USER_DEFINED repeats its entry in the main list,
        // so the set still holds it once.
        set.add("POST_EVENT");
        set.add("RUN_USER_DEFINED");

        // The set is not wrapped as unmodifiable, but subclasses cannot reach it because m_set is
        // private.
        return set;
    }          
}
