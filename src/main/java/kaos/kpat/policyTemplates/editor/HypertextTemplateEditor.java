/*
 * Builds a Swing panel for editing a hypertext-defined policy template: a form for name, group and
 * description on top, and below it the hypertext editor inside a composition panel plus a tabbed
 * panel of subtemplates. The constructor only builds widgets, so editTemplate must be called
 * before getResult or any subtemplate add or remove, since all of these read the _template field.
 * editTemplate copies the template's HTML, name, description and group into the widgets and
 * registers the editor with the template. getResult checks the name, writes the widget values back
 * and saves subtemplate state. Subtemplate actions update both the template and the tab display,
 * and the nested editor gathers hypertext containers from the hypertext subtemplates.
 */
package kaos.kpat.policyTemplates.editor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import kaos.kpat.gui.hypertext.HypertextContainer;
import kaos.kpat.gui.hypertext.HypertextContainerImpl;
import kaos.kpat.policyTemplates.HypertextPolicyTemplate;
import kaos.kpat.policyTemplates.PolicyTemplate;
import kaos.kpat.policyTemplates.PolicyTemplateFactory;
import kaos.kpat.policyTemplates.TemplateBuildingNotCompleted;
import kaos.kpat.tunnel.TunnelClient;
import kaos.policy.builder.KAoSPolicyBuilder;

/**
 * Implements the template editing interface for {@link HypertextPolicyTemplate}.
 * Contains a {@link TemplateCompositionPanel}, which contains an {@link HTTemplateEditor}.
 */
public class HypertextTemplateEditor extends JPanel 
{

    private static final String NEW_LINK_ID = "newLink";

	private JTextField _nameFld;
	private JTextArea _descriptionArea;
	private HTTemplateEditor _htEditor;
	private SubtemplateDisplayPanel _subtemplateDisplayPanel;

	
	/**
	 * Set by editTemplate and null until then; getResult, the subtemplate add and remove actions
	 * and the nested editor all dereference it.
	 */
	private HTDefinedPolicyTemplate _template;
	private PolicyTemplateFactory _factory;
	private TunnelClient _tunnelClient;
	/**
	 * Passed unchanged to initialize on every subtemplate created from the popup menu.
	 */
	private Hashtable _subjectTreeModels;

	private JButton _underlineBtn;

	/**
	 * Editable, so the user can type a group that is not yet among the factory's defined groups.
	 */
	private final JComboBox _groupBox;

	private HypertextContainerImpl _container;


	/**
	 * Builds the editor panel.  Initialization is supposed to be performed by
	 * calling {@link #editTemplate(HTDefinedPolicyTemplate)}
	 */
	public HypertextTemplateEditor(PolicyTemplateFactory factory,
			TunnelClient client, Hashtable subjectTreeModels) {

		_factory = factory;
		_tunnelClient = client;
		_subjectTreeModels = subjectTreeModels;

		JLabel nameLabel = new JLabel("Template Name:");
		_nameFld = new JTextField();
		
		JLabel groupLabel = new JLabel("Template Group:");
		// A sorted copy, so the combo lists the defined groups alphabetically; Collections.sort
		// needs the group entries to be mutually comparable.
		Vector groups = new Vector(factory.getDefinedTemplateGroups());
		Collections.sort(groups);
    	_groupBox = new JComboBox(groups);
    	_groupBox.setEditable(true);
    	// A blank selection stands for no group; getResult ignores a blank group.
    	_groupBox.setSelectedItem("");
		
		JLabel descriptionLabel = new JLabel("Description:");
		_descriptionArea = new JTextArea();
		_descriptionArea.setLineWrap(true);
		JScrollPane descriptionPane = new JScrollPane(_descriptionArea);

		// An inner class, so its callbacks can reach _template and the form fields of this panel.
		_htEditor = new MyTemplateEditor();
		
		TemplateCompositionPanel compositionPanel = new TemplateCompositionPanel(
				_htEditor);

		_subtemplateDisplayPanel = new SubtemplateDisplayPanel();
		_subtemplateDisplayPanel.setBorder(new TitledBorder("Subtemplates"));

		setLayout(new BorderLayout());

		// row 1
		JPanel formPanel = new JPanel();
		// Labels sit in column 0 anchored east with no weight; fields sit in column 1, filling
		// horizontally with weightx 1, so they take all extra width.
		GridBagLayout gbl = new GridBagLayout();
		formPanel.setLayout(gbl);

		GridBagConstraints gbc = new GridBagConstraints();
		// initialize constraints
		gbc.anchor = GridBagConstraints.EAST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.insets = new Insets(2, 2, 2, 2);
		gbc.ipadx = 0;
		gbc.ipady = 0;
		gbc.weightx = 0; // x space allocated as % of available space.
		gbc.weighty = 0;

		formPanel.add(nameLabel);
		// GridBagLayout copies the constraints here, so the later changes to the shared gbc do not
		// affect components already placed.
		gbl.setConstraints(nameLabel, gbc);
		
		// row 2
		gbc.gridy = 1;
		formPanel.add(groupLabel, gbc);

		gbc.anchor = GridBagConstraints.CENTER;
		gbc.fill = GridBagConstraints.HORIZONTAL; // fill horizonal space.
		gbc.gridx = 1;
		gbc.weightx = 1; // x space allocated as % of available space.
		gbc.gridy = 0;
		formPanel.add(_nameFld);
		gbl.setConstraints(_nameFld, gbc);
		
		// row 2
		gbc.gridy = 1;
		formPanel.add(_groupBox, gbc);

		// row 3
		gbc.anchor = GridBagConstraints.EAST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.gridx = 0;
		// gridy goes from 1 to 2, putting the description on the third row below name and group.
		gbc.gridy++;
		gbc.weightx = 0;
		formPanel.add(descriptionLabel);
		gbl.setConstraints(descriptionLabel, gbc);

		gbc.anchor = GridBagConstraints.CENTER;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridx = 1;
		gbc.weightx = 1;
		// The description row is the only one with vertical weight, so it receives any extra
		// height the form panel is given.
		gbc.weighty = 1;
		formPanel.add(descriptionPane);
		gbl.setConstraints(descriptionPane, gbc);

		
		// One column with equal weights, so the composition panel and the subtemplate panel share
		// extra space evenly.
		JPanel bodyPanel = new JPanel(new GridBagLayout());
		// row 1
		gbc = new GridBagConstraints();
		// initialize constraints
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.insets = new Insets(2, 2, 2, 2);
		gbc.ipadx = 0;
		gbc.ipady = 0;
		gbc.weightx = 1; // x space allocated as % of available space.
		gbc.weighty = 1;
		
		bodyPanel.add(compositionPanel, gbc);
		gbc.gridy = 1;
		bodyPanel.add(_subtemplateDisplayPanel, gbc);

		// The form keeps its preferred height at the top; the body, added without a constraint,
		// goes to the center and takes the rest.
		add(formPanel, BorderLayout.NORTH);
		add(bodyPanel);
		
	}

	/**
	 * Initialize the display components to show values from <code>template</code>.
	 */
	public void editTemplate(HTDefinedPolicyTemplate template) {

		_template = template;
		_htEditor.setText(template.getHTMLText());
		_template.setTemplateEditor(_htEditor);
		
		// make sure there is a policy to go with the HTML.
		try {
			// Failures are only printed, so the editor still opens even when no policy could be
			// built.
			_template.createPolicy(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Replaces every existing tab, so the panel can be reused for another template.
		_subtemplateDisplayPanel.setSubtemplates(template.getSubtemplates());
		_nameFld.setText(template.getName());
		_descriptionArea.setText(template.getDescription());
		String templateGroup = template.getTemplateGroup();
		// A template with no group shows as blank rather than keeping the previous template's
		// group.
		if (templateGroup != null) {
			_groupBox.setSelectedItem(templateGroup);
		}
		else {
			_groupBox.setSelectedItem("");
		}
	}
	
	/**
	 * Completes the building of the template defined by this panel and returns
	 * the result.
	 * 
	 * @throws TemplateBuildingNotCompleted
	 *             If the user hasn't provided sufficient information to complete
	 *             the template
	 */
	public HTDefinedPolicyTemplate getResult()
			throws TemplateBuildingNotCompleted {

		// A blank or whitespace-only name throws before anything is written back, so the template
		// is left untouched.
		String name = _nameFld.getText().trim();
		if (name.length() == 0)
			throw new TemplateBuildingNotCompleted(
					"Please enter a name for the template");
		_template.setName(name);

		String group = ((String)_groupBox.getSelectedItem()).trim();
		// A blank group leaves the template's existing group as it was instead of clearing it.
		if (group.length() > 0)
			_template.setTemplateGroup(group);

		_template.setDescription(_descriptionArea.getText().trim());
		_template.setHTMLText(_htEditor.getText());
		// By this point name, group, description and HTML are already written, so a failure here
		// leaves the template partly updated.
		try {
			_template.saveSubtemplateState();
		} catch (KAoSPolicyBuilder.PolicyBuildingNotCompleted e) {
			throw new TemplateBuildingNotCompleted(e.getMessage());
		}

		// The same instance that was passed to editTemplate, now changed in place.
		return _template;
	}

	/**
	 * Shows a newly added subtemplate in the subtemplate panel.
	 */
	public void changeAddedSubtemplate(PolicyTemplate template) {
		// Changes only the display; adding the subtemplate to the template itself is the caller's
		// job.
		_subtemplateDisplayPanel.changeAddedSubtemplate(template);
		
	}

	/**
	 * Removes a subtemplate from the subtemplate panel.
	 */
	public void changeRemovedSubtemplate(PolicyTemplate template) {
		_subtemplateDisplayPanel.changeRemovedSubtemplate(template);
	}

	/**
	 * Returns the key that the value is associated with in the given map.
	 */
	private static Object reverseGet(Map map, Object value) {
		// Linear scan that returns the first key whose value equals the given value, or null when
		// none does; value must not be null because equals is called on it.
		for (Object key : map.keySet()) {
			if (value.equals(map.get(key)))
				return key;
		}
		return null;
	}

	/**
	 * Displays subtemplates on this panel.
	 */
	private class SubtemplateDisplayPanel extends JPanel implements
			ActionListener {

		private JButton _addBtn;

		private JButton _removeBtn;

		private JPanel _subtemplatePanel;
		private JTabbedPane _subtemplateTabs;
		private JPopupMenu _subTemplateSelectionPopup;

		/**
		 * Maps each shown subtemplate to its tab component, kept in step with the tabs so the
		 * remove action can find which template owns the selected tab.
		 */
		private Map _PTtoSubtemplateComponent = new HashMap();
		
		public SubtemplateDisplayPanel() {
			super(new BorderLayout());
			
			_subtemplatePanel = new JPanel(new BorderLayout());
			_subtemplateTabs = new JTabbedPane();
			// The tabbed pane is the only child of this panel, which getSelectedComponent relies
			// on.
			_subtemplatePanel.add(_subtemplateTabs);

			JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			_addBtn = new JButton("add");
			_addBtn.setActionCommand("add");
			_addBtn.addActionListener(this);
			
			_removeBtn = new JButton("remove");
			_removeBtn.setActionCommand("remove");
			_removeBtn.addActionListener(this);
			// Starts disabled because there are no tabs to remove yet.
			_removeBtn.setEnabled(false);

			buttonPanel.add(_addBtn);
			buttonPanel.add(_removeBtn);

			add(_subtemplatePanel);
			add(buttonPanel, BorderLayout.SOUTH);

			_subTemplateSelectionPopup = new JPopupMenu();
			
			String defaultName = "Hypertext Policy Editor";
			JMenuItem menuItem = new JMenuItem(defaultName);
			// The command is the prefix followed by the template name; actionPerformed strips the
			// prefix and passes the name to the factory.
			menuItem.setActionCommand(addTemplateSelectionPrefix + defaultName);
			menuItem.addActionListener(this);
			_subTemplateSelectionPopup.add(menuItem);
		}

		/**
		 * Set the subtemplates to be displayed by this panel to the templates
		 * contained in <code>subtemplates</code>.
		 */
		public void setSubtemplates(List subtemplates) {
			// Tabs and map are both cleared first so they stay in step; each template is then
			// added again, leaving the last one selected.
			_subtemplateTabs.removeAll();
			_PTtoSubtemplateComponent.clear();
			for (Iterator it = subtemplates.iterator(); it
					.hasNext();) {
				PolicyTemplate t = (PolicyTemplate) it.next();
				changeAddedSubtemplate(t);
			}
		}

		public void actionPerformed(ActionEvent e) {
			String actionCommand = e.getActionCommand();
			if ("add".equals(actionCommand)) {
				_subTemplateSelectionPopup.show(_addBtn, 0, 0);
			} else if ("remove".equals(actionCommand)) {
				Component comp = getSelectedComponent();

				// The selected tab is mapped back to its template; the template is updated before
				// the display.
				Object t = HypertextTemplateEditor.reverseGet(
						_PTtoSubtemplateComponent, comp);
				_template.removeSubtemplate((PolicyTemplate) t);
				changeRemovedSubtemplate((PolicyTemplate) t);
			} else if (actionCommand
					.startsWith(addTemplateSelectionPrefix)) {
				// For example, ":addTemplate Hypertext Policy Editor" yields "Hypertext Policy
				// Editor".
				String templateName = actionCommand
						.substring(addTemplateSelectionPrefix.length());

				try {
					PolicyTemplate t = _factory
							.newPolicyTemplate(templateName);
					
                    // make sure policy is filled in with default values
                    t.initialize(_tunnelClient, _subjectTreeModels, _factory);
                    // Run after initialize so the new policy is filled with default values.
                    t.createPolicy(null);
                    // Hypertext subtemplates hide their own name and description fields and have
                    // addEmptyInstancesValue turned off.
                    if (t instanceof HypertextPolicyTemplate) {
                    	((HypertextPolicyTemplate)t).setNameAndDescVisible(false);
                    	((HypertextPolicyTemplate)t).setAddEmptyInstancesValue(false);
                    }
					// Added to the template and shown only after every setup step succeeded; any
					// exception is printed and nothing is added.
					_template
							.addSubtemplate(t);
					changeAddedSubtemplate(t);
				} catch (Exception e1) {
					e1.printStackTrace();
				}

			}
		}

		private Component getSelectedComponent() {
			// Returns the selected tab while the tabbed pane is the panel's child, otherwise that
			// child itself.
			Component c = _subtemplatePanel.getComponent(0);
			if (c == _subtemplateTabs)
				c = _subtemplateTabs.getSelectedComponent();
			return c;

		}

		public void changeAddedSubtemplate(PolicyTemplate t) {
			Component comp = t.getDisplayComponent();
			_PTtoSubtemplateComponent.put(t, comp);
			
			int x = _PTtoSubtemplateComponent.size();
			_removeBtn.setEnabled(true);

			_subtemplateTabs.add(comp, t.getName());
			// The new tab is appended last, and after the put the map size matches the tab count,
			// so index size minus one selects it.
			_subtemplateTabs.setSelectedIndex(x - 1);

		}

		public void changeRemovedSubtemplate(PolicyTemplate t) {
			Component comp = (Component) _PTtoSubtemplateComponent.get(t);
			_PTtoSubtemplateComponent.remove(t);
			
			// Remove is disabled once no subtemplate is left.
			if (_PTtoSubtemplateComponent.size() < 1) {
				_removeBtn.setEnabled(false);
			}
			_subtemplateTabs.remove(comp);

		}
	}

	private class MyTemplateEditor extends HTTemplateEditor {
		public MyTemplateEditor() {
			// Hands this outer panel to the base editor.
			super(HypertextTemplateEditor.this);
		}

		// returns ALL of the containers from ALL of the hypertext subtemplates.
        public List<HypertextContainer> getHypertextContainers() {
            // A new list on every call, holding containers from each hypertext subtemplate in
            // subtemplate order; other template kinds add nothing.
            ArrayList list = new ArrayList();
            for (Iterator it = _template.getSubtemplates().iterator(); it.hasNext();) {
                PolicyTemplate t = (PolicyTemplate) it.next();
                if (t instanceof HypertextPolicyTemplate) {
                    HypertextPolicyTemplate ht = (HypertextPolicyTemplate) t;
                    list.addAll(ht.getHypertext());
                }
            }
            return list;
        }
        
        public void handleLinkTo(String linkName) {
        	// While a link is being made the name and description fields are locked;
        	// handleLinkFinished unlocks them.
        	_nameFld.setEnabled(false);
        	_descriptionArea.setEnabled(false);
        }

        public void handleLinkFinished(String linkName) {
        	_nameFld.setEnabled(true);
        	_descriptionArea.setEnabled(true);
        }

        
	}

    /**
     * Marks popup item commands apart from "add" and "remove" in the shared actionPerformed; the
     * trailing space separates it from the template name.
     */
    private static final String addTemplateSelectionPrefix =
        ":addTemplate ";
}
