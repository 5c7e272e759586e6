package com.norlabex.pk.nav;

/**
 * Makes parts of process tree visible to those unprivileged parts of the code
 * that need to stay in the com.norlabex.pk.* namespace.
 */
public class ProcessTreeManipulator {

    public static void setBranchingNode(KernelSession kSess, ProcessTreeNode node) {

        // Delegates straight to the session's process tree, with no checks of its own.
        kSess.getProcessTree().setBranchingNode(node);
    }
}
