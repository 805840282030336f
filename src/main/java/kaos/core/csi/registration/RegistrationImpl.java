/*
 * Exposes a single shared Registration object that routes entity, domain and spatial registrations
 * for one fabric transport. The first successful getInstance call binds it to a transport by
 * fetching a DirectoryService proxy and remembering the transport name, and later calls return
 * that same object. Unguarded registrations and property changes go straight to the directory
 * proxy, while guarded ones go to the KAoSGuard from GuardRetriever. Spatial data goes to a
 * SpatialReasoner looked up from CSIFactory after the stored transport is selected. Spatial
 * methods store location, orientation and container as named properties on the directory entry,
 * then mirror the same values into the reasoner; the description builders return null instead of
 * throwing when a step fails.
 */
package kaos.core.csi.registration;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.agent.AgentName;
import javax.agent.JasBean;
import javax.agent.Locator;
import javax.agent.service.ServiceProperties;
import javax.agent.service.directory.AgentDescription;
import javax.agent.service.directory.AlreadyRegisteredException;
import javax.agent.service.directory.DirectoryFailure;
import javax.agent.service.directory.NotRegisteredException;
import javax.agent.service.naming.AgentNamingService;

import kaos.core.csi.AgentCapability;
import kaos.core.csi.CSIFactory;
import kaos.core.csi.policy.enforcement.EnforcerInstantiationException;
import kaos.core.csi.query.QueryState;
import kaos.core.service.KAoSServiceRoot;
import kaos.core.service.boot.KAoSGuardBootstrapper;
import kaos.core.service.boot.SystemBooter;
import kaos.core.service.directory.DefaultDomainDescription;
import kaos.core.service.directory.DefaultKAoSAgentDescription;
import kaos.core.service.directory.DefaultKAoSEntityDescription;
import kaos.core.service.directory.DirectoryEventListener;
import kaos.core.service.directory.DirectoryService;
import kaos.core.service.directory.DomainDescription;
import kaos.core.service.directory.EntityHostEnvDescription;
import kaos.core.service.directory.HasParentException;
import kaos.core.service.directory.KAoSAgentDescription;
import kaos.core.service.directory.KAoSEntityDescription;
import kaos.core.service.directory.ModificationException;
import kaos.core.util.Logger;
import kaos.core.util.NamespaceValidator;
import kaos.ontology.vocabulary.GroupConcepts;
import kaos.policy.guard.GuardInstantiationException;
import kaos.policy.guard.GuardRetriever;
import kaos.policy.guard.KAoSGuard;
import kaos.spatial.Block3D;
import kaos.spatial.Location3D;
import kaos.spatial.Orientation3D;
import kaos.spatial.SpatialReasoner;

import ri.acr.AcrAgentName;

/**
 * Implementation of the Registration API.<br/>
 * <br/>
 * Entities registered as guarded are passed to the <tt>Guard</tt>; all other registrations
 * go directly to the <tt>DirectoryService</tt>.<br/>
 * 
 * For each transport mode, the KAoS service framework provides an implementation of the
 * Registration API, which can be obtained using the static <tt>getInstance</tt> method.
 * <br/><br/>
 *
 */
public class RegistrationImpl implements Registration
{
	
	// --- static variables
	
	private static final RegistrationImpl __INSTANCE     = new RegistrationImpl();
	/**
	 * Set only after initialize succeeds, so a failed first getInstance leaves it false and the
	 * next call tries again with whatever transport it is given.
	 */
	private static       boolean          __INITIALIZED  = false;
	
	
	/**
	 * Used to obtain an instance of the Registration API for a specific transport mode.
	 * <br/><br/>
	 * @param transportName Name of the fabric transport to use.
	 * @return Instance of the Registration implementation for the specified fabric transport.
	 * @throws Exception Throw for any problems.
	 */
	
	public static Registration getInstance(String transportName) throws Exception {
		
		// --- let's be optimistic!
		if (__INITIALIZED) return __INSTANCE;
		// --- initialize for desired transport
		__INSTANCE.initialize(transportName);
		// Once this flag is set, the transportName of any later call is ignored and the instance
		// stays bound to the first transport.
		__INITIALIZED = true;
		return __INSTANCE;
	}
	
	/**
	 * Used to obtain an instance of the Registration API for the default transport mode.
	 * <br/>
	 * <b>Note Well:</b> The default transport is read from the system property
	 * <tt>directory.transport</tt>.
	 * <br/><br/>
	 * @return Instance of the Registration implementation using the default fabric transport.
	 * @throws Exception Thrown for any problems.
	 */
	
	public static Registration getInstance() throws Exception {
		
		// --- let's be optimistic!
		if (__INITIALIZED) return __INSTANCE;
		// The property is read only while the instance is uninitialized, and a missing property is
		// reported as a plain Exception with no fallback transport.
		String t = System.getProperty( "directory.transport" );
		if (t == null)
			throw new Exception(
					"System property: directory.transport is null, unable to connect to the Directory Service!");
		return getInstance(t);
	}
	
	
	// --- instance variables
	
	private DirectoryService _dirProxy;
	/**
	 * Remembered so that each spatial method can select this transport on CSIFactory before asking
	 * it for a SpatialReasoner; like _dirProxy, it stays null until initialize succeeds.
	 */
	private String _transportName;
	private Logger _logger = Logger.getLogger( this );
	
	
	/**
	 * Default for singleton instance.
	 */
	
	private RegistrationImpl() {
		
		// --- nop
	}
	
	
	/**
	 * Used to register a domain with the Directory Service to make it visible.
	 * <br/><br/>
	 * @param dname Unique name of the domain.
	 * @throws DirectoryFailure Thrown for any problems during this invocation.
	 * @throws AlreadyRegisteredException Thrown if the requested domain is already registered.
	 */
	
	public void registerDomain(String dname, String polType)
			throws DirectoryFailure, AlreadyRegisteredException {
		
		// The domain goes straight to the directory proxy because it is registered unguarded, with
		// the replace flag false; polType becomes the domain's modality.
		DefaultDomainDescription dd = new DefaultDomainDescription();
		dd.setDomainName(dname);
		dd.setModality(polType);

		try {
			registerEntity(dd, false, false);
		} catch (javax.agent.service.directory.DirectoryFailure de) {
			throw de;
		} catch (javax.agent.service.directory.AlreadyRegisteredException e) {
			throw e;
		} catch (GuardInstantiationException gie) {
			// > not expected for an unguarded registration
		}
	}
	
	
	/**
	 * Used to register a domain with the Directory Service to make it visible.
	 * <br/><br/>
	 * @param dname Unique name of the domain.
	 * @throws DirectoryFailure Thrown for any problems during this invocation.
	 * @throws AlreadyRegisteredException Thrown if the requested domain is already registered.
	 */
	
	public void registerDomain(String dname)
	throws DirectoryFailure, AlreadyRegisteredException {
		
		// Defaults the modality to the positive authorization policy concept from the policy
		// vocabulary.
		registerDomain(dname, kaos.ontology.vocabulary.PolicyConcepts.PosAuthorizationPolicy());
	}
	

	
	//--- implementation methods
    
	public void registerEntity(AgentDescription ad, boolean guarded, boolean replaceIfRegistered)
	throws DirectoryFailure, AlreadyRegisteredException, GuardInstantiationException {
      // The replace flag travels inside the description itself under this attribute name, so both
      // the Guard and the directory receive it; it is set even when the guarded path later returns
      // without registering.
      ad.set("REPLACE-REGISTRATION-INFO", new Boolean(replaceIfRegistered));
      if (guarded) {
         KAoSGuard guard = GuardRetriever.getGuard();
         
         // The type check comes before the Guard null check, so a plain AgentDescription marked
         // guarded fails with IllegalArgumentException even when no Guard exists.
         if (!(ad instanceof KAoSAgentDescription))
            throw new IllegalArgumentException("AgentDescription not instance of KAoSAgentDescription - Guard unable to register entity!");
         KAoSAgentDescription k = (KAoSAgentDescription) ad;
         // With no Guard the entity is registered with neither the Guard nor the directory, and
         // the caller sees a normal return; only the level 3 log records it.
         if (guard == null) {
        	 this.logMessage( "Registering guarded entity, but Guard is not present.",
        			 3 );
        	 return; // - no exception
         }
         
         try {
            // An EnforcerInstantiationException from the Guard is printed and reported to the
            // caller as a DirectoryFailure.
            guard.newAgent(k, null);
         } catch (javax.agent.service.directory.AlreadyRegisteredException e) {
            throw e;
         } catch (javax.agent.service.directory.DirectoryFailure e) {
            throw e;
         } catch (EnforcerInstantiationException e) {
            e.printStackTrace();
            throw new DirectoryFailure("Unable to instantiate enforcer for guarded registration: " + e.getMessage());
         }
      } else { // normal, non-guarded, registration
         // Relies on initialize having run, since _dirProxy is only assigned there.
         _dirProxy.register(ad);
      }
	}
	
	
	public void registerEntityWithSpatialProperties(AgentDescription ad,
			Location3D aPhysicalLocation, Orientation3D aFacingDirection,
			Block3D locationContainer, boolean isGuarded, boolean replaceIfRegistered)
			throws javax.agent.service.directory.DirectoryFailure,
			AlreadyRegisteredException, GuardInstantiationException {
		// Each non-null spatial value becomes one Property whose name is a vocabulary concept,
		// whose value is the object's id and which also carries the object itself. For example, a
		// location and a container with no orientation yield a two-element list, hasLocation then
		// isEncompassedBy, and the reasoner later receives a null orientation.
		Property aProperty = null;
		
		List modifiedProperties = null;
		
		if (aPhysicalLocation != null 
				|| aFacingDirection != null
				|| locationContainer != null) {
			modifiedProperties = new ArrayList();
		}
		
		if (aPhysicalLocation != null) {
			aProperty = new PropertyImpl();
			aProperty.setName(kaos.spatial.vocabulary.PhysicalAddressConcepts.hasLocation());
			aProperty.setValue(aPhysicalLocation.getMyId());
			aProperty.setPropertyObject(aPhysicalLocation);
			modifiedProperties.add(aProperty);
		}
		if (aFacingDirection != null) {
			aProperty = new PropertyImpl();
			aProperty.setName(kaos.spatial.vocabulary.PhysicalAddressConcepts.hasOrientation());
			aProperty.setValue(aFacingDirection.getMyId());
			aProperty.setPropertyObject(aFacingDirection);
			modifiedProperties.add(aProperty);
		}
		if (locationContainer != null) {			
			aProperty = new PropertyImpl();
			aProperty.setName(kaos.ontology.vocabulary.PlaceConcepts.isEncompassedBy());
			aProperty.setValue(locationContainer.getMyId());
			aProperty.setPropertyObject(locationContainer);
			modifiedProperties.add(aProperty);
		}
		// With no spatial values the entity is registered plainly and the method ends without
		// touching the SpatialReasoner.
		try{
			if (modifiedProperties == null) {
				registerEntity(ad, isGuarded, replaceIfRegistered);
				return;
			} else {
				registerEntityWithProperties(ad, modifiedProperties, isGuarded, replaceIfRegistered);
			}
		} catch (AlreadyRegisteredException are) {
			// An existing registration is tolerated in both branches: with no spatial values the
			// call just returns, otherwise execution falls through so the already registered
			// entity still gets its spatial entry. Any other exception propagates and skips the
			// spatial step.
			if (modifiedProperties == null)
				return;
		}
		
		// --- AND -- register the agent with the correct location
		DefaultKAoSEntityDescription descr = (DefaultKAoSEntityDescription)ad;
		// The cast requires ad to be a DefaultKAoSEntityDescription at this point; copying the
		// ontological type names into a HashSet drops duplicates before they reach the reasoner.
		Set types = new HashSet();
		for (String name : descr.getEntityOntologicalTypeNames()) {
			types.add(name);
		}
		registerObjectWithSpatialProperties(descr.getEntityNameAsString(), types, aPhysicalLocation, aFacingDirection, locationContainer);
	}
	
	
	public void registerObjectWithSpatialProperties(String anObjectName,
			Set withTypeNames, Location3D aPhysicalLocation,
			Orientation3D aFacingDirection, Block3D locationContainer)
	throws DirectoryFailure, AlreadyRegisteredException {
		
		SpatialReasoner spatialReasoner = null;
		
		try {
			// The transport is set first so the reasoner is obtained for this instance's
			// transport; any failure in either call is printed and turned into a DirectoryFailure
			// naming the object.
			CSIFactory.setCurrentTransport( this._transportName );
			spatialReasoner = CSIFactory.getSpatialReasoner();
		} catch (Exception e) {
			e.printStackTrace();
			throw new DirectoryFailure("\n  *** Unable to obtain SpatialReasoner for transport: "+ this._transportName +
					"\n  *** Unable to register object: " + anObjectName);
		}
		// Exceptions thrown by the reasoner itself are not wrapped and reach the caller as thrown.
		spatialReasoner.registerSpatialObject(anObjectName, withTypeNames, aPhysicalLocation, aFacingDirection, locationContainer);
	}
	
	
	public void registerObjectWithSpatialProperties(String anObjectName,
			Set withTypeNames, Orientation3D aFacingDirection,
			Vector<Location3D> boundingPoints3D) throws DirectoryFailure, AlreadyRegisteredException {
		
		SpatialReasoner spatialReasoner = null;
		
		// Same reasoner lookup as the location-based overload; here the object's extent is given
		// by bounding points rather than a single location and container.
		try {
			CSIFactory.setCurrentTransport( this._transportName );
			spatialReasoner = CSIFactory.getSpatialReasoner();
		} catch (Exception e) {
			e.printStackTrace();
			throw new DirectoryFailure("\n  *** Unable to obtain SpatialReasoner for transport: "+ this._transportName +
					"\n  *** Unable to register object: " + anObjectName);
		}
		spatialReasoner.registerSpatialObject(anObjectName, withTypeNames, aFacingDirection, boundingPoints3D);
	}
	
	
	/**
	 * deregisterEntity calls this and ignores every exception from it, so a lookup failure here
	 * does not undo a completed directory deregistration.
	 */
	public void deregisterObjectWithSpatialProperties(String anObjectName)
			throws DirectoryFailure, NotRegisteredException {
		
		SpatialReasoner spatialReasoner = null;
		
		try {
			CSIFactory.setCurrentTransport( this._transportName );
			spatialReasoner = CSIFactory.getSpatialReasoner();
		} catch (Exception e) {
			e.printStackTrace();
			throw new DirectoryFailure("\n  *** Unable to obtain SpatialReasoner for transport: "+ this._transportName +
					"\n  *** Unable to register object: " + anObjectName);
		}
		spatialReasoner.deregisterSpatialObject(anObjectName);
	}
	
	
	
	public void registerEntityWithProperties(AgentDescription ad, List withProperties,
			boolean isGuarded, boolean replaceIfRegistered)
			throws DirectoryFailure, AlreadyRegisteredException, GuardInstantiationException {
		
		// withProperties must be non-null. Each element that is a Property is stored on the
		// description under its own name, with the Property object as the value; other elements
		// are skipped silently.
		Iterator props = withProperties.iterator();
		while (props.hasNext()) {
			Object o = props.next();
			if (o instanceof Property) {
				Property p = (Property)o;
				ad.set(p.getName(), p);
			}
		}
		// Registration happens only after every property is on the description, so the Guard or
		// directory receives them in the same call.
		registerEntity(ad, isGuarded, replaceIfRegistered);
	}
	
	
	
	public void registerEntityHostingEnv(EntityHostEnvDescription hostingEnvDescription, boolean isGuarded, boolean replaceIfRegistered)
	throws DirectoryFailure, AlreadyRegisteredException, GuardInstantiationException {
		
		System.out.println("    \n\n    TO BE IMPLEMENTED!");
	}
	
	
	public void modifyEntityProperties(String entityName, List properties)
	throws DirectoryFailure, NotRegisteredException,
	ModificationException {
		// Null is an error, but an empty list is a no-op that never contacts the directory.
		if (properties == null) {
			throw new ModificationException("Properties to modify are null! Requested modification failed");
		}
		if (properties.isEmpty()) return;
		_dirProxy.modifyEntityProperties(entityName, properties);
	}
	
	
	public void modifyEntitySpatialProperties(String entityName,
			Location3D location, Orientation3D orientation,
			Block3D block) 
	throws DirectoryFailure, NotRegisteredException, ModificationException {
		
		// --- only checks that a SpatialReasoner is available for the transport
		try {
			CSIFactory.setCurrentTransport( this._transportName );
			CSIFactory.getSpatialReasoner();
		} catch (Exception e) {
			e.printStackTrace();
			throw new DirectoryFailure("Unable to obtain SpatialReasoner for transport: "+ this._transportName +
					" Modification of properties for: " + entityName + " fails!");
		}
		
		Property aProperty = null;
		
		List modifiedProperties = null;
		
		if (location != null 
				|| orientation != null
				|| block != null) {
			modifiedProperties = new ArrayList();
		}
		
		// A value with no modification type is logged and left out, so the allocated list can stay
		// empty. For example, a typed location plus an untyped orientation gives one hasLocation
		// property, and the reasoner then gets the location with a null orientation.
		if (location != null) {
			if (location.getModificationType() == null) {
				if (_logger.isEnabledFor(3)) {
					this.logMessage(".modifyEntitySpatialProperties: NO MODIFICATION TYPE SPECIFIED FOR LOCATION: " + location +
							"\n  FOR ENTITY: " + entityName + " NO UPDATE WILL BE MADE!", 3);
				}
			} else {			
				aProperty = new PropertyImpl();
				aProperty.setName(kaos.spatial.vocabulary.PhysicalAddressConcepts.hasLocation());
				aProperty.setValue(location.getMyId());
				aProperty.setPropertyObject(location);
				ModificationTypeImpl amt = new ModificationTypeImpl();
				amt.setModificationType(location.getModificationType());
				aProperty.setModificationType(amt);
				modifiedProperties.add(aProperty);
			}
		}
		if (orientation != null) {
			if (orientation.getModificationType() == null) {
				if (_logger.isEnabledFor(3)) {
					this.logMessage(".modifyEntitySpatialProperties: NO MODIFICATION TYPE SPECIFIED FOR ORIENTATION: " + orientation +
							"\n  FOR ENTITY: " + entityName + " NO UPDATE WILL BE MADE!", 3);
				}
			} else {
				aProperty = new PropertyImpl();
				aProperty.setName(kaos.spatial.vocabulary.PhysicalAddressConcepts.hasOrientation());
				aProperty.setValue(orientation.getMyId());
				aProperty.setPropertyObject(orientation);
				ModificationTypeImpl amt = new ModificationTypeImpl();
				amt.setModificationType(orientation.getModificationType());
				aProperty.setModificationType(amt);
				modifiedProperties.add(aProperty);
			}
		}
		if (block != null) {
			if (block.getModificationType() == null) {
				if (_logger.isEnabledFor(3)) {
					this.logMessage(".modifyEntitySpatialProperties: NO MODIFICATION TYPE SPECIFIED FOR BLOCK: " + block +
							"\n  FOR ENTITY: " + entityName + " NO UPDATE WILL BE MADE!", 3);
				}
			} else {
				aProperty = new PropertyImpl();
				aProperty.setName(kaos.ontology.vocabulary.PlaceConcepts.isEncompassedBy());
				aProperty.setValue(block.getMyId());
				aProperty.setPropertyObject(block);
				ModificationTypeImpl amt = new ModificationTypeImpl();
				amt.setModificationType(block.getModificationType());
				aProperty.setModificationType(amt);
				modifiedProperties.add(aProperty);
			}
		}
		// Both updates are skipped when every supplied value was dropped. The reasoner call below
		// receives only the values that the directory step also applied.
		if (modifiedProperties != null && modifiedProperties.size() > 0) {
			// The directory is updated before the reasoner; if modifyEntityProperties throws, the
			// reasoner keeps its old values.
			this.modifyEntityProperties(entityName, modifiedProperties);
			this.modifyObjectSpatialProperties(entityName,
					(location != null && location.getModificationType() != null) ? location : null,
					(orientation != null && orientation.getModificationType() != null) ? orientation : null,
					(block != null && block.getModificationType() != null) ? block : null);
		}
	}
	
	
	/**
	 * Updates only the SpatialReasoner, not the directory entry; null arguments are handed to
	 * updateSpatialObject unchanged.
	 */
	public void modifyObjectSpatialProperties(String objectName,
			Location3D location, Orientation3D orientation,
			Block3D block) throws DirectoryFailure,
			NotRegisteredException {
		
		// --- the important thing is to update the location in the spatial reasoner
		SpatialReasoner spatialReasoner = null;
		
		try {
			CSIFactory.setCurrentTransport( this._transportName );
			spatialReasoner = CSIFactory.getSpatialReasoner();
		} catch (Exception e) {
			e.printStackTrace();
			throw new DirectoryFailure("\n  Unable to obtain SpatialReasoner for transport: "+ this._transportName +
					"\n   Unable to update properties for object: " + objectName);
		}
		spatialReasoner.updateSpatialObject(objectName, location, orientation, block);
	}


	public void deregisterEntity(AgentDescription ad)
			throws javax.agent.service.directory.DirectoryFailure,
			NotRegisteredException {
		
		// The directory entry is removed first; if that throws, the spatial entry is left alone.
		_dirProxy.deregister(ad);
		// --- also -- remove it from the spatial service if its a spatial object
		try {
			// The agent name must be an AcrAgentName for its plain name to serve as the spatial
			// object name. A cast failure, a missing spatial entry or a failed reasoner lookup are
			// all swallowed, so entities never registered spatially deregister without error.
			this.deregisterObjectWithSpatialProperties(((AcrAgentName)ad
					.getAgentName()).getName());
		} catch (Exception ex) {
		}
	}
	
	
	public void deregisterEntityHostingEnv(EntityHostEnvDescription hostingEnvDescription)
	throws javax.agent.service.directory.DirectoryFailure, NotRegisteredException {
		
		System.out.println("    \n\n    TO BE IMPLEMENTED!");
		
	}
	
	
	public AgentConfiguration getAgentConfiguration() {
		return getAgentConfiguration( null );
	}
	
    
	/**
	 * A null nickname selects the default agent configuration properties from SystemBooter; when
	 * no properties are found, null is returned instead of an empty configuration.
	 */
	public AgentConfiguration getAgentConfiguration(String nickName) {
		
		ServiceProperties serviceProps = null;
		
		if (nickName == null) {
			serviceProps = SystemBooter.getAgentConfigProps();
		} else {
			serviceProps = SystemBooter.getAgentConfigProps( nickName );
		}
		if (serviceProps == null) {
			return null;
		}
		return new AgentConfiguration( serviceProps );
	}
	
	
	public KAoSAgentDescription createKAoSAgentDescription(String reqGuid,
			String nickName, List<String> fromDomains, String forTransport, JasBean fromHost)
	{
		KAoSAgentDescription aDescription = new DefaultKAoSAgentDescription();
		AgentName aName = null;
		// Every failure on the way returns null rather than throwing, so callers must check the
		// result; the name comes from the guid or, when the guid is null, is created locally.
		try {
			aName = acquireAgentName( reqGuid );
		} catch (Exception ex) {
			this.logMessage(".getKAoSAgentDescription: Unable to obtain AgentName for guid:  " + reqGuid +
					" nickname: " + nickName +
					"\n   Requested KAoSAgentDescription for cannot be created!", ex, 2);
			return null;
		}
		
		if (aName != null) {
			aDescription.setAgentName( aName );
		} else {
			logMessage( ".getKAoSAgentDescription: unable to obtain AgentName for agent guid: "
					+ reqGuid + " nickname: " + nickName, 2 );
			return null;
		}
		if (nickName != null)
			aDescription.setAgentNickname( nickName );


		// A locator is attached only when a transport is named, and it is keyed by the nickname
		// or, if that is null, the entity name. A missing service root or locator makes the whole
		// call return null.
		if (forTransport != null) {
			KAoSServiceRoot aServicesRoot = null;
			try {
				aServicesRoot = KAoSGuardBootstrapper
						.getKAoSServiceRootForTransport(forTransport);
			} catch (Exception ex) {
				this.logMessage(
						"\n  *** Unable to obtain KAoSServiceRoot for transport:  "
								+ forTransport
								+ "\n   Requested KAoSAgentDescription for "
								+ nickName + " cannot be created!", ex, 2);
				return null;
			}
			Locator locator = createLocator(nickName,
					aDescription.getEntityNameAsString(), fromHost, forTransport);
			if (locator == null) {
				return null;
			}
			aServicesRoot.setLocatorForDescription(aDescription, locator);
		}
		// Domains are appended in list order; a null list leaves the description without domains.
		if (fromDomains != null) {
			Iterator domainNames = fromDomains.iterator();
			while (domainNames.hasNext()) {
				String aDomainName = (String) domainNames.next();
				aDescription.addDomainName(aDomainName);
			}
		}
		if (_logger.isEnabledFor(4)) {
			this.logMessage(".getKAoSAgentDescription: returning KAoSAgentDescription: " +
					aDescription + "\n", 4);
		}
		return aDescription;
	}

	
	/**
	 * A null description from the base overload is returned as is without reading capabilities;
	 * otherwise capabilities must be non-null.
	 */
	public KAoSAgentDescription createKAoSAgentDescription(String reqGuid, String nickName,
			List<String> fromDomains, List<AgentCapability> capabilities, String forTransport, JasBean fromHost)
	{
		KAoSAgentDescription aDescription =
			createKAoSAgentDescription(reqGuid, nickName, fromDomains, forTransport, fromHost);
		if (aDescription == null) {
			return aDescription;
		}
		Iterator caps = capabilities.iterator();
		while (caps.hasNext()) {
			AgentCapability aCapability = (AgentCapability) caps.next();
			aDescription.addCapability( aCapability );
		}
		return aDescription;
	}
	
	
	public KAoSEntityDescription
	registerEntityInDomain(DomainDescription toDomain, KAoSEntityDescription ed)
	throws DirectoryFailure {
		// Throws NullPointerException at addDomain if no Guard is present; the catch below
		// reports it as a DirectoryFailure.
		KAoSGuard g = GuardRetriever.getGuard();
		try {
			// A failure here ends the call before the domain name is added to the description
			// below.
			g.addDomain(toDomain);
		} catch (Exception e) {
			throw new DirectoryFailure("Unable to add the domain to the Guard", e);
		}
		// --- now add up the domain names
		try {
			// Non-agent entity descriptions only get the domain name locally; agent descriptions
			// are also pushed to the Guard through modifyAgent.
			ed.addDomainName(toDomain.getDomainName());
			if (ed instanceof KAoSAgentDescription) {
				g.modifyAgent((KAoSAgentDescription)ed, null);
			}
		} catch (javax.agent.service.directory.DirectoryFailure df) {
			// Removes the just-added domain name before rethrowing, so a DirectoryFailure from the
			// Guard leaves the description's domains as they were. The other two exceptions are
			// only printed, and ed is returned with the domain name added.
			ed.removeDomainName(toDomain.getDomainName());
			throw df;
		} catch (EnforcerInstantiationException e) {
			e.printStackTrace();
		} catch ( QueryState.UnknownConceptException e ) {
			e.printStackTrace();
		}
		return ed;
	}

	
	/**
	 * Mirrors registerEntityInDomain without the Guard addDomain step: the domain name is removed
	 * first and put back if modifyAgent fails with a DirectoryFailure, while enforcer and unknown
	 * concept errors are printed and the trimmed description is returned.
	 */
	public KAoSEntityDescription
	deregisterEntityFromDomain(DomainDescription toDomain, KAoSEntityDescription ed)
			throws DirectoryFailure, NotRegisteredException {
		try {
			ed.removeDomainName(toDomain.getDomainName());
			if (ed instanceof KAoSAgentDescription) {
				GuardRetriever.getGuard().modifyAgent((KAoSAgentDescription) ed, null);
			}
		} catch (javax.agent.service.directory.DirectoryFailure df) {
			ed.addDomainName(toDomain.getDomainName());
			throw df;
		} catch (EnforcerInstantiationException e) {
			e.printStackTrace();
		} catch ( QueryState.UnknownConceptException e ) {
			e.printStackTrace();
		}
		return ed;
	}
	
	
	public void setParentForDomain(DomainDescription theParent,
			DomainDescription theChild) 
	throws DirectoryFailure, HasParentException {
		System.out.println("    \n\n    TO BE IMPLEMENTED!");
	}
	
	
	public void addChildToDomain(DomainDescription anExistingDomain,
			DomainDescription theChildDomain)
	throws DirectoryFailure, HasParentException {
		System.out.println("    \n\n    TO BE IMPLEMENTED!");
	}
	
	
	public void removeChildFromDomain(DomainDescription anExistingDomain,
			DomainDescription theChildDomain)
			throws DirectoryFailure, NotRegisteredException {
		System.out.println("    \n\n    TO BE IMPLEMENTED!");
	}
	
	
	public ModificationType addGroupLeader(String trustedAgent, String groupId)
			throws NotRegisteredException, DirectoryFailure, ModificationException {
		
		// Both identifiers go through NamespaceValidator.validateURI, and only the returned URIs
		// are used afterwards.
		String leaderURI = NamespaceValidator.validateURI(trustedAgent);
		String teamURI = NamespaceValidator.validateURI(groupId);
		
		ModificationTypeImpl mt = new ModificationTypeImpl();
		mt.setModificationType(ModificationType.ADD);
		
		// One ADD modification type is shared by both properties, which go to the leader's entry
		// in a single directory call; the same object is returned to the caller.
		PropertyImpl np = new PropertyImpl(GroupConcepts.hasLeader(),
				"team has leader", mt, 0, leaderURI);
		Vector mods = new Vector();
		mods.add(np);
		mods.add(new PropertyImpl(GroupConcepts.isLeaderOf(), "actor leads team", mt, 0, teamURI));
		
		modifyEntityProperties(leaderURI, mods);
		return mt;
	}
	
	
	public ModificationType removeGroupLeader(String trustedAgent, String group)
			throws NotRegisteredException, DirectoryFailure, ModificationException {
		
		String leaderURI = NamespaceValidator.validateURI(trustedAgent);
		String teamURI = NamespaceValidator.validateURI(group);
		
		ModificationTypeImpl mt = new ModificationTypeImpl();
		mt.setModificationType(ModificationType.DELETE);
		
		PropertyImpl np = new PropertyImpl(GroupConcepts.hasLeader(),
				"team has leader", mt, 0, leaderURI);
		// The deletion takes two directory calls: hasLeader is removed from the team's entry
		// first, then isLeaderOf from the leader's; if the first call throws, the second never
		// runs.
		Vector mods = new Vector();
		mods.add(np);
		modifyEntityProperties(teamURI, mods);
		
		np = new PropertyImpl(GroupConcepts.isLeaderOf(), "actor leads team", mt, 0, teamURI);
		// The vector is reused, so its first element is dropped before the second property is
		// added, leaving exactly one property in each call.
		mods.remove(0);
		mods.add(np);
		modifyEntityProperties(leaderURI, mods);
		
		return mt;
	}
	
	
	/**
	 * This and the other listener methods forward to the directory proxy and need a completed
	 * initialize.
	 */
	public void addEventListener(DirectoryEventListener listener)
	throws DirectoryFailure {
		_dirProxy.addEventListener(listener);
	}
	
	
	public void addRemoteEventListener(Locator remoteListenerLocator)
	throws DirectoryFailure {
		_dirProxy.addRemoteEventListener(remoteListenerLocator);
	}
	
	
	public void removeEventListener(DirectoryEventListener listener)
	throws DirectoryFailure {
		_dirProxy.removeEventListener(listener);
	}
	
	
	public void removeRemoteEventListener(Locator remoteListenerLocator)
	throws DirectoryFailure {
		_dirProxy.removeRemoteEventListener(remoteListenerLocator);
	}
	
	
	/**
	 * Thin wrappers around the per-instance Logger. Some callers check isEnabledFor first so long
	 * messages are only built when they will be logged.
	 */
	protected void logMessage(String msg, int atLevel) {
		_logger.logMessage( msg, atLevel );
	}
	
	
	protected void logMessage(String msg, Exception ex, int atLevel) {
		_logger.logMessage( msg, ex, atLevel );
	}
	
	
	// --- utility methods
	
	
	/**
	 * Used to initialize the Registration implementation, acquiring a local reference to the
	 * directory.
	 * <br/><br/>
	 * @param transportName Name of the fabric transport to use.
	 * @throws Exception Thrown for any problems.
	 */
	
	private void initialize( String transportName )
	throws Exception
	{
		// The stack trace of a failure is only printed; the thrown Exception carries just a
		// message naming the transport, with no cause attached.
		try {
			_dirProxy =
				KAoSGuardBootstrapper.getKAoSDirectoryProxyForTransport( transportName );
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception("    \n\n    "+
					"*** RegistrationImpl: unable to obtain a reference the DirectoryService for transport: " +
					transportName + "!");
		}
		// Set only after the proxy is obtained, so a failed initialize leaves the transport name
		// unset.
		_transportName = transportName;
	}
	
	
	private AgentName acquireAgentName( String guid )
	throws Exception
	{
		AgentName aName = null;
		
		if (guid != null) {
			// A guid containing # is taken as a complete name; otherwise it is validated against
			// the urn:KAoS# namespace before the AcrAgentName is built.
			if (guid.indexOf( "#" ) == -1) {
				guid = NamespaceValidator.validateURI( guid, "urn:KAoS#" );
			}
			aName = new AcrAgentName( guid );
		} else { // --- create the name locally in JVM..
			// With no guid, a new naming service instance creates a fresh name inside this JVM.
			AgentNamingService ans = new kaos.core.service.naming.KAoSAgentNamingService();
			aName = ans.createAgentName();
		}
		return aName;
	}
	
	
	// --- the nickname is preferred over the entity name for the locator
	private Locator createLocator(final String prefNickName, final String entityName,
			          final JasBean forAgent, final String useTransport)
	{
		String      nick = null;
		
		if (prefNickName != null)
			nick = prefNickName;
		else
			nick = entityName;
		// The locator itself is built by CSIFactory's transport support for the given agent bean
		// and transport.
		return CSIFactory.getTransportSupport().createLocator( nick, forAgent, useTransport );
	}
	
}
