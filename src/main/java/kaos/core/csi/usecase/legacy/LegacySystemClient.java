/*
 * Client actor that gets a legacy system from LegacySystemFactory and registers itself as a
 * legacy-system user. It then asks that system for its legacy action, passing its own GUID as the
 * sender ID.
 */
package kaos.core.csi.usecase.legacy;

import java.util.Vector;

import kaos.core.csi.KAoSActorImpl;
import kaos.core.csi.Transport;
import kaos.core.csi.usecase.legacy.vocabulary.LegacySystemActorConcepts;

public class LegacySystemClient extends KAoSActorImpl {

	/**
	 * @param controller
	 * @param name
	 * @param domains
	 * @param transport
	 * @throws Exception
	 */
	public LegacySystemClient(
		String controller,
		String name,
		Vector domains,
		Transport transport)
		throws Exception {
		super(controller, name, domains, transport);
	}
	
	/**
	 * @param args
	 * @throws Exception
	 */
	public LegacySystemClient(String[] args) throws Exception{
		super(args);
	}
	
	public void start() throws Exception{
		// The user ontological type is set before registerWithKAoS is called.
		_actorDesc.setEntityOntologicalType(LegacySystemActorConcepts.LegacySystemUser());
		registerWithKAoS();
	}
	
	public void requestActionFromLegacySystem(LegacySystem ls){
		ls.legacyAction(getGUID());
	}

	/**
	 * @param args
	 */
	public static void main(String[] args) throws Exception{
		LegacySystem ls = LegacySystemFactory.getLegacySystem(args);
		LegacySystemClient lsc = new LegacySystemClient(args);
		lsc.start();
		// Waits 4000 ms between registering and sending the request.
		Thread.sleep(4000);
		lsc.requestActionFromLegacySystem(ls);
		// Blocks main in wait on its own Thread object, which no code here notifies.
		synchronized(Thread.currentThread()){
			Thread.currentThread().wait();
	}
	}
}
