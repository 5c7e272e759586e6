/*
 * Builds a rule session from a rule set found by URL and holds the state the rules work on. The
 * constructor fills a name-to-value-holder table with user properties, declared fields and literal
 * constants, and loads any function library. It then turns each rule book rule into a rule object,
 * converting parsed conditions and assignments into holder trees that read from that table.
 * selectRules collects the rules whose canFire is true. reset clears field values and rule state
 * between runs, and fired events pile up in a list that postEvent appends to.
 */
package com.norlabex.bizrules.engine.driver;

import FESI.Data.ESBoolean;
import FESI.Data.ESNull;
import FESI.Data.ESUndefined;
import FESI.Interpreter.Evaluator;

import com.norlabex.api.bizrules.IRuleSession;
import com.norlabex.bizrules.engine.RuleSet;
import com.norlabex.bizrules.engine.RuleSetManager;
import com.norlabex.bizrules.engine.conditions.ConditionConverter;
import com.norlabex.bizrules.engine.rules.ConditionalRule;
import com.norlabex.bizrules.engine.rules.UnconditionalRule;
import com.norlabex.bizrules.engine.rules.actions.Assign;
import com.norlabex.bizrules.engine.rules.actions.FireEvent;
import com.norlabex.bizrules.engine.rules.attributes.ESObjectInnerFieldAccessor;
import com.norlabex.bizrules.engine.rules.attributes.ESValueHolder;
import com.norlabex.bizrules.engine.rules.attributes.IESValueHolder;
import com.norlabex.bizrules.engine.strategies.IStrategy;
import com.norlabex.bizrules.engine.strategies.Prioritiser;
import com.norlabex.common.bizrules.parser.javacc.SimpleNode;
import com.norlabex.common.bizrules.util.DescriptorReader;
import com.norlabex.common.bizrules.util.Librarian;
import com.norlabex.common.bpd.base.AssignAction;
import com.norlabex.common.bpd.base.EventAction;
import com.norlabex.common.bpd.base.FieldDefinition;
import com.norlabex.common.bpd.base.Rule;
import com.norlabex.common.bpd.base.RuleBookCondition;
import com.norlabex.debug.IKernelDebug;
import com.norlabex.systemProperties.SystemProperties;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.rules.RuleExecutionSetMetadata;
import javax.rules.RuleExecutionSetNotFoundException;

import org.xml.sax.InputSource;

/**
 * The IRL Inference Engine
 */
public abstract class InferenceEngine implements IRuleSession
{
  protected IStrategy strategy;
  /**
   * Every name a condition or assignment can resolve: user properties, declared fields, literal
   * constants and cached dotted-path accessors.
   */
  protected Hashtable attributes;
  /**
   * Only the declared rule book fields; reset walks this table, so constants and properties are
   * not reset.
   */
  protected Hashtable fields;
  /**
   * Rule objects keyed by rule name.
   */
  protected Hashtable rules;
  protected RuleSet ruleSet;
  /**
   * Event names in posting order; reset does not clear them.
   */
  protected Collection events;
  private Librarian librarian;

  /**
   * If no rule set matches the URL, the constructor prints a message and throws
   * RuleExecutionSetNotFoundException, so no engine is built without its rules.
   */
  public InferenceEngine(String rulebookURL, Map properties) throws RuleExecutionSetNotFoundException
  {
    super();

    try
    {
      this.ruleSet = (RuleSet) RuleSetManager.getRuleSet(rulebookURL);
    }
    catch (RuleExecutionSetNotFoundException rulesNotFoundEx)
    {
      System.out.println("Could not locate the RuleSet for URL [" + rulebookURL + "]");
      throw rulesNotFoundEx;
    }


    // The capacity is sized so that the default 0.75 load factor holds every rule without
    // rehashing; for example, 30 rules give 40.
    this.rules = new java.util.Hashtable((int) (ruleSet.getRules().size() / 0.75));
    this.fields = new java.util.Hashtable();
    this.attributes = new java.util.Hashtable();

    if (properties != null)
    {
      // Properties go in first, so a declared field or literal constant with the same name later
      // replaces the property's entry.
      this.attributes.putAll(properties);
    }

    this.events = new java.util.ArrayList();
    // The order matters: rules are built last because their converter needs the finished
    // attributes table and the librarian, which may stay null.
    this.setConflictResultionStrategy(new Prioritiser());
    this.initialiseInstanceFields();
    this.initialiseLibraries(RuleSetManager.getEvaluator());
    this.initialiseRules();
  }

  /**
   * Method to generate instance fields
   */
  protected void initialiseInstanceFields()
  {
    FieldDefinition field;
    ESValueHolder value;

    java.util.List rulebookFields = this.ruleSet.getFieldInstances();
    if (rulebookFields != null)
    {
      for (int fieldIndex = 0; fieldIndex < rulebookFields.size(); fieldIndex++)
      {
        field = (FieldDefinition) rulebookFields.get(fieldIndex);

        // A single holder instance goes into both tables, so conditions that read through
        // attributes see the values that reset clears through fields.
        value = new ESValueHolder(ESUndefined.theUndefined);
        this.attributes.put(field.getName(), value);
        this.fields.put(field.getName(), value);
      }
    }

    // Literal words are mapped to constant holders so parsed expressions resolve them like any
    // other name, in both lowercase and uppercase spellings.
    this.attributes.put("null", new ESValueHolder(ESNull.theNull));
    this.attributes.put("true", new ESValueHolder(ESBoolean.makeBoolean(true)));
    this.attributes.put("false", new ESValueHolder(ESBoolean.makeBoolean(false)));
    this.attributes.put("undefined", new ESValueHolder(ESUndefined.theUndefined));
    this.attributes.put("NULL", new ESValueHolder(ESNull.theNull));
    this.attributes.put("TRUE", new ESValueHolder(ESBoolean.makeBoolean(true)));
    this.attributes.put("FALSE", new ESValueHolder(ESBoolean.makeBoolean(false)));
    this.attributes.put("UNDEFINED", new ESValueHolder(ESUndefined.theUndefined));
  }

  /**
   * Builds the engine's rule objects, with their assign and event actions, from the rules in the rule book.
   */
  protected void initialiseRules()
  {
    RuleBookCondition ruleCondition; // current rule condition (may be null)
    IESValueHolder conditionOutcome; // root of condition expression
    UnconditionalRule newRule; // the Java class representing the rule.
    Rule rule;
    Assign assignAction;
    FireEvent fireEventAction;
    ConditionConverter conditionConverter = new ConditionConverter(this.attributes, this.librarian);

    for (int ruleIndex = 0; ruleIndex < this.ruleSet.getRules().size(); ruleIndex++)
    {
      rule = (Rule) this.ruleSet.getRules().get(ruleIndex);
      ruleCondition = rule.getRuleBookCondition();
      // A rule with no condition, or one that was never parsed, becomes an UnconditionalRule.
      if ((ruleCondition == null) || (ruleCondition.getParsed() == null))
      {
        newRule = new UnconditionalRule(this, rule);
      }
      else
      {
        SimpleNode parsedNode = ((SimpleNode) ruleCondition.getParsed());
        // The visitor turns the condition's syntax tree into a tree of holders and returns the
        // root holder, whose value is the condition's outcome.
        conditionOutcome = (IESValueHolder) parsedNode.jjtAccept(conditionConverter, null);
        newRule = new ConditionalRule(this, rule, conditionOutcome);
      }

      AssignAction[] assigns = rule.getAssignActions();
      for (int assignIndex = 0; assignIndex < assigns.length; assignIndex++)
      {
        AssignAction assignStatement = assigns[assignIndex];
        // Null or unparsed assignments are skipped rather than failing the build.
        if (assignStatement == null || assignStatement.getParsed() == null)
        {
          continue;
        }

        SimpleNode parsedNode = ((SimpleNode) assignStatement.getParsed());
        conditionOutcome = (IESValueHolder) parsedNode.jjtAccept(conditionConverter, null);

        String assignStatementTargetPath = assignStatement.getFieldName().trim();
        // The trimmed target is looked up as a whole first; only an unknown name or dotted path is
        // handed to createTargetAttributeHolder.
        IESValueHolder assignStatementTarget = (IESValueHolder) this.attributes.get(assignStatementTargetPath);

        if (assignStatementTarget == null)
          assignStatementTarget = createTargetAttributeHolder(assignStatementTargetPath);

        assignAction = new Assign();
        assignAction.setAssignStatement(assignStatementTarget, conditionOutcome);
        newRule.addAction(assignAction);
      }
      EventAction event = rule.getEventAction();
      // An event named "No Event Action" counts as no event.
      if (event == null || event.getName().equals("No Event Action"))
      {
        // Event doesn't exist for this rule.
      }
      else
      {
        fireEventAction = new FireEvent(this);
        fireEventAction.setEvent(event.getName());
        newRule.addAction(fireEventAction);
      }
      if (rule.getPriority() == null || rule.getPriority().length() == 0)
      {
        newRule.setPriority(0);
      }
      else
      {
        // A non-numeric priority makes parseInt throw NumberFormatException, which aborts
        // construction; a blank priority means 0.
        final int rulePriority = Integer.parseInt(rule.getPriority());
        newRule.setPriority(rulePriority);
      }

      // A later rule with the same name replaces the earlier one in the table.
      this.rules.put(rule.getName(), newRule);
    }
  }

  /**
   * The tokeniser is shared by calls and reset by setString at each use.
   */
  PathTokeniser pathTokeniser = new PathTokeniser();
  IKernelDebug client;

  /**
   * Resolves an assignment target. The first path token must already be in attributes; with more
   * tokens, an inner-field accessor is built on that holder. For "product.type.deluxeVersion", the
   * holder is product and the suffixes are type and deluxeVersion. The accessor is cached under
   * the full path so later lookups find it directly.
   */
  private IESValueHolder createTargetAttributeHolder(String entireFieldPath)
  {
    pathTokeniser.setString(entireFieldPath);

    if (!pathTokeniser.isValidPath())
      throw new IllegalArgumentException("The target " + entireFieldPath + " is of an incorrent format.");

    String fieldName = pathTokeniser.nextToken();
    IESValueHolder field = (IESValueHolder) this.attributes.get(fieldName);

    if (field == null)
      throw new IllegalArgumentException("Cannot reference " + fieldName + " because it has not " +
              "been declared as a field in the rule book.");

    if (!pathTokeniser.hasMoreTokens())
      return field;

    ESObjectInnerFieldAccessor newAccessor = new ESObjectInnerFieldAccessor(field, fieldName);

    while (pathTokeniser.hasMoreTokens())
      newAccessor.addSuffix(pathTokeniser.nextToken());

    this.attributes.put(entireFieldPath, newAccessor);

    return newAccessor;
  }

  /**
   * {@inheritDoc}
   */
  public void setConflictResultionStrategy(IStrategy strategy)
  {
    this.strategy = strategy;
  }

  /**
   * Resets all fields and rules of the rule book
   */
  public void reset()
  {
    IESValueHolder field;
    UnconditionalRule rule;

    // Each field holder is reset first, and then each rule.
    java.util.Enumeration e = this.fields.elements();
    while (e.hasMoreElements())
    {
      field = (IESValueHolder) e.nextElement();
      field.reset();
    }

    e = this.rules.elements();
    while (e.hasMoreElements())
    {
      rule = (UnconditionalRule) e.nextElement();
      rule.reset();
    }
  }

  /**
   * Checks all rules for their status and collects those that can fire.
   *
   * @return A <code>List</code> of rules that can fire.
   */
  protected List selectRules()
  {
    UnconditionalRule rule;
    // The list follows hashtable enumeration order, not rule book order.
    List fireableRules = new Vector();
    java.util.Enumeration enumer = this.rules.elements();

    while (enumer.hasMoreElements())
    {
      rule = (UnconditionalRule) enumer.nextElement();
      if (rule.canFire())
        fireableRules.add(rule);
    }

    return fireableRules;
  }

  public String getRulebookURL()
  {
    return this.ruleSet.getRuleBook().getLogicalUrl();
  }

  /**
   * {@inheritDoc}
   */
  public void attachClient(Object debugger)
  {
    // A debugger object that is not an IKernelDebug causes a ClassCastException.
    this.client = (IKernelDebug) debugger;
  }

  /**
   * {@inheritDoc}
   */
  public void detachClient()
  {
    this.client = null;
  }

  /**
   * Retrieve the client debugger for this session
   *
   * @return the client attached to this session
   */
  public Object getClient()
  {
    return client;
  }

  /**
   * {@inheritDoc}
   */
  public void postEvent(String eventName)
  {
    // Names are appended as given, so duplicates are kept.
    this.events.add(eventName);
  }

  public Collection getEvents()
  {
    // Returns the live list, not a copy.
    return this.events;
  }


  /* ENGINE SPECIFIC METHODS */

  public RuleExecutionSetMetadata getRuleExecutionSetMetadata()
  {
    return null;
  }

  public void release()
  {
    return;
  }

  protected void initialiseLibraries(Evaluator evaluator)
  {
    this.librarian = null;
    String libraries = null;
    try
    {
      // Without the kernel.rulesengine.functionlibraries property the librarian stays null.
      libraries = SystemProperties.getInstance().getValue("kernel.rulesengine.functionlibraries");
      if (libraries == null)
      {
        return;
      }
      // The property is used as a URL; its descriptor is parsed into a Librarian, which is then
      // initialised against the shared evaluator.
      URL librariesURL = new URL(libraries);

      URLConnection connection = librariesURL.openConnection();
      if (connection == null)
      {
        return;
      }

      InputStream inputSteam = connection.getInputStream();
      if (inputSteam != null)
      {
        try
        {
          InputSource inputSource = new InputSource(inputSteam);
          this.librarian = new Librarian(DescriptorReader.parseDescriptor(inputSource));
          this.librarian.initialise(evaluator);
        }
        finally
        {
          // The stream is closed even when parsing or initialisation fails.
          inputSteam.close();
        }
      }
    }
    catch (MalformedURLException mue)
    {
      System.out.println("MalformedURLException: [" + libraries + "] " + mue);
    }
    catch (IOException ioe)
    {
      System.out.println("IOException: Could not find file [" + libraries + "] " + ioe);
    }
    catch (Exception other)
    {
      System.out.println("Library Initialisation Exception: [" + other.getMessage() + "] " + other);
    }
  }
}
