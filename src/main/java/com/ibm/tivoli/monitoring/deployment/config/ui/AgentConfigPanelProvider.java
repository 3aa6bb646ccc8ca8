package com.ibm.tivoli.monitoring.deployment.config.ui;

import com.ibm.tivoli.monitoring.deployment.config.AgentConfig;
import com.ibm.tivoli.monitoring.deployment.config.metadata.Agent;
import com.ibm.tivoli.monitoring.deployment.config.metadata.NLSText;

/**
 * What the configuration panels get from the program that shows them.
 */
public interface AgentConfigPanelProvider {

	Agent getAgentSchema() throws ProviderException;

	AgentConfig getAgentConfig() throws ProviderException;

	String getSchemaText(NLSText nls);

	/** Returns the problem with the value, or null when it is good. */
	String validateProperty(String property, String value, String productCode);

	boolean isDebugLoggingEnabled();

	void logDebug(String message);

	void logWarning(String message);
}
