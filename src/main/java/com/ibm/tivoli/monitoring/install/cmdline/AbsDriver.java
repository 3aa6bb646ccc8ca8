package com.ibm.tivoli.monitoring.install.cmdline;

import com.ibm.tivoli.monitoring.deployment.config.ui.uiext.DataPool;

/**
 * Walks the node tree: agent, instances, sections, properties. A driver says what to do with a
 * property.
 */
public abstract class AbsDriver {

    void onAgent(AgentNode agent) throws CmdLineException {
        for (Object instance : agent.getInstList()) {
            ((InstanceNode) instance).invokeDriver(this);
        }
    }

    /** Puts the instance's values into the DataPool, then visits its sections. */
    void onInstance(InstanceNode instance) throws CmdLineException {
        for (SectionNode section : instance.getSectionList()) {
            for (PropertyNode property : section.getPropList()) {
                DataPool.put(property.getKey(), property.getValue());
            }
        }
        for (SectionNode section : instance.getSectionList()) {
            section.invokeDriver(this);
        }
    }

    void onSection(SectionNode section) throws CmdLineException {
        for (PropertyNode property : section.getPropList()) {
            property.invokeDriver(this);
        }
    }

    abstract void onProperty(PropertyNode property) throws CmdLineException;
}
