/*
 * Builds the command-line tree node for one agent: it loads the agent's schema from a descriptor
 * file, works out which of up to three configuration file names holds the data, and reads that
 * configuration into InstanceNode children. When m_cfgFileL is missing, the constructor renames an
 * existing m_cfgFile or m_cfgFileU onto it and, outside Windows, symlinks the other names to it,
 * so reads and writes go through m_cfgFileL. A driver then acts on the node through run. After
 * that, prepareForWrite copies the children back into m_config, and the result is written through
 * XaInvoker or the formatter. Construction must finish before run, which relies on m_config,
 * m_instList and the three names.
 */
package com.ibm.tivoli.monitoring.install.cmdline;

import com.ibm.tivoli.monitoring.deployment.config.AgentConfig;
import com.ibm.tivoli.monitoring.deployment.config.AgentConfigParserException;
import com.ibm.tivoli.monitoring.deployment.config.InstanceConfig;
import com.ibm.tivoli.monitoring.deployment.config.XaInvoker;
import com.ibm.tivoli.monitoring.deployment.config.metadata.Agent;
import com.ibm.tivoli.monitoring.deployment.config.metadata.AgentFactory;
import com.ibm.tivoli.monitoring.deployment.config.metadata.DeploymentDescriptorException;
import com.ibm.tivoli.monitoring.deployment.config.metadata.Section;
import com.ibm.tivoli.monitoring.install.AgentConfigFormatter;
import com.ibm.tivoli.monitoring.install.utils.ras.RAS;
import com.ibm.tivoli.monitoring.install.utils.ras.RASLevel;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

/**
 * Holds the parsed schema, the configuration and the InstanceNode children. At write time
 * m_instList, not m_config, decides which instances are saved.
 */
public class AgentNode extends AbsNode {

    private AgentConfig m_config;

    private Agent m_schema;

    /**
     * Set to true only when none of the configuration files existed at construction.
     */
    private boolean m_isCreated;

    private String m_descFile;

    /**
     * Raw list whose elements are always InstanceNode objects.
     */
    private ArrayList m_instList = new ArrayList();

    /**
     * The three names come, in order, from the ";"-separated cfgFiles argument, without the ".cfg"
     * postfix. A part that is absent holds "UNKNOWN".
     */
    private String m_cfgFileL;

    private String m_cfgFileU;

    private String m_cfgFile;

    private String m_prodCode = "";

    /**
     * Used only when the loaded configuration has no instances. It is null unless the six-argument
     * constructor set it.
     */
    private String m_Inst = null;

    /**
     * Appended to the bare names wherever the file system is used directly, that is moveFile,
     * linkFile and File checks.
     */
    private String POSTFIX = ".cfg";

    private String m_productArch;

    private String myDelimiter;

    private String myunknown;

    private AgentConfigFormatter m_formatter;

    /**
     * Loads the configuration file.
     */
    AgentNode(AgentConfigFormatter formatter, String descFile, String cfgFiles, String prodArch)
            throws DeploymentDescriptorException, FileNotFoundException, IOException,
            AgentConfigParserException {
        // no product code is given: it stays ""
        setProductArch(prodArch);
        AgentNodeConstructor(formatter, descFile, cfgFiles, m_prodCode);
    }

    /**
     * Loads the configuration file for the specified product.
     */
    AgentNode(AgentConfigFormatter formatter, String descFile, String cfgFiles, String prodArch, String prodCode)
            throws DeploymentDescriptorException, FileNotFoundException, IOException,
            AgentConfigParserException {

        setProductArch(prodArch);
        setProductCode(prodCode);

        AgentNodeConstructor(formatter, descFile, cfgFiles, prodCode);
    }

    /**
     * Loads the configuration file for the specified product.
     */
    AgentNode(AgentConfigFormatter formatter, String descFile, String cfgFiles, String prodArch, String prodCode, String instName)
            throws DeploymentDescriptorException, FileNotFoundException, IOException,
            AgentConfigParserException {

        setProductArch(prodArch);
        setProductCode(prodCode);
        // The setters run before AgentNodeConstructor because it reads m_prodCode, m_productArch
        // and the instance name.
        setInstanceName(instName);

        AgentNodeConstructor(formatter, descFile, cfgFiles, prodCode);
    }

    /**
     * Shared body of all three constructors. The order is: parse the names, load the schema,
     * reconcile the files, read the configuration, and build the children.
     */
    private void AgentNodeConstructor(AgentConfigFormatter formatter, String descFile, String cfgFiles, String prodCode)
            throws DeploymentDescriptorException, FileNotFoundException, IOException,
            AgentConfigParserException {
        RAS.entry(RASLevel.DEBUG_MID, new Object[] { formatter, descFile, cfgFiles });
        
        m_formatter = formatter;
        m_prodCode = prodCode;

        myDelimiter = ";";
        myunknown = "UNKNOWN";

        m_descFile = descFile;
              
        String[] myCfgs ={ myunknown, myunknown, myunknown };
        // The limit of 3 keeps any extra ";" in the last part. For example, "a;b" gives L=a, U=b
        // and cfg=UNKNOWN, while "a;b;c;d" gives cfg="c;d".
        String[] tmpCfgs = cfgFiles.split(myDelimiter, 3);
        for (int i = 0; i < tmpCfgs.length; i++) {
            myCfgs[i] = tmpCfgs[i];
        }
        m_cfgFileL = myCfgs[0];
        m_cfgFileU = myCfgs[1];
        m_cfgFile = myCfgs[2];
          
        // Try-with-resources closes the descriptor reader even if getAgent throws.
        try (FileReader descReader = new FileReader(m_descFile)) {
            m_schema = AgentFactory.getAgent(descReader);
        }
        m_config = new AgentConfig();
           
        // configExists becomes true once the m_cfgFileL file exists or has been made to exist. The
        // steps below try to reach that state, checking m_cfgFile before m_cfgFileU. checkExists
        // is given bare names, while moveFile and linkFile get the ".cfg" postfix appended.
        boolean configExists = false;
        if (m_formatter.checkExists(m_cfgFileL)) {
            configExists = true;
        }

        // m_cfgFile is tried before m_cfgFileU, so if both exist, m_cfgFile is the one renamed
        // onto m_cfgFileL.
        if (m_formatter.checkExists(m_cfgFile) && !configExists) {
            // moveFile logs and swallows its own errors, so success is judged only by the
            // existence check that follows.
            moveFile(m_cfgFile + getPostFix(), m_cfgFileL + getPostFix());
            if (m_formatter.checkExists(m_cfgFileL)) {
                configExists = true;
            } else {
                RAS.traceText(RASLevel.LOG_INFO, "Failed to rename " + m_cfgFile + " to " + m_cfgFileL);
                throw new IOException("Failed to rename " + m_cfgFile + " to " + m_cfgFileL);               
            }  
        }
        
        if (m_formatter.checkExists(m_cfgFileU) && !configExists) {
            configExists = true;
            moveFile(m_cfgFileU + getPostFix(), m_cfgFileL + getPostFix());
            if (m_formatter.checkExists(m_cfgFileL)) {
                configExists = true;
            } else {
                RAS.traceText(RASLevel.LOG_INFO, "Failed to rename " + m_cfgFileU + " to " + m_cfgFileL);
                throw new IOException("Failed to rename " + m_cfgFileU + " to " + m_cfgFileL);               
            }    
        }
        
        if (configExists) {
            // Create symbolic links on non-Windows systems
            if (!m_formatter.checkExists(m_cfgFile) && !m_cfgFile.equals(myunknown)) {
                // On Windows no link is attempted, so the check below throws unless that file
                // already exists.
                if (!(System.getProperty("os.name").toLowerCase(Locale.ENGLISH).startsWith("win"))) {
                    linkFile(m_cfgFileL + getPostFix(), m_cfgFile + getPostFix());
                }
                if (!m_formatter.checkExists(m_cfgFile)) {
                    RAS.traceText(RASLevel.LOG_INFO, "Failed to create symbolic link" + m_cfgFile);
                    throw new IOException("Failed to create symbolic link" + m_cfgFile);
                }
            }
            if (!m_formatter.checkExists(m_cfgFileU) && !m_cfgFileU.equals(myunknown)) {
                if (!(System.getProperty("os.name").toLowerCase(Locale.ENGLISH).startsWith("win"))) {
                    linkFile(m_cfgFileL + getPostFix(), m_cfgFileU + getPostFix());
                }
                if (!m_formatter.checkExists(m_cfgFileU)) {
                    RAS.traceText(RASLevel.LOG_INFO, "Failed to create symbolic link" + m_cfgFileU);
                    throw new IOException("Failed to create symbolic link" + m_cfgFileU);
                }
            }
        } else {
            // No file was found under any name, so m_config stays empty apart from what XaInvoker
            // may supply.
            m_isCreated = true;
        }
        
        boolean isCustomXA = false;
        boolean forLocal = false;
        XaInvoker xaInvoker = new XaInvoker();
        // If either query throws, the exception is logged and both flags stay false, which routes
        // reading to the formatter.
        try {
            isCustomXA = xaInvoker.isCustomXaExist(m_cfgFileL, m_prodCode, m_productArch);
            forLocal = xaInvoker.isXAforLocal(m_prodCode);
        } catch (Exception e) {
            RAS.exception(e);
        }
        if (isCustomXA && forLocal) {
            // Custom XA handling is used only when both the file check and the local check pass.
            // The same test decides the write path in run.
            xaInvoker.getConfig(m_cfgFileL, m_prodCode, null, m_config);
        } else {
            // m_cfgFileL is preferred and m_cfgFileU is the fallback. If neither exists, nothing
            // is read.
            if (m_formatter.checkExists(m_cfgFileL)) {
                m_formatter.readFrom(m_cfgFileL, m_config);
            } else if (!m_cfgFileU.equals(myunknown) && m_formatter.checkExists(m_cfgFileU)) {
                m_formatter.readFrom(m_cfgFileU, m_config);
            }
        }

        /*
         * For each instance in the config file, create an InstanceNode.
         */
        ArrayList<InstanceConfig> instances = m_config.getInstances();
        // An empty configuration still gets one InstanceNode, so a driver always has an instance
        // to work on.
        if (instances.size() == 0) {
            // No instance in the config file: add one under the configured
            // instance name.
            addInstance(getInstanceName());
        } else {
            for (int i = 0; i < instances.size(); i++) {
                m_instList.add(new InstanceNode(this, instances.get(i)));
            }
        }
        RAS.exit(RASLevel.DEBUG_MID);
    }

    /**
     * Create a new <code>InstanceNode</code> that is referenced by this
     * <code>AgentNode</code> .
     */
    InstanceNode addInstance(String instanceName) {
        RAS.entry(RASLevel.DEBUG_MID, instanceName);

        // The node is registered in m_instList, so prepareForWrite will include it in the saved
        // configuration.
        InstanceNode instance = new InstanceNode(this, instanceName);
        m_instList.add(instance);

        RAS.exit(RASLevel.DEBUG_MID);
        return instance;
    }

    /**
     * Get the <code>Section</code> schema for the specified section name.
     */
    Section getSectionSchema(String sectionName) {
        RAS.entry(RASLevel.DEBUG_MID, sectionName);

        // Linear search over the unfiltered sections. The first exact, case-sensitive name match
        // wins.
        Section[] sections = m_schema.getSectionsNoFilter();
        for (int i = 0; i < sections.length; i++) {
            Section section = sections[i];
            if (section.getName().equals(sectionName)) {
                RAS.exit(RASLevel.DEBUG_MID, section);
                return section;
            }
        }
        // An unknown name is logged and then thrown as an unchecked exception to the caller.
        IllegalArgumentException e = new IllegalArgumentException("Unknown section name: "
                + sectionName);
        RAS.exception(e);
        throw e;
    }

    /**
     * Do what the specified driver tells you to do on this node.
     */
    void invokeDriver(AbsDriver driver) throws CmdLineException {
        // Double dispatch: the driver picks its agent-specific handling through onAgent.
        driver.onAgent(this);
    }

    /**
     * Get the agent configuration that is associated with this node.
     */
    AgentConfig getConfig() {
        return m_config;
    }

    /**
     * Gets the <code>ArrayList</code> list that contains all configured
     * instances of <code>InstanceNode</code> .
     */
    ArrayList getInstList() {
        return m_instList;
    }

    /**
     * Gets the agent schema.
     */
    Agent getSchema() {
        return m_schema;
    }

    void run(AbsDriver driver) throws CmdLineException, FileNotFoundException, IOException {
        RAS.entry(RASLevel.DEBUG_MID);

        // The driver runs before saving, so its changes to the instances are part of what gets
        // written.
        invokeDriver(driver);

        // Write failures are logged and rethrown; the links are then left as they are.
        try {
            XaInvoker xaInvoker = new XaInvoker();
            boolean isCustomXA = xaInvoker.isCustomXaExist(m_cfgFileL, m_prodCode, m_productArch);
            boolean forLocal = xaInvoker.isXAforLocal(m_prodCode);
            if (isCustomXA && forLocal) {
                // prepareForWrite is evaluated inside each branch, so the instance list is rebuilt
                // from the children on either path.
                xaInvoker.putConfig(m_cfgFileL, m_prodCode, null, prepareForWrite());
            } else {
                m_formatter.writeTo(m_cfgFileL, prepareForWrite());
            }
        } catch (Exception e) {
            // Any write failure is logged, the exit trace is closed, and the exception is
            // rethrown, so the linking below never runs.
            RAS.exception(e);
            RAS.exit(RASLevel.DEBUG_MID);
            throw e;
        }

        // Windows: skip creating symbolic links
        if (!(System.getProperty("os.name").toLowerCase(Locale.ENGLISH).startsWith("win"))) {
            
            // Create symbolic link
            if (!m_cfgFileU.equals(myunknown) && (new File(m_cfgFileL + getPostFix())).exists()) {
                // Unlike the constructor, a link failure here is only traced at DEBUG_MAX and does
                // not throw.
                linkFile(m_cfgFileL + getPostFix(), m_cfgFileU + getPostFix());
            }
            if (!(new File(m_cfgFileU + getPostFix())).exists()) {
                RAS.traceText(RASLevel.DEBUG_MAX, "Failed to create symbolic link" + m_cfgFileU + ".cfg");
            }
            if (!m_cfgFile.equals(myunknown) && (new File(m_cfgFileL + getPostFix())).exists()) {
                linkFile(m_cfgFileL + getPostFix(), m_cfgFile + getPostFix());
            }
            if (!(new File(m_cfgFile + getPostFix())).exists()) {
                RAS.traceText(RASLevel.DEBUG_MAX, "Failed to create symbolic link" + m_cfgFile + ".cfg");
            }

        }
        RAS.exit(RASLevel.DEBUG_MID);
    }

    private AgentConfig prepareForWrite() throws CmdLineException {
        RAS.entry(RASLevel.DEBUG_MID);

        // The instance list is cleared first, so instances removed from m_instList are dropped.
        // The rest are re-added in m_instList order after each node prepares its own config.
        m_config.getInstances().clear();
        for (Iterator i = m_instList.iterator(); i.hasNext();) {
            InstanceNode instNode = (InstanceNode) i.next();
            instNode.prepareForWrite();
            m_config.getInstances().add(instNode.getConfig());
        }

        RAS.exit(RASLevel.DEBUG_MID);
        return m_config;
    }

    public void setProductArch(String arch) {
        m_productArch = arch;
    }

    public String getProductArch() {
        return m_productArch;
    }

    public void setProductCode(String prodCode) {
        m_prodCode = prodCode;
    }

    public String getProductCode() {
        return m_prodCode;
    }

    public void setInstanceName(String instName) {
        m_Inst = instName;
    }

    public String getInstanceName() {
        return m_Inst;
    }

    public String getPostFix() {
        return POSTFIX;
    }

    private void moveFile(String from, String to) {
        try {
            // REPLACE_EXISTING overwrites any file at the destination. Errors are logged, not
            // thrown, so callers must verify the result.
            Files.move(Paths.get(from), Paths.get(to), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException | RuntimeException e) {
            RAS.exception(e);
        }
    }

    private void linkFile(String target, String link) {
        try {
            Path linkPath = Paths.get(link);
            // An existing link or file at the link path is removed first, because
            // createSymbolicLink fails if the path already exists. Errors are logged, not thrown.
            Files.deleteIfExists(linkPath);
            Files.createSymbolicLink(linkPath, Paths.get(target));
        } catch (IOException | RuntimeException e) {
            RAS.exception(e);
        }
    }
}
