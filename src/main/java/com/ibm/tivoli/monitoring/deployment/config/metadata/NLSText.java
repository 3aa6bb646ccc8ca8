package com.ibm.tivoli.monitoring.deployment.config.metadata;

/**
 * A text of the descriptor: its message key and message class, and the descriptor's own text.
 */
public class NLSText {

    private String m_msgKey;

    private String m_msgClassName;

    private String m_defaultText;

    public NLSText(String msgKey, String msgClassName, String defaultText) {
        m_msgKey = msgKey;
        m_msgClassName = msgClassName;
        m_defaultText = defaultText;
    }

    public String getMsgKey() {
        return m_msgKey;
    }

    public String getMsgClassName() {
        return m_msgClassName;
    }

    public String getDefaultText() {
        return m_defaultText;
    }
}
