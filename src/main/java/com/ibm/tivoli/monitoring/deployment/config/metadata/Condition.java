package com.ibm.tivoli.monitoring.deployment.config.metadata;

/**
 * A condition of the descriptor: property equals value, and the condition it depends on matches.
 */
public class Condition {

    String m_id;

    String m_property;

    String m_value;

    String m_depends;

    public String getID() {
        return m_id;
    }

    public String getProperty() {
        return m_property;
    }

    public String getValue() {
        return m_value;
    }

    public String getDepends() {
        return m_depends;
    }
}
