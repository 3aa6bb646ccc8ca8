package com.ibm.tivoli.monitoring.deployment.config.ui.uiext.component;

import java.awt.Component;

import javax.swing.JTabbedPane;

/**
 * A field whose value can not be saved.
 */
public class ValidationException extends Exception {

	private Component m_field;

	public ValidationException(String message, Component field) {
		super(message);
		m_field = field;
	}

	protected ValidationException(ValidationException e) {
		this(e.getMessage(), e.m_field);
	}

	/** Brings the field's tab to the front and gives the field the focus. */
	public void focusSource() {
		for (Component c = m_field; c != null; c = c.getParent()) {
			if (c.getParent() instanceof JTabbedPane) {
				((JTabbedPane) c.getParent()).setSelectedComponent(c);
			}
		}
		m_field.requestFocusInWindow();
	}
}
