/*
 * A modal dialog that downloads an ontology document from a chosen or typed URL, then downloads
 * each ontology it imports, and stores every text in a URL-to-text map it shares with the caller.
 * The Gather button passes the current combo entry to gatherOntologies. That method reads the raw
 * bytes, loads the same name a second time through a new JTPOntologyRepository to get its imported
 * namespaces, stores the text and then recurses into imports that are not yet in the map. Every
 * progress message goes into one growing StringBuffer, and the whole buffer is pushed to the
 * read-only text area after each step. After the dialog closes, getUpdatedOntFileHashtable returns
 * that same map.
 */
package kaos.tools.ontologyManagement;

import java.awt.Cursor;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.BevelBorder;
import javax.swing.text.BadLocationException;

import kaos.core.csi.ontology.OntologyService;
import kaos.ontology.repository.JTPOntologyRepository;

public class SnapshotEditorFrame extends JDialog
{
    /**
     * Map from ontology URL to its full downloaded text. This is the caller's own map:
     * gatherOntologies fills it in place, and getUpdatedOntFileHashtable returns it as is.
     */
    protected Map<String, String> _ontologyFilesHashtable;         
    protected DefaultComboBoxModel _createComboModel;
    protected JTextArea _createStatusArea;
    protected OntologyManagementTool _tool;
    /**
     * Name that the Gather button passes to gatherOntologies; the combo listener keeps it current.
     */
    protected String _defOntName;
    /**
     * Log of every request made since the dialog was built. Each status update appends to it and
     * then replaces the whole text area with it, so earlier requests stay visible.
     */
    protected StringBuffer _statusCreateStr = null;
    protected List<String> _defOntologies;
    
    /**
     * defaultOntologies must not be null, because createGui iterates it. The GUI is built here,
     * but the dialog stays hidden until the caller shows it.
     */
    public SnapshotEditorFrame(Map<String, String> ontoloFilesHashtable, List<String> defaultOntologies, OntologyManagementTool tool) 
    {
        this._ontologyFilesHashtable = ontoloFilesHashtable;
        this._defOntologies = defaultOntologies;
        this._tool = tool;
        _statusCreateStr = new StringBuffer();
        
        this.createGui();
    }

    /**
     * Builds three stacked rows in one column: the default-ontology combo, the log area and the
     * button row. Because the dialog is modal, a caller's setVisible(true) blocks until Done,
     * Cancel or the close box hides it.
     */
    public void createGui()
    {
        this.setModal(true);
        this.setTitle("Ontology Snapshot Editor");
        this.setResizable(true);
        this.setSize(570, 620);
        this.setFont(new Font("Dialog", Font.BOLD, 12));
        this.setVisible(false);
        this.setLayout(new GridBagLayout());
        
        GridBagConstraints gbc1 = new GridBagConstraints();
        JPanel buttonPanel = new JPanel(new GridBagLayout());
        gbc1.fill = GridBagConstraints.BOTH;
        gbc1.anchor = GridBagConstraints.NORTH; 
        gbc1.insets = new Insets(5, 5, 5, 5);
        gbc1.gridx = 0; gbc1.gridy = 0; gbc1.gridheight = 1; gbc1.gridwidth = 1;
        gbc1.weightx = 0.3; gbc1.weighty = 0.3;
        this.add(buttonPanel, gbc1);
        
        GridBagConstraints gbc2 = new GridBagConstraints();
        JPanel textAreaPanel = new JPanel(new GridBagLayout());
        gbc2.fill = GridBagConstraints.BOTH;
        gbc2.anchor = GridBagConstraints.NORTH; 
        gbc2.insets = new Insets(5, 5, 5, 5);
        gbc2.gridx = 0; gbc2.gridy = 1; gbc2.gridheight = 1; gbc2.gridwidth = 1;
        // The vertical weights 0.3, 0.7 and 0.3 give the log row most of any extra height when the
        // dialog is resized.
        gbc2.weightx = 0.7; gbc2.weighty = 0.7;
        this.add(textAreaPanel, gbc2);
        
        GridBagConstraints gbc3 = new GridBagConstraints();
        JPanel bottomPanel = new JPanel(new GridBagLayout());
        gbc3.fill = GridBagConstraints.BOTH;
        gbc3.anchor = GridBagConstraints.SOUTH; 
        gbc3.insets = new Insets(5, 5, 5, 5);
        gbc3.gridx = 0; gbc3.gridy = 2; gbc3.gridheight = 1; gbc3.gridwidth = 1;
        gbc3.weightx = 0.3; gbc3.weighty = 0.3;
        this.add(bottomPanel, gbc3);
      
        //create combobox panel
        
        GridBagConstraints _gridBagConstraints1 = new GridBagConstraints();
        JLabel comboLabel1 = new JLabel("List of Default Ontologies");
        _gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        _gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST; //(west)
        _gridBagConstraints1.insets = new Insets(5,5+48,5,5+48);
        _gridBagConstraints1.gridx = 0; _gridBagConstraints1.gridy = 0;
        _gridBagConstraints1.weightx = 0.5;
        buttonPanel.add(comboLabel1, _gridBagConstraints1);

        GridBagConstraints _gridBagConstraints2 = new GridBagConstraints();
        JComboBox combo = new JComboBox();
        _createComboModel = new DefaultComboBoxModel();
        combo.setModel(_createComboModel);
        // Editable, so a URL that is not in the default list can be typed in; the item listener
        // below picks it up as _defOntName.
        combo.setEditable(true);
        _gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
        _gridBagConstraints2.anchor = GridBagConstraints.NORTHWEST; //(west)
        _gridBagConstraints2.insets = new Insets(8+5,5+48,8+5,5+48);
        _gridBagConstraints2.gridx = 0; _gridBagConstraints2.gridy = 1;
        _gridBagConstraints2.weightx = 0.5;
        buttonPanel.add(combo, _gridBagConstraints2);

        // Adds the default names to the combo in list order; a null list throws here.
        Iterator i = _defOntologies.iterator();
        while(i.hasNext())
        {
            String ont = (String)i.next();
            _createComboModel.addElement(ont);
        }
        _defOntName = (String)_createComboModel.getSelectedItem();

        // add text area
        
        GridBagConstraints _gridBagConstraints3 = new GridBagConstraints();
        JLabel comboLabel2 = new JLabel("List of Ontologies in the Snapshot");
        _gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
        _gridBagConstraints3.anchor = GridBagConstraints.NORTHWEST; //(west)
        _gridBagConstraints3.insets = new Insets(5,5+8,5,5+8);
        _gridBagConstraints3.gridx = 0; _gridBagConstraints3.gridy = 0;
        _gridBagConstraints3.weightx = 0.5;
        textAreaPanel.add(comboLabel2, _gridBagConstraints3);
        
        
        _createStatusArea = new JTextArea();
        // Read-only for the user; only the gathering code writes to it, and always through setText
        // with the full log.
        _createStatusArea.setEditable(false);
        _createStatusArea.setAutoscrolls(true);
        _createStatusArea.copy();

        _gridBagConstraints3.fill = GridBagConstraints.BOTH;
        _gridBagConstraints3.anchor = GridBagConstraints.NORTHWEST; //(west)
        _gridBagConstraints3.insets = new Insets(5,5+8,5+8,5+8);
        _gridBagConstraints3.gridx = 0; _gridBagConstraints3.gridy = 1;
        _gridBagConstraints3.weightx = 0.7; _gridBagConstraints3.weighty = 0.7;
        textAreaPanel.add(new JScrollPane(_createStatusArea), _gridBagConstraints3);
        
        // add panel buttons
        
        GridBagConstraints _gridBagConstraints5 = new GridBagConstraints();
        JButton loadButton = new JButton("Gather Ontologies");
        loadButton.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
        _gridBagConstraints5.fill = GridBagConstraints.HORIZONTAL;
        _gridBagConstraints5.anchor = GridBagConstraints.SOUTH; 
        _gridBagConstraints5.insets = new Insets(0, 40, 5, 10);
        _gridBagConstraints5.gridx = 0; _gridBagConstraints5.gridy = 0;
        _gridBagConstraints5.ipady = 5;
        _gridBagConstraints5.weightx = 0.5;
        bottomPanel.add(loadButton, _gridBagConstraints5);
        
           
        JButton doneButton = new JButton("Done");
        doneButton.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
        GridBagConstraints gbcd = new GridBagConstraints();
        gbcd.fill = GridBagConstraints.HORIZONTAL;
        gbcd.anchor = GridBagConstraints.CENTER; 
        gbcd.insets = new Insets(0, 5, 5, 10);
        gbcd.gridx = 1; gbcd.gridy = 0;
        gbcd.weightx = 0.5; gbcd.ipady = 5;
        bottomPanel.add(doneButton, gbcd);
        
        JButton cancelButton = new JButton("Cancel");
        cancelButton.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
        GridBagConstraints gbcc = new GridBagConstraints();
        gbcc.fill = GridBagConstraints.HORIZONTAL;
        gbcc.anchor = GridBagConstraints.CENTER; 
        gbcc.insets = new Insets(0, 5, 5, 40);
        gbcc.gridx = 2; gbcc.gridy = 0;
        gbcc.weightx = 0.5; gbcc.ipady = 5;
        bottomPanel.add(cancelButton, gbcc);
        
        combo.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                JComboBox cb = (JComboBox)e.getSource();
                int index = cb.getSelectedIndex();
                // Holds the last selected or typed entry; it starts as the preselected first entry
                // and is null only for an empty list, which the Gather and Done buttons reject.
                _defOntName = (String)cb.getSelectedItem();
            }
        });
                
        loadButton.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent parm1) 
            {
                if(_defOntName == null) 
                {
                    _createStatusArea.setText("Invalid URL: " + _defOntName);
                    return;
                }
                // The request line goes into the shared log before the fetch, so it stays visible
                // even if gatherOntologies stops early on an error.
                _statusCreateStr.append("Request for URL: " + _defOntName + "\r\n" + "In process...");
                _createStatusArea.setText(_statusCreateStr.toString());
                
                setCursorToWait(true);
                
                if(_defOntName.trim() == null) return;
                
                // gatherOntologies runs synchronously inside this handler, including every
                // recursive import, so the wait cursor covers the whole fetch.
                gatherOntologies(_defOntName.trim());
                
                setCursorToWait(false);
                
                try 
                {
                    // Puts the caret at the start of the last line so the scroll pane shows the
                    // newest log entry; the same step follows each status update in
                    // gatherOntologies.
                    int p = _createStatusArea.getLineStartOffset(_createStatusArea.getLineCount()-1);
                    _createStatusArea.setCaretPosition(p);
                }   
                catch (BadLocationException ble) 
                {
                    ble.printStackTrace();
                }
                
                
                               
            }    
        });
        
        doneButton.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent parm1) 
            {
                if(_defOntName == null) 
                {
                    _createStatusArea.setText("Invalid URL: " + _defOntName);
                    return;
                }
                
                // Done only closes the dialog; the map was already updated by each Gather.
                setVisible(false);
                dispose();
                return;
            }    
        });
        
        cancelButton.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent parm1) 
            {
                    // Closes without checking the name; entries that Gather already stored stay in
                    // the map.
                    setVisible(false);
                    dispose();
            }    
        });
    
        
        this.addWindowListener(new WindowAdapter() 
        {
            public void windowClosing(WindowEvent _winEvent) 
            {
                // Closing the window only hides it; unlike Done and Cancel, it does not dispose
                // the dialog.
                setVisible(false);
                return;
            }
        });
        
        
        
    }

  
    /**
     * Fetches defOntName and, recursively, everything it imports. Each call reads the URL's raw
     * bytes, then loads the same name through a new repository to get its imports, and stores the
     * text and recurses only when both steps succeed. Example: A imports B and C, and B imports C.
     * A is stored; if B is iterated first, B is stored and C is gathered from within B, so when
     * A's loop reaches C it is already a key and is skipped.
     */
    protected void gatherOntologies(String defOntName)
    {
        URL url = null;
        int byteRead;
        int totalByteRead = 0;
        byte buf[] = new byte[1024];
        StringBuffer ontFullDoc = new StringBuffer(50 * 1024);

        try
        {
            // A malformed name throws MalformedURLException, which is a subclass of IOException,
            // so it ends in the first catch below just like a failed read.
            url = new URL(defOntName);
            _createStatusArea.setText(_statusCreateStr.append("\r\n" + "Loading ontology: " + defOntName).toString());

            BufferedInputStream in = new BufferedInputStream(url.openStream());
            ByteArrayOutputStream ontBytes = new ByteArrayOutputStream();
            // Reads chunks of up to 1024 bytes until read returns -1 at the end of the stream.
            while ((byteRead = in.read(buf, 0, buf.length)) >= 0) 
            {
                // The bytes are collected first and decoded once with the platform charset, so a
                // multi-byte character split across two reads stays intact.
                ontBytes.write(buf, 0, byteRead);
                totalByteRead += byteRead;
            }
            ontFullDoc.append(ontBytes.toString());

            
            try 
            {
                int p = _createStatusArea.getLineStartOffset(_createStatusArea.getLineCount()-1);
                _createStatusArea.setCaretPosition(p);
            }   
            catch (BadLocationException ble) 
            {
                ble.printStackTrace();
            }
            in.close();
        } 
        catch (java.io.IOException exc)
        {
            // On a read failure nothing is stored for this name and the method returns, so neither
            // the name nor its imports are gathered; another importer that reaches the same name
            // will try it again.
            System.out.println("-->IOException: " + exc.toString());
            _createStatusArea.setText(_statusCreateStr.append("  - URL not correct, bad request").toString());
            _createStatusArea.setText(_statusCreateStr.append("\r\nException: " + exc.toString()).toString() + "\r\n");
            
            try 
            {
                int p = _createStatusArea.getLineStartOffset(_createStatusArea.getLineCount()-1);
                _createStatusArea.setCaretPosition(p);
            }   
            catch (BadLocationException ble) 
            {
                ble.printStackTrace();
            }
            
            return;
        }
        
        Set importedNamespaces;

        try
        {
            // A new repository is created for each call. The downloaded text is not handed to it;
            // it loads defOntName by itself, which is why failures here are logged as a second
            // load.
            OntologyService ont = new JTPOntologyRepository(false);
            ont.loadOntology(defOntName, false);

            
            importedNamespaces = ont.getNamspacesImportedByNamespace(defOntName);

        } 
        catch (OntologyService.ReasoningException exc)
        {
            // The URL was read but the repository rejected the content; as with an IOException,
            // the map gets no entry for this name.
            System.out.println("-->>ReasoningException: " + exc.toString());
            _createStatusArea.setText(_statusCreateStr.append("  - URL loaded but ontology not correct").toString());
            _createStatusArea.setText(_statusCreateStr.append("\r\nException: " + exc.toString()).toString());
             
            try 
            {
                int p = _createStatusArea.getLineStartOffset(_createStatusArea.getLineCount()-1);
                _createStatusArea.setCaretPosition(p);
            }   
            catch (BadLocationException ble) 
            {
                ble.printStackTrace();
            }
            
             return;

        } 
        catch(Exception exc)
        {
            // Any other failure while loading or querying imports also leaves this name out of the
            // map and skips its imports.
            System.out.println("-->>Exception: " + exc.toString());
            _createStatusArea.setText(_statusCreateStr.append("\r\n  - URL not loaded correctly the second time").toString());
            _createStatusArea.setText(_statusCreateStr.append("\r\nException: " + exc.toString()).toString());
            
            try 
            {
                int p = _createStatusArea.getLineStartOffset(_createStatusArea.getLineCount()-1);
                _createStatusArea.setCaretPosition(p);
            }   
            catch (BadLocationException ble) 
            {
                ble.printStackTrace();
            }
            
            return;
        }
        
        // The key is stored before recursing, which marks it as retrieved. Cyclic imports
        // therefore end: if A imports B and B imports A, B's loop finds A already present.
        _ontologyFilesHashtable.remove(defOntName);
        _ontologyFilesHashtable.put(defOntName, ontFullDoc.toString());
        
        
        _createStatusArea.setText(_statusCreateStr.append(" - " + "Successful").toString());
        
        try 
        {
            int p = _createStatusArea.getLineStartOffset(_createStatusArea.getLineCount()-1);
            _createStatusArea.setCaretPosition(p);
        }   
        catch (BadLocationException ble) 
        {
            ble.printStackTrace();
        }
        
        
        
        // do a recursive thingy
        
        Iterator i = importedNamespaces.iterator();
        while(i.hasNext())
        {
            String newNamespace = (String)i.next();
            
            // check to see if the namespace has already been retrieved!
            if(_ontologyFilesHashtable.containsKey(newNamespace))
            {
                continue;
            }
            // Imports are gathered depth first, each adding its own status lines to the shared
            // log. A failed import returns without stopping the loop over its siblings.
            gatherOntologies(newNamespace);
        }
        
        
        
    }
        
    /**
     * Switches the dialog between the wait cursor and the default cursor; the Gather handler calls
     * it with true before gatherOntologies and with false after.
     */
    protected void setCursorToWait(boolean newValue)
    {
        if(newValue)
        {
            this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        } 
        else
        {
            this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
        
        
    }
    
    /**
     * Returns the same map object given to the constructor, so it holds everything Gather stored,
     * including new values for names that were fetched again.
     */
    protected Map<String, String> getUpdatedOntFileHashtable()
    {
        return this._ontologyFilesHashtable;
    }
}
