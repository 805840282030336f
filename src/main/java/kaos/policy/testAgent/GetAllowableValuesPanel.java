/*
 * Builds a Swing panel that asks a policy adviser which values are allowed for chosen properties
 * of a described action, and shows the answer as a table. The chosen property names live in a list
 * model, and the unused ones live in a combo box. Add and Remove move a name between the two. Both
 * containers are also handed to the embedded action-description panel. On the query button, the
 * described action and each chosen name go to the adviser one at a time. The answers are flattened
 * into one row per property. Any name that got no values gets a "no values are allowed" row.
 */
package kaos.policy.testAgent;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.agent.service.ServiceFailure;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.TableColumn;

import kaos.core.csi.ActionInstanceDescription;
import kaos.core.csi.ActionInstanceDescriptionImpl;
import kaos.core.csi.OntPropertyDescription;
import kaos.core.csi.ontology.OntologyRepositoryService;
import kaos.core.csi.policy.PolicyAdvice;
import kaos.core.csi.query.QueryKAoSOntologyService;
import kaos.core.csi.query.data.ActionClassDescription;
import kaos.core.csi.query.data.ActionPropertyDescription;
import kaos.core.service.directory.KAoSAgentDirectoryServiceProxy;
import kaos.kpat.applet.JTPListCellRenderer;
import kaos.kpat.gui.TargetTableModel;
import kaos.kpat.gui.util.StringRenderer;
import kaos.kpat.gui.util.VectorRenderer;
import kaos.kpat.tunnel.TunnelClient;

public class GetAllowableValuesPanel extends JPanel {
	public final static String DESCRIPTION = "This query allows you to determine the allowed values for certain properties of the given action.";

	/**
	 * Adviser queried by doGetValuesBtnClicked; it is set once in the constructor and not checked
	 * for null.
	 */
	private PolicyAdvice _guard;

	/**
	 * The list shows the names that will be queried, and the combo box holds the names still free
	 * to add. The Add and Remove handlers keep each name in only one of the two.
	 */
	private JList _allowList;
	private JComboBox _allowListBox;
	private DefaultListModel _allowListModel;

	private JCheckBox _tightBox;

	private ActionInstanceDescriptionPanel _aidPanel;

	public GetAllowableValuesPanel(TunnelClient client,
			Hashtable propertyHash, PolicyAdvice adviser, JFrame parent) {
		// The one TunnelClient serves as ontology query service, repository and tunnel, and no
		// handler id is given.
		this(client, client, client, null, propertyHash, adviser, parent);
	}

	public GetAllowableValuesPanel(KAoSAgentDirectoryServiceProxy proxy,
			String handlerId, PolicyAdvice adviser, JFrame parent) {
		// The proxy acts only as the ontology query service; repository, tunnel client and
		// property table are null here.
		this(proxy, null, null, handlerId, null, adviser, parent);
	}

	public GetAllowableValuesPanel(QueryKAoSOntologyService instanceDescriber,
			OntologyRepositoryService repository, TunnelClient tunnelClient,
			String handlerId, Hashtable propertyHash, PolicyAdvice adviser,
			JFrame parent) {
		super(new GridBagLayout());

		_guard = adviser;

		JButton doGetValuesBtn = new JButton("Get Allowed Values");
		doGetValuesBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doGetValuesBtnClicked();
			}
		});

		JLabel propertiesLabel = new JLabel(
				"Get allowable values for properties:");
		_allowListModel = new DefaultListModel();
		_allowList = new JList(_allowListModel);
		_allowList.setCellRenderer(new JTPListCellRenderer());
		_allowListBox = new JComboBox();
		_allowListBox.setRenderer(new JTPListCellRenderer());

		JScrollPane allowPane = new JScrollPane(_allowList);
		allowPane.setPreferredSize(new Dimension(100, 100));

		// The ActionInstanceDescription generated will be used for
		// just about any query
		_aidPanel = new ActionInstanceDescriptionPanel(instanceDescriber,
				repository, tunnelClient, handlerId, propertyHash, null,
				parent, _allowListModel, _allowListBox);

		JButton addButton = new JButton("Add");
		addButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// With nothing left to add, the user gets a notice and no picker is shown.
				if (_allowListBox.getItemCount() == 0) {
					JOptionPane.showMessageDialog(GetAllowableValuesPanel.this,
							"There are no more unused properties",
							"No more properties", JOptionPane.INFORMATION_MESSAGE);
					return;
				}
				// The combo box itself is the dialog's message, so the user picks inside the
				// dialog. On OK the picked name moves from box to list. Items are cast to String,
				// so any other item type throws ClassCastException.
				if (JOptionPane.showConfirmDialog(GetAllowableValuesPanel.this,
						_allowListBox, "Add property",
						JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
					String selectedItem = (String) _allowListBox
							.getSelectedItem();
					_allowListModel.addElement(selectedItem);
					_allowListBox.removeItem(selectedItem);
				}
			}
		});

		JButton removeButton = new JButton("Remove");
		removeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// getSelectedIndex is -1 when nothing is selected, so Remove then does nothing;
				// with several rows selected only the first moves back.
				int selectedIndex = _allowList.getSelectedIndex();
				if (selectedIndex >= 0) {
					String selectedValue = (String) _allowListModel
							.remove(selectedIndex);
					_allowListBox.addItem(selectedValue);
				}
			}
		});

		JPanel addRemovePanel = new JPanel(new GridBagLayout());
		GridBagConstraints addRemoveConstraints = new GridBagConstraints();
		addRemoveConstraints.gridx = 0;
		addRemoveConstraints.gridy = 0;
		addRemoveConstraints.fill = GridBagConstraints.HORIZONTAL;
		addRemoveConstraints.weightx = 1;
		addRemoveConstraints.insets = new Insets(0, 0, 5, 0);
		addRemovePanel.add(addButton, addRemoveConstraints);
		addRemoveConstraints.insets = new Insets(5, 0, 0, 0);
		addRemoveConstraints.gridy = 1;
		addRemovePanel.add(removeButton, addRemoveConstraints);

		_tightBox = new JCheckBox("Tight", false);

		JPanel propertiesPanel = new JPanel(new GridBagLayout());
		GridBagConstraints propertiesConstraints = new GridBagConstraints();
		propertiesConstraints.anchor = GridBagConstraints.NORTHWEST;
		// Rows 10 and 20 only set order, since GridBagLayout ignores gaps. The scroll pane in
		// column 0 takes the spare width and height, and the Add/Remove column beside it keeps its
		// own size.
		propertiesConstraints.gridy = 10;
		propertiesConstraints.insets = new Insets(0, 0, 5, 0);
		propertiesPanel.add(propertiesLabel, propertiesConstraints);
		propertiesConstraints.fill = GridBagConstraints.BOTH;
		propertiesConstraints.weightx = 1;
		propertiesConstraints.weighty = 1;
		propertiesConstraints.gridy = 20;
		propertiesPanel.add(allowPane, propertiesConstraints);
		propertiesConstraints.gridx = 1;
		propertiesConstraints.fill = GridBagConstraints.NONE;
		propertiesConstraints.weighty = 0;
		propertiesConstraints.weightx = 0;
		propertiesConstraints.insets = new Insets(0, 5, 0, 0);
		propertiesPanel.add(addRemovePanel, propertiesConstraints);

		GridBagConstraints constraints = new GridBagConstraints();
		constraints.insets = new Insets(13, 13, 5, 5);
		constraints.gridx = 0;
		// Rows 10, 15, 20, 30 and 31 stack description, action panel, properties panel, button and
		// checkbox. The weighty of 1 set for row 15 is not cleared until row 30, so the action
		// panel and properties panel share the spare height.
		constraints.gridy = 10;
		constraints.anchor = GridBagConstraints.CENTER;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 1;
		constraints.insets = new Insets(13, 13, 0, 13);

		JTextArea description = new JTextArea(DESCRIPTION);
		description.setEditable(false);
		description.setLineWrap(true);
		description.setWrapStyleWord(true);
		// The panel's background and a font one point above the default label font make the
		// read-only text area look like a wrapped label.
		description.setBackground(this.getBackground());
		Font defaultFont = (new JLabel()).getFont();
		description.setFont(new Font(defaultFont.getName(),
				defaultFont.getStyle(), defaultFont.getSize() + 1));
		add(description, constraints);

		constraints.gridy = 15;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.weighty = 1;
		add(_aidPanel, constraints);

		constraints.gridy = 20;
		constraints.insets = new Insets(5, 13, 0, 13);
		add(propertiesPanel, constraints);

		constraints.fill = GridBagConstraints.NONE;
		constraints.weightx = 0;
		constraints.weighty = 0;
		constraints.gridy = 30;
		add(doGetValuesBtn, constraints);
		constraints.insets = new Insets(5, 13, 13, 13);
		constraints.gridy = 31;
		add(_tightBox, constraints);
	}

	// Callback method for the button that queries the allowed values
	private void doGetValuesBtnClicked() {

		// Get the ActionInstanceDescription

		ActionInstanceDescription aid;
		// Any exception from getAID is shown with its message, and the query stops.
		try {
			aid = _aidPanel.getAID();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, e.getMessage(),
					"Incomplete Action Instance Description",
					JOptionPane.ERROR_MESSAGE);
			return;
		}

		// Get the properties to get allowed values for
		Enumeration properties = _allowListModel.elements();
		// The copy serves a second purpose: names are struck from it as answers arrive, and
		// whatever remains gets the "no values are allowed" row.
		Vector properties2 = new Vector();
		while (properties.hasMoreElements()) {
			properties2.addElement((String) properties.nextElement());
		}
		if (properties2.size() == 0) {
			JOptionPane.showMessageDialog(this,
					"You must have at least one property to get values for",
					"No properties", JOptionPane.ERROR_MESSAGE);
			return;
		}

		Vector resultProperties = new Vector();
		Set nonExtantSet = new HashSet();
		nonExtantSet.add("All possible values");

		// Make the query
		List result = new Vector();
		try {
			// The Tight checkbox is passed straight to the query; a ServiceFailure is reported and
			// nothing is shown. The guard answers for the first property asked only, so each
			// property is asked alone.
			for (int i = 0; i < properties2.size(); i++) {
				Vector asked = new Vector();
				asked.addElement(properties2.elementAt(i));
				// Answers for all names pile into one list. A ServiceFailure on any name drops the
				// answers already gathered, and no table is shown.
				result.addAll(_guard.getConfiguration(asked, aid, _tightBox
						.isSelected(), null));
			}
			System.out.println("Result = " + result);
		} catch (ServiceFailure e2) {
			e2.printStackTrace();
			JOptionPane.showMessageDialog(this, e2.getMessage(),
					"Service Failure", JOptionPane.ERROR_MESSAGE);
			return;
		}

		// Build results to display
		TargetTableModel model = new TargetTableModel(false, false);
		JTable resultTable = new JTable(model);
		// With auto-resize off, the preferred widths of 130 and 240 stay as set, and the scroll
		// pane scrolls sideways when the table is wider.
		resultTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		resultTable.setRowHeight(18);
		// Column 0 shows the property name and column 1 the values or the "no values are allowed"
		// text.
		TableColumn targetColumn = resultTable.getColumnModel().getColumn(0);
		targetColumn.setHeaderValue("Role");
		targetColumn.setPreferredWidth(130);
		targetColumn.setCellRenderer(new StringRenderer());
		TableColumn resultColumn = resultTable.getColumnModel().getColumn(1);
		resultColumn.setHeaderValue("Value(s)");
		resultColumn.setPreferredWidth(240);
		resultColumn.setCellRenderer(new VectorRenderer() {
			// the model hands each range in a RangeValue
			public Component getTableCellRendererComponent(JTable table, Object value,
					boolean isSelected, boolean hasFocus, int row, int column) {
				return super.getTableCellRendererComponent(table,
						((TargetTableModel.RangeValue) value)._range, isSelected, hasFocus, row, column);
			}
		});

		Iterator iter2 = result.iterator();
		while (iter2.hasNext()) {
			// Each answer is an action class holding the asked property with its allowed values.
			ActionClassDescription ai_value = (ActionClassDescription) iter2
					.next();
			// The names are cast to Set, so getPropertyNames must return one here.
			Set props = (Set) ai_value.getPropertyNames();
			Iterator iter3 = props.iterator();
			while (iter3.hasNext()) {
				String propName = (String) iter3.next();
				ActionPropertyDescription oprop = ai_value.getProperty(propName);
				Vector values = new Vector(oprop.getAllInstances());
				// a property without values is left for "no values are allowed" below
				if (values.isEmpty())
					continue;
				// Passing the values through a HashSet drops duplicates but loses their order; for
				// example, [a, b, a] becomes two values in hash order.
				Set set = new HashSet(values);
				values = new Vector(set);
				model.addTarget(propName, values, "", new Boolean(false),
						new Boolean(false));
				// Suppose p and q are asked and only p comes back with values. Then p gets a value
				// row and q stays behind for the fallback row. A name present in two answers gets
				// two rows. A returned name that was never asked still gets a row, and
				// removeElement leaves the vector as it was.
				properties2.removeElement(propName);
			}
		}
		// Properties with no returned values are allowed none
		Iterator iter3 = properties2.iterator();
		while (iter3.hasNext()) {
			String s_prop = (String) iter3.next();
			model.addTarget(s_prop, "no values are allowed", "", new Boolean(
					false), new Boolean(false));
		}

		// The table goes in a scroll pane inside a modal message dialog, so the method returns
		// only after the user closes it.
		JOptionPane.showMessageDialog(this, new JScrollPane(resultTable),
				"Get Allowed Values Result", JOptionPane.INFORMATION_MESSAGE);
	}
}
