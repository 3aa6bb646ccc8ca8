/*
 * Drives CmdLineConfig.run with scripted input and checks the exit code, the prompts and the saved
 * .cfg file. It then uses AgentNode directly for case-variant file names, for password decoding
 * and encryption, and for a custom configuration class. Input is a string of answer lines, one per
 * prompt. The descriptor comes from stubs/descriptors, and all files go into a temporary
 * directory.
 */
package com.ibm.tivoli.monitoring.install.cmdline;

import static org.junit.jupiter.api.Assertions.*;

import candle.kjr.util.CRYPTO;

import com.ibm.tivoli.monitoring.deployment.config.AgentConfig;
import com.ibm.tivoli.monitoring.deployment.config.InstanceConfig;
import com.ibm.tivoli.monitoring.deployment.config.metadata.AgentFactory;
import com.ibm.tivoli.monitoring.deployment.config.metadata.Property;
import com.ibm.tivoli.monitoring.install.DefaultAgentConfigFormatter;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class CmdLineConfigTest {

    static final String DESC = new File("stubs/descriptors").getAbsolutePath();

    static final String N2 = DESC + "/n2_dd_060000000.xml";

    @TempDir
    File dir;

    private String m_out;

    /**
     * Keeps the dialogue in m_out so that a failed assertion can show it; the PrintStream flushes
     * on each println.
     */
    private int run(String input, String... args) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int rc = CmdLineConfig.run(args, new BufferedReader(new StringReader(input)), new PrintStream(out, true));
        m_out = out.toString();
        return rc;
    }

    /**
     * Turns "host" into the local host name in lower case and "HOST" into it in upper case,
     * matching the names run builds.
     */
    private File cfg(String name) throws Exception {
        return new File(dir, name.replace("host", Utils.getHostName().toLowerCase()).replace("HOST",
                Utils.getHostName().toUpperCase()) + ".cfg");
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    private static String password(String cfg) throws Exception {
        // 13 is the length of "KN2_PASSWORD=", so value is the stored text after it. It must carry
        // the AES prefix before it is decrypted.
        String value = cfg.substring(cfg.indexOf("KN2_PASSWORD=") + 13).trim();
        assertTrue(value.startsWith("{AES256:default:"), value);
        return new String(CRYPTO.decrypt(value), "UTF-8");
    }

    @Test
    public void asksEveryPropertyAndWritesTheConfig() throws Exception {
        String[] args = { "-PKN2", "-C" + dir, "-D" + DESC, "-Iinst1" };
        // The answers in order are: keep inst1, local, an empty user that is asked again, bob and
        // pw1. The remote section is skipped because the mode is local.
        assertEquals(0, run("\nlocal\n\nbob\npw1\n", args), m_out);
        assertTrue(m_out.startsWith("== Instance: inst1 ==\n-- Instance --\nInstance name [inst1]: Mode (local or remote) [local]: "
                + "-- Login --\nUser []: User []: Password []: "), m_out);
        String saved = read(cfg("host_n2_inst1"));
        assertTrue(saved.contains("KN2_INST_NAME=inst1\nKN2_MODE=local\n") && saved.contains("KN2_USER=bob\n"), saved);
        assertEquals("pw1", password(saved));
        // The upper-case name must be a link to the lower-case file the run wrote.
        assertEquals(cfg("host_n2_inst1").toPath(), Files.readSymbolicLink(cfg("HOST_n2_inst1").toPath()));

        // the saved values are offered; the remote section is asked once its condition holds
        assertEquals(0, run("\nremote\nsrv\n\n\n\n\n", args), m_out);
        assertTrue(m_out.contains("Server host []: Port [1920]: Use SSL (Y or N) [N]: -- Login --\n"
                + "User [bob]: Password [********]: "), m_out);
        saved = read(cfg("host_n2_inst1"));
        assertTrue(saved.contains("KN2_HOST=srv\n"), saved);
        // The password survives being read back from its encrypted form and stored again.
        assertEquals("pw1", password(saved));
    }

    @Test
    public void badCommandLineAndEndOfInputFail() throws Exception {
        assertEquals(2, run("", "-Pn2"));
        assertEquals("Invalid command line: missing command line argument: -C\n", m_out);
        // With no -I the instance name is empty. The single empty line answers the first prompt,
        // and the next read hits the end of input.
        assertEquals(1, run("\n", "-Pn2", "-C" + dir, "-D" + DESC));
        assertTrue(m_out.endsWith("The input ended before the configuration was complete.\n"), m_out);
        assertFalse(cfg("host_n2").exists());
        // a config dir that is not there: the write fails and so does the run
        assertEquals(1, run("\nlocal\n\nbob\npw1\n", "-Pn2", "-C" + dir + "/missing", "-D" + DESC, "-Iinst1"));
        // The failed write reports the missing path, which run prints as its message.
        assertTrue(m_out.endsWith("/missing/" + cfg("host_n2_inst1").getName() + "\n"), m_out);
    }

    @Test
    public void agentNodeRenamesAnotherCaseToLowerCaseAndLinksItBack() throws Exception {
        String[] names = { dir + "/lower_n2", dir + "/UPPER_n2", dir + "/Given_n2" };
        // Passes 1 and 2 create only the UPPER or only the Given file. The config must come from
        // that file, the lower-case name must end up as a plain file and the other two names as
        // links to it. All three are removed before the next pass.
        for (int existing = 1; existing <= 2; existing++) {
            Files.write(new File(names[existing] + ".cfg").toPath(), ("INSTANCE=i" + existing + "\n").getBytes("UTF-8"));
            AgentNode agent = new AgentNode(DefaultAgentConfigFormatter.newInstance(), N2, String.join(";", names),
                    null, "n2", "");
            assertEquals("i" + existing, agent.getConfig().getInstances().get(0).getName());
            assertFalse(Files.isSymbolicLink(new File(names[0] + ".cfg").toPath()));
            for (int i = 1; i <= 2; i++) {
                assertEquals(new File(names[0] + ".cfg").toPath(), Files.readSymbolicLink(new File(names[i] + ".cfg").toPath()));
                new File(names[i] + ".cfg").delete();
            }
            new File(names[0] + ".cfg").delete();
        }
    }

    @Test
    public void passwordsAreReadFromAesAndDesAndStoredEncrypted() throws Exception {
        // Section 2, property 1 of the n2 descriptor, used here as the password property.
        Property schema = AgentFactory.getAgent(new FileReader(N2)).getSectionsNoFilter()[2].getProperties()[1];
        Cipher des = Cipher.getInstance("DES/ECB/PKCS5Padding");
        des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("KDY_DPLY".getBytes("UTF-8"), "DES"));
        // The same password in two forms: the AES form made by CRYPTO, and a DES/ECB form with its
        // own prefix. Both must decode to pw, and both must be stored in the AES form that
        // password() accepts.
        String[] stored = { CRYPTO.encrypt("pw".getBytes("UTF-8"), "AES256", "default"),
                "{DES:none:a}" + Base64.getEncoder().encodeToString(des.doFinal("pw".getBytes("UTF-8"))) };
        for (String value : stored) {
            // The node is built without a SectionNode; only the schema and the stored value take
            // part.
            PropertyNode node = new PropertyNode(null, schema, value);
            assertEquals("pw", node.getValue());
            assertEquals("pw", password("KN2_PASSWORD=" + node.getStoreValue()));
        }
    }

    /** The custom configuration class that src/test/resources/xa registers. */
    public static class Xa {
        /**
         * Static so that, after a run, the test can see which config putConfig was handed.
         */
        static AgentConfig s_put;

        public void getConfig(String cfgFile, String host, AgentConfig config) {
            config.getInstances().add(new InstanceConfig("fromXa"));
        }

        public void putConfig(String cfgFile, String host, AgentConfig config) {
            s_put = config;
        }
    }

    @Test
    public void customXaReadsAndWritesWhereItIsRegisteredForThisMachine() throws Exception {
        // Arch li6263 with product x9 selects Xa, so the config comes from it rather than from
        // h_x9.cfg.
        AgentNode agent = new AgentNode(DefaultAgentConfigFormatter.newInstance(), N2, dir + "/h_x9", "li6263", "x9", "");
        assertEquals("fromXa", ((InstanceNode) agent.getInstList().get(0)).getConfig().getName());
        // A driver that asks nothing still lets run write the config, which goes to Xa and leaves
        // no .cfg file.
        agent.run(new AbsDriver() {
            void onProperty(PropertyNode property) {
            }
        });
        assertSame(agent.getConfig(), Xa.s_put);
        assertFalse(new File(dir, "h_x9.cfg").exists());
        // no product code given: the arch is still the one that the XA check reads
        agent = new AgentNode(DefaultAgentConfigFormatter.newInstance(), N2, dir + "/h_x9", "li6263");
        assertEquals("li6263", agent.getProductArch());
        assertEquals("", agent.getProductCode());

        // another platform (x8) or not local (x7): the .cfg file
        for (String pc : new String[] { "x8", "x7" }) {
            Files.write(new File(dir, "h_" + pc + ".cfg").toPath(), "INSTANCE=fromFile\n".getBytes("UTF-8"));
            agent = new AgentNode(DefaultAgentConfigFormatter.newInstance(), N2, dir + "/h_" + pc, "li6263", pc, "");
            assertEquals("fromFile", agent.getConfig().getInstances().get(0).getName());
        }
    }
}
