package com.ibm.tivoli.monitoring.install.cmdline;

/**
 * A node of the command-line configuration tree, walked by a driver.
 */
public abstract class AbsNode {

    /**
     * Do what the specified driver tells you to do on this node.
     */
    abstract void invokeDriver(AbsDriver driver) throws CmdLineException;
}
