package com.ibm.tivoli.monitoring.deployment.config.metadata;

import java.util.List;

/**
 * A descriptor that can not be used, with every problem found in it.
 */
public class DeploymentDescriptorException extends Exception {

    private String[] m_errors;

    public DeploymentDescriptorException(List<String> errors) {
        super(String.join("\n", errors));
        m_errors = errors.toArray(new String[0]);
    }

    public String[] getErrors() {
        return m_errors;
    }
}
