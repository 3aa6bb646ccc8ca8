/*
 * Builds the text fields for all of an agent's sections and ties them to the static DataPool,
 * where each field's value is stored under its property name as it is typed. After each edit,
 * refresh re-evaluates section and property conditions against the pool and enables or disables
 * every field. check tests the enabled fields of one section, and save turns all fields, enabled
 * or not, into a one-instance AgentConfig. Context variables must be in the DataPool before
 * construction, because the constructor ends with refresh.
 */
package com.ibm.tivoli.monitoring.deployment.config.ui.uiext;

import candle.kjr.util.CRYPTO;
import candle.kjr.util.CryptoFailedException;

import com.ibm.tivoli.monitoring.deployment.config.AgentConfig;
import com.ibm.tivoli.monitoring.deployment.config.InstanceConfig;
import com.ibm.tivoli.monitoring.deployment.config.metadata.Agent;
import com.ibm.tivoli.monitoring.deployment.config.metadata.Property;
import com.ibm.tivoli.monitoring.deployment.config.metadata.Section;
import com.ibm.tivoli.monitoring.deployment.config.ui.AgentConfigPanelProvider;
import com.ibm.tivoli.monitoring.deployment.config.ui.ProviderException;
import com.ibm.tivoli.monitoring.deployment.config.ui.uiext.component.ValidationException;
import com.ibm.tivoli.monitoring.install.nls.in.Messages;
import com.ibm.tivoli.monitoring.install.utils.ras.RAS;
import com.ibm.tivoli.monitoring.install.utils.ras.RASLevel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The fields of every section, shared by AgentConfigPanel and TreeAgentConfigPanel: loads the
 * values, keeps the DataPool and the enabling of the fields current, checks and saves them.
 */
public class ConfigForm {

	private static final class Field {
		Section section;
		Property property;
		JTextField text;
	}

	private AgentConfigPanelProvider m_provider;
	private Agent m_agent;
	private Section[] m_sections;
	/**
	 * The instance the fields are loaded from. In mode 0, or when the configuration has no
	 * instances, it is an empty unnamed one.
	 */
	private InstanceConfig m_loaded;
	private String m_instance;
	private JTextField m_keyField;
	private List<Field> m_fields = new ArrayList<Field>();
	private Map<Section, JComponent> m_panels = new HashMap<Section, JComponent>();

	/**
	 * mode 1: values of the provider's configuration, 0: the descriptor's defaults.
	 */
	public ConfigForm(AgentConfigPanelProvider provider, int mode) throws ProviderException {
		RAS.entry(RASLevel.DEBUG_MID, provider, mode);
		m_provider = provider;
		m_agent = provider.getAgentSchema();
		m_sections = m_agent.getSections();
		m_loaded = new InstanceConfig("");
		if (mode == 1) {
			AgentConfig config = provider.getAgentConfig();
			// Only the first instance of the configuration is edited; any others are not read.
			if (!config.getInstances().isEmpty()) {
				m_loaded = config.getInstances().get(0);
			}
		}
		m_instance = m_loaded.getName();
		for (Map.Entry<String, Map<String, String>> section : m_loaded.getSections().entrySet()) {
			for (String key : section.getValue().keySet()) {
				// Keys are checked against all sections, not only those for this operating system,
				// so only keys that no descriptor section defines are warned about. save still
				// keeps them.
				if (!isDefined(section.getKey(), key)) {
					provider.logWarning(MessageFormat.format(Messages.getString("KIN_UNKNOWN_VALUE"), key, section.getKey()));
				}
			}
		}
		for (Section section : m_sections) {
			m_panels.put(section, createPanel(section));
		}
		// Every field must exist and be in the DataPool before conditions are evaluated, because a
		// condition may test a property of a later section.
		refresh();
		RAS.exit(RASLevel.DEBUG_MID);
	}

	private boolean isDefined(String sectionName, String key) {
		for (Section section : m_agent.getSectionsNoFilter()) {
			if (section.getName().equals(sectionName)) {
				for (Property property : section.getProperties()) {
					if (property.getName().equals(key)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	private JComponent createPanel(Section section) {
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(4, 6, 4, 6);
		c.anchor = GridBagConstraints.WEST;
		for (Property property : section.getProperties()) {
			String value = m_loaded.getValue(section.getName(), property.getName());
			// A stored value wins over the descriptor default. With neither, the field starts
			// empty.
			if (value == null) {
				value = property.getDefaultValue();
			}
			Field field = new Field();
			field.section = section;
			field.property = property;
			// Only password fields are decrypted for display; save encrypts them again.
			field.text = property.getType() == Property.TYPE_PASSWORD ? new JPasswordField(decrypt(value), 30)
					: new JTextField(value, 30);
			field.text.setName(property.getName());
			field.text.getDocument().addDocumentListener(new DocumentListener() {
				public void insertUpdate(DocumentEvent e) { changedUpdate(e); }
				public void removeUpdate(DocumentEvent e) { changedUpdate(e); }
				public void changedUpdate(DocumentEvent e) {
					// Every keystroke updates the pool and re-evaluates all fields, so dependent
					// fields enable or disable at once. The pool is keyed by property name alone,
					// so properties of the same name in different sections share one entry.
					DataPool.put(property.getName(), field.text.getText());
					refresh();
				}
			});
			// The starting value goes in too, so conditions hold against loaded values before
			// anything is typed.
			DataPool.put(property.getName(), field.text.getText());
			// When several sections name key properties, the first such field built becomes the
			// one that setInstance fills.
			if (property.getName().equals(section.getKeyProperty()) && m_keyField == null) {
				m_keyField = field.text;
			}
			m_fields.add(field);

			c.gridx = 0;
			c.weightx = 0;
			c.fill = GridBagConstraints.NONE;
			panel.add(new JLabel(m_provider.getSchemaText(property.getLabel())), c);
			c.gridx = 1;
			c.weightx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			panel.add(field.text, c);
		}
		// push the rows to the top
		c.weighty = 1;
		panel.add(new JPanel(), c);
		return new JScrollPane(panel);
	}

	/** Decrypts a stored password as PropertyNode does; a value that is not encrypted stays. */
	private String decrypt(String value) {
		if (value == null || value.length() == 0) {
			return value;
		}
		try {
			// A value containing the marker string is decrypted with the fixed key bytes, and any
			// other with CRYPTO's single-argument decrypt. The result bytes are read as UTF-8.
			return new String(value.indexOf("{DES:none:a}") >= 0 ? CRYPTO.decrypt(value, "KDY_DPLY".getBytes(StandardCharsets.UTF_8))
					: CRYPTO.decrypt(value), StandardCharsets.UTF_8);
		} catch (Exception e) {
			// A value that fails to decrypt, such as a password stored as plain text, is shown
			// unchanged.
			RAS.exception(e);
			return value;
		}
	}

	/** Enables the fields whose section and property conditions match. */
	void refresh() {
		for (Field field : m_fields) {
			// A field is enabled only when both its section's condition and its own hold. A null
			// or blank condition id counts as holding.
			field.text.setEnabled(isVisible(field.section)
					&& DataPool.isConditionMatch(field.property.getCondition(), m_agent.getConditions()));
		}
	}

	public boolean isVisible(Section section) {
		return DataPool.isConditionMatch(section.getCondition(), m_agent.getConditions());
	}

	public Agent getAgent() {
		return m_agent;
	}

	public Section[] getSections() {
		return m_sections;
	}

	public JComponent getPanel(Section section) {
		return m_panels.get(section);
	}

	public JTextField getKeyField() {
		return m_keyField;
	}

	public void setInstance(String instance) {
		m_instance = instance;
		if (m_keyField != null) {
			m_keyField.setText(instance);
		}
	}

	/**
	 * Checks the enabled fields of the section: required, numeric and the provider's check.
	 */
	public void check(Section section) throws ValidationException {
		for (Field field : m_fields) {
			// Fields of other sections and disabled fields are skipped, so values switched off by
			// a condition are never checked.
			if (field.section != section || !field.text.isEnabled()) {
				continue;
			}
			String value = field.text.getText();
			String label = m_provider.getSchemaText(field.property.getLabel());
			String problem = null;
			// The three tests exclude each other, and the provider is asked only when the first
			// two pass. The required test trims, so spaces alone count as empty. The numeric test
			// does not trim and skips empty values: it accepts -12 or 3.5 but rejects 1e3, .5 and
			// 3.
			if (field.property.isRequired() && value.trim().length() == 0) {
				problem = MessageFormat.format(Messages.getString("KIN_REQUIRED"), label);
			} else if (field.property.getType() == Property.TYPE_NUMERIC && value.length() > 0
					&& !value.matches("-?\\d+(\\.\\d+)?")) {
				problem = MessageFormat.format(Messages.getString("KIN_NUMERIC"), label);
			} else {
				problem = m_provider.validateProperty(field.property.getName(), value, m_agent.getProductCode());
			}
			// Only the first failing field is reported; the exception carries its text field.
			if (problem != null) {
				ValidationException e = new ValidationException(problem, field.text);
				RAS.exception(e);
				throw e;
			}
		}
	}

	/**
	 * The configuration of the instance as the fields hold it, passwords encrypted. The instance
	 * keeps the name that setInstance set or the file held, the key property is saved as a value;
	 * loaded values that no field shows are kept.
	 */
	public AgentConfig save() throws CryptoFailedException {
		RAS.entry(RASLevel.DEBUG_MID);
		InstanceConfig instance = new InstanceConfig(m_instance);
		// The loaded sections go in first, so values that no field shows survive, and field values
		// then replace those with the same key.
		instance.getSections().putAll(m_loaded.getSections());
		for (Field field : m_fields) {
			String value = field.text.getText();
			// An empty password is stored empty rather than encrypted.
			if (field.property.getType() == Property.TYPE_PASSWORD && value.length() > 0) {
				value = CRYPTO.encrypt(value.getBytes(StandardCharsets.UTF_8), "AES256", "default");
			}
			// Every field is saved, enabled or not, under its section's name; getSection adds the
			// section when it is missing.
			instance.getSection(field.section.getName()).put(field.property.getName(), value);
		}
		AgentConfig config = new AgentConfig();
		config.getInstances().add(instance);
		RAS.exit(RASLevel.DEBUG_MID, config);
		return config;
	}
}
