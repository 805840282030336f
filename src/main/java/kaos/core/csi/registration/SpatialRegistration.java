package kaos.core.csi.registration;

import java.util.Set;
import java.util.Vector;

import javax.agent.service.directory.AgentDescription;
import javax.agent.service.directory.AlreadyRegisteredException;
import javax.agent.service.directory.DirectoryFailure;
import javax.agent.service.directory.NotRegisteredException;

import kaos.core.service.directory.ModificationException;
import kaos.policy.guard.GuardInstantiationException;
import kaos.spatial.Block3D;
import kaos.spatial.Location3D;
import kaos.spatial.Orientation3D;

/**
 * Spatial registration operations: entities go to the directory and to the spatial reasoner, while
 * plain objects go only to the spatial reasoner.
 */
public interface SpatialRegistration {

	

	/**
	 * Used to register an entity (agent, group, principal or, in short, <i>any</i> entity), <br/>
	 * with a physical address and orientation 
	 * <p/>
	 * @param entityDescription An AgentDescription for the entity to be registered.
	 * @param aPhysicalLocation An instance of aPhysicalLocation
	 * 					of an entity
	 * @param aFacingDirection An instance of aFacingDirection
	 *         			of an entity
	 * @param locationContainer A physical container of an entity
	 * 					(for example: Ship, Squadron, Brigade)
	 * @param isGuarded <code>true</code> if the agent is covered by a KAoS
	 *        Guard implementation, or <code>false</code> if it needs no 
	 *        Guard implementation. 
	 * @param replaceIfRegistered   <code>true</code> will replace any previous
	 *              registration which will simply be deregistered; <code>false</code>, the
	 *              default action, will throw an AlreadyRegisteredException.
	 *  
	 * @throws javax.agent.service.directory.DirectoryFailure Thrown if for any reason the entity
	 *         registration could not be accomplished.
	 * @throws javax.agent.service.directory.AlreadyRegisteredException Thrown if the specified
	 *         entity is already registered.
	 * @throws GuardInstantiationException Thrown for any problems trying to register with the
	 *         Guard implementation, if the <tt>isGuarded</tt> parameter is <tt>true</tt>.
	 */
	public void registerEntityWithSpatialProperties(
			final AgentDescription entityDescription,
			final Location3D aPhysicalLocation,
			final Orientation3D aFacingDirection,
			final Block3D locationContainer,			
			boolean isGuarded,
			boolean replaceIfRegistered)
	throws DirectoryFailure, AlreadyRegisteredException,
	GuardInstantiationException;
	
	
	/**
	 * Registers an object with the spatial part of Directory using its
	 * location, orientation and container.
	 * <p/>
	 * @param anObjectName An object name 
	 * @param withTypeNames A set of object types
	 * @param aPhysicalLocation An instance of aPhysicalLocation
	 * 					of an entity
	 * @param aFacingDirection An instance of aFacingDirection
	 *         			of an entity
	 * @param locationContainer A physical container of an entity
	 * 					(for example: Ship, Squadron, Brigade)
	 *  
	 * @throws DirectoryFailure Thrown if for any reason the entity
	 *         registration could not be accomplished.
	 * @throws AlreadyRegisteredException Thrown if the specified
	 *         entity is already registered.
	 */
	public void registerObjectWithSpatialProperties(
			final String anObjectName,
			final Set withTypeNames,
			final Location3D aPhysicalLocation,
			final Orientation3D aFacingDirection,
			final Block3D locationContainer)
	throws DirectoryFailure, AlreadyRegisteredException;
	
	
	/**
	 * Registers an object with the spatial part of Directory using its
	 * orientation and bounding points.
	 * <p/>
	 * @param anObjectName An object name 
	 * @param withTypeNames A set of object types
	 * @param aFacingDirection An instance of aFacingDirection
	 *         			of an entity
	 * @param boundingPoints3D Bounding points for this entity
	 *  
	 * @throws DirectoryFailure Thrown if for any reason the entity
	 *         registration could not be accomplished.
	 * @throws AlreadyRegisteredException Thrown if the specified
	 *         entity is already registered.
	 */
	public void registerObjectWithSpatialProperties(
			final String anObjectName,
			final Set withTypeNames,
			final Orientation3D aFacingDirection,
			final Vector<Location3D> boundingPoints3D)
	throws DirectoryFailure, AlreadyRegisteredException;
	
	/**
	 * Removes an object from the spatial reasoner by name, leaving any directory registration of
	 * the same name untouched.
	 */
	public void deregisterObjectWithSpatialProperties(
			final String anObjectName)
	throws DirectoryFailure, NotRegisteredException;
	
	/**
	 * Modify spatial properties of a registered entity
	 * <p/>
	 * @param entityName Name of the entity, agent name (e.g., urn:KAoS#...)
	 * @param location The new Location3D
	 * @param orientation The new Orientation3D
	 * @param block The Block3D
	 * 
	 * @throws DirectoryFailure Thrown if the service fails
	 * @throws NotRegisteredException Thrown if not already registered
	 * @throws ModificationException Thrown if the property cannot be modified
	 */
	public void modifyEntitySpatialProperties(String entityName,
			kaos.spatial.Location3D location,
			kaos.spatial.Orientation3D orientation,
			kaos.spatial.Block3D block)
	throws javax.agent.service.directory.DirectoryFailure, NotRegisteredException,
	kaos.core.service.directory.ModificationException;

	/**
	 * Updates only the spatial reasoner's record of the object; the directory properties are not
	 * changed. Unlike modifyEntitySpatialProperties, this does not require modification types on
	 * the values.
	 */
	public void modifyObjectSpatialProperties(String objectName,
			kaos.spatial.Location3D location,
			kaos.spatial.Orientation3D orientation,
			kaos.spatial.Block3D block)
	throws DirectoryFailure, NotRegisteredException;

}
