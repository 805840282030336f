package kaos.autonomy;

import javax.agent.TransportMessage;
import javax.agent.service.directory.DirectoryFailure;

import kaos.autonomy.situation.ConstantRepository;
import kaos.core.csi.ActionInstanceDescription;
import kaos.core.csi.KAoSActorImpl;
import kaos.core.csi.util.FailureMessage;
import kaos.core.service.boot.KAoSGuardBootstrapper;
import kaos.core.service.directory.DirectoryService;
import kaos.core.util.MsgUtils;
import kaos.ontology.vocabulary.PolicyActionConcepts;
import kaos.policy.guard.PermissionClassifier;

/**
 * The adjustable autonomy agent. A guard's PermissionClassifier sends it a FailureMessage when
 * policy forbids an action it may appeal; Kaa decides (KaaDecision) how autonomy could be
 * adjusted and answers with a String: GrantAuthorizationAction when an adjustment lets the actor
 * go on with the action itself, otherwise the decision it came to.
 * <p>
 * Start: kaos.autonomy.Kaa [-name Kaa] [-transport TCP] [-domains a,b]; the guards find it by
 * its nickname, "Kaa".
 */
public class Kaa extends KAoSActorImpl {

	public Kaa(String[] args) throws Exception {
		super(args);
	}

	public DirectoryService getDirectoryServiceProxy() throws DirectoryFailure {
		try {
			// Any failure is rethrown as a DirectoryFailure that names the transport.
			return KAoSGuardBootstrapper.getKAoSDirectoryProxyForTransport(_preferredTransportName);
		} catch (Exception e) {
			throw new DirectoryFailure("Kaa: no directory service proxy for transport " + _preferredTransportName, e);
		}
	}

	public void receiveMessage(TransportMessage transportMsg) {
		Object content = MsgUtils.unwrapObjectContent(transportMsg);
		// Anything but a FailureMessage takes the base actor's normal handling.
		if (!(content instanceof FailureMessage)) {
			super.receiveMessage(transportMsg);
			return;
		}
		FailureMessage failure = (FailureMessage) content;
		ActionInstanceDescription action = failure.getFailedAction();
		System.out.println("\n Kaa: received " + failure.getFailureType() + " for policy " + failure.getPolicyID()
				+ " on action:" + action);
		String decision = new KaaDecision().makeDecision(this, action);
		ConstantRepository cr = new ConstantRepository();
		// Capability increase and obligation suspension both let the actor carry on with the
		// action, so the guard is told GrantAuthorizationAction; any other decision string is sent
		// back unchanged.
		String reply = (cr.INCREASE_CAPABILITY.equals(decision) || cr.SUSPEND_OBLIGATION.equals(decision))
				? PolicyActionConcepts.GrantAuthorizationAction() : decision;
		try {
			_transportSupport.sendMessageTo(_actorDesc, transportMsg, reply);
			System.out.println("\n Kaa: answered " + reply);
		} catch (Exception e) {
			// A failed answer is only logged and never retried.
			logMessage(".receiveMessage: unable to answer the failure message", e, 2);
		}
	}

	public static void main(String[] args) throws Exception {
		boolean named = false;
		// "-name" is matched in any case and at any position. Without it, the name the guards look
		// up, PermissionClassifier.KAA, is put in front.
		for (int i = 0; i < args.length; i++)
			named |= args[i].equalsIgnoreCase("-name");
		if (!named) {
			String[] withName = new String[args.length + 2];
			withName[0] = "-name";
			withName[1] = PermissionClassifier.KAA;
			System.arraycopy(args, 0, withName, 2, args.length);
			args = withName;
		}
		Kaa kaa = new Kaa(args);
		kaa.registerWithKAoS();
		// Keeps the process alive until something calls notify on kaa.
		synchronized (kaa) {
			kaa.wait();
		}
	}
}
