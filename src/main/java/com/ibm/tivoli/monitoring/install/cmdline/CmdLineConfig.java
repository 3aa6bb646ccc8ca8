/*
 * Runs a terminal dialogue that fills in an agent's configuration and saves it. run checks the
 * options and derives the product code, the descriptor path and the candidate .cfg names. It then
 * builds an AgentNode and hands it a CmdLineConfig as the driver. The walk inherited from
 * AbsDriver visits instances, sections and properties: onSection shows a section only when its
 * condition holds, and onProperty stores each answer both in the node and in the DataPool, so
 * earlier answers decide which later sections are asked. Any exception becomes exit code 1 with
 * its message printed.
 */
package com.ibm.tivoli.monitoring.install.cmdline;

import com.ibm.tivoli.monitoring.deployment.config.metadata.Property;
import com.ibm.tivoli.monitoring.deployment.config.metadata.Section;
import com.ibm.tivoli.monitoring.deployment.config.ui.uiext.DataPool;
import com.ibm.tivoli.monitoring.install.DefaultAgentConfigFormatter;
import com.ibm.tivoli.monitoring.install.nls.in.Messages;
import com.ibm.tivoli.monitoring.install.utils.ras.RAS;
import com.ibm.tivoli.monitoring.install.utils.ras.RASLevel;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.text.MessageFormat;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Configures an agent on the terminal:
 * -P&lt;product code&gt; -C&lt;config dir&gt; [-D&lt;descriptor dir&gt;] [-V&lt;version&gt;] [-I&lt;instance&gt;] [-A&lt;arch&gt;].
 * Asks for every property of every instance and section, then writes the .cfg file.
 */
public class CmdLineConfig extends AbsDriver {

    private BufferedReader m_in;

    private PrintStream m_out;

    private String m_arch;

    CmdLineConfig(BufferedReader in, PrintStream out, String arch) {
        m_in = in;
        m_out = out;
        m_arch = arch;
    }

    public static void main(String[] args) {
        System.exit(run(args, new BufferedReader(new InputStreamReader(System.in)), System.out));
    }

    /** Runs the configuration; returns the exit code: 0 done, 1 failed, 2 invalid command line. */
    static int run(String[] args, BufferedReader in, PrintStream out) {
        RAS.entry(RASLevel.DEBUG_MID, (Object[]) args);
        String prodCode = getParam(args, "-P", null);
        String configDir = getParam(args, "-C", null);
        if (prodCode == null || configDir == null) {
            out.println("Invalid command line: missing command line argument: " + (prodCode == null ? "-P" : "-C"));
            RAS.exit(RASLevel.DEBUG_MID, 2);
            return 2;
        }
        String instance = getParam(args, "-I", "");
        String arch = getParam(args, "-A", null);
        // the product code is the last two characters, in lower case
        prodCode = prodCode.substring(Math.max(0, prodCode.length() - 2)).toLowerCase(Locale.ENGLISH);
        // Example: -PKN2 gives n2, and with no -D or -V the descriptor is
        // <configDir>/n2_dd_060000000.xml.
        String descFile = getParam(args, "-D", configDir) + File.separator
                + MessageFormat.format("{0}_dd_{1}.xml", prodCode, getParam(args, "-V", "060000000"));
        try {
            String host = Utils.getHostName();
            // lower-case, upper-case and as-given host name; AgentNode.run would replace a file
            // named twice by a link to itself
            Set<String> cfgFiles = new LinkedHashSet<String>();
            // The LinkedHashSet keeps this order and drops repeats. Host MyHost with -Iinst1 gives
            // <dir>/myhost_n2_inst1, <dir>/MYHOST_n2_inst1 and <dir>/MyHost_n2_inst1 joined by
            // ';', while an all lower-case host yields two entries.
            for (String name : new String[] { host.toLowerCase(), host.toUpperCase(), host }) {
                cfgFiles.add(new File(configDir, name + "_" + prodCode + (instance.length() > 0 ? "_" + instance : ""))
                        .getAbsolutePath());
            }
            AgentNode agent = new AgentNode(DefaultAgentConfigFormatter.newInstance(), descFile,
                    String.join(";", cfgFiles), arch, prodCode, instance);
            agent.run(new CmdLineConfig(in, out, arch));
        } catch (Exception e) {
            RAS.exception(e);
            out.println(e.getMessage());
            RAS.exit(RASLevel.DEBUG_MID, 1);
            return 1;
        }
        RAS.exit(RASLevel.DEBUG_MID, 0);
        return 0;
    }

    /**
     * Returns the rest of the first argument that starts with the option, so "-PKN2" gives "KN2"
     * for "-P". A bare "-P" gives the empty string, and any later argument with the same option is
     * ignored.
     */
    private static String getParam(String[] args, String option, String defaultValue) {
        for (String arg : args) {
            if (arg.startsWith(option)) {
                return arg.substring(option.length());
            }
        }
        return defaultValue;
    }

    void onInstance(InstanceNode instance) throws CmdLineException {
        m_out.println(MessageFormat.format(Messages.getString("CMD_INSTANCE"), instance.getConfig().getName()));
        super.onInstance(instance);
    }

    /** A section whose condition does not hold is skipped. */
    void onSection(SectionNode section) throws CmdLineException {
        Section schema = section.getSchema();
        // The condition is checked against the DataPool, which already holds the instance's loaded
        // values and every answer given so far.
        if (DataPool.isConditionMatch(schema.getCondition(), section.getInst().getAgent().getSchema().getConditions())) {
            m_out.println("-- " + schema.getLabel().getDefaultText() + " --");
            super.onSection(section);
        }
    }

    /**
     * Asks "label [value]: " until a required property has a value; empty input keeps the value.
     */
    void onProperty(PropertyNode property) throws CmdLineException {
        // A property that does not apply to the -A arch is neither asked nor updated, so it keeps
        // its loaded value.
        if (!property.appliesOnArchType(m_arch)) {
            return;
        }
        Property schema = property.getSchema();
        String value = property.getValue();
        do {
            boolean hasValue = value != null && value.length() > 0;
            // A stored password is shown masked, yet an empty answer still keeps it.
            String shown = !hasValue ? "" : schema.getType() == Property.TYPE_PASSWORD ? "********" : value;
            m_out.print(schema.getLabel().getDefaultText() + " [" + shown + "]: ");
            m_out.flush();
            String line;
            try {
                line = m_in.readLine();
            } catch (IOException e) {
                throw new CmdLineException(e.toString());
            }
            // A null line means the input has ended, and the whole run aborts rather than leave
            // the property unanswered.
            if (line == null) {
                throw new CmdLineException(Messages.getString("CMD_END_OF_INPUT"));
            }
            if (line.length() > 0) {
                value = line;
            }
        } while (schema.isRequired() && (value == null || value.length() == 0));
        property.setValue(value);
        // Putting the answer in the DataPool lets the conditions of later sections see it.
        DataPool.put(property.getKey(), value);
    }
}
