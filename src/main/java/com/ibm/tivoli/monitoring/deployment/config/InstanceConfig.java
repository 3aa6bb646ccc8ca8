package com.ibm.tivoli.monitoring.deployment.config;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The configuration of one instance: the values of each section, sections and values in file
 * order. The default instance has the empty name.
 */
public class InstanceConfig {

    private String m_name;

    private Map<String, Map<String, String>> m_sections = new LinkedHashMap<String, Map<String, String>>();

    public InstanceConfig(String name) {
        m_name = name == null ? "" : name;
    }

    public String getName() {
        return m_name;
    }

    public Map<String, Map<String, String>> getSections() {
        return m_sections;
    }

    /** The values of the section, added when it is not there yet. */
    public Map<String, String> getSection(String section) {
        Map<String, String> values = m_sections.get(section);
        if (values == null) {
            values = new LinkedHashMap<String, String>();
            m_sections.put(section, values);
        }
        return values;
    }

    /** The value of the key in the section, or null. */
    public String getValue(String section, String key) {
        Map<String, String> values = m_sections.get(section);
        return values == null ? null : values.get(key);
    }
}
