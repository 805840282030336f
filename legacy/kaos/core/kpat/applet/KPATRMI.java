/*
 * Remote object that relays notifyUser and doRefresh calls from RMI clients to the local iKPATRMI
 * callback given at construction. The UnicastRemoteObject constructor exports it, so it can take
 * calls as soon as it is built.
 */
package kaos.core.kpat.applet;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

public class KPATRMI extends UnicastRemoteObject implements iKPATRMI 
{

////////////////////////////////////////////////////////////////
///
/// DATA MEMBERS

  private iKPATRMI caller;

//
///////////////////////////////////////////////////////////////

////////////////////////////////////////////////////////////////
///
/// PUBLIC METHODS

  public void notifyUser(String nS)throws RemoteException
    {
	// Remote calls arrive on an RMI runtime thread, so the callback runs off the Swing event
	// thread.
	caller.notifyUser(nS);
    }

  public void doRefresh()throws RemoteException
    {
	caller.doRefresh();
    }

//
///////////////////////////////////////////////////////////////

////////////////////////////////////////////////////////////////
///
/// CONSTRUCTOR

  public KPATRMI(iKPATRMI callback) throws RemoteException
    {
	super();
	caller = callback;
    }

};
