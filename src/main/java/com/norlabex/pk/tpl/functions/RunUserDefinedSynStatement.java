/*
 * Defines RUN_USER_DEFINED_SYN on the shared base, passing false where RUN_USER_DEFINED passes
 * true.
 */
package com.norlabex.pk.tpl.functions;

public class RunUserDefinedSynStatement extends AbstractRunUserDefinedStatement {
    public RunUserDefinedSynStatement() {
        super("RUN_USER_DEFINED_SYN", false);
    }
}
