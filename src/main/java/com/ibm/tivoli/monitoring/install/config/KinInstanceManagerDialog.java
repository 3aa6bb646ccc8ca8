/*
 * Lets a user pick, add or remove a named agent instance in a modal Swing dialog backed by files
 * in a configuration directory. The list is filled from files named host_product_instance.cfg,
 * with the host in any of three cases, and may begin with an entry for the default instance. OK or
 * a double-click records the choice and disposes the dialog, after which the caller reads
 * getSelectedInstance; Add only records a typed name and creates no file. Remove asks for
 * confirmation and checks the RunInfo file one directory above the config path for a running
 * instance. If none is found, it deletes the instance's files and strips its lines from the
 * product's env file in .ConfigData.
 */
package com.ibm.tivoli.monitoring.install.config;

import com.ibm.icu.text.MessageFormat;
import com.ibm.tivoli.monitoring.install.nls.in.Messages;
import com.ibm.tivoli.monitoring.install.utils.ras.RAS;
import com.ibm.tivoli.monitoring.install.utils.ras.RASLevel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;

/**
 * Used as a blocking chooser: the constructor builds the whole UI, and showing the modal dialog
 * returns only after one of the handlers calls dispose.
 */
public class KinInstanceManagerDialog extends JDialog {
	
    private String _configPath = null;	
	private String _hostname = null;
	/**
	 * Lower- and upper-case copies of the host name let the dialog find and delete cfg files
	 * whatever case the host part was written in.
	 */
	private String _hostnameL = null;
	private String _hostnameU = null;
	private String _productCode = null;
	/**
	 * When true, list index 0 is a label for the default instance rather than a file-backed name,
	 * and several handlers special-case that index.
	 */
	private boolean _allowDefaultInstance = false;	
	JList _instanceList= null;
	private DefaultListModel _model = null;
	/**
	 * Stays null unless OK, a double-click or Add sets it, so closing the window or pressing OK
	 * with nothing selected yields null.
	 */
	String _selectedInstance = null;
	private static String fs = File.separator;

    public KinInstanceManagerDialog(String configPath, String hostname, String productCode, boolean allowDefaultInstance) {
    	
    	Object[] args = {
    			configPath,
    			hostname,
    			productCode,
    			Boolean.valueOf(allowDefaultInstance)};    	
		RAS.entry(RASLevel.DEBUG_MID,args);
		
		// Modal so that setVisible(true) in the caller blocks until a handler disposes the dialog.
		setModal(true);		
        _configPath = configPath;
        _hostname = hostname;
        _hostnameL = hostname.toLowerCase();
        _hostnameU = hostname.toUpperCase();
        _productCode = productCode;
        _allowDefaultInstance = allowDefaultInstance;
        	
        // Closing is left entirely to the listener below, which hides and disposes without
        // touching _selectedInstance.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        
        this.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                setVisible(false);                
                _model = null;
                _instanceList= null;
                dispose();                
                return;
            }
        });
        
		setTitle(Messages.getString("LKCIIN0005")); //$NON-NLS-1$
      	getContentPane().setLayout(new BorderLayout());        	                  
       	// The list must exist before the buttons, because the OK handler reads _instanceList's
       	// selection.
       	createInstanceList();       	
        JPanel panel = new JPanel();
        createButtonPanel(panel);
    	getContentPane().add(panel, BorderLayout.SOUTH);

		// After packing, the width is raised to at least 500 and the height clamped to 400..700;
		// for example, a packed 320x800 dialog becomes 500x700.
		pack();
		if (getWidth() < 500) {
			setSize(500, getHeight());
		}
		if (getHeight() < 400) {
			setSize(getWidth(), 400);
		} else if (getHeight() > 700) {
			setSize(getWidth(), 700);			
		}

		//place in the middle of the screen
		final Dimension dim = getToolkit().getScreenSize();
		// Centers on the screen; a 500x400 dialog on a 1920x1080 screen lands at (710, 340).
		setLocation(((dim.width - getSize().width) / 2), ((dim.height - getSize().height) / 2));

        RAS.exit(RASLevel.DEBUG_MID);
    }

    /**
     * Returns "" for the default instance, a list or typed name otherwise, or null when the dialog
     * closed without a choice.
     */
    public String getSelectedInstance() {
    	return _selectedInstance;
    }
    
    private void createInstanceList() {
    	RAS.entry(RASLevel.DEBUG_MID);  	
     	_model = new DefaultListModel();
     	populateModel();
     	_instanceList = new JList(_model);
	    _instanceList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);	    	    	    
	    _instanceList.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				            	
				// A double-click acts like OK on whatever row is selected.
				if (e.getClickCount() == 2) {												
					okPressed(_instanceList.getSelectedIndex());
			    }
			}
		});    	
	    getContentPane().add(new JScrollPane(_instanceList),BorderLayout.CENTER);
	    RAS.exit(RASLevel.DEBUG_MID);    	
    }
	
	
    private void createButtonPanel (JPanel panel) {
    	
    	RAS.entry(RASLevel.DEBUG_MID);
    	
		JButton addButton = new JButton(Messages.getString("LKCIIN0006")); //$NON-NLS-1$
		panel.add(addButton);
		addButton.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent e) {		    							
				addPressed();		
		    }
		});
							
		JButton removeButton = new JButton(Messages.getString("LKCIIN0007"));
		panel.add(removeButton);
		removeButton.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent e) {        							
				removePressed();
		    }
		});				
		
		JButton okButton = new JButton(Messages.getString("LKCIIN0008")); //$NON-NLS-1$
		panel.add(okButton);
		okButton.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent e) {		    							
				okPressed(_instanceList.getSelectedIndex());		
		    }
		});							
				
		
		RAS.exit(RASLevel.DEBUG_MID);
    }    
    
   
    
    private void populateModel() {
    	RAS.entry(RASLevel.DEBUG_MID);
		// Three prefixes cover the host as given, lower-cased and upper-cased; the product code
		// keeps its case in all of them.
		final String pattern = _hostname + "_" + _productCode + "_"; //$NON-NLS-1$ //$NON-NLS-2$
		final String patternL = _hostnameL + "_" + _productCode + "_"; //$NON-NLS-1$ //$NON-NLS-2$
		final String patternU = _hostnameU + "_" + _productCode + "_"; //$NON-NLS-1$ //$NON-NLS-2$
		// listFiles returns null when the path is not a readable directory, which the loop below
		// tolerates by adding no names.
		File[] files = (new File(_configPath))
				.listFiles(new FilenameFilter() {
					public boolean accept(File dir, String name) {
						RAS.exit(RASLevel.DEBUG_MID,new Boolean((name.startsWith(pattern)
								|| name.startsWith(patternL) || name
								.startsWith(patternU))
								&& name.endsWith(".cfg"))); //$NON-NLS-1$
						return (name.startsWith(pattern)
								|| name.startsWith(patternL) || name
								.startsWith(patternU))
								&& name.endsWith(".cfg"); //$NON-NLS-1$
					}
				});

		// The default entry is added first so it always sits at index 0, which okPressed and
		// removePressed rely on.
		if (_allowDefaultInstance) {
			_model.addElement("default instance");
		}
		for (int i = 0; files != null && i < files.length; ++i) {
			// Strips the prefix and the 4-character ".cfg"; with host "myhost" and product "lz",
			// "myhost_lz_inst1.cfg" becomes "inst1".
			String instanceName = files[i].getName().substring(pattern.length());
			instanceName = instanceName.substring(0, instanceName.length() - 4);
			// The same instance can have cfg files in several host-name cases, so duplicates are
			// skipped.
			if (!_model.contains(instanceName)) {
				_model.addElement(instanceName);
			}
		}
		RAS.exit(RASLevel.DEBUG_MID); 
    }
    
    final void okPressed(int index) {
    	RAS.entry(RASLevel.DEBUG_MID);
    	
		// Index 0 with the default entry present maps to the empty name; index -1 (no selection)
		// leaves the previous value, normally null.
		if (index == 0 && _allowDefaultInstance) {
			_selectedInstance = "";
		} else if (index != -1) {
			_selectedInstance = _model.getElementAt(index).toString();
		}
		// Dispose ends the modal wait even when nothing was chosen.
		dispose();
		RAS.exit(RASLevel.DEBUG_MID, _selectedInstance);
    }

	private boolean getRemoveInstanceConfirmation(String instance) {
    	
    	RAS.entry(RASLevel.DEBUG_MID, instance);   	
		String title = Messages.getString("LKCIIN0009");
		Object[] args = {instance};
		String message = MessageFormat.format(Messages.getString("KCIIN0008I"), args);
		// Null parent centers the confirmation on the screen rather than on this dialog; only an
		// explicit Yes counts as confirmation.
		int action = JOptionPane.showConfirmDialog(null, message,
				title, JOptionPane.YES_NO_OPTION);
		RAS.exit(RASLevel.DEBUG_MID, new Boolean(action == JOptionPane.YES_OPTION));
		return (action == JOptionPane.YES_OPTION);
    }        

    /**
     * Runs only after confirmation; a running instance aborts with a warning, otherwise files are
     * deleted and the list row removed.
     */
    private void removeInstance(int index, String instance) {
		
    	RAS.entry(RASLevel.DEBUG_MID);
    	try {
    		if (isAgentInstanceRunning(_productCode, instance)) {
				String title = Messages.getString("LKCIIN0009");
				JOptionPane.showMessageDialog(null, Messages.getString("KCIIN2720I"), title, JOptionPane.WARNING_MESSAGE);
				RAS.exit(RASLevel.DEBUG_MID);
				return;
			}
		} catch (Exception e) {
			RAS.exception(e);
		}
		
		// All three case variants are deleted because it is not known which one exists; delete on
		// a missing file just returns false.
		final String cfgFilename = _hostname + "_" + _productCode + "_"
				+ instance + ".cfg";
		final String cfgFilenameL = _hostnameL + "_" + _productCode + "_"
				+ instance + ".cfg";
		final String cfgFilenameU = _hostnameU + "_" + _productCode + "_"
				+ instance + ".cfg";
		File cfg = new File(_configPath, cfgFilename);
		File cfgL = new File(_configPath, cfgFilenameL);
		File cfgU = new File(_configPath, cfgFilenameU);
		cfg.delete();
		cfgL.delete();
		cfgU.delete();
		
		// The product-level file product_instance.config is also removed.
		final String configFilename = _productCode + "_" + instance
				+ ".config"; //$NON-NLS-1$ //$NON-NLS-2$
		File config = new File(_configPath, configFilename);
		config.delete();

		PrintWriter w = null;
		BufferedReader r = null;
		try {
			final String kenv = "k" + _productCode + "env"; //$NON-NLS-1$ //$NON-NLS-2$

			File kenvFile = new File(_configPath + "/" + ".ConfigData/", kenv); //$NON-NLS-1$ //$NON-NLS-2$
			File kenvTempFile = new File(_configPath + "/" + ".ConfigData/", //$NON-NLS-1$ //$NON-NLS-2$
					kenv + "_bak"); //$NON-NLS-1$
			// The env file is moved aside to a _bak copy, then rewritten from that copy under its
			// original name.
			if (kenvFile.exists()) {
				kenvTempFile.delete();
				kenvFile.renameTo(kenvTempFile);
			}
			// If no env file existed, opening the _bak copy throws, the exception is logged, and
			// no new env file is written.
			r = new BufferedReader(new FileReader(kenvTempFile));
			w = new PrintWriter(new FileWriter(kenvFile));
			
			// copy every line that does not belong to the removed instance
			String line;
			while ((line = r.readLine()) != null) {				
				// Lines whose trimmed text begins with the instance name followed by "|" belong to
				// the instance; for instance "inst1", "inst1|KEY=VAL" is dropped but "inst10|..."
				// is kept.
				if (!line.trim().startsWith(instance + "|")) {
					w.println(line);
					w.flush();
				}								
			} 
			// The backup is deleted only when the whole copy loop succeeds, so after a read error
			// the _bak file remains.
			kenvTempFile.delete();
		} catch (IOException e) {
			RAS.exception(e);			
		} finally {
			if (w != null){
				w.close();
			}				
			if (r != null){
				try {
					r.close();
				} catch (IOException e) {	
				}
			} 							
		}

		 // The row is removed from the list even if rewriting the env file failed.
		 _model.remove(index);       
    	RAS.exit(RASLevel.DEBUG_MID);
    }

    
    private void removePressed() {
    	
    	RAS.entry(RASLevel.DEBUG_MID);
    	
    	int selected = _instanceList.getSelectedIndex();
    	
        if (selected != -1) {
            String instance = _model.getElementAt(selected).toString();
            // The default-instance row at index 0 cannot be removed; other rows need a confirmed
            // Yes.
            if (!(selected == 0 && _allowDefaultInstance)) {
                if (getRemoveInstanceConfirmation(instance)) {   
                    removeInstance(selected, instance);
                }                
            }
        }
        RAS.exit(RASLevel.DEBUG_MID);
    }
    
	private void addPressed () {
		
		RAS.entry(RASLevel.DEBUG_MID);
		
		// showInputDialog returns null on Cancel, in which case nothing is recorded and the dialog
		// stays open.
		String newInstance = JOptionPane.showInputDialog(this, Messages.getString("KCIIN0009I")); //$NON-NLS-1$
		if (newInstance != null) {
			newInstance = newInstance.trim();
			if (newInstance.equals("")) {
				JOptionPane.showMessageDialog(this, Messages.getString("KCIIN0267W"),
						"Warning", JOptionPane.WARNING_MESSAGE);
				return;								
			} else if (containsWhiteSpace(newInstance)) {				                    	               	
				JOptionPane.showMessageDialog(this,
						Messages.getString("KCIIN1619W"),"Warning" , JOptionPane.WARNING_MESSAGE);
				return;
			}			
			// The typed name becomes the result and the dialog closes; creating the instance's
			// files is left to the caller.
			_selectedInstance = newInstance;
			this.dispose();		
		}		
		RAS.exit(RASLevel.DEBUG_MID,newInstance);
	}
	
	/**
	 * Uses Character.isWhitespace, so tabs and line breaks count as well as spaces; an empty
	 * string returns false.
	 */
	public static boolean containsWhiteSpace(final String text) {
		for (int i = 0; i < text.length(); ++i) {
			if (Character.isWhitespace(text.charAt(i))) {
				return true;
			}
		}
		return false;
	}
    
    /**
     * Finds RunInfo rows whose second field is the product code and fourth is the instance, taking
     * each row's third field as the result. The instance counts as running only if the first
     * sorted result is non-blank and not "None"; any exception, such as a missing RunInfo file,
     * means not running.
     */
    private boolean isAgentInstanceRunning(String productCode, String instance) {

		try {
			String[] result = getFromRunInfoFile("?", productCode, "!", instance, "?", new File(_configPath).getParent());			
			if(!isDefined(result[0])){
				return false;
			}			
		} catch (Exception e) {
			return false;
		}
		return true;
	}
	
	/**
	 * Each of the five arguments is "?" (match any value), "!" (match any and collect that column)
	 * or a literal that the column must equal. Returns distinct collected values sorted ascending,
	 * or a one-element array holding "" when nothing matches.
	 */
	private String [] getFromRunInfoFile(String pecID, String pecTag, String SubAgentID,
        String SubAgentTag, String SubAgentExec, String installDirectory) throws Exception 
    {
		RAS.entry(RASLevel.DEBUG_MAX, new Object[] { pecID, pecTag,
				SubAgentID, SubAgentTag, SubAgentExec });
		

        Vector bigKFile = null;
        String pecCode = "";
        String pecName = "";
        String FSPpecCode = "";
        String FSPpecName = "";
        String subAgentID = "";
        String subAgentTag = "";
        String FSPsubAgentID = "";
        String FSPsubAgentTag = "";
        String SubAgentBin = "";
        String subAgentBinary = "";
        Vector rtnResultsVec = new Vector(10, 10);
        String[] rtnResultsStringArray = null;
        String resultField = "";
        String FirstField = "";
        String SecField = "";
        String ThirdField = "";
        String FourthField = "";
        String FifthField = "";
        String fieldSep = "";
        String inLine = "";
        int vectorCnt = 0;

        // RunInfo lives under config/.ConfigData in the given install directory.
        bigKFile = getBigKFile(installDirectory + fs + "config" + fs + ".ConfigData" + fs + "RunInfo");

        // A missing, unreadable or empty RunInfo file is an error rather than an empty result.
        if ((bigKFile == null) || bigKFile.isEmpty())
        {

			throw new Exception("Could not get the contents");
        }

        // Get the field separator Do the substitution for ? and ! if needed
	fieldSep = getFieldSep(bigKFile);
    // Patterns are trimmed so that " ? " behaves like "?".
    FSPpecCode = pecID.trim();
        FSPpecName = pecTag.trim();
        FSPsubAgentID = SubAgentID.trim();
        FSPsubAgentTag = SubAgentTag.trim();
        SubAgentBin = SubAgentExec.trim();

        while (vectorCnt < bigKFile.size())
        {
			inLine = ((String) bigKFile.elementAt(vectorCnt)).trim();
			vectorCnt++;

			// Skip the field separator lines
			if (inLine.startsWith("FIELDSEP"))
			{
				continue;
			}

			// Check if the field separator is somewhere in the line
			if (inLine.indexOf(fieldSep) >= 0)
			{
				// Parse the five fields out of the line
				StringTokenizer st = new StringTokenizer(inLine, fieldSep);

				// Make sure that it has five tokens per line
				if (st.countTokens() != 5)
					continue;

				// StringTokenizer treats every character of fieldSep as a delimiter and skips
				// empty fields, so only lines with exactly five non-empty fields reach this point.
				pecCode = st.nextToken().trim();
				pecName = st.nextToken().trim();
				subAgentID = st.nextToken().trim();
				subAgentTag = st.nextToken().trim();
				subAgentBinary = st.nextToken().trim();
				
				// The chain repeats this logic for each column: a wildcard copies the line's own
				// value into the rebuilt line, while a literal copies the pattern value so that a
				// mismatch makes the comparison below fail.
				if(FSPpecCode.equals("?")){
					FirstField = pecCode;					
				} else {
					if(FSPpecCode.equals("!")){
						FirstField = pecCode;
						resultField = FirstField;
					} else {
						FirstField = FSPpecCode;	
					}					
				}
				if(FSPpecName.equals("?")){
					SecField = pecName;					
				} else {
					if(FSPpecName.equals("!")){
						SecField = pecName;
						resultField = SecField;
					} else {
						SecField = FSPpecName;	
					}					
				}
				if(FSPsubAgentID.equals("?")){
					ThirdField = subAgentID;					
				} else {
					if(FSPsubAgentID.equals("!")){
						ThirdField = subAgentID;
						resultField = ThirdField;
					} else {
						ThirdField = FSPsubAgentID;	
					}					
				}
				if(FSPsubAgentTag.equals("?")){
					FourthField = subAgentTag;					
				} else {
					if(FSPsubAgentTag.equals("!")){
						FourthField = subAgentTag;
						resultField = FourthField;
					} else {
						FourthField = FSPsubAgentTag;	
					}					
				}				
				if(SubAgentBin.equals("?")){
					FifthField = subAgentBinary;					
				} else {
					if(SubAgentBin.equals("!")){
						FifthField = subAgentBinary;
						resultField = FifthField;
					} else {
						FifthField = SubAgentBin;	
					}					
				}
				// The rebuilt line ends with a separator, so only lines that also end with one
				// match; with "|", the line "a|lz|b|inst1|c|" matches the call from
				// isAgentInstanceRunning and yields "b".
				String lineConstructed = FirstField 
							+ fieldSep 
							+ SecField 
							+ fieldSep 
							+ ThirdField 
							+ fieldSep 
							+ FourthField 
							+ fieldSep 
							+ FifthField
							+ fieldSep;		
		

				// now check if this read line contains all of the input => has to match the template line
				if (lineConstructed.equals(inLine))
				{
					// resultField is not reset between lines, but it is only used after a match,
					// when the "!" branch has just set it.
					if(!rtnResultsVec.contains(resultField))
						rtnResultsVec.addElement(resultField);
				}
			}
        } // while

        
        if (rtnResultsVec.size() > 0)
		{			
				sortStringVector(rtnResultsVec);			
				rtnResultsStringArray = new String[rtnResultsVec.size()];			
				rtnResultsVec.copyInto(rtnResultsStringArray);
		}
		else
		{
			// An empty match still returns one element so that callers can read index 0 without a
			// length check.
			rtnResultsStringArray = new String[1];
			rtnResultsStringArray[0] = "";
		}

		RAS.exit(RASLevel.DEBUG_MAX, rtnResultsStringArray);
		
		return rtnResultsStringArray;
    } // getFromRunInfoFile
    
	/**
	 * Sorts in place by copying out to an array, sorting that, and refilling the vector.
	 */
	private static void sortStringVector(Vector vec)
    {
		RAS.entry(RASLevel.DEBUG_MAX);

		String[] strarray = new String[vec.size()];
		vec.copyInto(strarray);
		sortStringArray(strarray);
		vec.removeAllElements();
		for (int i = 0; i < strarray.length; i++)
		{
			vec.addElement(strarray[i]);
		}

		RAS.exit(RASLevel.DEBUG_MAX);
		
    } // sortStringVector
	
	/**
	 * Shell sort with gaps N/2, N/4, and so on down to 1; for N=5 the gaps are 2 then 1, and the
	 * final gap-1 pass is an insertion sort, leaving the array in String.compareTo order.
	 */
	private static void sortStringArray(String[] str)
    {
		RAS.entry(RASLevel.DEBUG_MAX);
		int N = str.length;
        int h = N/2;
        while (h >= 1)
        {
            // h-sort the array
            for (int i = h; i < N; i++)
            {
                String v = str[i];
                int j = i;
                // Each element is shifted back h places at a time while it sorts before its gap
                // neighbour.
                while (j >= h && v.compareTo(str[j-h]) < 0)
                {
                    str[j] = str[j-h];
                    j = j-h;
                }
                str[j] = v;
            }
            h = h/2;
        }	
        RAS.exit(RASLevel.DEBUG_MAX);
        return;
    } // sortStringArray
	
	/**
	 * Uses the first line that starts with FIELDSEP and takes the trimmed text after its "="; an
	 * empty value or no such line throws.
	 */
	private String getFieldSep(Vector bigKFile) throws Exception 
	{
		String retFieldSep = "";
		String data = "";
		String inLine = "";
		int bigKLineCnt = 0;

		for (bigKLineCnt = 0; bigKLineCnt < bigKFile.size(); bigKLineCnt++) 
		{
			inLine = ((String) bigKFile.elementAt(bigKLineCnt)).trim();
			// Get the field separator The line should look something like
			// "FIELDSEP=|"
			// Take everything after the "=" char
			if (!inLine.startsWith("FIELDSEP")) 
			{
				continue;
			} 
			else 
			{
				try {
					data = inLine.substring((inLine.indexOf("=") + 1)).trim();

				} catch (Exception ex2) {
					throw new Exception("Could not determine the field separator");
				}

				break;
			} // else
		} // for bigKLineCnt

		if (data.length() > 0) 
		{
			retFieldSep = data;
		} 
		else 
		{
			throw new Exception("No field separator defined");
		}

		return retFieldSep;
	} // getFieldSep
	
	/**
	 * Treats null, blank and "None" in any case as not defined.
	 */
	private boolean isDefined(String value) {
		RAS.entry(RASLevel.DEBUG_MAX, value);

		boolean result = false;
		if (value == null) {
			result = false;
		} else if (value.trim().length() == 0) {
			result = false;
		} else if (value.equalsIgnoreCase("None")) {
			result = false;
		} else {
			result = true;
		}

		RAS.exit(RASLevel.DEBUG_MAX, new Boolean(result));
		return result;
	}
	
	/**
	 * Returns the file's lines as a vector, or null when the file is missing or any read fails.
	 */
	private Vector getBigKFile(String bigKFileName) 
	{
		RAS.entry(RASLevel.DEBUG_MID, new Object[] { bigKFileName });

        String l = null;

		BufferedReader reader = null;
		FileReader r = null;
        File fileIn = null;
        Vector retVector = null;
       

        retVector = new Vector(100, 50);

        
        try
        {
			fileIn = new File(bigKFileName);

            if (!fileIn.exists())
            {
                retVector = null;				                
                RAS.exit(RASLevel.DEBUG_MID);
                return retVector;
            }

			r = new FileReader(fileIn);
			reader = new BufferedReader(r);
			
            while ((l = reader.readLine()) != null)
            {
                retVector.addElement(l);
            } // while((l = reader.readLine()) != null)

            // For a RunInfo file that lacks the exact line "FIELDSEP=|", one is inserted at index
            // 0, where getFieldSep finds it first.
            if(bigKFileName.endsWith("RunInfo") && !retVector.contains("FIELDSEP=|")){
            	retVector.insertElementAt("FIELDSEP=|",0);
            }
            reader.close();
            r.close();
        }
        catch (Exception ex1)
        {
            // Closes what was opened before the failure; errors while closing are logged only.
            try
            {
				if (reader != null) {
					reader.close();
				}
				if (r != null) {
					r.close();
				}
            }
            catch (Exception ex2)
            {
                RAS.exception(ex2);
            }

            retVector = null;
            RAS.exit(RASLevel.DEBUG_MID);
            return retVector;
        }

        retVector.trimToSize();
        RAS.exit(RASLevel.DEBUG_MID);
        return retVector;
    } // getBigKFile
}
