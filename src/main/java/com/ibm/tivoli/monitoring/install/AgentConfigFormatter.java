package com.ibm.tivoli.monitoring.install;

import com.ibm.tivoli.monitoring.deployment.config.AgentConfig;
import com.ibm.tivoli.monitoring.deployment.config.AgentConfigParserException;

import java.io.IOException;

/**
 * Reads and writes an agent's configuration files. Names are given without ".cfg".
 */
public interface AgentConfigFormatter {

    /** Where the configuration lives. */
    interface Context {
        String getConfigDir();

        String getHostName();

        String getProdCode();
    }

    void setContext(Context context);

    boolean checkExists(String name);

    void readFrom(String name, AgentConfig config) throws IOException, AgentConfigParserException;

    void writeTo(String name, AgentConfig config) throws IOException;
}
