/*
 * Shows a modal dialog where the user picks a source of service descriptions: a folder of WSDL/XSD
 * files, a typed web-services URL, or a folder of MIB modules. The button listeners set up in
 * createGui switch the text field's editable state and call loadFiles or loadMIBFiles. Those show
 * a directory chooser and fill the name-keyed file map and, for MIB modules, the map of parsed Mib
 * objects, using one shared MibLoader. OK, Cancel, window closing and an approved chooser each set
 * _selection and the source flags, then dispose the dialog. Because the dialog is modal, callers
 * read showDialog, the flags and the map getters after setVisible returns.
 */
package kaos.tools.webServiceTool;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import net.percederberg.mibble.Mib;
import net.percederberg.mibble.MibLoader;
import net.percederberg.mibble.MibLoaderException;

import org.apache.commons.io.FileUtils;

public class RequestServicesDialog extends JDialog {

	public static final int OK_SELECTED = 1;

	public static final int CANCEL_SELECTED = 0;

	/**
	 * Read back by showDialog; it stays CANCEL_SELECTED until OK or an approved directory chooser
	 * sets OK_SELECTED.
	 */
	protected int _selection = CANCEL_SELECTED;

	/**
	 * Static, so the last WSDL folder chosen in any instance becomes the start folder of the next
	 * WSDL chooser; the single-file MIB chooser also starts here.
	 */
	protected static String _configPath = System.getProperty("user.dir");
	
	/**
	 * Static start folder for the MIB directory chooser; both loadMIBFiles and the single-file
	 * loadMib overwrite it with the chosen path.
	 */
	protected static String _cfgPath = System.getProperty("user.dir");

	/**
	 * Both flags start true and are changed only by the paths that set them; the OK handler
	 * touches only this one, so a MIB flag set earlier survives an OK click.
	 */
	protected boolean _webServicesSelected = true;
	
	protected boolean _mibFileSelected = true;
	
	protected String _urlString = "";
	
	protected String _mibFilename;
	
	protected JLabel _urlLabel;

	protected JTextField _textField;

	/**
	 * Keyed by bare file name, so two files with the same name in different subfolders collapse to
	 * one entry, the later one in iteration order winning.
	 */
	protected Map<String, File> _fileTable = null;
	
	/**
	 * Parsed MIB modules keyed by their file name; an entry from a later load replaces one with
	 * the same name.
	 */
	protected Map<String, Mib> _mibFileTable = null;
	
	/**
	 * One loader per dialog; the search directories added by the MIB button and replaced in the
	 * loading methods stay on it, and getMibLoaderFromDlg hands this same instance out.
	 */
	private MibLoader _loader = new MibLoader();

	public RequestServicesDialog() {
		_fileTable = new HashMap<String, File>();
		_mibFileTable = new HashMap<String, Mib>();
		// The maps are created before the GUI so listeners and getters always work on existing
		// maps.
		createGui();
	}

	/**
	 * Creates the gui components for this RequestServicesDialog to be seen by
	 * the user.
	 */
	protected void createGui() {
		setModal(true);
		setResizable(true);

		setTitle("Request of Services");
		setSize(550, 250);
		setLayout(new GridBagLayout());

		// Center the dialog
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Centers the window, e.g. on a 1920x1080 screen x = (1920-550)/2 = 685 and y =
		// (1080-250)/2 = 415.
		setBounds((screenSize.width - 550) / 2,
				(screenSize.height - 250) / 2, 550, 250);

		// Create the panels for this dialog
		GridBagConstraints gbc = new GridBagConstraints();

		JPanel sourcePanel = new JPanel(new GridBagLayout());
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.NORTH;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		// gbc is reused without reset, so this gridwidth of 3 also applies to the URL and button
		// panels in rows 1 and 2.
		gbc.gridwidth = 3;
		gbc.insets = new Insets(0, 0, 0, 0);
		getContentPane().add(sourcePanel, gbc);

		JPanel urlPanel = new JPanel(new GridBagLayout());
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.insets = new Insets(0, 0, 0, 0);
		getContentPane().add(urlPanel, gbc);

		JPanel buttonsPanel = new JPanel(new GridBagLayout());
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.SOUTH;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.insets = new Insets(0, 0, 0, 0);
		getContentPane().add(buttonsPanel, gbc);

		// Create the content for the sourcePanel
		GridBagConstraints sourcePanelConstrains = new GridBagConstraints();

		JLabel sourceLabel = new JLabel("Select Services Source");

		sourcePanelConstrains.gridx = 0;
		sourcePanelConstrains.gridy = 0;
		sourcePanelConstrains.insets = new Insets(5, 13, 5, 5);
		sourcePanelConstrains.weightx = 1.0;
		sourcePanelConstrains.fill = GridBagConstraints.HORIZONTAL;
		sourcePanelConstrains.anchor = GridBagConstraints.NORTH;
		sourcePanel.add(sourceLabel, sourcePanelConstrains);

		JButton wsdlFileButton = new JButton("WSDL from File System");
		wsdlFileButton.setEnabled(true);
		sourcePanelConstrains.fill = GridBagConstraints.HORIZONTAL;
		sourcePanelConstrains.anchor = GridBagConstraints.NORTH;
		sourcePanelConstrains.gridx = 0;
		sourcePanelConstrains.gridy = 1;
		// The three source buttons share row 1 with equal weightx 0.3, so extra width is split
		// evenly among them.
		sourcePanelConstrains.weightx = 0.3;
		sourcePanelConstrains.insets = new Insets(5, 13, 5, 13);
		sourcePanel.add(wsdlFileButton, sourcePanelConstrains);

		JButton wsdlServicesButton = new JButton("WSDL from Web Services");
		wsdlServicesButton.setEnabled(true);
		sourcePanelConstrains.fill = GridBagConstraints.HORIZONTAL;
		sourcePanelConstrains.anchor = GridBagConstraints.NORTHEAST;
		sourcePanelConstrains.gridx = 1;
		sourcePanelConstrains.gridy = 1;
		sourcePanelConstrains.weightx = 0.3;
		sourcePanelConstrains.insets = new Insets(5, 13, 5, 13);
		sourcePanel.add(wsdlServicesButton, sourcePanelConstrains);
		
		// MIB file button
		JButton wsdlMibFileButton = new JButton("MIB Files");
		wsdlServicesButton.setEnabled(true);
		sourcePanelConstrains.fill = GridBagConstraints.HORIZONTAL;
		sourcePanelConstrains.anchor = GridBagConstraints.NORTHEAST;
		sourcePanelConstrains.gridx = 2;
		sourcePanelConstrains.gridy = 1;
		sourcePanelConstrains.weightx = 0.3;
		sourcePanelConstrains.insets = new Insets(5, 13, 5, 13);
		sourcePanel.add(wsdlMibFileButton, sourcePanelConstrains);

		// Create the content for the urlPanel
		GridBagConstraints urlPanelConstrains = new GridBagConstraints();

		_urlLabel = new JLabel("Select or Write the URL:");
		// Starts disabled; only the web-services button enables it, and Cancel disables it again.
		_urlLabel.setEnabled(false);
		urlPanelConstrains.gridx = 0;
		urlPanelConstrains.gridy = 0;
		urlPanelConstrains.insets = new Insets(5, 13, 5, 5);
		urlPanelConstrains.weightx = 0.1;
		urlPanelConstrains.fill = GridBagConstraints.HORIZONTAL;
		urlPanelConstrains.anchor = GridBagConstraints.NORTHWEST;
		urlPanel.add(_urlLabel, urlPanelConstrains);

		_textField = new JTextField();
		// The field's editable state doubles as the mode flag: the file and MIB buttons make it
		// read-only, the web-services button makes it editable, and the OK handler reads
		// isEditable to decide whether a URL was chosen.
		_textField.setEditable(true);
		_textField.setText("http://localhost:8080/jbossws/services");
		urlPanelConstrains.fill = GridBagConstraints.HORIZONTAL;
		urlPanelConstrains.anchor = GridBagConstraints.NORTHWEST;
		urlPanelConstrains.insets = new Insets(5, 0, 5, 13);
		urlPanelConstrains.gridx = 1;
		urlPanelConstrains.gridy = 0;
		urlPanelConstrains.weightx = 0.9;
		urlPanel.add(_textField, urlPanelConstrains);

		// Create the content for the buttonsPanel
		GridBagConstraints buttonsPanelConstrains = new GridBagConstraints();

		JButton okButton = new JButton("OK");
		okButton.setEnabled(true);
		buttonsPanelConstrains.fill = GridBagConstraints.HORIZONTAL;
		buttonsPanelConstrains.anchor = GridBagConstraints.NORTHEAST;
		buttonsPanelConstrains.gridx = 0;
		buttonsPanelConstrains.gridy = 0;
		buttonsPanelConstrains.weightx = 1.0;
		buttonsPanelConstrains.insets = new Insets(5, 13, 5, 13);
		buttonsPanel.add(okButton, buttonsPanelConstrains);

		JButton cancelButton = new JButton("Cancel");
		cancelButton.setEnabled(true);
		buttonsPanelConstrains.fill = GridBagConstraints.HORIZONTAL;
		buttonsPanelConstrains.anchor = GridBagConstraints.SOUTHEAST;
		buttonsPanelConstrains.gridx = 1;
		buttonsPanelConstrains.gridy = 0;
		buttonsPanelConstrains.weightx = 1.0;
		buttonsPanelConstrains.insets = new Insets(5, 13, 5, 13);
		buttonsPanel.add(cancelButton, buttonsPanelConstrains);

		// Listeners:

		// OK Button
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				_selection = OK_SELECTED;

				// Read-only means a file source was picked, so _urlString keeps its previous value
				// instead of the displayed path.
				if (!_textField.isEditable()) {
					_webServicesSelected = false;
				} else {
					_urlString = _textField.getText();
					_webServicesSelected = true;
				}
				dispose();
			}
		});

		// Cancel Button
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				_selection = CANCEL_SELECTED;
				_textField.setEnabled(false);
				_urlLabel.setEnabled(false);
				dispose();
			}
		});

		// WSDL From File System
		wsdlFileButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				_textField.setEnabled(true);
				// Read-only marks file mode; loadFiles then writes the chosen folder path into the
				// field for display only.
				_textField.setEditable(false);

				loadFiles();
			}
		});

		// WSDL From WebServices button
		wsdlServicesButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				_textField.setEnabled(true);
				_textField.setEditable(true);
				_urlLabel.setEnabled(true);
				// Leaves _webServicesSelected untouched; the OK handler sets it true because the
				// field is now editable.
				_mibFileSelected = false;
			}
		});
		
		// MIB Files from File Source Selected
		wsdlMibFileButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				_textField.setEnabled(true);
				_textField.setEditable(false);
				
				// load MIB files
				
				String user_dir = "";
				try {
					user_dir = System.getProperty("user.dir");
					// Backslashes become forward slashes so the path joins cleanly with the
					// slash-separated suffixes below.
					user_dir = user_dir.replace("\\", "/");
				}
				catch (Exception ex) {
					System.out.println("Exception="+ex.getMessage());
				}
				File dir_iana = new File(user_dir+"/lib/ext/mib/iana");
				File dir_ietf = new File(user_dir+"/lib/ext/mib/ietf");
				// Adds the bundled iana and ietf folders under the working directory as loader
				// search directories, so imports named in the user's modules can be resolved from
				// them.
				_loader.addDir(dir_iana);
				_loader.addDir(dir_ietf);
				
				loadMIBFiles();
			}
		});

		// "ADD THE WINDOW LISTENER"
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				// Closing the window cancels the dialog.
				_selection = CANCEL_SELECTED;
				dispose();
			}
		});
	}

	/**
	 * Loads a set of wsdl files given by the user
	 */
	protected void loadFiles() {
		// Cleared so the map holds only files from the newly chosen folder; loadMIBFiles does not
		// clear it, so MIB files accumulate on top of earlier entries.
		_fileTable.clear();

		JFileChooser fc = new JFileChooser(_configPath);
		// Only folders can be chosen, so the isDirectory test below normally holds and the whole
		// tree is scanned.
		fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

		int l = fc.showOpenDialog(RequestServicesDialog.this);
		if (l == JFileChooser.APPROVE_OPTION) {

			File currentFile = fc.getSelectedFile();

			_textField.setText("");
			_textField.setText(currentFile.getAbsolutePath());

			if (currentFile.isDirectory()) {

				// Add all the wsdl files:
				String[] extensionsWSDL = { "wsdl", "xsd" };
				boolean recursive = true;

				_configPath = currentFile.getAbsolutePath();

				// Extensions are given without dots; a folder holding a/x.wsdl and b/y.xsd yields
				// two entries, keyed "x.wsdl" and "y.xsd".
				Collection filesLoaded = FileUtils.listFiles(currentFile, // path
																			// of
																			// file
						extensionsWSDL, // list OF!!! extensions
						recursive);// true - searches recursively our entire hierarchy
				for (Iterator i = filesLoaded.iterator(); i.hasNext();) {
					File element = (File) i.next();
					_fileTable.put(element.getName(), element);
				}
			}
			// Runs whenever the chooser is approved, so the result reads as OK with a WSDL file
			// source and no URL.
			_webServicesSelected = false;
			_mibFileSelected = false;
			_selection = OK_SELECTED;
			dispose();
		}
	}

	/**
	 * Loads the mib files of a directory given by the user
	 */
	protected void loadMIBFiles() {
		JFileChooser fc = new JFileChooser(_cfgPath);
		// only directories
		fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		fc.setDialogTitle("MIB files will be loaded");
		// The chooser's parent is a new JDialog, not this dialog.
		int l = fc.showOpenDialog(new JDialog());
		if (l == JFileChooser.APPROVE_OPTION) {
			//Load mib file 
			File mibFile = fc.getSelectedFile();
			
			if (mibFile.isDirectory()) {
				_cfgPath = mibFile.getAbsolutePath();
				String[] extensionMIB = { "mib", "my" };
				boolean recursive = true;
				
				Collection filesLoaded;
				try {
					filesLoaded = FileUtils.listFiles(mibFile, // path of file
															 // OF!!! extensions
							extensionMIB, 
							recursive);// true - searches recursively our hierarchy
					File[] listMIB = new File[filesLoaded.size()];
					for (Iterator i = filesLoaded.iterator(); i.hasNext();) {
						File element = (File) i.next();
						//The exist element verify if the file exist or have a right permission
						if(element.exists()){
							_fileTable.put(element.getName(), element);
							File mibFileTest = null;
							String printMib = element.toString();
							mibFileTest = new File(printMib);
							if(mibFileTest.exists()){
								// When the loader already knows this file, it is loaded and stored
								// once here; the steps below then load it again and overwrite the
								// entry under the same name.
								if(_loader.getMib(mibFileTest) != null){
									Mib mibT = _loader.load(mibFileTest);
									if(mibT != null){
										_mibFileTable.put(mibFileTest.getName(), mibT);
									}
								}
								// If the file's folder is not a search directory, all search
								// directories are replaced by it, including the iana and ietf
								// folders added by the button, so imports resolve from the
								// module's own folder.
								if(!_loader.hasDir(mibFileTest.getParentFile())){
									_loader.removeAllDirs();
									_loader.addDir(mibFileTest.getParentFile());
								}
								Mib mibC = _loader.load(mibFileTest);
								if(mibC != null){
									_mibFileTable.put(mibFileTest.getName(), mibC);
								}
							}
							else{
								// Reached only if the file vanished between listing and loading;
								// the path string is passed to the loader instead of the File.
								Mib mibP = _loader.load(printMib);
								if(mibP != null){
									_mibFileTable.put(mibFileTest.getName(), mibP);
								}
							}
						}
					}
				} catch(MibLoaderException ex) {
					// Show all errors in an error dialog
					String message;
					
					// One MibLoaderException ends the whole loop: later files are skipped, entries
					// already stored remain, and the loader log is captured as text for the error
					// dialog.
					message = "Failed to load " + mibFile.getName();
					ByteArrayOutputStream bs = new ByteArrayOutputStream();
					ex.getLog().printTo(new PrintStream(bs));
					// The main dialog is disposed before the modal error dialog opens; the flag
					// assignments below still run afterwards.
					dispose();
					(new ErrorMsgDialog(bs.toString())).setVisible(true);
				} catch (IOException e) {
					// I/O failures are only printed, and the result below is still reported as OK.
					e.printStackTrace();
				}
			}
			// These run only when the chooser is approved, so the result reads as OK with a MIB
			// source.
			_webServicesSelected = false;
			_mibFileSelected = true;
			_selection = OK_SELECTED;
			dispose();
		}
	}

	/**
	 * Loads one MIB path with the same steps as the loop in loadMIBFiles; loader exceptions
	 * propagate to the caller, whereas the no-argument loadMib catches them.
	 */
	public void loadMib(String mibFileTest) throws IOException, MibLoaderException {
		File mibFile = new File(mibFileTest);
		if(mibFile.exists()){
			if(_loader.getMib(mibFile) != null){
				Mib mibT = _loader.load(mibFile);
				if(mibT != null){
					_mibFileTable.put(mibFile.getName(), mibT);
				}
			}
			if(!_loader.hasDir(mibFile.getParentFile())){
				_loader.removeAllDirs();
				_loader.addDir(mibFile.getParentFile());
			}
			Mib mibC = _loader.load(mibFile);
			System.out.println("**mib loaded1: " + mibC.getName());
			if(mibC != null){
				_mibFileTable.put(mibFile.getName(), mibC);
			}
		}
		else{
			Mib mibP = _loader.load(mibFileTest);
			
			if(mibP != null){
				_mibFileTable.put(mibFile.getName(), mibP);
			}
		}
	}
	
	/**
	 * Loads a mib file given by the user
	 */
	protected void loadMib() {
		
		// Opens in files-only mode starting from the WSDL folder in _configPath; the chosen file's
		// own path is stored in _cfgPath.
		JFileChooser fc = new JFileChooser(_configPath);
		fc.setDialogTitle("Select a MIB file");

		// Show open dialog; this method does not return until the dialog is closed
		int l = fc.showOpenDialog(RequestServicesDialog.this);
		if (l == JFileChooser.APPROVE_OPTION) {
        	//Load mib file 
        	File mibFile = fc.getSelectedFile();
        	String mibFileTest = null;
        	_cfgPath = mibFile.getAbsolutePath();
        	try{
        		_fileTable.put(mibFile.getName(), mibFile);
        		
        		mibFileTest = mibFile.toString();
        		loadMib(mibFileTest);
        	}
        	catch(Exception e){
        		e.printStackTrace();
        	}
		}
		// These run even when the chooser is cancelled, so this method always reports OK with a
		// MIB source.
		_webServicesSelected = false;
		_mibFileSelected = true;
		_selection = OK_SELECTED;
		dispose();
	}
	
	protected MibLoader getMibLoaderFromDlg(){
		return _loader;
	}
	
	protected String getMibFilename(){
		return _mibFilename;
	}
	
	/**
	 * Returns the field itself, so later loads by this dialog show up in the map the caller holds.
	 */
	public Map getListOfMibFiles(){
		return this._mibFileTable;
	}
	
	public Map getListOfFiles() {
		return _fileTable;
	}
	
	public String getURLStringFromDialog() {
		return _urlString;
	}
	
	/**
	 * Does not display anything; it returns the stored choice and is meaningful once
	 * setVisible(true) has returned on the modal dialog.
	 */
	public int showDialog() {
		return _selection;
	}

	public boolean isWebServiceSelected() {
		return _webServicesSelected;
	}
	
	public boolean isMibFileSelected() {
		return _mibFileSelected;
	}
	
	/**
	 * Main function that just creates and shows a
	 * <code>RequestServicesDialog</code>.
	 */
	public static void main(String[] args) {
		(new RequestServicesDialog()).setVisible(true);
	}

	/**
	 * Dialog used to show details on errors within the text fields.
	 */
	protected class ErrorMsgDialog extends JDialog {

		/**
		 * Create a new error message dialog.
		 * 
		 * @param message
		 *            the message to show
		 */
		public ErrorMsgDialog(String message) {
			// Modal error dialog, 500x300, centered the same way as the main dialog.
			setModal(true);
			setResizable(true);
			setTitle("Error Message");
			setSize(500, 300);

			// Center the dialog
			Dimension screenSize = Toolkit.getDefaultToolkit()
					.getScreenSize();
			setBounds((screenSize.width - 500) / 2,
					(screenSize.height - 300) / 2, 500, 300);

			// Create components
			JTextArea msgArea = new JTextArea();
			JScrollPane msgScroller = new JScrollPane(msgArea);
			msgArea.append(message);
			getContentPane().add(msgScroller, 0);

			// Set caret position to prevent automatic scrolling
			try {
				// Moves the caret to the start of the first line so the view stays at the top of
				// the log instead of its end.
				msgArea.setCaretPosition(msgArea.getLineStartOffset(0));
			} catch (Exception e) {
				e.printStackTrace();
			}

			addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					dispose();
				}
			});
		}
	}
}
