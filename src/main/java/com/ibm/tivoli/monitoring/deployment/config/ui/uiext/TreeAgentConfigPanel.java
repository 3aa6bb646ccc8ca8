/*
 * Presents the sections as a tree whose children are the sections whose condition currently holds,
 * with the current section's form shown beside it. m_visible and the root's children are rebuilt
 * together, so a node's index under the root equals its section's index in m_visible. Every move,
 * by tree click or by a goto method, first checks the current section. It then rebuilds the list,
 * since edits may have changed conditions, shows the target and notifies the section listeners.
 * Context variables go into the DataPool before the ConfigForm is built, so its first refresh sees
 * them.
 */
package com.ibm.tivoli.monitoring.deployment.config.ui.uiext;

import candle.kjr.util.CryptoFailedException;

import com.ibm.tivoli.monitoring.deployment.config.AgentConfig;
import com.ibm.tivoli.monitoring.deployment.config.metadata.Section;
import com.ibm.tivoli.monitoring.deployment.config.ui.AgentConfigPanelProvider;
import com.ibm.tivoli.monitoring.deployment.config.ui.ProviderException;
import com.ibm.tivoli.monitoring.deployment.config.ui.uiext.component.ValidationException;
import com.ibm.tivoli.monitoring.install.nls.in.Messages;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * The configuration panel of a new descriptor: a tree of the sections whose condition holds, beside
 * the form of the current section. A section is left only when its fields check out.
 */
public class TreeAgentConfigPanel extends JPanel {

	private ConfigForm m_form;
	private AgentConfigPanelProvider m_provider;
	private List<Section> m_visible = new ArrayList<Section>();
	private Section m_current;
	private DefaultMutableTreeNode m_root;
	private JTree m_tree;
	private JPanel m_page = new JPanel(new BorderLayout());
	private List<ChangeListener> m_listeners = new ArrayList<ChangeListener>();
	/**
	 * Set while code changes the tree, so the selection listener ignores the events that reload
	 * and setSelectionPath fire.
	 */
	private boolean m_updating;

	/**
	 * The variables go into the DataPool. mode 1: values of the provider's configuration, 0: the
	 * descriptor's defaults.
	 */
	public TreeAgentConfigPanel(AgentConfigPanelProvider provider, Map variables, int mode) throws ProviderException {
		super(new BorderLayout());
		for (Object key : variables.keySet()) {
			DataPool.put((String) key, (String) variables.get(key));
		}
		m_provider = provider;
		m_form = new ConfigForm(provider, mode);
		m_root = new DefaultMutableTreeNode(provider.getSchemaText(m_form.getAgent().getProductName()));
		m_tree = new JTree(m_root);
		m_tree.setName("SECTION_TREE");
		m_tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		m_tree.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				if (!m_updating) {
					// A click on the root gives index -1, which keeps the current section. A click
					// on the current node, or a failed check, only re-selects the current node.
					int index = m_root.getIndex((TreeNode) e.getPath().getLastPathComponent());
					Section target = index < 0 ? m_current : m_visible.get(index);
					if (target != m_current && saveExitSection()) {
						rebuild();
						// The target's index is looked up again after the rebuild. If the target
						// is no longer visible, indexOf gives -1 and showAt shows the first
						// section.
						showAt(m_visible.indexOf(target));
					} else {
						showAt(getCurrentIndex());
					}
				}
			}
		});
		add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(m_tree), m_page), BorderLayout.CENTER);
		rebuild();
		showAt(0);
	}

	/** Lists the sections whose condition holds, in the tree too. */
	private void rebuild() {
		m_visible.clear();
		m_root.removeAllChildren();
		for (Section section : m_form.getSections()) {
			if (m_form.isVisible(section)) {
				m_visible.add(section);
				m_root.add(new DefaultMutableTreeNode(m_provider.getSchemaText(section.getLabel())));
			}
		}
		m_updating = true;
		((DefaultTreeModel) m_tree.getModel()).reload();
		m_updating = false;
	}

	/** Shows the visible section at the index, kept within the list. */
	private void showAt(int index) {
		// The index is clamped, so with four visible sections, 4 shows the last and -1 the first.
		// Next on the last section and previous on the first therefore stay put.
		m_current = m_visible.get(Math.max(0, Math.min(m_visible.size() - 1, index)));
		m_page.removeAll();
		m_page.add(m_form.getPanel(m_current), BorderLayout.CENTER);
		m_page.revalidate();
		m_page.repaint();
		m_updating = true;
		// The node is found by the section's position in m_visible, which matches the child order
		// that rebuild set.
		m_tree.setSelectionPath(new TreePath(((DefaultMutableTreeNode) m_root.getChildAt(getCurrentIndex())).getPath()));
		m_updating = false;
		for (ChangeListener listener : m_listeners) {
			listener.stateChanged(new ChangeEvent(this));
		}
	}

	public void gotoNextSection() {
		if (saveExitSection()) {
			rebuild();
			// If the rebuild hid the current section, getCurrentIndex is -1, so next goes to the
			// first section and previous is clamped to it.
			showAt(getCurrentIndex() + 1);
		}
	}

	public void gotoPrevSection() {
		if (saveExitSection()) {
			rebuild();
			showAt(getCurrentIndex() - 1);
		}
	}

	public void gotoFirstSection() {
		if (saveExitSection()) {
			rebuild();
			showAt(0);
		}
	}

	/**
	 * Checks the current section; shows the problem and returns false, or true when the section
	 * may be left. Its values are in the DataPool from the editing.
	 */
	public boolean saveExitSection() {
		try {
			m_form.check(m_current);
			return true;
		} catch (ValidationException e) {
			// Only the first failing field's message is shown.
			JOptionPane.showMessageDialog(this, e.getMessage(), Messages.getString("LKCIIN1366"), JOptionPane.ERROR_MESSAGE);
			e.focusSource();
			return false;
		}
	}

	/** Checks every section whose condition holds; shows the first that fails. */
	public void validateInput() throws ValidationException {
		rebuild();
		// Unlike leaving a section, this shows no dialog. It jumps to the first failing visible
		// section and rethrows the exception to the caller.
		for (Section section : m_visible) {
			try {
				m_form.check(section);
			} catch (ValidationException e) {
				showAt(m_visible.indexOf(section));
				throw e;
			}
		}
		// When all sections pass, the current section is shown again, or the first one if it has
		// become hidden.
		showAt(getCurrentIndex());
	}

	public void setInstance(String instance) {
		m_form.setInstance(instance);
	}

	public JTextField getKeyPropertyPanel() {
		return m_form.getKeyField();
	}

	public int getSectionCount() {
		// Counts only the sections whose condition held at the last rebuild.
		return getCurrentSectionCount();
	}

	public int getSectionCountNoFilter() {
		// Counts every section, regardless of platform or condition.
		return m_form.getAgent().getSectionsNoFilter().length;
	}

	public int getCurrentSectionCount() {
		return m_visible.size();
	}

	public int getCurrentIndex() {
		return m_visible.indexOf(m_current);
	}

	public void addSectionChangeListener(ChangeListener listener) {
		m_listeners.add(listener);
	}

	public AgentConfig saveConfig() throws CryptoFailedException {
		return m_form.save();
	}

	public void cleanup() {
		// Empties the static DataPool, which any other open form shares.
		DataPool.clear();
	}
}
