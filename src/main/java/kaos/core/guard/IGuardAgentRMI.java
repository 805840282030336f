/*
 * Remote interface through which RMI callers push policy change messages to a guard and check or
 * unregister agents by name.
 */
package kaos.core.guard;

import java.rmi.Remote;
import java.rmi.RemoteException;

import kaos.core.util.Msg;

public interface IGuardAgentRMI extends Remote {
	public void receivePolicyChange(Msg pp) throws RemoteException;
	
	public boolean verifyAgent(String agentName) throws RemoteException;

	public boolean unregisterAgent(String agentName) throws RemoteException;
}
