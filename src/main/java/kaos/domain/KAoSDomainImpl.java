/*
 * Domain object that keeps its name, parent name, child names, modality and priority in a
 * DomainDescription, next to an in-memory parent object and child list that the parent and child
 * mutators update together with the description. A parent or children built from a description are
 * name-only domains made through the String constructor, so the tree is not loaded deeper than one
 * level. Mutators check _registered first and return without change while it is true, except
 * removeParent, whose name checks can still throw.
 */
package kaos.domain;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.agent.service.directory.AlreadyRegisteredException;
import javax.agent.service.directory.NotRegisteredException;

import kaos.core.csi.KAoSActor;
import kaos.core.csi.Transport;
import kaos.core.csi.registration.Registration;
import kaos.core.csi.registration.RegistrationImpl;
import kaos.core.service.boot.KAoSGuardBootstrapper;
import kaos.core.service.directory.DefaultDomainDescription;
import kaos.core.service.directory.DomainDescription;
import kaos.core.service.directory.HasParentException;
import kaos.core.util.Logger;
import kaos.domain.management.DomainFailure;

public class KAoSDomainImpl implements KAoSDomain {
	
	private DomainDescription  _domainDesc;
    private Registration       _registration;
	private boolean         _registered = false;
    private List    _children;
	private KAoSDomain	    _parent;	
	protected Logger       _logger = Logger.getLogger (this);
	
	
	/**
	 * A null description gives a default one and leaves _children and _parent null; a given
	 * description has its child and parent names turned into name-only domain objects.
	 */
	public KAoSDomainImpl(DomainDescription desc) {
		
		if (desc != null) {
			_domainDesc = desc;
			_children = getChildrenFromDesc (desc);
			// The parent is created only when the description names one.
			if (desc.getParentName () != null)
				_parent = new KAoSDomainImpl (desc.getParentName ()); 
		} 
		else {
			_domainDesc = new DefaultDomainDescription();
		}
		
	} // KAoSDomainImpl
	
	
    public KAoSDomainImpl(String name) {
	
	    _domainDesc = new DefaultDomainDescription ();
	    _domainDesc.setDomainName (name);
    } // KAoSDomainImpl
	
    /**
     * A transport whose name the bootstrapper does not support makes construction throw; a null
     * transport skips both the check and the registration lookup, and a transport with a null name
     * skips only the check.
     */
    public KAoSDomainImpl(String name, Transport transport) throws Exception {
     	
	// The supported-transport test runs only when a transport is given.
	if (transport != null) {
            String transportName = transport.getName ();
            
            // check if the transport is supported.
            if (transportName != null && !KAoSGuardBootstrapper.isTransportSupported(transportName)) {
                throw new Exception("Reguested transport: " + transportName + 
                                    " is not supported! \n  Supported transports: " + KAoSGuardBootstrapper.supportedTransports());
            }
        }
        // The registration is chosen by transport name, only when a transport is given.
        if (transport != null)
            _registration = RegistrationImpl.getInstance(transport.getName());
        _domainDesc = new DefaultDomainDescription ();
        _domainDesc.setDomainName (name);
    } // KAoSDomainImpl
	
	/**
	 * Returns the held list itself, or null when no children were ever known.
	 */
	public List getChildren () {
		
		return _children; 	
		
	} // getChildren
	
	/**
	 * The list is created on the first add; duplicates are not checked, so adding the same child
	 * twice stores it twice and passes its name twice to the description. The child's own parent
	 * is not set here.
	 */
	public void addChild (KAoSDomain childDomain) throws HasParentException {
		
		if (!_registered) { 
            if (_children == null)
                _children = new ArrayList ();
			_children.add (childDomain);
            _domainDesc.addChildName (childDomain.getName());
		} 
	} // addChild
	
	/**
	 * contains and remove use the elements' equals, which KAoSDomainImpl does not override, so for
	 * such elements only the very object that was added matches, not another domain with the same
	 * name.
	 */
	public void removeChild (KAoSDomain childDomain) throws NotRegisteredException {
		
		if (!_registered) {	
            if((_children == null) || _children.isEmpty ()) {
                throw new NotRegisteredException (" *** This domain has not children!  Requested child domain: " + childDomain.getName() + " cannot be removed!"); 	
            } 
            else if (!_children.contains(childDomain))  {
               throw new NotRegisteredException (" *** Requested child domain: " + childDomain.getName() + " not registered as child of this domain and cannot be removed!");	
            }
            else { // Got it,  remove the child domain
                _children.remove (childDomain);
                _domainDesc.removeChildName (childDomain.getName());
			}
		} 
	} // removeChild
	
	public void setName (String name) {
		
		_domainDesc.setDomainName (name);
		
	} // setName
	
	public String getName () {
	
		return _domainDesc.getDomainName ();
		
	} // getName
	
	/**
	 * Only one parent may be set; a second call throws until removeParent clears it.
	 */
	public void setParent (KAoSDomain parent) throws HasParentException {
		
		if (!_registered) { 
            if (_parent != null) {
               throw new HasParentException (" *** This domain has already a parent domain!  The parent name: " + _parent.getName());
            }
            else { // Got it, set the parent domain.
                _parent = parent;
	            _domainDesc.setParentName (parent.getName());
			}
		} 
	} // setParent
	
	public KAoSDomain getParent () {
		
		return _parent;
		
	} // getParent
	
	/**
	 * Unlike removeChild, the parent is matched by name, so any domain with the same name removes
	 * it.
	 */
	public void removeParent (KAoSDomain parent) throws NotRegisteredException {
		
		if (_parent == null) {
			throw new NotRegisteredException ("  This domain has no parent!  " + parent.getName() + " cannot be removed as the parent domain!");
		}
        else if (!_parent.getName().equals(parent.getName())) {
      		throw new NotRegisteredException (" The parent of this domain is: " + _parent.getName() + " Requested parent to be removed has a different name: " + parent.getName());	
        }
        else if (!_registered) { // Got it, remove the parent
           _domainDesc.removeParentName (parent.getName());
			_parent = null;
        }
		
	} // removeParent
	
	public String getModality () {
		
		return _domainDesc.getModality ();
		
	} // getModality
	
	/**
	 * Ignored without notice once registered; setPriority behaves the same way.
	 */
	public void setModality (String modality) {
		
		if (!_registered) { 
			_domainDesc.setModality (modality);				
		}
		 
	} // setModality
	
	public String getPriority () {
		
		return _domainDesc.getPriority ();
		
	} // getPriority
	
	public void setPriority (String priority) {
		
		if (!_registered) { 
			_domainDesc.setPriority (priority); 		
		}
		
	} // setPriority		
	
	public void registerAgent (KAoSActor agent) throws DomainFailure, AlreadyRegisteredException {
		
		System.out.println("\n  *** NOT IMPLEMENTED YET!!!");	
		
	} // registerAgent
	
	public void degisterAgent (KAoSActor agent) throws DomainFailure, NotRegisteredException {	
		
		System.out.println("\n  *** NOT IMPLEMENTED YET!!!");	
	
	} // degisterAgent
	
    /**
     * Returns null rather than an empty list when there are no child names; names [a, b] give two
     * domains named a and b, in that order, each with no parent or children.
     */
    private List getChildrenFromDesc(DomainDescription desc) {
        KAoSDomain domain;
        List childrenDomains = null; 
        if (desc.getChildrenNames() != null && desc.getChildrenNames().size() > 0) {
            List childrenNames = desc.getChildrenNames();
            childrenDomains = new ArrayList (childrenNames.size());
            Iterator childrenNamesIt = childrenNames.iterator();
            while (childrenNamesIt.hasNext()) {
        	    String childName = (String) childrenNamesIt.next();
        	    domain = new KAoSDomainImpl(childName);
        	    childrenDomains.add(domain);
            } 
        } 
        return childrenDomains;
    } // getChildrenFromDesc
	
} // KAoSDomainImpl
