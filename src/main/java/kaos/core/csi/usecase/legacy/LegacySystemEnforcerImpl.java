package kaos.core.csi.usecase.legacy;

import java.net.URISyntaxException;
import java.util.Vector;

import javax.agent.service.ServiceFailure;

import kaos.core.csi.ActionInstanceDescriptionImpl;
import kaos.core.csi.policy.KAoSSecurityException;
import kaos.core.csi.policy.enforcement.EnforcerImpl;
import kaos.core.csi.usecase.legacy.vocabulary.LegacySystemActionConcepts;

/**
 * Policy gate in front of a LegacySystem; only legacyAction is checked, anotherLegacyAction is
 * passed through unchecked.
 */
public class LegacySystemEnforcerImpl extends EnforcerImpl implements LegacySystem {
	LegacySystem _legacySystem;
	
	public LegacySystemEnforcerImpl(String alias, Vector enforcedActions) {
		super(alias, enforcedActions);
	}
	public LegacySystemEnforcerImpl(String alias, String enforcedAction) {
		super(alias, enforcedAction);
	}

	/* (non-Javadoc)
	 * @see kaos.core.csi.usecase.legacy.LegacySystem#anotherLegacyAction(java.lang.String)
	 */
	public boolean anotherLegacyAction(String senderID) {
		// Returns false when no controlled system has been set yet.
		if(_legacySystem!=null) return _legacySystem.anotherLegacyAction(senderID);
		return false;
	}

	/* (non-Javadoc)
	 * @see kaos.core.csi.usecase.legacy.LegacySystem#legacyAction(java.lang.String)
	 * We make the check here, rather than at the enforcement, sine we've got to use the senderID 
	 * rather than the policycheck's actorID!!!
	 */
	public boolean legacyAction(String senderID) {
		ActionInstanceDescriptionImpl aid = null;
		try{
			// The action instance names senderID as the actor, so the permission check applies to
			// the caller, not to this enforcer.
			aid = new ActionInstanceDescriptionImpl(null, LegacySystemActionConcepts.LegacySystemAction(), senderID);
		} catch(URISyntaxException urise){
			urise.printStackTrace();
			// check had some problem, so the request is refused.
			return false;
		}
		try {
			// Permission is shown by this call returning normally; any refusal or failure comes
			// back as an exception and makes the result false.
			_policyChecking.checkPermission(aid, null);
		} catch (KAoSSecurityException kse) {
			kse.printStackTrace();
			System.out.println("\n\n\t***  Policy forbids user identified by:\n\n\t "+senderID+"\n\n\t***  to request an action from the system!!!");
			return false;
		} catch (ServiceFailure sf){
			sf.printStackTrace();
			// check had some problem, so the request is refused.
			return false;
		}
		// Delegation happens only after the check passes.
		if(_legacySystem!=null) return _legacySystem.legacyAction(senderID);
		else return false;
	}
	public void setControlledLegacySystem(LegacySystem ls){
		_legacySystem=ls;
	}

	/**
	 * @param args
	 */
	public static void main(String[] args) {

	}

}
