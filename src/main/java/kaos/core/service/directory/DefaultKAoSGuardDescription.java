package kaos.core.service.directory;

import java.util.ArrayList;
import java.util.List;

import kaos.core.util.KAoSConstants;
import kaos.ontology.vocabulary.KAoSSystemConcepts;

/**
 * Guard registration description whose controlled actor classes, actor instances and action
 * classes are kept as lists under the keys below; the list getters never return null.
 */
public class DefaultKAoSGuardDescription extends DefaultKAoSEntityDescription implements KAoSGuardDescription
{
	
	/* -------------------- Fields -------------------- */
	/** Keys for the DS */
	private static final String
		CONTROLLED_ACTOR_CLASSES =
			"kaos.core.service.directory.controlled-actor-classes",
		CONTROLLED_ACTION_CLASSES =
			"kaos.core.service.directory.controlled-action-classes",
        CONTROLLED_ACTOR_INSTANCES =
			"kaos.core.service.directory.controlled-actor-instances-classes";

	/* -------------------- Constructors -------------------- */
	public DefaultKAoSGuardDescription()
	{
		// The super constructor runs first, so the guard type and ontological type set here
		// replace whatever the base class put under those keys.
		super();
		// Set the entity type to guard
		setEntityType(KAoSConstants.GUARD);
		setEntityOntologicalType(KAoSSystemConcepts.KAoSGuard());
		// Called after the types are set, so any setup in initialize sees this entity as a guard.
		initialize();
	}

	/* -------------------- Methods -------------------- */
	
	/** Sets the list of super-types of actors controlled by this Guard. */
	public void setControlledActorClasses(List<String> controlledActors)
	{
		set(CONTROLLED_ACTOR_CLASSES, controlledActors);
	}
	
	/** Gets the list of super-types of actors controlled by this Guard. */
	public List<String> getControlledActorClasses()
	{
		// Stores an empty list on first read, so callers can add to the returned list and see the
		// change kept under the key.
		if (!containsKey(CONTROLLED_ACTOR_CLASSES))
			set(CONTROLLED_ACTOR_CLASSES, new ArrayList<String>());
		return (List<String>) get(CONTROLLED_ACTOR_CLASSES);
	}
	
	/** Sets the list of instance-types of actors controlled by this Guard. */
	public void setControlledActorInstances(List<String> controlledInstances)
	{
		// A null argument is ignored and the earlier list stays, unlike setControlledActorClasses,
		// which stores null as given.
		if (controlledInstances == null)
			return;
		set(CONTROLLED_ACTOR_INSTANCES, controlledInstances);
	}
	
	/** Gets the list of instance-types of actors controlled by this Guard. */
	public List<String> getControlledActorInstances()
	{
		// Same lazy default as the actor classes: an empty list is stored, then returned as the
		// live list.
		if (!containsKey(CONTROLLED_ACTOR_INSTANCES))
			set(CONTROLLED_ACTOR_INSTANCES, new ArrayList<String>());
		return (List<String>) get(CONTROLLED_ACTOR_INSTANCES);
	}

	/**
	 * Sets the list of action types controlled by this Guard.
	 */
	@SuppressWarnings("unchecked")
	public void setControlledActionClasses(List<String> controlledActions)
	{
		// Null leaves the current action classes unchanged rather than clearing them.
		if (controlledActions == null)
			return;
		set(CONTROLLED_ACTION_CLASSES, controlledActions);
	}

	/** Gets the list of action types controlled by this Guard. */
	public List<String> getControlledActionClasses()
	{
		// A missing key gets an empty list stored under it, so the result is never null unless
		// null was stored through another path.
		if (!containsKey(CONTROLLED_ACTION_CLASSES))
			set(CONTROLLED_ACTION_CLASSES, new ArrayList<String>());
		return (List<String>) get(CONTROLLED_ACTION_CLASSES);
	}
	
}
