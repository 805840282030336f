/*
 * A Swing tab that lists the namespaces a remote server reports, lets the user mark each one as
 * filtered, and shows the classes, properties, instances and imports of the selected namespace.
 * The constructor builds the whole GUI, and initialize must run afterwards to supply the applet
 * and the TunnelClient that every server call goes through. Table rows live in the shared
 * _namespListVector, which both updateNamespaces and NamespaceTableModel read and write. Each row
 * pairs a ModelNamespace with a Boolean filter flag, and _longNamesHashtable maps its display text
 * back to the full namespace string the server expects. Loading runs on a SwingWorker, and a timer
 * drives a cyclic progress monitor.
 */
package kaos.kpat.tabs;

import java.awt.BorderLayout;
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
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ProgressMonitor;
import javax.swing.Timer;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import kaos.kpat.applet.KPATApplet;
import kaos.kpat.applet.RefreshListener;
import kaos.kpat.applet.SwingWorker;
import kaos.kpat.applet.TableSorter;
import kaos.kpat.models.ModelNamespace;
import kaos.kpat.tunnel.TunnelClient;
import kaos.ontology.DefaultOntologies;

/**
 * Registered as a RefreshListener in initialize, so every applet refresh rebuilds the namespace
 * table from the server.
 */
public class OntologyViewTab implements TabPanel, RefreshListener {
	protected String FILE_BREAK = System.getProperty("file.separator");

	public static final String NAME = "Ontology View";

	private KPATApplet _applet;

	/**
	 * Maps the trimmed display text of a ModelNamespace to the full namespace string it was built
	 * from. Entries are only added, never removed, and the first full name seen for a given
	 * display text wins.
	 */
	protected Hashtable _longNamesHashtable = new Hashtable();

	protected JList _classList;
	protected DefaultListModel _classListModel;
	
	protected JList _propList;
	protected DefaultListModel _propListModel;
	
	protected JList _impList;
	protected DefaultListModel _impListModel;
	
	protected JList _instList;
	protected DefaultListModel _instListModel;

	protected JPanel _namespaceTab;
	protected JPanel _resultsNamespaceInfoPanel;

	protected JTable _namespTable;
	protected NamespaceTableModel _model;
	protected ProgressMonitor _progressMonitor;
	protected Timer _timer;

	protected TunnelClient _tunnelClient;
	protected Vector _namespListVector;

	protected JSplitPane _splitPane;
	protected TableSorter sorter;
	
	/**
	 * Static, so every instance shares it; it is set in initialize and becomes the owner of each
	 * LoadNamespaceDialog.
	 */
	private static JFrame _frame;

	public OntologyViewTab() {

		createGui();
	}

	/**
	 * Must be called after construction and before any server call, because createGui leaves
	 * _tunnelClient null. The listener is registered and the client stored before updateNamespaces
	 * runs, since that method queries the client straight away.
	 */
	public void initialize(KPATApplet applet, TunnelClient client) {
		this._applet = applet;
		_applet.addRefreshListener(this);
		_tunnelClient = client;
		OntologyViewTab._frame = KPATApplet.getAppletFrame();
		updateNamespaces();
	}

	public String getName() {
		return NAME;
	}

	public Component getDisplayComponent() {
		return _splitPane;
	}

	/**
	 * Builds a horizontal split. On the left are the namespace table and the Load/Save buttons; on
	 * the right are four stacked lists for the selected namespace's details. It touches no server
	 * state.
	 */
	protected void createGui() {

		_namespListVector = new Vector();
		// The model wraps the same Vector object held in _namespListVector, so later edits to that
		// Vector change the table's rows directly.
		_model = new NamespaceTableModel(_namespListVector);
		_namespTable = new JTable(_model);
		_namespTable.getTableHeader().setToolTipText(
				"Click to specify sorting. Control-Click to specify secondary sorting");
		// "A" and "B" are the default spreadsheet-style names AbstractTableModel gives columns 0
		// and 1, because NamespaceTableModel does not override getColumnName.
		_namespTable.getColumn("A").setHeaderValue("Namespace List");
		_namespTable.getColumn("B").setHeaderValue("Filtered");
		// Preferred widths of 110 and 4 pixels leave nearly all the width to the name column and
		// keep the checkbox column narrow.
		for (int i = 0; i < _namespTable.getColumnCount(); i++) {
			TableColumn col = _namespTable.getColumnModel().getColumn(i);
			if (i == 0)
				col.setPreferredWidth(110);
			if ((i == 1))
				col.setPreferredWidth(4);
		}

		JScrollPane namespaceListScrollPane = new JScrollPane(_namespTable);
		namespaceListScrollPane.getViewport().setBackground(
				_namespTable.getBackground());
		_namespTable.setCellSelectionEnabled(true);
		_namespTable.setShowGrid(true);
		_namespTable.setShowHorizontalLines(false);
		_namespTable.setShowVerticalLines(false);
		_namespTable.setColumnSelectionAllowed(false);
		_namespTable.setRowSelectionAllowed(true);

		// Only String-class columns get this renderer, which is column 0 per getColumnClass.
		// Column 1 reports Boolean, so JTable's default checkbox renderer and editor handle it.
		_namespTable.setDefaultRenderer(String.class,
				new NamespaceTableCellRenderer());

		ListSelectionModel listSelectionModel;
		// A selection model taken from a throwaway JList is configured for multiple intervals and
		// installed on the table, so TableListSelectionHandler hears every row selection change.
		listSelectionModel = new JList().getSelectionModel();
		listSelectionModel.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		listSelectionModel.addListSelectionListener(new TableListSelectionHandler());
		_namespTable.setSelectionModel(listSelectionModel);
		
		// Fires on every model change: the checkbox edit through setValueAt and the whole-table
		// refresh from updateNamespaces. It pushes the selected row's current flag to the server,
		// looking up the full name by display text. For example, ticking the box on a row whose
		// flag was false calls addFilteredNamespace with that row's full name.
		_namespTable.getModel().addTableModelListener(new TableModelListener(){
			public void tableChanged(TableModelEvent arg0) {	
				TableModel namespaces = (TableModel)arg0.getSource();
				int row = _namespTable.getSelectedRow();
		        _namespTable.getSelectedColumn();
		        
		        // With no row selected there is nothing to send, which is what clearing the
		        // selection in updateNamespaces relies on.
		        if(row<0)return;
		        
		        // No sorter sits between table and model, so the selected view row is used
		        // directly as the model row.
		        String namespacevalue = namespaces.getValueAt(row,0).toString();
		        String longname = (String)_longNamesHashtable.get(namespacevalue);
				Boolean filterflag = (Boolean)namespaces.getValueAt(row,1);			
				
				if(!filterflag.booleanValue()){ //unchecked ---> remove it from the filtered namespaces
					try{
						_tunnelClient.removeFilteredNamespace(longname);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else { //checked ---> add it to the filtered namespaces
					try {
						_tunnelClient.addFilteredNamespace(longname);			
					} catch (Exception e) {
						e.printStackTrace();
					} 
				}
			}
		});
		
		
		JButton saveNamespaceBtn = new JButton("Save Namespace");
		// Downloads every namespace whose text contains "http" into a file in the current working
		// directory, named after the last segment of the URL path.
		saveNamespaceBtn.addActionListener(new ActionListener(){
			
			public void actionPerformed(ActionEvent arg0) {
				
				URL ontoNamespace = null;
				Set namespacesSet = null;
				// Size in bytes of the copy buffer; each read writes only the count actually
				// returned.
				int READ_LENGTH = 2000;
				try {
					namespacesSet = _tunnelClient.getAllNamespaces();
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
						
						
				// Each namespace has its own try block, so a bad URL or a failed download prints a
				// stack trace and the loop moves on to the next one.
				Iterator itr = namespacesSet.iterator();
				while(itr.hasNext()){
					try {
					String namespace = (String)itr.next();
					// Namespaces without "http" anywhere in them are skipped, including the empty
					// namespace.
					if(namespace.indexOf("http")<0) continue;
					ontoNamespace = new URL(namespace);
					// getFile returns the path plus any query string. For example, "/dir/x.owl"
					// becomes "x.owl" after the cut below, and an existing file of that name is
					// overwritten.
					String filename = ontoNamespace.getFile();
					
				    // URL paths always use '/' regardless of the platform
				    int index = filename.lastIndexOf("/");
				    if(index>=0)
				    	filename = filename.substring(index+1);
					
					InputStream istream = ontoNamespace.openStream();
					byte [] read = new byte[READ_LENGTH];
					File otxtfile = new File(filename);
					FileOutputStream ostream = new FileOutputStream(otxtfile);
					// read returns -1 only at end of stream, so the loop copies chunks of up to
					// 2000 bytes until then.
					int dwn=0;
					while((dwn = istream.read(read))>-1){
		              	ostream.write(read,0,dwn);				               
		            }
					istream.close();
					ostream.close();
					System.out.println("wrote a file: "+otxtfile.getCanonicalPath()+" "+otxtfile.getName());
					
					} catch (Exception e) {
						e.printStackTrace();
					} 
				}
			}							  
			 
		});
		
		
		JButton loadNamespaceBtn = new JButton("Load Namespace");
		// Delegates to doLoadNamespace, which opens the modal chooser and starts the background
		// load.
		loadNamespaceBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doLoadNamespace();
			}
		});


		
		_namespaceTab = new JPanel();

		_namespaceTab.setLayout(new BorderLayout());
		_namespaceTab.setForeground(Color.white);
		_namespaceTab.add("Center", namespaceListScrollPane);
		JPanel btnPanel = new JPanel();
		btnPanel.add(loadNamespaceBtn);
		btnPanel.add(saveNamespaceBtn);
		_namespaceTab.add("South", btnPanel);

		// Four titled panels stack in grid rows 0 to 3 of this panel. Each has weighty 1.0, so
		// they share the vertical space equally and all stretch with the window.
		_resultsNamespaceInfoPanel = new JPanel(new GridBagLayout());
		
		JPanel classesPanel =  new JPanel(new GridBagLayout());
		classesPanel.setBorder(new TitledBorder(new EtchedBorder(), " List of Classes ", TitledBorder.LEFT, TitledBorder.TOP));
		
	    // gridwidth 2 spans two columns, although each row has only one component.
	    GridBagConstraints classPanelConstraints = new GridBagConstraints();
	    classPanelConstraints.gridx = 0;
	    classPanelConstraints.gridy = 0;
	    classPanelConstraints.fill = GridBagConstraints.BOTH;
	    classPanelConstraints.anchor = GridBagConstraints.NORTH;
	    classPanelConstraints.weightx = 1.0;
	    classPanelConstraints.weighty = 1.0;
	    classPanelConstraints.gridwidth = 2;
	    classPanelConstraints.insets = new Insets(5, 5, 5, 5);
	    _resultsNamespaceInfoPanel.add(classesPanel, classPanelConstraints);
	    
	    GridBagConstraints classListConstraints = new GridBagConstraints();
	    _classListModel  = new DefaultListModel();
	    _classList = new JList(_classListModel);
	    JScrollPane classListScrollPane = new JScrollPane(_classList);
	    classListConstraints.fill = GridBagConstraints.BOTH;
	    classListConstraints.anchor = GridBagConstraints.NORTH;
	    classListConstraints.insets = new Insets(5, 13, 5, 13);
	    classListConstraints.gridx = 0;
	    classListConstraints.gridy = 0;
	    classListConstraints.weightx = 0.5;
	    classListConstraints.weighty = 0.5;
	    classesPanel.add(classListScrollPane, classListConstraints);
	    
	    
	    
	    JPanel propertiesPanel =  new JPanel(new GridBagLayout());
	    GridBagConstraints propertyPanelConstraints = new GridBagConstraints();
	    propertiesPanel.setBorder(new TitledBorder(new EtchedBorder(), " List of Properties ", TitledBorder.LEFT, TitledBorder.TOP));
	    propertyPanelConstraints.gridx = 0;
	    propertyPanelConstraints.gridy = 1;
	    propertyPanelConstraints.fill = GridBagConstraints.BOTH;
	    propertyPanelConstraints.anchor = GridBagConstraints.NORTH;
	    propertyPanelConstraints.weightx = 1.0;
	    propertyPanelConstraints.weighty = 1.0;
	    propertyPanelConstraints.gridwidth = 2;
	    propertyPanelConstraints.insets = new Insets(5, 5, 5, 5);
	    _resultsNamespaceInfoPanel.add(propertiesPanel, propertyPanelConstraints);
	    
	    GridBagConstraints propertyListConstraints = new GridBagConstraints();
	    _propListModel  = new DefaultListModel();
	    _propList = new JList(_propListModel);
	    JScrollPane propListScrollPane = new JScrollPane(_propList);
	    propertyListConstraints.fill = GridBagConstraints.BOTH;
	    propertyListConstraints.anchor = GridBagConstraints.NORTH;
	    propertyListConstraints.insets = new Insets(5, 13, 5, 13);
	    propertyListConstraints.gridx = 0;
	    propertyListConstraints.gridy = 0;
	    propertyListConstraints.weightx = 0.5;
	    propertyListConstraints.weighty = 0.5;
	    propertiesPanel.add(propListScrollPane, propertyListConstraints);
	    
	    
	    
	    JPanel instPanel =  new JPanel(new GridBagLayout());
	    GridBagConstraints instPanelConstraints = new GridBagConstraints();
	    instPanel.setBorder(new TitledBorder(new EtchedBorder(), " List of Instances Defined ", TitledBorder.LEFT, TitledBorder.TOP));
	    instPanelConstraints.gridx = 0;
	    instPanelConstraints.gridy = 2;
	    instPanelConstraints.fill = GridBagConstraints.BOTH;
	    instPanelConstraints.anchor = GridBagConstraints.NORTH;
	    instPanelConstraints.weightx = 1.0;
	    instPanelConstraints.weighty = 1.0;
	    instPanelConstraints.gridwidth = 2;
	    instPanelConstraints.insets = new Insets(5, 5, 5, 5);
	    _resultsNamespaceInfoPanel.add(instPanel, instPanelConstraints);
	    
	    GridBagConstraints instListConstraints = new GridBagConstraints();
	    _instListModel = new DefaultListModel();
	    _instList = new JList(_instListModel);
	    JScrollPane instListScrollPane = new JScrollPane(_instList);
	    instListConstraints.fill = GridBagConstraints.BOTH;
	    instListConstraints.anchor = GridBagConstraints.NORTH;
	    instListConstraints.insets = new Insets(5, 13, 5, 13);
	    instListConstraints.gridx = 0;
	    instListConstraints.gridy = 0;
	    instListConstraints.weightx = 0.5;
	    instListConstraints.weighty = 0.5;
	    instPanel.add(instListScrollPane, instListConstraints);
	    
	    
	    
	    JPanel instImPanel =  new JPanel(new GridBagLayout());
	    GridBagConstraints instImpPanelConstraints = new GridBagConstraints();
	    instImPanel.setBorder(new TitledBorder(new EtchedBorder(), " List of Imported Namespaces ", TitledBorder.LEFT, TitledBorder.TOP));
	    instImpPanelConstraints.gridx = 0;
	    instImpPanelConstraints.gridy = 3;
	    instImpPanelConstraints.fill = GridBagConstraints.BOTH;
	    instImpPanelConstraints.anchor = GridBagConstraints.NORTH;
	    instImpPanelConstraints.weightx = 1.0;
	    instImpPanelConstraints.weighty = 1.0;
	    instImpPanelConstraints.gridwidth = 2;
	    instImpPanelConstraints.insets = new Insets(5, 5, 5, 5);
	    _resultsNamespaceInfoPanel.add(instImPanel, instImpPanelConstraints);
	    
	    GridBagConstraints classImpListConstraints = new GridBagConstraints();
	    _impListModel = new DefaultListModel();
	    _impList = new JList(_impListModel);
	    JScrollPane impListScrollPane = new JScrollPane(_impList);
	    classImpListConstraints.fill = GridBagConstraints.BOTH;
	    classImpListConstraints.anchor = GridBagConstraints.NORTH;
	    classImpListConstraints.insets = new Insets(5, 13, 5, 13);
	    classImpListConstraints.gridx = 0;
	    classImpListConstraints.gridy = 0;
	    classImpListConstraints.weightx = 0.5;
	    classImpListConstraints.weighty = 0.5;
	    instImPanel.add(impListScrollPane, classImpListConstraints);

		// With HORIZONTAL_SPLIT, setTopComponent and setBottomComponent place the left and right
		// panes. The divider starts 300 pixels from the left edge.
		_splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		_splitPane.setDividerLocation(300);
		_splitPane.setTopComponent(_namespaceTab);
		_splitPane.setBottomComponent(_resultsNamespaceInfoPanel);

	}

	/**
	 * Shows the modal dialog and does nothing unless the user confirmed with a non-empty
	 * namespace. Otherwise it loads each chosen namespace on a SwingWorker while a timer animates
	 * a progress monitor, and the namespace table is rebuilt once loading ends.
	 */
	public void doLoadNamespace() {
		LoadNamespaceDialog dialog = new LoadNamespaceDialog();
		dialog.setTitle("Load Namespace");
		// Blocks here until the dialog hides, because the dialog is modal.
		int result = dialog.showDialog();
		if (result == LoadNamespaceDialog.OK_SELECTED) {
			// Runs from 0 to 100, but TimerListener never sets progress above 99, so only cancel
			// or close ends it.
			_progressMonitor = new ProgressMonitor(_namespaceTab,
					"Loading Ontologies", "standby...", 0, 100);
			_progressMonitor.setProgress(0);
			// One tick per second, but the timer is not started until the worker is already
			// running.
			_timer = new Timer(1000, new TimerListener());
			
			// Holds at most one entry, because the OK handler adds the text field's value and then
			// hides the dialog.
			final Vector namespaces = dialog.getNamespaces();			
			final SwingWorker worker = new SwingWorker() {
				
				// Runs off the event thread. A failed load closes the monitor and stops the timer,
				// but the loop still goes on to any remaining namespaces.
				public Object construct() {
					Iterator itr = namespaces.iterator();
					String namespace;
					while (itr.hasNext()) {
						namespace = null;
						try {
							namespace = (String) itr.next();
							// The monitor is passed through, so the client can also report
							// progress or check for cancellation.
							_tunnelClient.loadOntology(namespace, true, _progressMonitor);
						} catch (Exception e) {
							_progressMonitor.close();
							_timer.stop();
							e.printStackTrace();
						}
					}
					// The table is rebuilt here, inside construct, whether or not the loads
					// succeeded, so it is done before finished is called.
					updateNamespaces();
					return new Object();
				}

				// this method is called when the worker finishes his work
				public void finished() {
					_progressMonitor.close(); // close the progress monitor
					_timer.stop(); // stop the timer
					// Called last, after the monitor is closed and the timer stopped.
					_applet.doDiscard();
				}
			};
			// The worker starts before the timer, so the first tick comes about one second after
			// loading begins.
			worker.start(); // start it off
			_timer.start(); // start the timer
		}
	}
	
	/**
	 * Rebuilds every table row from the server's full and filtered namespace sets and sorts the
	 * rows by display name. It then notifies the table so it can redraw. An exception from the
	 * client stops the rebuild, but the table is still told to refresh.
	 */
	public void updateNamespaces() {
		try {

			// Old rows are cleared in place rather than replaced, because the table model holds
			// this same Vector.
			if (_namespTable != null && _namespTable.getRowCount() > 0) {
				_namespListVector.removeAllElements();
			}
			
			Set filteredNamespaces = _tunnelClient.getFilteredNamespaces();
			Set allNamespaces = _tunnelClient.getAllNamespaces();
			int k = 0;
			ModelNamespace modelNamespace = null;
			Iterator itr1, itr2;
			for (itr1 = allNamespaces.iterator(); itr1.hasNext();) {						
					String s1 = (String) itr1.next();
					
					// An empty namespace string is shown as the row "Empty", while the hashtable
					// below still maps it back to the empty string.
					if (s1.equals("")) {
						modelNamespace = new ModelNamespace("Empty");
					} else {
						modelNamespace = new ModelNamespace(s1);
					}
					String short1 = modelNamespace.toString().trim();
					// The key is the same trimmed toString that the renderer and the listeners
					// later look up.
					if (!_longNamesHashtable.containsKey(short1))
						_longNamesHashtable.put(short1, s1);
					
								
					Vector rowelements = new Vector();
					rowelements.add(modelNamespace);
					
					// Column 1 becomes true only if this exact string is in the filtered set. For
					// example, with all = {a, b} and filtered = {b}, the rows become [a, false]
					// and [b, true].
					if(!filteredNamespaces.isEmpty()){//handle filtered map
						for (itr2 = filteredNamespaces.iterator(); itr2.hasNext();) {
							String s2 = (String) itr2.next();
							if (s1.equals(s2)) {
								rowelements.add(new Boolean(true));	
								break;
							}
						}
						
						// No match was appended, so the row still has only its name, and false is
						// put at index 1.
						if(rowelements.size()==1)
							rowelements.insertElementAt(new Boolean(false), 1);		
						
					} else {
						rowelements.add(new Boolean(false));					
					}
					
					// k counts the rows inserted so far, so this appends in iteration order before
					// the sort below reorders them.
					_namespListVector.insertElementAt(rowelements, k++);
					
			}
			
			// Sorts on column 0, the ModelNamespace objects, in ascending order. The comparator
			// uses compareTo when they are Comparable and otherwise compares their toString text.
			Collections.sort(_namespListVector, new ListComparator(0, true));
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Cleared first: the model listener above would otherwise send the filter flag of
		// whatever row now sits at the old selected index to the server.
		_namespTable.clearSelection();
		_model.fireTableDataChanged();
		_namespTable.revalidate();
	}

	/**
	 * Fills the four detail lists for one namespace given by its display text. It clears all four
	 * first, then makes one server call per list. Each call has its own try block, so one failure
	 * shows "No data n" in that list only. An empty result shows a placeholder such as "Class is
	 * empty".
	 */
	protected void getNamespaceInformation(String short_version) {
		if (short_version == null) {
			return;
		}
		_classListModel.removeAllElements();
		_propListModel.removeAllElements();
		_instListModel.removeAllElements();
		_impListModel.removeAllElements();
		
		// The text is rebuilt and trimmed the same way updateNamespaces did, so it matches a
		// hashtable key.
		ModelNamespace modelNamespace = new ModelNamespace(short_version);
		String short1 = modelNamespace.toString().trim();
		String long_version = (String) _longNamesHashtable.get(short1);
		
		String[] res = null;
		
		try {
			
			//update class names
			Set classesDef=null;
			// A full name of "Empty", in any case, is sent to the server as the empty string. The
			// same test is repeated before each of the three later calls.
			if (long_version.equalsIgnoreCase("Empty")) {
				long_version = "";
			}
			classesDef = _tunnelClient.getClassesDefInNamespace(long_version);
			// The placeholder strings sit in the same list models as real names, so list contents
			// alone cannot tell a real entry from a placeholder.
			if (classesDef.size() == 0) {
				_classListModel.addElement("Class is empty");	
			} else {
				res = getStringArray(classesDef);	
				for (int i = 0; i < res.length; i++) {
					_classListModel.addElement(res[i]);
				}
			}
		} catch (Exception ex) {
			// Any exception from this block, including a missing hashtable entry, lands here.
			_classListModel.addElement("No data 1");
		}
		
		try{
			
			//update properties names
			Set propertiesDef=null;
			if (long_version.equalsIgnoreCase("Empty")) {
				long_version = "";
			}
			propertiesDef = _tunnelClient.getPropertiesDefInNamespace(long_version);
			if (propertiesDef.size() == 0) {
				_propListModel.addElement("Prop is empty");	
			} else {
				res = getStringArray(propertiesDef);
				for (int i = 0; i < res.length; i++) {
					_propListModel.addElement(res[i]);
				}
			}
			
		} catch (Exception ex) {
			_propListModel.addElement("No data 2");
		}
		
		try{
			
			//update instances names
			Set instancesDef=null;
			if (long_version.equalsIgnoreCase("Empty")) {
				long_version = "";
			}
			instancesDef = _tunnelClient.getInstancesDefInNamespace(long_version);
			if (instancesDef.size() == 0) {
				_instListModel.addElement("Instance is empty");	
			} else {
				res = getStringArray(instancesDef);
				for (int i = 0; i < res.length; i++) {
					_instListModel.addElement(res[i]);
				}
			}
		
		} catch (Exception ex) {
			_instListModel.addElement("No data 3");
		}

		try{
		
			//update imported names
			Set imports=null;
			if (long_version.equalsIgnoreCase("Empty")) {
				long_version = "";
			}
			
			imports = _tunnelClient.getNamspacesImportedByNamespace(long_version);
			if (imports.size() == 0) {
				_impListModel.addElement("Import is empty");	
			} else {
				res = getStringArray(imports);
				for (int i = 0; i < res.length; i++) {
					_impListModel.addElement(res[i]);
				}
			}
		
		} catch (Exception ex) {
			_impListModel.addElement("No data 4");
		}
		
		
		
		// Revalidating the container lets the four lists relayout for their new contents.
		_resultsNamespaceInfoPanel.revalidate();
	}
	
	public JPanel getResultsPanel() {
		return _resultsNamespaceInfoPanel;
	}
	
	public JPanel getNamespaceTab() {
		return _namespaceTab;
	}

	/**
	 * Copies the set into an array in the set's iteration order. The array length matches the
	 * set's size at the moment of the call.
	 */
	private String[] getStringArray(Set nameSpaces) {
		String[] result = new String[nameSpaces.size()];
		int i = 0;
		for (Iterator itr = nameSpaces.iterator(); itr.hasNext();) {
			String name = (String) itr.next();
			result[i] = name;
			i++;
		}
		return result;
	}
	
	/**
	 * Disables the four detail lists but leaves their contents in place.
	 */
	private void removeNamespaceInfo() {
		
		_classList.setEnabled(false);
		_propList.setEnabled(false);
		_impList.setEnabled(false);
		_instList.setEnabled(false);
	}

	/**
	 * Called by the applet on each refresh and rebuilds the table from the server.
	 */
	public void refreshOccurred() {
		updateNamespaces();
	}

	////////// Inner Classes /////////////

	public class NamespaceTableCellRenderer extends JLabel implements
			TableCellRenderer {
		/**
		 * Opaque, so the background colours set per cell are actually painted.
		 */
		public NamespaceTableCellRenderer() {
			setOpaque(true);
		}
		
		/**
		 * Renders column 0 with the display text and shows the full namespace string as the
		 * tooltip. Colours follow the table's selected or unselected scheme.
		 */
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			
			// A null cell returns null instead of this label.
			if (value == null) {
				return null;
			}
			
			String ns = value.toString();
			// A row whose display text was never stored gets a null tooltip, and Swing then shows
			// none.
			String longns = (String)_longNamesHashtable.get(ns);
			
			this.setText(ns);
			this.setToolTipText(longns);
			
			if (isSelected) {
				setBackground(table.getSelectionBackground());
				setForeground(table.getSelectionForeground());
			} else {
				setBackground(table.getBackground());
				setForeground(table.getForeground());
			}
			// A new 11-point plain Dialog font is set on every render call.
			this.setFont(new Font("Dialog", Font.PLAIN, 11));
			return this;
		}
	}

	/**
	 * Presents the shared Vector of row Vectors as two columns: the namespace object and its
	 * Boolean filter flag. Only the flag column can be edited.
	 */
	private class NamespaceTableModel extends AbstractTableModel {

		/**
		 * This is the same object as the outer _namespListVector, passed in through the
		 * constructor.
		 */
		protected Vector _namespList;

		public NamespaceTableModel(Vector neList) {
			super();

			this._namespList = neList;
		}

		public int getRowCount() {
			return (_namespList != null) ? _namespList.size() : 0;
		}

		/**
		 * Reporting Boolean for column 1 makes JTable use its checkbox renderer and editor.
		 * Indexes other than 0 and 1 return null.
		 */
		public Class getColumnClass(final int colIndex) {
			Class result = null;

			if (colIndex == 0) {
				result = new String().getClass();
			} else if (colIndex == 1) {
				result = new Boolean(false).getClass();
			}

			return result;
		}

		public int getColumnCount() {
			return 2;
		}

		/**
		 * Only the filter checkbox column accepts edits; names stay read-only.
		 */
		public boolean isCellEditable(int rownum, int colnum) {
			if (colnum == 1) {
				return true;
			} else {
				return false;
			}
		}

		public Object getValueAt(int rowIndex, int colIndex) {
			Object result = null;

			if (_namespList != null) {

				if (_namespList.isEmpty()) {
					return null;
				}
				// Throws if rowIndex is outside the list, except when the list is empty, where
				// null is returned first.
				Vector rowelements = (Vector) _namespList.get(rowIndex);
				result = rowelements.get(colIndex);
			}

			return result;
		}

		/**
		 * Replaces the cell by removing and then inserting at the same index, so the row keeps its
		 * length of two.
		 */
		public void setValueAt(Object value, int row, int col) {
			Vector rowelements = (Vector) _namespList.get(row);
			rowelements.removeElementAt(col);
			rowelements.insertElementAt(value, col);
			// This event reaches the anonymous TableModelListener in createGui, which sends the
			// new flag to the server.
			fireTableCellUpdated(row, col);
		}

		/**
		 * Each mutator here changes the shared Vector and fires the matching event, so the table
		 * stays in step with it.
		 */
		public void removeNamespaceAtRow(int row) {
			_namespList.removeElementAt(row);
			this.fireTableRowsDeleted(row, row);
		}

		public void removeAllNamespaces() {
			_namespList.removeAllElements();
			this.fireTableDataChanged();
		}

		public void addRow(Vector vector) {
			addRow(getRowCount(), vector);
		}

		/**
		 * Inserts at the given index, shifting later rows down by one.
		 */
		public void addRow(int row, Vector vector) {
			_namespList.add(row, vector);
			this.fireTableRowsInserted(row, row);
		}

	}

	/**
	 * Runs when the table's row selection changes. It refreshes the detail lists for the first
	 * selected row and prints a message when the selection becomes empty.
	 */
	public class TableListSelectionHandler implements ListSelectionListener {
		public void valueChanged(ListSelectionEvent e) {
			ListSelectionModel lsm = (ListSelectionModel) e.getSource();
			if (lsm.isSelectionEmpty()) {
				System.out.println("No element was selected.");
			} else {
				// Find out which rows have been selected.
				int selected_row = _namespTable.getSelectedRow();
				// With multiple intervals allowed, the selected row above is the lowest selected
				// index.
				_namespTable.getSelectedColumn();
				
				// The value is the row's ModelNamespace. Its toString is what
				// getNamespaceInformation uses to find the full name.
				Object aValue = _model.getValueAt(selected_row, 0);
									
				if (aValue.toString() == null) {
					removeNamespaceInfo();
				} else {
					_classList.setEnabled(true);
					_propList.setEnabled(true);
					_instList.setEnabled(true);
					_impList.setEnabled(true);
				}
				
				// Called whether the lists were enabled or disabled just above.
				getNamespaceInformation(aValue.toString());
			}
		}
	}

	/**
	 * A modal chooser where the user types a namespace or picks one of the default ontologies,
	 * which copies it into the text field. showDialog reports OK only after a non-empty entry is
	 * added.
	 */
	private class LoadNamespaceDialog extends JDialog {

		public static final int OK_SELECTED = 1;
		public static final int CANCEL_SELECTED = 0;
		
		private static final int INITIAL_WINDOW_WIDTH = 800;
		private static final int INITIAL_WINDOW_HEIGHT = 400;
		
		private Vector _namespaces = new Vector();
		private JTextField _namespaceFld;
		private JList _namespaceList;

		/**
		 * Starts as CANCEL_SELECTED, so Cancel or closing the window makes showDialog return 0.
		 */
		private int _selection = CANCEL_SELECTED;

		public LoadNamespaceDialog() {
			
			// _frame must already be set by initialize, because it becomes the dialog's owner.
			super(_frame);
			setModal(true);					

			this.setSize(INITIAL_WINDOW_WIDTH, INITIAL_WINDOW_HEIGHT);
			// Centred horizontally and placed a quarter of the way down. For example, on a 1280 by
			// 1024 screen, x = (1280 - 800) / 2 = 240 and y = (1024 - 400) / 4 = 156. The later
			// pack() call changes the size but not this position.
			Dimension screensize = Toolkit.getDefaultToolkit().getScreenSize();
			this.setBounds((screensize.width - INITIAL_WINDOW_WIDTH)/2,
					(screensize.height - INITIAL_WINDOW_HEIGHT)/4,
					INITIAL_WINDOW_WIDTH, INITIAL_WINDOW_HEIGHT+24);

			JLabel prompt = new JLabel("Please enter a namespace OR choose from the list:");
			_namespaceFld = new JTextField();
			JButton okButton = new JButton("Load Namespace");
			okButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					String newNamespace = _namespaceFld.getText().trim();
					if (newNamespace.length() == 0) {
						JOptionPane.showMessageDialog(_namespaceTab,
								"Please enter a namespace", "Invalid input",
								JOptionPane.ERROR_MESSAGE);
						return;
					}
					// Adding to _namespaces before hiding means that once showDialog returns
					// OK_SELECTED, getNamespaces holds the text.
					_namespaces.add(newNamespace);
					_selection = OK_SELECTED;
					LoadNamespaceDialog.this.setVisible(false);
				}
			});

			// The list offers DefaultOntologies.myDefaultOntologies; picking one only fills the
			// text field, and OK still has to be pressed.
			String[] mydefaultnspaces = DefaultOntologies.myDefaultOntologies;
			Vector nlist = new Vector();
			for (int i = 0; i < mydefaultnspaces.length; i++) {
				nlist.add(mydefaultnspaces[i]);
			}
			
			_namespaceList = new JList(nlist);
			_namespaceList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			
			JScrollPane listspane = new JScrollPane(_namespaceList);
			
			// Single selection, so getSelectedValue is the one chosen entry, copied into the
			// editable field.
			_namespaceList.addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					String selectedNamespace = (String) _namespaceList.getSelectedValue();
					if (selectedNamespace.length() == 0) {
						JOptionPane.showMessageDialog(_namespaceTab,
								"Please select a namespace", "Invalid input",
								JOptionPane.ERROR_MESSAGE);
						return;
					}
					_namespaceFld.setText(selectedNamespace);
				}
			});
			
			JButton cancelButton = new JButton("Cancel");
			// Hides without touching _selection, so showDialog returns CANCEL_SELECTED.
			cancelButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					LoadNamespaceDialog.this.setVisible(false);
				}
			});
		
			// construct dialog
			GridBagLayout layout = new GridBagLayout();
			GridBagConstraints constraints = new GridBagConstraints();
			constraints.anchor = GridBagConstraints.NORTHWEST;
			getContentPane().setLayout(layout);
			constraints.insets = new Insets(13, 13, 5, 13);
			constraints.gridx = 0;
			constraints.gridy = 0;
			constraints.gridwidth = 2;
			getContentPane().add(prompt, constraints);
			
			constraints.gridy = 1;
			constraints.insets = new Insets(13, 13, 5, 13);
			constraints.fill = GridBagConstraints.HORIZONTAL;
			constraints.gridwidth = 2;
			getContentPane().add(_namespaceFld, constraints);
			
			constraints.gridy = 2;
			getContentPane().add(listspane, constraints);
			
			// A nested grid holds the two buttons side by side in columns 0 and 1 of row 0.
			JPanel btnPanel = new JPanel(new GridBagLayout());
			constraints.anchor = GridBagConstraints.SOUTHEAST;
			constraints.insets = new Insets(13, 13, 13, 13);
			constraints.gridwidth = 2;
			constraints.gridx = 0;
			constraints.gridy = 3;
			getContentPane().add(btnPanel, constraints);

			GridBagConstraints btnConstraints = new GridBagConstraints();
			btnConstraints.anchor = GridBagConstraints.SOUTHEAST;
			btnConstraints.insets = new Insets(13, 13, 13, 23);
			btnConstraints.gridx = 0;
			btnConstraints.gridy = 0;
			btnConstraints.ipadx = 15;
			btnPanel.add(okButton, btnConstraints);

			btnConstraints.insets = new Insets(13, 23, 13, 13);
			btnConstraints.gridy = 0;
			btnConstraints.gridx = 1;
			btnConstraints.ipadx = 15;
			btnPanel.add(cancelButton, btnConstraints);

			// Packing shrinks or grows the window to the components' preferred sizes, overriding
			// the size set above.
			pack();
		}

		/**
		 * Blocks on setVisible because the dialog is modal, then returns the choice made by the
		 * button handlers.
		 */
		public int showDialog() {
			setVisible(true);
			return _selection;
		}

		public Vector getNamespaces() {
			return _namespaces;
		}
	}

	/**
	 * Each one-second tick shows a progress value that cycles from 0 to 99 and back. It is not
	 * tied to real load progress. Cancelling the monitor closes it and stops the timer.
	 */
	class TimerListener implements ActionListener {

		/**
		 * A new listener is made for each load, so the cycle restarts at 0 each time.
		 */
		private int progress = 0;

		public void actionPerformed(ActionEvent evt) {
			if (_progressMonitor.isCanceled()) {
				_progressMonitor.close(); // close the progress monitor
				_timer.stop(); // stop the timer
			} else {
				// The value is always below the monitor's maximum of 100, so the monitor is never
				// closed for reaching its end.
				_progressMonitor.setProgress(progress);
				if (progress < 99)
					progress++;
				else
					progress = 0;
			}
		}
	}
	
	/**
	 * Orders row Lists by one column. Empty strings count as null, and nulls always sort after
	 * non-null values in either direction. Only non-null values follow the ascending flag.
	 */
	public class ListComparator implements Comparator {

		private int column;

		private boolean ascending;

		ListComparator(int column, boolean ascending) {
			this.column = column;
			this.ascending = ascending;
		}

		/**
		 * The column index must exist in both rows, or get throws.
		 */
		public int compare(Object o1, Object o2) {
			List value1 = (List) o1;
			List value2 = (List) o2;
			Object object1 = value1.get(column);
			Object object2 = value2.get(column);
			// The empty-string rule applies only to String cells. For example, compare("", "x")
			// sees object1 as null and returns 1, so the empty value sorts later.
			if (object1 instanceof String &&
					 ((String)object1).length() == 0)
			 {
			 object1 = null;
			 }
			 if (object2 instanceof String &&
			 ((String)object2).length() == 0)
			 {
			 object2 = null;
			 }
			 
			// Two nulls count as equal, so their relative order depends on the sort algorithm.
			if (object1 == null && object2 == null) {
				return 0;
			}
			if (object1 == null) {
				return 1;
			}
			if (object2 == null) {
				return -1;
			}

			// Only object1 is tested for Comparable. Descending order swaps the operands instead
			// of negating the result.
			if (object1 instanceof Comparable) {
				if (ascending) {
					return ((Comparable) object1).compareTo(object2);
				} else {
					return ((Comparable) object2).compareTo(object1);
				}
			} else {
				if (ascending) {
					return object1.toString().compareTo(object2.toString());
				} else {
					return object2.toString().compareTo(object1.toString());
				}
			}
		}

	}

}
