package com.soltedex.aspects;

import com.norlabex.common.util.logging.ShipsLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Collects the information of how an aspect needs to be instantiated
 * and configured, and implements the matching algorithm (see
 * the {@link #isMatch(String)}) to see whether an aspect
 * is applicable.
 *
 */
public class AspectInfo {

    private final String className;

    private final String parameters;

    private final String procedurePattern;

    /**
     * Compiled once here, so isMatch never rebuilds the regex. An invalid pattern throws
     * PatternSyntaxException from the constructor.
     */
    private final Pattern pattern;;

    /**
     * Constructor for AspectInfo. This will create a regex parser
     * to perform the procedure path url matching.
     * 
     * @param procedurePattern the procedure url
     * @param className for the aspect
     * @param parameters whatever parameters available for the aspect declared
     * in the config file
     */
    public AspectInfo(String procedurePattern, String className, String parameters) {
        // Trimmed so spaces around ';' in the config line still resolve. A null className throws
        // NullPointerException here.
        this.className = className.trim();
        this.parameters = parameters;
        this.procedurePattern = procedurePattern;
        this.pattern = Pattern.compile(PathMatcher.buildRegex(procedurePattern));;
    }
    
    /**
     * Factory method.
     *
     * @return Aspect instance
     */
    public Aspect getAspect() {
        // Every call creates and configures a new instance. Load failures are logged and replaced
        // by NullAspect, so the result is never null. A ClassCastException or a RuntimeException
        // from configure is not caught.
        try {
            Class aspectClass = Class.forName(className);
            Aspect aspect = (Aspect) aspectClass.newInstance();
            aspect.configure(parameters);
            return aspect;
        } catch (ClassNotFoundException e) {
            ShipsLog.out.asError(e);
        } catch (InstantiationException e) {
            ShipsLog.out.asError(e);
        } catch (IllegalAccessException e) {
            ShipsLog.out.asError(e);
        }
        
        return new NullAspect();
    }

    /**
     * @return true if the procedure matches url
     */
    public boolean isMatch(String procedurePath) {

        Matcher matcher = pattern.matcher(procedurePath);
        
        // The regex is anchored with ^ and $, so find() only succeeds on a whole-path match.
        return matcher.find();
    }

    /**
     * @return url pattern
     */
    public String getProcedurePattern() {
        return procedurePattern;
    }

    public String getClassName() {
        return className;
    }

    
    public String getParameters() {
        return parameters;
    }

    /**
     * Fields are XOR-ed and null fields are skipped, so equal objects always hash alike.
     */
    public int hashCode() {
        int hash = 0;
        if (null != procedurePattern) {
            hash ^= procedurePattern.hashCode();
        }
        if (null != className) {
            hash ^= className.hashCode();
        }
        if(null != parameters){
            hash ^= parameters.hashCode();
        }
        return hash;
    }
    
    /**
     * A null field on this object accepts any value on the other object.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof AspectInfo)) {
            return false;
        }

        AspectInfo aspect = (AspectInfo) obj;
        if (null != procedurePattern && !procedurePattern.equals(aspect.getProcedurePattern())) {
            return false;
        }

        if (null != className && !className.equals(aspect.getClassName())) {
            return false;
        }
        
        if (null != parameters && !parameters.equals(aspect.getParameters())) {
            return false;
        }

        return true;
    }

}
