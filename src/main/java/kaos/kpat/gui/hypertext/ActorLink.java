package kaos.kpat.gui.hypertext;

import java.awt.Point;
import java.util.Hashtable;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import kaos.core.util.SubjectMsg;
import kaos.kpat.applet.ModelObjectSelectionDialog;
import kaos.kpat.models.ModelAgent;
import kaos.kpat.models.ModelHost;
import kaos.kpat.models.ModelObject;
import kaos.kpat.tunnel.TunnelClient;
import kaos.policy.builder.KAoSPolicyBuilder.PolicyBuildingNotCompleted;
import kaos.policy.builder.KAoSPolicyBuilderUtil;

/**
 * The "[actor]" of a policy sentence: a link that opens a selection of a domain, an agent or an
 * actor class from the tree models, followed by the attributes that narrow an actor class.
 */
public class ActorLink extends HypertextContainerImpl
{
	/**
	 * Keys of the table that getState returns.
	 */
	public static final String SUBJECT = "Subject";
	public static final String PROPERTIES = "Properties";

	public HTLink _actorLink;
	public ClassPropertiesContainer _classPropertiesContainer;

	private Hashtable _treeModels;
	private SubjectMsg _subject;

	public ActorLink(Hashtable treeModels, TunnelClient tunnelClient)
	{
		_treeModels = treeModels;
		_actorLink = new HTLink("[actor]");
		_actorLink.setLinkName("[actor]");
		_actorLink.addListener(new HyperlinkListener() {
			public void hyperlinkSelected(String id, Point clickPt) {
				selectSubject();
			}
		});
		_classPropertiesContainer = new ClassPropertiesContainer(tunnelClient);
		// The link's popup offers the container's items to add or remove attributes.
		JPopupMenu popup = new JPopupMenu();
		for (JMenuItem item : _classPropertiesContainer.getMenuItems()) {
			popup.add(item);
		}
		_actorLink.setPopupMenu(popup);
		addComponent(_actorLink);
		addComponent(_classPropertiesContainer);
	}

	private void selectSubject()
	{
		ModelObjectSelectionDialog dlg = new ModelObjectSelectionDialog(_treeModels);
		if (dlg.showDlg() == ModelObjectSelectionDialog.OK_SELECTED) {
			ModelObject model = dlg.getSelectedModelObject();
			// The id is the GUID for agents, the IP for hosts and the name otherwise. The name is
			// still kept as the display name.
			String id = model.getName();
			if (model instanceof ModelAgent) {
				id = ((ModelAgent) model).getGUID();
			} else if (model instanceof ModelHost) {
				id = ((ModelHost) model).getIP();
			}
			SubjectMsg subject = new SubjectMsg(id, model.getName(), model.getScope());
			subject.setComplement(dlg.getComplement());
			setSubject(subject);
		}
	}

	public SubjectMsg getSubject()
	{
		return _subject;
	}

	/**
	 * Sets the actor (null for none); an actor class can then be narrowed by attributes.
	 */
	public void setSubject(SubjectMsg subject)
	{
		_subject = subject;
		if (subject == null) {
			_actorLink.setLinkName("[actor]");
			_classPropertiesContainer.setClass(null);
			return;
		}
		// Uses the short form of the name, falling back to the id.
		String label = KAoSPolicyBuilderUtil.getShortName(subject.getName() != null ? subject.getName() : subject.getId());
		// An actor class reads "any " plus the name. A complement wraps that, giving "complement
		// of any " plus the name.
		if ("Actor Class".equals(subject.getScope())) {
			label = "any " + label;
		}
		if (subject.isComplement()) {
			label = "complement of " + label;
		}
		_actorLink.setLinkName(label);
		// Only an actor class can be narrowed. Any other actor sets the class to null, which drops
		// the attributes.
		_classPropertiesContainer.setClass("Actor Class".equals(subject.getScope()) ? subject.getId() : null);
	}

	/** True if attributes narrow the actor class. */
	public boolean isCustomizedSubject()
	{
		HTClassPropertySet props = _classPropertiesContainer.getProperties();
		// At least one attribute is needed. An opened but empty attribute set does not count.
		return _subject != null && props != null && !props.getHTProperties().isEmpty();
	}

	/**
	 * The actor, or for an actor class narrowed by attributes, the anonymous class that the
	 * attributes define (stored in the directory service).
	 */
	public SubjectMsg getCustomizedSubject() throws PolicyBuildingNotCompleted
	{
		if (!isCustomizedSubject()) {
			return _subject;
		}
		try {
			// Each call stores a new anonymous class under a new id. Calling twice stores two
			// classes.
			String className = _classPropertiesContainer.saveCustomizedClass();
			SubjectMsg subject = new SubjectMsg(className, className, "Actor Class");
			// Keeps the complement of the chosen actor.
			subject.setComplement(_subject.isComplement());
			return subject;
		} catch (Exception e) {
			e.printStackTrace();
			throw new PolicyBuildingNotCompleted("Problem saving the actor's attributes: " + e);
		}
	}

	public Object getState() throws PolicyBuildingNotCompleted
	{
		// No actor gives null state, and setState(null) restores that.
		if (_subject == null) return null;
		Hashtable state = new Hashtable();
		state.put(SUBJECT, _subject);
		if (isCustomizedSubject()) {
			// Attributes are saved only when they narrow the class. Otherwise the table holds just
			// SUBJECT.
			state.put(PROPERTIES, _classPropertiesContainer.getProperties().getState());
		}
		return state;
	}

	public void setState(Object state)
	{
		// Also accepts a bare SubjectMsg as state. Anything else that is not a table clears the
		// actor.
		if (!(state instanceof Hashtable)) {
			setSubject(state instanceof SubjectMsg ? (SubjectMsg) state : null);
			return;
		}
		Hashtable table = (Hashtable) state;
		setSubject((SubjectMsg) table.get(SUBJECT));
		// setSubject must come first. initPropSet makes no set until the class is known.
		if (table.containsKey(PROPERTIES)) {
			_classPropertiesContainer.initPropSet();
			_classPropertiesContainer.getProperties().setState(table.get(PROPERTIES));
		}
	}

	public void setAddEmptyInstancesValue(boolean b)
	{
		_classPropertiesContainer.setAddEmptyInstancesValue(b);
	}
}
