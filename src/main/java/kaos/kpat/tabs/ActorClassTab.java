/*
 * Builds an actor-class browsing tab. The left panel has a root-actor chooser, a tree of actor
 * classes, and Add, Edit and Show Instances buttons; the right panel shows policy information
 * built by the inherited ActorInfoPanel. The constructor only lays out widgets, and the flat and
 * hierarchical trees exist only after initialize, so initialize must run before the chooser, tree
 * or popup handlers are used. One tree is shown at a time, and _actorClassTree names it; the
 * buttons, the selection listener and the popup all act on that field. Ontology loads reported by
 * the applet refill the chooser on the Swing event thread.
 */
package kaos.kpat.tabs;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeSelectionModel;

import kaos.kpat.applet.ActorClassTreeModel;
import kaos.kpat.applet.KPATApplet;
import kaos.kpat.applet.OntologyListener;
import kaos.kpat.applet.SortableTreeNode;
import kaos.kpat.gui.hypertext.HTEditClassDialog;
import kaos.kpat.gui.hypertext.HTComboBox;
import kaos.kpat.gui.hypertext.HTJenaRenderer;
import kaos.kpat.gui.hypertext.HypertextComponent;
import kaos.kpat.gui.hypertext.HypertextContainerImpl;
import kaos.kpat.gui.hypertext.HypertextEditor;
import kaos.kpat.gui.hypertext.HypertextListener;
import kaos.kpat.gui.util.JTPStringCollator;
import kaos.kpat.models.ModelActorClass;
import kaos.kpat.models.ModelObject;
import kaos.kpat.tunnel.TunnelClient;
import kaos.ontology.util.KAoSOntClassBuilder;
import kaos.ontology.util.KAoSOntClassBuilderImpl;
import kaos.ontology.util.SerializableOntModelImpl;
import kaos.ontology.vocabulary.ActorConcepts;

public class ActorClassTab extends ActorInfoPanel implements TabPanel {
	/**
	 * Shown when the popup's "List view" item is chosen; initialize hides its root row.
	 */
	private JTree _flatActorClassTree;
	/**
	 * The default view, shown from initialize until "List view" is picked; its model gets the same
	 * root actor as the flat tree.
	 */
	private JTree _hierarchicalActorClassTree;
	/**
	 * Chooser for the actor class used as tree root; refreshActorClassList fills it with the
	 * subclasses of Actor, and an empty choice means Actor itself.
	 */
	private HTComboBox _actorRootBox;
	private JPanel _leftPanel;
	private JPanel _rightPanel;

	private JSplitPane _splitPane;
	private JScrollPane _actorClassTreeSP;
	/**
	 * The tree now in the scroll pane, either _flatActorClassTree or _hierarchicalActorClassTree;
	 * the button handlers and the selection listener read the selection from this field, not from
	 * the event source.
	 */
	private JTree _actorClassTree;
	private JButton _instActorClassBtn;
	private JButton _editActorClassBtn;

	/**
	 * Builds only the widgets; the trees and server data are attached in initialize, which needs
	 * the applet and tunnel client.
	 */
	public ActorClassTab() {		
		buildGUI();	
	}

	/**
	 * Must follow the constructor, because it places a tree into _actorClassTreeSP, which buildGUI
	 * creates. Both trees get their own selection listener of the same type but share one popup
	 * listener, so the view choice in its menu covers both. Row 0 is the root, so expanding it
	 * opens the first level of classes.
	 */
	public void initialize(KPATApplet kpat, TunnelClient tunnelClient) {
		super.initialize(kpat, tunnelClient);
		
		_flatActorClassTree = kpat.newActorClassTree(false);
		_hierarchicalActorClassTree = kpat.newActorClassTree(true);

		_flatActorClassTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		_hierarchicalActorClassTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

		_flatActorClassTree.addTreeSelectionListener(new TreeSelectionListenerForActorClass());
		_hierarchicalActorClassTree.addTreeSelectionListener(new  TreeSelectionListenerForActorClass());

		_flatActorClassTree.expandRow(0);
		_hierarchicalActorClassTree.expandRow(0);

		_flatActorClassTree.setRootVisible(false);
		_flatActorClassTree.setShowsRootHandles(false);

		_actorClassTree = _hierarchicalActorClassTree;
		_actorClassTreeSP.getViewport().setView(_actorClassTree);
	
		ActorViewPopupListener classPopupListener = new ActorViewPopupListener();

		_flatActorClassTree.addMouseListener(classPopupListener);
		_hierarchicalActorClassTree.addMouseListener(classPopupListener);
		
		// The refresh is posted with invokeLater so the combo box is updated on the Swing event
		// thread, whatever thread reports the load.
		_kpat.addOntologyListener(new OntologyListener() {
			public void ontologyLoaded(String url) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						refreshActorClassList();
					}
				});
			}

			public void ontologyLoaded(final SerializableOntModelImpl model) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						refreshActorClassList();
					}
				});
			}
		});
		// Fills the chooser now rather than waiting for the first load event.
		refreshActorClassList();
	}

	@SuppressWarnings("unchecked")
	private void refreshActorClassList() {
		try {
			ArrayList values = new ArrayList(_tunnelClient.getSubClassesOf(ActorConcepts.Actor()));
	        values.remove(ActorConcepts.Actor());
	        Collections.sort(values, new JTPStringCollator());
	        _actorRootBox.setValues(values);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Component getDisplayComponent() {
		return _splitPane;
	}

	public String getName() {
		return "Actor Roles / Classes";
	}

	/**
	 * The right panel comes from the inherited buildActorInfoPanel; its governable controls stay
	 * disabled until a tree node is selected. The left panel starts 300 px wide.
	 */
	private void buildGUI() {
		buildLeftPanel();
		_rightPanel = buildActorInfoPanel();
		_splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		_splitPane.setDividerLocation(300);
		_splitPane.setTopComponent(_leftPanel);
		_splitPane.setBottomComponent(_rightPanel);
		enableGovernableControls(false);
	}

	private void buildLeftPanel(){
		_actorClassTreeSP = new JScrollPane();

		// Always enabled: the dialog builds a new class based on Actor whatever the tree
		// selection, and the result goes to the server only when showDlg returns 1.
		JButton addActorClassBtn = new JButton("Add Actor Class");
		addActorClassBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) 
			{
				SortableTreeNode treeNode= 
						(SortableTreeNode)_actorClassTree.getLastSelectedPathComponent();
				HTEditClassDialog dlg= new HTEditClassDialog(_frame, _tunnelClient,ActorConcepts.Actor());
				if (dlg.showDlg() == 1) {
					KAoSOntClassBuilder ocb= dlg.getResult();
					try {
						_tunnelClient.addConstructedOntologyStructure(ocb.getOntModel());
					} catch (Exception ex) {
						showException("Error Loading Ontology", ex);
					}
				}
			}
		});

		_editActorClassBtn = new JButton("Edit");
		_editActorClassBtn.setEnabled(false);
		_editActorClassBtn.addActionListener(new ActionListener() {
			// Enabled while a generated class is selected (see the selection listener), but the
			// shown tree may have no selection after a view switch. The stored class structure is
			// loaded from the server, edited, and sent back whole.
			public void actionPerformed(ActionEvent e) 
			{
				SortableTreeNode treeNode= 
						(SortableTreeNode)_actorClassTree.getLastSelectedPathComponent();
				if (treeNode == null)
					return;
				ModelActorClass clazz= (ModelActorClass)treeNode.getUserObject();
				try{
					SerializableOntModelImpl soc= _tunnelClient.getConstructedOntologyStructure(
							clazz.getName());
					KAoSOntClassBuilderImpl ocb= new KAoSOntClassBuilderImpl(soc);
					HTEditClassDialog dlg= new HTEditClassDialog(_frame, _tunnelClient,ActorConcepts.Actor(),ocb);
					if (dlg.showDlg() == 1) {
						KAoSOntClassBuilder newOcb= dlg.getResult();
						_tunnelClient.addConstructedOntologyStructure(newOcb.getOntModel());
					}
				} catch (Exception ex){
					showException("Error editing actor class", ex);
				}
			}
		});

		// Opens a modal dialog listing the server's instances of the selected class; with no
		// selection it does nothing.
		_instActorClassBtn = new JButton("Show Instances");
		_instActorClassBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) 
			{
				SortableTreeNode treeNode= 
						(SortableTreeNode)_actorClassTree.getLastSelectedPathComponent();
				if (treeNode == null)
					return;
				// init must come before setVisible, because the dialog is modal and
				// setVisible(true) blocks until Ok disposes it.
				ActorInstancesDialog dlg= new ActorInstancesDialog();
				dlg.init(treeNode);
				dlg.setVisible(true);
			}
		});

		_leftPanel = new JPanel();
		_leftPanel.setLayout(new BorderLayout());
		JLabel lbl = new JLabel("Actor Classes");
		Font font = lbl.getFont();
		font = new Font(font.getName(), Font.BOLD, font.getSize()+2);
		lbl.setFont(font);

		_actorRootBox = new HTComboBox(null);
		_actorRootBox.setPrefix("Showing ");
		_actorRootBox.setRenderer(new HTJenaRenderer());
		_actorRootBox.setEmptyText("all actors");
		// The chooser sits in a borderless hypertext editor whose background is copied from a
		// plain JLabel, so it blends into the panel; its font is two points larger, like the bold
		// title.
		HypertextEditor editor = new HypertextEditor();
		editor.setBorder(null);
		JComponent sample = new JLabel();
		editor.setBackground(sample.getBackground());
		HypertextContainerImpl hypertext = new HypertextContainerImpl();
		hypertext.setFontSize(new JLabel().getFont().getSize()+2);
		hypertext.addComponent(_actorRootBox);
		editor.setHypertext(hypertext);

		// A null selection is turned into Actor, so clearing the chooser shows every actor class.
		// Both tree models get the new root, which keeps the hidden view in step with the shown
		// one. The casts need newActorClassTree to return trees with ActorClassTreeModel models,
		// and both trees exist only after initialize.
		_actorRootBox.addListener(new HypertextListener() {
			public void textChanged(HypertextComponent source) {
				String actor = (String) _actorRootBox.getSelectedItem();
				if (actor == null)
					actor = ActorConcepts.Actor();
				((ActorClassTreeModel) _flatActorClassTree.getModel()).setRootActor(actor);
				((ActorClassTreeModel) _hierarchicalActorClassTree.getModel()).setRootActor(actor);
			}
		});

		// The title is in row 0 and the chooser in row 1, both stretched across the width; the
		// insets leave 5 px around the pair and no gap between them.
		JPanel topPanel = new JPanel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.insets = new Insets(5,5,0,5);
		gbc.gridy = 0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1.0;
		topPanel.add(lbl,gbc);
		gbc.insets = new Insets(0,5,5,5);
		++gbc.gridy;
		topPanel.add(editor,gbc);

		_leftPanel.add("North",topPanel);
		_leftPanel.add("Center",_actorClassTreeSP);
	
		// The buttons sit left to right in columns 0 to 2 of one row; only the first has a left
		// inset.
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new GridBagLayout());
		GridBagConstraints gbc0 = new GridBagConstraints();
		gbc0.anchor = GridBagConstraints.SOUTH;
		gbc0.gridx = 0;
		gbc0.gridy = 0;
		gbc0.insets = new Insets(5,5,5,5);
		buttonPanel.add(addActorClassBtn,gbc0);
		gbc0.gridx = 1;
		gbc0.gridy = 0;
		gbc0.insets = new Insets(5,0,5,5);

		buttonPanel.add(_editActorClassBtn,gbc0);
		gbc0.gridx = 2;
		buttonPanel.add(_instActorClassBtn,gbc0);

		_leftPanel.add("South", buttonPanel);
	}

	/**
	 * Both trees use this listener, but it always reads the selection of _actorClassTree, the
	 * shown tree. With no selection it disables policy adding, Show Instances and Edit and
	 * returns. Otherwise it enables the first two and loads the node's policies into the inherited
	 * policy table and pane.
	 */
	private class TreeSelectionListenerForActorClass implements TreeSelectionListener {
		public void valueChanged(TreeSelectionEvent e) {
			SortableTreeNode node = (SortableTreeNode) _actorClassTree.getLastSelectedPathComponent();
			if (node == null) {
				_addPolicyBtn.setEnabled(false);
				_instActorClassBtn.setEnabled(false);
				_editActorClassBtn.setEnabled(false);
				return;
			}
			_addPolicyBtn.setEnabled(true);
			_instActorClassBtn.setEnabled(true);
			// The user object must be a ModelActorClass, which is also cast to ModelObject below;
			// any other type throws ClassCastException.
			ModelActorClass clazz= (ModelActorClass)node.getUserObject();
			// Only generated classes can be edited
			_editActorClassBtn.setEnabled(clazz.getName().startsWith("urn:KAoSGeneratedClass#"));
			// The node and its policy list are stored in the inherited fields before the controls
			// are enabled and the policy views are redrawn.
			currentNode_ = node;
			ModelObject modelObj = (ModelObject) node.getUserObject();
			currentPolicyList_ = modelObj.getPolicies();
			enableGovernableControls(true);
			policyTableUpdate(node);
			updatePolicyPane(node);
		}
	}

	/**
	 * Modal dialog with a null layout, so every child is placed by setBounds inside a fixed 620 by
	 * 500 window; Ok disposes it.
	 */
	private class ActorInstancesDialog extends  JDialog {

		private JList _instancesActorList;
		private JLabel _actorLabel;
		private JScrollPane _actorsScrollPane;

		public ActorInstancesDialog() {
			super(_frame);
			setModal(true);
			setTitle("Actor Instances Dialog");
			getContentPane().setLayout(null);
			setSize(620,500);
			setVisible(false);
			_actorsScrollPane = new JScrollPane();
			getContentPane().add(_actorsScrollPane);
			_actorsScrollPane.setBounds(12,48,588,360);
			JButton okButton ;
			okButton = new JButton();
			okButton.setText("Ok");
			getContentPane().add(okButton);
			okButton.setBounds(216,420,132,28);
			JLabel actorsLabel;
			actorsLabel = new JLabel();
			actorsLabel.setText("Instances of :");
			getContentPane().add(actorsLabel);
			actorsLabel.setForeground(java.awt.Color.black);
			actorsLabel.setFont(new java.awt.Font("Dialog", 1, 13));
			actorsLabel.setBounds(150,12,96,28);
			_actorLabel = new JLabel();
			getContentPane().add(_actorLabel);
			_actorLabel.setForeground(java.awt.Color.black);
			_actorLabel.setFont(new java.awt.Font("Dialog", 1, 13));
			_actorLabel.setBounds(252,12,228,28);
			okButton.addActionListener(new ActionListener() { 
				public void actionPerformed(ActionEvent e) { 
					ActorInstancesDialog.this.dispose(); 
				} 
			});

		}

		/**
		 * Fills the list from the server's instances of the node's class. An empty set becomes one
		 * placeholder row. On failure the error is shown and the list is left empty. Each call
		 * makes a new JList and puts it into the scroll pane's viewport.
		 */
		public void init(SortableTreeNode treeNode){
			_actorLabel.setText(treeNode.toString());
			ModelActorClass clazz= (ModelActorClass)treeNode.getUserObject();
			String longStr=clazz.getName();
				System.out.println("The longStr: " + longStr);
			Set set = null ;
			Vector<String> instancesVec = new Vector<String>();
			try {
				set = _tunnelClient.getInstancesOf(longStr);
				System.out.println("The Instance set: " + set);
				if (set.size()==0) {
					System.out.println("The Instance set is null");
					String noActorInstances = "< There are no Instances for this Actor >";
					instancesVec.add(noActorInstances);
				}
				else {
					
					// getStringArray converts the set, and each entry is copied into the Vector
					// given to the JList constructor.
					String[] candidate = KPATApplet.getStringArray(set);
					for(int y=0;y<candidate.length;y++){
						instancesVec.add(candidate[y]);
					}
				}
			} catch(Exception e) {
				showException("Error getting actor instances", e);
			}
			_instancesActorList = new JList(instancesVec);
			_instancesActorList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION );
			_actorsScrollPane.getViewport().add( _instancesActorList ); 
			_instancesActorList.setBounds(0,  0, 585, 357);
		}
	}

	/**
	 * One instance serves both trees, so the menu and its radio state are shared across views. A
	 * click on empty tree space clears the shown tree's selection, which the selection listener
	 * sees as empty and so disables the buttons.
	 */
	private class ActorViewPopupListener extends MouseAdapter {
		private JPopupMenu _popup;
		private JRadioButtonMenuItem _simpleRadioButton;
		private JRadioButtonMenuItem _detailRadioButton;

		public ActorViewPopupListener() {
			createMenu();
		}

		public void mouseClicked(MouseEvent e) {
			if (_actorClassTree.getRowForLocation(e.getX(),e.getY()) < 0) {
				_actorClassTree.getSelectionModel().clearSelection();
			}
		}

		/**
		 * Some platforms report the popup trigger on press and others on release, so both events
		 * are checked.
		 */
		public void mousePressed(MouseEvent e) {
			showPopup(e);
		}

		public void mouseReleased(MouseEvent e) {
			showPopup(e);
		}

		private void showPopup(MouseEvent e) {
			if (e.isPopupTrigger()) {
				_popup.show(e.getComponent(),e.getX(),e.getY());
			}
		}

		private void createMenu() {
			_popup = new JPopupMenu();
			_simpleRadioButton = new JRadioButtonMenuItem();
			_detailRadioButton = new JRadioButtonMenuItem();

			_simpleRadioButton.setText("List view");
			_detailRadioButton.setText("Tree View");
			_detailRadioButton.setSelected(true);

			ButtonGroup group = new ButtonGroup();
			group.add(_simpleRadioButton);
			group.add(_detailRadioButton);

			_popup.add(_simpleRadioButton);
			_popup.add(_detailRadioButton);

			// Swaps the flat tree into the scroll pane and makes it the shown tree; picking it
			// again returns early. The switch fires no selection event, so the buttons keep their
			// current state.
			_simpleRadioButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (_actorClassTree == _flatActorClassTree)
						return;
					_simpleRadioButton.setSelected(true);
					_detailRadioButton.setSelected(false);
					_actorClassTreeSP.setViewportView(_flatActorClassTree);
					_actorClassTree = _flatActorClassTree;
				}
			});

			// Mirror of the list-view handler for the hierarchical tree, which is the view chosen
			// at start.
			_detailRadioButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (_actorClassTree == _hierarchicalActorClassTree)
						return;
					_simpleRadioButton.setSelected(false);
					_detailRadioButton.setSelected(true);
					_actorClassTreeSP.setViewportView(_hierarchicalActorClassTree);
					_actorClassTree = _hierarchicalActorClassTree;
				}
			});
		}
	}
}
