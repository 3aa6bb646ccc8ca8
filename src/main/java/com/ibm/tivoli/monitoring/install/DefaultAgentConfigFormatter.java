/*
 * Maps a configuration name to a .cfg file and moves an AgentConfig between that file and memory.
 * readFrom parses the file line by line into instances, and each instance holds named sections of
 * key/value pairs. writeTo lets ConfigWriter render the whole config and writes it out as UTF-8.
 * Both methods go through getFile, so setContext must come first for bare names to land in the
 * config dir; without a context, bare names resolve against the working directory.
 */
package com.ibm.tivoli.monitoring.install;

import com.ibm.tivoli.monitoring.deployment.config.AgentConfig;
import com.ibm.tivoli.monitoring.deployment.config.AgentConfigParserException;
import com.ibm.tivoli.monitoring.deployment.config.ConfigWriter;
import com.ibm.tivoli.monitoring.deployment.config.InstanceConfig;
import com.ibm.tivoli.monitoring.install.utils.ras.RAS;
import com.ibm.tivoli.monitoring.install.utils.ras.RASLevel;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

/**
 * Reads and writes the &lt;name&gt;.cfg files. A name without a folder lies in the context's config
 * dir.
 */
public class DefaultAgentConfigFormatter implements AgentConfigFormatter {

    private Context m_context;

    public static AgentConfigFormatter newInstance() {
        return new DefaultAgentConfigFormatter();
    }

    public void setContext(Context context) {
        m_context = context;
    }

    public boolean checkExists(String name) {
        return getFile(name).exists();
    }

    public void readFrom(String name, AgentConfig config) throws IOException, AgentConfigParserException {
        RAS.entry(RASLevel.DEBUG_MID, name);
        File file = getFile(name);
        try (BufferedReader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            // These two track the current position. INSTANCE resets section to null, so each new
            // instance needs its own SECTION line before any property.
            InstanceConfig instance = null;
            Map<String, String> section = null;
            String line;
            // lineNo counts every physical line, blank and comment lines included, so a message
            // names the line an editor shows.
            for (int lineNo = 1; (line = reader.readLine()) != null; lineNo++) {
                if (line.trim().length() == 0 || line.trim().startsWith("#")) {
                    continue;
                }
                int equals = line.indexOf('=');
                // Only the key is trimmed and the value keeps its blanks, so "K1=value =  " reads
                // back as "value =  ". With no '=', equals is -1 and value is the whole line, but
                // key stays null and the line is rejected.
                String key = equals < 0 ? null : line.substring(0, equals).trim();
                String value = line.substring(equals + 1);
                String problem = null;
                if (key == null) {
                    problem = "no '='";
                } else if (key.equals("INSTANCE")) {
                    instance = new InstanceConfig(value.trim());
                    config.getInstances().add(instance);
                    section = null;
                } else if (key.equals("SECTION")) {
                    if (instance == null) {
                        problem = "SECTION before INSTANCE";
                    } else {
                        section = instance.getSection(value.trim());
                    }
                } else if (section == null) {
                    problem = "property before SECTION";
                } else {
                    section.put(key, value);
                }
                if (problem != null) {
                    // The first bad line stops the parse, and instances already added stay in
                    // config.
                    AgentConfigParserException e = new AgentConfigParserException(file + ", line " + lineNo + ": " + problem);
                    RAS.exception(e);
                    throw e;
                }
            }
        }
        RAS.exit(RASLevel.DEBUG_MID);
    }

    public void writeTo(String name, AgentConfig config) throws IOException {
        RAS.entry(RASLevel.DEBUG_MID, name);
        StringBuffer buf = new StringBuffer();
        new ConfigWriter().writeStream(buf, config);
        // Files.write creates or truncates the file. A missing parent directory makes it throw
        // instead.
        Files.write(getFile(name).toPath(), buf.toString().getBytes(StandardCharsets.UTF_8));
        RAS.exit(RASLevel.DEBUG_MID);
    }

    private File getFile(String name) {
        // Example: "h_n2" has no folder, so with a context it becomes <configDir>/h_n2.cfg, while
        // "/tmp/h_n2" keeps its folder as /tmp/h_n2.cfg.
        File file = new File(name + ".cfg");
        if (file.getParent() == null && m_context != null) {
            file = new File(m_context.getConfigDir(), file.getPath());
        }
        return file;
    }
}
