package com.soltedex.aspects;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Contains configuration of aspects to be invoked in respect to a given
 * JavaScript procedure execution. 
 *
 */
public class AspectConfig {

    /**
     * Each line reads pattern;aspectClass;parameters. String.split takes a regex, and ";" has no
     * special meaning there.
     */
    private static final String DELIMITER_FOR_ASPECT_CFG=";";

    private static final int REPOSITORY_PROCEDURE_URL =0;

    private static final int ASPECT_CLASS=1;

    private static final int PARAMETERS = 2;

    
    /**
     * Two parts means a class is given, and more than two means parameters are given as well.
     */
    private static final int NUMBER_OF_MINIMUM_PARTS_SPECIFIED=2;
    
    private final Map<String, ArrayList<AspectInfo>> allConfigs =
        new HashMap<String, ArrayList<AspectInfo>>();


    /**
     * Default case, there is no configuration.
     */
    public AspectConfig() {
    }

    /**
     * Containst the configuration of how to map 1 or more aspects
     * with our procedures. In order to specify more than one
     * aspect, make sure you declare more than one line
     * with the same repositoryUrl but specifying a different
     * aspect class.
     *
     * @param contents of file to be loaded
     */
    public AspectConfig(List<String> contents) {
        for (String singleConfigLine : contents) {
            
            // Only the first three parts are read, so parameters cannot contain ';'. Split drops
            // trailing empty strings, so "SMT.*;" has one part and maps to NullAspect.
            String[] configParts = singleConfigLine.split(DELIMITER_FOR_ASPECT_CFG);
            
            String procedurePattern = configParts[REPOSITORY_PROCEDURE_URL];
            // A line holding only a pattern still registers an aspect, but that aspect does
            // nothing.
            String aspectClass = NullAspect.class.getCanonicalName();

            if(isAspectSpecified(configParts)){
                aspectClass = configParts[ASPECT_CLASS];
            } 

            String parameters = null;
            if(isAspectParameterDeclared(configParts)){
                parameters = configParts[PARAMETERS];
            } 

            // Lines that share a pattern collect under one key in file order.
            ArrayList<AspectInfo> aspects = allConfigs.get(procedurePattern);
            
            if (null == aspects) {
                aspects = new ArrayList<AspectInfo>();
                allConfigs.put(procedurePattern, aspects);
            }
            
            aspects.add(new AspectInfo(procedurePattern,aspectClass, parameters));

        }
    }

    private boolean isAspectSpecified(String[] configParts) {
        return configParts.length >= NUMBER_OF_MINIMUM_PARTS_SPECIFIED ;
    }

    private boolean isAspectParameterDeclared(String[] configParts) {
        return configParts.length > NUMBER_OF_MINIMUM_PARTS_SPECIFIED ;
    }

    
    /**
     * @return configuration as a HashMap<String, ArrayList<AspectInfo>>
     */
    public Map<String, ArrayList<AspectInfo>> getConfig() {
        return allConfigs;
    }
}
