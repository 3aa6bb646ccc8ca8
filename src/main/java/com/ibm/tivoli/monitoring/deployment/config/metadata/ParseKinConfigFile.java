package com.ibm.tivoli.monitoring.deployment.config.metadata;

import com.ibm.tivoli.monitoring.install.utils.ras.RAS;
import com.ibm.tivoli.monitoring.install.utils.ras.RASLevel;

import java.io.FileReader;
import java.io.Reader;

/**
 * Tells a new descriptor (version 2 or more) from an old one.
 */
public class ParseKinConfigFile {

    private boolean m_newVersion;

    /**
     * Reads the version of the descriptor. A descriptor that can not be read counts as old; its
     * problems are reported when the agent is read.
     */
    public void parse(String file) {
        RAS.entry(RASLevel.DEBUG_MID, file);
        try (Reader reader = new FileReader(file)) {
            String version = AgentFactory.parse(reader).getAttribute("version").trim();
            m_newVersion = version.length() > 0 && Double.parseDouble(version) >= 2;
        } catch (Exception e) {
            RAS.exception(e);
        }
        RAS.exit(RASLevel.DEBUG_MID, m_newVersion);
    }

    public boolean isNewVersion() {
        return m_newVersion;
    }
}
