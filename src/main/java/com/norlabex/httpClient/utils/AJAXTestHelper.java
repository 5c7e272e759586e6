/*
 * Builds a reusable JUnit fixture of jMock mocks and transportables for AJAX tests. setUp creates
 * a platform, a navigation command, a mocked session state, a page builder and one parent plus two
 * child form descriptors. It then stubs them so that code reading forms through the session state
 * gets consistent answers: the parent reports ID 1 and three components, and each child reports
 * one shared label. The session state returns the parent for any getFormWithID call and both
 * children for any getInnerFormFor call. Several stubs capture field values at the moment they are
 * made, so the order of calls in setUp matters.
 */
package com.norlabex.httpClient.utils;

import com.norlabex.common.bpd.base.Platform;
import com.norlabex.common.channel.IFormDescriptor;
import com.norlabex.common.channel.IFormDescriptorVO;
import com.norlabex.common.channel.ILocalisedForm;
import com.norlabex.common.channel.ISessionState;
import com.norlabex.common.channel.builder.BuilderProperties;
import com.norlabex.common.channel.builder.DollarNotationBuilder;
import com.norlabex.common.channel.builder.IHTMLBuilder;
import com.norlabex.common.channel.configuration.PlatformConfigured;
import com.norlabex.common.client.grasp.COMMAND_Transportable;
import com.norlabex.common.client.grasp.FORM_BUTTONS_Transportable;
import com.norlabex.common.client.grasp.FORM_HEAD_Transportable;
import com.norlabex.common.client.grasp.FORM_LABELS_Transportable;
import com.norlabex.common.client.grasp.FORM_OBJECT_Transportable;
import com.norlabex.common.client.grasp.FormItemTransportable;
import com.norlabex.common.client.grasp.TransportableFactory;
import com.norlabex.common.client.grasp.VIEW_OPTION_LIST_Transportable;
import com.norlabex.httpClient.cache.DisplayMessageFormMap;
import com.norlabex.pk.KernelTestHelper;

import java.util.HashSet;

import org.jmock.Mock;

/**
 * Test helper for all AJAX Tests.
 * This test helper should help build the required mocks and transportables needed
 * to pass validation for a SessionState.
 * 
 */
public class AJAXTestHelper extends KernelTestHelper {

    
    /**
     * Background colours for the two child descriptors, red for the first and yellow for the
     * second, so tests can tell the inner forms apart through getBgColor.
     */
    private static final String YELLOW = "yellow";
    private static final String RED = "red";
    /** Parent Form Holder Name */
    protected static final String PARENT_FORM_HOLDER_NAME = "parentFormHolder";
    /** Child Form ID */
    protected static final String CHILD_FORM_ID = "3";
    /** FormHolder ID */
    protected static final int FORM_HOLDER_ID = 1;
    /** Parent Form ID */
    protected static final int PARENT_FORM_ID = 0;
    /** Parent Form Title */
    protected static final String PARENT_FORM_TITLE = "Form Title";
    /** Second Child Form ID */
    protected static final String CHILD2_FORM_ID = "4";
    
    /**
     * jMock controls created in setUp; tests stub them further and pass their proxy() results into
     * the code under test.
     */
    protected Mock sessionState = null;
    protected Mock pageBuilder = null;
    protected Mock parentDescriptor = null;
    protected Mock childDescriptor1 = null;
    protected Platform platform = null;

    /**
     * Transportables built from factory type codes in setUp; the three parent ones make up the
     * parent descriptor's components, and childLblTransportable is shared by both children.
     */
    protected FORM_OBJECT_Transportable parentFormHolderTransportable = null;
    protected FORM_BUTTONS_Transportable parentBtnTransportable = null;
    protected FORM_LABELS_Transportable parentLblTransportable = null;
    protected FORM_LABELS_Transportable childLblTransportable = null;
    protected COMMAND_Transportable cmdTransportable=null;

	/** Form Descriptors **/
	protected  IFormDescriptorVO[] formDescriptors = null;
	
	/**
	 * Second child mock; being private, subclasses reach it only through the formDescriptors
	 * array.
	 */
	private Mock childDescriptor2;
	
    /**
     * Order matters: createPlatform must run before createPageBuilder, because getPlatform returns
     * the platform reference held when the stub is made, and formDescriptors must be filled before
     * createSessionState so getInnerFormFor returns the array rather than null.
     */
    public void setUp() {
        super.setUp();
        
        
        createPlatform();
        createCommandTransportable();
        sessionState = mock(ISessionState.class);
        pageBuilder = mock(IHTMLBuilder.class);
        
        // The parent mocks IFormDescriptor while both children mock IFormDescriptorVO, the element
        // type of formDescriptors.
        parentDescriptor = mock(IFormDescriptor.class);

        childDescriptor1 = mock(IFormDescriptorVO.class);

        childDescriptor2 = mock(IFormDescriptorVO.class);
        
        // Components must exist before the array below is built, since the array copies the
        // references current at that point.
        createParentFormComponents();
        createParentForm();
        
        
        FormItemTransportable[] parentTransportableArray = {
        		parentFormHolderTransportable,
        		parentBtnTransportable,
        		parentLblTransportable
        };
        
        // The parent reports holder, button and label in this order, with object IDs 1, 2 and 3.
        parentDescriptor.stubs().method("getComponents").will(returnValue(parentTransportableArray));
		
        createChildFormComponents();
        
        // One array instance is stubbed into both children, so each child's getComponents returns
        // the same single label with object ID 4.
        FormItemTransportable[] childTransportableArray = {
				childLblTransportable
		};
        
        // Child IDs are parsed from the string constants, so the first child's getID returns 3 and
        // the second returns 4.
        createChildFormDescriptor(childTransportableArray, childDescriptor1,CHILD_FORM_ID,RED);
        createChildFormDescriptor(childTransportableArray, childDescriptor2,CHILD2_FORM_ID,YELLOW);
        

        // Proxies are taken after stubbing; this array is what the session state's getInnerFormFor
        // returns for any arguments.
        formDescriptors = new IFormDescriptorVO[] { (IFormDescriptorVO)childDescriptor1.proxy(),  (IFormDescriptorVO)childDescriptor2.proxy()};
        
        createPageBuilder();
        
        createSessionState();
        // Gives each test a new, empty DisplayMessageFormMap from the read-only getter.
        sessionState.stubs().method("getDisplayMessageFormMapReadOnly").will(returnValue(new DisplayMessageFormMap()));
        
        // Both URLs resolve to a DollarNotationBuilder over an empty string; the second child has
        // only the getFormURL stub made in createChildFormDescriptor.
        childDescriptor1.stubs().method("getFormURL").will(returnValue(new DollarNotationBuilder("")));
		parentDescriptor.stubs().method("getFormURL").will(returnValue(new DollarNotationBuilder("")));
    }
    
    
	/**
	 * Returns fresh default BuilderProperties and the GT_WEB platform, so platform must already be
	 * set when this runs.
	 */
	protected void createPageBuilder() {
        
        pageBuilder.stubs().method("getBuilderProperties").will(returnValue(new BuilderProperties()));
        pageBuilder.stubs().method("getPlatform").will(returnValue(platform));
        
    }

	protected void createChildFormComponents() {
        // Type code 44 is also used for the parent label, hence the cast to
        // FORM_LABELS_Transportable; object ID 4 keeps it apart from the parent's IDs 1 to 3.
        childLblTransportable = (FORM_LABELS_Transportable) TransportableFactory.newTransportable(44);
        childLblTransportable.setObjectID(4);
        childLblTransportable.setName("childLabel");
    }

    protected void createParentFormComponents() {
        //Parent Form Holder
        parentFormHolderTransportable = (FORM_OBJECT_Transportable) TransportableFactory
        .newTransportable(122);
        // Each parent component sits at position 0,0; the holder takes FORM_HOLDER_ID (1) as its
        // object ID and the parent holder name constant.
        parentFormHolderTransportable.setX(0);
        parentFormHolderTransportable.setY(0);
        parentFormHolderTransportable.setObjectID(FORM_HOLDER_ID);
        parentFormHolderTransportable.setName(PARENT_FORM_HOLDER_NAME);
        
        //Parent Form Buttons
        parentBtnTransportable = (FORM_BUTTONS_Transportable) TransportableFactory
        .newTransportable(45);
        parentBtnTransportable.setX(0);
        parentBtnTransportable.setY(0);
        parentBtnTransportable.setObjectID(2);
        parentBtnTransportable.setName("parentButton");
        
         parentLblTransportable = (FORM_LABELS_Transportable) TransportableFactory
                        .newTransportable(44);
        parentLblTransportable.setX(0);
        parentLblTransportable.setY(0);
        parentLblTransportable.setObjectID(3);
        parentLblTransportable.setName("parentLabel");
    }

    protected void createParentForm() {
    	
        parentDescriptor.stubs().method("getName").will(returnValue("MyName"));
        // getID reports FORM_HOLDER_ID, so the parent's ID is 1; its size is 100 by 100,
        // auto-sizing is off, and its window is primaryWindow, as for the children and the session
        // state.
        parentDescriptor.stubs().method("getID").will(returnValue(FORM_HOLDER_ID));
        parentDescriptor.stubs().method("getTitle").will(returnValue(PARENT_FORM_TITLE));
        parentDescriptor.stubs().method("getWidth").will(returnValue(100));
        parentDescriptor.stubs().method("getHeight").will(returnValue(100));
        parentDescriptor.stubs().method("getPadImage").will(returnValue(""));
        parentDescriptor.stubs().method("getRootPane").will(returnValue(null));
        parentDescriptor.stubs().method("getAutoSizePopupWidth").will(returnValue(false));
        parentDescriptor.stubs().method("getAutoSizePopupHeight").will(returnValue(false));
        parentDescriptor.stubs().method("getWindowID").will(returnValue("primaryWindow"));
    };
    


    protected void createPlatform() {
        // Platform named GT_WEB, later handed out by the page builder mock.
        platform = new Platform();
        platform.setName("GT_WEB");
    }

    protected void createCommandTransportable() {
        
        // Fills the cmdTransportable field with command ID 692, numeric arguments 0 and 1, char
        // argument CHILD_FORM_ID ("3") and second char argument "1".
        cmdTransportable = (COMMAND_Transportable) TransportableFactory
                .newTransportable(14);
        
        /** For the parent */
        cmdTransportable.setCommandArg(0);
        cmdTransportable.setCommandArg2(1);
        
        cmdTransportable.setCommandCharArg(CHILD_FORM_ID);
        cmdTransportable.setCommandCharArg2("1");
        cmdTransportable.setCommandID(692);
    }

    /**
     * Gives a child mock a blue foreground, ariel font, empty background and pad images, a 100 by
     * 100 size and primaryWindow; only the component array, ID and background colour vary between
     * calls, and getFormRepresentation answers null for any arguments.
     */
    protected void createChildFormDescriptor(FormItemTransportable[] childTransportableArray,Mock mockChildFormDescriptor,String formId,String backGroundColor) {
        mockChildFormDescriptor.stubs().method("getBackgroundImagePath").will(returnValue(""));
        mockChildFormDescriptor.stubs().method("getFgColor").will(returnValue("blue"));
        mockChildFormDescriptor.stubs().method("getBgColor").will(returnValue(backGroundColor));
        mockChildFormDescriptor.stubs().method("getFont").will(returnValue("ariel"));
        mockChildFormDescriptor.stubs().method("getTitle").will(returnValue("childs title"));
        mockChildFormDescriptor.stubs().method("getName").will(returnValue("childs name"));
        mockChildFormDescriptor.stubs().method("getFormRepresentation").withAnyArguments().will(returnValue(null));
        mockChildFormDescriptor.stubs().method("getComponents").will(returnValue(childTransportableArray));
        // Integer.parseInt throws NumberFormatException if formId is not a decimal integer, which
        // would abort setUp.
        mockChildFormDescriptor.stubs().method("getID").will(returnValue(Integer.parseInt(formId)));
        mockChildFormDescriptor.stubs().method("getPadImage").will(returnValue(""));
        mockChildFormDescriptor.stubs().method("getRootPane").will(returnValue(null));
        mockChildFormDescriptor.stubs().method("getWidth").will(returnValue(100));
        mockChildFormDescriptor.stubs().method("getHeight").will(returnValue(100));
        mockChildFormDescriptor.stubs().method("getFormHead");
        mockChildFormDescriptor.stubs().method("getFormURL");
        mockChildFormDescriptor.stubs().method("getWindowID").will(returnValue("primaryWindow"));
        mockChildFormDescriptor.stubs().method("setWindowID");
    }

    protected void createSessionState() {
        // The session locale is en, while the form head returned through findSentForm reports
        // en-GB.
        sessionState.stubs().method("getIncludeString").will(returnValue(""));
        sessionState.stubs().method("getLocale").will(returnValue("en"));
        // Any form ID resolves to the parent proxy, and any inner-form query returns the
        // formDescriptors array held when this stub is made.
        sessionState.stubs().method("getFormWithID").withAnyArguments().will(returnValue(parentDescriptor.proxy()));
        sessionState.stubs().method("getInnerFormFor").withAnyArguments().will(returnValue(formDescriptors));
        // Parent form ID and control setting both come back as -1, the latter as the string "-1"
        // for any arguments.
        sessionState.stubs().method("getControlSetting").withAnyArguments().will(returnValue("-1"));
        sessionState.stubs().method("getRepresentationEvaluator").will(returnValue(evaluator));
        sessionState.stubs().method("isDynamic").will(returnValue(true));
        sessionState.stubs().method("getPlatformConfiguration").will(returnValue(new PlatformConfigured()));
        sessionState.stubs().method("getFormHolderDimension").withAnyArguments().will(returnValue(null));
        sessionState.stubs().method("getParentFormID").will(returnValue(-1));
        sessionState.stubs().method("getPortletActionURL").will(returnValue(null));
        sessionState.stubs().method("getSessionID").will(returnValue(""));
        sessionState.stubs().method("getConnectingAgent").will(returnValue(null));
        sessionState.stubs().method("getSoDefinition").will(returnValue(null));
        // Allowed form IDs come back as a new, empty raw HashSet.
        sessionState.stubs().method("getAllowedFormIDs").will(returnValue(new HashSet()));
        sessionState.stubs().method("getClientServletContext").will(returnValue("/GTConnect"));
        sessionState.stubs().method("updateFormHeadTransportable");
        sessionState.stubs().method("getAllInnerFormIDs").will(returnValue(null));
        // Option lists come back as an empty array, so code looping over them finds nothing.
        sessionState.stubs().method("getOptionListTransportablesForForm").will(returnValue(new VIEW_OPTION_LIST_Transportable[0]));
        sessionState.stubs().method("putFirstPaneInInnerForm");
        sessionState.stubs().method("getCurrentPageToken").will(returnValue("12345678"));
        sessionState.stubs().method("getWindowIDForForm").will(returnValue("primaryWindow"));
        setUpFindSentForm();
    }

    /**
     * Makes findSentForm return a localised form mock whose head mock reports locale en-GB; both
     * mocks are local, so tests cannot restub them afterwards.
     */
    private void setUpFindSentForm() {
        Mock mockLocalisedForm = mock(ILocalisedForm.class);
        Mock mockFormHead = mock(FORM_HEAD_Transportable.class);
        mockFormHead.stubs().method("getLocaleName").will(returnValue("en-GB"));
        mockLocalisedForm.stubs().method("getFormHead").will(returnValue(mockFormHead.proxy()));
        sessionState.stubs().method("findSentForm").will(returnValue(mockLocalisedForm.proxy()));
    }
    
	/**
	 * Releases mock and transportable references once the superclass teardown has run.
	 */
	public void tearDown() throws Exception {
        super.tearDown();
        sessionState = null;
        pageBuilder = null;
        parentDescriptor = null;
        childDescriptor1 = null;
        
        parentFormHolderTransportable = null;
        parentBtnTransportable = null;
        parentLblTransportable = null;
    }

    /**
     * Create an AJAX navigation COMMAND_Transportable.
     * 
     * @return COMMAND_Transportable - the Navigated AJAX command transportable.
     */
	protected COMMAND_Transportable createAJAXCommandTransportable(){
        // This local variable shadows the cmdTransportable field, so each call returns a new
        // command and leaves the field set in setUp unchanged.
        COMMAND_Transportable cmdTransportable;
        cmdTransportable = (COMMAND_Transportable) TransportableFactory
                        .newTransportable(14);

		/**
		 * charArg = Child form id
		 */
		cmdTransportable.setCommandArg(0);
		cmdTransportable.setCommandArg2(1);

		cmdTransportable.setCommandCharArg(CHILD_FORM_ID);
		// Differs from the setUp command only in the second char argument "0" and command ID 716;
		// the other arguments stay 0, 1 and CHILD_FORM_ID.
		cmdTransportable.setCommandCharArg2("0");
		cmdTransportable
						.setCommandID(716);

		return cmdTransportable;
	}
}
