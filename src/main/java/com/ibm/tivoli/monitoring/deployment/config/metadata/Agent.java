/*
 * Holds what AgentFactory reads from a descriptor, in package-private fields that the factory
 * fills directly. getSections filters the sections by the running operating system, and
 * getSectionsNoFilter returns them all.
 */
package com.ibm.tivoli.monitoring.deployment.config.metadata;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The descriptor of an agent: its name, sections and conditions.
 */
public class Agent {

    String m_productCode;

    String m_classPath;

    NLSText m_productName;

    Section[] m_sections;

    Condition[] m_conditions;

    public NLSText getProductName() {
        return m_productName;
    }

    public String getProductCode() {
        return m_productCode;
    }

    public String getClassPath() {
        return m_classPath;
    }

    public Section[] getSectionsNoFilter() {
        return m_sections;
    }

    /** The sections whose platforms suit the operating system this runs on. */
    public Section[] getSections() {
        // Any os.name starting with win counts as windows and everything else as unix, so a
        // section with platforms=unix is dropped on Windows. A section with no platforms attribute
        // (null) is kept on both.
        String os = System.getProperty("os.name").toLowerCase(Locale.ENGLISH).startsWith("win") ? "windows" : "unix";
        List<Section> sections = new ArrayList<Section>();
        for (Section section : m_sections) {
            if (section.m_platforms == null || Arrays.asList(section.m_platforms).contains(os)) {
                sections.add(section);
            }
        }
        return sections.toArray(new Section[0]);
    }

    public Condition[] getConditions() {
        return m_conditions;
    }
}
