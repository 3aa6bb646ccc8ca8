package com.ibm.tivoli.monitoring.install.cmdline;

import candle.kjr.util.CRYPTO;
import candle.kjr.util.CryptoFailedException;

import com.ibm.tivoli.monitoring.deployment.config.metadata.Condition;
import com.ibm.tivoli.monitoring.deployment.config.metadata.Property;
import com.ibm.tivoli.monitoring.deployment.config.ui.uiext.DataPool;
import com.ibm.tivoli.monitoring.install.utils.ras.RAS;
import com.ibm.tivoli.monitoring.install.utils.ras.RASLevel;

import java.io.UnsupportedEncodingException;

/**
 * This class decorates an input property for remote deployment, it delegates the property which comes from read template files
 */
public class PropertyNode extends AbsNode {
	private SectionNode m_section;
	private Property m_schema;
	// value in current installation input node
	private String m_value;

	private final String KEY = "KDY_DPLY"; //$NON-NLS-1$
    private String original_value;

	public PropertyNode(SectionNode section, Property schema, String deployValue) {
		RAS.entry(RASLevel.DEBUG_MID);

		m_section = section;
		m_schema = schema;
		m_value = deployValue;

		// a password property's value is stored encrypted
		if ((schema.getType() == Property.TYPE_PASSWORD) && (m_value != null) && (m_value.length() > 0)) {
			try {
				if (m_value.indexOf("{DES:none:a}")>=0) {
					byte[] keyBytes = KEY.getBytes("UTF-8");
					m_value = new String(CRYPTO.decrypt(m_value, keyBytes));
				} else
					m_value = new String(CRYPTO.decrypt(m_value));
			} catch (UnsupportedEncodingException uee) {
				RAS.exception(uee);
				uee.printStackTrace(System.err);
			
			} catch (CryptoFailedException cfe) {
				RAS.exception(cfe);
				cfe.printStackTrace(System.err);
			}
		}

		if ((m_value == null) && (getDefaultValue() != null))
			setValue(getDefaultValue());
        
        original_value = getValue(); //save the origin values
        
		RAS.exit(RASLevel.DEBUG_MID);
	} // constructor

	String getDefaultValue() {
		if (m_schema.getDefaultValue() != null && m_schema.getDefaultValue().length() != 0) {
			return m_schema.getDefaultValue();
		}
		return null;
	} // getDefaultValue

	void setValue(String value) {
		m_value = value;
	} // setValue

	void invokeDriver(AbsDriver driver) throws CmdLineException {
		boolean bContinue = true;
		String propertyCond = getSchema().getCondition();
		if(propertyCond != null && propertyCond.trim().length() > 0) {
			// find out if the Condition is the one we need
			Condition tCond = null;
			Condition[] conditions = getSection().getInst().getAgent().getSchema().getConditions();
			for(int i = 0; i < conditions.length; i++) {
				Condition cond = conditions[i];
				if((cond != null) && (cond.getID().equals(propertyCond))) {
					tCond = cond;
				}
			}

			if(tCond != null) {
				bContinue = DataPool.isConditionMatch(tCond, conditions);
			}
		}
		if(bContinue) {
			driver.onProperty(this);
		}
	} // invokeDriver

	Property getSchema() {
		return m_schema;
	} // getSchema

	SectionNode getSection() {
		return m_section;
	} // getSection

	String getValue() {
		return m_value;
	} // getValue

	String getStoreValue() throws CmdLineException {
		RAS.entry(RASLevel.DEBUG_MID);

		String resultValue = m_value;

		if ((m_schema.getType() == Property.TYPE_PASSWORD) && (m_value != null) && (m_value.length() > 0)) {
			try {
				resultValue = CRYPTO.encrypt(m_value.getBytes("UTF-8"), "AES256", "default");
			} catch (UnsupportedEncodingException uee) {
				RAS.exception(uee);
				uee.printStackTrace(System.err);
				throw new CmdLineException(uee.toString());
			} catch (CryptoFailedException cfe) {
				RAS.exception(cfe);
				cfe.printStackTrace(System.err);
				throw new CmdLineException(cfe.toString());
			}
		}

		RAS.exit(RASLevel.DEBUG_MID, resultValue);
		return resultValue;
	} // getStoreValue

	String getKey() {
		return m_schema.getName();
	} // getKey
	
	/**
	 * determined whether this property relative section can runs of current arch
	 *  
	 * @param ar : tar file indicate arch
	 * @return						
	 *      true -- no supported platform list, or the arch is in the list
	 *      false - not matched
	 */
	public boolean appliesOnArchType(String ar) {
		RAS.entry(RASLevel.DEBUG_MID, ar);
        String[] archs = getSchema().getSupportedPlatforms();
        
	 	if (ar == null || archs == null || archs.length == 0) {
	        RAS.exit(RASLevel.DEBUG_MID, true);
	        return true;
	    }
        
        ar = ar.toLowerCase();
        if (ar.startsWith("wi"))
        	ar = "winnt";
        
	    // do not display if the current arch is not included in the arch list.
	    for (int i = 0; i < archs.length; i++) {
            if (ar.equals(archs[i])) {
                RAS.exit(RASLevel.DEBUG_MID, true);
                return true;
            } else if (archs[i].equals("windows") && ar.startsWith("wi")) {
                RAS.exit(RASLevel.DEBUG_MID, true);
                return true;
            } else if (archs[i].equals("unix") && ! ar.startsWith("wi")) {
                RAS.exit(RASLevel.DEBUG_MID, true);
                return true;
            }
        }
        RAS.exit(RASLevel.DEBUG_MID, false);
        return false;
    }

    public String getOrigValue() {
        return original_value;
    }

    public void setOrigValue(String originalValue) {
        this.original_value = originalValue;
    }
}
