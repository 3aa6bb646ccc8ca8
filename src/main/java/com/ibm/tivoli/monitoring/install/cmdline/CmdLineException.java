package com.ibm.tivoli.monitoring.install.cmdline;

/**
 * A failure of the command-line configuration.
 */
public class CmdLineException extends Exception {

    public CmdLineException(String message) {
        super(message);
    }
}
