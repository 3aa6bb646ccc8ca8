package com.ibm.tivoli.monitoring.deployment.config;

/**
 * A .cfg file that does not follow the format; the message names the file and line.
 */
public class AgentConfigParserException extends Exception {

    public AgentConfigParserException(String message) {
        super(message);
    }
}
