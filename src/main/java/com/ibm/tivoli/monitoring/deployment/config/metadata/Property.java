/*
 * Holds one property read by AgentFactory: its name, type code, default, condition id, platforms,
 * required flag and label. Getters expose package-private fields.
 */
package com.ibm.tivoli.monitoring.deployment.config.metadata;

/**
 * A property of a descriptor section.
 */
public class Property {

    /**
     * These are the type codes stored in m_type. AgentFactory maps a type attribute of numeric or
     * password to the last two and anything else to TYPE_STRING.
     */
    public static final int TYPE_STRING = 0;

    public static final int TYPE_NUMERIC = 1;

    public static final int TYPE_PASSWORD = 2;

    String m_name;

    int m_type;

    String m_defaultValue;

    String m_condition;

    String[] m_platforms;

    boolean m_required;

    NLSText m_label;

    public String getName() {
        return m_name;
    }

    public int getType() {
        return m_type;
    }

    public String getDefaultValue() {
        return m_defaultValue;
    }

    public String getCondition() {
        return m_condition;
    }

    /** The property's platforms, else its section's; null for all. */
    public String[] getSupportedPlatforms() {
        return m_platforms;
    }

    public boolean isRequired() {
        return m_required;
    }

    public NLSText getLabel() {
        return m_label;
    }
}
