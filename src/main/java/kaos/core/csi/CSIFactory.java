/*
 * Static entry point that hands out the core service objects. Most getters pass the shared
 * currentTransportName to the matching implementation's getInstance, so a transport chosen with
 * setCurrentTransport affects only lookups made after it. Transport support is chosen by a system
 * property on every call. Extension components, the event history and state sensors come from the
 * guard returned by GuardRetriever, and they are null when no guard exists. The extension
 * component manager is looked up by name through the guard bootstrapper.
 */
package kaos.core.csi;

import javax.agent.service.Service;

import kaos.core.csi.extension.KAoSExtensionComponent;
import kaos.core.csi.extension.KAoSExtensionComponentManager;
import kaos.core.csi.extension.classification.InstanceClassifierManager;
import kaos.core.csi.extension.classification.InstanceClassifierManagerImpl;
import kaos.core.csi.extension.history.EventHistoryComponent;
import kaos.core.csi.extension.state.StateSensor;
import kaos.core.csi.observe.ObserverManager;
import kaos.core.csi.observe.ObserverManagerImpl;
import kaos.core.csi.ontology.OntologyRepositoryService;
import kaos.core.csi.ontology.OntologyRepositoryServiceImpl;
import kaos.core.csi.policy.PolicyAdvice;
import kaos.core.csi.policy.PolicyChecking;
import kaos.core.csi.policy.PolicyCheckingImpl;
import kaos.core.csi.policy.PolicyManagement;
import kaos.core.csi.policy.PolicyManagementImpl;
import kaos.core.csi.policy.enforcement.EnforcerManager;
import kaos.core.csi.policy.enforcement.EnforcerManagerImpl;
import kaos.core.csi.query.QueryRegistration;
import kaos.core.csi.query.QueryRegistrationImpl;
import kaos.core.csi.query.QueryState;
import kaos.core.csi.query.QueryStateImpl;
import kaos.core.csi.registration.Registration;
import kaos.core.csi.registration.RegistrationImpl;
import kaos.core.csi.request.RequestManager;
import kaos.core.csi.request.RequestManagerImpl;
import kaos.core.csi.transport.PolicyEnforcedTransportSupportImpl;
import kaos.core.csi.transport.TransportSupport;
import kaos.core.csi.transport.TransportSupportImpl;
import kaos.core.csi.util.xmlSupport.XMLToCSILink;
import kaos.core.service.boot.KAoSGuardBootstrapper;
import kaos.policy.guard.GuardRetriever;
import kaos.policy.guard.KAoSGuard;
import kaos.spatial.SpatialReasoner;

public class CSIFactory {

	public static final String TCP_TRANSPORT = "TCP";
	public static final String CORBA_TRANSPORT = "corba";
	public static final String COABSGRID_TRANSPORT = "grid";

	// update supported transports if new transports are added
	public static final String[] SUPPORTED_TRANSPORTS = { TCP_TRANSPORT, CORBA_TRANSPORT, COABSGRID_TRANSPORT };

	/**
	 * Shared by every transport-keyed getter and starts as TCP; the setter stores any string
	 * without checking it against SUPPORTED_TRANSPORTS.
	 */
	protected static String currentTransportName = TCP_TRANSPORT;
	
	public static String getCurrentTransport(){
	    return currentTransportName;
	}
	
	public static void setCurrentTransport(String transportName){
	    currentTransportName = transportName;
	}
	
	/**
	 * Boolean.getBoolean is true only when the property equals "true", ignoring case, so
	 * -Dkaos.comm.policy.enforce=TRUE selects the policy-enforced support and a missing property
	 * selects plain support.
	 */
	public static TransportSupport getTransportSupport(){
		// check if transport enforcement is enabled
		if (Boolean.getBoolean("kaos.comm.policy.enforce"))
			return PolicyEnforcedTransportSupportImpl.getInstance();
		// no enforcement
		return TransportSupportImpl.getInstance();
	}
	
	/**
	 * The observer manager, and the services below it, are requested for whichever transport name
	 * is current at call time.
	 */
	public static ObserverManager getObserverManager() throws Exception {
		return ObserverManagerImpl.getInstance(currentTransportName);
	}

	public static Registration getRegistration() throws Exception {
		return RegistrationImpl.getInstance(currentTransportName);
	}
	
	public static QueryRegistration getQueryRegistration() throws Exception {
		return QueryRegistrationImpl.getInstance(currentTransportName);
	}

	public static QueryState getQueryState() throws Exception {
		return QueryStateImpl.getInstance(currentTransportName);
	}

	public static RequestManager getRequestManager() throws Exception {
		return RequestManagerImpl.getInstance(currentTransportName);
	}

	public static OntologyRepositoryService getOntologyService() throws Exception {
		return OntologyRepositoryServiceImpl.getInstance(currentTransportName);
	}

	public static PolicyManagement getPolicyManagement() throws Exception {
		return PolicyManagementImpl.getInstance(currentTransportName);
	}

	public static PolicyChecking getPolicyChecking() throws Exception {
		return PolicyCheckingImpl.getInstance(currentTransportName);
	}

	/**
	 * Advice comes from the policy checking implementation through a separate accessor, still
	 * keyed by transport.
	 */
	public static PolicyAdvice getPolicyAdvice() throws Exception {
		return PolicyCheckingImpl.getPolAdviceInstance(currentTransportName);
	}

	/**
	 * Returns null when the named boot service is not an extension component manager, which
	 * includes a null result from getService, since instanceof is false for null.
	 */
	public static KAoSExtensionComponentManager getKAoSExtensionComponentManager(String kExtCompManagerName) throws Exception {
		Service bootService = KAoSGuardBootstrapper.getService(kExtCompManagerName);
		if (bootService instanceof KAoSExtensionComponentManager)
			return (KAoSExtensionComponentManager) bootService;

		return null;
	}

	/**
	 * Without a guard this prints a notice to standard output and returns null, so callers must
	 * check the result.
	 */
	public static KAoSExtensionComponent getKAoSExtensionComponent(String kExtCompType, String extCompName) throws Exception {
		KAoSGuard kaosGuard = GuardRetriever.getGuard();
		if (kaosGuard != null) {
			return kaosGuard.getKAoSExtensionComponents(kExtCompType, extCompName);
		}
		System.out.println("\n Unable to retrieve extension component!  Guard is not available!");
		return null;
	}

	/**
	 * Neither enforcement nor classification takes the transport name, and the classifier lookup
	 * declares no checked exception.
	 */
	public static EnforcerManager getPolicyEnforcement() throws Exception {
		return EnforcerManagerImpl.getInstance();
	}

	public static InstanceClassifierManager getClassifierManagement() {
		return InstanceClassifierManagerImpl.getInstance();
	}

	public static EventHistoryComponent getHistoryMonitor() throws Exception {
		KAoSGuard kaosGuard = GuardRetriever.getGuard();
		if (kaosGuard == null) {
			System.out.println("\n Unable to Event History Component!");
			return null;
		}
		return kaosGuard.getEventHistoryManager();

	}

	/**
	 * Looks the sensor up under the "StateSensors" component type and casts it; a component of
	 * another class there would throw ClassCastException.
	 */
	public static StateSensor getStateMonitor(String sensorName)
			throws Exception {
		KAoSGuard kaosGuard = GuardRetriever.getGuard();
		if (kaosGuard != null) {
			return (StateSensor) kaosGuard.getKAoSExtensionComponents("StateSensors", sensorName);
		}
		System.out.println("\n Unable to retrieve StateMonitorManager!  Guard is not available!");
		return null;
	}	
	
	
	/**
	 * Only the presence of the property counts, so even -Dglobal.spatial.reasoner=false selects
	 * the global reasoner.
	 */
	public static SpatialReasoner getSpatialReasoner() throws Exception {
		// check if global instance of spatial reasoner is requested
		if (System.getProperty("global.spatial.reasoner") != null) {
			return SpatialReasoner.getInstance(currentTransportName, true);
		} else {
			// else get transport based spatial reasoner (singleton)
			return SpatialReasoner.getInstance(currentTransportName, false);
		}
	}
	
	/**
	 * This link is keyed by the ontology file name, not by the current transport.
	 */
	public static XMLToCSILink getXMLToCSILink(String ontFileName) throws Exception {	
		return XMLToCSILink.getInstance(ontFileName);
	}
	
}
