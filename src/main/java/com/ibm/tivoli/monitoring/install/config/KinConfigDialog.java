/*
 * Collects the settings for one monitoring agent in a modal Swing dialog and saves them to that
 * agent's configuration file. The dialog builds the paths it needs from the product code, version,
 * directories, instance name and host name. runGui (or main, which parses the command line into
 * it) does the following in order: it creates the dialog, parses the descriptor to set
 * isNewVersion, asks for an instance on non-Windows systems, then calls DisplayPanels and shows
 * the dialog. The flat or tree panel it shows calls back into this class for the descriptor
 * schema, the current values and the localized text, with the descriptor and the language bundle
 * each loaded once. OK saves through the formatter or an XaInvoker. Cancel, closing and failures
 * set the static configCanceled flag, which main and windowClosed turn into an exit code.
 */
package com.ibm.tivoli.monitoring.install.config;

import candle.kjr.util.FixMessageFormat;

import com.ibm.tivoli.monitoring.deployment.config.AgentConfig;
import com.ibm.tivoli.monitoring.deployment.config.ConfigWriter;
import com.ibm.tivoli.monitoring.deployment.config.XaInvoker;
import com.ibm.tivoli.monitoring.deployment.config.metadata.Agent;
import com.ibm.tivoli.monitoring.deployment.config.metadata.AgentFactory;
import com.ibm.tivoli.monitoring.deployment.config.metadata.DeploymentDescriptorException;
import com.ibm.tivoli.monitoring.deployment.config.metadata.NLSText;
import com.ibm.tivoli.monitoring.deployment.config.metadata.ParseKinConfigFile;
import com.ibm.tivoli.monitoring.deployment.config.metadata.Section;
import com.ibm.tivoli.monitoring.deployment.config.ui.AgentConfigPanel;
import com.ibm.tivoli.monitoring.deployment.config.ui.AgentConfigPanelProvider;
import com.ibm.tivoli.monitoring.deployment.config.ui.ProviderException;
import com.ibm.tivoli.monitoring.deployment.config.ui.uiext.TreeAgentConfigPanel;
import com.ibm.tivoli.monitoring.deployment.config.ui.uiext.component.ValidationException;
import com.ibm.tivoli.monitoring.install.AgentConfigFormatter;
import com.ibm.tivoli.monitoring.install.DefaultAgentConfigFormatter;
import com.ibm.tivoli.monitoring.install.cmdline.Utils;
import com.ibm.tivoli.monitoring.install.nls.in.Messages;
import com.ibm.tivoli.monitoring.install.utils.ras.RAS;
import com.ibm.tivoli.monitoring.install.utils.ras.RASLevel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The panels are constructed with this dialog as their provider, so they call back into it for the
 * descriptor, the current values and the localized text.
 */
public class KinConfigDialog extends JDialog implements AgentConfigPanelProvider  {
	
	/**
	 * Default for the -V argument in main; it becomes the second argument of DD_FILE.
	 */
	private static final String DEFAULT_VRML = "060000000";
	
	/**
	 * Appended only to the paths in the ln commands in _onOkPressed; the formatter and the
	 * XaInvoker are given paths without it.
	 */
	private String POSTFIX = ".cfg";
	
	private Agent _agent;
	
	/**
	 * Set by runGui from ParseKinConfigFile before DisplayPanels runs; every branch uses it to
	 * choose between _panel and _newpanel, and only the chosen one is ever created.
	 */
	boolean isNewVersion=false;
	
	AgentConfigPanel _panel; 
	TreeAgentConfigPanel _newpanel;
	
	private ResourceBundle _bundle;
	private String _prodCode;
	private String _configPath;
    private String DescriptorFile;// descriptor xml
    private String ConfigurationFile;// configuration file
    /**
     * Configuration path built from the lower-case host name; _onOkPressed always saves to this
     * one.
     */
    private String ConfigurationFileL;
    private String ConfigurationFileU;
    /**
     * Base directory for the descriptor and for the language-pack lookup in loadBundle.
     */
    private String DescriptorPath;// base directory for descriptor and language packs
    private String PropertiesFile;
    /**
     * Either empty or the instance name with a leading underscore, such as "_inst1"; readers call
     * substring(1) to get the bare name back.
     */
    private String Instance;
    private String Vrml;
    /**
     * Static, so the value outlives the dialog that set it; it is read back through
     * getSelectedInstance after runGui returns.
     */
    private static String lastSelectedInstance = null;
    private String architectureType;
    
    /**
     * For example, prodCode "ux" and vrml "v1" give "ux_dd_v1.xml".
     */
    private static final String DD_FILE = "{0}_dd_{1}.xml";
    // properties file for language packs
    private static final String PROP_FILE = "{0}_dd.properties";
    // configuration file name
    private static final String CONFIG_FILE = "{0}_{1}{2}";
    
	private static final String KIN_TITLE = "KIN_TITLE";
	
    private static final String KIN_BT_OK = "KIN_BT_OK";
    
    // GoHome button 
    private static final String KIN_BT_HOME = "KIN_BT_HOME";
    private JButton _backButton;
    private JButton _nextButton;
    private JButton _goHomeButton;
    private AgentConfigFormatter _formatter;
    /**
     * Static and reset at the start of each runGui call. It is set by Cancel, by a confirmed
     * close, by a failure in runGui and when no instance is picked; main and windowClosed map it
     * to exit code 1.
     */
    static boolean configCanceled=false;
    /**
     * Passed to super in the constructor, so it only takes effect for dialogs constructed after
     * setParent is called.
     */
    private static Frame _parent=null;
    
    /**
     * Makes loadBundle try only once even when no properties file is found, so _bundle can stay
     * null and callers fall back to their defaults.
     */
    private boolean m_loadCalled=false;
    
    /**
     * Names a subdirectory of DescriptorPath that holds the language packs; loadBundle ignores it
     * if that directory is missing or unreadable.
     */
    public static final String LP_DIR_PROP = "com.ibm.tivoli.monitoring.install.langpackdir";
    
    /**
     * Set only by main; when true, windowClosed ends the JVM with the cancel-dependent exit code.
     */
    static boolean s_isMainCalled=false;
    
    
    /**
     * Works out every file path up front from its arguments. The configuration path comes in three
     * host-name variants: as returned, lower case and upper case. Any one of them may be the file
     * that exists on disk.
     */
    public KinConfigDialog(AgentConfigFormatter formatter, String vrml, String prodCode, String configDir, String descriptorDir, String instanceName)
    {
    	super(_parent, true);
    	RAS.entry(RASLevel.DEBUG_MID, new Object[] {formatter, vrml, prodCode, configDir, descriptorDir, instanceName});
    	 	_formatter = formatter;
    	 	
    	 	// the primary instance has no suffix on Windows
    	if ( instanceName!= null &&  instanceName.equals("Primary") && System.getProperty("os.name").toLowerCase(Locale.ENGLISH).startsWith("win"))
    	{
    		instanceName = "";
    	}
    	
    	Vrml = vrml;
    	// use the last two characters
    	if (prodCode.length() > 2)
    	{
    		prodCode = prodCode.substring(prodCode.length()-2, prodCode.length());
    	}
    	
        prodCode = prodCode.toLowerCase(Locale.ENGLISH);
        _prodCode = prodCode;
        _configPath = configDir;
        DescriptorPath = descriptorDir;
       	DescriptorFile = new StringBuffer()
       		.append(descriptorDir)
       		.append(File.separator)
       		.append(MessageFormat.format(DD_FILE, new String[]{prodCode, vrml})).toString();
    	PropertiesFile = MessageFormat.format(PROP_FILE, new String[]{prodCode});
    	// instance suffix of the configuration file name
    	String instanceSuffix = "";
    	// For example, instance "inst1" gives the suffix "_inst1", while null or "" gives no
    	// suffix.
    	if ((instanceName != null) && instanceName.length() != 0)
    		instanceSuffix = new StringBuffer().append("_").append(instanceName).toString();
    	
    	String hostName = getHostname();
    	// lower and upper case variants of the host name
    	String hostNameLowerCase = hostName.toLowerCase();
    	String hostNameUpperCase = hostName.toUpperCase();

    	// For example, configDir "/cfg", host "Host1", product "ux" and suffix "_inst1" give
    	// /cfg/Host1_ux_inst1, /cfg/host1_ux_inst1 and /cfg/HOST1_ux_inst1 for the three fields.
    	ConfigurationFile = new StringBuffer()
       		.append(_configPath)
       		.append(File.separator)
       		.append(MessageFormat.format(CONFIG_FILE, new String[]{hostName, prodCode, instanceSuffix})).toString();
    	ConfigurationFileL = new StringBuffer()
   		.append(_configPath)
   		.append(File.separator)
   		.append(MessageFormat.format(CONFIG_FILE, new String[]{hostNameLowerCase, prodCode, instanceSuffix})).toString();
    	ConfigurationFileU = new StringBuffer()
   		.append(_configPath)
   		.append(File.separator)
   		.append(MessageFormat.format(CONFIG_FILE, new String[]{hostNameUpperCase, prodCode, instanceSuffix})).toString();
    	
    	// The context reads the fields each time it is called, and getHostName looks the host name
    	// up again on every call.
    	_formatter.setContext(new AgentConfigFormatter.Context() {
			
			public String getConfigDir() {
				return _configPath;
			}
			
			public String getHostName() {
				return getHostname();
			}
			
			public String getProdCode() {
				return _prodCode;
			}
		});
    	
    	RAS.traceText(RASLevel.DEBUG_MIN, "DescriptorFile: " + DescriptorFile);
    	RAS.traceText(RASLevel.DEBUG_MIN, "ConfigurationFile: " + ConfigurationFile);
    	RAS.traceText(RASLevel.DEBUG_MIN, "ConfigurationFileL: " + ConfigurationFileL);
    	RAS.traceText(RASLevel.DEBUG_MIN, "ConfigurationFileU: " + ConfigurationFileU);
        // Stored with its leading underscore; DisplayPanels and handleInstancesUNIX depend on that
        // form.
        Instance = instanceSuffix;
        RAS.exit(RASLevel.DEBUG_MID);
    }
    
    public KinConfigDialog(String vrml, String prodCode, String configDir, String descriptorDir, String instanceName)
    {
    	// Same as the main constructor, using a new DefaultAgentConfigFormatter.
    	this(DefaultAgentConfigFormatter.newInstance(), vrml, prodCode, configDir, descriptorDir, instanceName);
    }
   
    // private api
    private final String getBundleString(String key, String defaultMessage)
    {
    	// Returns the bundle value for key without formatting it. If the bundle could not be
    	// loaded or lacks the key, it returns the Messages text for defaultMessage instead. For
    	// KIN_TITLE only, that fallback text is formatted with the product name from the
    	// descriptor as argument {0}.
    	RAS.entry(RASLevel.DEBUG_MID, key, defaultMessage);

        try
        {
            // Load failures are only traced, so the lookup below simply finds no bundle.
            if (_bundle == null)
            {
                loadBundle();
            }
        }
        catch (Exception e) // catch anything
        {
            RAS.exception(e);
        }

        try
        {
        	if (_bundle != null)
        	{
        		// A missing key throws here, before the return, and is handled by the catch below.
        		RAS.exit(RASLevel.DEBUG_MID, _bundle.getString(key));
        		return _bundle.getString(key);
        	}
        }
        catch (MissingResourceException e)
        {
        	RAS.traceText(RASLevel.DEBUG_MIN, "Message key " + key + " is not found in the properties file , setting the default value.");
        }
        
        String retVal = Messages.getString(defaultMessage);
        
        if(key.equalsIgnoreCase(KIN_TITLE))
        {
			String productString = " ";
			
			try
			{
				// This may parse the descriptor for the first time; if parsing fails, the title
				// gets a blank product name instead of failing.
				productString = getSchemaText(getAgentSchema().getProductName());
			}
			catch(ProviderException e)
			{
				productString = " ";
			}
			
			retVal = MessageFormat.format(retVal, new Object[] {productString});
        }
        
        RAS.exit(RASLevel.DEBUG_MID, retVal);
        return retVal;
     }
    
    /**
     * Must run after isNewVersion is set and after handleInstancesUNIX, because it reads the
     * configuration paths and Instance. It builds exactly one of the two panels, adds the buttons
     * and a close handler, and sizes and centres the dialog. It does not make the dialog visible.
     */
    public void DisplayPanels() throws ProviderException
    {
    	RAS.entry(RASLevel.DEBUG_MID);

        getContentPane().setLayout(new BorderLayout());
        // Closing the window is left to the windowClosing handler below, which asks for
        // confirmation first.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        
        setTitle(getBundleString(KIN_TITLE, "LKCIIN1494"));
        
        try
        {
        	File configFile = new File(ConfigurationFile);
        	File configFileL = new File(ConfigurationFileL);
        	File configFileU = new File(ConfigurationFileU);
        	boolean initialExists = true;
        	
        	// The panel counts as editing an existing configuration if any of the three host-name
        	// variants exists.
        	if (!_formatter.checkExists(ConfigurationFile)&& 
        		!_formatter.checkExists(ConfigurationFileL)&&
        		!_formatter.checkExists(ConfigurationFileU))
            {
            	initialExists = false;
            }
            
            // context variables for the panel
            Map variables = new HashMap();
            // The panel receives the bare instance name, without the leading underscore.
            if (Instance != null && Instance.length() > 0)
            	variables.put("CONTEXT_INSTNAME", Instance.substring(1));
            variables.put("CONTEXT_PID", _prodCode);
            variables.put("CONTEXT_PVER", Vrml);
            
            // The panel constructors get 1 when a configuration file exists and 0 when none does.
            if(initialExists)
            {
            	if(isNewVersion==false)
            	{
            		_panel = new AgentConfigPanel(this, 1);
            	}
            	else
            	{
                	_newpanel = new TreeAgentConfigPanel(this,variables,1);
            	}
            }
            else
            	
            {
            	if(isNewVersion==false)
        		{
        			_panel = new AgentConfigPanel(this, 0);
        		}
        		else
        		{
        			_newpanel = new TreeAgentConfigPanel(this,variables,0);
        		}
            	
            	// set the instance value from the command line
            	if (Instance != null && Instance.length() > 0)
                {
            		String instance = Instance.substring(1);
                	if(isNewVersion==false)
            		{
            			_panel.setInstance(instance);
            		}
            		else
            		{
            			_newpanel.setInstance(instance);
            			if( _newpanel.getKeyPropertyPanel()!=null)
            			{
            				
            			_newpanel.getKeyPropertyPanel().setEditable(false);
            			}
            		}
                }
            }
        }
        catch (ProviderException e)
        {
   		 	// Traced and rethrown so that runGui can report the failure and dispose the dialog.
   		 	RAS.exception(e);
   		 	RAS.exit(RASLevel.DEBUG_MID);
   		 	throw e;
        }
        if(isNewVersion==false)
       	{
        getContentPane().add(_panel, BorderLayout.CENTER);
       	}
       	else
       	{
       		getContentPane().add(_newpanel, BorderLayout.CENTER);
       		setResizable(true);
       	}
        JButton okButton = new JButton(getBundleString(KIN_BT_OK, "LKCIIN1364"));
        okButton.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ae) { _onOkPressed(); } });
        okButton.setName("OK_BUTTON");
        
        JButton cancelButton = new JButton(Messages.getString("LKCIIN1365"));
        cancelButton.addActionListener(new ActionListener() { 
        	public void actionPerformed(ActionEvent ae) { 
        	 	// Only a Yes answer cancels; any other answer leaves the dialog open and
        	 	// unchanged.
        	 	int result = JOptionPane.showConfirmDialog(null, Messages.getString("LKCIIN1489"), Messages.getString("LKCIIN1488"), JOptionPane.YES_NO_OPTION);
        	 	if(result ==JOptionPane.YES_OPTION)
        	 	{
        	 		configCanceled = true;
        	 		dispose();
        	 	}
        	 	
        	}
        });
        cancelButton.setName("CANCEL_BUTTON");
    
        FlowLayout buttonPanelLayout = new FlowLayout();
        buttonPanelLayout.setAlignment(FlowLayout.RIGHT);
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(buttonPanelLayout);


       // Navigation buttons exist only for the tree panel when its unfiltered section count is
       // above one. The isNewVersion test is checked first, so _newpanel is not touched for the
       // flat panel.
       if(isNewVersion && _newpanel.getSectionCountNoFilter() > 1){
        _backButton = new JButton(Messages.getString("LKCIIN0279"));
        _backButton.addActionListener(new BackButtonAction());
        _backButton.setName("BACK_BUTTON");
        
        _nextButton = new JButton(Messages.getString("LKCIIN1433"));
        _nextButton.addActionListener(new NextButtonAction());
        _nextButton.setName("NEXT_BUTTON");
        
        _goHomeButton = new JButton(getBundleString(KIN_BT_HOME, "LKCIIN1434"));
        _goHomeButton.setMnemonic(KeyEvent.VK_HOME);    
        _goHomeButton.addActionListener(new GoHomeButtonAction());
        _goHomeButton.setName("GOHOME_BUTTON");
        _goHomeButton.setEnabled(false);
        
        buttonPanel.add(_backButton);
        buttonPanel.add(_nextButton);
        buttonPanel.add(_goHomeButton);
        
        int currIndex = _newpanel.getCurrentIndex();
            
        // With 3 sections at index 0, Back starts disabled and Next enabled; Home always starts
        // disabled.
        _backButton.setEnabled(currIndex > 0);
        _nextButton.setEnabled(currIndex < _newpanel.getSectionCount()-1);
            
           
            
        // Every section change recomputes the three button states from the current index. Next
        // uses getCurrentSectionCount here, whereas the initial state above uses getSectionCount.
        _newpanel.addSectionChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                _backButton.setEnabled(_newpanel.getCurrentIndex() > 0);
                _nextButton.setEnabled(_newpanel.getCurrentIndex() < _newpanel.getCurrentSectionCount() - 1);
                _goHomeButton.setEnabled(_newpanel.getCurrentIndex() > 0); 
            }});
        	
        }
        
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        
        
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        
        addWindowListener(
                new WindowAdapter() 
	            { 
	            	public void windowClosing(WindowEvent we)
		            { 
	            	 	// Same confirmation as the Cancel button; dispose later triggers
	            	 	// windowClosed below.
	            	 	int result = JOptionPane.showConfirmDialog(null, Messages.getString("LKCIIN1489"), Messages.getString("LKCIIN1488"), JOptionPane.YES_NO_OPTION);
	            	 	if(result ==JOptionPane.YES_OPTION)
	            	 	{
	            	 		dispose();configCanceled=true;
	            	 	}
		            }
	            	// Runs after dispose for every way the dialog closes. It releases the active
	            	// panel and, only when started from main, exits with 1 if canceled or 0
	            	// otherwise.
	            	public void windowClosed(WindowEvent e)
		            {
	            		if(isNewVersion==false)
	            		{
	            			_panel.cleanup();
	            			
	            		}
	            		else
	            		{
	            			_newpanel.cleanup();
	            		}

	                	if (s_isMainCalled)
	                	{
	                		RAS.exit(RASLevel.DEBUG_MID);
	                		if (configCanceled)
	                			System.exit(1);
		                	else
		                		System.exit(0);
	                	}
		             }
	            });
        
	    // pack gives the preferred size, which is then clamped. For example, 650x450 becomes
	    // 700x500, and 900x800 becomes 900x700, then 800x700 if the buttons fit in 800 pixels.
	    pack();

	    Dimension currentSize = null;
	    
	    // Ensure frame is no smaller than 700 x 500
	    if(getWidth() < 700) {
	    	currentSize = getSize();
	    	setSize(700, currentSize.height);
	    }
	    
	    if(getHeight() < 500) {
	    	currentSize = getSize();
	    	setSize(currentSize.width, 500);
	    }
	    
	    // Cap the height at 700
	    else if (getHeight() > 700) {
	    	currentSize = getSize();	    	
	    	setSize(currentSize.width, 700);	    	
	    }
	    
	    // Narrow the dialog to 800 wide as long as the button panel still fits on one line
	    if (getWidth() > 800)
	    {
	    	// The minimum width the button row needs on one line decides whether narrowing to 800
	    	// pixels is allowed.
	    	Dimension d = buttonPanel.getLayout().minimumLayoutSize(buttonPanel);
	    	if (d.width <= 800)
	    	{
	    		currentSize = getSize();
	    		setSize(800, currentSize.height);
	    	}
	    }
	    
	    // Centre on the screen
	    Dimension screenSize = getToolkit().getScreenSize();
	    // Centres the dialog on the screen, using the size set above.
	    this.setLocation((screenSize.width-getSize().width)/2,(screenSize.height-getSize().height)/2);
	    
	    RAS.exit(RASLevel.DEBUG_MID);
    }

    /**
     * Uses the first section that has a key property, taking its default-instance support from
     * that section. An instance dialog is shown only when no instance was given and such a section
     * exists. Returns false only when that dialog yields null; runGui then skips the panels and
     * marks the run as canceled.
     */
    public boolean handleInstancesUNIX() throws ProviderException
    {
    	RAS.entry(RASLevel.DEBUG_MID);

    	boolean keyFound = false;
    	boolean defaultSupported = false;
    	Section[] secs;
    	boolean retVal;
		Agent agt = getAgentSchema();
		secs = agt.getSections();
		for(int i=0; i<secs.length; i++)
		{
			if(secs[i].getKeyProperty() != null)
			{
				keyFound = true;
				defaultSupported = secs[i].supportsDefaultInstance();
				break;
			}
		}
    	
    	// The host name is looked up again and the three configuration paths are rebuilt with the
    	// chosen instance, in the same pattern as the constructor.
    	String hostName = getHostname();
    	// lower and upper case variants of the host name
    	String hostNameLowerCase = hostName.toLowerCase();
    	String hostNameUpperCase = hostName.toUpperCase();
        // Only show the dialog that handles instances when necessary.
        if ((Instance == null || Instance.length() == 0) && keyFound) // if no -i specified and KeyProperty does exist
        {
	        // let the user pick an instance in the instance manager
	        KinInstanceManagerDialog dlgIM = new KinInstanceManagerDialog(_configPath, hostName, _prodCode, defaultSupported);
	        dlgIM.show();
	        String selInstance = dlgIM.getSelectedInstance();
	        // The name is stored without the underscore; the underscore is added only to the local
	        // copy below.
	        setSelectedInstance(selInstance);
	        // A null or empty selection keeps the paths built by the constructor. Null makes the
	        // method return false, while an empty string still returns true.
	        if(selInstance != null && selInstance.length() > 0)
	        {
	        		selInstance = new StringBuffer().append("_").append(selInstance).toString();
	        		 
	        		 ConfigurationFile = new StringBuffer()
	 	          		.append(_configPath)
	 	          		.append(File.separator)
	 	          		.append(MessageFormat.format(CONFIG_FILE, new String[]{hostName, _prodCode, selInstance})).toString();
	        		 ConfigurationFileL = new StringBuffer()
	 	          		.append(_configPath)
	 	          		.append(File.separator)
	 	          		.append(MessageFormat.format(CONFIG_FILE, new String[]{hostNameLowerCase, _prodCode, selInstance})).toString();
	        		 ConfigurationFileU = new StringBuffer()
	 	          		.append(_configPath)
	 	          		.append(File.separator)
	 	          		.append(MessageFormat.format(CONFIG_FILE, new String[]{hostNameUpperCase, _prodCode, selInstance})).toString();
	        		 
	        		 Instance = selInstance;
	        		 RAS.traceText(RASLevel.DEBUG_MIN, "ConfigurationFile: " + ConfigurationFile);
	        	    	RAS.traceText(RASLevel.DEBUG_MIN, "ConfigurationFileL: " + ConfigurationFileL);
	        	    	RAS.traceText(RASLevel.DEBUG_MIN, "ConfigurationFileU: " + ConfigurationFileU);
	        	     
	        }
	        retVal = selInstance != null;
        }
        else
        {
			// The selected instance is recorded as Instance holds it, including the leading
			// underscore when it is not empty.
			setSelectedInstance(Instance);
			retVal = true;
		}

        RAS.exit(RASLevel.DEBUG_MID, retVal);
		return retVal;
    }
    
    /**
     * Returns "unknown" when the host cannot be resolved. On Windows, names longer than 15
     * characters are cut to their first 15, so a 20-character name keeps only 15.
     */
    private String getHostname()
    {
    	RAS.entry(RASLevel.DEBUG_MID);

        String hostname;
        
        try {
            hostname = Utils.getHostName();
        	
            if (System.getProperty("os.name").toLowerCase(Locale.ENGLISH).startsWith("win"))
        	{
        		if (hostname.length() >15)
        		{
        			hostname = hostname.substring(0, 15);
        		}
        	}
        }
        catch (UnknownHostException e)
        {
        	hostname = "unknown";
        	RAS.exception(e);
        }
        
        RAS.exit(RASLevel.DEBUG_MID, hostname);
        return hostname;
    }

    public String getArchitectureType() {
		return architectureType;
	}

	public void setArchitectureType(String architectureType) {
		this.architectureType = architectureType;
	}

	/**
	 * Parses DescriptorFile on the first call and caches the Agent. A failure leaves _agent null,
	 * so the next call tries again. Every failure reaches the caller as a ProviderException.
	 */
	public Agent getAgentSchema() throws ProviderException
    {
    	RAS.entry(RASLevel.DEBUG_MID);
        
    	if (_agent == null)
        {
        	try (FileReader descReader = new FileReader(DescriptorFile))
			{
				_agent =  AgentFactory.getAgent(descReader);
			}	
			catch (DeploymentDescriptorException ddse)
			{
				RAS.exception(ddse);
				RAS.exit(RASLevel.DEBUG_MID);
				String errStr = "";
				// add detailed information
				if(ddse.getErrors()!=null)
			    {
					int errLength = ddse.getErrors().length;
					for(int i=0; i<errLength; i++)
					{
						errStr += ddse.getErrors()[i] + "\n";
					}
				}
				String errMsg = FixMessageFormat.format( Messages.getString("KCIIN2591E"), new Object[] {DescriptorFile, errStr} );
				throw new ProviderException(errMsg);
			}
			catch (IOException fnfe)
			{
				RAS.exception(fnfe);
				RAS.exit(RASLevel.DEBUG_MID);
				throw new ProviderException(fnfe.getLocalizedMessage());
			}
        }

        RAS.exit(RASLevel.DEBUG_MID, _agent);
        return _agent;
    }
    
    /**
     * Reads through the XaInvoker when a custom XA applies to this product and architecture.
     * Otherwise it reads the first existing file of the three host-name variants. If none exists,
     * it returns an empty AgentConfig. Any exception is wrapped in a ProviderException.
     */
    public AgentConfig getAgentConfig() throws ProviderException
    {
    	RAS.entry(RASLevel.DEBUG_MID);
   	 try {
    	AgentConfig config = new AgentConfig();
    	// custom xa process
    	XaInvoker invoker = new XaInvoker();
    	boolean customXaExist = invoker.isCustomXaExist(ConfigurationFile, _prodCode, architectureType);
    	boolean xAforLocal = invoker.isXAforLocal(_prodCode);
    	if(customXaExist && xAforLocal)
    	{
    		invoker.getConfig(ConfigurationFile, _prodCode, null, config);
    	}
    	else
    	{
    		// Check to see if the config directory contains a config file, and if so read in the values
    		boolean isOld = false;
        	// Order is the original host name, then lower case, then upper case; isOld stops the
        	// search at the first file that exists.
        	if(ConfigurationFile!= null && _formatter.checkExists(ConfigurationFile))
            {
        	  	_formatter.readFrom(ConfigurationFile, config);
        	  	RAS.traceText(RASLevel.DEBUG_MID, "Loading AgentConfig from " + ConfigurationFile);
        	  	isOld = true;
            }
        	if(!isOld && ConfigurationFileL!= null && _formatter.checkExists(ConfigurationFileL))
            {
        		_formatter.readFrom(ConfigurationFileL, config);
        		RAS.traceText(RASLevel.DEBUG_MID, "Loading AgentConfig from " + ConfigurationFileL);
        		isOld = true;
            }
        	if(!isOld && ConfigurationFileU!= null && _formatter.checkExists(ConfigurationFileU))
            {
        		_formatter.readFrom(ConfigurationFileU, config);
        		RAS.traceText(RASLevel.DEBUG_MID, "Loading AgentConfig from " + ConfigurationFileU);
        		isOld = true;
            }
    	}
        
    	// The config is serialized only to write it to the trace.
    	StringBuffer buf = new StringBuffer();
    	new ConfigWriter().writeStream(buf, config);
    	RAS.traceText(RASLevel.DEBUG_MAX, "AgentConfig: " + buf.toString());

    	RAS.exit(RASLevel.DEBUG_MID, config);
        return config;
    	}
    	catch(Exception e)
		{
    		RAS.exception(e);
    		RAS.exit(RASLevel.DEBUG_MID);
    		throw new ProviderException(e);
    	}
    }
    
    /**
     * Tries the language bundle first. On a missing bundle or key, it loads the message class
     * named by nls from the agent's class path and calls its getString(key) through reflection. If
     * that also yields nothing, it uses the default text. The class-path branch reads _agent, so
     * getAgentSchema must already have run.
     */
    public String getSchemaText(NLSText nls)
    {
    	RAS.entry(RASLevel.DEBUG_MID);
        String retVal = null;
        boolean retFlag = true;
        try
        {
        	// a missing key makes the bundle lookup throw, so catch here
        	if (_bundle == null)
            {
                loadBundle();
            }
        	// try the loaded bundle first, then the keyword message class
            if(_bundle != null)
            {
            	// A missing key throws here and sets retFlag to false in the catch below.
            	RAS.exit(RASLevel.DEBUG_MID, _bundle.getString(nls.getMsgKey()));
            	retVal = _bundle.getString(nls.getMsgKey());
            }
            else
            {
            	retFlag = false;
            }
        }
        catch (Exception e) // catch anything
        {
        	RAS.traceText(RASLevel.DEBUG_MIN, "Load message by default bundle fail!");
        	retFlag = false;
        }
        // if still failing, try loading via the keyword message class
        if (!retFlag)
        {
        	if ( nls.getMsgClassName() == null || nls.getMsgClassName().equals(""))
        	{
        		// no message class given
        	}
        	else if ( _agent.getClassPath() == null)
        	{
        		// no class path to load the message class from
        	}
        	else
        	{
        		try
        		{
        			ArrayList list = new ArrayList();
                	// Class-path entries are split on the platform path separator, and entries
                	// that do not exist on disk are skipped.
                	StringTokenizer tokenizer= new StringTokenizer(_agent.getClassPath(), File.pathSeparator);
                	while ( tokenizer.hasMoreTokens())
                	{
                		String token = tokenizer.nextToken();
                		File file = new File(token);
                		if ( file.exists())
                		{
                			list.add(file.toURL());
                		}
                	}
                	URL[] urls = new URL[list.size()];
                	for(int i=0; i<list.size(); i++)
                	{
                		urls[i] = (URL)list.get(i);
                	}
                	// A new class loader is built on each call. The message class needs a public
                	// no-argument constructor and a public getString(String) method.
                	ClassLoader loader = new URLClassLoader(urls);
                	Class msgClass = loader.loadClass(nls.getMsgClassName());
                	Object obj = msgClass.newInstance();
                	Method m = msgClass.getMethod("getString", new Class[] {String.class});
                	retVal = (String)m.invoke(obj, new Object[] {nls.getMsgKey()});
               
        		} catch (Exception e)
        		{
        			RAS.exception(e);
        		}
        	}
        }
        // fall back to the default text
        if (retVal == null)
        {
        	// Also used when the reflective call fails or returns null.
        	retVal = nls.getDefaultText();
        }
        RAS.exit(RASLevel.DEBUG_MID, retVal);
        return retVal;
    }

    
/**
 * Looks for the properties file in three places in turn, under DescriptorPath. For locale fr_FR,
 * product ux and no language-pack property, it tries fr_FR/ux_dd.properties, then
 * fr/ux_dd.properties, then ux_dd.properties. When the property names a readable directory, the
 * first two paths start with that directory.
 */
private void loadBundle() throws IOException
    {   RAS.entry(RASLevel.DEBUG_MID);
    	// only load once
    	if(m_loadCalled)
        {
    		RAS.exit(RASLevel.DEBUG_MID,"Exiting early because m_loadCalled is set to true");
    		return;
        }

    	m_loadCalled = true;
    	
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        String country = locale.getCountry();        
        String lpDirName="";
        
        String lpProp = System.getProperty(LP_DIR_PROP);
        
        if(lpProp != null)
	    {
        	lpDirName = new StringBuffer().append(lpProp).append(File.separatorChar).toString(); 
        }
        
        RAS.traceText(RASLevel.DEBUG_MIN, "lpDirName: " + lpDirName);
        RAS.traceText(RASLevel.DEBUG_MIN, "DescriptorPath: " + DescriptorPath);
        // check the language pack directory
        File file = new File(DescriptorPath + File.separatorChar +  lpDirName);
        
        // With the property unset, this check is made on DescriptorPath itself. If the directory
        // is missing or unreadable, the locale folders are looked for directly under
        // DescriptorPath.
        if ( !file.exists() || !file.canRead())
        {
        	RAS.traceText(RASLevel.DEBUG_MIN, file.getAbsolutePath() + " doesn't exist or can not read!!");
        	lpDirName = "";
        }
        
        if(language.length() > 0 && country.length() > 0) {
            String lpName = new StringBuffer().append(lpDirName).append(language).append("_").append(country).append(File.separatorChar).append(PropertiesFile).toString();
            RAS.traceText(RASLevel.DEBUG_MIN, "lpName: " + lpName);
	    //check existence of resource bundle with language and country
            if(loadBundleFile(new File(DescriptorPath, lpName)) != null) {
            		return;
                }
        }
        
        if(language.length() > 0) {
            //check for resource bundle with language only 
        	String lpName = new StringBuffer().append(lpDirName).append(language).append(File.separatorChar).append(PropertiesFile).toString();
        	RAS.traceText(RASLevel.DEBUG_MIN, "lpName: " + lpName);
            if(loadBundleFile(new File(DescriptorPath, lpName)) != null) {
            	return;
            }
        }
        // Last resort; if this file is absent too, _bundle stays null and callers use their
        // defaults.
        loadBundleFile(new File(DescriptorPath, PropertiesFile));
        RAS.exit(RASLevel.DEBUG_MID);
    }
/**
 * Sets _bundle as a side effect and returns it. Returns null without touching _bundle when the
 * file does not exist.
 */
private ResourceBundle loadBundleFile(File bundleFile) throws FileNotFoundException, IOException
    {
    	RAS.entry(RASLevel.DEBUG_MID, bundleFile);
        if(bundleFile.exists()) {
            InputStream input;
            input = new FileInputStream(bundleFile.getAbsolutePath());
            _bundle = new PropertyResourceBundle(input);
            input.close();
            RAS.exit(RASLevel.DEBUG_MID, _bundle);
            return _bundle;
        }
        RAS.exit(RASLevel.DEBUG_MID, "return value = null");
        return null;
}

// No extra property validation is done here
public String validateProperty(String property, String value, String productCode)
	{
		return null;
	}

	/**
	 * Always true; logDebug and logWarning print to standard output with a prefix instead of going
	 * through RAS.
	 */
	public boolean isDebugLoggingEnabled()
	{
		return true;
	}

	public void logDebug(String message)
	{
		System.out.println("DEBUG: " + message);
	}

	public void logWarning(String message)
	{
		System.out.println("WARNING: " + message);
	}
	
	/**
	 * Button enabled states are set by the section change listener added in DisplayPanels, not by
	 * this action.
	 */
	private class NextButtonAction implements ActionListener  {
	     public void actionPerformed(ActionEvent e)  {
				  
	    	 if (isNewVersion) {
	    		 _newpanel.gotoNextSection();
	    	 } 

	     }
	}
	
	private class GoHomeButtonAction implements ActionListener  {
	     public void actionPerformed(ActionEvent e)  {
	    	 
	    	 // Home also disables itself directly, in addition to whatever the section change
	    	 // listener does.
	    	 _newpanel.gotoFirstSection();
	    	 _goHomeButton.setEnabled(false);
	    	 
	     }
	}
	
	private class BackButtonAction implements ActionListener  {
	     public void actionPerformed(ActionEvent e)  {
	    	 if (isNewVersion) {
	    		 _newpanel.gotoPrevSection();
	    	 } 
	     }

	}
    
    /**
     * Validation failures show a message, focus the failing field and leave the dialog open. The
     * tree panel can also stop the save silently when saveExitSection returns false. A
     * RuntimeException is reported, but unlike those cases it does not return before the save
     * below.
     */
    private void _onOkPressed()
	{
    	RAS.entry(RASLevel.DEBUG_MID);
    	
		// Persist the values of all the fields
		try
		{
			if(isNewVersion==false)
			{
				_panel.validateInput();
			}
			else
			{				
				_newpanel.validateInput();
				
				if(!_newpanel.saveExitSection()) {
					return;
				}
			}
		}
		catch (AgentConfigPanel.ValidationException vee)
		{		
			RAS.exception(vee);
			vee.focusSource();
			JOptionPane.showMessageDialog(this, vee.getMessage(), Messages.getString("LKCIIN1366"), JOptionPane.ERROR_MESSAGE);
			RAS.exit(RASLevel.DEBUG_MID);
			return;
		}
		// Catch all validation failed exceptions
		catch (ValidationException ve)
		{
			RAS.exception(ve);
			ve.focusSource();
			JOptionPane.showMessageDialog(this, ve.getMessage(), Messages.getString("LKCIIN1366"), JOptionPane.ERROR_MESSAGE);
			RAS.exit(RASLevel.DEBUG_MID);
			return;
		}
		catch (RuntimeException ex)
		{
			RAS.exception(ex);
			JOptionPane.showMessageDialog(this, ex.getMessage(), Messages.getString("LKCIIN1368"), JOptionPane.ERROR_MESSAGE);
			RAS.exit(RASLevel.DEBUG_MID);
		}

		// Always saves to the lower-case host path. It goes through the XaInvoker when a custom XA
		// applies; otherwise it uses the formatter, followed on non-Windows systems by symbolic
		// links.
		try
		{
			// custom xa process
	    	XaInvoker invoker = new XaInvoker();
	    	boolean customXaExist = invoker.isCustomXaExist(ConfigurationFileL, _prodCode, architectureType);
	    	boolean xAforLocal = invoker.isXAforLocal(_prodCode);
	    	if(customXaExist && xAforLocal)
	    	{
	    		if(isNewVersion==false)
	    		{
	    			invoker.putConfig(ConfigurationFileL, _prodCode, null, _panel.saveConfig());
	    		}
	    		else
	    		{
	    			invoker.putConfig(ConfigurationFileL, _prodCode, null, _newpanel.saveConfig());
	    		}
	    	}
	    	else
	    	{
	    		if(isNewVersion==false)
	    		{
	    			_formatter.writeTo(ConfigurationFileL, _panel.saveConfig());
	    		}
	    		else
	    		{
	    			_formatter.writeTo(ConfigurationFileL, _newpanel.saveConfig());
	    		}
	    		
	    		 if (System.getProperty("os.name").toLowerCase(Locale.ENGLISH).startsWith("win"))
				 {
	    		 }
				 else 
				 {
					 // link the upper case and original names to the lower case file
					 if (!ConfigurationFileL.equals(ConfigurationFileU))
						 Utils.execCmd(new StringBuffer().append("ln -fs ").append(ConfigurationFileL).append(getPostFix()).append(" ").append(ConfigurationFileU).append(getPostFix()).toString()); 
					 if (!ConfigurationFile.equals(ConfigurationFileU) && !ConfigurationFile.equals(ConfigurationFileL))
						 Utils.execCmd(new StringBuffer().append("ln -fs ").append(ConfigurationFileL).append(getPostFix()).append(" ").append(ConfigurationFile).append(getPostFix()).toString());
				 }
	    	}
		}
		catch (Exception e)
		{
			 RAS.exception(e);
			 JOptionPane.showMessageDialog(this, e.getMessage(), Messages.getString("LKCIIN1367"), JOptionPane.ERROR_MESSAGE);
			 RAS.exit(RASLevel.DEBUG_MID);
		}
		finally
		{
			// The dialog closes whether or not the save succeeded; configCanceled is not changed
			// here.
			dispose();
		}

		RAS.exit(RASLevel.DEBUG_MID);
	}
  
    /**
     * Arguments take the form of a two-character flag followed directly by its value, such as
     * -Pux. -P and -C are required, and a missing one exits with 2. -D defaults to the -C value,
     * -V to DEFAULT_VRML and -I to "". Because s_isMainCalled is set, windowClosed normally exits
     * first with the same code.
     */
    public static void main(String[] args)
    {
    	RAS.entry(RASLevel.DEBUG_MID, args);

    	System.out.println(Messages.getString("KCIIN0007I")); // we have started
    	RAS.logText("KCIRAS0387");
    	s_isMainCalled = true;
    	
    	String prodCode = null;
    	String configDir = null;
    	String descriptorDir = null;
    	String instanceName = null;
    	String vrml = null;
    	
        try
        {
        	prodCode = getParam(args, "-P", true);
         	configDir = getParam(args, "-C", true);    		
         	descriptorDir = getParam(args, "-D", configDir);
         	vrml = getParam(args, "-V", DEFAULT_VRML);
         	instanceName = getParam(args, "-I", "");
        }
        catch (Exception e)
        {
        	// If it fails, log it and exit with code 2
        	RAS.exception(e);
        	System.out.println("Invalid command line: " + e.getLocalizedMessage());
        	RAS.exit(RASLevel.DEBUG_MIN, "exiting by System.exit(2)");
        	System.exit(2);
        }

        runGui(DefaultAgentConfigFormatter.newInstance(), vrml, prodCode, configDir, descriptorDir, instanceName);

        RAS.exit(RASLevel.DEBUG_MID);
        if(configCanceled)
			System.exit(1);
		else
			System.exit(0);
    }

    /**
     * Uses "winnt" as the architecture type.
     */
    public static boolean runGui(AgentConfigFormatter formatter, String vrml, String prodCode, String configDir, String descriptorDir, String instanceName)
    {
    	return runGui(formatter, vrml, prodCode, configDir, descriptorDir, instanceName, "winnt");
    }

    /**
     * Resets configCanceled and tries the cross-platform look and feel, falling back to the system
     * one. It then builds and shows the dialog. Returns true once the modal dialog has closed or
     * the panels were skipped, and false after any exception. An error box is shown only if the
     * dialog had already been constructed.
     */
    public static boolean runGui(AgentConfigFormatter formatter, String vrml, String prodCode, String configDir, String descriptorDir, String instanceName, String architectureType)
    {	
    	RAS.entry(RASLevel.DEBUG_MID, new Object[] {vrml, prodCode, configDir, descriptorDir, instanceName, architectureType});

        configCanceled=false;
        
        KinConfigDialog dialog = null;
        
        try 
        {        	
            try 
            {
                UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
            } 
            catch (Exception ie)
            {
            	RAS.exception(ie);
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());            		
            }
            
            dialog = new KinConfigDialog(formatter, vrml, prodCode, configDir, descriptorDir, instanceName);            
            if (_parent != null)
            {
            	dialog.setParent(_parent);
            }
            // check whether new version dd xml
            ParseKinConfigFile parser = new ParseKinConfigFile();
            // The descriptor is parsed here only to decide between the tree and flat panels,
            // before DisplayPanels runs.
            parser.parse(dialog.DescriptorFile);
            dialog.isNewVersion = parser.isNewVersion();
            RAS.traceText(RASLevel.DEBUG_MIN, "isNewVersion: " + dialog.isNewVersion);
            dialog.setArchitectureType(architectureType);
            
            boolean displayPanel = true;
            if (!System.getProperty("os.name").toLowerCase(Locale.ENGLISH).startsWith("win")) 
            {
            	displayPanel = dialog.handleInstancesUNIX();            	
            }
            
           if(displayPanel)
           {
	           dialog.DisplayPanels();
	    	   dialog.setModal(true);
               // Because the dialog is modal, setVisible blocks until the dialog is disposed, so
               // configCanceled is final when runGui returns.
               dialog.setVisible(true);
           }
           else
           {
           		configCanceled=true;
           }
           
          RAS.exit(RASLevel.DEBUG_MID, true);
          return true;
        }
        catch (Exception e)  
        {
		 	RAS.exception(e);
		 	
        	if (dialog != null)
        	{
        		JOptionPane.showMessageDialog(dialog, e.getMessage(), Messages.getString("LKCIIN0422"), JOptionPane.ERROR_MESSAGE);
        		configCanceled=true;
        		dialog.dispose();
        	}
        	
		 	RAS.exit(RASLevel.DEBUG_MID, false);
		 	return false;
        }          
    }
    
    /**
     * Returns the text after the first two characters of the first argument that starts with arg.
     * For example, "-Pkux" gives "kux". The match is a case-sensitive prefix test, so each flag
     * must be exactly two characters. A missing argument throws when failIfMissing is set and
     * returns null otherwise.
     */
    private static String getParam(String[] args, String arg, boolean failIfMissing) throws Exception
    {
    	RAS.entry(RASLevel.DEBUG_MID, new Object[] {args, arg});
        
        for (int i = 0; i < args.length; i++)
        {
        	String arg1 = args[i];
        	if (arg1.startsWith(arg))
        	{
        		return arg1.substring(2);
        	}
        }

        if (failIfMissing)
        {
        	RAS.exit(RASLevel.DEBUG_MID, "Exiting through throwing Exception: Missing command line argument: " + arg);
        	throw new Exception("missing command line argument: " + arg);
        }
        
    	RAS.exit(RASLevel.DEBUG_MID, "return value = null");
        return null;
    }

    private static String getParam(String[] args, String arg, String defaultValue) throws Exception
    {
    	RAS.entry(RASLevel.DEBUG_MID, new Object[] {args, arg, defaultValue});
    	
    	// A flag given with no value, such as "-I", yields "" rather than the default.
    	String value = getParam(args, arg, false);

    	if (value == null)
    	{
    		RAS.exit(RASLevel.DEBUG_MID, defaultValue);
    		return defaultValue;
    	}

       	RAS.exit(RASLevel.DEBUG_MID, value);
       	return value;
    }
    
    private String getPostFix()
    {
    	return POSTFIX;
    }
    
    /**
     * Static, so callers can read the last chosen instance after runGui returns.
     */
    public static String getSelectedInstance()
    {
    	return lastSelectedInstance;
    }
    
	private static void setSelectedInstance(String lastInstanceValue)
	{
		lastSelectedInstance = lastInstanceValue;
	}

	public static boolean isConfigCanceled() {
		return configCanceled;
	}
	
	/**
	 * Must be called before runGui constructs the dialog, because the constructor passes _parent
	 * to the JDialog owner.
	 */
	public static void setParent(Frame parent) {
		_parent = parent;
	}
}
