/*
 * Runs KinConfigDialog.runGui on its own thread and drives the resulting windows from the test
 * thread through the Gui helpers: they find components by name or button text, type into them,
 * post clicks and answer option panes. Each test then waits on the FutureTask with a timeout and
 * checks the returned Boolean, the static results of KinConfigDialog and the .cfg, .config and
 * .ConfigData files written into the temporary directory. The language-pack test changes a system
 * property and the default locale and restores both in a finally block, so later tests are not
 * affected.
 */
package com.ibm.tivoli.monitoring.install.config;

import static com.ibm.tivoli.monitoring.install.config.Gui.*;
import static org.junit.jupiter.api.Assertions.*;

import candle.kjr.util.CRYPTO;

import com.ibm.tivoli.monitoring.install.DefaultAgentConfigFormatter;
import com.ibm.tivoli.monitoring.install.cmdline.Utils;

import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class KinConfigDialogTest {

	/**
	 * Resolved against the working directory. The o1 and n2 tests read their descriptors here,
	 * while tests with their own descriptor files pass the temporary directory instead.
	 */
	static final String DESC = new File("stubs/descriptors").getAbsolutePath();

	@TempDir
	File dir;

	/** Starts the dialog as another program does, through runGui. */
	static FutureTask<Boolean> start(String pc, String configDir, String descDir, String instance) {
		// The descriptor files these tests use are named like b1_dd_060000000.xml, which matches
		// this version string.
		FutureTask<Boolean> gui = new FutureTask<Boolean>(() -> KinConfigDialog.runGui(
				DefaultAgentConfigFormatter.newInstance(), "060000000", pc, configDir, descDir, instance));
		// runGui only returns once its windows close, so it runs on a separate thread; the test
		// later reads its Boolean result with gui.get.
		new Thread(gui).start();
		return gui;
	}

	File cfg(String name) throws Exception {
		// HOST becomes the lower-cased host name, so a host "Box1" with "HOST_o1.cfg" gives
		// "box1_o1.cfg".
		return new File(dir, name.replace("HOST", Utils.getHostName().toLowerCase()));
	}

	static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	@Test
	void tabbedDialogChecksFieldsThenWritesConfigAndLinks() throws Exception {
		FutureTask<Boolean> gui = start("o1", dir.getPath(), DESC, "");
		KinConfigDialog dialog = waitFor(KinConfigDialog.class);
		assertEquals("Configure Sample OS agent", edt(dialog::getTitle));
		assertEquals("1918", text(dialog, "KO1_PORT"));

		// The host field is still empty, so OK raises a message. answer waits for that pane,
		// presses OK and returns its text.
		click(dialog, "OK_BUTTON");
		assertEquals("Server host is required.", answer(JOptionPane.OK_OPTION, null));
		type(dialog, "KO1_HOST", "srv1");
		type(dialog, "KO1_PORT", "12a");
		click(dialog, "OK_BUTTON");
		assertEquals("Port must be a number.", answer(JOptionPane.OK_OPTION, null));
		// A failed check leaves the dialog open for correction.
		assertTrue(edt(dialog::isShowing));

		type(dialog, "KO1_PORT", "1919");
		type(dialog, "KO1_PASSWORD", "pw1");
		click(dialog, "OK_BUTTON");
		// The timeout makes a hung dialog fail the test instead of blocking it forever.
		assertTrue(gui.get(10, TimeUnit.SECONDS));
		assertFalse(KinConfigDialog.isConfigCanceled());
		String saved = read(cfg("HOST_o1.cfg"));
		// Expected layout: the INSTANCE line first, then each SECTION header followed by its
		// KEY=value lines in descriptor order.
		assertTrue(saved.startsWith("INSTANCE=\nSECTION=KO1_SERVER\nKO1_HOST=srv1\nKO1_PORT=1919\n"), saved);
		// 13 is the length of "KO1_PASSWORD=", so this keeps only the encrypted {AES256:...}
		// value; trim drops the trailing newline.
		String password = saved.substring(saved.indexOf("KO1_PASSWORD=") + 13).trim();
		assertEquals("pw1", new String(CRYPTO.decrypt(password), "UTF-8"));
		// The upper-case host name file must be a symbolic link whose target is exactly the
		// lower-case file's path.
		File upper = new File(dir, Utils.getHostName().toUpperCase() + "_o1.cfg");
		assertEquals(cfg("HOST_o1.cfg").toPath(), Files.readSymbolicLink(upper.toPath()));
	}

	@Test
	void savedValuesAreShownAndCancelAsksAndWritesNothing() throws Exception {
		// The password is stored encrypted, and the dialog is expected to show it decrypted as
		// pw1.
		String saved = "INSTANCE=\nSECTION=KO1_SERVER\nKO1_HOST=saved\nSECTION=KO1_ACCOUNT\nKO1_PASSWORD="
				+ CRYPTO.encrypt("pw1".getBytes("UTF-8"), "AES256", "default") + "\n";
		Files.write(cfg("HOST_o1.cfg").toPath(), saved.getBytes("UTF-8"));
		FutureTask<Boolean> gui = start("o1", dir.getPath(), DESC, "");
		KinConfigDialog dialog = waitFor(KinConfigDialog.class);
		assertEquals("saved", text(dialog, "KO1_HOST"));
		assertEquals("pw1", text(dialog, "KO1_PASSWORD"));
		type(dialog, "KO1_HOST", "changed");

		// The close event is posted with invokeLater, so the confirmation pane it raises cannot
		// block the test thread. Answering NO keeps the dialog open.
		SwingUtilities.invokeLater(() -> dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING)));
		answer(JOptionPane.NO_OPTION, null);
		assertTrue(edt(dialog::isShowing));
		click(dialog, "CANCEL_BUTTON");
		answer(JOptionPane.YES_OPTION, null);
		// Even a confirmed cancel makes runGui return true; the cancel is reported only through
		// isConfigCanceled, and the file stays unchanged byte for byte.
		assertTrue(gui.get(10, TimeUnit.SECONDS));
		assertTrue(KinConfigDialog.isConfigCanceled());
		assertEquals(saved, read(cfg("HOST_o1.cfg")));
	}

	@Test
	void missingConfigDirIsAnInvalidCommandLine() throws Exception {
		// Runs main in a separate JVM with the same class path, so its exit code can be checked.
		// -P is given but -C is missing.
		Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), KinConfigDialog.class.getName(), "-Po1")
				.redirectErrorStream(true).start();
		assertEquals(2, process.waitFor());
		// redirectErrorStream merges stderr into this stream, so the message is found whichever
		// stream it was printed on.
		String out = new String(readAll(process), "UTF-8");
		assertTrue(out.contains("Invalid command line: missing command line argument: -C"), out);
	}

	private static byte[] readAll(Process process) throws Exception {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// Reads in 4096-byte chunks until read reports the end of the stream.
		for (int n; (n = process.getInputStream().read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	@Test
	void brokenDescriptorListsItsProblems() throws Exception {
		// The section has no name, its property has no name, and the condition has an id but no
		// property. These are the three problems expected in the message.
		Files.write(new File(dir, "b1_dd_060000000.xml").toPath(),
				"<agent><section><property/></section><condition id='x'/></agent>".getBytes("UTF-8"));
		// No dialog appears, only the error pane, and runGui then returns false.
		FutureTask<Boolean> gui = start("b1", dir.getPath(), dir.getPath(), "");
		String message = answer(JOptionPane.OK_OPTION, null);
		assertTrue(message.contains("b1_dd_060000000.xml can not be used"), message);
		assertTrue(message.contains("A section needs a name\n"), message);
		// The section's missing name shows up as null in this message.
		assertTrue(message.contains("A property of section null needs a name\n"), message);
		assertTrue(message.contains("A condition needs an id and a property\n"), message);
		assertFalse(gui.get(10, TimeUnit.SECONDS));
	}

	@Test
	void languagePackOfTheLocaleFolderGivesTitleAndLabels() throws Exception {
		Files.copy(Paths.get(DESC, "n2_dd_060000000.xml"), new File(dir, "n2_dd_060000000.xml").toPath());
		File pack = new File(dir, "lp/en/n2_dd.properties");
		pack.getParentFile().mkdirs();
		Files.write(pack.toPath(), "KIN_TITLE=Localized title\nKN2_SEC_INSTANCE=Localized instance\n".getBytes("UTF-8"));
		Locale locale = Locale.getDefault();
		// A relative language-pack folder, together with the English locale, selects
		// lp/en/n2_dd.properties under the temporary directory, which is both the config and the
		// descriptor directory.
		System.setProperty(KinConfigDialog.LP_DIR_PROP, "lp");
		Locale.setDefault(Locale.ENGLISH);
		try {
			FutureTask<Boolean> gui = start("n2", dir.getPath(), dir.getPath(), "inst1");
			KinConfigDialog dialog = waitFor(KinConfigDialog.class);
			assertEquals("Localized title", edt(dialog::getTitle));
			JTree tree = find(dialog, "SECTION_TREE");
			// The first tree node takes its label from the pack's KN2_SEC_INSTANCE key.
			assertEquals("Localized instance", edt(() -> tree.getModel().getChild(tree.getModel().getRoot(), 0).toString()));
			click(dialog, "CANCEL_BUTTON");
			answer(JOptionPane.YES_OPTION, null);
			assertTrue(gui.get(10, TimeUnit.SECONDS));
		} finally {
			System.clearProperty(KinConfigDialog.LP_DIR_PROP);
			Locale.setDefault(locale);
		}
	}

	@Test
	void instanceManagerListsRemovesAndAddsInstances() throws Exception {
		File config = new File(dir, "config");
		new File(config, ".ConfigData").mkdirs();
		// Both instances have a host .cfg file, and inst1 also has an n2_inst1.config file, so the
		// test can check that removal deletes both.
		for (File file : new File[] { cfg("config/HOST_n2_inst1.cfg"), cfg("config/HOST_n2_busy.cfg"), new File(config, "n2_inst1.config") }) {
			Files.write(file.toPath(), "INSTANCE=x\n".getBytes("UTF-8"));
		}
		File kenv = new File(config, ".ConfigData/kn2env");
		// kn2env lines begin with the instance name; the "other" line must survive removals.
		Files.write(kenv.toPath(), "inst1|A=1\nbusy|B=2\nother\n".getBytes("UTF-8"));
		// This RunInfo line names busy in its fourth field, marking that instance as running.
		Files.write(new File(config, ".ConfigData/RunInfo").toPath(), "vm|n2|123|busy|kn2agent|\n".getBytes("UTF-8"));

		// With an empty instance, the instance manager opens instead of the config dialog.
		FutureTask<Boolean> gui = start("n2", config.getPath(), DESC, "");
		KinInstanceManagerDialog manager = waitFor(KinInstanceManagerDialog.class);
		Object[] listed = edt(() -> ((javax.swing.DefaultListModel) manager._instanceList.getModel()).toArray());
		assertEquals("default instance", listed[0]);
		// Only the first entry's position is fixed, so the other names are sorted before
		// comparing.
		assertEquals(Arrays.asList("busy", "inst1"), Arrays.asList(listed).subList(1, 3).stream().sorted().collect(java.util.stream.Collectors.toList()));

		remove(manager, "busy");
		assertEquals("The instance is running. Stop it before you remove it.", answer(JOptionPane.OK_OPTION, null));
		remove(manager, "inst1");
		// An empty EDT task runs after the removal work already queued, so the file checks below
		// see its result.
		edt(() -> null);
		assertTrue(cfg("config/HOST_n2_busy.cfg").exists());
		assertFalse(cfg("config/HOST_n2_inst1.cfg").exists());
		assertFalse(new File(config, "n2_inst1.config").exists());
		// Only the inst1 line is removed from kn2env.
		assertEquals("busy|B=2\nother\n", read(kenv));

		click(manager, "Add...");
		// The input value is set before OK, as if typed. A blank name is rejected in a second
		// pane.
		answer(JOptionPane.OK_OPTION, " ");
		assertEquals("The instance name can not be empty.", answer(JOptionPane.OK_OPTION, null));
		click(manager, "Add...");
		answer(JOptionPane.OK_OPTION, "a b");
		assertEquals("The instance name can not contain blanks.", answer(JOptionPane.OK_OPTION, null));
		click(manager, "Add...");
		answer(JOptionPane.OK_OPTION, "inst2");

		KinConfigDialog dialog = waitFor(KinConfigDialog.class);
		JTextField key = find(dialog, "KN2_INST_NAME");
		assertEquals("inst2", edt(key::getText));
		// For a new instance the key field is filled with the chosen name and locked.
		assertFalse(edt(key::isEditable));
		click(dialog, "CANCEL_BUTTON");
		answer(JOptionPane.YES_OPTION, null);
		assertTrue(gui.get(10, TimeUnit.SECONDS));
		// Canceling the config dialog still leaves inst2 as the selected instance.
		assertEquals("inst2", KinConfigDialog.getSelectedInstance());
	}

	private static void remove(KinInstanceManagerDialog manager, String instance) throws Exception {
		edt(() -> {
			// false means the list does not scroll to the selection.
			manager._instanceList.setSelectedValue(instance, false);
			return null;
		});
		click(manager, "Remove");
		// YES confirms removal. For busy, the running-instance message follows instead.
		assertEquals("Remove instance " + instance + " and its configuration?", answer(JOptionPane.YES_OPTION, null));
	}

	@Test
	void sectionTreeNavigatesByConditionsAndSavesEverySection() throws Exception {
		FutureTask<Boolean> gui = start("n2", dir.getPath(), DESC, "inst1");
		KinConfigDialog dialog = waitFor(KinConfigDialog.class);
		assertEquals("Sample network agent setup", edt(dialog::getTitle));
		JTree tree = find(dialog, "SECTION_TREE");
		assertEquals(2, (int) edt(() -> tree.getModel().getChildCount(tree.getModel().getRoot())));
		// On the first of two sections Back and Home are disabled and Next is enabled.
		assertEquals("[false, true, false]", buttons(dialog));

		// Setting KN2_MODE to remote satisfies a condition, and the Remote server section joins
		// the tree.
		type(dialog, "KN2_MODE", "remote");
		click(dialog, "NEXT_BUTTON");
		assertEquals(3, (int) edt(() -> tree.getModel().getChildCount(tree.getModel().getRoot())));
		assertEquals("[true, true, true]", buttons(dialog));
		// KN2_CERT is enabled only once KN2_SSL is Y.
		assertFalse(edt(() -> find(dialog, "KN2_CERT").isEnabled()));
		type(dialog, "KN2_SSL", "Y");
		assertTrue(edt(() -> find(dialog, "KN2_CERT").isEnabled()));

		// a required field left empty keeps the section
		click(dialog, "NEXT_BUTTON");
		assertEquals("Server host is required.", answer(JOptionPane.OK_OPTION, null));
		assertEquals("Remote server", edt(() -> tree.getSelectionPath().getLastPathComponent().toString()));
		type(dialog, "KN2_HOST", "srv2");
		click(dialog, "NEXT_BUTTON");
		// On the last section Next is disabled.
		assertEquals("[true, false, true]", buttons(dialog));
		type(dialog, "KN2_USER", "bob");
		type(dialog, "KN2_PASSWORD", "pw2");
		click(dialog, "OK_BUTTON");
		assertTrue(gui.get(10, TimeUnit.SECONDS));
		String saved = read(cfg("HOST_n2_inst1.cfg"));
		// Every section is saved, including the default KN2_PORT=1920 and the empty KN2_CERT. The
		// password is encrypted under the key name default.
		assertTrue(saved.startsWith("INSTANCE=inst1\nSECTION=KN2_INSTANCE\nKN2_INST_NAME=inst1\nKN2_MODE=remote\n"
				+ "SECTION=KN2_REMOTE\nKN2_HOST=srv2\nKN2_PORT=1920\nKN2_SSL=Y\nKN2_CERT=\nSECTION=KN2_LOGIN\nKN2_USER=bob\n"
				+ "KN2_PASSWORD={AES256:default:"), saved);

		// reopened, the instance keeps its name when its key field is edited
		gui = start("n2", dir.getPath(), DESC, "inst1");
		KinConfigDialog reopened = waitFor(KinConfigDialog.class);
		type(reopened, "KN2_INST_NAME", "inst19");
		click(reopened, "OK_BUTTON");
		assertTrue(gui.get(10, TimeUnit.SECONDS));
		// The edited key field changes only the stored value; the file name and the INSTANCE line
		// keep inst1.
		assertTrue(read(cfg("HOST_n2_inst1.cfg")).startsWith("INSTANCE=inst1\nSECTION=KN2_INSTANCE\nKN2_INST_NAME=inst19\n"));
	}

	/** Enabled state of Back, Next and Home. */
	private static String buttons(KinConfigDialog dialog) throws Exception {
		// Order is Back, Next, Home, so "[false, true, false]" means only Next is enabled.
		return edt(() -> Arrays.toString(new boolean[] { find(dialog, "BACK_BUTTON").isEnabled(),
				find(dialog, "NEXT_BUTTON").isEnabled(), find(dialog, "GOHOME_BUTTON").isEnabled() }));
	}
}
