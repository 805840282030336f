package kaos.core.csi.query.data;

import java.util.List;
import java.util.Vector;

import javax.agent.service.directory.DirectoryFailure;

import kaos.core.csi.ontology.OntologyService;
import kaos.core.csi.query.QueryState;

/**
 * Describes an action class as its name plus a list of targets, each a property role paired with
 * the class it ranges over.
 */
public class ActionClassDescription extends OntClassDescription
{
	private static final long serialVersionUID = -1618846656318110844L;

	private String actionClassName; // name of the main class of the action
	private List<ActionPropertyDescription> targets; // list of targets

	
	/**
	 * Constructor from a list of target descriptions
	 * @param className
	 * @param targs
	 */
	public ActionClassDescription(String className, List<ActionPropertyDescription> targs) {
		super(className);
		actionClassName = className;
		// The list is kept as passed in, so later changes by the caller show up in getTargets.
		targets = targs;
	}


	/**
	 * Constructor from an ontology service and a class name
	 * @param className
	 * @param service
	 */
	public ActionClassDescription(String className, OntologyService service) 
	{
		super (className);
		actionClassName = className;

		// lookup failures are ignored
		try {
			// Created before the lookup so that targets is an empty list, not null, when the class
			// is unknown or the lookup fails.
			targets = new Vector<ActionPropertyDescription>();
			OntClassDescription classDesc = service.getClassDesc(className);
			if (classDesc != null) {
				// One target per property of the looked-up class: the property name is the role
				// and its range name is the target class.
				for (OntClassPropertyDescription ocpd: classDesc.getAllProperties()) {
					targets.add(new ActionPropertyDescription (ocpd.getPropertyName(), ocpd.getRangeName()));
				}
			}
		} catch (DirectoryFailure e) {
		} catch (QueryState.UnknownConceptException e) {
		} catch (OntologyService.ReasoningException e) {
		}
	}


	/**
	 * @return action class name
	 */
	public String getActionClassName() {
		return actionClassName;
	}

	/**
	 * @return list of targets
	 */
	public List<ActionPropertyDescription> getTargets() {
		// Returns the live list, so callers can change the targets of this description.
		return targets;
	}
	
	/**
	 * @param propertyName local property/target name
	 * @return the property description
	 */
	public ActionPropertyDescription getProperty(String propertyName) {
		// Looks in targets first, then in the inherited property map; the cast fails if a plain
		// OntClassPropertyDescription was stored under that name.
		if (targets != null && propertyName != null) {
			for (ActionPropertyDescription target : targets) {
				if (propertyName.equals(target.getPropertyName())) {
					return target;
				}
			}
		}
		return (ActionPropertyDescription)_classProperties.get(propertyName);
	}



}
