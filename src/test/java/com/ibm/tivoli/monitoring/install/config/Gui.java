package com.ibm.tivoli.monitoring.install.config;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/** Drives the real dialogs from the test thread; clicks are posted, so a modal dialog never blocks it. */
final class Gui {

	static <T> T edt(Callable<T> call) throws Exception {
		FutureTask<T> task = new FutureTask<T>(call);
		SwingUtilities.invokeAndWait(task);
		return task.get();
	}

	/** The first showing window of the type, or the one holding an option pane when type is JOptionPane. */
	static <T> T waitFor(Class<T> type) throws Exception {
		for (int i = 0; i < 200; i++) {
			T found = edt(() -> {
				for (Window window : Window.getWindows()) {
					if (window.isShowing() && type.isInstance(window)) {
						return type.cast(window);
					}
					Component pane = window.isShowing() ? find(window, type) : null;
					if (pane != null) {
						return type.cast(pane);
					}
				}
				return null;
			});
			if (found != null) {
				return found;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("Not shown: " + type.getSimpleName());
	}

	/** Answers the option pane that is shown and returns its message. */
	static String answer(Object value, String input) throws Exception {
		JOptionPane pane = waitFor(JOptionPane.class);
		return edt(() -> {
			if (input != null) {
				pane.setInputValue(input);
			}
			pane.setValue(value);
			return String.valueOf(pane.getMessage());
		});
	}

	/** The component named so, or the button with that text. */
	static <C extends Component> C find(Container root, String name) {
		for (Component c : root.getComponents()) {
			if (name.equals(c.getName()) || c instanceof AbstractButton && name.equals(((AbstractButton) c).getText())) {
				return (C) c;
			}
			Component inner = c instanceof Container ? find((Container) c, name) : null;
			if (inner != null) {
				return (C) inner;
			}
		}
		return null;
	}

	private static Component find(Container root, Class<?> type) {
		for (Component c : root.getComponents()) {
			Component inner = type.isInstance(c) ? c : c instanceof Container ? find((Container) c, type) : null;
			if (inner != null) {
				return inner;
			}
		}
		return null;
	}

	static void click(Container root, String name) {
		SwingUtilities.invokeLater(() -> ((AbstractButton) find(root, name)).doClick());
	}

	static void type(Container root, String name, String text) throws Exception {
		edt(() -> {
			((JTextComponent) find(root, name)).setText(text);
			return null;
		});
	}

	static String text(Container root, String name) throws Exception {
		return edt(() -> ((JTextComponent) find(root, name)).getText());
	}
}
