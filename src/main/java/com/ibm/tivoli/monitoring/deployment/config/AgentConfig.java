package com.ibm.tivoli.monitoring.deployment.config;

import java.util.ArrayList;

/**
 * The configuration of an agent: its instances in file order.
 */
public class AgentConfig {

    private ArrayList<InstanceConfig> m_instances = new ArrayList<InstanceConfig>();

    public ArrayList<InstanceConfig> getInstances() {
        return m_instances;
    }
}
