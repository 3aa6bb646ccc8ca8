package com.ibm.tivoli.monitoring.install.utils.ras;

import java.util.logging.Level;

/**
 * Trace levels of RAS and the java.util.logging level each one writes at.
 */
public enum RASLevel {
    DEBUG_MIN(Level.FINE), DEBUG_MID(Level.FINER), DEBUG_MAX(Level.FINEST), LOG_INFO(Level.INFO);

    private final Level m_level;

    RASLevel(Level level) {
        m_level = level;
    }

    Level getLevel() {
        return m_level;
    }
}
