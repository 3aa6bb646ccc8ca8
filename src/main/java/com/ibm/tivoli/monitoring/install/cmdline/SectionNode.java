/*
 * Builds, for one section of an instance, a PropertyNode for each property of the section's
 * schema, seeded with the instance config's current value. invokeDriver passes a driver on to
 * onSection.
 */
package com.ibm.tivoli.monitoring.install.cmdline;

import com.ibm.tivoli.monitoring.deployment.config.metadata.Property;
import com.ibm.tivoli.monitoring.deployment.config.metadata.Section;

import java.util.ArrayList;

/**
 * Command-line node for one section of an instance: one PropertyNode for each property.
 */
public class SectionNode extends AbsNode {

    private InstanceNode m_inst;

    private Section m_schema;

    private ArrayList<PropertyNode> m_propList = new ArrayList<PropertyNode>();

    SectionNode(InstanceNode inst, String sectionName) {
        m_inst = inst;
        m_schema = inst.getAgent().getSectionSchema(sectionName);
        // The nodes follow the schema's property order, which is the order in which drivers visit
        // them.
        for (Property property : m_schema.getProperties()) {
            m_propList.add(new PropertyNode(this, property, inst.getConfig().getValue(sectionName, property.getName())));
        }
    }

    void invokeDriver(AbsDriver driver) throws CmdLineException {
        driver.onSection(this);
    }

    InstanceNode getInst() {
        return m_inst;
    }

    Section getSchema() {
        return m_schema;
    }

    ArrayList<PropertyNode> getPropList() {
        return m_propList;
    }
}
