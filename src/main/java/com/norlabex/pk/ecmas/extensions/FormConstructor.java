package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESNumber;
import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Data.FunctionPrototype;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.Form;
import com.norlabex.common.client.grasp.ClientCommunicationException;
import com.norlabex.pk.ecmas.common.IClient;
import com.norlabex.pk.ecmas.common.IClientFormType;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.nav.KernelProperties;

/**
 * Constructor for FormPrototypes.  This class is used to retrieve static field
 * values for the form - which are the same as field values for the Form (ESENUM)
 * for direction of the form stack: Form.UP
 *
 */
public class FormConstructor extends TypeDefinitionConstructor 
                             implements ModificationListener 
{
  private static final long serialVersionUID = 7859565077077141847L;

  /**
   * Null when there is no client or newFormType failed.
   */
  final IClientFormType getFormType() { return clientFormType; }
  private IClientFormType clientFormType;

  /**
   * Read-only property holding a fixed value.
   */
  private static final class ConstantProperty extends AbstractProperty
  {
    private final String propertyName;
    private final ESValue value;

    private ConstantProperty(String propertyName, ESValue value)
    {
      this.propertyName = propertyName;
      this.value = value;
    }

    public ESValue getValue() throws EcmaScriptException
    {
      return value;
    }

    public void setValue(ESValue value) throws EcmaScriptException
    {
      // Makes script assignments to UP or DOWN fail instead of silently changing them.
      throw new EcmaScriptException("Cannot assign to " + propertyName);
    }
  }

  private boolean staticForm = false;
  private FormPrototypeReference theStaticForm = null; // static form prototype
  
  /**
   * Constructor for FormConstructors.
   * @param functionPrototype The function prototype
   * @param evaluator The Evaluator for the form.
   * @param userp Prototype FormPrototype
   * @param objdef The Form this object will belong to
   */
  public FormConstructor(ESObject functionPrototype,
                        Evaluator evaluator,
                        FormPrototype userp,
                        Form objdef)
  {
    super(functionPrototype, evaluator, userp, objdef);
    IEcmascriptInterpreter gte = getGtEvaluator();
    IClient client = gte.getClientInterface();
    // Static forms need both a deployment descriptor that enables them and a form that asks for
    // one. Otherwise every construction builds a new form.
    if (KernelProperties.getDeploymentDescriptor() != null &&
        KernelProperties.getDeploymentDescriptor().getStaticForms())
    {
      staticForm = objdef.getStaticForm();
    }
    if (client != null)
    {
      try
      {
        // On a communication failure construction still succeeds, leaving clientFormType null.
        clientFormType = client.newFormType(objdef);
      }
      catch (ClientCommunicationException e)
      {
        // the client form type stays unset
      }
    }
  }

  /**
   * Overrides TypeDefinitionConstructor implementation.  Returns a FormPrototypeReference.
   * @param thisObject The object this schema applies to
   * @param arguments The arguments for the FormPrototype
   * @param functionPrototype The function prototype the form schema should belong to
   * @return IECmastValue
   */
  public ESObject doConstruct(ESObject thisObject,
                             ESValue[] arguments,
                             ESObject functionPrototype)
  throws EcmaScriptException
  {
    // A script-level construction is never a main screen or a child of an inner form. thisObject
    // and functionPrototype are not used.
    return doConstruct(arguments, false, false);
  }

  /**
   * @param arguments
   * @param ischildOfForm
   * @return ESObject
   * @throws EcmaScriptException
   */
  public ESObject doConstruct(ESValue[] arguments, boolean ischildOfForm) throws EcmaScriptException
  {
    return doConstruct(arguments, false, ischildOfForm);
  }

  /**
   * @param arguments
   * @param isMainScreen
   * @return
   * @throws EcmaScriptException
   */
  public ESObject doConstruct(ESValue[] arguments, boolean isMainScreen, boolean isChildOfInnerForm)
    throws EcmaScriptException
  {
    RecordDefinitionPrototype parentObject = null;
    ProcessDefinitionPrototype parentProcess = null;

    // The arguments are positional and optional: [0] is the parent record and [1] the parent
    // process. A value of the wrong type is ignored and its slot stays null.
    if (arguments != null) {
      if ((arguments.length > 0) && arguments[0] instanceof RecordDefinitionPrototype)
      {
        parentObject = (RecordDefinitionPrototype)arguments[0];
      }
      if ((arguments.length > 1) && arguments[1] instanceof ProcessDefinitionPrototype)
      {
        parentProcess = (ProcessDefinitionPrototype)arguments[1];
      }
    }
    FormPrototypeReference theUD;
    // The first construction of a static form takes the else branch and caches its result. Every
    // later call reuses that instance.
    if (staticForm && theStaticForm != null) {
      theUD = theStaticForm;
      // Only on reuse: with no parent record passed, the current this object stands in if it is a
      // record.
      if ((parentObject == null) &&
          getEvaluator().getThisObject() instanceof RecordDefinitionPrototype)
      {
        parentObject = (RecordDefinitionPrototype)getEvaluator().getThisObject();
      }
  
      // reuse form object, replace objects with new parentObject
      try {
        // Order matters: rebind the parent, let the client reuse its instance, then reset
        // controls. Any failure, including a null client, surfaces as an EcmaScriptException
        // carrying only the message text.
        theUD.getFormInstance().setParentObject(parentObject, false);
        IClient client = getGtEvaluator().getClientInterface();
        client.reuseForm(theUD.getFormInstance().getClientFormInstance());
        theUD.getFormInstance().resetControls();
      } catch (Exception e) {
        throw new EcmaScriptException(e.toString());
      }
    } else {
      // parentProcess, isMainScreen and isChildOfInnerForm only take effect here. The reuse path
      // ignores them.
      theUD = new FormPrototypeReference(this, getMasterPrototype(), getEvaluator(),
                                  parentObject, parentProcess, isMainScreen, isChildOfInnerForm);
      if (staticForm) {
        theStaticForm = theUD; // no longer get garbage collected
        // The constructor listens to its cached form, but updateModificationNumber does nothing
        // with the notice.
        theStaticForm.addModificationListener(this);
      }
    }

    return theUD;
  }

  /**
   * @param objdef
   * @param evaluator
   * @return TypeDefinitionConstructor
   */
  public static TypeDefinitionConstructor initializeConstructor(Form objdef, Evaluator evaluator)
  {
    ObjectPrototype op = (ObjectPrototype) evaluator.getObjectPrototype();
    FunctionPrototype fp = (FunctionPrototype) evaluator.getFunctionPrototype();
    FormPrototype userp = new FormPrototype(null, op, evaluator);
    return new FormConstructor(fp, evaluator, userp, objdef);
  }

  // -----------------------
  // --    Static Fields  --
  // -----------------------

  private final static String DOWN_STRING = "DOWN";
  private final static int DOWN_HASH = DOWN_STRING.hashCode();
  private final static String UP_STRING = "UP";
  private final static int UP_HASH = UP_STRING.hashCode();
  /**
   * Script sees these as the constructor's DOWN = 0 and UP = 1 for the form stack direction.
   */
  private final static ESNumber DOWN_NUMBER = ESNumber.valueOf(0L);
  private final static ESNumber UP_NUMBER = ESNumber.valueOf(1L);

  /**
   * Retrieve static fields for form
   * @param s name of field
   * @param hint hint for field name hashcode
   * @return ESValue
   */
  public ESValue getReadOnlyOrStaticField(String s, int hint)
  throws EcmaScriptException
  {
    ESValue retval;

    // The same two names must also be handled in findReadOnlyOrStaticField, so value reads and
    // property lookups agree.
    if (hint == DOWN_HASH && s.equals(DOWN_STRING)) {
      retval = DOWN_NUMBER;
    } else if (hint == UP_HASH && s.equals(UP_STRING)) {
      retval = UP_NUMBER;
    } else {
      retval = super.getReadOnlyOrStaticField(s, hint);
    }

    return retval;
  } // end getReadOnlyOrStaticField()

  /**
   * @param s
   * @param hint
   * @return
   * @throws EcmaScriptException
   */
  protected
  AbstractProperty
    findReadOnlyOrStaticField(String s, int hint)
    throws EcmaScriptException
  {
    AbstractProperty retval;

    if (hint == DOWN_HASH && s.equals(DOWN_STRING)) {
      // A fresh read-only wrapper is created per lookup, and writing through it throws.
      retval = new ConstantProperty(s, DOWN_NUMBER);
    } else if (hint == UP_HASH && s.equals(UP_STRING)) {
      retval = new ConstantProperty(s, UP_NUMBER);
    } else {
      retval = super.findReadOnlyOrStaticField(s, hint);
    }

    return retval;
  } // end findReadOnlyOrStaticField()

  /**
   * Returns the Form that corresponds to this FormConstructor
   * @return Form
   */
  public final Form getForm() { return (Form) getTypeDefinition(); }

  public void updateModificationNumber(Object modifiedObject)
  {
    // static form field changed, but prototype will be reset in doConstruct
  }
}
