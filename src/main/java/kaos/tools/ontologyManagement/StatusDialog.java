/*
 * A non-modal status window that shows the outcome of merging a freshly gathered URL-to-text map
 * into an older one, one colored row per outcome. gatherResultsFromHashtables does the merge in
 * place on the first map and adds a RefreshObject to the list model for each outcome.
 * RefreshCellRenderer turns each row's color tag into a text color. The Close button and the
 * window's close box both hide and dispose the dialog.
 */
package kaos.tools.ontologyManagement;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Iterator;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.BevelBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class StatusDialog extends JDialog
{
    protected OntologyManagementTool _tool;
    protected DefaultListModel _refreshListModel;
    protected JList _refreshList;

    
    public StatusDialog(OntologyManagementTool tool) 
    {
        this._tool = tool;
        
        this.createGui();
    }

    public void createGui()
    {
        this.setModal(false);
        this.setResizable(true);
        this.setTitle("Ontology Update Status");
        this.setLayout(new GridBagLayout());
        this.setSize(250, 400);
        this.setFont(new Font("Dialog", Font.BOLD, 12));
        this.setVisible(false);
        
        Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
        // Places a 470 by 450 window near the center of the screen, replacing the size set above.
        this.setBounds((d.width- 470) / 2,
                       (d.height - 400) / 2, 470, 450);

        
        GridBagConstraints gbc1 = new GridBagConstraints();
        JPanel textAreaPanel = new JPanel(new GridBagLayout());
        gbc1.fill = GridBagConstraints.BOTH;
        gbc1.anchor = GridBagConstraints.NORTH; 
        gbc1.insets = new Insets(5, 5, 5, 5);
        gbc1.gridx = 0; gbc1.gridy = 0; gbc1.gridheight = 1; gbc1.gridwidth = 1;
        gbc1.weightx = 1; gbc1.weighty = 1;
        this.add(textAreaPanel, gbc1);
          
        GridBagConstraints gbc2 = new GridBagConstraints();
        JPanel bottomPanel = new JPanel(new GridBagLayout());
        gbc2.fill = GridBagConstraints.BOTH;
        gbc2.anchor = GridBagConstraints.SOUTH; 
        gbc2.insets = new Insets(5, 5, 5, 5);
        gbc2.gridx = 0; gbc2.gridy = 1; gbc2.gridheight = 1; gbc2.gridwidth = 1;
        // The very small weights leave nearly all extra space to the list row above.
        gbc2.weightx = 0.01; gbc2.weighty = 0.01;
        this.add(bottomPanel, gbc2);
 
        
        // add text area
        
        _refreshListModel = new DefaultListModel();
        _refreshList = new JList(_refreshListModel);
        // Allows one selected row at a time; the selection listener reacts only when the selection
        // becomes empty.
        _refreshList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        _refreshList.addListSelectionListener(new RefreshListSelectionListener());
        _refreshList.setCellRenderer(new RefreshCellRenderer());

        
        GridBagConstraints _gridBagConstraints = new GridBagConstraints();
        _gridBagConstraints.fill = GridBagConstraints.BOTH;
        _gridBagConstraints.anchor = GridBagConstraints.NORTHWEST; 
        _gridBagConstraints.insets = new Insets(5+0,5+8,5+8,5+8);
        _gridBagConstraints.gridx = 0; _gridBagConstraints.gridy = 1;
        _gridBagConstraints.weightx = 0.7; _gridBagConstraints.weighty = 0.7;
        textAreaPanel.add(new JScrollPane(_refreshList), _gridBagConstraints);
        
        
        GridBagConstraints _gridBagConstraints5 = new GridBagConstraints();
        JButton closeButton = new JButton("Close");
        closeButton.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
        _gridBagConstraints5.fill = GridBagConstraints.HORIZONTAL;
        _gridBagConstraints5.anchor = GridBagConstraints.SOUTH; 
        _gridBagConstraints5.insets = new Insets(5, 90, 5+8, 90);
        _gridBagConstraints5.gridx = 0; _gridBagConstraints5.gridy = 0;
        _gridBagConstraints5.ipady = 5;
        _gridBagConstraints5.weightx = 0.5;
        bottomPanel.add(closeButton, _gridBagConstraints5);
        
        closeButton.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent parm1) 
            {
                 
                _refreshList.removeAll();              
                setVisible(false);
                dispose();
            }    
        });
        
        
        this.addWindowListener(new WindowAdapter() 
        {
            public void windowClosing(WindowEvent _winEvent)
            {
                setVisible(false);
                dispose();
                return;
            }
        });
     
    }

    
    /**
     * One list row: _ontName is the text shown, and _color is a tag that the renderer maps to a
     * color. toString returns the text, so any default view of the row shows the same words.
     */
    public class RefreshObject
    {
        public String _ontName;
        public String _color;
        
        public RefreshObject(String ontname, String color)
        {
           this._ontName = ontname;
           this._color = color; 
        }
        
        public String toString()
        {
            return _ontName;
        }
    }
    
    /**
     * Prints a console line when the selection is cleared; making a selection does nothing.
     */
    private class RefreshListSelectionListener implements ListSelectionListener 
    {
        public void valueChanged(ListSelectionEvent event) 
        {
            if (((JList)event.getSource()).isSelectionEmpty()) 
            {
                System.out.println("<There is no selection");
            }
        }
    }
    
    public class RefreshCellRenderer extends DefaultListCellRenderer
    {
       
        /**
         * Every value in the list must be a RefreshObject, or the cast fails. The tags "DarkGrey",
         * "Blue" and "Green" select those colors; any other tag gives red, including the tag given
         * to the header rows in gatherResultsFromHashtables.
         */
        public Component getListCellRendererComponent( JList list, Object value, int index, boolean isSelected, boolean cellHasFocus )
        {
            RefreshObject rfo =(RefreshObject)value;
            
            String lab = rfo._ontName;
            String col = rfo._color;
                       
            setText(lab);
                    
            if(col.equals("DarkGrey"))
            {
                setForeground(Color.DARK_GRAY);            
            }
            else if(col.equals("Blue"))
            {
                setForeground(Color.blue);                      
            }
            else if(col.equals("Green"))
            {
                setForeground(Color.green);      
            }
            else
            {
               setForeground(Color.red);      
            }
            
            setEnabled(list.isEnabled());
            setFont(list.getFont());
            setOpaque(true);
            
            return this;
        }
    };

    
    /**
     * Merges after into initial in place and adds a row for each key of after. Equal text gives a
     * dark grey Unchanged row. Different text replaces the value in initial and gives a blue
     * Updated row. A key missing from initial is added and gives a green Added row. Keys found
     * only in initial are kept and not listed. Example: initial {A:x} and after {A:y, B:z} leave
     * initial as {A:y, B:z}, with an Updated row for A and an Added row for B.
     */
    protected void gatherResultsFromHashtables(Map<String, String> initial, Map<String, String> after)
    {
        String oldOntology = null;
        String newOntology = null;
        
        
        // The header row is added on every call, and the model is never cleared here, so repeated
        // calls keep appending below the earlier rows.
        RefreshObject rfOb = new RefreshObject("\r\nLoading ontologies to update" + "\r\n", "");  
        _refreshListModel.addElement(rfOb);
        
        // An empty after map adds only this note, because the loop below then has no keys to
        // visit.
        if(after.isEmpty())
        {
            rfOb = new RefreshObject("\r\nNo New Ontologies Loaded", "");  
            _refreshListModel.addElement(rfOb);
        }
        
        // compare namespaces, get rid of old one from initial hashtable and put the new one
        Iterator i = after.keySet().iterator();
        while(i.hasNext())
        {
            String afterOntName = (String)i.next();
            if(initial.containsKey(afterOntName))
            {
                oldOntology = initial.get(afterOntName);
                newOntology = after.get(afterOntName);
                // Compares the whole document text, so any character difference, even whitespace,
                // counts as an update.
                if(oldOntology.equals(newOntology))
                { 
                   rfOb = new RefreshObject("\r\nOntology Unchanged: " + afterOntName, "DarkGrey");
                   _refreshListModel.addElement(rfOb);
                } 
                else
                { 
                   rfOb = new RefreshObject("\r\nOntology Updated: " + afterOntName, "Blue");
                   initial.remove(afterOntName);
                   initial.put(afterOntName, newOntology);
                   _refreshListModel.addElement(rfOb);
                }
            } 
            else
            { 
               initial.put(afterOntName, after.get(afterOntName));
               rfOb = new RefreshObject("\r\nOntology Added: " + afterOntName, "Green");
               _refreshListModel.addElement(rfOb);
            }
        }
    }
    
  
    
}
