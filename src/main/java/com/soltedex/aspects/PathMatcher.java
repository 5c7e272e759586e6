package com.soltedex.aspects;

/**
 * Helper class to determine the regex pattern
 * to be used for build an aspect matcher.
 */
public class PathMatcher {

    private static final String separator = "\\.";

    /**
     * Builds the regex pattern to be used by the aspect
     * aspect can exist like
     * SMT.*
     * SMT.**
     * SMT.**.**
     * SMT.then*.**
     * A trailing ** matches anything, a ** elsewhere becomes an optional
     * (.*\.)? group, * becomes .* and ? becomes a single character.
     * 
     * @param pattern user pattern procedure
     *
     * @return regex pattern.
     */
    public static String buildRegex(String pattern) {
        // For example "SMT.**" gives "^SMT\..*$" and "SMT.**.create" gives "^SMT\.(.*\.)?create$".
        // The latter matches both "SMT.create" and "SMT.a.b.create".
        StringBuilder sb = new StringBuilder("^");

        String[] parts = pattern.split(separator);
        int lastPartIndex = parts.length-1;

        for (int i = 0; i < parts.length; i++) {
            String part = parts[i];

            if (part.equals("**")) {
                if(i== lastPartIndex){
                    sb.append(".*");
                } else {
                    sb.append("(.*").append(separator).append(")?");
                }
            } else {
                String partRegex = part.replaceAll("\\?", ".");
                // This runs after the '?' replacement, so the inserted '.' is not touched. A '*'
                // crosses dots, so "SMT.*" also matches "SMT.a.b". Other characters pass into the
                // regex unescaped.
                partRegex = partRegex.replaceAll("\\*", ".*");
                sb.append(partRegex);
                
                if (i != lastPartIndex) {
                    sb.append(separator);
                }
            }
        }

        sb.append("$");

        return sb.toString();
    }
}
