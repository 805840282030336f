/*
 * Exported RMI object that forwards each remote call unchanged to the guard given through
 * setGuardAgent. KAoSGuard.bindGuardRMI binds it in the RMI registry and then sets itself as that
 * target.
 */
package kaos.core.guard;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

import kaos.core.util.Msg;

public class GuardAgentRMI extends UnicastRemoteObject 
                           implements IGuardAgentRMI {
                            	
  //==================================================
  // Properties
  
  private IGuardAgentRMI guardAgent_ = null ;

  //==================================================
  // Methods
  
  public void setGuardAgent (IGuardAgentRMI guardAgent)
  {
  	this.guardAgent_ = guardAgent ;
  }
  
  public void receivePolicyChange(Msg p) throws RemoteException {
  	// Every method reads the delegate directly, so setGuardAgent must run before any remote call
  	// arrives.
  	guardAgent_.receivePolicyChange(p) ;
  }
  
  public boolean verifyAgent(String agentId) throws RemoteException {
  	return guardAgent_.verifyAgent(agentId) ;
  }
  
  public boolean unregisterAgent(String agentId) throws RemoteException {
  	return guardAgent_.unregisterAgent(agentId) ;
  }
  
  //==================================================
  // Constructor
  
  public GuardAgentRMI () throws RemoteException {
  	super () ;
  }
}
