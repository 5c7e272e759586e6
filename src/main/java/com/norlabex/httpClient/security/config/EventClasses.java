/*
 * Exposes a public static array of class names that is empty.
 */
package com.norlabex.httpClient.security.config;

public class EventClasses
{
    public static String [] classes = new String [] {        
       
    };
}
