/*
 * Shows the agent's descriptor as tabs, one per section suited to this operating system, with all
 * fields built, loaded, checked and saved by one ConfigForm. Every tab is shown whatever its
 * condition; conditions only enable or disable the fields inside it.
 */
package com.ibm.tivoli.monitoring.deployment.config.ui;

import candle.kjr.util.CryptoFailedException;

import com.ibm.tivoli.monitoring.deployment.config.AgentConfig;
import com.ibm.tivoli.monitoring.deployment.config.metadata.Section;
import com.ibm.tivoli.monitoring.deployment.config.ui.uiext.ConfigForm;
import com.ibm.tivoli.monitoring.deployment.config.ui.uiext.DataPool;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * The configuration panel of an old descriptor: one tab for each section.
 */
public class AgentConfigPanel extends JPanel {

	/** A field of this panel whose value can not be saved. */
	public static class ValidationException
			extends com.ibm.tivoli.monitoring.deployment.config.ui.uiext.component.ValidationException {
		ValidationException(com.ibm.tivoli.monitoring.deployment.config.ui.uiext.component.ValidationException e) {
			super(e);
		}
	}

	private ConfigForm m_form;

	/**
	 * mode 1: values of the provider's configuration, 0: the descriptor's defaults.
	 */
	public AgentConfigPanel(AgentConfigPanelProvider provider, int mode) throws ProviderException {
		super(new BorderLayout());
		m_form = new ConfigForm(provider, mode);
		JTabbedPane tabs = new JTabbedPane();
		for (Section section : m_form.getSections()) {
			tabs.addTab(provider.getSchemaText(section.getLabel()), m_form.getPanel(section));
		}
		add(tabs, BorderLayout.CENTER);
	}

	public void setInstance(String instance) {
		m_form.setInstance(instance);
	}

	public void validateInput() throws ValidationException {
		for (Section section : m_form.getSections()) {
			try {
				// check skips disabled fields, so a section whose condition fails passes. The
				// first problem found ends the loop and is rethrown as this panel's own
				// ValidationException type.
				m_form.check(section);
			} catch (com.ibm.tivoli.monitoring.deployment.config.ui.uiext.component.ValidationException e) {
				throw new ValidationException(e);
			}
		}
	}

	public AgentConfig saveConfig() throws CryptoFailedException {
		return m_form.save();
	}

	public void cleanup() {
		// DataPool is static and shared by every form, so this empties the values that all open
		// forms test their conditions on.
		DataPool.clear();
	}
}
