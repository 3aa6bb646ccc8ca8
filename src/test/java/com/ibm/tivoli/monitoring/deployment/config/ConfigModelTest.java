/*
 * Checks the descriptor parser, condition matching in the DataPool and the .cfg round trip of
 * DefaultAgentConfigFormatter, including the line-numbered parse errors.
 */
package com.ibm.tivoli.monitoring.deployment.config;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.tivoli.monitoring.deployment.config.metadata.Agent;
import com.ibm.tivoli.monitoring.deployment.config.metadata.AgentFactory;
import com.ibm.tivoli.monitoring.deployment.config.metadata.Condition;
import com.ibm.tivoli.monitoring.deployment.config.metadata.DeploymentDescriptorException;
import com.ibm.tivoli.monitoring.deployment.config.ui.uiext.DataPool;
import com.ibm.tivoli.monitoring.install.AgentConfigFormatter;
import com.ibm.tivoli.monitoring.install.DefaultAgentConfigFormatter;

import java.io.File;
import java.io.FileReader;
import java.io.StringReader;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigModelTest {

	@TempDir
	File dir;

	@Test
	void descriptorThatIsNotWellFormedNamesItsLine() {
		DeploymentDescriptorException e = assertThrows(DeploymentDescriptorException.class,
				() -> AgentFactory.getAgent(new StringReader("<agent>\n<section name='a'>\n</agent>")));
		assertEquals(1, e.getErrors().length);
		assertTrue(e.getErrors()[0].startsWith("Line 3: "), e.getErrors()[0]);
	}

	@Test
	void conditionMatchesOnlyWithTheConditionItDependsOn() throws Exception {
		Agent agent = AgentFactory.getAgent(new FileReader("stubs/descriptors/n2_dd_060000000.xml"));
		Condition[] all = agent.getConditions();
		// DataPool is static, so it is cleared before and after to keep values from other tests
		// out.
		DataPool.clear();
		DataPool.put("KN2_SSL", "Y");
		// remoteSsl fails on KN2_SSL alone and holds only once KN2_MODE is remote as well.
		assertFalse(DataPool.isConditionMatch("remoteSsl", all));
		DataPool.put("KN2_MODE", "remote");
		assertTrue(DataPool.isConditionMatch("remoteSsl", all));
		DataPool.put("KN2_SSL", null);
		assertFalse(DataPool.isConditionMatch(all[1], all));
		// A condition name that the descriptor lacks counts as a match.
		assertTrue(DataPool.isConditionMatch("unknown", all));
		DataPool.clear();
	}

	@Test
	void cfgFileRoundTripsInstancesAndNamesTheLineOfAProblem() throws Exception {
		AgentConfigFormatter formatter = DefaultAgentConfigFormatter.newInstance();
		// Only the config dir matters here, so "h_n2" resolves to <dir>/h_n2.cfg.
		formatter.setContext(new AgentConfigFormatter.Context() {
			public String getConfigDir() {
				return dir.getPath();
			}

			public String getHostName() {
				return "h";
			}

			public String getProdCode() {
				return "n2";
			}
		});
		AgentConfig config = new AgentConfig();
		for (String name : new String[] { "", "inst1", "inst2" }) {
			InstanceConfig instance = new InstanceConfig(name);
			// The value contains '=' and a trailing blank, which shows that the reader splits at
			// the first '=' and keeps the value untrimmed. K2 covers an empty value.
			instance.getSection("S1").put("K1", "value = " + name + " ");
			instance.getSection("S2").put("K2", "");
			config.getInstances().add(instance);
		}
		formatter.writeTo("h_n2", config);
		String written = new String(Files.readAllBytes(new File(dir, "h_n2.cfg").toPath()), "UTF-8");
		assertTrue(written.startsWith("INSTANCE=\nSECTION=S1\nK1=value =  \nSECTION=S2\nK2=\nINSTANCE=inst1\n"), written);

		// The comment and blank line are skipped on reading, so writing the read config again must
		// give exactly the first text.
		Files.write(new File(dir, "h_n2.cfg").toPath(), ("# comment\n\n" + written).getBytes("UTF-8"));
		AgentConfig read = new AgentConfig();
		formatter.readFrom("h_n2", read);
		StringBuffer again = new StringBuffer();
		new ConfigWriter().writeStream(again, read);
		assertEquals(written, again.toString());

		String[] bad = { "SECTION=S1\n", "INSTANCE=\nK1=v\n", "INSTANCE=\nSECTION=S1\n\nno value\n" };
		String[] expected = { ", line 1: SECTION before INSTANCE", ", line 2: property before SECTION", ", line 4: no '='" };
		for (int i = 0; i < bad.length; i++) {
			Files.write(new File(dir, "bad.cfg").toPath(), bad[i].getBytes("UTF-8"));
			AgentConfigParserException e = assertThrows(AgentConfigParserException.class,
					() -> formatter.readFrom("bad", new AgentConfig()));
			assertEquals(new File(dir, "bad.cfg") + expected[i], e.getMessage());
		}
	}
}
