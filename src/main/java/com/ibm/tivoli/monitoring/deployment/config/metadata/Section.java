package com.ibm.tivoli.monitoring.deployment.config.metadata;

/**
 * A section of the descriptor: its properties, and the key property that names an instance.
 */
public class Section {

    String m_name;

    String m_keyProperty;

    boolean m_defaultInstance;

    String[] m_platforms;

    String m_condition;

    NLSText m_label;

    Property[] m_properties;

    public String getName() {
        return m_name;
    }

    public String getKeyProperty() {
        return m_keyProperty;
    }

    public boolean supportsDefaultInstance() {
        return m_defaultInstance;
    }

    public String getCondition() {
        return m_condition;
    }

    public NLSText getLabel() {
        return m_label;
    }

    public Property[] getProperties() {
        return m_properties;
    }
}
