/*
 * Defines RUN_USER_DEFINED on the shared base, passing true where the SYN variant passes false.
 */
package com.norlabex.pk.tpl.functions;

public class RunUserDefinedStatement extends AbstractRunUserDefinedStatement {
    public RunUserDefinedStatement() {
        super("RUN_USER_DEFINED", true);
    }
}
