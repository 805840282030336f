/*
 * Builds a two-tab Swing window for gathering OWL ontologies into a serialized snapshot file and
 * for answering HTTP GET requests from a loaded snapshot on a local port. On the create tab, a
 * gather request fetches a URL, checks it with JTPOntologyRepository, stores its text in
 * _ontologyFilesHashtable and then fetches each import not yet stored; saving writes that table
 * with Java serialization. On the provider tab, loading reads such a file back into _snapTable
 * under a class whitelist, and starting the server runs an accept loop on a SwingWorker thread
 * that looks request paths up in _snapTable. main must call getDefaultNamespaces before init,
 * because building the dialog reads _shortNameVector. Status is shown through the accumulated
 * _statusCreateStr log in a text area and through the provider tab's list model.
 */
package kaos.tools.ontologyManagement;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ProgressMonitor;
import javax.swing.Timer;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.BadLocationException;

import kaos.core.csi.ontology.OntologyService.ReasoningException;

import kaos.core.util.Logger;
import kaos.kpat.applet.ExampleFileFilter;
import kaos.kpat.applet.SwingWorker;
import kaos.ontology.repository.JTPOntologyRepository;

/**
 * This tool help the KPAT managenment of ontologies. It has two major functions:<br>
 * a) Creation of ontology snapshots.<br>
 * b) Hosting a local web server to serve OWL ontologies from a loaded snapshot.
 */

public class OntologyManagementTool {  
    /**
     * Self reference handed to OntologyEditorDialog from inside anonymous listeners, where a plain
     * this would name the listener instead.
     */
    OntologyManagementTool _thisTool = this;  
    /**
     * Maps each gathered ontology URL to a StringBuffer with its full text; getOntology replaces
     * it with a new table for each gather, and saveOntologySnapshot serializes it.
     */
    protected Hashtable _ontologyFilesHashtable;
    /**
     * Filled by getDefaultNamespaces with the last path segment of each default URL as key and the
     * full URL as value.
     */
    protected Hashtable _defaultOntHashtable;
    /**
     * Table read from a snapshot file, URL to StringBuffer; startProxy serves from it and a
     * double-click on the provider list opens an entry from it.
     */
    protected Hashtable _snapTable;
    /**
     * Listening socket of the provider; the Stop button closes it, which makes the blocked accept
     * call throw and ends the accept loop.
     */
    protected ServerSocket _servSock;
    protected SwingWorker _worker;
    /**
     * Entries for the combo box: the placeholder "Input URL" at index 0 followed by the full
     * default URLs in their array order.
     */
    protected Vector _shortNameVector;
    /**
     * Used only to validate each downloaded ontology and to list its imports; its loader is reset
     * after each check.
     */
    protected JTPOntologyRepository _myOntologyRepository = new JTPOntologyRepository(false);
    ProgressMonitor _progressMonitor;
    private boolean done;
    Timer _timer;

    public OntologyManagementTool() {
        _ontologyFilesHashtable = new Hashtable();

    }

    public static void main(String[] args) {
        // The namespace list must be filled before init, since the OntologyDialog constructor
        // copies _shortNameVector into the combo box.
        OntologyManagementTool omt = new OntologyManagementTool();
        omt.getDefaultNamespaces();
        omt.init();  
    }

    protected void init() {
        
        // Building the dialog creates every widget field that the other methods later read, so
        // those methods work only after this line.
        _ontDialog = new OntologyDialog(this);
        setLocation(_ontDialog);
        _ontDialog.setVisible(true);
        // Created after the dialog exists; all later status text on the create tab is appended to
        // this buffer and the whole buffer is written back into the status area each time.
        _statusCreateStr = new StringBuffer();        
    }

    /* Default ontologies are read and their URLs are added to the ComboBox list */
    protected void getDefaultNamespaces() {
        // Runs before init, so _ontDialog is still null here and the progress monitor is shown
        // without a parent component.
        _defaultOntHashtable = new Hashtable();
        _shortNameVector = new Vector();
        _progressMonitor = new ProgressMonitor(_ontDialog, "Loading Default Ontologies", "standby...", 0, 100);
        _progressMonitor.setProgress(0);
        // Each one-second timer tick moves the progress bar through TimerListener, giving a moving
        // indicator while the worker runs, since the real amount of work is not measured.
        _timer = new Timer(1000, new TimerListener());
        // kick off processing here
        SwingWorker worker = new SwingWorker() {
            public Object construct() {
                String[] defOntologies =
                    kaos.ontology.DefaultOntologies.myDefaultOntologies;
                // The placeholder takes index 0, so the loop shifts every default URL by one,
                // putting the URL at array index i into vector slot i + 1.
                _shortNameVector.insertElementAt("Input URL", 0);
                for (int i = 0; i < defOntologies.length; i++) {
                    String s = parseURL(defOntologies[i]);
                    _defaultOntHashtable.put(s, defOntologies[i]);
                    _shortNameVector.insertElementAt(defOntologies[i], i + 1);
                }
                return new Object();
            } 
            // Closing the monitor and stopping the timer here ends the indicator once the list is
            // built, whatever progress value it had reached.
            public void finished() {
                _progressMonitor.close();
                _timer.stop();
            } 
        };
        worker.start();
        _timer.start();

    }

    protected String parseURL(String str) {  
        String name = null;
        if (str != null) {
            StringTokenizer t = new StringTokenizer(str, "/");
            while (t.hasMoreTokens()) {
                name = t.nextToken();                  
            }
        } else {
            // For null input no token is read, so the method returns null after writing the error
            // into the status area.
            _createStatusArea.setText(">>Error!. URL is null<<");
        }
        return name; 
    }

    protected void getOntology(String urlString) {
        if (urlString == null) {
            return;
        }
        // A fresh table per gather means a snapshot holds only the requested ontology and what it
        // imports, not the results of earlier gathers.
        _ontologyFilesHashtable = new Hashtable();        
        loadOntology(urlString);          
    }

    /**
     * Downloads one ontology, validates it, stores it under its URL and then recurses into its
     * imports; any download or validation failure logs to the status area and returns without
     * storing that URL.
     */
    protected void loadOntology(String urlString) {

        URL url = null;          
        // Collects the downloaded text; ByteArrayOutputStream.toString converts the bytes with the
        // platform default charset.
        StringBuffer buf = new StringBuffer(50 * 1024);
        int position = 0;
        byte[] buffer = new byte[1024];
        int numBytesRead;
        int numTotalBytesRead = 0;
         
        try {
            url = new URL(urlString);
            // Installs the prompting authenticator as the JVM default before opening the stream,
            // so a server that asks for credentials triggers AuthImpl's dialog.
            Authenticator.setDefault(new AuthImpl(this));
            _createStatusArea.setText (_statusCreateStr.append("\r\nLoading ontology: " + urlString).toString());
            BufferedInputStream bis = new BufferedInputStream(url.openStream());
            ByteArrayOutputStream ontBytes = new ByteArrayOutputStream();
            // Reads until read returns -1, copying each chunk of at most 1024 bytes, so the whole
            // document is buffered in memory before validation.
            while ((numBytesRead = bis.read(buffer, 0, 1024)) >= 0) {
                ontBytes.write(buffer, 0, numBytesRead);
                numTotalBytesRead += numBytesRead;
            }
            buf.append(ontBytes.toString());
            try {
              // Moving the caret to the start of the last line scrolls the status area down to the
              // newest message; the same block follows every status update in this class.
              position = _createStatusArea.getLineStartOffset(_createStatusArea.getLineCount()-1);
              _createStatusArea.setCaretPosition( position); 
            } catch (BadLocationException ble) {
              ble.printStackTrace();
            }
            bis.close();
        } catch (IOException e) {
            System.out.println("*****IOException: " + e.toString());
            _createStatusArea.setText(_statusCreateStr.append("  - URL not correct, bad request").toString());
            _createStatusArea.setText(_statusCreateStr.append("\r\nException: " + e.toString()).toString() + "\r\n");
            try {
              position = _createStatusArea.getLineStartOffset(_createStatusArea.getLineCount()-1);
              _createStatusArea.setCaretPosition( position); 
            } catch (BadLocationException ble) {
              ble.printStackTrace();
            }
            return;
        }
         
        // test if valid with loader
        Set myImports = null;
        // The repository parses the URL a second time to confirm the content is a usable ontology
        // and to obtain the namespaces it imports.
        try {
          _myOntologyRepository.loadOntology(urlString, false);
          myImports = _myOntologyRepository.getNamspacesImportedByNamespace(urlString);
          // Resetting the loader keeps each validation independent of ontologies parsed in earlier
          // calls.
          _myOntologyRepository.resetOntologyLoader(null);
          printDebugString(".getOntology: " + urlString + " imports " + myImports, 5);
        } catch (ReasoningException re) {
            System.out.println("*****ReasoningException: " + re.toString());
            _createStatusArea.setText(_statusCreateStr.append("  - URL loaded but ontology not correct").toString());
            _createStatusArea.setText(_statusCreateStr.append("\r\nException: " + re.toString()).toString());
            try {
              position = _createStatusArea.getLineStartOffset(_createStatusArea.getLineCount()-1);
              _createStatusArea.setCaretPosition( position); 
            } catch (BadLocationException blex) {
              blex.printStackTrace();
            }
            return;
        }catch (Exception e) {
            System.out.println("*****Exception: " + e.toString());
            _createStatusArea.setText(_statusCreateStr.append("\r\n  - URL not loaded correctly the second time").toString());
            _createStatusArea.setText(_statusCreateStr.append("\r\nException: " + e.toString()).toString());
            try {
              position = _createStatusArea.getLineStartOffset(_createStatusArea.getLineCount()-1);
              _createStatusArea.setCaretPosition( position); 
            } catch (BadLocationException blex) {
              blex.printStackTrace();
            }
            return;
        }
        // The URL is stored before its imports are followed, so an import cycle such as A
        // importing B importing A stops when B finds A already in the table.
        _ontologyFilesHashtable.put(urlString, buf);
        printDebugString(".getOntology:  _ontologyFilesHashtable - " + _ontologyFilesHashtable.keySet(), 5);
        _createStatusArea.setText(_statusCreateStr.append(" - Successful").toString());
        try {
          position = _createStatusArea.getLineStartOffset(_createStatusArea.getLineCount()-1);
          _createStatusArea.setCaretPosition( position); 
        } catch (BadLocationException blex) {
          blex.printStackTrace();
        }
        
        // Each import not yet in the table is loaded depth-first by the same method; a failed
        // import is not stored, so another ontology naming it tries it again.
        Iterator myImportsIterator = myImports.iterator();
        while (myImportsIterator.hasNext()) {
        	String currentImport = (String) myImportsIterator.next();
        	if (!_ontologyFilesHashtable.containsKey(currentImport)) {
                	 loadOntology(currentImport);
                	
        	}
             
         }
         
    }
    
    
    
    /**
     * Asks for a target file, serializes the gathered table there, and reports the result in the
     * create status area or, while the provider tab is selected, in the provider list.
     */
    protected void saveOntologySnapshot() {
        
        boolean creatSuccess = false;
        
        // Get the filename
        JFileChooser chooser = new JFileChooser(_configPath);
        // Restricting the chooser to the "ont" extension matches the filter used when loading
        // snapshots back.
        ExampleFileFilter configFilter = new ExampleFileFilter();
        configFilter.addExtension("ont");
        configFilter.setDescription("Ontology Files");
        chooser.addChoosableFileFilter(configFilter);
        chooser.setFileFilter(configFilter);
        
        int returnVal = chooser.showSaveDialog(_ontDialog);
        if (returnVal != JFileChooser.APPROVE_OPTION) {
            return;
        }
        String filename = chooser.getSelectedFile().getPath();
        // Adds the extension only when ".ont" occurs nowhere in the path, e.g. "snap" becomes
        // "snap.ont" while "snap.ont" and "my.ontology" stay unchanged.
        if (filename.indexOf(".ont") < 0) {
            filename += ".ont";
        }
        // Remembered so the next open or save dialog starts at this file.
        _configPath = filename;
        
        try {
            FileOutputStream fos = new FileOutputStream(filename);
            // The file is created and the stream header written before the emptiness check, so an
            // empty table still leaves a file that holds only that header.
            ObjectOutputStream oos = new ObjectOutputStream(fos);

            if (_ontologyFilesHashtable.isEmpty()) {
                printDebugString("<<Error:The Ontology table is empty>>",2);
            } else {
                oos.writeObject(_ontologyFilesHashtable);
                creatSuccess = true;
            }
            oos.close();
        } catch (IOException e) {
            creatSuccess = false;
            e.printStackTrace();
        }
        
        if (creatSuccess) { 
            // _tabProviderActive is kept by TabChangeListener; with the provider tab selected,
            // success goes to the provider list instead of the status area.
            if (_statusCreateStr != null && !_tabProviderActive) {                    
                _createStatusArea.setText (_statusCreateStr.append ("\r\nSnapshot successfully created").toString());
            } else {
                _ontProvListModel.addElement ("Snapshot successfully saved");                
            }
        } else {
                _createStatusArea.setText(_statusCreateStr.append("\r\nUnable to create Snapshot").toString());
        }  
        try {
            int position = _createStatusArea.getLineStartOffset(_createStatusArea.getLineCount()-1);
            _createStatusArea.setCaretPosition( position); 
        } catch (BadLocationException ble) {
              ble.printStackTrace();
        }        
    }
    
    /**
     * Puts the given text under the key in the gathered table, replacing any earlier buffer for
     * that key.
     */
    public void updateOntologyHashtable(String key, StringBuffer buffer) {
        _ontologyFilesHashtable.remove(key);
        _ontologyFilesHashtable.put(key, buffer);
    }
    
    
    /**
     * Reads a snapshot chosen by the user into _snapTable and appends each of its keys to the
     * provider list, after any entries already there.
     */
    protected void loadOntologySnapshotFromFile () {
        
        JFileChooser chooser = new JFileChooser(_configPath);
        ExampleFileFilter filter = new ExampleFileFilter();
        filter.addExtension ("ont");
        filter.setDescription("Ontologies");
        chooser.setFileFilter(filter);
        
        int returnVal = chooser.showOpenDialog(_ontDialog);
        if(returnVal == JFileChooser.APPROVE_OPTION) {
            String filename = chooser.getSelectedFile().getPath();
            _configPath = filename;
            System.out.println("Opening " + filename + "....");
            
            try{
                
                ObjectInputStream ois = null;
                try {
                    // Overriding resolveClass lets the stream build only Hashtable, StringBuffer,
                    // String and char[] objects, the types a snapshot written by
                    // saveOntologySnapshot contains; any other class in the file stops reading
                    // with InvalidClassException.
                    ois = new ObjectInputStream(new FileInputStream(filename)) {
                        protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                            String name = desc.getName();
                            if (!(name.equals(Hashtable.class.getName())
                                    || name.equals(StringBuffer.class.getName())
                                    || name.equals(String.class.getName())
                                    || name.equals(char[].class.getName()))) {
                                throw new InvalidClassException(name, "Unexpected class in ontology snapshot");
                            }
                            return super.resolveClass(desc);
                        }
                    };

                    // _snapTable is replaced only when the read succeeds; an exception leaves the
                    // previous value in place.
                    _snapTable = (Hashtable)ois.readObject();
                    StringBuffer sbb = new StringBuffer ();
                    Enumeration en = _snapTable.keys();
                    
                    while(en.hasMoreElements()) {
                        String str = (String)en.nextElement();                        
                        _ontProvListModel.addElement (str);
                    }
                    // Scrolling to the last index shows the newest added key.
                    int position = _ontProvListModel.getSize();
                    _ontProvList.ensureIndexIsVisible (position -1);
                    _fileTextField.setText (filename);
                } finally {
                    if (ois != null) {
                        ois.close();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();            
            } if (_snapTable == null || _snapTable.isEmpty()) {      
                JOptionPane.showMessageDialog (_ontDialog,"The File is Empty!","Error loading the ontology file",JOptionPane.ERROR_MESSAGE);               
                return;
            }
        }
    }
    
    // Places the frame relative to the screen size
    public void setLocation (JFrame f) {
        
        // Puts the window's top-left corner at one third of the screen size minus one third of the
        // frame's preferred size, e.g. a 1200x900 screen and a 600x600 preferred size give x = 400
        // - 200 = 200 and y = 300 - 200 = 100.
        Toolkit tk = Toolkit.getDefaultToolkit();
        Dimension d = tk.getScreenSize();
        Dimension dd = f.getPreferredSize();
        int width = d.width/3 - (dd.width/3);
        int height = d.height/3 - (dd.height/3);
        f.setLocation(width, height);
    }
    
    
    /**
     * Starts a SwingWorker that serves snapshot entries over a plain socket on the given port
     * until the server socket is closed by the Stop button.
     */
    public void startProxy (final int port) {
        
        final int iport = port;
        _worker = new SwingWorker() {
            
            public Object construct() {
                try {               
                    _ontProvListModel.addElement( "Waiting for requests...\n" );
                    _servSock = new ServerSocket(iport);
                    // Handles one connection at a time on the worker thread; a slow client delays
                    // every later request.
                    while (true ) {         
                        Socket s = _servSock.accept();
                        try {
                        InputStream iStream = s.getInputStream();
                        BufferedReader in = new BufferedReader(new InputStreamReader(iStream));
                        OutputStream oStream = s.getOutputStream();
                        BufferedWriter socketOut = new BufferedWriter(new OutputStreamWriter(oStream));
                        // Only the first line, the HTTP request line, is kept; the following
                        // header lines are read and dropped while more input is ready.
                        String inStr = in.readLine ();
                        String strRequest = inStr;
                        while (inStr != null ) {
                            if (in.ready()) {
                                inStr = in.readLine ();
                            } else {
                                inStr = null;
                            }
                        }
                        boolean valid = false;

                        if (strRequest != null && strRequest.startsWith("GET")) {
                            strRequest = strRequest.substring(4);
                            if (strRequest.indexOf(" ") > -1) {
                                strRequest = strRequest.substring(0, strRequest.indexOf(" "));
                            }
                            String requestedFile = null;

                            // requestedFile is the last path segment with ".owl" added when
                            // absent, e.g. "o" becomes "o.owl"; it is used only for the log line
                            // and, by being non-null, to require a slash in the path.
                            if (strRequest.lastIndexOf ("/") > -1) {
                                requestedFile = strRequest.substring(strRequest.lastIndexOf ("/") + 1);                                    
                                if (!requestedFile.endsWith(".owl")) {
                                    requestedFile = requestedFile + ".owl";
                                }
                            }
                            if (requestedFile != null) {
                                BufferedReader fileIn = null;
                                try {                                  
                                    // The lookup uses the whole request path, not requestedFile; a
                                    // path that is not a key yields null, the resulting exception
                                    // is swallowed, and fileIn stays null.
                                    StringBuffer sf = (StringBuffer) _snapTable.get(strRequest);
                                    StringReader sr = new StringReader(sf.toString());
                                    fileIn = new BufferedReader(sr);
                                } catch (Exception ex) {}
                                if (fileIn != null) {
                                    System.err.println("GET request for "+strRequest+" is "+requestedFile);
                                    String inLine = fileIn.readLine();
                                    // valid becomes true only once a line has been written, so an
                                    // entry with empty text is also answered with the not-found
                                    // page.
                                    while (inLine != null) {
                                        socketOut.write(inLine + "\n");
                                        inLine = fileIn.readLine();
                                        valid = true;
                                    }
                                    socketOut.flush();
                                }
                            }
                        }
                        // Missing keys, non-GET requests and empty entries all get the HTML
                        // not-found page and a list message.
                        if (!valid) {
                            _ontProvListModel.addElement("GET request for: "+ strRequest +"\r\n" + "URL Not Found\n");
                            System.err.println("GET request for: "+strRequest+" File not Found");
                            // send not found message
                            socketOut.write("<!DOCTYPE HTML PUBLIC \"-//IETF//DTD HTML 2.0//EN\">\n");
                            socketOut.write("<HTML><HEAD>\n");
                            socketOut.write("<TITLE>404 Not Found</TITLE>\n");
                            socketOut.write("</HEAD><BODY>\n");
                            socketOut.write("<H1>Not Found</H1>\n");
                            socketOut.write("The requested URL "+strRequest+" was not found by the Proxy.<P>");
                            socketOut.write("<HR>\n");
                            socketOut.write("<ADDRESS>kaos.tools.ontologyManagement.OntologyManagementTool at localhost:"+iport+"</ADDRESS>\n");
                            socketOut.write("</BODY></HTML>\n");
                            socketOut.flush();
                        } else {
                            _ontProvListModel.addElement("GET request for: "+ strRequest+"\r\n"+ " Successful\n");
                        }                        
                        } catch (IOException ioe) {
                            _ontProvListModel.addElement("GET request failed: \n" + ioe);
                        } finally {
                            try {
                                // Each client socket is closed in finally, whether the reply
                                // succeeded or an IOException occurred.
                                s.close();
                            } catch (IOException ce) {
                            }
                        }
                    } 
                } catch (Exception ex) {
                    // Closing _servSock makes accept throw, which lands here and ends the worker;
                    // failing to open the port at the start also ends up here.
                    _ontProvListModel.addElement("Stop waiting for requests: \n" +ex);
                    return new Object();
                }                
            }            
            public void finished() {
            }            
        };
        _worker.start();        
    }
    
    // Inner Classes
    
    public static class AuthImpl extends Authenticator {
          /**
           * Kept from the constructor; the credential lookup below does not read it.
           */
          private final OntologyManagementTool tool;
          
          public AuthImpl(OntologyManagementTool tool) {
              this.tool = tool;
          }
          
          /**
           * Called by the JDK when a connection made through URL needs credentials; the username
           * and password are read from AuthenticationDialog after setVisible returns, with
           * surrounding spaces trimmed.
           */
          protected PasswordAuthentication getPasswordAuthentication() { 
              
              AuthenticationDialog ad = new AuthenticationDialog();
              ad.setVisible(true);
              String user = ad.getUsername().trim();
              String passw = ad.getPassword().trim();
              
              if (!(user == null || passw == null)) {
                char[] pass = passw.toCharArray();
                return new PasswordAuthentication(user, pass);
              } else {
                return new PasswordAuthentication(null, null);
              }

          } 
      }
        
    class TimerListener implements ActionListener {

            /**
             * Current progress value, cycling through 0..99 one step per timer tick.
             */
            private int i=0; //the numbers held within the progresBar  

            public void actionPerformed(ActionEvent evt) {

                // A cancel in the monitor closes it and stops the timer; the background worker
                // itself keeps running.
                if (_progressMonitor.isCanceled()) {
                    _progressMonitor.close();
                    _timer.stop();               
                } else {
                    _progressMonitor.setProgress(i);
                    // Wrapping from 99 back to 0 keeps the value below the monitor's maximum of
                    // 100, because ProgressMonitor closes itself when progress reaches its
                    // maximum.
                    if (i < 99) { 
                      i++;
                    } else {
                      i = 0;
                    }
                }
            }
    }
    
    
    /**
     * Main window; its constructor builds both tabs and writes every widget it creates into the
     * tool's fields.
     */
    static class OntologyDialog extends JFrame {
        
        final OntologyManagementTool tool;
        
        public OntologyDialog(OntologyManagementTool tool) {
            this.tool = tool;
            createGui();
            // The start and stop buttons exist only after createGui, so their initial states are
            // set after it; Stop starts disabled because no server socket is open yet.
            tool._startButton.setEnabled(true);
            tool._stopButton.setEnabled(false);
        }
        
        protected void createGui() {
            setResizable(true);
            setTitle("Ontology Management Tool");
            GridBagLayout mainGrid;
            getContentPane().setLayout(new BorderLayout());
            setSize(700,650);
            setFont(new Font("Dialog",Font.BOLD,12));
            setVisible(false);
            JPanel mainPanel = new JPanel();
            mainGrid = new GridBagLayout();
            mainPanel.setLayout(mainGrid);
            getContentPane().add(mainPanel);

            tool._tabPane = new JTabbedPane();
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.fill = GridBagConstraints.BOTH;
            gbc.anchor = GridBagConstraints.CENTER;
            gbc.insets = new Insets(5,5,5,5);
            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.gridheight = 1;
            gbc.gridwidth = 1;
            gbc.weightx = 1;
            gbc.weighty = 1;
            mainPanel.add(tool._tabPane, gbc);
            tool._tabPane.setFont(new Font("Dialog",Font.BOLD,12));
            // Inner-class listeners are created with tool.new because this class is static and has
            // no enclosing tool instance.
            tool._tabPane.addChangeListener(tool.new TabChangeListener());

            tool._createPanel = new JPanel();
            GridBagLayout gridBag1 = new GridBagLayout();
            tool._createPanel.setLayout(gridBag1);
            tool._tabPane.addTab("Create Snapshot", tool._createPanel);
            // Tab index 0 is the create tab and matches TAB_PANE_CREATE; the provider tab added
            // later gets index 1.
            tool._tabPane.setEnabledAt(0, true);

            gbc = new GridBagConstraints();
            JPanel upPanel = new JPanel(new GridBagLayout());
            gbc.fill = GridBagConstraints.BOTH;
            gbc.anchor = GridBagConstraints.NORTH;
            gbc.insets = new Insets(5,5,5,5);
            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.gridheight = 1;
            gbc.gridwidth = 1;
            gbc.weightx = .3;
            gbc.weighty = .3;
            tool._createPanel.add(upPanel, gbc);

            JPanel midPanel = new JPanel(new GridBagLayout());
            gbc.fill = GridBagConstraints.BOTH;
            gbc.anchor = GridBagConstraints.NORTH;
            gbc.insets = new Insets(5,5,5,5);
            gbc.gridx = 0;
            gbc.gridy = 1;
            gbc.gridheight = 1;
            gbc.gridwidth = 1;
            gbc.weightx = .7;
            gbc.weighty = .7;
            tool._createPanel.add(midPanel, gbc);

            JPanel lowPanel = new JPanel(new GridBagLayout());
            gbc.fill = GridBagConstraints.BOTH;
            gbc.anchor = GridBagConstraints.SOUTH;
            gbc.insets = new Insets(5,5,5,5);
            gbc.gridx = 0;
            gbc.gridy = 2;
            gbc.gridheight = 1;
            gbc.gridwidth = 1;
            gbc.weightx = .3;
            gbc.weighty = .3;
            tool._createPanel.add(lowPanel, gbc);


            gbc = new GridBagConstraints();
            JLabel createLabel = new JLabel("List of Default Ontologies");

            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.insets = new Insets(5, 53, 5, 53);
            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.weightx = .5;
            upPanel.add(createLabel, gbc);

            gbc = new GridBagConstraints();
            JComboBox createComboBox = new JComboBox();
            tool._createComboModel = new DefaultComboBoxModel();
            createComboBox.setModel(tool._createComboModel);
            // Editable so that a URL not in the default list can be typed in place of the "Input
            // URL" placeholder.
            createComboBox.setEditable(true);
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.insets = new Insets(13, 53, 13, 53);
            gbc.gridx = 0;
            gbc.gridy = 1;
            gbc.weightx = .5;
            upPanel.add(createComboBox, gbc);

            //Fill the createComboBox with default ontologies
            Enumeration e = tool._shortNameVector.elements();
            // Copies the placeholder and default URLs in vector order, so "Input URL" is the first
            // entry.
            while (e.hasMoreElements()) {
                tool._createComboModel.addElement((String)e.nextElement());
            }

            gbc = new GridBagConstraints();
            JLabel statusLabel = new JLabel("Status");
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.insets = new Insets(5, 13, 5, 13);
            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.weightx = .5;
            midPanel.add(statusLabel, gbc);

            tool._createStatusArea = new JTextArea ();
            tool._createStatusArea.setEditable(false);
            tool._createStatusArea.setAutoscrolls(true);
            // copy transfers the currently selected text to the clipboard; the area is new and has
            // no text yet.
            tool._createStatusArea.copy();

            gbc.fill = GridBagConstraints.BOTH;
            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.insets = new Insets(5, 13, 13, 13);
            gbc.gridx = 0;
            gbc.gridy = 1;
            gbc.weightx = .7;
            gbc.weighty = .7;           
            JScrollPane sp = new JScrollPane(tool._createStatusArea);
            midPanel.add(sp, gbc);

            gbc = new GridBagConstraints();
            JButton gatherButton = new JButton("Gather Ontologies");
            gatherButton.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.anchor = GridBagConstraints.SOUTH;
            gbc.insets = new Insets(5, 53, 5, 13);
            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.ipady = 10;
            gbc.weightx = .5;
            lowPanel.add(gatherButton, gbc);

            final JButton saveOntologySnapshotButton = new JButton("Save Ontology Snapshot");
            saveOntologySnapshotButton.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
            // Saving stays disabled until a gather has run, since the gathered table is empty
            // before that.
            saveOntologySnapshotButton.setEnabled(false);
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.anchor = GridBagConstraints.SOUTH;
            gbc.insets = new Insets(5, 13, 5, 53);
            gbc.gridx = 1;
            gbc.gridy = 0;
            gbc.ipady = 10;
            gbc.weightx = .5;
            lowPanel.add(saveOntologySnapshotButton, gbc);

            createComboBox.addItemListener(new ItemListener() {

                public void itemStateChanged(ItemEvent e) {

                    JComboBox src = (JComboBox)e.getSource();
                    src.getSelectedIndex();
                    // Whatever item is selected or typed becomes the URL used by the next gather,
                    // including the "Input URL" placeholder if it is selected.
                    tool._defOntName =  (String)src.getSelectedItem();                    
                }                
            });

            gatherButton.addActionListener(new ActionListener() {
                
                public void actionPerformed(ActionEvent e) {
                    // _defOntName is null until the combo box first reports a selection.
                    if (tool._defOntName == null) {
                        tool._createStatusArea.setText("Invalid URL: " + tool._defOntName);
                        return;
                    }
                    tool._statusCreateStr.append("Request for URL: "+tool._defOntName+"\r\n"+"In process..." );
                    tool._createStatusArea.setText (tool._statusCreateStr.toString());
                    
                    SwingWorker worker = new SwingWorker() {

                        
                        public Object construct() {
                            // Runs on the worker thread; the save button is enabled once
                            // getOntology returns, whether or not the URL loaded.
                            tool.getOntology(tool._defOntName.trim());
                            saveOntologySnapshotButton.setEnabled(true);
                            return new Object();
                        }
                       
                        public void finished() {
                               
                        }
                    };
                    try {
                        int position = tool._createStatusArea.getLineStartOffset(tool._createStatusArea.getLineCount()-1);
                        tool._createStatusArea.setCaretPosition( position); 
                    } catch (BadLocationException ble) {
                          ble.printStackTrace();
                    }
                    // Disabled before the worker starts so the table cannot be saved while the
                    // gather is still filling it.
                    saveOntologySnapshotButton.setEnabled(false);
                    worker.start();                    
                }
            });  

            saveOntologySnapshotButton.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {                  
                        tool.saveOntologySnapshot();
                }              
            });

            // Provider Tab Panel
            tool._ontProvPanel = new JPanel(new GridBagLayout());
            tool._ontProvPanel.setFont(new Font("Dialog",Font.BOLD,12));
            tool._tabPane.addTab("Ontology Provider", tool._ontProvPanel);
            // Index 1 matches TAB_PANE_PROVIDER in TabChangeListener.
            tool._tabPane.setEnabledAt(1, true);  

            gbc = new GridBagConstraints();
            JPanel uppPanel = new JPanel(new GridBagLayout());
            gbc.fill = GridBagConstraints.BOTH;
            gbc.anchor = GridBagConstraints.NORTH;
            gbc.insets = new Insets(5,5,5,5);
            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.gridheight = 1;
            gbc.gridwidth = 3;
            gbc.weightx = .3;
            gbc.weighty = .3;
            tool._ontProvPanel.add(uppPanel, gbc);

            JPanel middPanel = new JPanel(new GridBagLayout());
            gbc.fill = GridBagConstraints.BOTH;
            gbc.anchor = GridBagConstraints.CENTER;
            gbc.insets = new Insets(5,5,5,5);
            gbc.gridx = 0;
            gbc.gridy = 1;
            gbc.gridheight = 1;
            gbc.gridwidth = 1;
            gbc.weightx = 1;
            gbc.weighty = 1;
            tool._ontProvPanel.add(middPanel, gbc);

            JPanel lowwPanel = new JPanel(new GridBagLayout());
            gbc.fill = GridBagConstraints.BOTH;
            gbc.anchor = GridBagConstraints.SOUTH;
            gbc.insets = new Insets(5,5,5,5);
            gbc.gridx = 0;
            gbc.gridy = 2;
            gbc.gridheight = 1;
            gbc.gridwidth = 1;
            gbc.weightx = .1;
            gbc.weighty = .1;
            tool._ontProvPanel.add(lowwPanel, gbc);

            gbc = new GridBagConstraints();
            JLabel portLabel = new JLabel("Port Number:");

            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.anchor = GridBagConstraints.NORTH;
            gbc.insets = new Insets(5, 53, 5, 0);
            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.gridwidth = 1;
            gbc.weightx = .3;
            uppPanel.add(portLabel, gbc);

            tool._portTextField = new JTextField();
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.anchor = GridBagConstraints.NORTH;
            gbc.insets = new Insets(5, 0, 5, 80);
            gbc.gridx = 1;
            gbc.gridy = 0;
            gbc.gridwidth = 1;
            gbc.weightx = .5;
            tool._portTextField.setEnabled(true);
            uppPanel.add(tool._portTextField, gbc);            

            gbc = new GridBagConstraints();
            JLabel fileLabel = new JLabel("Ontology Snapshot:");

            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.anchor = GridBagConstraints.NORTH;
            gbc.insets = new Insets(5, 53, 5, 0);
            gbc.gridx = 0;
            gbc.gridy = 1;
            gbc.gridwidth = 1;
            gbc.weightx = .2;
            uppPanel.add(fileLabel, gbc);

            tool._fileTextField = new JTextField();
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.anchor = GridBagConstraints.NORTH;
            gbc.insets = new Insets(5, 0, 5, 13);
            gbc.gridx = 1;
            gbc.gridy = 1;
            gbc.gridwidth = 2;
            gbc.weightx = .6;
            tool._fileTextField.setEnabled(true);
            uppPanel.add(tool._fileTextField, gbc);


            tool._loadButton = new JButton("Load Snapshot");
            tool._loadButton.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.anchor = GridBagConstraints.SOUTH;
            gbc.insets = new Insets(5, 8, 5, 53);
            gbc.gridx = 3;
            gbc.gridy = 1;
            gbc.ipady = 5;
            gbc.weightx = .2;
            gbc.gridwidth = 1;
            tool._loadButton.setEnabled(true);
            uppPanel.add(tool._loadButton, gbc);

            gbc = new GridBagConstraints();
            JLabel ontStatusLabel = new JLabel("Status:");
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.insets = new Insets(5, 13, 5, 13);
            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.weightx = .5;
            middPanel.add(ontStatusLabel, gbc);

            tool._ontProvListModel = new DefaultListModel ();
            tool._ontProvList = new JList(tool._ontProvListModel);
            tool._ontProvList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            // Registered for selection changes; it only prints a line when the selection becomes
            // empty.
            tool._ontProvList.addListSelectionListener(tool.new OntologyListSelectionListener());
            JScrollPane sp2 = new JScrollPane();
            sp2.getViewport().add(tool._ontProvList);
            gbc.fill = GridBagConstraints.BOTH;
            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.insets = new Insets(5, 13, 13, 13);
            gbc.gridx = 0;
            gbc.gridy = 1;
            gbc.weightx = 1;
            gbc.weighty = 1;
            middPanel.add(sp2, gbc);
            
            gbc = new GridBagConstraints();
            tool._startButton = new JButton("Start");
            tool._startButton.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.anchor = GridBagConstraints.SOUTH;
            gbc.insets = new Insets(5, 53, 5, 13);
            gbc.gridx = 1;
            gbc.gridy = 0;
            gbc.ipady = 10;
            gbc.weightx = .5;
            lowwPanel.add(tool._startButton, gbc);
            
            tool._stopButton = new JButton("Stop");
            tool._stopButton.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.anchor = GridBagConstraints.SOUTH;
            gbc.insets = new Insets(5, 13, 5, 53);
            gbc.gridx = 2;
            gbc.gridy = 0;
            gbc.ipady = 10;
            gbc.weightx = .5;
            lowwPanel.add(tool._stopButton, gbc);
            
          

            tool._ontProvList.addMouseListener (new MouseAdapter () {

                public void mouseClicked(MouseEvent me) {
                  if (me.getClickCount() == 2) {
                      int listIndex = tool._ontProvList.getSelectedIndex();
                      System.out.println ("<The listIndex: " + listIndex);
                      if (listIndex >= 0) { 
                          // The list holds both snapshot keys and status messages, so the table
                          // lookup finds a buffer only for entries that are keys in _snapTable.
                          String urlStr = (String)tool._ontProvListModel.getElementAt(listIndex);
                          StringBuffer sb = (StringBuffer)tool._snapTable.get(urlStr);                          
                          OntologyEditorDialog oed = new OntologyEditorDialog(sb, urlStr, tool._thisTool);
                          oed.setVisible(true);                          
                      } else {
                          System.out.println ("<There is no selection");
                      }                    
                  }
                }
            });
  
            tool._loadButton.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {                
                    tool.loadOntologySnapshotFromFile();
                }                
            });

            tool._startButton.addActionListener (new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                System.out.println ("<Start was pressed>");
                // The text is trimmed before the empty check, so a field holding only spaces
                // counts as empty.
                String portStr = tool._portTextField.getText().trim();        
                    if (portStr.length() == 0 || portStr == null) {
                        JOptionPane.showMessageDialog (tool._ontDialog, "Please write a Port Number!", "Error Port number field empty", JOptionPane.ERROR_MESSAGE);
                        tool._startButton.setEnabled(true);
                        return;
                    }
                    // The port must be a decimal integer; parseInt throws NumberFormatException
                    // for other text, and the buttons below are not changed in that case.
                    int port = Integer.parseInt (portStr);
                    tool.startProxy(port);
                    tool._stopButton.setEnabled(true);
                    tool._startButton.setEnabled(false);
                    // Port, file and load controls are locked while the server runs, so the
                    // snapshot being served cannot be replaced mid-session.
                    tool._portTextField.setEnabled(false);
                    tool._fileTextField.setEnabled(false);
                    tool._loadButton.setEnabled(false);
                }
            });

            tool._stopButton.addActionListener (new ActionListener() {
                public void actionPerformed(ActionEvent e) {  
                    try {
                        // Closing the socket unblocks accept in the worker thread, which then logs
                        // and exits its loop.
                        tool._servSock.close();
                    } catch(Exception exc) {
                        tool._ontProvListModel.addElement("Stop getting requests: \n" +exc);
                    } 
                    tool._stopButton.setEnabled(false);
                    tool._startButton.setEnabled(true);
                    tool._portTextField.setEnabled(true);
                    tool._fileTextField.setEnabled(true);
                    tool._loadButton.setEnabled(true);
                }
            });
            
            addWindowListener(new WindowAdapter() {
                
                public void windowClosing(WindowEvent e) {
                    // Closing the window ends the whole JVM, including a running server thread.
                    System.exit(0);
                }                
            });
            
            
        }        
    }

    private class TabChangeListener implements ChangeListener {

        public void stateChanged (ChangeEvent e) {
            // Tracks which tab is selected so saveOntologySnapshot knows where to report success.
            int index = _tabPane.getSelectedIndex();
            if (index == TAB_PANE_CREATE) {
                _createPanel.setVisible(true);
                _tabProviderActive = false;                
            } else if (index == TAB_PANE_PROVIDER) {
                _createPanel.setVisible(false);
                _tabProviderActive = true;
            }            
        }        
    }

    private class OntologyListSelectionListener implements ListSelectionListener {

        public void valueChanged(ListSelectionEvent lse) {
            JList list = (JList)lse.getSource();
            // Only an empty selection produces output; selecting an entry does nothing here, and
            // opening an entry is handled by the double-click listener.
            if (list.isSelectionEmpty()) {
                System.out.println ("<There is no selection");
            }
             
        }

    }
        
     
    private void printDebugString (String msg, int loggerDisplayLevel) {
      
        // Prefixes each message with the runtime class name and passes the level to the logger,
        // which decides whether it is shown; this class uses levels 2 and 5.
        _logger.logMessage ("**** " + this.getClass().getName() + "\n                " + msg, loggerDisplayLevel);
    }
    
    /**
     * Declared after the methods but still initialized while the object is being constructed,
     * before any method here can log.
     */
    private Logger _logger = Logger.getLogger(this);

    // Variables declaration    
    private static final int TAB_PANE_CREATE = 0;
    /**
     * Tab indices in the order createGui adds the tabs.
     */
    private static final int TAB_PANE_PROVIDER = 1;
    /**
     * Static, so the last snapshot path chosen is shared by all instances and is the starting
     * point of every file chooser.
     */
    protected static String _configPath = ".";
    /**
     * True while the provider tab is selected; saveOntologySnapshot uses it to decide where the
     * success message goes.
     */
    protected boolean _tabProviderActive = false;
    
    protected DefaultComboBoxModel _createComboModel;
    protected DefaultListModel _ontProvListModel;    
    
    protected JButton _loadButton;
    protected JButton _startButton;
    protected JButton _stopButton;
    protected JList _ontProvList;

    protected JPanel _createPanel;
    protected JPanel _ontProvPanel;
 
    protected JTabbedPane _tabPane;
    protected OntologyDialog _ontDialog;
    
    /**
     * Text of the combo box selection, used as the URL by the gather button; it stays null until a
     * selection is made.
     */
    protected String _defOntName = null;
    /**
     * Running log of the create tab; each update appends to it and then replaces the whole text
     * area with it.
     */
    protected StringBuffer _statusCreateStr = null;
    protected StringBuffer _statusProvStr = null;
    protected JTextArea _createStatusArea;
    
    protected JTextField _fileTextField;
    protected JTextField _portTextField;
  
    // End of variables declaration
}
