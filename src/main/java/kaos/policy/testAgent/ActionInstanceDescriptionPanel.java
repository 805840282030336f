/*
 * Lets a user pick an actor, then one of the actions the query service says that actor can
 * perform, then a value for each target role of that action, and turns the choices into an
 * ActionInstanceDescription. Choosing an actor refills the action box. Choosing an action rebuilds
 * one editable value box per target role and, when supplied, refills the allow-list box with the
 * role names. getAID reads the boxes, builds a description with a fresh instance URI and appends
 * it to a static list shared by every panel in the JVM; setCachedAIDs replaces that list as a
 * whole.
 */
package kaos.policy.testAgent;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

import kaos.core.csi.ActionInstanceDescription;
import kaos.core.csi.ActionInstanceDescriptionImpl;
import kaos.core.csi.ontology.OntologyRepositoryService;
import kaos.core.csi.query.QueryKAoSOntologyService;
import kaos.core.csi.query.data.ActionPropertyDescription;
import kaos.core.service.directory.DirectoryServiceProxy;
import kaos.core.util.UniqueIdentifier;
import kaos.kpat.applet.JTPListCellRenderer;
import kaos.ontology.vocabulary.ActorConcepts;
import kaos.xmlschema.repository.XMLRepository;

/**
 * Builds an action instance description: the actor, one of the actions the actor can perform,
 * and a value for each of the action's properties. The descriptions built are kept (see
 * getCachedAIDs) and saved with the configuration.
 */
public class ActionInstanceDescriptionPanel extends JPanel
{
	/**
	 * The list is static, so all panels share it. getAID appends to it, setCachedAIDs swaps in a
	 * new Vector, and getCachedAIDs hands out a copy.
	 */
	private static List<ActionInstanceDescription> _cachedAIDs = new Vector<ActionInstanceDescription>();

	private QueryKAoSOntologyService _instanceDescriber;
	private OntologyRepositoryService _repository;
	private DefaultListModel _allowListModel;
	private JComboBox _allowListBox;

	private JComboBox _actorBox = new JComboBox();
	private JComboBox _actionBox = new JComboBox();
	private JPanel _propertiesPanel = new JPanel(new GridBagLayout());
	/**
	 * Maps each target role URI to its value box. actionChanged rebuilds the map, and getAID reads
	 * it, so it always reflects the action currently selected.
	 */
	private Map<String, JComboBox> _propertyBoxes = new HashMap<String, JComboBox>();

	public ActionInstanceDescriptionPanel(QueryKAoSOntologyService instanceDescriber, OntologyRepositoryService repository,
			XMLRepository xmlRepository, String userName, Hashtable properties, JFrame parent)
	{
		// Delegates with no public keys, no allow-list model and no allow-list box. The null
		// checks in actionChanged make those nulls harmless.
		this(instanceDescriber, repository, xmlRepository, userName, properties, null, parent, null, null);
	}

	/**
	 * allowListModel and allowListBox (may be null) get the property names of the action chosen:
	 * the box offers them, the list is emptied.
	 */
	public ActionInstanceDescriptionPanel(QueryKAoSOntologyService instanceDescriber, OntologyRepositoryService repository,
			XMLRepository xmlRepository, String actorName, Hashtable properties, Hashtable userPublicKeys, JFrame parent,
			DefaultListModel allowListModel, JComboBox allowListBox)
	{
		super(new GridBagLayout());
		_instanceDescriber = instanceDescriber;
		_repository = repository;
		_allowListModel = allowListModel;
		_allowListBox = allowListBox;

		setBorder(new TitledBorder(" Action Instance Description "));
		// The actor box is editable, so a name outside the listed actors can be typed.
		// actorChanged then asks the service which actions that name can perform.
		_actorBox.setEditable(true);
		_actorBox.setRenderer(new JTPListCellRenderer());
		_actionBox.setRenderer(new JTPListCellRenderer());
		try {
			List<String> actors = new ArrayList<String>(instanceDescriber.getIndividualActors(ActorConcepts.Actor()));
			Collections.sort(actors);
			for (String actor : actors) _actorBox.addItem(actor);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The selection is made before the listeners are attached, so it fires no handler. The
		// explicit actorChanged() at the end does the first fill of the action box.
		if (actorName != null) _actorBox.setSelectedItem(actorName);
		_actorBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actorChanged();
			}
		});
		_actionBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionChanged();
			}
		});

		// The layout uses three rows: actor, then action, then a property area that spans both
		// columns and takes all extra space.
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(5, 5, 5, 5);
		add(new JLabel("Actor:"), gbc);
		gbc.gridx = 1;
		gbc.weightx = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		add(_actorBox, gbc);
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.weightx = 0;
		gbc.fill = GridBagConstraints.NONE;
		add(new JLabel("Action:"), gbc);
		gbc.gridx = 1;
		gbc.weightx = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		add(_actionBox, gbc);
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.gridwidth = 2;
		gbc.weighty = 1;
		gbc.fill = GridBagConstraints.BOTH;
		// The property panel is placed in the NORTH slot of a BorderLayout holder so that its rows
		// stay at the top of the scroll pane instead of being centered in leftover space.
		JPanel holder = new JPanel(new BorderLayout());
		holder.add(_propertiesPanel, BorderLayout.NORTH);
		add(new JScrollPane(holder), gbc);

		actorChanged();
	}

	private void actorChanged()
	{
		// Emptying the box clears its selection, which in Swing fires the action listener.
		// actionChanged therefore runs with no action and clears the old property rows.
		_actionBox.removeAllItems();
		String actor = (String) _actorBox.getSelectedItem();
		// A null or blank actor, for example a cleared editable entry, leaves the action box
		// empty.
		if (actor == null || actor.length() == 0) return;
		try {
			List<String> actions = new ArrayList<String>(_instanceDescriber.getActionsActorCanPerform(actor));
			Collections.sort(actions);
			for (String action : actions) _actionBox.addItem(action);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void actionChanged()
	{
		// The old rows, the role map and both allow-list views are cleared first, so nothing from
		// the previous action survives a change.
		_propertiesPanel.removeAll();
		_propertyBoxes.clear();
		if (_allowListModel != null) _allowListModel.clear();
		if (_allowListBox != null) _allowListBox.removeAllItems();
		String action = (String) _actionBox.getSelectedItem();
		if (action != null) {
			try {
				GridBagConstraints gbc = new GridBagConstraints();
				gbc.anchor = GridBagConstraints.WEST;
				gbc.insets = new Insets(2, 5, 2, 5);
				gbc.gridy = 0;
				for (ActionPropertyDescription target : _instanceDescriber.getActionDesc(action).getTargets()) {
					String role = target.getTargetRoleName();
					JComboBox valueBox = new JComboBox();
					valueBox.setEditable(true);
					valueBox.setRenderer(new JTPListCellRenderer());
					// The blank first entry means "no value". getAID skips empty strings, so
					// leaving it selected omits that role from the description.
					valueBox.addItem("");
					// Candidate values are listed only when the repository is a
					// DirectoryServiceProxy. Otherwise the box offers just the blank entry and
					// whatever the user types.
					if (_repository instanceof DirectoryServiceProxy) {
						List<String> values = new ArrayList<String>(
								((DirectoryServiceProxy) _repository).getInstancesOf(target.getTargetClassName()));
						Collections.sort(values);
						for (String value : values) valueBox.addItem(value);
					}
					_propertyBoxes.put(role, valueBox);
					if (_allowListBox != null) _allowListBox.addItem(role);
					gbc.gridx = 0;
					gbc.weightx = 0;
					gbc.fill = GridBagConstraints.NONE;
					// The label shows the short form of the role, and the tooltip keeps the full
					// URI.
					JLabel label = new JLabel(JTPListCellRenderer.getShortName(role) + ":");
					label.setToolTipText(role);
					_propertiesPanel.add(label, gbc);
					gbc.gridx = 1;
					gbc.weightx = 1;
					gbc.fill = GridBagConstraints.HORIZONTAL;
					_propertiesPanel.add(valueBox, gbc);
					gbc.gridy++;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Components changed after the panel was shown, so layout and painting must be redone for
		// the change to appear.
		_propertiesPanel.revalidate();
		_propertiesPanel.repaint();
	}

	/**
	 * The action instance described; throws if no actor or action is chosen.
	 */
	public ActionInstanceDescription getAID() throws Exception
	{
		String actor = (String) _actorBox.getSelectedItem();
		String action = (String) _actionBox.getSelectedItem();
		// The actor is checked for an empty string as well as null because the box is editable.
		// The action box is not editable, so only null is tested.
		if (actor == null || actor.length() == 0) throw new Exception("Select the actor");
		if (action == null) throw new Exception("Select the action");
		Map<String, Object> props = new HashMap<String, Object>();
		for (Iterator<String> it = _propertyBoxes.keySet().iterator(); it.hasNext();) {
			String role = it.next();
			Object value = _propertyBoxes.get(role).getSelectedItem();
			// Null or blank selections are left out, so the description carries only the roles the
			// user actually filled.
			if (value != null && value.toString().length() > 0) props.put(role, value.toString());
		}
		// Each call gets a new instance URI from GenerateUID, so identical choices still yield
		// distinct descriptions.
		ActionInstanceDescription aid = new ActionInstanceDescriptionImpl(
				"urn:KAoSInstance#ActionInstance" + UniqueIdentifier.GenerateUID(), action, actor, props);
		// Every successful call adds to the shared cache, including repeated calls with the same
		// choices.
		_cachedAIDs.add(aid);
		return aid;
	}

	/** The action instance descriptions built so far (or loaded with a configuration). */
	public static Enumeration getCachedAIDs()
	{
		// This returns a snapshot, so descriptions added while the caller walks the enumeration do
		// not show up in it.
		return Collections.enumeration(new ArrayList<ActionInstanceDescription>(_cachedAIDs));
	}

	public static void setCachedAIDs(List<ActionInstanceDescription> aids)
	{
		// The list is copied, so later changes to the caller's list leave the cache as it was.
		_cachedAIDs = new Vector<ActionInstanceDescription>(aids);
	}
}
