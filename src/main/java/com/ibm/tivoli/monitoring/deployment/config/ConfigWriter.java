/*
 * Writes an AgentConfig out as lines. For each instance it writes an INSTANCE= line, then for each
 * of its sections a SECTION= line and that section's key=value lines, in the maps' iteration
 * order.
 */
package com.ibm.tivoli.monitoring.deployment.config;

import java.util.Map;

/**
 * Writes an agent configuration in the .cfg format: INSTANCE=, SECTION= and key=value lines.
 */
public class ConfigWriter {

    public void writeStream(StringBuffer buf, AgentConfig config) {
        for (InstanceConfig instance : config.getInstances()) {
            buf.append("INSTANCE=").append(instance.getName()).append('\n');
            for (Map.Entry<String, Map<String, String>> section : instance.getSections().entrySet()) {
                buf.append("SECTION=").append(section.getKey()).append('\n');
                for (Map.Entry<String, String> value : section.getValue().entrySet()) {
                    // Keys whose value is null are left out, so no empty key= line stands in for
                    // them.
                    if (value.getValue() != null) {
                        buf.append(value.getKey()).append('=').append(value.getValue()).append('\n');
                    }
                }
            }
        }
    }
}
