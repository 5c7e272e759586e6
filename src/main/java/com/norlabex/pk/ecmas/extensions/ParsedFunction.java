/*
 * Parses the text of an ECMAScript function once into three parts: a parameter list, a statement
 * tree and the names its var declarations introduce. It keeps these with the function's type
 * checkers and exception handling settings. All parsing happens in the constructor, and the object
 * is only read afterwards. makeSessionFunction then wraps the stored parse results in a function
 * object bound to a given evaluator. Optional type checkers for parameters and declared variables
 * are merged at construction into one map keyed by name.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.AST.ASTFormalParameterList;
import FESI.AST.ASTStatementList;
import FESI.AST.EcmaScriptTreeConstants;
import FESI.Data.ESObject;
import FESI.Exceptions.EcmaScriptParseException;
import FESI.Interpreter.EcmaScriptVariableVisitor;
import FESI.Interpreter.EvaluationSource;
import FESI.Interpreter.StringEvaluationSource;
import FESI.Parser.EcmaScript;
import FESI.Parser.ParseException;

import com.norlabex.common.bpd.base.ExceptionHandler;

import java.io.Serializable;
import java.io.StringReader;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * This class gathers the requisite ingredients for the creation of any type of 'ECMA script' function.
 */
public class ParsedFunction implements EcmaScriptTreeConstants, Serializable, IParsedFunction
{
    private static final long serialVersionUID = -6529517301858973157L;

    /**
     * When set, a parse failure in the parameters or the body is printed with its stack trace to
     * standard output before the exception is thrown; being static, it affects every instance.
     */
    static boolean debugParse = false;

    private final String name;
    private final String functionClass;
    private final String[] params;
    private final Vector variableNames; // element type of String
    private final TypeChecker returnSubtype;
    /**
     * Assigned once in the constructor after the body parses successfully; makeSessionFunction
     * passes this same tree to every function object it builds.
     */
    private ASTStatementList sl = null;
    private final EvaluationSource fes;
    private final ExceptionHandler[] exceptionHandlers;
    private final int exceptionStrategy;
    /**
     * Holds only names that received a non-null checker, and is an empty immutable map when none
     * did.
     */
    private final Map<String, TypeChecker> subtypeLookupMap;  // unsynchronized

    public ParsedFunction(String name, String[] parameters, String body, String functionClass,
            ExceptionHandler[] exceptionHandlers, int exceptionStrategy) throws EcmaScriptParseException
    { // Convenience constructor for functions without subtyped arguments
        this(name, parameters, body, functionClass, null, null, null, exceptionHandlers, exceptionStrategy);
    }

    /**
     * Parameters and body are parsed separately; the combined text serves only as the evaluation
     * source and in error reports. paramSubtypes, when given, must have at least as many entries
     * as there are parameters.
     */
    public ParsedFunction(String name, String[] parameters, String body, String functionClass,
            TypeChecker[] paramSubtypes, TypeChecker[] varSubtypes, TypeChecker returnSubtype,
            ExceptionHandler[] exceptionHandlers, int exceptionStrategy) throws EcmaScriptParseException
    {
        this.name = name;
        this.functionClass = functionClass;
        this.returnSubtype = returnSubtype;
        this.exceptionHandlers = exceptionHandlers;
        this.exceptionStrategy = exceptionStrategy;

        // Joins the names with commas, so {"a", "b"} becomes "a,b" for the formal parameter
        // parser; null or no parameters give an empty string.
        StringBuilder parameterString = new StringBuilder();
        if (parameters != null)
        {
            for (int i = 0; i < parameters.length; i++)
            {
                if (i > 0)
                {
                    parameterString.append(",");
                }
                parameterString.append(parameters[i]);
            }
        }
        String trimmedParams = parameterString.toString().trim();

        // A null or empty body becomes the empty statement so the statement list parse has
        // something to accept.
        String nonNullBody = (body == null || body.length() == 0) ? ";" : body;
        /*
         * We will parse the function statement into an evaluable tree. We do that by first creating a suitable string.
         */
        String fullFunctionText = "function " + name + "(" + trimmedParams + ") {\n" + nonNullBody + "\n}\n";
        // ECMA Script parser
        ASTFormalParameterList fpl = null;
        // With no parameters the parser is skipped and an empty list node is created directly.
        if (trimmedParams.length() == 0)
        {
            fpl = new ASTFormalParameterList(33);
        }
        else
        {
            StringReader is = new StringReader(trimmedParams);
            EcmaScript parser = new EcmaScript(is);
            try
            {
                fpl = (ASTFormalParameterList) parser.FormalParameterList();
                is.close();
            }
            catch (ParseException e)
            {
                if (debugParse)
                {
                    System.out.println("[[PARSING ERROR DETECTED: (debugParse true)]]");
                    System.out.println(e.getMessage());
                    System.out.println("[[BY ROUTINE:]]");
                    e.printStackTrace();
                    System.out.println();
                }
                // The reported source is the whole reconstructed function text, not the parameter
                // string alone.
                throw new EcmaScriptParseException(e, new StringEvaluationSource(fullFunctionText, null));
            }
        }
        params = fpl.getArguments();
        // Parse the body into an evaluable tree
        StringReader is = new StringReader(nonNullBody.toString());
        EcmaScript parser = new EcmaScript(is);
        try
        {
            sl = (ASTStatementList) parser.StatementList();
            is.close();
        }
        catch (ParseException e)
        {
            if (debugParse)
            {
                System.out.println("[[PARSING ERROR DETECTED: (debugParse true)]]");
                System.out.println(e.getMessage());
                System.out.println("[[BY ROUTINE:]]");
                e.printStackTrace();
                System.out.println();
            }
            throw new EcmaScriptParseException(e, new StringEvaluationSource(fullFunctionText, null));
        }
        /*
         * Process variable declarations.
         */
        fes = new InstrumentedEvaluationSource(fullFunctionText);
        // Variable names can only be gathered after both parses succeed, since the visitor walks
        // the statement tree sl.
        EcmaScriptVariableVisitor varDeclarationVisitor = new EcmaScriptVariableVisitor();
        this.variableNames = varDeclarationVisitor.processVariableDeclarations(sl, fes);
        // adjustVarSubtypes reads variableNames, so this call must follow the assignment above.
        this.subtypeLookupMap = createLookupTable(params, paramSubtypes, variableNames, adjustVarSubtypes(varSubtypes));
    }

    /**
     * Pads the variable subtypes to the number of declared variables, aligning the given subtypes to the last
     * variables.
     */
    private TypeChecker[] adjustVarSubtypes(TypeChecker[] varSubtypes)
    {
        int noSubtypes = (varSubtypes != null) ? varSubtypes.length : 0;

        if (variableNames.size() > noSubtypes)
        {
            TypeChecker[] resizedVarSubtypes = new TypeChecker[variableNames.size()];
            if (varSubtypes != null)
            {
                // Given subtypes line up with the last variables: with 3 variables and 1 subtype
                // the offset is 2, so slot 2 gets the subtype and slots 0 and 1 stay null.
                int offset = variableNames.size() - varSubtypes.length;
                for (int i = offset, j = 0; i < resizedVarSubtypes.length; i++, j++)
                {
                    resizedVarSubtypes[i] = varSubtypes[j];
                }
            }
            return resizedVarSubtypes;
        }
        // Reached when the subtypes cover every variable; the array is returned unchanged,
        // possibly longer than the variable list, or null when there are neither variables nor
        // subtypes.
        return varSubtypes;
    }

    /**
     * Parameters are entered before variables, so a variable sharing a parameter's name replaces
     * that parameter's checker.
     */
    private static Map<String, TypeChecker> createLookupTable(String[] argsNames, TypeChecker[] argsSubtypes,
            List<String> varNames, TypeChecker[] varSubtypes)
    {
        Map<String, TypeChecker> lookupTable = null;  // Don't allocate map unless we need it
        TypeChecker subtypeRef = null;

        if ((argsNames != null) && (argsSubtypes != null))
        {
            for (int i = 0; i < argsNames.length; i++)
            {
                subtypeRef = argsSubtypes[i];
                if (subtypeRef != null)
                {
                    if (lookupTable == null)
                    {
                        lookupTable = new HashMap<String, TypeChecker>();
                    }
                    lookupTable.put(argsNames[i], subtypeRef);
                }
            }
        }
        if ((varNames != null) && (varSubtypes != null))
        {
            // Loops over the variable count, so varSubtypes must be at least that long;
            // adjustVarSubtypes guarantees this when it pads.
            for (int i = 0; i < varNames.size(); i++)
            {
                subtypeRef = varSubtypes[i];
                if (subtypeRef != null)
                {
                    if (lookupTable == null)
                    {
                        lookupTable = new HashMap<String, TypeChecker>();
                    }
                    lookupTable.put(varNames.get(i), subtypeRef);
                }
            }
        }

        return (lookupTable != null) ? lookupTable : Collections.<String, TypeChecker>emptyMap();
    }

    @Override
    public ESObject makeSessionFunction(GtEvaluator evaluator)
    {
        // Each call builds a new function object for the given evaluator and hands it this
        // instance's parse tree, names, handlers and lookup map.
        return new GtFunctionObject(evaluator, name, functionClass, fes, params, variableNames, sl, returnSubtype,
                exceptionHandlers, exceptionStrategy, subtypeLookupMap);
    }
}
