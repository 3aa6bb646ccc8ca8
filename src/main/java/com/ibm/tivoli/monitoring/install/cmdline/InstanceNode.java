package com.ibm.tivoli.monitoring.install.cmdline;

import com.ibm.tivoli.monitoring.deployment.config.InstanceConfig;
import com.ibm.tivoli.monitoring.deployment.config.metadata.Section;

import java.util.ArrayList;

/**
 * Command-line node for one instance: one SectionNode for each section of the descriptor.
 */
public class InstanceNode extends AbsNode {

    private AgentNode m_agent;

    private InstanceConfig m_config;

    private ArrayList<SectionNode> m_sectionList = new ArrayList<SectionNode>();

    InstanceNode(AgentNode agent, InstanceConfig config) {
        m_agent = agent;
        m_config = config;
        for (Section section : agent.getSchema().getSectionsNoFilter()) {
            m_sectionList.add(new SectionNode(this, section.getName()));
        }
    }

    /**
     * A new instance of the given name; the name is also the value of the key property.
     */
    InstanceNode(AgentNode agent, String instanceName) {
        this(agent, newConfig(agent, instanceName));
    }

    private static InstanceConfig newConfig(AgentNode agent, String instanceName) {
        InstanceConfig config = new InstanceConfig(instanceName);
        if (instanceName != null && instanceName.length() > 0) {
            for (Section section : agent.getSchema().getSectionsNoFilter()) {
                if (section.getKeyProperty() != null) {
                    config.getSection(section.getName()).put(section.getKeyProperty(), instanceName);
                }
            }
        }
        return config;
    }

    void invokeDriver(AbsDriver driver) throws CmdLineException {
        driver.onInstance(this);
    }

    /** Puts the store value of each property back into the instance's config. */
    void prepareForWrite() throws CmdLineException {
        for (SectionNode section : m_sectionList) {
            for (PropertyNode property : section.getPropList()) {
                if (property.getValue() != null) {
                    m_config.getSection(section.getSchema().getName()).put(property.getKey(), property.getStoreValue());
                }
            }
        }
    }

    AgentNode getAgent() {
        return m_agent;
    }

    InstanceConfig getConfig() {
        return m_config;
    }

    ArrayList<SectionNode> getSectionList() {
        return m_sectionList;
    }
}
